/*
 * Lists followed entries as rows showing logo, company name and news title, and opens
 * CompanyHomePageActivity with the entry's id when a row is tapped. The row count is padded to one
 * when the list is empty, so getView can return getEmptyView for that single row. For real rows
 * getView makes or reuses a tagged ViewHolder. setData fills it and queues a logo ImageTask on the
 * XtomListView, and a new click listener is attached on every bind.
 */
package com.prinetro.qilin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.model.FollowInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class CompanyFollowAdapter extends HemaAdapter {
    private ArrayList<FollowInfo> followList;
    /**
     * Receives logo tasks, keyed by row position.
     */
    private XtomListView listView;


    public CompanyFollowAdapter(BaseFragment mContext, ArrayList<FollowInfo> followList, XtomListView listView) {
        super(mContext);
        this.listView = listView;
        this.followList = followList;
    }

    @Override
    public int getCount() {
        int count = followList == null ? 0 : followList.size();
        // A null or empty list gives 1 row, the empty-state row; 5 entries give 5 rows.
        return count == 0 ? 1 : followList.size();
    }

    @Override
    public boolean isEmpty() {
        int count = followList == null ? 0 : followList.size();
        return count == 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        ViewHolder vh = null;
        // Inflates only when no holder tag exists, so the tag read just below works for both new
        // and reused views.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company2, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();
        setData(position, vh);

        // The listener is replaced on each bind, so a recycled row opens the entry at its current
        // position; followList is read at tap time and must still hold that index.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CompanyHomePageActivity.class);
                it.putExtra("id", followList.get(position).getId());
                mContext.startActivity(it);
            }
        });
        return convertView;
    }

    private void setData(int position, ViewHolder vh) {
        try {
            // A logo string that fails URL parsing sets the placeholder at once and queues no
            // task.
            String path = followList.get(position).getLogo();
            URL url = new URL(path);
            ImageTask task = new ImageTask(vh.iv_company_icon, url, mContext);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            vh.iv_company_icon.setImageResource(R.drawable.bg_company_icon);
        }
        // A keyed tag on the icon view that holds the bound FollowInfo and leaves the icon's plain
        // tag free.
        vh.iv_company_icon.setTag(R.id.TAG, followList.get(position));
        // Name and title are written only when isNull reports a value. An empty field clears the
        // text view, so a reused row shows nothing of the company it showed before.
        if (!isNull(followList.get(position).getCompany_name()))
            vh.tv_company_name.setText(followList.get(position).getCompany_name());
        else
            vh.tv_company_name.setText("");
        if (!isNull(followList.get(position).getNews_title()))
            vh.tv_company_desc.setText(followList.get(position).getNews_title());
        else
            vh.tv_company_desc.setText("");
    }

    private class ViewHolder {
        ImageView iv_company_icon;
        TextView tv_company_name;
        TextView tv_company_desc;

        public ViewHolder(View v) {
            this.iv_company_icon = (ImageView) v.findViewById(R.id.iv_company_icon);
            this.tv_company_name = (TextView) v.findViewById(R.id.tv_company_name);
            this.tv_company_desc = (TextView) v.findViewById(R.id.tv_company_desc);
        }
    }

    /**
     * The placeholder is set before loading and again on failure, and failure also logs a warning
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
