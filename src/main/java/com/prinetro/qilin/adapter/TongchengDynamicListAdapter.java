/*
 * Shows a feed of posts as list rows, each with avatar, author details, text that folds past six
 * lines, an image grid, a list of likers and a list of comments and replies. getView recycles a
 * row through ViewHolder, and setData fills it from blogList and wires taps to other activities or
 * to the owning fragment's showSend, follow, showShare and replyRemove. Images load through
 * listView.addTask with ImageTask placeholders, and comment rows get clickable name spans from
 * getClickableSpan. Row state is read from blogList each time, so changes made elsewhere show
 * after notifyDataSetChanged.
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
import com.prinetro.qilin.fragment.LTongchengFragment;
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

/**
 * The list and fragment are held by reference, so the caller updates blogList in place and then
 * asks for a refresh.
 */
public class TongchengDynamicListAdapter extends HemaAdapter {
	private List<BlogInfo> blogList;
	private XtomListView listView;
	private LTongchengFragment fragment;
	/**
	 * Available text width, in pixels: the screen width less 70dp.
	 */
	private int deviceWidth;
	/**
	 * Both measure specs are built once and used to measure a post's full text height before
	 * deciding whether to fold it.
	 */
	private int widthMeasureSpec;
	private int heightMeasureSpec;

	public TongchengDynamicListAdapter(Context context,
			XtomListView listView, List<BlogInfo> blogList,
			LTongchengFragment fragment) {
		super(context);
		
		this.listView = listView;
		this.blogList = blogList;
		this.fragment=fragment;
		// For example, a 1080px screen at density 3 gives 1080 - 210 = 870px.
		deviceWidth = DensityUtils.getScreenWidth(mContext)
				- DensityUtils.dp2px(mContext, 70);

		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
				View.MeasureSpec.AT_MOST);

