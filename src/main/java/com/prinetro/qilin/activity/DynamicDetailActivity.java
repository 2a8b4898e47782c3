/*
 * Shows one feed post with its author, text, images, likes and replies, and lets the user like it,
 * reply, delete their own post or replies, and share it. The post comes either as a serialized
 * BlogInfo extra or, when that is missing, from a BLOG_GET request using the id extra. Every
 * network result returns through callBackForServerSuccess, which updates the shared fields info,
 * replyInfoList and pageIndex and then redraws through showMsg, showLeaveWord and AddTag. Replies
 * load one page at a time. The reply box opens from the message icon or by tapping a reply, and it
 * posts with the parent id kept in the id field.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.model.Image;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.GoodInfo;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.ReplyInfo;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.FlowLayout;
import com.prinetro.qilin.view.LinkMovementClickMethod;
import com.prinetro.qilin.view.NoUnderlineSpan;
import com.prinetro.qilin.view.TextDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

public class DynamicDetailActivity extends BaseActivity {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView tv_head_icon;
	private ImageView btn_forward;
	private ImageView btn_meaasge;
	private ImageView iv_zan;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_company;
	private TextView tv_position;
	private TextView tv_dynamic;
	private TextView tv_zan;
	private LinearLayout ll_zan_person;
	private TextView tv_more;
	private LinearLayout ll_liuyan;
	private LinearLayout ll_zan_people;
	private BlogInfo info;
	private LinearLayout ll_all;
	private LinearLayout ll_person_msg;
	private BaseApplication application;
	private LinearLayout ll_send;
	private EditText et_reply;
	private Button btn_send;
	/**
	 * Replies shown under the post, in the order their pages arrived; cleared when page "0" comes
	 * back and appended otherwise, and indexed by position from the reply views and removeIndex.
	 */
	private List<ReplyInfo> replyInfoList = new ArrayList<ReplyInfo>();
	/**
	 * Trimmed reply text captured when send is tapped and then sent by replyAdd.
	 */
	private String content;
	/**
	 * Next reply page to request; starts at 0, is advanced after each successful REPLY_LIST, and
	 * is reset to 0 after a reply is added so the list reloads from the top.
	 */
	private int pageIndex = 0;
	/**
	 * Parent id for the next reply: "0" when replying to the post itself, otherwise the id of the
	 * reply being answered; set by showSend and read by replyAdd.
	 */
	private String id;
	/**
	 * Post id from the intent, used only when no BlogInfo extra was passed.
	 */
	private String blogId;
	private FlowLayout fl_img;
	private ImageView iv_delete;
	/**
	 * True only when the post's client id equals the logged-in user's id; controls whether the
	 * delete icon is shown.
	 */
	private boolean canOperate = false;
	/**
	 * Position in replyInfoList of the reply whose removal is pending, so the REPLY_REMOVE success
	 * handler knows which entry to drop.
	 */
	private int removeIndex = 0;
	private TextDialog textDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. Right after it, info, blogId and the view
		// fields are read, and in this class they are only assigned by getExras and findView, so
		// those must have run by then.
		setContentView(R.layout.activity_dynamic_detail);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		// With a passed-in post everything is drawn at once; otherwise the screen stays empty
		// until BLOG_GET succeeds and repeats these steps.
		if (info != null) {
			downHeadImg(0, 0, tv_head_icon);
			AddTag();
			showMsg();
			canOperate = info.getClient_id().equals(
					application.getUser_2().getId());
			replyList();
		} else {
			getNetWorker().blogGet(application.getUser_2().getToken(), blogId);
		}
		// While the post is still loading, canOperate is still false here, so the delete icon
		// starts hidden and BLOG_GET shows it if needed.
		if (canOperate) {
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			iv_delete.setVisibility(View.GONE);
		}
	}

	private void replyList() {
		// Requests page pageIndex of the replies for this post; the "2" type code is passed
		// unchanged, as in replyAdd.
		getNetWorker().replyList("2", info.getId(), pageIndex);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FOLLOW_OPERATOR:
			break;
		case REPLY_REMOVE:
			showProgressDialog("评论删除中");
			break;
		default:
			showProgressDialog("加载中");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Closes the progress dialog after every request, including like toggles that never opened
		// one.
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FOLLOW_OPERATOR:
			// oper is read back from the request parameters: "1" means the like was added and
			// anything else means it was removed, so the local count and liker list change by one
			// without refetching the post.
			String oper = netTask.getParams().get("oper");
			if (oper.equals("1")) {
				// The liker list may be absent when the post had no likes, so it is created before
				// the current user is added.
				if (info.getGoodItems() == null) {
					info.setGoodItems(new ArrayList<GoodInfo>());
				}
				info.setGoodflag(1);
				info.setGoodcount(info.getGoodcount() + 1);
				info.getGoodItems().add(
						new GoodInfo(application.getUser_2().getNickname(),
								application.getUser_2().getId()));
			} else {
				info.setGoodflag(0);
				info.setGoodcount(info.getGoodcount() - 1);
				info.removeGoodInfo(application.getUser_2().getId());
			}
			showMsg();
			break;
		case REPLY_LIST:
			// pageIndex advances on every success, so the next tap on more asks for the following
			// page.
			pageIndex++;
			String pageNumber = netTask.getParams().get("page");
			int sysPagesize = application.getSysInitInfo().getSys_pagesize();
			HemaPageArrayResult<ReplyInfo> nResult = (HemaPageArrayResult<ReplyInfo>) baseResult;
			ArrayList<ReplyInfo> replys = nResult.getObjects();
			// Page "0" replaces the list, as on first load or on reload after posting; later pages
			// append.
			if ("0".equals(pageNumber)) {
				replyInfoList.clear();
			}
			if (replys.size() > 0) {
				replyInfoList.addAll(replys);
			}

			// The whole likes-and-replies panel is hidden when both are empty.
			if (info.getGoodcount() <= 0 && replyInfoList.size() == 0) {
				ll_all.setVisibility(View.GONE);
			} else {
				ll_all.setVisibility(View.VISIBLE);
				showLeaveWord();
			}
			// A short page means the end was reached. With a page size of 10, a page of 7 hides
			// the more link, while a page of 10 keeps it even if no further replies exist.
			if (replys.size() < sysPagesize) {
				tv_more.setVisibility(View.GONE);
			} else {
				tv_more.setVisibility(View.VISIBLE);
			}
			break;
		case REPLY_ADD:
			// After posting, the list is reloaded from page 0 so the new reply appears in server
			// order.
			pageIndex = 0;
			replyList();
			break;
		case BLOG_GET:
			HemaArrayResult<BlogInfo> bResult = (HemaArrayResult<BlogInfo>) baseResult;
			// Takes the first object of the result; the steps below mirror onCreate's path for a
			// passed-in post.
			info = bResult.getObjects().get(0);
			if (info != null) {
				replyList();
				downHeadImg(0, 0, tv_head_icon);
				canOperate = info.getClient_id().equals(
						application.getUser_2().getId());
				if (canOperate) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
				AddTag();
				showMsg();
			}
			break;
		case BLOG_SAVEOPERATE:
			// After a successful delete a confirmation is shown for 2000 ms, then the dialog is
			// dismissed and the screen closed.
			textDialog = new TextDialog(mContext);
			textDialog.setContent("动态删除成功");
			textDialog.hideView();
			textDialog.show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (textDialog != null) {
						textDialog.cancel();
					}
					finish();
				}
			}, 2000);
			break;
		case REPLY_REMOVE:
			// Drops the locally stored entry at removeIndex instead of reloading; removeIndex was
			// set when the delete was confirmed.
			replyInfoList.remove(removeIndex);
			showLeaveWord();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_GET:
			// A failure message containing this phrase is treated as the post no longer existing:
			// a notice shows for 2000 ms and the screen closes. Any other message is shown as is.
			if (baseResult.getMsg().contains("即将访问的页面")) {
				textDialog = new TextDialog(mContext);
				textDialog.setContent("动态删除已经删除，无法进行查阅！");
				textDialog.hideView();
				textDialog.show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (textDialog != null) {
							textDialog.cancel();
						}
						finish();
					}
				}, 2000);
			} else {
				showTextDialog(baseResult.getMsg());
			}
			break;
		case REPLY_REMOVE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			showTextDialog(baseResult.getMsg());
			break;
		}

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Every failure to get data at all, whatever the request or failedType, gets the same
		// generic message.
		showTextDialog("操作失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		tv_head_icon = (ImageView) findViewById(R.id.tv_head_icon);
		btn_forward = (ImageView) findViewById(R.id.btn_forward);
		btn_meaasge = (ImageView) findViewById(R.id.btn_meaasge);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		ll_zan_person = (LinearLayout) findViewById(R.id.ll_zan_person);
		tv_more = (TextView) findViewById(R.id.tv_more);
		ll_liuyan = (LinearLayout) findViewById(R.id.ll_liuyan);
		ll_zan_people = (LinearLayout) findViewById(R.id.ll_zan_people);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_person_msg = (LinearLayout) findViewById(R.id.ll_person_msg);
		fl_img = (FlowLayout) findViewById(R.id.fl_img);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		et_reply = (EditText) findViewById(R.id.et_reply);
		btn_send = (Button) findViewById(R.id.btn_send);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		// Tag "1" marks the avatar so ImageTask shows the person placeholder for it; image
		// thumbnails carry no tag and get the other placeholder.
		tv_head_icon.setTag("1");

	}

	/**
	 * Fills the author block and like state from info, and runs again after each like toggle. Each
	 * liker becomes a tappable name that opens that person's home page; old name views are removed
	 * first so redraws do not duplicate them.
	 */
	private void showMsg() {
		tv_name.setText(info.getNickname());
		tv_time.setText(info.getRegdate());
		tv_company.setText(info.getName());
		tv_position.setText(info.getJobposition());
		tv_dynamic.setText(info.getContent());
		tv_zan.setText(String.valueOf(info.getGoodcount()));
		if (info.getGoodcount() > 0) {
			ll_zan_people.setVisibility(View.VISIBLE);
			ll_zan_person.removeAllViews();
			for (final GoodInfo good : info.getGoodItems()) {
				TextView tv = new TextView(mContext);
				tv.setTextColor(0xff0595de);
				tv.setText(good.getNickname() + ",");
				ll_zan_person.addView(tv);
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
			ll_zan_people.setVisibility(View.GONE);
		}
		// Uses the replies already held, so before the first reply page arrives the panel shows
		// only if there are likes.
		if (info.getGoodcount() <= 0 && replyInfoList.size() == 0) {
			ll_all.setVisibility(View.GONE);
		} else {
			ll_all.setVisibility(View.VISIBLE);
		}
		// goodflag 0 means the user has not liked the post; the icon picks the outline or the
		// filled drawable accordingly.
		if (info.getGoodflag() == 0) {
			iv_zan.setImageResource(R.drawable.icon_zan);
		} else {
			iv_zan.setImageResource(R.drawable.icon_zan_b);
		}

	}

	protected void gotoPerHomePageActivity() {
		Intent it = new Intent(mContext, PersonalHomePageActivity.class);
		it.putExtra("id", info.getClient_id());
		startActivity(it);
	}

	@Override
	protected void getExras() {
		// Either extra may be absent; onCreate uses the BlogInfo when present and falls back to
		// blogId.
		info = (BlogInfo) mIntent.getSerializableExtra("blogInfo");
		blogId = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		button_title_right.setVisibility(View.GONE);
		text_title.setText("动态详情");
		button_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed so whitespace-only text counts as empty and is refused before
				// any request.
				content = et_reply.getText().toString().trim();
				if (isNull(content)) {
					showTextDialog("输入内容不能为空");
				} else {
					replyAdd();
				}
			}
		});
		tv_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for pageIndex, which REPLY_LIST has already advanced past the last page
				// loaded.
				replyList();
			}
		});
		iv_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like icon toggles: oper "1" when not yet liked, "2" to undo. The success
				// handler then applies the change locally.
				if (info.getGoodflag() == 0) {
					followOperator(info.getId(), "1");
				} else {
					followOperator(info.getId(), "2");
				}

			}
		});
		btn_meaasge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means replying to the post itself rather than to a reply.
				showSend(-1);
			}
		});
		ll_person_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPerHomePageActivity();
			}
		});
		tv_head_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPerHomePageActivity();

			}
		});
		btn_forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		tv_company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCompanyPageActivity();
			}
		});
		// Visible only to the owner; deletion goes through a confirm dialog and a blogSaveoperate
		// request whose success closes the screen.
		iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ButtonDialog dialog = new ButtonDialog(mContext);
				dialog.setText("确定删除此动态吗?");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
				dialog.setButtonTextColor(0xff1091e2);
				dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(ButtonDialog dialog) {
						dialog.cancel();
						getNetWorker().blogSaveoperate(
								application.getUser_2().getToken(),
								info.getId(), "1");
					}

					@Override
					public void onLeftButtonClick(ButtonDialog dialog) {
						dialog.cancel();
					}
				});
			}
		});
	}

	public void followOperator(String id, String oper) {
		// Sends the like toggle with a fixed "3" type code; the success handler reads oper back
		// from the request parameters.
		getNetWorker().followOperator(application.getUser_2().getToken(), "3",
				id, oper);
	}

	private void replyAdd() {
		// The reply box is closed and the keyboard hidden before sending, whether or not the
		// request later succeeds.
		hideSend();
		getNetWorker().replyAdd(application.getUser_2().getToken(), "2",
				info.getId(), content, id);
	}

	/**
	 * Opens or closes the reply box. For a reply position the target author is looked up, and if
	 * that author is the current user nothing happens, so users cannot answer their own replies. A
	 * second call while the box is open just closes it. On opening, the box is cleared and focused
	 * with the keyboard shown, and id is set to "0" or to the reply's id as the parent.
	 */
	public void showSend(int position) {
		String client_id;
		if (position == -1) {
			client_id = "-1";
		} else {
			client_id = replyInfoList.get(position).getClient_id();
		}
		if (BaseApplication.getInstance().getUser_2().getId().equals(client_id)) {

		} else {
			if (ll_send.getVisibility() == View.VISIBLE) {
				hideSend();
			} else {
				et_reply.setText("");
				ll_send.setVisibility(View.VISIBLE);
				et_reply.setFocusable(true);
				et_reply.setFocusableInTouchMode(true);
				et_reply.requestFocus();
				et_reply.requestFocusFromTouch();
				ToolsUtils.showSoftInput(mContext, et_reply);
				if (position == -1) {
					id = "0";
				} else {
					id = replyInfoList.get(position).getId();
				}
			}
		}

	}

	protected void gotoCompanyPageActivity() {
		// Opens the company page when the post has a company id, otherwise the author's own page.
		if (!isNull(info.getCompany_id())) {
			Intent it = new Intent(mContext, CompanyHomePageActivity.class);
			it.putExtra("id", info.getCompany_id());
			startActivity(it);
		} else {
			gotoPerHomePageActivity();
		}
	}

	/**
	 * Rebuilds one TextView per reply with 3 dp top spacing. Top-level replies read "nick：content"
	 * and answers read "nick 回复 target：content". The offsets computed here locate the names inside
	 * the rendered text; this relies on Html.fromHtml undoing htmlEncode, so the lengths equal
	 * those of the raw names.
	 */
	private void showLeaveWord() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtils.dp2px(mContext, 3);
		ll_liuyan.removeAllViews();
		for (int i = 0; i < replyInfoList.size(); i++) {
			final int index = i;
			int replyStart = 0;
			int replyEnd = 0;
			String toclientId = "";
			TextView tv = new TextView(mContext);
			String content = replyInfoList.get(i).getContent();
			Spanned show = null;
			int nickEnd = 0;
			if (replyInfoList.get(i).getParentid() != 0) {
				show = Html.fromHtml("<font color=\"#0595DE\">"
						+ TextUtils.htmlEncode(replyInfoList.get(i).getNickname())
						+ "</font> 回复 <font color=\"#0595DE\">"
						+ TextUtils.htmlEncode(replyInfoList.get(i).getTo_nickname()) + "："
						+ "</font>" + TextUtils.htmlEncode(content));
				toclientId = replyInfoList.get(i).getTo_client_id();
				nickEnd = replyInfoList.get(i).getNickname().length();
				// The 4 skips the space, the two-character word and the space between the names.
				// Example: nickname "Ann" (3) and target "Bo" (2) give nickEnd 3, replyStart 7 and
				// replyEnd 9, with the colon at 9 and the content starting at 10.
				replyStart = replyInfoList.get(i).getNickname().length() + 4;
				replyEnd = replyStart
						+ replyInfoList.get(i).getTo_nickname().length();
			} else {
				show = Html.fromHtml("<font color=\"#0595DE\">"
						+ TextUtils.htmlEncode(replyInfoList.get(i).getNickname()) + "：" + "</font>"
						+ TextUtils.htmlEncode(content));
				nickEnd = replyInfoList.get(i).getNickname().length();
			}
			tv.setText(getClickableSpan(i, show, nickEnd, replyStart, replyEnd,
					replyInfoList.get(i).getClient_id(), toclientId));
			tv.setMovementMethod(LinkMovementClickMethod.getInstance());
			tv.setLayoutParams(params);
			// Long press deletes only replies written by the current user. For other replies it
			// does nothing but still returns true, so the press is consumed.
			tv.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (replyInfoList.get(index).getClient_id()
							.equals(application.getUser_2().getId())) {
						final ButtonDialog dialog = new ButtonDialog(mContext);
						dialog.setText("确定删除评论?");
						dialog.setLeftButtonText("取消");
						dialog.setRightButtonText("确定");
						dialog.setButtonTextColor(0xff1091e2);
						dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

							@Override
							public void onRightButtonClick(ButtonDialog dialog) {
								// The position is stored before the request so the success handler
								// removes the same entry; the list is rebuilt only after that.
								removeIndex = index;
								getNetWorker().replyRemove(
										application.getUser_2().getToken(),
										replyInfoList.get(index).getId());
								dialog.cancel();
							}

							@Override
							public void onLeftButtonClick(ButtonDialog dialog) {
								dialog.cancel();
							}
						});
					}
					return true;
				}
			});
			ll_liuyan.addView(tv, i);
		}
	}

	/**
	 * Lays out imgcount thumbnails of 50 by 50 dp with 5 dp margins, each loaded from the matching
	 * entry of the image list. Tapping one opens the large picture viewer at that position over
	 * the full list.
	 */
	public void AddTag() {
		fl_img.removeAllViews();
		for (int i = 0; i < info.getImgcount(); i++) {
			final int index = i;
			ImageView img = new ImageView(mContext);
			LayoutParams params = new LayoutParams(
					DensityUtils.dp2px(mContext, 50),
					DensityUtils.dp2px(mContext, 50));
			params.setMargins(DensityUtils.dp2px(mContext, 5),
					DensityUtils.dp2px(mContext, 5),
					DensityUtils.dp2px(mContext, 5),
					DensityUtils.dp2px(mContext, 5));
			img.setScaleType(ScaleType.CENTER_CROP);
			fl_img.addView(img, i, params);
			downImg(0, i, img);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<Image> images = copyToImage(info.getImgItems());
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
	 * Converts each ImgItem into the framework Image type the viewer expects, keeping the order;
	 * the third field is passed as an empty string.
	 */
	protected ArrayList<Image> copyToImage(ArrayList<ImgItem> imgItems) {
		ArrayList<Image> images = new ArrayList<Image>();
		for (int i = 0; i < imgItems.size(); i++) {
			Image image = new Image(imgItems.get(i).getId(), imgItems.get(i)
					.getClient_id(), "", imgItems.get(i).getContent(),
					imgItems.get(i).getImgurl(), imgItems.get(i).getImgurlbig(),
					imgItems.get(i).getOrderby());
			images.add(image);
		}
		return images;
	}

	private void downHeadImg(int position, int count, ImageView img) {
		URL url = null;
		try {
			// A malformed avatar URL skips loading and shows the person placeholder directly.
			url = new URL(info.getAvatar());
			ImageTask task = new ImageTask(img, url, mContext);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_icon);
		}
	}

	private void downImg(int position, int count, ImageView img) {
		URL url = null;
		try {
			// count is the thumbnail position, so image i loads entry i of the image list.
			url = new URL(info.getImgItems().get(count).getImgurl());
			ImageTask task = new ImageTask(img, url, mContext);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_company_icon);
		}
	}

	/**
	 * Shares the post through OnekeyShare in dialog mode, linking to a page built from the server
	 * plugin base plus the post id. The picture is the first post image only if the image cache
	 * already holds a local file for it; otherwise the launcher icon file from getLogoImagePath is
	 * used. Toasts report error, success or cancel.
	 */
	public void showShare() {
		OnekeyShare oks = new OnekeyShare();

		// 标题
		oks.setTitle("企邻" + info.getNickname() + "发布动态");
		String path = BaseApplication.getInstance().getSysInitInfo()
				.getSys_plugins()
				+ "share/sdk.php?id=" + info.getId();
		oks.setText(info.getContent());
		String imgUrl = null;
		if (info.getImgItems()!=null && info.getImgItems().size() > 0) {
			imgUrl = info.getImgItems().get(0).getImgurl();
		}
		if (isNull(imgUrl)) {
			imgUrl = getLogoImagePath();
			oks.setImagePath(imgUrl);
		} else {
			imgUrl = XtomImageCache.getInstance(mContext).getPathAtLoacal(
					imgUrl);
			File file = new File(imgUrl);
			if (file.exists()) {
				oks.setImagePath(imgUrl);
			} else {
				imgUrl = getLogoImagePath();
				oks.setImagePath(imgUrl);
			}
		}
		oks.setUrl(path);
		oks.setTitleUrl(path);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				XtomToastUtil.showShortToast(mContext, "分享失败");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				XtomToastUtil.showShortToast(mContext, "分享成功");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				XtomToastUtil.showShortToast(mContext, "分享取消");
			}
		});
		oks.show(mContext);
	}

	/** 返回启动图标的完整路径 */
	private String getLogoImagePath() {
		// Writes the launcher icon as a PNG at quality 100 into the cache images folder the first
		// time, and reuses that file afterwards. Any failure logs the stack trace and returns
		// null.
		String imagePath = null;
		try {
			String cachePath_internal = XtomFileUtil.getCacheDir(mContext)
					+ "/images/";
			File dirFile = new File(cachePath_internal);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			imagePath = cachePath_internal + "icon.png";
			File file = new File(imagePath);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按下BACK时若回复框可见，则先关闭回复框
			if (ll_send.getVisibility() == View.VISIBLE) {
				hideSend();
				// Returning true keeps this back press from closing the screen; with the box
				// hidden, the default handling runs.
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideSend() {
		ll_send.setVisibility(View.GONE);
		ToolsUtils.hideSoftInput(mContext, et_reply);
	}

	/**
	 * Builds the clickable text for one reply. The author name (0 to nickEnd) opens the author's
	 * page, and for an answer the target name (replyStart to replyEnd) opens the target's page.
	 * The text after the colon, one character past the last name, opens the reply box for this
	 * reply via showSend(index). Names are drawn in the same blue as the HTML font color,
	 * 5,149,222 being #0595DE, and the content in gray, all without underline.
	 */
	private SpannableString getClickableSpan(final int index, Spanned show,
			final int nickEnd, final int replyStart, final int replyEnd,
			final String clientId, final String toclientId) {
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
				showSend(index);
			}
		};
		SpannableString spanableInfo = new SpannableString(show);
		spanableInfo.setSpan(new Clickable(authorListener), 0, nickEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new NoUnderlineSpan(), 0, nickEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(Color.rgb(5, 149, 222)), 0, nickEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// replyStart is 0 only for top-level replies, since for answers it is at least 4.
		if (replyStart != 0) {
			spanableInfo.setSpan(new Clickable(targetListener), replyStart, replyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(), replyStart, replyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(5, 149,
					222)), replyStart, replyEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(replyListener), replyEnd + 1,
					show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(), replyEnd + 1,
					show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY),
					replyEnd + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {

			spanableInfo.setSpan(new Clickable(replyListener), nickEnd + 1,
					show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new NoUnderlineSpan(), nickEnd + 1,
					show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(Color.GRAY),
					nickEnd + 1, show.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * ClickableSpan and OnClickListener both declare onClick(View), so this one method serves as
	 * the span's click handler and forwards the click to the wrapped listener.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	/**
	 * Image loader task that puts a placeholder in the view before loading and again on failure.
	 * It chooses the person placeholder when the view's tag is "1" and the company placeholder
	 * otherwise.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL myurl, Object object) {
			super(imageView, myurl, object);
		}

		@Override
		public void beforeload() {
			String type = (String) imageView.getTag();
			if (type != null && type.equals("1")) {
				imageView.setImageResource(R.drawable.bg_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_company_icon);
			}
		}

		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			String type = (String) imageView.getTag();
			if (type != null && type.equals("1")) {
				imageView.setImageResource(R.drawable.bg_icon);
			} else {
				imageView.setImageResource(R.drawable.bg_company_icon);
			}
		}
	}

}
