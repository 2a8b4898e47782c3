/*
 * Shows one office building's companies floor by floor. It requests a tree of building numbers,
 * units, floors and companies for the passed id and keywords, drops empty branches, and picks a
 * layout from whether the top levels are named "无". It then fills a floor list and one flat
 * company list in which each floor's header row comes before its companies. The floor index stored
 * on every row keeps the two lists in step: tapping a floor scrolls the companies, and scrolling
 * the companies moves the floor highlight.
 */
package com.prinetro.qilin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.BuildAdapter;
import com.prinetro.qilin.adapter.BuildUnitAdapter;
import com.prinetro.qilin.adapter.CompanyAdapter;
import com.prinetro.qilin.adapter.FloorAdapter;
import com.prinetro.qilin.model.BuildInfo;
import com.prinetro.qilin.model.CompanyInfo;
import com.prinetro.qilin.model.FloorInfo;
import com.prinetro.qilin.model.OfficeBuildInfo;
import com.prinetro.qilin.model.UnitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.result.OfficeBuildResult;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.TextDialog;

import java.util.ArrayList;
import java.util.Iterator;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 写字楼列表界面
 */
public class OfficeBuildActivity extends BaseActivity {
    /**
     * Horizontal strip of building numbers or units, shown only for layout types 2 and 3.
     */
    private RecyclerView rcv_floors;
    /**
     * Floors of the current unit; tapping a row jumps the company list to that floor's header.
     */
    private ListView rcv_floor;
    private XtomListView rcv_company;

    /**
     * After showUnit(int, int) this is the same list object held inside officeBuildInfo, so the
     * index, start, end and selection set on it change the model itself.
     */
    private ArrayList<FloorInfo> floorList = new ArrayList<FloorInfo>();
    /**
     * Flat rows: for each floor, a header entry built with the floor's name and true, then that
     * floor's companies. Every row's index is its floor's position in floorList.
     */
    private ArrayList<CompanyInfo> companyList = new ArrayList<CompanyInfo>();

    private ImageButton button_title_left, button_title_right;
    private TextView text_title;
    private TextDialog dialog;
    private CompanyAdapter companyAdapter;
    private FloorAdapter floorAdapter;
    private BuildAdapter buildAdapter;
    private BuildUnitAdapter buildUnitAdapter;

    private Context context;

