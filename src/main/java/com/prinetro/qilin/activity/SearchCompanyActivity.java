/*
 * Lets the user search companies by name and join one. Each edit to the name field asks for
 * keyword suggestions (GET_COMPANY_LIST) that fill a second pull-to-refresh list, while choosing a
 * suggestion or pressing the button when it reads "搜索" runs the main COMPANY_LIST search. Both
 * requests use buildName as the query, and each list has its own page counter (page and pageIndex)
 * that grows with every accepted reply. Tapping a result sends COMPANY_JOIN; on success the user's
 * company id and role are updated, an EventBus event is posted, a dialog is shown, and two seconds
 * later the screen moves to MainActivity.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.OptionsAdapter;
import com.prinetro.qilin.adapter.SearchCompanyAdpater;
import com.prinetro.qilin.model.CompanyDesc;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.TextDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 加入公司
 */
public class SearchCompanyActivity extends BaseActivity {

    private BaseApplication application;

    /**
     * 公司名称
     */
    private EditText et_build_name;

    /**
     * 取消 搜索
     */
    private Button btn_cancle;
    /**
     * 新建公司
     */
    private Button btn_new_company;

    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView listView;


    private XtomRefreshLoadmoreLayout fll_keyword;
    private XtomListView listview_keyword;

    /**
     * Query text for both requests; set by the text watcher or by a chosen suggestion, and
     * compared with the keyword of each suggestion reply.
     */
    private String buildName = "";
    /**
     * Next page of the main list to request; reset to 0 for a fresh search and incremented on each
     * successful COMPANY_LIST reply.
     */
    private int page = 0;
    /**
     * 关键字匹配项页码
     */
    private int pageIndex = 0;

    /**
     * 无公司
     */
    private LinearLayout ll_no_company;

    /**
     * Rows backing the main list adapter; a clicked position indexes straight into this list to
     * pick the company to join.
     */
    private ArrayList<CompanyDesc> companyList = new ArrayList<CompanyDesc>();
    /**
     * Suggestion rows backing the keyword list; replaced on a first page, appended on later pages.
     */
    private ArrayList<CompanyDesc> datas = new ArrayList<CompanyDesc>();
    /**
     * Keyword whose suggestions were last accepted, used to decide whether a stale reply should
     * hide the list.
     */
    private String shownKeyword;

    private SearchCompanyAdpater adapter;
    private OptionsAdapter optionsAdapter;

