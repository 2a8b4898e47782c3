/*
 * Asks the server for the district list with parent "0" on creation, sorts the returned cities
 * with PinyinComparator and shows their names in a plain list. The progress bar is visible for the
 * duration of the request. cities and the adapter's names are built in the same order, so the
 * tapped position picks the city whose fields are returned to the caller.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.DistrictInfor;
import com.prinetro.qilin.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择城市: the cities of DISTRICT_LIST (the areas whose parent is "0"), sorted by their index
 * letter. A tap returns name, Id and districtName (the whole city) as YichaFragment and
 * DistrictActivity read them.
 */
public class CityActivity extends BaseActivity {

	private ImageButton button_title_left;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Empty until the server reply arrives, so no row can be tapped before then; the reply
	 * replaces it rather than adding to it.
	 */
	private ArrayList<DistrictInfor> cities = new ArrayList<DistrictInfor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city);
		super.onCreate(savedInstanceState);
		// Sent once, on creation; the reply comes to callBackForServerSuccess.
		getNetWorker().districtList(BaseApplication.getInstance().getUser_2().getToken(), "0");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		cities = ((HemaPageArrayResult<DistrictInfor>) baseResult).getObjects();
		// Sorted before names are built, so list position i shows cities.get(i), which the item
		// click relies on.
		Collections.sort(cities, new PinyinComparator());
		ArrayList<String> names = new ArrayList<String>();
		for (DistrictInfor city : cities) {
			names.add(city.getName());
		}
		// simple_list_item_1 shows only the name of each city.
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Nothing here sends the request again, so after a network failure the list stays empty.
		showTextDialog("获取城市列表失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DistrictInfor city = cities.get(position);
				Intent it = new Intent();
				it.putExtra("name", city.getName());
				it.putExtra("Id", city.getId());
				it.putExtra("districtName", city.getName());
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
}
