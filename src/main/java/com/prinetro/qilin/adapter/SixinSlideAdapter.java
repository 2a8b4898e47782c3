/*
 * Feeds the swipeable notice list of an XSixinFragment, turning each NoticeInfo into a row with
 * avatar, nickname, date and content. Each row also has a right-side delete layout and, in edit
 * mode, a selection checkbox. Taps on the avatar and on the content area open different screens,
 * chosen by the notice's keytype, while the delete area calls back into the fragment's
 * noticeSaveoperate. The per-notice delete flag is the shared selection state. The checkbox
 * toggles it, setSelected sets it on every notice and setEdit clears it when edit mode starts;
 * each then calls notifyDataSetChanged so visible rows rebind. A null or empty list still shows
 * one empty-view row.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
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
import com.prinetro.qilin.fragment.XSixinFragment;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.view.SlideListView.SlideBaseAdapter;
import com.prinetro.qilin.view.SlideListView.SlideListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;

public class SixinSlideAdapter extends SlideBaseAdapter {
	private List<NoticeInfo> noticeList;
	private SlideListView listView;
	/**
	 * Receives the delete callback and supplies the Activity used as Context for one content-tap
	 * intent.
	 */
	private XSixinFragment fragment;
	/**
	 * Controls whether rows show the selection checkbox; setData reads it on each bind and only
	 * setEdit changes it.
	 */
	private boolean isEdit = false;

	public SixinSlideAdapter(Context context, SlideListView listView,
			List<NoticeInfo> noticeList, XSixinFragment fragment) {
		super(context);
		this.noticeList = noticeList;
		this.listView = listView;
		this.fragment = fragment;
	}

	@Override
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		return super.getSlideModeInPosition(position);
	}

	/**
	 * Every position returns the same front, left-back and right-back layouts, so rows differ only
	 * in the data bound to them.
	 */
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

	@Override
	public int getItemViewType(int position) {
		// Rows alternate between two view types by position parity, e.g. position 4 gives 0 and
		// position 3 gives 1, so recycled views are only reused within the same parity;
		// getViewTypeCount must stay 2 to cover both values.
		return (position % 2 == 0) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row for the empty view
		int count = noticeList == null ? 0 : noticeList.size();
		// A count of 0 still yields one row for the empty view, and isEmpty keeps the same rule so
		// getView never binds that row to a notice.
		return count == 0 ? 1 : noticeList.size();
	}

	@Override
	public boolean isEmpty() {
		int count = noticeList == null ? 0 : noticeList.size();
		return count == 0;
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift whenever notices are removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			convertView = getEmptyView(parent);
		} else {
			// A recycled view without a ViewHolder tag is rebuilt through createConvertView rather
			// than cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = createConvertView(position);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			setData(position, holder);
		}
		return convertView;
	}

	/**
	 * Puts bg_icon in the view before loading and after a logged failure, so a recycled row never
	 * shows another notice's avatar.
	 */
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

	private void setData(final int position, ViewHolder holder) {
		// notice and type are fixed at bind time, so the avatar, content and delete listeners act
		// on this notice even if the list changes before a tap; the checkbox listener instead
		// re-reads noticeList by position when clicked.
		final NoticeInfo notice = noticeList.get(position);
		final int type = notice.getKeytype();
		try {
			String path = notice.getAvatar();
			// An empty or relative avatar path throws MalformedURLException, which skips queuing
			// the task and shows bg_icon directly.
			URL url = new URL(path);
			ImageTask task = new ImageTask(holder.iv_icon, url, mContext);
			// The image task is handed to the slide list view under this row's position rather
			// than run here.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_icon.setImageResource(R.drawable.bg_icon);
		}
		holder.iv_icon.setTag(R.id.TAG, notice);
		holder.tv_name.setText(notice.getNickname());
		holder.tv_time.setText(notice.getRegdate());
		holder.tv_desc.setText(notice.getContent());
		holder.fl_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the notice id, keytype and keyid, operation code 3 and the row position
				// to the fragment; the adapter itself removes nothing from noticeList.
				fragment.noticeSaveoperate(
						notice.getId(),
						notice.getKeytype(),
						notice.getKeyid(), 3,
						position);
			}
		});
		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For avatar taps, keytypes 2, 3, 5, 6 and 9 open the sender's personal page by
				// from_id, 7 opens a company page by keyid and 8 a company page by from_id; 1 and
				// any other value do nothing.
				switch (type) {
				case 2:
				case 3:
				case 5:
				case 6: {
					Intent it = new Intent(mContext,
							PersonalHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
				}
					break;
				case 7: {
					Intent it = new Intent(mContext,
							CompanyHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;
				case 8: {
					Intent it = new Intent(mContext,
							CompanyHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
				}
					break;
				case 9: {
					Intent it = new Intent(mContext,
							PersonalHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
				}
					break;
				case 1:
				default:
					break;
				}

			}
		});
		holder.ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Content taps route differently from avatar taps. Keytypes 2 and 9 open
				// DynamicDetailActivity, 5 and 6 a personal page, 7 a company page and 8
				// NewsDetailActivity, all by keyid. Keytype 3 opens FakeChatActivity with keyid as
				// to_id plus the notice nickname, and 1 or any other value does nothing.
				switch (type) {
				case 2: {
					Intent it = new Intent(fragment.getActivity(),
							DynamicDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;
				case 3: {
					Intent it = new Intent(mContext, FakeChatActivity.class);
					it.putExtra("to_id", notice.getKeyid());
					it.putExtra("to_nickname", notice.getNickname());
					mContext.startActivity(it);
				}
					break;
				case 5:
				case 6: {
					Intent it = new Intent(mContext,
							PersonalHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;
				case 7: {
					Intent it = new Intent(mContext,
							CompanyHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;
				case 8: {
					Intent it = new Intent(mContext, NewsDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;
				case 9: {
					Intent it = new Intent(mContext,
							DynamicDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;
				case 1:
				default:
					break;
				}
			}
		});

		holder.iv_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips this notice's delete flag, then rebinds the visible rows so the checkbox
				// redraws with its new selected state.
				if (noticeList.get(position).isDelete()) {
					noticeList.get(position).setDelete(false);
				} else {
					noticeList.get(position).setDelete(true);
				}
				notifyDataSetChanged();
			}
		});

		// Visibility and selection are set on every bind, so a recycled row never keeps another
		// notice's checkbox; outside edit mode the flag is kept but the checkbox is hidden.
		if (isEdit) {
			holder.iv_cb.setSelected(notice.isDelete());
			holder.iv_cb.setVisibility(View.VISIBLE);
		} else {
			holder.iv_cb.setVisibility(View.GONE);
		}
	}

	/**
	 * Entering edit mode clears every delete flag so selection starts empty, while leaving it
	 * keeps the flags and only hides the checkboxes; iterating noticeList directly means the list
	 * must not be null.
	 */
	public void setEdit(boolean edit) {
		isEdit = edit;
		if (isEdit) {
			for (NoticeInfo info : noticeList) {
				info.setDelete(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Looks up each child view once per built row so setData can rebind without repeated
	 * findViewById calls.
	 */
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
			fl_delete = (FrameLayout) convertView
					.findViewById(R.id.fl_delete);
			iv_cb = (ImageView) convertView.findViewById(R.id.iv_cb);
		}
	}

	/**
	 * Sets the delete flag of every notice to the given value, so true selects all rows and false
	 * clears them, then refreshes; as with setEdit, noticeList must not be null.
	 */
	public void setSelected(boolean selected) {
		for (NoticeInfo info : noticeList) {
			info.setDelete(selected);
		}
		notifyDataSetChanged();
	}
}
