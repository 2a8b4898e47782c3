/*
 * Binds a list of posts to feed rows that show the author, the text, a grid of picture thumbnails,
 * the likers and the replies, and sends every tap to the owning DynamicListActivity or to other
 * screens. getView builds or reuses a row through ViewHolder, and setData then fills it. setData
 * calls AddTag for thumbnails and showLeaveWord for replies, and showLeaveWord uses
 * getClickableSpan to make parts of each reply tappable. Images load through tasks queued on the
 * shared list view, keyed by row position and a slot number. Per-row state such as the expanded
 * flag lives on the post objects, so changing it and calling notifyDataSetChanged redraws the row.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.model.Image;
import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.DynamicDetailActivity;
import com.prinetro.qilin.activity.DynamicListActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.GoodInfo;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.ReplyInfo;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.ButtonDialog.OnButtonListener;
import com.prinetro.qilin.view.FlowLayout;
import com.prinetro.qilin.view.LinkMovementClickMethod;
import com.prinetro.qilin.view.NoUnderlineSpan;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class DynamicListAdapter extends HemaAdapter {

	/**
	 * Shared with the caller. The adapter reads entries and flips their expanded flag but never
	 * adds or removes entries, so whoever changes the list must call notifyDataSetChanged.
	 */
	private List<BlogInfo> blogList;
	private DynamicListActivity activity;
	private XtomListView listView;
	/**
	 * Fixed at construction; ViewHolder reads it to show or hide the delete icon on each inflated
	 * row.
	 */
	private boolean canOperate = false;
	private int deviceWidth;// 屏幕宽度减去70dp
	/**
	 * The width spec caps at deviceWidth with AT_MOST and the height spec is UNSPECIFIED, so
	 * measuring the post text at that width yields its full wrapped height.
	 */
	private int widthMeasureSpec;
	private int heightMeasureSpec;

	public DynamicListAdapter(Context context, XtomListView listView,
			List<BlogInfo> blogList, DynamicListActivity activity,
			boolean canOperate) {
		super(context);
		this.listView = listView;
		this.blogList = blogList;
		this.activity = activity;
		this.canOperate = canOperate;
		// Example: on a 1080 px wide screen where dp2px(70) returns 210, the text is measured
		// against 870 px.
		deviceWidth = DensityUtils.getScreenWidth(mContext)
				- DensityUtils.dp2px(mContext, 70);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth,
				MeasureSpec.AT_MOST);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
	}

	@Override
	public int getCount() {
		// Reports one row when there are no posts so getView can return the empty placeholder;
		// otherwise there is one row per post. The null check keeps a missing list from being
		// touched.
		int count = blogList == null ? 0 : blogList.size();
		return count == 0 ? 1 : blogList.size();
	}

	@Override
	public boolean isEmpty() {
		// getView relies on this, not on getCount, to decide that row 0 is the placeholder.
		return blogList == null || blogList.size() == 0;
	}

	@Override
	public Object getItem(int position) {

		// No item object is exposed; code that needs a post must read it from blogList by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		// A reused view that has no ViewHolder tag is inflated afresh rather than cast, so only
		// rows built here are rebound.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dynamic, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field and listener is reset on each bind because rows are recycled across
		// positions.
		setData(position, holder);
		return convertView;
	}

	private void setData(final int position, ViewHolder holder) {
		downHeadImg(position, 0, holder.tv_head_icon);// 头像地址
		AddTag(holder, position);
		holder.tv_name.setText(blogList.get(position).getNickname());
		holder.tv_time.setText(blogList.get(position).getRegdate());
		holder.tv_company.setText(blogList.get(position).getName());
		holder.tv_position.setText(blogList.get(position).getJobposition());
		holder.tv_dynamic.setText(blogList.get(position).getContent());
		holder.tv_zan.setText(String.valueOf(blogList.get(position)
				.getGoodcount()));
		// Lifts any 6-line cap left on a recycled view before measuring; otherwise the measurement
		// would reflect the old cap and a long post would look short.
		holder.tv_dynamic.setMaxLines(500);
		holder.tv_dynamic.measure(widthMeasureSpec, heightMeasureSpec);
		// An expanded post always shows the collapse toggle, with no line check.
		if (blogList.get(position).isOpen()) {
			holder.tv_open.setVisibility(View.VISIBLE);
			holder.tv_open.setText("收起>");
			holder.tv_dynamic.setMaxLines(500);
		} else {
			// The line count is estimated as measured height divided by text size. For example,
			// 420 px measured at 42 px text gives 10, which is above 6, so the text is cut to 6
			// lines and gets the "全文>" toggle. A post of 6 or fewer lines hides the toggle.
			int lineCount = (int) (holder.tv_dynamic.getMeasuredHeight() / holder.tv_dynamic
					.getTextSize());
			if (lineCount <= 6) {
				holder.tv_open.setVisibility(View.GONE);
			} else {
				holder.tv_open.setVisibility(View.VISIBLE);
				holder.tv_open.setText("全文>");
				holder.tv_dynamic.setMaxLines(6);
			}
		}

		// Likers are rebuilt from scratch each bind, and removeAllViews keeps names from a
		// previously bound post from piling up. Each name is followed by a comma and opens that
		// liker's page. getGoodItems must be non-null whenever goodcount is positive.
		if (blogList.get(position).getGoodcount() > 0) {
			holder.ll_zan_people.setVisibility(View.VISIBLE);
			holder.ll_zan_person.removeAllViews();
			for (final GoodInfo good : blogList.get(position).getGoodItems()) {
				TextView tv = new TextView(mContext);
				tv.setTextColor(0xff0595de);
				tv.setText(good.getNickname() + ",");
				holder.ll_zan_person.addView(tv);
				tv.setOnClickListener(new OnClickListener() {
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
		if (blogList.get(position).getReplayItems() != null
				&& blogList.get(position).getReplayItems().size() != 0) {
			holder.ll_liuyan.setVisibility(View.VISIBLE);
			showLeaveWord(holder, position);
		} else {
			holder.ll_liuyan.setVisibility(View.GONE);
			holder.tv_more.setVisibility(View.GONE);
		}

		// && binds tighter than ||, so the wrapper shows when there are likes or a non-empty reply
		// list, and it hides only when both are absent.
		if (blogList.get(position).getGoodcount() > 0
				|| blogList.get(position).getReplayItems() != null
				&& blogList.get(position).getReplayItems().size() != 0) {
			holder.ll_all.setVisibility(View.VISIBLE);
		} else {
			holder.ll_all.setVisibility(View.GONE);
		}

		// goodflag 0 selects the plain icon; the click handler below sends "1" to activity.follow
		// in that state and "2" otherwise.
		if (blogList.get(position).getGoodflag() == 0) {
			holder.iv_zan.setImageResource(R.drawable.icon_zan);
		} else {
			holder.iv_zan.setImageResource(R.drawable.icon_zan_b);
		}

		holder.btn_meaasge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the send box for the post itself with empty or placeholder reply fields.
				// Compare replyListener in getClickableSpan, which passes the tapped reply's nickname,
				// id and client id.
				activity.showSend(position, "",
						blogList.get(position).getId(), "0", "-1");

			}
		});

		holder.iv_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (blogList.get(position).getGoodflag() == 0) {
					activity.follow(blogList.get(position).getId(), "1",
							position);
				} else {
					activity.follow(blogList.get(position).getId(), "2",
							position);
				}

			}
		});

		holder.ll_person_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPerHomePageActivity(position);
			}
		});
		holder.tv_head_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPerHomePageActivity(position);
			}
		});
		holder.tv_dynamic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDynamicDetailActivity(position);
			}
		});
		holder.ll_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDynamicDetailActivity(position);
			}
		});

		holder.btn_forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showShare(position);
			}
		});
		holder.tv_company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCompanyPageActivity(position);
			}
		});

		holder.iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ButtonDialog dialog = new ButtonDialog(mContext);
				dialog.setText("确定删除此动态吗?");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
				dialog.setButtonTextColor(0xff1091e2);
				dialog.setButtonListener(new OnButtonListener() {

					@Override
					public void onRightButtonClick(ButtonDialog dialog) {
						// The cast requires mContext to be a DynamicListActivity; any other
						// Context type throws ClassCastException here. Only the right button
						// ("确定") reaches blogSaveoperate.
						dialog.cancel();
						((DynamicListActivity) mContext).blogSaveoperate(
								position);
					}

					@Override
					public void onLeftButtonClick(ButtonDialog dialog) {
						dialog.cancel();
					}
				});
			}
		});
		holder.tv_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping the flag on the post and redrawing makes setData take the expanded or
				// collapsed branch. The state survives recycling because it lives on the post, not
				// on the view.
				blogList.get(position).setOpen(
						!blogList.get(position).isOpen());
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Opens the author's personal page by the post's client_id, starting it from the activity.
	 */
	protected void gotoPerHomePageActivity(final int position) {
		Intent it = new Intent(activity, PersonalHomePageActivity.class);
		it.putExtra("id", blogList.get(position).getClient_id());
		activity.startActivity(it);
	}

	/**
	 * Prefers the company page when the post has a company id and otherwise falls back to the
	 * author's personal page, so tapping the company name always opens a page.
	 */
	protected void gotoCompanyPageActivity(final int position) {
		if (!isNull(blogList.get(position).getCompany_id())) {
			Intent it = new Intent(mContext, CompanyHomePageActivity.class);
			it.putExtra("id", blogList.get(position).getCompany_id());
			activity.startActivity(it);
		} else {
			gotoPerHomePageActivity(position);
		}
	}

	/**
	 * Passes both the id and the whole post to the detail screen; isMy is always true from this
	 * list.
	 */
	protected void gotoDynamicDetailActivity(final int position) {
		Intent it = new Intent(activity, DynamicDetailActivity.class);
		it.putExtra("isMy", true);
		it.putExtra("id", blogList.get(position).getId());
		it.putExtra("blogInfo", blogList.get(position));
		activity.startActivity(it);
	}

	private void showLeaveWord(ViewHolder holder, final int position) {
		final List<ReplyInfo> replyList = blogList.get(position)
				.getReplayItems();
		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams instance is shared by all reply lines of the row, giving each a 3dp top
		// margin.
		params.topMargin = DensityUtils.dp2px(mContext, 3);
		holder.ll_liuyan.removeAllViews();
		// "More" appears only at 10 or more replies; every reply in the list is still rendered
		// below, and none is trimmed here.
		if (replyList.size() < 10) {
			holder.tv_more.setVisibility(View.GONE);
		} else {
			holder.tv_more.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < replyList.size(); i++) {
			final int index = i;
			TextView tv = new TextView(mContext);
			int nickEnd = 0, replyStart = 0, replyEnd = 0;
			String content = replyList.get(index).getContent();
			String clientId = "", toclientId = "";
			Spanned show;
			// A non-zero parentid marks a reply to another reply, shown as "nick 回复
			// target：content"; otherwise it is just "nick：content". Names and content are
			// HTML-escaped before fromHtml, so characters such as < in user text display as text
			// instead of being read as tags.
			if (replyList.get(index).getParentid() != 0) {
				show = Html.fromHtml("<font color=\"#0595DE\">"
						+ TextUtils.htmlEncode(replyList.get(index).getNickname())
						+ "</font> 回复 <font color=\"#0595DE\">"
						+ TextUtils.htmlEncode(replyList.get(index).getTo_nickname())
						+ "：</font>" + TextUtils.htmlEncode(content));
				toclientId = replyList.get(index).getTo_client_id();
				nickEnd = replyList.get(index).getNickname().length();
				// Offsets count characters of the rendered text, where the four characters " 回复 "
				// follow the nickname. Example: nick "Li" and target "Wang" give "Li 回复 Wang：hi",
				// with nickEnd 2, replyStart 6, replyEnd 10, the full-width colon at 10 and
				// content from 11. The offsets assume the rendered names are as long as the raw
				// ones.
				replyStart = replyList.get(index).getNickname().length() + 4;
				replyEnd = replyStart
						+ replyList.get(index).getTo_nickname().length();
			} else {
				show = Html.fromHtml("<font color=\"#0595DE\">"
						+ TextUtils.htmlEncode(replyList.get(index).getNickname()) + "：</font>"
						+ TextUtils.htmlEncode(content));
				// A top-level reply leaves replyStart at 0, which getClickableSpan takes as the
				// single-name form.
				nickEnd = replyList.get(index).getNickname().length();
			}
			clientId = replyList.get(index).getClient_id();

			tv.setText(getClickableSpan(position, index, show, nickEnd,
					replyStart, replyEnd, clientId, toclientId));
			tv.setMovementMethod(LinkMovementClickMethod.getInstance());
			tv.setLayoutParams(params);
			// A long press hands the reply id, its author id and both positions to replyRemove.
			// Returning true keeps the press from also counting as a click.
			tv.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					activity.replyRemove(replyList.get(index).getId(),
							replyList.get(index).getClient_id(), position,
							index);
					return true;
				}
			});
			holder.ll_liuyan.addView(tv);
		}

	}

	/**
	 * Rebuilds the thumbnail grid for one post, adding one 50dp square, center-cropped image per
	 * picture with 5dp margins at index i. The loop runs to getImgcount but loads
	 * getImgItems().get(i), so the count must not exceed the size of the item list. Tapping a
	 * thumbnail opens the full-size viewer with the whole list, starting at the tapped index.
	 */
	public void AddTag(ViewHolder holder, final int position) {
		holder.fl_img.removeAllViews();
		for (int i=0;i<blogList.get(position).getImgcount();i++) {
			final int index=i;
			ImageView img = new ImageView(mContext);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 50), DensityUtils.dp2px(mContext, 50));
			params.setMargins(DensityUtils.dp2px(mContext, 5),DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5));
			img.setScaleType(ScaleType.CENTER_CROP);
			holder.fl_img.addView(img, i,params);
			downImg(position, i, img);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picture list is converted on each tap, not at bind time.
					ArrayList<Image> images=copyToImage(blogList.get(position).getImgItems());
					Intent sIt=new Intent(mContext,ShowLargePicActivity.class);
					sIt.putExtra("position", index);
					sIt.putExtra("images", images);
					mContext.startActivity(sIt);
				}
			});
		}
		

	}

	/**
	 * Queues the avatar in slot count (0 from setData) for this row and stores the post on the
	 * view under the R.id.TAG key. An unparsable URL sets the default icon at once and queues
	 * nothing.
	 */
	private void downHeadImg(int position, int count, ImageView img) {
		try {
			img.setTag(R.id.TAG, blogList.get(position));
			URL url = new URL(blogList.get(position).getAvatar());
			XtomImageTask task = new XtomImageTask(img, url, mContext);
			listView.addTask(position, count, task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_icon);
		}
	}

	private void downImg(int position, int count, ImageView img) {
		try {
			URL url = new URL(blogList.get(position).getImgItems().get(count)
					.getImgurl());
			ImageTask task = new ImageTask(img, url, mContext);
			// Slot count + 1 keeps thumbnails clear of slot 0, which the avatar uses. For example,
			// picture 0 goes to slot 1 and picture 2 to slot 3. An unparsable URL shows the
			// company background instead.
			listView.addTask(position, count + 1, task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_company_icon);
		}
	}
	
	/**
	 * Builds one framework Image per ImgItem, in order, with an empty string as the third
	 * argument, in the form ShowLargePicActivity receives.
	 */
	protected ArrayList<Image> copyToImage(
			ArrayList<ImgItem> imgItems) {
		ArrayList<Image> images=new ArrayList<Image>();
		for (int i = 0; i < imgItems.size(); i++) {
			Image image=new Image(imgItems.get(i).getId(), imgItems.get(i).getClient_id(),"", imgItems.get(i).getContent(),imgItems.get(i).getImgurl(), imgItems.get(i).getImgurlbig(), imgItems.get(i).getOrderby());
			images.add(image);
		}
		return images;
	}

	/**
	 * Picture loader that shows a placeholder before loading and again on failure, choosing the
	 * placeholder from the view's plain tag.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object object) {
			super(imageView, url, object);
		}

		@Override
		public void beforeload() {
			// Tag "1" gets the company background; anything else, including no tag, gets the
			// generic icon. Thumbnails from AddTag carry no plain tag, so they get the generic
			// icon.
			String type = (String) imageView.getTag();
			if (type != null && type.equals("1")) {
				imageView.setImageResource(R.drawable.bg_company_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_icon);
			}
		}

		@Override
		public void failed() {
			// Logs the failed path and then applies the same placeholder rule as beforeload.
			log_w("Get image " + path + " failed!!!");
			String type = (String) imageView.getTag();
			if (type != null && type.equals("1")) {
				imageView.setImageResource(R.drawable.bg_company_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_icon);

			}
		}
	}

	/**
	 * Caches the row's child views once per inflation, so rebinding skips repeated findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView iv_delete;
		ImageView tv_head_icon;
		ImageView iv_zan;
		ImageView btn_forward;
		ImageView btn_meaasge;
		TextView tv_name;
		TextView tv_time;
		TextView tv_company;
		TextView tv_position;
		TextView tv_dynamic;
		TextView tv_zan;
		TextView tv_more;
		TextView tv_open;
		LinearLayout ll_zan;
		LinearLayout ll_liuyan;
		LinearLayout ll_zan_people;
		LinearLayout ll_zan_person;
		LinearLayout ll_all;
		LinearLayout ll_person_msg;
		FlowLayout fl_img;

		public ViewHolder(View convertView) {
			iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			tv_head_icon = (ImageView) convertView
					.findViewById(R.id.tv_head_icon);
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
			ll_zan_people = (LinearLayout) convertView
					.findViewById(R.id.ll_zan_people);
			ll_zan_person = (LinearLayout) convertView
					.findViewById(R.id.ll_zan_person);
			ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
			ll_person_msg = (LinearLayout) convertView.findViewById(R.id.ll_person_msg);
			fl_img = (FlowLayout) convertView.findViewById(R.id.fl_img);
	
			// The head icon gets the plain tag "2". downHeadImg stores its post under a separate
			// key, so that store does not replace this tag.
			tv_head_icon.setTag("2");
			// Delete visibility is set once per inflated row from canOperate, which is fixed at
			// construction, so recycled rows stay consistent.
			if (canOperate) {
				iv_delete.setVisibility(View.VISIBLE);
			} else {
				iv_delete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 重写click事件
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			// Forwards the span's click to the wrapped listener, so a single ClickableSpan class
			// serves author, target and reply taps.
			mListener.onClick(v);
		}
	}

	/**
	 * Layers click, no-underline and colour spans over a rendered reply using the offsets from
	 * showLeaveWord. The author name (0 to nickEnd) opens the author's page. In the two-name form,
	 * replyStart to replyEnd opens the target's page. The content opens the send box addressed to
	 * that reply, and its span starts one past the last name so the colon is skipped.
	 */
	private SpannableString getClickableSpan(final int position,
			final int index, Spanned span, int nickEnd, int replyStart,
			int replyEnd, final String clientId, final String toclientId) {
		final List<ReplyInfo> replyList = blogList.get(position)
				.getReplayItems();
		OnClickListener authorListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PersonalHomePageActivity.class);
				it.putExtra("id", clientId);
				mContext.startActivity(it);
			}
		};
		OnClickListener targetListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PersonalHomePageActivity.class);
				it.putExtra("id", toclientId);
				mContext.startActivity(it);
			}
		};
		OnClickListener replyListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the post's message button, this passes the reply's nickname, id and
				// author id, so the send box answers this particular reply.
				activity.showSend(position,
						replyList.get(index).getNickname(), blogList.get(
								position).getId(),
						replyList.get(index).getId(), replyList.get(index)
								.getClient_id());

			}
		};
		SpannableString spanableInfo = new SpannableString(span);
		spanableInfo.setSpan(new Clickable(authorListener), 0, nickEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new NoUnderlineSpan(), 0, nickEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(5, 149, 222)),
				0, nickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A non-zero replyStart means the two-name form. In the Li/Wang example the target span
		// covers 6 to 10 and the content span runs from 11 to the end. Content is grey and names
		// use the same blue as the font tags.
		if (replyStart != 0) {
			spanableInfo.setSpan(new Clickable(targetListener), replyStart, replyEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(), replyStart, replyEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(
					new ForegroundColorSpan(Color.rgb(5, 149, 222)),
					replyStart, replyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(replyListener), replyEnd + 1,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(), replyEnd + 1,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY),
					replyEnd + 1, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// The single-name form: for "Li：hi" the content span runs from 3 to the end.
			spanableInfo.setSpan(new Clickable(replyListener), nickEnd + 1,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(), nickEnd + 1,
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY),
					nickEnd + 1, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}
}