		// UNSPECIFIED lets the text view report its full height, however many lines it wraps to.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public int getCount() {
		// With a null or empty list this still reports one row, so the list has a slot for the
		// empty view.
		int count = blogList == null ? 0 : blogList.size();
		return count == 0 ? 1 : blogList.size();
	}

	@Override
	public boolean isEmpty() {
		// True exactly when getCount is returning its single placeholder row, which getView checks
		// first.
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// A recycled view lacking a ViewHolder tag is inflated again rather than reused.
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

	/**
	 * Every child view touched here is reset on each call, because the holder may still carry
	 * another post's likers, images, comments or fold state.
	 */
	private void setData(final int position, ViewHolder holder) {
		downHeadImg(position, 0, holder.tv_head_icon);
		AddTag(holder, position);
		holder.tv_name.setText(blogList.get(position).getNickname());
		holder.tv_time.setText(blogList.get(position).getRegdate());
		holder.tv_company.setText(blogList.get(position).getName());
		holder.tv_position.setText(blogList.get(position).getJobposition());
		holder.tv_dynamic.setText(blogList.get(position).getContent());
		holder.tv_zan.setText(String.valueOf(blogList.get(position)
				.getGoodcount()));

		// Clearing any six-line cap left by a recycled row, so the measurement below sees the
		// whole text.
		holder.tv_dynamic.setMaxLines(500);
		holder.tv_dynamic.measure(widthMeasureSpec, heightMeasureSpec);
		
		if(blogList.get(position).isOpen()){
			//收起
			holder.tv_open.setVisibility(View.VISIBLE);
			holder.tv_open.setText("收起>");
			// Open posts keep the 500-line cap, so the toggle label is shown and nothing is
			// folded.
			holder.tv_dynamic.setMaxLines(500);
		}else{
			//全文
			int lines = (int) (holder.tv_dynamic.getMeasuredHeight() / holder.tv_dynamic
					.getTextSize());
			// The line count is an estimate from measured height over text size: 300px tall at
			// 40px text gives 7, which folds to 6 lines and shows the expand label; 240px gives 6
			// and hides the toggle.
			if (lines <= 6) {
				holder.tv_open.setVisibility(View.GONE);
			} else {
				holder.tv_open.setVisibility(View.VISIBLE);
				holder.tv_open.setText("全文>");
				holder.tv_dynamic.setMaxLines(6);
			}
		}

		if (blogList.get(position).getGoodcount() > 0) {
			// 显示点赞
			holder.ll_zan_people.setVisibility(View.VISIBLE);
			// Likers are rebuilt from getGoodItems each time: one blue TextView per liker with a
			// trailing comma, tapping through to that liker's personal page.
			holder.ll_zan_person.removeAllViews();
			for (final GoodInfo good : blogList.get(position).getGoodItems()) {
				TextView tv = new TextView(mContext);
				
				tv.setTextColor(0xFF0595DE);
				tv.setText(good.getNickname() + ",");
				holder.ll_zan_person.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,PersonalHomePageActivity.class);
						it.putExtra("id", good.getId());
						mContext.startActivity(it);
					}
				});
				
			}
		} else {
			// 不显示点赞
			holder.ll_zan_people.setVisibility(View.GONE);

		}
		
		// A null or empty reply list hides both the comment block and the more label.
		if(blogList.get(position).getReplayItems()==null||blogList.get(position).getReplayItems().size()==0){
			//不显示留言
			holder.ll_liuyan.setVisibility(View.GONE);
			holder.tv_more.setVisibility(View.GONE);
		}else{
			//显示留言
			holder.ll_liuyan.setVisibility(View.VISIBLE);
			showLeaveWord(holder,position);
		}
		
		// The shared container shows when there is at least one like or one comment, and tapping
		// it opens the post detail.
		if(blogList.get(position).getGoodcount()>0||(blogList.get(position).getReplayItems()!=null&&blogList.get(position).getReplayItems().size()!=0))
		 holder.ll_all.setVisibility(View.VISIBLE);
		else holder.ll_all.setVisibility(View.GONE);
		
		// A goodflag of 0 shows the plain like icon; any other value shows the liked icon.
		if(blogList.get(position).getGoodflag()==0){
			holder.iv_zan.setImageResource(R.drawable.icon_zan);
		}else{
			holder.iv_zan.setImageResource(R.drawable.icon_zan_b);
		}
		
		holder.btn_meaasge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A comment on the post itself: empty reply-to name, the post id, then "0" and
				// "-1" in the slots a reply fills with the comment id and client id.
				fragment.showSend(position, "", blogList.get(position).getId(), "0","-1");
			}
		});
		holder.iv_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends "1" when not yet liked and "2" when liked, with the row position for the
				// fragment to update.
				if(blogList.get(position).getGoodflag()==0){
					//点赞
					fragment.follow(blogList.get(position).getId(), "1", position);
				}else{
					//取消赞
					fragment.follow(blogList.get(position).getId(), "2", position);
				}
				
			}
		});
		
		holder.ll_person_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoPerHomePageActivity(position);
			}
		});
		
		holder.tv_head_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoPerHomePageActivity(position);
			}
		});
		
		holder.tv_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoCompanyPageActivity(position);
			}
		});
		
		holder.tv_dynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDynamicDetailActivity(position);
			}
		});
		
		holder.ll_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDynamicDetailActivity(position);
			}
		});
		
		holder.btn_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.showShare(position);
			}
		});
		
		
		// setOnClickListener keeps only the last listener, so this company-id check is what runs
		// for tv_company: it opens the company page only when the id is present and not "无".
		holder.tv_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isNull(blogList.get(position).getCompany_id())&&!blogList.get(position).getCompany_id().equals("无")){
					//进入公司页面
					Intent it = new Intent(mContext,CompanyHomePageActivity.class);
					it.putExtra("id", blogList.get(position).getCompany_id());
					mContext.startActivity(it);
				}
			}
		});
		
		holder.tv_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flipping the flag on the model and redrawing makes setData choose the folded or
				// open layout on the next bind.
				blogList.get(position).setOpen(!blogList.get(position).isOpen());
				notifyDataSetChanged();
			}
		});
		
	}



	/**
	 * Uses the fragment's activity as the context, unlike the span and liker taps, which use
	 * mContext.
	 */
	protected void gotoPerHomePageActivity(int position) {
		Intent it = new Intent(fragment.getActivity(),PersonalHomePageActivity.class);
		it.putExtra("id", blogList.get(position).getClient_id());
		fragment.getActivity().startActivity(it);
	}

	protected void gotoCompanyPageActivity(int position) {
		// When isNull reports no company id, the tap falls back to the author's personal page.
		if(!isNull(blogList.get(position).getCompany_id())){
			Intent it = new Intent(fragment.getActivity(),CompanyHomePageActivity.class);
			it.putExtra("id", blogList.get(position).getCompany_id());
			fragment.getActivity().startActivity(it);
		}else{
			gotoPerHomePageActivity(position);
		}
	}

	protected void gotoDynamicDetailActivity(int position) {
		Intent it = new Intent(fragment.getActivity(),DynamicDetailActivity.class);
		it.putExtra("id", blogList.get(position).getId());
		// The whole BlogInfo goes along with its id, so the detail screen gets the post without a
		// separate lookup.
		it.putExtra("blogInfo", blogList.get(position));
		fragment.getActivity().startActivity(it);
	}


	/**
	 * Builds one TextView per comment, styled and made clickable through getClickableSpan;
	 * long-pressing one hands its id, author, row and index to fragment.replyRemove.
	 */
	private void showLeaveWord(ViewHolder holder, final int position) {
		final List<ReplyInfo> replyList=blogList.get(position).getReplayItems();
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=DensityUtils.dp2px(mContext, 3);
		holder.ll_liuyan.removeAllViews();
		// The more label appears only from ten comments upward; fewer than ten hide it.
		if(replyList.size()<10) holder.tv_more.setVisibility(View.GONE);
		else holder.tv_more.setVisibility(View.VISIBLE);
		//动态添加，每条留言设成一个textview
		for(int i=0;i<replyList.size();i++){
			final int index=i;
			TextView tv=new TextView(mContext);
			String content=replyList.get(index).getContent();
			Spanned show = null;
			String toclientId = "";
			int nickEnd = 0;
			int replyStart = 0,replyEnd = 0;
			if(replyList.get(index).getParentid()!=0){
				//是回复
				show=Html.fromHtml("<font color=\"#0595DE\">"+TextUtils.htmlEncode(replyList.get(index).getNickname())+"</font>"+" 回复 "+"<font color=\"#0595DE\">"+TextUtils.htmlEncode(replyList.get(index).getTo_nickname())+"："+"</font>"+TextUtils.htmlEncode(content));
				toclientId=replyList.get(index).getTo_client_id();
				// The user text is html-encoded, so Html.fromHtml gives the nicknames back unchanged
				// and these offsets hold.
				nickEnd = replyList.get(index).getNickname().length();
				// The 4 is the length of " 回复 " (space, two characters, space). For nickname "Ann"
				// and target "Bo": nickEnd 3, replyStart 7, replyEnd 9, the full-width colon sits
				// at 9 and the text begins at 10.
				replyStart = replyList.get(index).getNickname().length()+4;
				replyEnd = replyStart+replyList.get(index).getTo_nickname().length();
			}else{
				//是留言
				show=Html.fromHtml("<font color=\"#0595DE\">"+TextUtils.htmlEncode(replyList.get(index).getNickname())+"："+"</font>"+TextUtils.htmlEncode(content));
				// For a plain comment, "Ann" gives nickEnd 3, with the colon at 3 and the text
				// from 4.
				nickEnd = replyList.get(index).getNickname().length();
			}
			tv.setText(getClickableSpan(position,index,show,nickEnd, replyStart,replyEnd,replyList.get(index).getClient_id(), toclientId));
			// Without a link movement method, the clickable spans would not receive taps.
			tv.setMovementMethod(LinkMovementClickMethod.getInstance());
			tv.setLayoutParams(params);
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
	 * Fills the image grid with one 50dp square per getImgcount, each with 5dp margins; tapping
	 * one opens the large-picture viewer at that index over the whole post's image list.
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
			// Each child is inserted at index i, so grid order matches getImgItems order.
			holder.fl_img.addView(img, i, params);
			downImg(position, i, img);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<Image> images = copyToImage(blogList.get(position)
							.getImgItems());
					Intent sIt = new Intent(mContext,
							ShowLargePicActivity.class);
					sIt.putExtra("position", index);
					sIt.putExtra("images", images);
					mContext.startActivity(sIt);
				}
			});
		}
	}

	/**
	 * Converts each ImgItem to the framework's Image type for ShowLargePicActivity, passing "" as
	 * the third field and keeping list order.
	 */
	protected ArrayList<Image> copyToImage(ArrayList<ImgItem> imgItems) {
		ArrayList<Image> images = new ArrayList<Image>();
		for (int i = 0; i < imgItems.size(); i++) {
			Image image = new Image(imgItems.get(i).getId(), imgItems.get(i)
					.getClient_id(), "", imgItems.get(i).getContent(), imgItems
					.get(i).getImgurl(), imgItems.get(i).getImgurlbig(),
					imgItems.get(i).getOrderby());
			images.add(image);
		}
		return images;
	}

	/**
	 * Sets placeholders by view: a view whose plain tag is "1", set only on the avatar in
	 * ViewHolder, gets bg_icon, and every other view gets bg_company_icon, both before loading and
	 * on failure.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);

		}

		@Override
		public void beforeload() {
			if (imageView.getTag() != null
					&& imageView.getTag().toString().equals("1")) {
				imageView.setImageResource(R.drawable.bg_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_company_icon);
			}
		}

		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			if (imageView.getTag() != null
					&& imageView.getTag().toString().equals("1")) {
				imageView.setImageResource(R.drawable.bg_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_company_icon);
			}
		}
	}

	private void downHeadImg(int position, int count, ImageView img) {
		try {
			// The BlogInfo goes under R.id.TAG, keeping the plain tag "1" that ImageTask reads to
			// pick the avatar placeholder.
			img.setTag(R.id.TAG, blogList.get(position));
			URL url = new URL(blogList.get(position).getAvatar());
			ImageTask task = new ImageTask(img, url, mContext);
			// The avatar uses slot 0 of the row's position in the list view's task queue.
			listView.addTask(position, count, task);
		} catch (MalformedURLException e) {
			// A URL that cannot be parsed skips loading and shows the avatar placeholder at once.
			img.setImageResource(R.drawable.bg_icon);
		}
	}

	private void downImg(int position, int count, ImageView img) {
		try {
			URL url = new URL(blogList.get(position).getImgItems().get(count)
					.getImgurl());
			ImageTask task = new ImageTask(img, url, mContext);
			// Post images use slots count + 1, so the first image takes slot 1 and does not
			// collide with the avatar's slot 0.
			listView.addTask(position, count + 1, task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_company_icon);
		}
	}

	/**
	 * Caches the row's child views once per inflated view so rebinding avoids repeated
	 * findViewById.
	 */
	class ViewHolder {
		ImageView tv_head_icon, iv_zan, btn_forward, btn_meaasge; // 头像
		TextView tv_name, tv_time, tv_company, tv_position, tv_dynamic, tv_zan, tv_more, tv_open; // 昵称、公司、职位、动态
		FlowLayout fl_img; // 图片列表
		LinearLayout ll_zan_people, ll_zan_person, ll_zan, ll_liuyan,ll_all,ll_person_msg;	//点赞
		public ViewHolder(View convertView) {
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
			ll_zan_people = (LinearLayout) convertView
					.findViewById(R.id.ll_zan_people);
			ll_zan_person = (LinearLayout) convertView
					.findViewById(R.id.ll_zan_person);
			tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			tv_open = (TextView) convertView.findViewById(R.id.tv_open);
			ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			ll_liuyan = (LinearLayout) convertView.findViewById(R.id.ll_liuyan);
			ll_zan_people = (LinearLayout) convertView.findViewById(R.id.ll_zan_people);
			ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
			ll_person_msg = (LinearLayout) convertView.findViewById(R.id.ll_person_msg);
			fl_img = (FlowLayout) convertView.findViewById(R.id.fl_img);
			// This tag marks the avatar for ImageTask's placeholder choice; downHeadImg stores the
			// model under a separate key, so the mark survives.
			tv_head_icon.setTag("1");
		}
	}

	/**
	 * Builds the comment spans: blue, underline-free tappable ranges over the author name and, for
	 * replies, the target name, plus a gray tappable range over the text that opens a reply to
	 * that comment. A replyStart of 0 means a plain comment, since for replies it is at least 4.
	 */
	private SpannableString getClickableSpan(final int position,final int index,Spanned show,int nickEnd,int replyStart,int replyEnd,final String clientId,final String toclientId) {
		/*实现textview指定点击事件的标准流程*/
		
		final List<ReplyInfo> replyList=blogList.get(position).getReplayItems();
		/*1.定义一个View.OnClickListener */
		
		View.OnClickListener authorListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,PersonalHomePageActivity.class);
				it.putExtra("id", clientId);
				mContext.startActivity(it);
			}
		};
		
		View.OnClickListener targetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,PersonalHomePageActivity.class);
				it.putExtra("id", toclientId);
				mContext.startActivity(it);
			}
		};
		
		View.OnClickListener replyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replying to a comment passes its author's nickname, the post id, the comment id
				// and the author's client id to the fragment.
				fragment.showSend(position, replyList.get(index).getNickname(), blogList.get(position).getId(), replyList.get(index).getId(),replyList.get(index).getClient_id());
			}
		};
		
		/*2.实例化一个可点击style类*/
		SpannableString spanableInfo = new SpannableString(show);
		/*3.将第1步定义的监听事件传递给这个可点击style类*/
		spanableInfo.setSpan(new Clickable(authorListener), 0,nickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new NoUnderlineSpan(), 0,nickEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(5,149,222)), 0, nickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(replyStart!=0){
		 	spanableInfo.setSpan(new Clickable(targetListener), replyStart,replyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(),replyStart,replyEnd,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(5,149,222)), replyStart, replyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			 	// The text range starts one character past the name, skipping the full-width
			 	// colon, and runs to the end of the text.
			 	spanableInfo.setSpan(new Clickable(replyListener), replyEnd+1, show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new NoUnderlineSpan(),replyEnd+1,show.length(),
             Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY), replyEnd+1, show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			 	spanableInfo.setSpan(new Clickable(replyListener), nickEnd+1, show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new NoUnderlineSpan(),nickEnd+1,show.length(),
             Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY), nickEnd+1, show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return spanableInfo;
	 
	 }

	 /**
	  * ClickableSpan's onClick(View) has the same signature as View.OnClickListener's, so this one
	  * method serves both and forwards span taps to the wrapped listener.
	  */
	 class Clickable extends ClickableSpan implements View.OnClickListener {
	  
	  private final View.OnClickListener mListener;
	  
	  public Clickable(View.OnClickListener l) {    
		   mListener = l;
	  
	  }
	
	  /* 传递事件 */
	  @Override
	  public void onClick(View v) {
		   mListener.onClick(v);
	  }
	} 
}