    private TextDialog dialog;
    /**
     * Cleared while the field is filled in by code so that afterTextChanged does not send another
     * suggestion request.
     */
    private boolean isFreash = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_company);
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        et_build_name = (EditText) findViewById(R.id.et_build_name);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_new_company = (Button) findViewById(R.id.btn_new_company);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
        ll_no_company = (LinearLayout) findViewById(R.id.ll_no_company);
        fll_keyword = (XtomRefreshLoadmoreLayout) findViewById(R.id.fll_keyword);
        listview_keyword = (XtomListView) findViewById(R.id.listview_keyword);
    }

    @Override
    protected void setListener() {
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is the mode: afterTextChanged shows "取消" for empty text and "搜索"
                // otherwise, so the same button either closes the screen or searches.
                if (btn_cancle.getText().toString().equals("取消")) {
                    finish();
                } else {
                    fll_keyword.setVisibility(View.GONE);
                    ll_no_company.setVisibility(View.GONE);
                    // Resetting page makes the reply count as a first page, so it replaces the
                    // list instead of appending to it.
                    page = 0;
                    ToolsUtils.hideSoftInput(mContext, et_build_name);
                    companyList();
                }
            }
        });


        et_build_name.addTextChangedListener(new OnTextChangeListener());
        btn_new_company.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CreatCompanyActivity.class));
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while the adapter has no rows; otherwise the company at that
                // position of companyList is joined.
                if (adapter.isEmpty()) {
                } else {
                    getNetWorker().companyJoin(application.getUser_2().getToken(), companyList.get(position).getId());
                }
            }
        });

        listview_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With isFreash false, setText runs the watcher without effect, so buildName has
                // to be set by hand here before the flag is restored.
                isFreash = false;
                et_build_name.setText(datas.get(position).getName());
                buildName = datas.get(position).getName();
                isFreash = true;
                page = 0;
                // Asks for page "0", matching the reset of page, so the reply replaces the main
                // list.
                getNetWorker().companyList(application.getUser_2().getToken(), datas.get(position).getName(), "0");
                fll_keyword.setVisibility(View.GONE);
                ll_no_company.setVisibility(View.GONE);
            }
        });

        // Type 0 drives the main company list and type 1 the suggestion list; each has its own
        // page counter.
        layout.setOnStartListener(new StartListener(0));
        fll_keyword.setOnStartListener(new StartListener(1));
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_LIST:
            case COMPANY_JOIN:
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_LIST:
            case COMPANY_JOIN:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_LIST: {
                // The field is advanced before the branch, so a first search sent with "0" leaves
                // page at 1 and the next load-more asks for "1".
                page++;
                // This local shadows the field and holds the page the request was sent with, which
                // decides between replacing and appending.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<CompanyDesc> nResult = (HemaPageArrayResult<CompanyDesc>) baseResult;
                ArrayList<CompanyDesc> companies = nResult.getObjects();

                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    // An empty first page empties the list, ends load-more and shows the
                    // no-company view.
                    if (companies.size() == 0) {
                        ll_no_company.setVisibility(View.VISIBLE);
                        companyList.clear();
                        layout.setLoadmoreable(false);
                        freshData();
                        break;
                    }
                    companyList.clear();
                    companyList.addAll(companies);
                    // A full page means more may follow: with a page size of 20, 20 rows turn
                    // load-more on and 15 turn it off.
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    if (companies.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    // A later page is appended; an empty one ends load-more and tells the user the
                    // end was reached.
                    layout.loadmoreSuccess();
                    if (companies.size() > 0) {
                        companyList.addAll(companies);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            }
            case COMPANY_JOIN:
                // The company id comes from the request parameters, not from the reply body.
                String company_id = netTask.getParams().get("company_id");
                BaseApplication.getInstance().getUser_2().setCompany_id(company_id);
                BaseApplication.getInstance().getUser_2().setCompany_role("2");
                EventBus.getDefault().post(new MsgEvent("company", "all"));
                dialog = new TextDialog(mContext);
                dialog.setTitle("提交成功");
                dialog.setContent("您已成功加入该公司");
                dialog.setSign("企邻");
                dialog.show();
                // The runnable is posted on the text field so onDestroy can remove it from the
                // same view.
                et_build_name.postDelayed(cancelRunnable, 2000);
                break;
            case GET_COMPANY_LIST: {
                String keyword = netTask.getParams().get("keyword");
                // Only the reply for the current text is used. A reply for an earlier keyword
                // hides the suggestion list while it still shows the matches of an earlier one.
                if (keyword.equals(buildName)) {
                    shownKeyword = keyword;
                    // pageIndex only advances for replies that match the current text, so stale
                    // replies do not shift the paging.
                    pageIndex++;
                    String page1 = netTask.getParams().get("page");
                    HemaPageArrayResult<CompanyDesc> cResult = (HemaPageArrayResult<CompanyDesc>) baseResult;
                    ArrayList<CompanyDesc> suggestions = cResult.getObjects();
                    fll_keyword.refreshSuccess();
                    // An empty first page hides the list and leaves datas unchanged.
                    if (suggestions.size() == 0 && "0".equals(page1)) {
                        fll_keyword.setVisibility(View.GONE);
                        break;
                    }
                    if ("0".equals(page1)) {
                        datas.clear();
                        datas.addAll(suggestions);
                        int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                        if (suggestions.size() < sysPagesize) {
                            fll_keyword.setLoadmoreable(false);
                        } else {
                            fll_keyword.setLoadmoreable(true);
                        }
                    } else {
                        fll_keyword.loadmoreSuccess();
                        if (suggestions.size() > 0) {
                            datas.addAll(suggestions);
                        } else {
                            fll_keyword.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                        }
                    }
                    freshBuildData();
                } else if (!buildName.equals(shownKeyword)) {
                    fll_keyword.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the suggestion adapter on first use and later hands it datas again; the list is
     * visible only while datas has rows.
     */
    private void freshBuildData() {
        if (optionsAdapter == null) {
            optionsAdapter = new OptionsAdapter(mContext, datas);
            listview_keyword.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.setNotifyDataSetChanged(datas);
        }

        if (datas.size() == 0) {
            fll_keyword.setVisibility(View.GONE);
        } else {
            fll_keyword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the main adapter once over companyList; later calls only notify it, since
     * companyList is edited in place.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new SearchCompanyAdpater(mContext, companyList, listView);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        // Shows the message the server returned with the failure.
        showTextDialog(baseResult.getMsg());
        // Both refreshSuccess and loadmoreSuccess are called to stop whichever spinner is running
        // on the company list or the suggestion list.
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
            fll_keyword.refreshSuccess();
            fll_keyword.loadmoreSuccess();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // Only COMPANY_LIST and COMPANY_JOIN get their own message; suggestion failures show none.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMPANY_LIST:
                showTextDialog("查询失败");
                break;
            case COMPANY_JOIN:
                showTextDialog("加入公司失败");
            default:
                break;
        }

        // Stops any running refresh or load-more spinner on both lists, as for server failures.
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
            fll_keyword.refreshSuccess();
            fll_keyword.loadmoreSuccess();
        }
    }

    /**
     * One listener class serves both pull-to-refresh layouts; type picks which request and counter
     * it uses.
     */
    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        int type;

        public StartListener(int type) {
            this.type = type;
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            if (type == 0) {
                // A pull to refresh starts again from page 0; load-more below keeps the current
                // counter.
                page = 0;
                companyList();
            } else {
                pageIndex = 0;
                getCompanyList();
            }
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            if (type == 0) {
                companyList();
            } else {
                getCompanyList();
            }
        }
    }

    /**
     * 获取公司列表
     */
    private void companyList() {
        // Sends buildName with the current page as a string; the reply handler uses that string to
        // tell first pages from later ones.
        getNetWorker().companyList(application.getUser_2().getToken(), buildName, page + "");
    }

    /**
     * 获取搜索的关键字
     */
    private void getCompanyList() {
        // Requests suggestions for buildName at pageIndex; the reply is used only if buildName has
        // not changed in the meantime.
        getNetWorker().getCompanyList(application.getUser_2().getToken(), buildName, pageIndex + "");
    }

    @Override
    protected void onDestroy() {
        // A screen left during the success dialog does not go on to MainActivity.
        et_build_name.removeCallbacks(cancelRunnable);
        super.onDestroy();
    }

    /**
     * Runs two seconds after a successful join: closes the dialog if one was made, opens
     * MainActivity and finishes this screen.
     */
    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.cancel();
            }
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
        }
    };

    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while a suggestion is being written into the field by code.
            if (isFreash) {
                // Every edit starts the suggestions again from page 0.
                pageIndex = 0;
                buildName = et_build_name.getText().toString();
                // Non-empty text switches the button to search and fetches suggestions; empty text
                // hides the suggestions and turns the button back to cancel.
                if (buildName.length() > 0) {
                    btn_cancle.setText("搜索");
                    getCompanyList();
                } else {
                    fll_keyword.setVisibility(View.GONE);
                    btn_cancle.setText("取消");
                }
            }
        }
    }
}
