/*
 * Shows a list of notices in a swipeable list whose rows have a front layout, an empty left back
 * view and a delete panel on the right. getView creates or reuses a row, caches its child views in
 * a ViewHolder, and calls setData to bind one notice and attach click handlers. Taps on the avatar
 * or the content start an activity chosen by the notice's keytype, while a tap on the delete panel
 * is handed to the fragment. The isEdit flag and each notice's delete flag drive the checkboxes;
 * every method that changes them calls notifyDataSetChanged so visible rows are bound again.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.DynamicDetailActivity;
import com.prinetro.qilin.activity.FakeChatActivity;
import com.prinetro.qilin.activity.NewsDetailActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.fragment.XDongtaiFragment;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.view.SlideListView.SlideBaseAdapter;
import com.prinetro.qilin.view.SlideListView.SlideListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;

public class DongtaiSlideAdapter extends SlideBaseAdapter {
	private List<NoticeInfo> noticeList;
	private SlideListView listView;
	private XDongtaiFragment fragment;
	private boolean isEdit = false;

	public DongtaiSlideAdapter(Context context, SlideListView listView,
			List<NoticeInfo> noticeList, XDongtaiFragment fragment) {
		super(context);
		this.noticeList = noticeList;
		this.listView = listView;
		this.fragment = fragment;
	}

	@Override
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		return super.getSlideModeInPosition(position);
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.item_xiaoxi;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return R.layout.item_empty;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.item_delete;
	}

	/**
	 * Even positions get type 0 and odd positions get type 1, so position 3 gives 1; this must
	 * stay within the two types reported by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return position % 2 == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so the list can show a single empty view;
		// getView relies on isEmpty to tell that row apart from a real notice.
		int count = noticeList == null ? 0 : noticeList.size();
		return count == 0 ? 1 : noticeList.size();
	}

	@Override
	public boolean isEmpty() {
		return (noticeList == null ? 0 : noticeList.size()) == 0;
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (isEmpty())
			view = getEmptyView(parent);
		else {
			ViewHolder holder = null;
			// A recycled view without a tag has no ViewHolder yet, so it is rebuilt rather than
			// cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = createConvertView(position);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			setData(position, holder);

			view = convertView;
		}

		return view;
	}

	private void setData(final int position, ViewHolder holder) {
		final NoticeInfo notice = noticeList.get(position);
		final int type = notice.getKeytype();

		// An avatar that cannot be parsed as a URL leaves the default icon in place instead of
		// starting a load.
		try {
			String path = notice.getAvatar();
			URL url = new URL(path);
			ImageTask task = new ImageTask(holder.iv_icon, url, mContext);
			listView.addTask(position, 0, task);
		}
		catch (MalformedURLException e) {
			holder.iv_icon.setImageResource(R.drawable.bg_icon);
		}
		// The notice is kept on the icon under R.id.TAG, so code that gets only the view can find
		// the notice it shows.
		holder.iv_icon.setTag(R.id.TAG, notice);

		holder.tv_name.setText(notice.getNickname());
		holder.tv_time.setText(notice.getRegdate());
		holder.tv_desc.setText(notice.getContent());

		holder.fl_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal is left to the fragment, which receives the notice's ids together with
				// the row position.
				fragment.noticeSaveoperate(notice.getId(), notice.getKeytype(),
						notice.getKeyid(), 3, position);
			}
		});

		holder.iv_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = null;
				// Keytypes 2, 3, 5, 6 and 9 open the sender's personal page and 8 opens the
				// sender's company page, both using from_id; 7 opens a company page using keyid;
				// any other keytype does nothing.
				switch (type) {
				case 2:
				case 3:
				case 5:
				case 6:
				case 9:
					it = new Intent(mContext, PersonalHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
					break;

				case 8:
					it = new Intent(mContext, CompanyHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
					break;
				case 7:
					it = new Intent(mContext, CompanyHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
					break;
				default:
					break;
				}

			}
		});
		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = null;
				// Every branch passes keyid, but the target screen depends on keytype: 2 and 9
				// open dynamic details, 3 opens a chat that also receives the nickname, 5 and 6
				// open a personal page, 7 opens a company page and 8 opens news details. Case 2
				// uses the fragment's activity as its context.
				switch (type) {
				case 2:
					it = new Intent(fragment.getActivity(), DynamicDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					fragment.getActivity().startActivity(it);
					break;
				case 3:
					it = new Intent(mContext, FakeChatActivity.class);
					it.putExtra("to_id", notice.getKeyid());
					it.putExtra("to_nickname", notice.getNickname());
					mContext.startActivity(it);
					break;
				case 5:
				case 6:
					it = new Intent(mContext, PersonalHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
					break;
				case 9:
					it = new Intent(mContext, DynamicDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
					break;
				case 7:
					it = new Intent(mContext, CompanyHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
					break;
				case 8:
					it = new Intent(mContext, NewsDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
					break;

				default:
					break;
				}

			}
		});
		holder.iv_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the flag on the list entry itself; the refresh that follows binds the
				// row again, and that updates the checkbox's selected state.
				if (noticeList.get(position).isDelete())
					noticeList.get(position).setDelete(false);
				else
					noticeList.get(position).setDelete(true);

				notifyDataSetChanged();
			}
		});
		// The checkbox state is set on each bind, so a recycled row never keeps the state of the
		// notice it showed before.
		if (isEdit) {
			holder.iv_cb.setSelected(notice.isDelete());
			holder.iv_cb.setVisibility(View.VISIBLE);
		}
		else
			holder.iv_cb.setVisibility(View.GONE);
	}

	class ViewHolder {
		ImageView iv_icon;
		ImageView iv_delete;
		TextView tv_name;
		TextView tv_time;
		TextView tv_desc;
		LinearLayout ll_content;
		FrameLayout fl_delete;
		ImageView iv_cb;

		public ViewHolder(View convertView) {
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			fl_delete = (FrameLayout) convertView.findViewById(R.id.fl_delete);
			iv_cb = (ImageView) convertView.findViewById(R.id.iv_cb);
		}
	}

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		@Override
		public void beforeload() {
			imageView.setImageResource(R.drawable.bg_icon);
		}

		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			imageView.setImageResource(R.drawable.bg_icon);
		}
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;

		// Turning edit mode on clears every delete flag so that no rows start out marked; turning
		// it off keeps the flags as they are.
		if (isEdit)
			for (NoticeInfo noticeInfo : noticeList)
				noticeInfo.setDelete(false);

		notifyDataSetChanged();
	}

	public void setSelected(boolean selected) {
		// Marks or unmarks every notice in a single pass, as select all or select none, and then
		// refreshes the rows.
		for (NoticeInfo notice : noticeList)
			notice.setDelete(selected);

		notifyDataSetChanged();
	}
}
