/*
 * Binds a list of posts into list rows, each showing the poster's avatar, name, time, company,
 * position and text, a wrap of thumbnails, liker names and replies, and wires taps to other
 * activities or to callbacks on the owning fragment. getView inflates or reuses a row, caches its
 * views in a ViewHolder, then setData refills every part of it. Because rows are recycled, child
 * views added at runtime are cleared before refilling. Long text is measured against a precomputed
 * width to decide whether to collapse it, and the expanded flag lives on each post, so a toggle
 * plus notifyDataSetChanged re-renders the row. Images load through tasks queued on the list view,
 * and replies become spans whose ranges come from nickname lengths.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.model.Image;
import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.DynamicDetailActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.fragment.LTonglouFragment;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.GoodInfo;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.ReplyInfo;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.FlowLayout;
import com.prinetro.qilin.view.LinkMovementClickMethod;
import com.prinetro.qilin.view.NoUnderlineSpan;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class TonglouDynamicListAdapter extends HemaAdapter {

	/**
	 * Read directly at bind time and in every click handler; the adapter also writes each post's
	 * open flag back into these items.
	 */
	private List<BlogInfo> blogList;
	/**
	 * Receives the comment, like, share and reply-remove callbacks and supplies the activity used
	 * to start the home-page and detail screens.
	 */
	private LTonglouFragment fragment;
	private XtomListView listView;
	/**
	 * Screen width minus 70dp, the width the post text is measured against before layout so that
	 * its line count can be estimated.
	 */
	private int deviceWidth;
	private int widthMeasureSpec;
	private int heightMeasureSpec;

	public TonglouDynamicListAdapter(Context context, XtomListView listView,
			List<BlogInfo> blogList, LTonglouFragment fragment) {
		super(context);
		this.listView = listView;
		this.blogList = blogList;
		this.fragment = fragment;
		deviceWidth = DensityUtils.getScreenWidth(mContext)
				- DensityUtils.dp2px(mContext, 70);
		// Both specs are built once here: the text may be at most deviceWidth wide, and its height
		// is unbounded so the full text is measured.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
				View.MeasureSpec.AT_MOST);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so that getView can return the empty view
		// for it. Example: size 0 gives a count of 1, and isEmpty is true.
		int count = blogList == null ? 0 : blogList.size();
		return count == 0 ? 1 : blogList.size();
	}

	@Override
	public boolean isEmpty() {
		int count = blogList == null ? 0 : blogList.size();
		return count == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When the list is empty, the single row reported by getCount becomes the empty view and
		// no holder is built.
		if (isEmpty()) {
			return getEmptyView(parent);
		} else {
			final ViewHolder holder;
			// A recycled view without a holder tag is inflated again instead of being cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_dynamic, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setData(position, holder);
			return convertView;
		}
	}

	/**
	 * Fills every part of a recycled row from the post at position. Each child view added here is
	 * cleared first, and each visibility is set on both branches, so nothing from the row's
	 * previous post survives.
	 */
	private void setData(final int position, final ViewHolder holder) {
		// head_icon
		downHeadImg(position, 0, holder.tv_head_icon);
		// img
		AddTag(holder, position);
		holder.tv_name.setText(blogList.get(position).getNickname());
		holder.tv_time.setText(blogList.get(position).getRegdate());
		holder.tv_company.setText(blogList.get(position).getName());
		holder.tv_position.setText(blogList.get(position).getJobposition());
		holder.tv_dynamic.setText(blogList.get(position).getContent());
		holder.tv_zan.setText(String.valueOf(blogList.get(position)  
				.getGoodcount()));// 点赞人数
		// The limit is raised before measuring, because a recycled holder may still be capped at
		// six lines and would otherwise under-report the height.
		holder.tv_dynamic.setMaxLines(500);
		holder.tv_dynamic.measure(widthMeasureSpec, heightMeasureSpec);
		if(blogList.get(position).isOpen()){
			holder.tv_open.setVisibility(View.VISIBLE);
			holder.tv_open.setText("收起>");
			holder.tv_dynamic.setMaxLines(500);
		}else{
			// Lines are estimated as measured height over text size, which ignores line spacing.
			// Example: a 300px height at a 40px text size gives 7, which is over 6, so the text is
			// capped at six lines and the expand label is shown.
			int height =  holder.tv_dynamic.getMeasuredHeight();
			float lineHeight = holder.tv_dynamic.getTextSize();
			int count = (int)(height /lineHeight);
			
			if(count <= 6){
				holder.tv_open.setVisibility(View.GONE);
			}else{
				holder.tv_open.setVisibility(View.VISIBLE);
				holder.tv_open.setText("全文>");
				holder.tv_dynamic.setMaxLines(6);
			}
		}
		if (blogList.get(position).getGoodcount() > 0) {
			holder.ll_zan_people.setVisibility(View.VISIBLE);
			// Cleared first so that liker names from the previous post do not pile up in a reused
			// row.
			holder.ll_zan_person.removeAllViews();
			// Each liker becomes its own blue TextView ending in a comma, and tapping it opens
			// that user's home page by the liker's id.
			for (final GoodInfo good : blogList.get(position).getGoodItems()) {
				TextView tv = new TextView(mContext);
				tv.setTextColor(0xFF0595DE);
				tv.setText(good.getNickname() + ",");
				holder.ll_zan_person.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() { // 点赞用户昵称点击
							@Override
							public void onClick(View v) {
								Intent it = new Intent(mContext,
										PersonalHomePageActivity.class);
								it.putExtra("id", good.getId());
								mContext.startActivity(it);
							}
						});
			}
		} else {
			holder.ll_zan_people.setVisibility(View.GONE);
		}

		// Replies are shown only for a non-null, non-empty list; otherwise both the reply area and
		// the more link are hidden.
		if (blogList.get(position).getReplayItems() != null
				&& blogList.get(position).getReplayItems().size() != 0) { // 回复信息不为空
			holder.ll_liuyan.setVisibility(View.VISIBLE);
			showLeaveWord(holder, position);
		} else {
			holder.ll_liuyan.setVisibility(View.GONE);
			holder.tv_more.setVisibility(View.GONE);
		}
		// The whole like-and-reply block is hidden only when there are no likes and no replies,
		// using the same two tests as above.
		if (blogList.get(position).getGoodcount() > 0
				|| (blogList.get(position).getReplayItems() != null && blogList
						.get(position).getReplayItems().size() != 0)) {
			holder.ll_all.setVisibility(View.VISIBLE);
		} else {
			holder.ll_all.setVisibility(View.GONE);
		}
		if (blogList.get(position).getGoodflag() == 0) {// 是否点赞
			holder.iv_zan.setImageResource(R.drawable.icon_zan);
		} else {
			holder.iv_zan.setImageResource(R.drawable.icon_zan_b);
		}
		// A top-level comment passes an empty nickname, "0" and "-1" to showSend, where a reply to
		// a reply passes that reply's nickname, id and client id (see getClickableSpan).
		holder.btn_meaasge.setOnClickListener(new View.OnClickListener() { // 评论
					@Override
					public void onClick(View v) {
						fragment.showSend(position, "", blogList.get(position)
								.getId(), "0", "-1");
					}
				});
		holder.iv_zan.setOnClickListener(new View.OnClickListener() { // 点赞
					@Override
					public void onClick(View v) {
						// The like state picks the action code passed to follow: "1" when not yet
						// liked, "2" when already liked.
						if (blogList.get(position).getGoodflag() == 0) {// 是否点赞
							fragment.follow(blogList.get(position).getId(), "1",
									position);
						} else {
							fragment.follow(blogList.get(position).getId(), "2",
									position);
						}
					}
				});
		holder.ll_person_msg.setOnClickListener(new View.OnClickListener() { // 跳转个人主页
					@Override
					public void onClick(View v) {
						gotoPerHomePageActivity(position);
					}
				});
		holder.tv_head_icon.setOnClickListener(new View.OnClickListener() { // 跳转个人主页
					@Override
					public void onClick(View v) {
						gotoPerHomePageActivity(position);
					}
				});
		holder.tv_dynamic.setOnClickListener(new View.OnClickListener() { // 跳转动态详情
					@Override
					public void onClick(View v) {
						gotoDynamicDetailActivity(position);
					}
				});
		holder.ll_all.setOnClickListener(new View.OnClickListener() { // 跳转动态详情
					@Override
					public void onClick(View v) {
						gotoDynamicDetailActivity(position);
					}
				});
		holder.btn_forward.setOnClickListener(new View.OnClickListener() { // 转发
					@Override
					public void onClick(View v) {
						fragment.showShare(position);
					}
				});
		holder.tv_company.setOnClickListener(new View.OnClickListener() { // 点击跳转公司主页
					@Override
					public void onClick(View v) {
						gotoCompanyPageActivity(position);
					}
				});
		holder.tv_open.setOnClickListener(new View.OnClickListener() { // 点击全文
					
					@Override
					public void onClick(View v) {
						// Only the flag on the post changes; the full refresh then runs setData
						// again, which reads the flag and applies the matching line limit and
						// label.
						blogList.get(position).setOpen(!blogList.get(position).isOpen());
						notifyDataSetChanged();
					}
				});

	}

	/**
	 * Opens the home page of the poster, by client id, rather than that of a reply author or
	 * liker.
	 */
	protected void gotoPerHomePageActivity(int postion) {
		Intent it = new Intent(fragment.getActivity(),
				PersonalHomePageActivity.class);
		it.putExtra("id", blogList.get(postion).getClient_id());
		fragment.getActivity().startActivity(it);
	}

	protected void gotoCompanyPageActivity(int postion) {
		// A post with no company id, as judged by isNull, falls back to the poster's personal
		// page, so tapping the company name always opens a screen.
		if (!isNull(blogList.get(postion).getCompany_id())) {
			Intent it = new Intent(fragment.getActivity(),
					CompanyHomePageActivity.class);
			it.putExtra("id", blogList.get(postion).getCompany_id());
			fragment.getActivity().startActivity(it);
		}else{
			gotoPerHomePageActivity(postion);
		}
	}

	/**
	 * Passes both the id and the whole post object to the detail screen.
	 */
	protected void gotoDynamicDetailActivity(int postion) {
		Intent it = new Intent(fragment.getActivity(),
				DynamicDetailActivity.class);
		it.putExtra("id", blogList.get(postion).getId());
		it.putExtra("blogInfo", blogList.get(postion));
		fragment.getActivity().startActivity(it);
	}

	/**
	 * Rebuilds one TextView per reply in the reply area. Each view gets clickable spans for the
	 * names and the content and removes the reply on a long press.
	 */
	private void showLeaveWord(ViewHolder holder, final int position) { // 显示留言
		final List<ReplyInfo> replyList = blogList.get(position)
				.getReplayItems();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtils.dp2px(mContext, 3);
		holder.ll_liuyan.removeAllViews();
		// The more link appears only once there are ten or more replies; fewer than ten hides it.
		if (replyList.size() < 10) {
			holder.tv_more.setVisibility(View.GONE);
		} else {
			holder.tv_more.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < replyList.size(); i++) {
			final int index = i;
			int replyStart = 0;
			int replyEnd = 0;
			String toclientId = "";
			TextView tv = new TextView(mContext);
			Spanned show = null;
			String content = replyList.get(index).getContent();
			int endIndex = 0;
			// A non-zero parent id marks a reply to another user, rendered as "nick 回复
			// to：content". Otherwise the form is just "nick：content".
			if (replyList.get(index).getParentid() != 0) {
				show = Html
						.fromHtml("<font color=\"#0595DE\">"
								+ TextUtils.htmlEncode(replyList.get(index).getNickname())
								+ "</font> 回复 <font color=\"#0595DE\">"
								+ TextUtils.htmlEncode(replyList.get(index).getTo_nickname())
								+ "：</font>" + TextUtils.htmlEncode(content));
				toclientId = replyList.get(index).getTo_client_id();
				endIndex = replyList.get(index).getNickname().length();
				// Html.fromHtml leaves the text as "nick 回复 to：content", so the reply target
				// starts nickname length + 4 in (space, 回, 复, space). For nickname "Al" and target
				// "Bo": replyStart 6, replyEnd 8, and the content starts at 9. The user text is
				// html-encoded, so both nicknames appear unchanged in the parsed text.
				replyStart = replyList.get(index).getNickname().length() + 4;
				replyEnd = replyStart
						+ replyList.get(index).getTo_nickname().length();

			} else {
				// Here replyStart stays 0, which is what getClickableSpan uses to tell this form
				// apart. Example: nickname "Al" with content "hi" gives "Al：hi", endIndex 2 and
				// content spanning 3 to 5.
				show = Html.fromHtml("<font color=\"#\">"
								+ TextUtils.htmlEncode(replyList.get(index).getNickname())
								+ "：</font>" + TextUtils.htmlEncode(content));
				endIndex = replyList.get(index).getNickname().length();
			}
			// Each reply gets its own span set, built from the parsed text and the offsets
			// computed above.
			tv.setText(getClickableSpan(position, index, show, endIndex, replyStart,
					replyEnd, replyList.get(index).getClient_id(), toclientId));
			tv.setMovementMethod(LinkMovementClickMethod.getInstance());
			tv.setLayoutParams(params);
			// Returning true consumes the long press, so it does not also fire a click.
			tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					fragment.replyRemove(replyList.get(index).getId(), replyList.get(index).getClient_id(), position, index);
					return true;
				}
			});
			holder.ll_liuyan.addView(tv);
		}
	}

	/**
	 * Adds one 50dp square thumbnail with 5dp margins for each image counted on the post.
	 * Thumbnail i loads the i-th image item, and a tap on it opens the large-picture viewer at
	 * index i over the post's whole image list.
	 */
	public void AddTag(ViewHolder holder, final int position) {
		holder.fl_img.removeAllViews();
		for (int i = 0; i < blogList.get(position).getImgcount(); i++) {
			final int index = i;
			ImageView img = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(mContext, 50),
					DensityUtils.dp2px(mContext, 50));
			params.setMargins(DensityUtils.dp2px(mContext, 5),
					DensityUtils.dp2px(mContext, 5),
					DensityUtils.dp2px(mContext, 5),
					DensityUtils.dp2px(mContext, 5));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Inserted at index i, so the thumbnail order in the wrap matches the image item
			// order.
			holder.fl_img.addView(img, i, params);
			downImg(position, i, img);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is converted on each tap, so the viewer gets the post's current
					// images.
					ArrayList<Image> images = copyToImage(blogList.get(position).getImgItems());
					Intent sIt = new Intent(mContext, ShowLargePicActivity.class);
					sIt.putExtra("position", index);
					sIt.putExtra("images", images);
					mContext.startActivity(sIt);
				}
			});
		}
	}

	/**
	 * Maps each ImgItem field by field into the framework's Image type, keeping the order. An
	 * empty string fills the third constructor argument.
	 */
	protected ArrayList<Image> copyToImage(ArrayList<ImgItem> imgItems) {
		ArrayList<Image> images = new ArrayList<Image>();
		for (int i =0;i<imgItems.size();i++) {
			Image image = new Image(imgItems.get(i).getId(),imgItems.get(i).getClient_id(), "", imgItems.get(i).getContent(), 
					imgItems.get(i).getImgurl(), imgItems.get(i).getImgurlbig(), imgItems.get(i).getOrderby());
			images.add(image);
		}
		return images;
	}

	/**
	 * Caches the row's views so that a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	class ViewHolder {
		ImageView tv_head_icon; // 头像
		LinearLayout ll_person_msg;
		TextView tv_name; // 用户名
		TextView tv_time; // 发布时间
		TextView tv_company; // 公司
		TextView tv_position; // 职位
		TextView tv_dynamic; // 动态内容
		FlowLayout fl_img;
		LinearLayout ll_zan;
		ImageView iv_zan;
		TextView tv_zan; // 点赞人数
		LinearLayout ll_all;
		LinearLayout ll_zan_people;
		LinearLayout ll_zan_person; // 点赞用户昵称显示
		LinearLayout ll_liuyan; // 留言
		TextView tv_more; // 查看更多留言
		ImageView btn_forward; // 转发
		ImageView btn_meaasge; // 评论
		TextView tv_open;// 全文

		public ViewHolder(View convertView) {
			tv_head_icon = (ImageView) convertView.findViewById(R.id.tv_head_icon);
			iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			btn_forward = (ImageView) convertView.findViewById(R.id.btn_forward);
			btn_meaasge = (ImageView) convertView.findViewById(R.id.btn_meaasge);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			tv_dynamic = (TextView) convertView.findViewById(R.id.tv_dynamic);
			tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			tv_open = (TextView) convertView.findViewById(R.id.tv_open);
			ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			ll_liuyan = (LinearLayout) convertView.findViewById(R.id.ll_liuyan);
			ll_zan_people = (LinearLayout) convertView.findViewById(R.id.ll_zan_people);
			ll_zan_person = (LinearLayout) convertView.findViewById(R.id.ll_zan_person);
			ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
			ll_person_msg = (LinearLayout) convertView.findViewById(R.id.ll_person_msg);
			fl_img = (FlowLayout) convertView.findViewById(R.id.fl_img);
			// The plain tag "1" marks the avatar view, and ImageTask checks it to use the person
			// placeholder. Thumbnails have no plain tag and get the company placeholder.
			tv_head_icon.setTag("1");
		}
	}

	/**
	 * The post is stored under a keyed tag, which leaves the plain tag "1" that ImageTask reads
	 * unchanged. An avatar URL that does not parse shows the person placeholder directly.
	 */
	private void downHeadImg(int position, int count, ImageView img) {
		img.setTag(R.id.TAG, blogList.get(position));
		try {
			URL url = new URL(blogList.get(position).getAvatar());
			ImageTask task = new ImageTask(img, url, mContext);
			// The avatar is queued in slot 0 for this row.
			listView.addTask(position, count, task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_icon);
		}
	}
	/**
	 * Loads the count-th image item of the post into img; an image URL that does not parse shows
	 * the company placeholder.
	 */
	private void downImg(int position, int count, ImageView img) {
		try {
			ImgItem imgitem = blogList.get(position).getImgItems().get(count);
			URL url = new URL(imgitem.getImgurl());
			ImageTask task = new ImageTask(img, url, mContext);
			// Thumbnails are queued in slot count + 1, so image 0 uses slot 1 and never shares a
			// slot with the avatar in slot 0.
			listView.addTask(position, count + 1, task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_company_icon);
		}
	}

	/**
	 * A framework image task that only chooses placeholders: a person icon for views whose plain
	 * tag is "1", a company icon for all others.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		/**
		 * Shows the placeholder while the real image is loading.
		 */
		@Override
		public void beforeload() {
			Object tag = imageView.getTag();
			if (tag != null && tag.toString().equals("1")) {
				imageView.setImageResource(R.drawable.bg_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_company_icon);
			}
		}

		@Override
		public void failed() {
			// On failure the same placeholder choice is made, so a broken image looks like one
			// that has not loaded yet.
			log_w("Get image " + path + " failed!!!");
			Object tag = imageView.getTag();
			if (tag != null && tag.toString().equals("1")) {
				imageView.setImageResource(R.drawable.bg_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_company_icon);
			}
		}
	}

	/**
	 * Builds the styled, clickable text of one reply. The author name spans 0 to endIndex, the
	 * reply target spans replyStart to replyEnd when present, and the content runs from one past
	 * the name, skipping the full-width colon, to the end.
	 */
	private SpannableString getClickableSpan(final int position, final int index, Spanned show,
			int endIndex, int replyStart, int replyEnd, final String clientId,
			final String toclientId) {
		final List<ReplyInfo> replyList = blogList.get(position).getReplayItems();
		View.OnClickListener authorListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PersonalHomePageActivity.class);
				it.putExtra("id", clientId);
				mContext.startActivity(it);
			}
		};
		View.OnClickListener targetListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PersonalHomePageActivity.class);
				it.putExtra("id", toclientId);
				mContext.startActivity(it);
			}
		};
		View.OnClickListener replyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.showSend(position, replyList.get(index).getNickname(),
						blogList.get(position).getId(), replyList.get(index).getId(), replyList.get(index).getClient_id());
			}
		};
		// Color.rgb(5, 149, 222) below is the same 0x0595DE that the HTML font tags use, so the
		// name spans match the markup color.
		SpannableString spanableInfo = new SpannableString(show);
		spanableInfo.setSpan(new Clickable(authorListener), 0, endIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new NoUnderlineSpan(),
				0, endIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(5, 149, 222)),
				0, endIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A replyStart of 0 means there is no reply target; in the reply form it is at least 4
		// because of the fixed text before the target name.
		if (replyStart != 0) {
			spanableInfo.setSpan(new Clickable(targetListener), replyStart, replyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(),
					replyStart, replyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(5, 149, 222)),
					replyStart, replyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// With "Al 回复 Bo：hi", replyEnd is 8, so the gray content span runs from 9 to 11 and
			// the colon at index 8 stays out of it.
			spanableInfo.setSpan(new Clickable(replyListener),
					replyEnd + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(),
					replyEnd + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY),
					replyEnd + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// In the plain form the content starts right after the name and colon, at endIndex +
			// 1.
			spanableInfo.setSpan(new Clickable(replyListener),
					endIndex + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(),
					endIndex + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY),
					endIndex + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * Adapts a View.OnClickListener into a text span. Its single onClick(View) satisfies both
	 * ClickableSpan and the listener interface and forwards the tap to the wrapped listener.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

}
