/*
 * Lists CompanyInfo entries in which each entry is either a floor header or a company row, and
 * both kinds share one inflated layout. getView inflates item_company only for a view with nothing
 * to recycle and stores a ViewHolder in its tag. setData reads that tag back and shows either the
 * floor frame with the name, or the company frame with logo, name and self-sign. Company logos
 * load through ImageTask jobs handed to the XtomListView, and the task sets a placeholder drawable
 * before loading and again on failure.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.CompanyInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class CompanyAdapter extends HemaAdapter {
    private ArrayList<CompanyInfo> companys;
    /**
     * Receives each logo ImageTask, keyed by row position.
     */
    private XtomListView listView;


	public CompanyAdapter(BaseFragment mContext, ArrayList<CompanyInfo> companys, XtomListView listView) {
		super(mContext);
        this.companys = companys;
        this.listView = listView;
    }

    public CompanyAdapter(Context mContext, ArrayList<CompanyInfo> companys, XtomListView listView) {
        super(mContext);
        this.companys = companys;
        this.listView = listView;
    }

	@Override
	public int getCount() {
		return companys == null ? 0 : companys.size();
	}

	@Override
	public boolean isEmpty() {
		return (companys == null ? 0 : companys.size()) == 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are looked up only through companys, so getItem and getItemId return no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CompanyInfo company = companys.get(position);
		ViewHolder vh;
		// Only a fresh view gets a new holder; a recycled view keeps the holder already in its
		// tag, which setData reads back, so every view inflated here must be tagged.
		if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company, null);
			vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }

        setData(position, convertView, company, type);
		return convertView;
	}

    private void setData(int position, View view, final CompanyInfo company, int type) {
        ViewHolder vh = (ViewHolder) view.getTag();
        // Every row holds both frames, so each branch sets both visibilities; a recycled view may
        // come from the other kind of row.
        if(company.isFloor()) {
            vh.tv_floor_index.setText(company.getName());

            vh.fl_company.setVisibility(View.GONE);
            vh.fl_floor.setVisibility(View.VISIBLE);
        }else{
            try {
                // A logo string that fails URL parsing sets the placeholder at once and queues no
                // task for that row.
                String path = company.getLogo();
                URL url = new URL(path);
                ImageTask task = new ImageTask(vh.iv_company_icon, url, mContext);
                listView.addTask(position, 0, task);
            } catch (MalformedURLException e) {
                vh.iv_company_icon.setImageResource(R.drawable.bg_company_icon);
            }

            vh.fl_company.setVisibility(View.VISIBLE);
            vh.fl_floor.setVisibility(View.GONE);
            // The icon's tag is replaced on each bind with the company now shown.
            vh.iv_company_icon.setTag(company);
            vh.tv_company_name.setText(company.getName());
            vh.tv_company_desc.setText(company.getSelfsign());
        }
    }

    private class ViewHolder {
        ImageView iv_company_icon;
        TextView tv_company_name;
        TextView tv_company_desc;
        TextView tv_floor_index;
        FrameLayout fl_company;
        FrameLayout fl_floor;

        public ViewHolder(View v) {
            this.iv_company_icon = (ImageView) v.findViewById(R.id.iv_company_icon);
            this.tv_company_name = (TextView) v.findViewById(R.id.tv_company_name);
            this.tv_company_desc = (TextView) v.findViewById(R.id.tv_company_desc);

            tv_floor_index = (TextView) v.findViewById(R.id.tv_floor_index);
            fl_company = (FrameLayout) v.findViewById(R.id.fl_company);
            fl_floor = (FrameLayout) v.findViewById(R.id.fl_floor);
        }
    }

    /**
     * beforeload and failed both set the bg_company_icon drawable, and failed also logs a warning
     * with the image path.
     */
    private class ImageTask extends XtomImageTask {
        public ImageTask(ImageView imageView, URL url, Object context) {
            super(imageView, url, context);
        }

        @Override
        public void beforeload() {
            imageView.setImageResource(R.drawable.bg_company_icon);
        }

        @Override
        public void failed() {
            log_w("Get image " + path + " failed!!!");
            imageView.setImageResource(R.drawable.bg_company_icon);
        }

    }
}
