/*
 * Shows one company's news as a pull-to-refresh, load-more list and, for members of that company
 * whose role allows it, offers a button that opens the news publishing screen. The company id
 * comes from the launching intent in getExras and is sent with the user token and the page number
 * in every request made by getNewList. callBackForServerSuccess uses the page sent with the
 * request to choose between replacing the list (page "0") and appending to it. It then advances
 * pageIndex and hands the shared newsList to the adapter through freshData. onResume, a refresh
 * and a load-more all go through getNewList, so they share one page counter.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.NewsListAdapter;
import com.prinetro.qilin.model.NewsInfo;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 公司新闻列表
 */
public class CompanyNewsListActivity extends BaseActivity {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private XtomRefreshLoadmoreLayout layout;
    private XtomListView listView;
    private ProgressBar progressBar;
    
    private NewsListAdapter adapter;
    private List<NewsInfo> newsList = new ArrayList<NewsInfo>();
    /**
     * Next page to request; reset to 0 for a refresh and incremented only after a successful
     * response, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 0;
    private BaseApplication application;
    
    private String id;
    
    /**
     * Fixed in onCreate and passed to the adapter only when it is first built, so later changes
     * are not seen by the list.
     */
    private boolean isMyCompany = false; // 是否本公司

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_company_news_list);
        super.onCreate(savedInstanceState);
        // application and id are read here, so getExras must already have set them; the match only
        // requires a non-empty company id and ignores the role, unlike the publish-button check in
        // setListener.
        if(!isNull(application.getUser_2().getCompany_id())) {
            if(id.equals(application.getUser_2().getCompany_id()))
                isMyCompany = true;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 0 on every resume makes the list show news published in
        // ReleaseNewsActivity once the user comes back.
        pageIndex = 0;
        getNewList();
    }
    
    // 获取新闻列表
    private void getNewList() {
        // The page is sent as a string; callBackForServerSuccess reads it back from the task
        // params to tell a refresh from a load-more.
        getNetWorker().newsList(application.getUser_2().getToken(), id, String.valueOf(pageIndex));
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation baseHttpInformation = (BaseHttpInformation)netTask.getHttpInformation();
        switch (baseHttpInformation) {
            case NEWS_LIST: // 获取新闻列表
                // The progress bar is shown only for news-list requests and hidden again in
                // callAfterDataBack.
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation baseHttpInformation = (BaseHttpInformation)netTask.getHttpInformation();
        switch (baseHttpInformation) {
            case NEWS_LIST: // 获取新闻列表
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation baseHttpInformation = (BaseHttpInformation)netTask.getHttpInformation();
        switch (baseHttpInformation) {
            case NEWS_LIST: // 获取新闻列表
                // pageIndex is advanced before the page is examined, so after a refresh of page 0
                // the next load-more requests page 1.
                pageIndex++;
                // The page is taken from the request itself rather than from pageIndex, so the
                // reply is classified by the page it answers.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<NewsInfo> nResult = (HemaPageArrayResult<NewsInfo>) baseResult;
                ArrayList<NewsInfo> news = nResult.getObjects();
                if ("0".equals(page)) { // 刷新
                    layout.refreshSuccess();
                    newsList.clear();
                    newsList.addAll(news);
                    BaseApplication application = BaseApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A short first page means nothing is left to load: with a system page size of
                    // 10, a first page of 7 items turns load-more off, while 10 items keep it on.
                    if (news.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else { // 加载更多
                    layout.loadmoreSuccess();
                    // An empty later page ends paging and shows a toast; a non-empty one is
                    // appended even if it is shorter than the page size.
                    if (news.size() > 0)
                        newsList.addAll(news);
                    else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            default:
                break;
        }
    }
    
    private void freshData() {
        // The adapter is built once around the shared newsList, so later pages only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new NewsListAdapter(mContext, listView, newsList, isMyCompany);
            adapter.setEmptyString("抱歉,不存在新闻");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉,不存在新闻");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation baseHttpInformation = (BaseHttpInformation)netTask.getHttpInformation();
        switch (baseHttpInformation) {
            case NEWS_LIST: // 获取新闻列表
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
        // Both the refresh and load-more indicators are stopped for any failed request, since
        // either could be the one in progress.
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation baseHttpInformation = (BaseHttpInformation)netTask.getHttpInformation();
        switch (baseHttpInformation) {
            case NEWS_LIST: // 获取新闻列表
                // A network or parsing failure shows a fixed message instead of a server message.
                showTextDialog("获取新闻列表失败");
                break;
            default:
                break;
        }
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton)findViewById(R.id.button_title_left);
        button_title_right = (Button)findViewById(R.id.button_title_right);
        text_title = (TextView)findViewById(R.id.text_title);
        layout = (XtomRefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        listView = (XtomListView)findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
        application = BaseApplication.getInstance();
        id = mIntent.getStringExtra("id");
    }

    @Override
    protected void setListener() {
        text_title.setText("公司新闻");
        // The publish button appears only when the user belongs to this company and has a role
        // other than "3"; otherwise it is hidden and its listener is never reached.
        if (!isNull(application.getUser_2().getCompany_id())
                && !isNull(application.getUser_2().getCompany_role())
                && application.getUser_2().getCompany_id().equals(id) // 是自己的公司
                && !application.getUser_2().getCompany_role().equals("3")) {
            button_title_right.setText("发布");
        } else {
            button_title_right.setVisibility(View.GONE);
        }
        
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        button_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ReleaseNewsActivity.class));
            }
        });
        
        layout.setOnStartListener(new StartListener());
    }
    
    /**
     * 下拉刷新EventListener
     */
    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
            // A pull-down restarts from page 0 so the success handler replaces the list; a
            // load-more keeps the current pageIndex.
            pageIndex = 0;
            getNewList();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
            getNewList();
        }
    }
}
