/*
 * Searches by keyword within a chosen city near a stored latitude and longitude, and shows the
 * paged results in a pull-to-refresh, load-more list. The title text shows the city and opens
 * CityActivity; the name it returns replaces the city and is saved. The search button,
 * pull-to-refresh and load-more each check the city, location and keyword, then call getEasyQuery
 * with the current pageIndex. The network callbacks show or hide the progress bar. A successful
 * query replaces or extends easyInfoList and rebinds the adapter through freshData, while a
 * failure shows a dialog and ends both layout states.
 */
package com.prinetro.qilin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.CityActivity;
import com.prinetro.qilin.adapter.YichaAdapter;
import com.prinetro.qilin.model.EasyInfo;
import com.prinetro.qilin.util.ToolsUtils;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class YichaFragment extends BaseFragment {

    // -1
    private static final int RESULT_OK = Activity.RESULT_OK;

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private EditText et_build_name;
    private Button btn_cancle;
    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView listView;

    /**
     * Page number sent with the next query. It is reset to 0 by a new search, a refresh or a city
     * change, and raised by one after each successful query.
     */
    private int pageIndex = 0;
    private ArrayList<EasyInfo> easyInfoList = new ArrayList<EasyInfo>();
    private YichaAdapter adapter;

    /**
     * Loaded from shared preferences only when the search button is pressed. Refresh and load-more
     * reuse these values, so before the first button press they are null and those gestures stop
     * at the location check.
     */
    private String lat;// 纬度
    private String lng;// 经度
    private String city;
    /**
     * Trimmed keyword, read again from the edit text on every search, refresh and load-more, and
     * passed to the adapter through setKeyword.
     */
    private String buildName;

    private BaseApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_yicha);
        super.onCreate(savedInstanceState);

        application = BaseApplication.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the city is read again from storage. Paging goes on, so
        // a load-more after a return extends the list.
        city = getCityName();
        if (!isNull(city)) {
            text_title.setText(city);
        } else {
            text_title.setText("未知");
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case EASY_QUERY:
                progressBar.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case EASY_QUERY:
                progressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case EASY_QUERY: {
                // After a search sends page 0, a successful result sets pageIndex to 1, so the
                // next load-more asks for page 1. Success there sets it to 2.
                pageIndex++;
                // The page is read from the request's own params rather than from pageIndex, which
                // was already raised above. "0" marks a first page, so the list is replaced rather
                // than extended.
                String page = netTask.getParams().get("page");
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<EasyInfo> nResult = (HemaPageArrayResult<EasyInfo>) baseResult;
                ArrayList<EasyInfo> easyInfos = nResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    easyInfoList.clear();
                    easyInfoList.addAll(easyInfos);
                    // 判断加载更多是否可用
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A short first page means there are no further pages. With a system page size
                    // of 20, a result of 12 items turns load-more off, while exactly 20 leaves it
                    // on.
                    if (easyInfos.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // Later pages are appended even when short. Load-more is only turned off once
                    // a page comes back empty, and a toast is shown at that point.
                    if (easyInfos.size() > 0) {
                        easyInfoList.addAll(easyInfos);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
                    }
                }
                freshData();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The adapter is built once on easyInfoList, which is the same list instance throughout. Later
     * calls pass the current keyword, empty text and list again, then notify the adapter.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new YichaAdapter(this, easyInfoList,
                    listView);
            adapter.setEmptyString("抱歉,未搜索到结果");
            adapter.setKeyword(buildName);
            listView.setAdapter(adapter);
        } else {
            adapter.setKeyword(buildName);
            adapter.setEmptyString("抱歉,未搜索到结果");
            adapter.setList(easyInfoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        showTextDialog(baseResult.getMsg());
        // The failure path does not tell whether a refresh or a load-more started the request, so
        // it ends both states and stops whichever spinner is active.
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        showTextDialog("获取失败");
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        et_build_name = (EditText) findViewById(R.id.et_build_name);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        // Both title buttons are hidden, and btn_cancle is relabelled to act as the search button.
        button_title_left.setVisibility(View.GONE);
        button_title_right.setVisibility(View.GONE);
        btn_cancle.setText("搜索");
        text_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 100 is matched in onActivityResult to take the chosen city.
                startActivityForResult(new Intent(getActivity(), CityActivity.class), 100);
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Location is reloaded from preferences here only, and these values are kept in
                // the fields for later refreshes.
                lat = XtomSharedPreferencesUtil.get(application, "lat");
                lng = XtomSharedPreferencesUtil.get(application, "lng");
                // The checks run in a fixed order: city, then location, then keyword. The first
                // one that fails shows its dialog, and no request is sent.
                if (isNull(city)) {
                    showTextDialog("请选择易查搜索的城市");
                    return;
                }
                if (isNull(lat) || isNull(lng)) {
                    showTextDialog("定位失败，无法进行易查搜索");
                    return;
                }
                buildName = et_build_name.getText().toString().trim();
                if (isNull(buildName)) {
                    showTextDialog("请输入搜索的关键字");
                    return;
                }
                // A new search starts from page 0, so its result replaces the current list instead
                // of extending it.
                pageIndex = 0;
                getEasyQuery();
                // The soft keyboard is hidden only after the request has been started.
                ToolsUtils.hideSoftInput(getActivity(), et_build_name);
            }
        });

        layout.setOnStartListener(new StartListener());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // 选择城市返回
            city = data.getStringExtra("name");
            // Paging restarts for the new city.
            pageIndex = 0;
            text_title.setText(city);
            // The chosen city is stored both as the city name and as the district name.
            saveCityName(city);
            saveDistrictName(city);
        }
    }

    /**
     * 易查搜索
     */
    private void getEasyQuery() {
        // The request carries the logged-in user's token with the keyword, coordinates, city and
        // current pageIndex.
        getNetWorker().easyQuery(application.getUser_2().getToken(), buildName, lat, lng,
                city, pageIndex);
    }

    /**
     * Runs the same three checks as the search button but uses the lat and lng fields as last
     * loaded. On each early return it must call refreshSuccess or loadmoreSuccess, or the layout's
     * gesture would never end.
     */
    private class StartListener implements
            XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            if (isNull(city)) {
                showTextDialog("请选择易查搜索的城市");
                layout.refreshSuccess();
                return;
            }
            if (isNull(lat) || isNull(lng)) {
                showTextDialog("定位失败，无法进行易查搜索");
                layout.refreshSuccess();
                return;
            }
            buildName = et_build_name.getText().toString().trim();
            if (isNull(buildName)) {
                showTextDialog("请输入搜索的关键字");
                layout.refreshSuccess();
                return;
            }
            // Refresh restarts at page 0, so its success handler clears the list and recomputes
            // whether load-more is available.
            pageIndex = 0;
            getEasyQuery();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            if (isNull(city)) {
                showTextDialog("请选择易查搜索的城市");
                layout.loadmoreSuccess();
                return;
            }
            if (isNull(lat) || isNull(lng)) {
                showTextDialog("定位失败，无法进行易查搜索");
                layout.loadmoreSuccess();
                return;
            }
            buildName = et_build_name.getText().toString().trim();
            if (isNull(buildName)) {
                showTextDialog("请输入搜索的关键字");
                layout.loadmoreSuccess();
                return;
            }
            // Load-more keeps the current pageIndex, which already points at the page after the
            // last one that loaded.
            getEasyQuery();
        }

    }

}
