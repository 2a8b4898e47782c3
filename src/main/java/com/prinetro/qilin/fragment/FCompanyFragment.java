/*
 * Shows a paged list of followed companies (the request passes type "2" plus the user's token and
 * id) with pull-to-refresh and load-more. A refresh resets pageIndex to 0 before requesting. Each
 * successful response advances pageIndex, so the next load-more asks for the following page. The
 * success callback tells a first page from later ones by the "page" parameter the task was sent
 * with, not by pageIndex. It then replaces or appends rows in followList and refreshes the
 * adapter.
 */
package com.prinetro.qilin.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.CompanyFollowAdapter;
import com.prinetro.qilin.model.FollowInfo;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 粉丝页，公司列表的fragment
 */
public class FCompanyFragment extends BaseFragment {
    private XtomListView listView;
    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private BaseApplication application;
    /**
     * Index of the next page to request; it starts at 0 and is bumped only after a FOLLOW_LIST
     * success, so a failed request retries the same page.
     */
    private int pageIndex = 0;
    /**
     * Only ever cleared and appended, never reassigned, and this same list is handed to the
     * adapter when the adapter is created.
     */
    private ArrayList<FollowInfo> followList = new ArrayList<>();
    private CompanyFollowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_f_company);
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
        getFollowList();
    }

    /**
     * 获取粉丝的公司列表
     */
    private void getFollowList() {
        getNetWorker().FollowList(application.getUser_2().getToken(), "2", application.getUser_2().getId(), pageIndex);
    }


    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case FOLLOW_LIST:
                // pageIndex is incremented before the branch, so a page-0 refresh also leaves it
                // at 1 for the next load-more.
                pageIndex++;
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<FollowInfo> fResult = (HemaPageArrayResult<FollowInfo>) baseResult;
                ArrayList<FollowInfo> info = fResult.getObjects();
                // The page is read from the request's own parameters because pageIndex has already
                // changed by now.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    followList.clear();
                    followList.addAll(info);
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A short first page means nothing more exists: with a system page size of 10,
                    // getting 7 rows disables load-more, while getting 10 rows keeps it on.
                    if (info.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // A later page is judged only by emptiness, so load-more stops on the first
                    // empty page, not on a short one.
                    if (info.size() > 0) {
                        followList.addAll(info);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
                    }
                }
                freshData();
                break;
        }
    }

    /**
     * 更新适配器
     */
    private void freshData() {
        // The adapter is created on the first successful response; later calls only notify it of
        // changes.
        if (adapter == null) {
            adapter = new CompanyFollowAdapter(this, followList, listView);
            adapter.setEmptyString("未关注任何公司");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("未关注任何公司");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        showTextDialog(baseResult.getMsg());
        // The failed request may have been either a refresh or a load-more, so both indicators are
        // ended.
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        showTextDialog("获取粉丝列表失败");
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void findView() {
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        layout.setOnStartListener(new StartListener());
    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // Resetting to 0 makes the success handler treat the reply as a first page, clearing
            // the old rows.
            pageIndex = 0;
            getFollowList();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            getFollowList();
        }
    }
}
