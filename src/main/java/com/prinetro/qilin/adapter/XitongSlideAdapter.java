/*
 * Lists system notices in a swipeable list where each row slides to reveal a delete panel on the
 * right and an empty panel on the left. getView binds each notice's avatar, name, time and text,
 * and sets click targets that open a person, company, dynamic, chat or news screen chosen by the
 * notice's key type. Deleting is handed to the owning fragment with the row position. In edit mode
 * each row shows a checkbox whose state is the notice's delete flag, and setEdit and setSelected
 * change those flags and redraw the list.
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
import com.prinetro.qilin.fragment.XXiTongFragment;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.view.SlideListView.SlideBaseAdapter;
import com.prinetro.qilin.view.SlideListView.SlideListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;

public class XitongSlideAdapter extends SlideBaseAdapter {

	private List<NoticeInfo> noticeList;
	private SlideListView listView;

	public XitongSlideAdapter(Context context, SlideListView listView,
			List<NoticeInfo> noticeList, XXiTongFragment fragment) {
		super(context);
		this.noticeList = noticeList;
		this.listView = listView;
		this.fragment = fragment;
	}

	private XXiTongFragment fragment;

	/**
	 * When true, rows show their checkbox; it changes only through setEdit.
	 */
	private boolean isEdit = false;

	@Override
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		return super.getSlideModeInPosition(position);
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.item_xitong_xiaoxi;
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
	 * Alternates two view types by row parity, so even and odd rows recycle separate convert
	 * views; the type count below must stay at 2 to match.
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
		// With no notices this still reports one row, which getView fills with the empty view.
		return (noticeList == null ? 0 : noticeList.size()) == 0 ? 1
				: noticeList.size();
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// A recycled view without a holder tag is not reused, and a fresh slide row is built
		// instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = createConvertView(position);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(position, holder);
		return convertView;
	}

	private void setData(final int position, final ViewHolder holder) {
		final NoticeInfo notice = noticeList.get(position);
		final int type = notice.getKeytype();
		try {
			final String path = notice.getAvatar();
			// A malformed avatar address skips the download and shows the default icon at once;
			// otherwise the image task is queued on the list for this row.
			final URL url = new URL(path);
			final ImageTask task = new ImageTask(holder.iv_icon, url, mContext);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_icon.setImageResource(R.drawable.bg_icon);
		}
		holder.iv_icon.setTag(R.id.TAG, notice);
		holder.tv_name.setText(notice.getNickname());
		holder.tv_time.setText(notice.getRegdate());
		holder.tv_desc.setText(notice.getContent());

		holder.fl_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete panel does not change the list here; the notice is handed to the
				// fragment with operation code 3 and its row position.
				fragment.noticeSaveoperate(notice.getId(),
						notice.getKeytype(), notice.getKeyid(), 3, position);
			}
		});

		holder.iv_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Key types 2, 9, 3, 5 and 6 fall through to one case that opens the sender's
				// personal page by from_id. Type 8 opens the sender's company page by from_id, 7
				// opens the company by key id, and other types do nothing.
				switch (type) {
				case 2:
					// 动态评论
					// 跳转个人
				case 9:
					// 资讯评论
					// 跳转个人
				case 3:
					// 好友通知
					// 跳转个人
				case 5:
					// 好友通过
					// 跳转个人
				case 6: {
					// 好友拒绝
					// 跳转个人

					Intent it = new Intent(mContext,
							PersonalHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
				}
					break;
				case 8:
					// 公司信息公告
				{
					Intent it = new Intent(mContext,
							CompanyHomePageActivity.class);
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
				}
					break;
				case 7:
					// 员工邀请
					// 跳转企业
				{
					Intent it = new Intent(mContext,
							CompanyHomePageActivity.class);
					it.putExtra("id", notice.getKeyid());
					mContext.startActivity(it);
				}
					break;

				}
			}
		});

		holder.ll_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the avatar, the body opens the item named by key id: types 2 and 9 open
				// the dynamic detail, 3 a chat labelled with the nickname, 5 and 6 a personal
				// page, 7 a company page and 8 a news detail; other types do nothing.
				switch (type) {
				case 2:
					// 动态评论
					// 跳转到动态详情
					Intent it = new Intent(fragment.getActivity(),
							DynamicDetailActivity.class);
					it.putExtra("id", notice.getKeyid());
					fragment.getActivity().startActivity(it);
					break;
				case 9:
					// 资讯评论
					// 跳转到动态详情
					Intent it1 = new Intent(mContext,
							DynamicDetailActivity.class);
					it1.putExtra("id", notice.getKeyid());
					mContext.startActivity(it1);
					break;
				case 3:
					// 好友通知
					// 跳转到聊天
					Intent it2 = new Intent(mContext, FakeChatActivity.class);
					it2.putExtra("to_id", notice.getKeyid());
					it2.putExtra("to_nickname", notice.getNickname());
					mContext.startActivity(it2);
					break;
				case 5:
					// 好友通过
					// 跳转个人
				case 6: {
					// 好友拒绝
					// 跳转个人

					Intent it5 = new Intent(mContext,
							PersonalHomePageActivity.class);
					it5.putExtra("id", notice.getKeyid());
					mContext.startActivity(it5);
				}
					break;
				case 7:
					// 员工邀请
					// 跳转公司
				{
					Intent it5 = new Intent(mContext,
							CompanyHomePageActivity.class);
					it5.putExtra("id", notice.getKeyid());
					mContext.startActivity(it5);
				}
					break;
				case 8: {
					// 公司信息公告
					// 跳转到资讯详情
					Intent it5 = new Intent(mContext, NewsDetailActivity.class);
					it5.putExtra("id", notice.getKeyid());
					mContext.startActivity(it5);
				}
					break;

				}
			}
		});
		holder.iv_cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read from the list by position rather than from the captured notice,
				// then the whole list is redrawn so the checkbox picks up its new selected state.
				if (noticeList.get(position).isDelete()) {
					noticeList.get(position).setDelete(false);
				} else {
					noticeList.get(position).setDelete(true);
				}
				XitongSlideAdapter.this.notifyDataSetChanged();
			}
		});
		// Because rows are recycled, both branches must set visibility so a reused row does not
		// keep the previous row's checkbox.
		if (isEdit) {
			holder.iv_cb.setSelected(notice.isDelete());
			holder.iv_cb.setVisibility(View.VISIBLE);
		} else {
			holder.iv_cb.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the default avatar while loading and again if the download fails, so a recycled row
	 * does not show the old picture meanwhile.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object tag) {
			super(imageView, url, tag);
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

	class ViewHolder {
		ImageView iv_icon, iv_delete;
		TextView tv_name, tv_time, tv_desc;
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

	/**
	 * Entering edit mode clears every delete flag so no row starts checked; leaving it keeps the
	 * flags but hides the checkboxes.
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
	 * Marks every notice for deletion, or none, and redraws; for example setSelected(true) shows
	 * every checkbox selected while in edit mode.
	 */
	public void setSelected(boolean selected) {
		for (NoticeInfo info : noticeList) {
			info.setDelete(selected);
		}
		notifyDataSetChanged();
	}

}
