/*
 * Lets the user pick a district of a city from a grid and save the city, its id and the district
 * when they confirm. onCreate asks the server for the district list only when a city name and id
 * are held. The DISTRICT_LIST callbacks show and hide a progress dialog, rebuild the list with an
 * "all" entry first, and mark the held district as selected. Tapping the current city opens
 * CityActivity, and its result replaces the city, id and district and reloads the list. The right
 * title button saves the selection through the base save methods and closes the screen.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.hemaapp.hm_FrameWork.view.HemaGridView;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.DistrictAdpater;
import com.prinetro.qilin.model.DistrictInfor;

import java.util.ArrayList;

public class DistrictActivity extends BaseActivity {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title, tv_current_city;
    private HemaGridView gv_district;
    private String city, cityId, districtName;
    private ArrayList<DistrictInfor> districtsList = new ArrayList<>();
    private DistrictAdpater adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_district);
        super.onCreate(savedInstanceState);
        // Both the name and the id must be present, because the request needs the id and the title
        // shows the name; otherwise no request is sent and the user is told to choose a city
        // first.
        if (!isNull(city) && !isNull(cityId)) {
            districtList();
        } else {
            showTextDialog("请先选择城市");
        }

    }

    private void districtList() {
        // The request carries the logged-in user's token and the city id, and its outcome comes
        // back through the callbacks below under DISTRICT_LIST.
        getNetWorker().districtList(BaseApplication.getInstance().getUser_2().getToken(), cityId);
    }


    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                showProgressDialog("正在获取区域列表");
                break;
        }

    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
                // Clearing first makes a reload after picking another city replace the old
                // districts instead of appending to them.
                districtsList.clear();
                // The first entry stands for the whole city
                districtsList.add(0, new DistrictInfor("", "全部", this.cityId, "", "", "", "", ""));
                districtsList.addAll(dResult.getObjects());
                // The adapter is built once, on the first successful load, and later loads hand it
                // the new list, so the grid keeps one adapter for its whole life.
                if (adapter == null) {
                    adapter = new DistrictAdpater(mContext, districtsList);
                    adapter.setEmptyString("抱歉,不存在地区");
                    gv_district.setAdapter(adapter);
                } else {
                    adapter.setEmptyString("抱歉,不存在地区");
                    adapter.noticeDataChange(districtsList);
                }
                // A district equal to the city name is how a whole-city choice is stored by the
                // confirm button, so it maps back to the "全部" entry. For example, city "A" with
                // district "A" highlights "全部", and district "B" highlights "B".
                if (districtName.equals(city)) {
                    adapter.setSelected("全部");
                } else {
                    adapter.setSelected(districtName);
                }
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        gv_district = (HemaGridView) findViewById(R.id.gv_district);
        tv_current_city = (TextView) findViewById(R.id.tv_current_city);
    }

    @Override
    protected void getExras() {
        // These three values decide whether onCreate loads anything and which entry starts out
        // selected.
        this.city = getCityName();
        this.cityId = getCityId();
        this.districtName = getDistrictName();
    }

    @Override
    protected void setListener() {
        // With no city, both labels read "未知" rather than staying empty.
        if (city != null) {
            text_title.setText(city);
            tv_current_city.setText(city);
        }else {
            text_title.setText("未知");
            tv_current_city.setText("未知");
        }
        button_title_right.setText("完成");
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        button_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The city is checked here again, because the user may confirm without ever having
                // had a city, and nothing is saved in that case.
                if (isNull(city)){
                    showTextDialog("请先选择城市");
                }else {
                    saveCityName(city);
                    saveCityId(cityId);
                    // Selecting "all" stores the city itself as the district. Without the list (not
                    // loaded yet, or failed) the district held here is stored: the one this screen
                    // started from, or the whole of a city just picked.
                    if (adapter == null) {
                        saveDistrictName(districtName);
                    } else if(adapter.getSelected().equals("全部")){
                    saveDistrictName(city);
                }else {
                    saveDistrictName(adapter.getSelected());
                }
                    finish();
                }

            }
        });
        tv_current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult matches before it reads the chosen
                // city.
                startActivityForResult(new Intent(mContext,CityActivity.class),100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the current city, id and district
        // untouched.
        if (requestCode==100&& resultCode==RESULT_OK){
            this.city = data.getStringExtra("name");
            this.cityId = data.getStringExtra("Id");
            // The returned district is kept so the next successful load can highlight it, or "全部"
            // when it equals the new city name.
            this.districtName=data.getStringExtra("districtName");
            this.text_title.setText(city);
            this.tv_current_city.setText(city);
            // Until this reload succeeds, the adapter still holds the previous city's districts
            // and its selection.
            districtList();
        }
    }
}
