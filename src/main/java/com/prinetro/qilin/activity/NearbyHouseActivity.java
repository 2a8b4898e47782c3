/*
 * Shows a paged list of buildings near the position stored in shared preferences, fetched from the
 * server and loaded through a pull-to-refresh / load-more layout. onCreate requests page pageIndex
 * (0 at start). The network callbacks show and hide the progress bar. On success pageIndex
 * advances and the page is merged into buildList, which the adapter displays: a request sent with
 * page "0" replaces the list, and any other page appends to it. Tapping an item opens
 * CompanyAddressActivity with the whole building when the "type" extra is "creat_company",
 * otherwise OfficeBuildActivity with its id.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.NearbyHouseAdapter;
import com.prinetro.qilin.model.BuildingInfo;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class NearbyHouseActivity extends BaseActivity {

    /**
    * 标题栏左侧按钮
    */
    private ImageButton button_title_left;

    /**
     * 标题栏右边侧按钮
     */
    private TextView button_title_right;

    /**
     * 标题
     */
    private TextView text_title;

    /**
     * 搜索楼栋
     */
    private TextView btn_search_build;

    /**
     * 刷新加载
     */
    private XtomRefreshLoadmoreLayout layout;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 列表
     */
    private XtomListView listView;

    private HemaAdapter adapter;

    /**
     * 当前刷新加载页码
     */
    private int pageIndex = 0;

    private BaseApplication application;

    private ArrayList<BuildingInfo> buildList = new ArrayList<BuildingInfo>();

    private String type;

    /**
     * 纬度
     */
    private String lat;

    /**
     * 经度
     */
    private String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // progressBar is read right after super.onCreate and findView is not called in this class,
        // so the layout must be set before super.onCreate runs.
        setContentView(R.layout.activity_nearby_house);
        super.onCreate(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        application = BaseApplication.getInstance();
        getBuildList();
    }

    // 获取楼栋列表
    private void getBuildList() {
        // Latitude and longitude are re-read on every request, so a refresh or load-more uses
        // whatever position is stored at that moment.
        lat = XtomSharedPreferencesUtil.get(application, "lat");
        lng = XtomSharedPreferencesUtil.get(application, "lng");
        // The position is sent longitude first, e.g. lng 116.3 and lat 39.9 become "116.3,39.9";
        // the page number is sent as a string.
        getNetWorker().buildingList(application.getUser_2().getToken(), "1",
                lng + "," + lat, "1", pageIndex + "");
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BUILDING_LIST:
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
            case BUILDING_LIST:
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
            case BUILDING_LIST:
                // pageIndex advances on every successful response, so the next load-more asks for
                // the following page; a refresh resets it to 0 before requesting.
                pageIndex++;
                // The branch uses the page sent in the request, because pageIndex has already been
                // incremented: the first request sends "0", pageIndex becomes 1, and the next
                // load-more sends "1".
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<BuildingInfo> nResult = (HemaPageArrayResult<BuildingInfo>) baseResult;
                ArrayList<BuildingInfo> builds = nResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    buildList.clear();
                    buildList.addAll(builds);
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A short first page means there is nothing more to load, e.g. with a system
                    // page size of 20, 12 results disable load-more while 20 results keep it
                    // enabled.
                    if (builds.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // For later pages, load-more is only switched off once an empty page comes
                    // back, so a last page that happens to be full still allows one more request.
                    if (builds.size() > 0) {
                        buildList.addAll(builds);
                    } else {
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

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        // Either a refresh or a load-more may have started the request, so both indicators are
        // ended; pageIndex is not advanced, so a retry asks for the same page.
        showTextDialog(baseResult.getMsg());
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // Same recovery as a server error, for requests that returned no usable data.
        showTextDialog("获取失败");
        if (layout != null) {
            layout.refreshSuccess();
            layout.loadmoreSuccess();
        }
    }

    private void freshData() {
        // The adapter is created on the first successful response and bound to buildList; later
        // responses only update that list and notify the adapter.
        if (adapter == null) {
            adapter = new NearbyHouseAdapter(mContext, buildList, listView);
            adapter.setEmptyString("抱歉,不存附近的楼");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉,不存附近的楼");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (TextView) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        btn_search_build = (TextView) findViewById(R.id.btn_search_build);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void setListener() {
        text_title.setText("附近的楼");
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NearbyHouseActivity.this.finish();
            }
        });

        btn_search_build.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(mContext, SearchBuildActivity.class);
                // The "creat_company" type is forwarded to the search screen, and this screen
                // closes so the search replaces it.
                if (type != null && type.equals("creat_company")) {
                    it.putExtra("type", "creat_company");
                }
                startActivity(it);
                finish();
            }
        });

        button_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AddBuildActivity.class));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // buildList.get(position) is only reached when the adapter reports items, so a tap
                // on the empty-state row does nothing.
                if (type != null && type.equals("creat_company") && !adapter.isEmpty()) {
                    Intent it = new Intent(mContext, CompanyAddressActivity.class);
                    it.putExtra("build", buildList.get(position));
                    startActivity(it);
                    finish();
                } else if (!adapter.isEmpty()) {
                    Intent it = new Intent(mContext, OfficeBuildActivity.class);
                    it.putExtra("id", buildList.get(position).getId());
                    it.putExtra("keyword", "无");
                    mContext.startActivity(it);
                }
            }
        });

        layout.setOnStartListener(new StartListener());
    }

    /**
     * 刷新加载监听器
     * 
     */
    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // Resetting to 0 makes the response take the replace branch in
            // callBackForServerSuccess.
            pageIndex = 0;
            getBuildList();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // Load-more reuses the current pageIndex, which the last successful response already
            // moved to the next page.
            getBuildList();
        }
    }

}
