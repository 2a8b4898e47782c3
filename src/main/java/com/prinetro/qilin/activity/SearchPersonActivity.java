/*
 * Searches clients by keyword, lists the results page by page, and can send a company invitation
 * to a client. The search button, pull-to-refresh and load-more all call initClientList, which
 * requests page pageIndex for the stored searchKeyword with the user's token.
 * callBackForServerSuccess advances pageIndex after each list response, then either replaces
 * clientList (page "0") or appends to it, and redraws through freshData. callBeforeDataBack and
 * callAfterDataBack bracket each request, with a progress bar for list requests and a progress
 * dialog for invitations. A successful invitation shows a dialog that closes itself after two
 * seconds.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.SearchPersonAdpater;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.TextDialog;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 搜索人员
 */
public class SearchPersonActivity extends BaseActivity {

    /**
     * Set in onCreate. It supplies the logged-in user's token for both requests and the system
     * page size used to decide whether more pages exist.
     */
    private BaseApplication application;

    private Button btn_cancle;
    private EditText et_search;

    /**
     * The adapter is built on this same list, so results are cleared and added in place and then
     * shown with notifyDataSetChanged.
     */
    private ArrayList<ClientInfo> clientList = new ArrayList<>();
    /**
     * The next page to request. It is reset to 0 by a new search or a refresh and incremented
     * after every successful list response.
     */
    private int pageIndex = 0;
    private SearchPersonAdpater adapter;

    private XtomListView listView;
    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;

    private String searchKeyword = "";
    private TextDialog dialog;

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_search_person);
        super.onCreate(bundle);
        application = BaseApplication.getInstance();
    }

    /**
     * 获取搜索人员接口
     */
    private void initClientList() {
        // The page sent is whatever pageIndex holds at the moment of the call, so callers set it
        // first.
        getNetWorker().ClientList(application.getUser_2().getToken(), "2", searchKeyword, pageIndex);
    }

    /**
     * 企业邀请客户的接口
     */
    public void companyInvite(String client_id) {
        getNetWorker().companyInvite(application.getUser_2().getToken(), client_id);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case COMPANY_INVITE:
                showProgressDialog("加载中。。。");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                progressBar.setVisibility(View.GONE);
                break;
            case COMPANY_INVITE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                // pageIndex moves on for first pages and later pages alike. For example, a
                // successful page-0 search leaves it at 1, so the next load-more asks for page 1.
                pageIndex++;
                // The page is read from the request's own parameters rather than pageIndex, which
                // has just been incremented and no longer names the page this response belongs to.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<ClientInfo> cResult = (HemaPageArrayResult<ClientInfo>) baseResult;
                ArrayList<ClientInfo> clients = cResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    clientList.clear();
                    clientList.addAll(clients);
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A short first page means there is nothing more. With a page size of 10,
                    // seven results disable load-more, while ten results keep it enabled.
                    if (clients.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // Later pages never check the page size. Only an empty page stops further
                    // load-more and shows the end-of-list toast.
                    if (clients.size() > 0)
                        clientList.addAll(clients);
                    else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case COMPANY_INVITE:
                // The dialog is kept in a field so the delayed Runnable can cancel it. The Handler
                // posts to the looper of the thread running this callback, 2000 ms later.
                dialog = new TextDialog(mContext);
                dialog.setContent("已发送邀请，等待用户确认");
                dialog.hideView();
                dialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                    }
                }, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        // Both refresh and load-more states are ended because the failure callback does not know
        // which one was in progress. The null check guards against a failure arriving before
        // findView has set the layout.
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
        showTextDialog(baseResult.getMsg());
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
        showTextDialog("操作失败");
    }

    /**
     * 列表刷新
     */
    private void freshData() {
        // The adapter is created on the first result set and reused afterwards. The empty text is
        // applied on both paths.
        if (adapter == null) {
            adapter = new SearchPersonAdpater(mContext, clientList, listView);
            adapter.setEmptyString("未搜索到该人员");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("未搜索到该人员");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView() {
        et_search = (EditText) findViewById(R.id.et_search);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);

        listView = (XtomListView) findViewById(R.id.listview);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        layout.setOnStartListener(new StartListener());
        et_search.addTextChangedListener(new OnTextChangeListener());

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btn_cancle.getText().toString().equals("取消")) {
                    // The box is cleared before closing.
                    et_search.setText("");
                    finish();
                } else {
                    // A new search takes the box's keyword and starts again at page 0, so its
                    // response replaces the old results instead of being appended.
                    searchKeyword = et_search.getText().toString();
                    pageIndex = 0;
                    initClientList();
                    ToolsUtils.hideSoftInput(mContext,et_search);
                }
            }
        });
    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // Refresh repeats the last submitted keyword from page 0, so its response replaces the
            // list.
            pageIndex = 0;
            initClientList();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // Load-more uses the searched keyword: text edited without pressing search waits for
            // the next search.
            initClientList();
        }
    }

    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty box turns the button into "搜索", and an empty box turns it into "取消".
            // The keyword searched is taken only when search is pressed.
            if (et_search.getText().toString().length() > 0) {
                btn_cancle.setText("搜索");
            } else {
                btn_cancle.setText("取消");
            }
        }
    }
}
