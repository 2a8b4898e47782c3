/*
 * Shows search results as office buildings with their companies, flattened into one list row per
 * company. Each building with companies adds its first company as a head row that also carries the
 * building name, distance and company count, then at most two more companies as plain rows;
 * buildings without companies add nothing. setData shows the building block only on head rows and
 * queues the logo download. Clicking the building block opens the building screen with the keyword
 * last given to setKeyword, and clicking the company block opens the company page.
 */
package com.prinetro.qilin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.OfficeBuildActivity;
import com.prinetro.qilin.model.CompanyItemInfo;
import com.prinetro.qilin.model.EasyInfo;
import com.prinetro.qilin.model.EasyShowInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class YichaAdapter extends HemaAdapter {

	private XtomListView listView;
	private ArrayList<EasyShowInfo> easyShowInfoList;
	/**
	 * Search text forwarded to the building screen; null until setKeyword is called.
	 */
	private String keyword;

	public YichaAdapter(BaseFragment mContext,
			ArrayList<EasyInfo> easyInfoList, XtomListView listView) {
		super(mContext);
		this.listView = listView;
		easyShowInfoList = new ArrayList<EasyShowInfo>();
		if (easyInfoList != null && easyInfoList.size() > 0) {
			for (EasyInfo info : easyInfoList) {
				if (info.getCompanyItems() != null
						&& info.getCompanyItems().size() > 0) {
					CompanyItemInfo company = info.getCompanyItems().get(0);
					easyShowInfoList.add(new EasyShowInfo(
							info.getBuilding_id(), info.getBuilding_name(),
							info.getDistance(), info.getCompany_num(), company
									.getId(), company.getName(), company
									.getLogo(), company.getSelfsign()));
					// Indices 1 and 2 only: a building with five companies yields three rows, the
					// head plus two, and one with a single company yields the head alone.
					for (int i = 1; i < Math.min(info.getCompanyItems().size(),
							3); i++) {
						company = info.getCompanyItems().get(i);
						easyShowInfoList.add(new EasyShowInfo(company.getId(),
								company.getName(), company.getLogo(), company
										.getSelfsign()));
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the rows exactly as the constructor does but does not refresh the list, so
	 * notifyDataSetChanged has to follow for the new rows to appear.
	 */
	public void setList(ArrayList<EasyInfo> easyInfoList) {
		easyShowInfoList = new ArrayList<EasyShowInfo>();
		if (easyInfoList != null && easyInfoList.size() > 0) {
			for (EasyInfo info : easyInfoList) {
				if (info.getCompanyItems() != null
						&& info.getCompanyItems().size() > 0) {
					CompanyItemInfo company = info.getCompanyItems().get(0);
					easyShowInfoList.add(new EasyShowInfo(
							info.getBuilding_id(), info.getBuilding_name(),
							info.getDistance(), info.getCompany_num(), company
									.getId(), company.getName(), company
									.getLogo(), company.getSelfsign()));
					for (int i = 1; i < Math.min(info.getCompanyItems().size(),
							3); i++) {
						company = info.getCompanyItems().get(i);
						easyShowInfoList.add(new EasyShowInfo(company.getId(),
								company.getName(), company.getLogo(), company
										.getSelfsign()));
					}
				}
			}
		}
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// An empty result still counts one row so getView can return the empty view.
		return (easyShowInfoList == null ? 0 : easyShowInfoList.size()) == 0 ? 1
				: easyShowInfoList.size();
	}

	@Override
	public boolean isEmpty() {
		return (easyShowInfoList == null ? 0 : easyShowInfoList.size()) == 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		// Recycled views without a holder tag are replaced by a freshly inflated row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_build_search_result, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		setData(position, convertView);
		return convertView;
	}

	private void setData(int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final EasyShowInfo company = easyShowInfoList.get(position);

		if (company.isHead()) {
			holder.ll_head.setVisibility(View.VISIBLE);
			holder.tv_name.setText(company.getBuilding_name());
			// Distance is shown as given with km appended, so 1.2 becomes 1.2km.
			holder.tv_distance.setText(company.getDistance() + "km");
			holder.tv_count.setText(company.getCompany_num());
			// The company count text must parse as an integer after trimming, otherwise parseInt
			// throws. The more link appears only above three, matching the at most three companies
			// listed per building.
			if (Integer.parseInt(company.getCompany_num().trim()) > 3) {
				holder.tv_more.setVisibility(View.VISIBLE);
			} else {
				holder.tv_more.setVisibility(View.GONE);
			}
		} else {
			holder.ll_head.setVisibility(View.GONE);
		}

		try {
			final String path = company.getLogo();
			// A malformed logo address shows the default company icon at once; otherwise the
			// download is queued on the list for this row.
			final URL url = new URL(path);
			final ImageTask task = new ImageTask(holder.iv_company_icon, url,
					mContext);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_company_icon.setImageResource(R.drawable.bg_company_icon);
		}
		holder.iv_company_icon.setTag(R.id.TAG, company);

		holder.tv_company_name.setText(company.getName());
		holder.tv_company_desc.setText(company.getSelfsign());

		holder.ll_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, OfficeBuildActivity.class);
				it.putExtra("id", company.getBuilding_id());
				it.putExtra("keyword", keyword);
				mContext.startActivity(it);
			}
		});
		holder.ll_company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening a company page requires the signed-in user to have a company id; without
				// one only a short toast is shown.
				if (isNull(BaseApplication.getInstance().getUser_2()
						.getCompany_id())) {
					XtomToastUtil.showShortToast(mContext, "您尚未加入公司，没有权限查看");
				} else {
					Intent it = new Intent(mContext,
							CompanyHomePageActivity.class);
					it.putExtra("id", company.getCompany_id());
					mContext.startActivity(it);
				}
			}
		});
	}

	/**
	 * Puts the default company icon in place before loading and after a failed download, so a
	 * reused row does not show an earlier logo.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object tag) {
			super(imageView, url, tag);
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

	/**
	 * Holds both the building header views and the company views, since every row uses the same
	 * layout and only hides the header.
	 */
	private class ViewHolder {
		ImageView iv_company_icon;
		TextView tv_company_desc, tv_company_name;
		TextView tv_more, tv_name, tv_distance, tv_count;
		LinearLayout ll_head, ll_company;

		public ViewHolder(View v) {
			iv_company_icon = (ImageView) v.findViewById(R.id.iv_company_icon);
			tv_company_name = (TextView) v.findViewById(R.id.tv_company_name);
			tv_company_desc = (TextView) v.findViewById(R.id.tv_company_desc);

			tv_more = (TextView) v.findViewById(R.id.tv_more);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_distance = (TextView) v.findViewById(R.id.tv_distance);
			tv_count = (TextView) v.findViewById(R.id.tv_count);
			ll_head = (LinearLayout) v.findViewById(R.id.ll_head);
			ll_company = (LinearLayout) v.findViewById(R.id.ll_company);
		}
	}

}
