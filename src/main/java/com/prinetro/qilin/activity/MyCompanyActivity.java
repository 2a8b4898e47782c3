/*
 * Shows the signed-in user's company page, choosing between a join/create prompt and the company
 * view from the company id on the cached user. In the company view it requests the company
 * details, then the latest news item, plus a paged list of colleagues. Responses arrive through
 * the overridden callbacks, which dispatch on the request kind to show or hide progress, fill
 * views, page the list or report errors. The company response also rebuilds the role-dependent
 * labels that the title-right popup shows. Leaving the company clears the company fields on the
 * cached user, posts an event and closes the page after two seconds.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.ShowColleagueAdpater;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.model.CompanyDetailInfo;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.NewsInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.PopupMenu;
import com.prinetro.qilin.view.QilinListView;
import com.prinetro.qilin.view.TextDialog;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的公司
 */
public class MyCompanyActivity extends BaseActivity {
	private ImageButton button_title_left,button_title_right;
	private TextView text_title,tv_name,tv_company,tv_fans_count,tv_news_time,tv_news_title;
	private Button btn_add_company,btn_new_company;
	private FrameLayout fl_more_news,fl_company;
	private ImageView iv_icon,iv_news_img;
	private LinearLayout ll_fans,ll_add_company,btn_new_detail;
	private ProgressBar progressBar;
	private XtomRefreshLoadmoreLayout layout;
	private QilinListView listView;
	private ShowColleagueAdpater adapter;
	/**
	 * Created anew on every tap of the title-right button, so it always shows the current contents
	 * of info.
	 */
	PopupMenu pop;
	private TextDialog dialog;
	private List<ClientInfo> clientList = new ArrayList<ClientInfo>();
	/**
	 * Popup labels rebuilt by showMsg; the item click handler picks its action by exact string
	 * comparison, so a label must match one of its branches to do anything.
	 */
	List<String> info=new ArrayList<String>();
	/**
	 * Page number sent with each colleague request. It is reset to 0 for a refresh and incremented
	 * after each successful response: the first load sends 0 and leaves 1, so the next load-more
	 * sends 1.
	 */
	private int pageIndex=0;
	/**
	 * Null until the first COMPANY_GET succeeds; click handlers that use it must cope with that.
	 */
	CompanyDetailInfo companyDetailInfo;
	private NewsInfo news;
	/**
	 * Set only when the company response carries a news id; the news entry's click handler reports
	 * an error while it is empty.
	 */
	private String newsId;
	BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_company);
		super.onCreate(savedInstanceState);
		application=BaseApplication.getInstance();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		// Runs on every onStart, so coming back from the create or search pages re-checks whether
		// the user now has a company.
		if(isNull(application.getUser_2().getCompany_id())){//没有公司
			ll_add_company.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			button_title_right.setVisibility(View.GONE);
			
		}else{
			ll_add_company.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			button_title_right.setVisibility(View.VISIBLE);
			initCompanyDeail();
			// The page index is reset before the list request so the first page is fetched and the
			// success handler treats the response as a refresh.
			pageIndex=0;
			initClientList();
		
		}
	
	}
	
	private void initClientList() {
		// Sends the current pageIndex; the callback reads it back from the request's "page"
		// parameter.
		getNetWorker().ClientList(application.getUser_2().getToken(), "1", "0", pageIndex);
		
	}

	private void initCompanyDeail() {
		User user = application.getUser_2();
		getNetWorker().companyGet(user.getToken(), user.getCompany_id());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		
		// Company load and save use a modal progress dialog, while list and cancel requests use
		// the inline progress bar.
		switch (information) {
		case COMPANY_GET:
		case COMPANY_SAVEOPERATE:
			showProgressDialog("加载中...");
			break;
		case CLIENT_LIST:
		case CANCEL_COMPANY_REQUEST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		// Hides whichever indicator callBeforeDataBack showed for the same request kind.
		switch (information) {
			case COMPANY_GET:
			case COMPANY_SAVEOPERATE:

				cancelProgressDialog();
				break;
		case CLIENT_LIST:
			progressBar.setVisibility(View.GONE);
			break;
		case CANCEL_COMPANY_REQUEST:
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case COMPANY_GET:
				HemaArrayResult<CompanyDetailInfo> uResult = (HemaArrayResult<CompanyDetailInfo>) baseResult;
				// Only the first object is used, so the response must contain at least one.
				companyDetailInfo = uResult.getObjects().get(0);//取出公司信息
					// The news request is chained here, so news loads only after company details
					// arrive; without a news id the news entry is hidden.
					if(!isNull(companyDetailInfo.getNews_id())){
						newsId=companyDetailInfo.getNews_id();
						getNetWorker().newsGet(application.getUser_2().getToken(), newsId);
					}else{
						btn_new_detail.setVisibility(View.GONE);
					}
					
				setImage();
				showMsg();
				break;
			case NEWS_GET:
				btn_new_detail.setVisibility(View.VISIBLE);
				HemaArrayResult<NewsInfo> nResult = (HemaArrayResult<NewsInfo>) baseResult;
				news = nResult.getObjects().get(0);
				showNews();
				break;
			case CLIENT_LIST:
				// Incremented before the page is examined; the branch below uses the page sent
				// with the request, not this counter.
				pageIndex++;
				String page = netTask.getParams().get("page");
				HemaPageArrayResult<ClientInfo> cResult = (HemaPageArrayResult<ClientInfo>) baseResult;
				ArrayList<ClientInfo> clients = cResult.getObjects();
				// Page "0" replaces the list, any other page appends to it.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					clientList.clear();
					clientList.addAll(clients);
					int sysPagesize = application.getSysInitInfo().getSys_pagesize();
					// With a system page size of 10, a first page of 7 rows disables load-more and
					// one of 10 keeps it enabled.
					if (clients.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty later page disables load-more and tells the user the end was
					// reached; a short but non-empty page leaves it enabled.
					if (clients.size() > 0) {
						clientList.addAll(clients);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				freshData();
				break;
			case COMPANY_SAVEOPERATE:
				// Clears every company field on the cached user, so later screens and the next
				// onStart see the user as having no company.
				User user = application.getUser_2();
				user.setCompany_id("");
				user.setCompany_name("");
				user.setCompany_role("");
				user.setBuilding_id("");
				user.setBuilding_lat("");
				user.setBuilding_lng("");
				application.setUser(user);
				EventBus.getDefault().post(new MsgEvent("company","more"));
				
				dialog = new TextDialog(mContext);
				dialog.setContent("离职成功");
				dialog.hideView();
				dialog.show();
				// Closes the success dialog and the activity after 2000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
						finish();
					}
				},2000);
				break;
			default:
				break;
		}
	}
	private void freshData() {
		// The adapter is created once over clientList itself, so later changes only need
		// notifyDataSetChanged; assigning a new list to clientList would leave the adapter on the
		// old one.
		if (adapter == null) {
			adapter = new ShowColleagueAdpater(mContext, clientList, listView);
			adapter.setEmptyString("抱歉,未搜索到结果");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉,未搜索到结果");
			adapter.notifyDataSetChanged();
		}
		// Runs after both the first fill and every later update.
		ToolsUtils.setListViewHeightBasedOnChildren(listView);
	}
	/**
	 * 展示公司信息
	 */
	private void showMsg() {
		if(!isNull(companyDetailInfo.getName()))tv_name.setText(companyDetailInfo.getName());
		if(!isNull(companyDetailInfo.getFans_count()))tv_fans_count.setText(companyDetailInfo.getFans_count());
		if(!isNull(companyDetailInfo.getSelfsign()))tv_company.setText(companyDetailInfo.getSelfsign());
		info.clear();
		// An empty role leaves the list empty, so the popup has no items.
		if(!isNull(application.getUser_2().getCompany_role())){
			// Role "1" is treated as super administrator: with more than one member it gets
			// transfer and remove-administrator entries before leaving; every other role only gets
			// leaving.
			if(application.getUser_2().getCompany_role().equals("1")){//超级管理员
				if(companyDetailInfo.getMember_count()>1){
					info.add("转让超级管理员");
					info.add("移除管理员");
				}
				info.add("离职");
			}else{
				info.add("离职");
			}
			
		}
		
	}

	//设置图片
	private void setImage() {
		// A logo string that cannot be parsed as a URL falls back to the default icon instead of
		// starting a load.
		String iconImage = companyDetailInfo.getLogo();
		try {// 获取图片
			URL url = new URL(iconImage);
			imageWorker.loadImage(new ImageTask(iv_icon, url, mContext));
		} catch (MalformedURLException e) {
			iv_icon.setImageResource(R.drawable.bg_icon);
		}
	}
	
	/**
	 * 展示最新新闻资讯
	 */
	private void showNews(){
		tv_news_time.setText(news.getRegdate());
		tv_news_title.setText(news.getName());
		
		// Without a big image URL the image view is hidden; a malformed URL keeps it visible with
		// the company placeholder.
		if(!isNull(news.getImgurlbig())){
			iv_news_img.setVisibility(View.VISIBLE);
			try {// 获取图片
				URL url = new URL(news.getImgurlbig());
				imageWorker.loadImage(new ImageTask(iv_news_img, url, mContext));
			} catch (MalformedURLException e) {
				iv_news_img.setImageResource(R.drawable.company_bg);
			}
		}else{
			iv_news_img.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Shared by the logo and the news image; both show bg_icon while loading and after a failed
	 * load.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object ctx) {
			super(imageView, url, ctx);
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

	/**
	 * Only company load and save failures show the server message. The refresh layout is always
	 * reset so a pull or load-more indicator stops even when the list request fails.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COMPANY_GET:
		case COMPANY_SAVEOPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
		if(layout!=null){
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
			
	}

	/**
	 * Same as server failure, but with fixed messages, since failedType carries no message.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case COMPANY_GET:
				showTextDialog("获取公司信息失败");
				break;
			case COMPANY_SAVEOPERATE:
				showTextDialog("操作失败");
				break;
			default:
				break;
		}
		if(layout!=null){
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void findView() {
		button_title_left=(ImageButton) this.findViewById(R.id.button_title_left);
		button_title_right=(ImageButton) this.findViewById(R.id.button_title_right);
		text_title=(TextView) this.findViewById(R.id.text_title);
		btn_add_company=(Button) this.findViewById(R.id.btn_add_company);
		btn_new_company=(Button) this.findViewById(R.id.btn_new_company);
		tv_name=(TextView) this.findViewById(R.id.tv_name);
		tv_company=(TextView) this.findViewById(R.id.tv_company);
		iv_icon=(ImageView) this.findViewById(R.id.iv_icon);
		tv_fans_count=(TextView) this.findViewById(R.id.tv_fans_count);
		tv_news_time=(TextView) this.findViewById(R.id.tv_news_time);
		tv_news_title=(TextView) this.findViewById(R.id.tv_news_title);
		fl_more_news=(FrameLayout) this.findViewById(R.id.fl_more_news);
		fl_company=(FrameLayout) this.findViewById(R.id.fl_company);
		ll_fans=(LinearLayout) this.findViewById(R.id.ll_fans);
		ll_add_company=(LinearLayout) this.findViewById(R.id.ll_add_company);
		btn_new_detail=(LinearLayout) this.findViewById(R.id.btn_new_detail);
		layout=(XtomRefreshLoadmoreLayout) this.findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar) this.findViewById(R.id.progressbar);
		listView=(QilinListView) this.findViewById(R.id.listview);
		iv_news_img=(ImageView) this.findViewById(R.id.iv_news_img);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		text_title.setText("我的公司");
		// The menu is built from info at tap time, so before COMPANY_GET returns it has no items.
		button_title_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop = new PopupMenu(mContext);
				pop.setitems(info);
				pop.setlistviewclick(new AdapterView.OnItemClickListener() {
					TextDialog dialog;
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						String type = info.get(position);
						Intent it = new Intent(mContext, StaffListActivity.class);
						// The type extra selects the StaffListActivity mode: 1 for assigning, 3
						// for transferring, and 2 for both removal entries.
						if (type.equals("分配管理员")) {
							it.putExtra("type", 1);
							startActivity(it);
							pop.dimiss();
						}else if(type.equals("移除员工")){
							it.putExtra("type", 2);
							startActivity(it);
							pop.dimiss();
						}else if(type.equals("转让超级管理员")){
							it.putExtra("type", 3);
							startActivity(it);
							pop.dimiss();
						}else if(type.equals("移除管理员")){
							it.putExtra("type", 2);
							startActivity(it);
							pop.dimiss();
						}else if(type.equals("离职")){
							pop.dimiss();
							// A super administrator with other members is refused with a dialog
							// that closes itself after 2000 ms, and no request is sent.
							if(application.getUser_2().getCompany_role().equals("1")&& companyDetailInfo!=null&&companyDetailInfo.getMember_count()>1){//超级管理员且公司还有他人
								dialog = new TextDialog(mContext);
								dialog.setTitle("无法离职");
								dialog.setContent("需将超级管理员身份转让给他人，方可离开公司");
								dialog.hideView();
								dialog.show();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dialog.cancel();
									}
								},2000);
								return;
							}else if(companyDetailInfo.getMember_count()==1){//只有一人
									ButtonDialog dialog1=	new ButtonDialog(mContext);
										dialog1.setText("确定离职吗?");
										dialog1.setLeftButtonText("取消");
										dialog1.setRightButtonText("确定");
										dialog1.setButtonTextColor(0xff1091e2);
										dialog1.setButtonListener(new ButtonDialog.OnButtonListener() {
						
											@Override
											public void onRightButtonClick(ButtonDialog dialog) {
												getNetWorker().companySaveoperate(application.getUser_2().getToken(), "4", "0", "1");
												dialog.cancel();
											}
						
											@Override
											public void onLeftButtonClick(ButtonDialog dialog) {
												dialog.cancel();
											}
										});
							}else{
								// Every remaining case sends the leave request straight away with
								// no confirmation.
								getNetWorker().companySaveoperate(application.getUser_2().getToken(), "4", "0", "1");
							}
							
						}
					}
				});
				pop.show();
			}
		});
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_new_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, CreatCompanyActivity.class));
			}
		});
		btn_add_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext,SearchCompanyActivity.class));
			}
		});
		ll_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FansListActivity.class));
			}
		});
		
		btn_new_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, NewsDetailActivity.class);
				// Guards against the case where the company has no news id or the company response
				// has not arrived.
				if(isNull(newsId)){
					showTextDialog("不存在新闻详情");
				}else{
					it.putExtra("isMyCompany", true);
					it.putExtra("id", newsId);
					MyCompanyActivity.this.startActivity(it);
				}
			}
		});
		
		
		
		fl_more_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, CompanyNewsListActivity.class);
				// The user's own company: companyDetailInfo stays null until COMPANY_GET succeeds.
				it.putExtra("id", application.getUser_2().getCompany_id());
				startActivity(it);
			}
		});
		
		
		fl_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores taps until the details have loaded, because the edit page receives the
				// loaded company object.
				if (companyDetailInfo == null) {// 公司信息尚未获取
					return;
				}
				Intent it = new Intent(mContext, CreatCompanyActivity.class);
				it.putExtra("isModify", true);
				it.putExtra("company", companyDetailInfo);
				startActivity(it);
			}
		});
		
		layout.setOnStartListener(new StartListener());
		
		
		
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A pull-to-refresh reloads the company details (and with them the news) as well as
			// the first page of colleagues.
			pageIndex=0;
			initCompanyDeail();
			initClientList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Uses the pageIndex left by the last successful list response; after a failed request
			// it is unchanged, so the same page is requested again.
			initClientList();
		}

	}

}