    /**
     * Latest server tree, pruned in place by sortOffice before anything reads it.
     */
    private OfficeBuildInfo officeBuildInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The calls after super.onCreate read
        // button_title_right, id and the keywords, and onCreate never assigns these itself.
        setContentView(R.layout.activity_office_build);
        super.onCreate(savedInstanceState);
        bulidList();
        // A non-empty second keyword means this screen already shows search results, so the search
        // button is hidden.
        if (!isNull(keyword2)) {
            button_title_right.setVisibility(View.GONE);
        }
    }

    private void bulidList() {
        User user = BaseApplication.getInstance().getUser_2();
        // The token comes from the user returned by getUser_2, so that user must be set before
        // this screen opens.
        getNetWorker().buildingGet(user.getToken(), id, keyword, keyword2, "1");
    }


    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // Only the BUILDING_GET request shows a progress dialog; callAfterDataBack hides it again
        // for the same request.
        switch (information) {
            case BUILDING_GET:
                showProgressDialog("加载中...");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BUILDING_GET:
                cancelProgressDialog();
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
            case BUILDING_GET:
                OfficeBuildResult uResult = (OfficeBuildResult) baseResult;
                // The tree is pruned first, so a building whose floors all have no companies
                // counts as having no data in getLayoutType.
                officeBuildInfo = uResult.getOfficeBuildInfo();
                sortOffice();
                text_title.setText(officeBuildInfo.getName());

                int type = getLayoutType();
                // Type 0 shows a message and closes the screen after 2000 ms. The message depends
                // on whether this was a search.
                if (type == 0 && isNull(keyword2)) {
                    dialog = new TextDialog(mContext);
                    dialog.setContent("对不起，暂无楼宇信息");
                    dialog.hideView();
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.cancel();
                            finish();
                        }
                    }, 2000);
                } else if (type == 0 && !isNull(keyword2)) {
                    dialog = new TextDialog(mContext);
                    dialog.setContent("对不起，无您查询的结果");
                    dialog.hideView();
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.cancel();
                            finish();
                        }
                    }, 2000);
                } else if (type == 1) {
                    // Type 1 has a placeholder building and a placeholder unit, so the first unit
                    // of the first building holds all the floors.
                    showUnit(0, 0);
                } else if (type == 2) {
                    // Type 2 has one placeholder building. Its units fill the strip, and the first
                    // unit is marked checked to match showUnit(0, 0).
                    officeBuildInfo.getChildren().get(0).getChildren().get(0).setChecked(true);
                    // An adapter made by an earlier response keeps that response's unit list;
                    // later responses only call notifyDataSetChanged on it.
                    if (buildUnitAdapter == null) {
                        buildUnitAdapter = new BuildUnitAdapter(OfficeBuildActivity.this, officeBuildInfo.getChildren().get(0).getChildren());
                        rcv_floors.setAdapter(buildUnitAdapter);
                    } else {
                        buildUnitAdapter.notifyDataSetChanged();
                    }
                    showUnit(0, 0);
                } else if (type == 3) {
                    // Type 3 lists real building numbers in the strip and opens the first unit of
                    // the first building.
                    officeBuildInfo.getChildren().get(0).setChecked(true);
                    buildAdapter = new BuildAdapter(OfficeBuildActivity.this, officeBuildInfo.getChildren());
                    rcv_floors.setAdapter(buildAdapter);
                    showUnit(0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 去掉公司数量为0的楼层，以及因此变空的单元和楼号
     */
    private void sortOffice() {
        // Works from the bottom up. A floor with no companies is removed first, then any unit left
        // with no floors, then any building left with no units. For example, a building whose only
        // unit has floors with 0 and 0 companies loses both floors, then the unit, then itself.
        if (officeBuildInfo == null || officeBuildInfo.getChildren() == null || officeBuildInfo.getChildren().size() <= 0) {
            return;
        }
        // Iterator.remove is used so entries can be dropped while the same lists are being walked.
        Iterator<BuildInfo> build = officeBuildInfo.getChildren().iterator();
        while (build.hasNext()) {
            BuildInfo buildInfo = build.next();

            Iterator<UnitInfo> unit = buildInfo.getChildren().iterator();
            while (unit.hasNext()) {
                UnitInfo unitInfo = unit.next();
                Iterator<FloorInfo> floor = unitInfo.getChildren().iterator();
                while (floor.hasNext()) {
                    FloorInfo floorInfo = floor.next();
                    if (floorInfo.getCompanylist().size() <= 0) {
                        floor.remove();
                    }
                }
                if (unitInfo.getChildren().size() <= 0) {
                    unit.remove();
                }
            }
            if (buildInfo.getChildren().size() <= 0) {
                build.remove();
            }
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BUILDING_GET:
                // The server's own message is shown, and the screen stays open.
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BUILDING_GET:
                showTextDialog("获取写字楼信息失败");
                break;
            default:
                break;
        }
    }


    /**
     * 判断层次类型：0为无数据，1为无楼号和单元，2为仅有单元，3为有楼号
     */
    private int getLayoutType() {
        int layoutType = 0;
        // Also shows or hides rcv_floors to suit the type. For example, a first building named "无"
        // whose first unit is named "B" gives type 2 with the strip visible. Only the first entry
        // at each level is checked.
        if (officeBuildInfo.getChildren().size() == 0) {
            rcv_floors.setVisibility(View.GONE);
            layoutType = 0;
        } else if (officeBuildInfo.getChildren().get(0).getName().equals("无")) {
            if (officeBuildInfo.getChildren().get(0).getChildren().size() == 0) {
                rcv_floors.setVisibility(View.GONE);
                layoutType = 0;
            } else if (officeBuildInfo.getChildren().get(0).getChildren().get(0).getName().equals("无")) {
                rcv_floors.setVisibility(View.GONE);
                layoutType = 1;
            } else {
                rcv_floors.setVisibility(View.VISIBLE);
                layoutType = 2;
            }
        } else {
            rcv_floors.setVisibility(View.VISIBLE);
            layoutType = 3;
        }
        return layoutType;
    }

    /**
     * 切楼号
     */
    public void showUnit(int build, int unit) {
        // Resetting position to -1 makes the next onScroll call update the floor highlight even if
        // the first visible row number is unchanged.
        position = -1;
        int start = 0;
        int fristCompanyFloor = -1;
        // build and unit must be valid indexes into the pruned tree, or get throws.
        floorList = officeBuildInfo.getChildren().get(build).getChildren().get(unit).getChildren();
        companyList = new ArrayList<CompanyInfo>();
        for (int i = 0; i < floorList.size(); i++) {
            floorList.get(i).setIndex(i);
            ArrayList<CompanyInfo> companyInfos = floorList.get(i).getCompanylist();
            int count = companyInfos.size();
            if (count > 0 && fristCompanyFloor == -1) {
                fristCompanyFloor = i;
            }
            // Header row for floor i. Its index lets onScroll map a visible header back to that
            // floor.
            CompanyInfo companyInfo = new CompanyInfo(floorList.get(i).getName(), true);
            companyInfo.setIndex(i);
            companyList.add(companyInfo);
            // start is the header's row in companyList and end is the row of the floor's last
            // company. With floors holding 2 and 3 companies, floor 0 gets 0–2 and floor 1 gets
            // 3–6, because start moves to end + 1.
            int end = count + start;
            floorList.get(i).setStart(start);
            floorList.get(i).setEnd(end);
            // Floor 0 is highlighted at first. showFloor then moves the highlight to the first
            // floor that has companies.
            if (i == 0) {
                floorList.get(i).setSelected(true);
            }
            start = end + 1;
            for (int j = 0; j < count; j++) {
                CompanyInfo info = companyInfos.get(j);
                info.setIndex(i);
                companyList.add(info);
            }

        }
        floorAdapter = new FloorAdapter(mContext, floorList);
        companyAdapter = new CompanyAdapter(mContext, companyList, rcv_company);
        rcv_floor.setAdapter(floorAdapter);
        rcv_company.setAdapter(companyAdapter);
        // If no floor has companies, the value stays -1 and showFloor leaves the lists where they
        // are.
        showFloor(fristCompanyFloor);

    }

    /**
     * 不显示公司
     */
    public void showUnit() {
        // Gives both lists fresh empty data and leaves officeBuildInfo, floorList and companyList
        // as they are.
        floorAdapter = new FloorAdapter(OfficeBuildActivity.this, new ArrayList<FloorInfo>());
        companyAdapter = new CompanyAdapter(OfficeBuildActivity.this, new ArrayList<CompanyInfo>(), rcv_company);
        rcv_floor.setAdapter(floorAdapter);
        rcv_company.setAdapter(companyAdapter);
    }


    @Override
    protected void findView() {
        rcv_floors = (RecyclerView) findViewById(R.id.rcv_floors);
        rcv_floor = (ListView) findViewById(R.id.rcv_floor);
        rcv_company = (XtomListView) findViewById(R.id.rcv_company);
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (ImageButton) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);

        // this mean recyclerview sit horizontal.
        rcv_floors.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    private String id;
    /**
     * Both keywords are replaced in getExras. keyword2 becomes an empty string when the intent
     * does not carry it.
     */
    private String keyword = "无";
    private String keyword2 = "无";

    @Override
    protected void getExras() {
        id = mIntent.getStringExtra("id");
        keyword = mIntent.getStringExtra("keyword");
        keyword2 = mIntent.getStringExtra("keyword2");
        if (isNull(keyword2)) {
            keyword2 = "";
        }
    }

    @Override
    protected void setListener() {
        text_title.setText("企邻");
        button_title_right.setImageResource(R.drawable.btn_search);
        button_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes on the current building id and both keywords so the search screen can
                // start from this building's context.
                Intent it = new Intent(mContext, SearchOfficeBuildActivity.class);
                it.putExtra("keyword", keyword);
                it.putExtra("keyword2", keyword2);
                it.putExtra("id", id);
                startActivity(it);
            }
        });

        rcv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showFloor(pos);
            }
        });

        rcv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Users without a company id can see the list but open nothing. Header rows are
                // never opened because they are floors, not companies.
                if (isNull(BaseApplication.getInstance().getUser_2().getCompany_id())) {
                    XtomToastUtil.showShortToast(mContext, "您尚未加入公司，没有权限查看");
                } else if (!companyList.get(pos).isFloor()) {
                    Intent it = new Intent(mContext, CompanyHomePageActivity.class);
                    it.putExtra("id", companyList.get(pos).getId());
                    startActivity(it);
                }
            }
        });

        rcv_company.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only when the first visible row changes. That row's floor index is
                // highlighted and the floor list scrolls to it, stopping 100 dp below the top.
                if (companyList.size() > 0 && position != firstVisibleItem) {
                    position = firstVisibleItem;
                    int floor = companyList.get(firstVisibleItem).getIndex();
                    changeSelected(floor);
                    floorAdapter.notifyDataSetChanged();
                    // smoothScrollToPositionFromTop needs Honeycomb or later, so older versions
                    // jump with setSelection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        rcv_floor.smoothScrollToPositionFromTop(floor, DensityUtils.dp2px(mContext, 100f));
                    } else {
                        rcv_floor.setSelection(floor);
                    }
                }
            }
        });

        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Row of companyList last seen at the top in onScroll, or -1 after a unit is (re)loaded.
     */
    private int position = -1;

    /** 选择楼层 */
    private void showFloor(int index) {
        // index must be -1 or a valid position in floorList. Scrolling the company list to the
        // header row also fires onScroll, which highlights the same floor again.
        if (index != -1) {
            int start = floorList.get(index).getStart();
            rcv_company.setSelection(start);
            changeSelected(index);
            floorAdapter.notifyDataSetChanged();
        }
    }

    /** 改变选中的楼层 */
    private void changeSelected(int floor) {
        // Clears every floor first, so exactly one floor stays highlighted. floor must be a valid
        // index.
        for (int i = 0; i < floorList.size(); i++) {
            floorList.get(i).setSelected(false);
        }
        floorList.get(floor).setSelected(true);
    }

}
