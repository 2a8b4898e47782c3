/*
 * Drives the easy-query tab of MainActivity with the screen helpers against seeded server data.
 * Each test logs in, and most store a city in shared preferences before the tab opens. A search
 * types a keyword, taps the search button and reads the list's rows as text. The tests cover the
 * grouped result row and the pages it opens, loading more after a return, the dialogs for a
 * missing location, keyword or city, and the city and district pickers.
 */
package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.prinetro.qilin.activity.CityActivity;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.DistrictActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.OfficeBuildActivity;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs 12-13: the easy query (Yicha tab) and the choice of its city. */
public class SearchTest extends ScreenTest {

	/**
	 * Set by yicha, or by a test directly, so later steps can open and return from the pages
	 * started from the tab.
	 */
	private MainActivity main;

	/** Logs in with a stored city (or none) and opens the Yicha tab. */
	private View yicha(String phone, String city) throws Exception {
		// The city is saved after login but before the tab opens, so the tab's title reads it;
		// null leaves what is stored, which job13 shows as 未知.
		main = login(phone);
		if (city != null) {
			XtomSharedPreferencesUtil.save(main, "city_name", city);
		}
		return tab(main, R.id.radiobutton3);
	}

	/**
	 * Types the keyword, taps btn_cancle, which starts the search, and returns each row of the
	 * result list as one string.
	 */
	private static List<String> search(View tab, String keyword) throws Exception {
		type(tab.findViewById(R.id.et_build_name), keyword);
		click(tab.findViewById(R.id.btn_cancle));
		// Rows are read only once the progress bar is hidden, so they hold this search's answer
		// and not the previous list.
		await(() -> !tab.findViewById(R.id.progressbar).isShown());
		return rows(tab.findViewById(R.id.listview));
	}

	@Test
	public void job12_easyQueryGroupsTheCompaniesFoundByBuilding() throws Exception {
		View tab = yicha(ADMIN, "北京市");
		assertEquals("北京市", text(tab.findViewById(R.id.text_title)));
		// The row's distance, 0.04km, depends on this point, so moving it changes the expected
		// row.
		locate(39.9086, 116.4610);
		List<String> rows = search(tab, "设计");
		// One row joins the building's name, distance and company count with the company found and
		// its description.
		assertEquals(Arrays.asList("天元大厦 0.04km 公司数 1 星辰设计工作室 品牌与空间设计"), rows);
		ListView list = tab.findViewById(R.id.listview);
		View row = row(list, 0);
		// Two parts of the same row lead to different pages: ll_company opens the company's page
		// with id 2 in the intent, and ll_head opens the building's page, which lists the company
		// under its floor.
		click(row.findViewById(R.id.ll_company));
		assertEquals("2", next(main, CompanyHomePageActivity.class).getIntent().getStringExtra("id"));
		click(row.findViewById(R.id.ll_head));
		OfficeBuildActivity building = next(main, OfficeBuildActivity.class);
		await(() -> ((ListView) building.findViewById(R.id.rcv_company)).getAdapter() != null);
		assertEquals(Arrays.asList("8层", "星辰设计工作室 品牌与空间设计"), rows(building.findViewById(R.id.rcv_company)));

		// A keyword matching nothing gives one row holding the no-result message, not an empty
		// list.
		assertEquals(Arrays.asList("抱歉,未搜索到结果"), search(tab, "餐厅"));
	}

	/** A load-more after a return from a result's page adds the next page to the list. */
	@Test
	public void loadMoreAfterAReturnExtendsTheList() throws Exception {
		// Ten added buildings, ids 90 to 99, each with one company and all matching 中心; the counts
		// asserted below show a first page of ten rows and one more row after the load-more.
		for (int i = 0; i < 10; i++) {
			table("buildings").add(new JSONObject().put("id", "9" + i).put("name", "测试中心" + i)
					.put("city", "北京市").put("lat", "39.95").put("lng", "116.5"));
			table("companies").add(new JSONObject().put("id", "9" + i).put("name", "公司" + i).put("building_id", "9" + i));
		}
		View tab = yicha(ADMIN, "北京市");
		locate(39.9086, 116.4610);
		assertEquals(10, search(tab, "中心").size());
		ListView list = tab.findViewById(R.id.listview);
		// Opening a result and coming back is the case checked: the load-more must still extend
		// the list kept from before.
		click(row(list, 0).findViewById(R.id.ll_company));
		back(next(main, CompanyHomePageActivity.class), main);
		// A negative pull drags up and asks for the next page; a positive pull, as in
		// pullsBeforeASearchEnd, refreshes.
		pull(tab.findViewById(R.id.refreshLoadmoreLayout), -300);
		await(() -> !tab.findViewById(R.id.progressbar).isShown());
		assertEquals(11, rows(list).size());
	}

	@Test
	public void easyQueryNeedsALocationAndAKeyword() throws Exception {
		View tab = yicha(STAFF, "北京市");
		// Without a location the search is refused first; only after locate does the missing
		// keyword get its own message.
		click(tab.findViewById(R.id.btn_cancle));
		awaitDialog("定位失败，无法进行易查搜索");
		locate(39.9, 116.4);
		click(tab.findViewById(R.id.btn_cancle));
		awaitDialog("请输入搜索的关键字");
	}

	/** A pull before a search says what is missing, and ends, so the list can be pulled again. */
	@Test
	public void pullsBeforeASearchEnd() throws Exception {
		View tab = yicha(STAFF, "北京市");
		View layout = tab.findViewById(R.id.refreshLoadmoreLayout);
		pull(layout, 300);
		awaitDialog("定位失败，无法进行易查搜索");
		// Neither 正在刷新 nor 正在加载 may remain in the layout's texts, which shows each pull ended.
		assertFalse(texts(layout).contains("正在刷新"));
		pull(layout, -300);
		assertFalse(texts(layout).contains("正在加载"));
	}

	@Test
	public void job13_chooseTheCityOfTheEasyQuery() throws Exception {
		View tab = yicha(STAFF, null);
		assertEquals("未知", text(tab.findViewById(R.id.text_title)));
		click(tab.findViewById(R.id.btn_cancle));
		awaitDialog("请选择易查搜索的城市");
		click(tab.findViewById(R.id.text_title));
		CityActivity cities = next(main, CityActivity.class);
		ListView list = cities.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("北京市", "上海市"), rows(list));
		// Choosing a city finishes CityActivity and stores the name as both city_name and
		// district_name.
		clickRow(list, "上海市");
		assertTrue(cities.isFinishing());
		back(cities, main);
		assertEquals("上海市", text(tab.findViewById(R.id.text_title)));
		assertEquals("上海市", XtomSharedPreferencesUtil.get(main, "city_name"));
		assertEquals("上海市", XtomSharedPreferencesUtil.get(main, "district_name"));
		locate(31.2354, 121.5055);
		// The 设计 match that job12 finds from Beijing is not found after the switch, so the search
		// follows the chosen city.
		assertEquals(Arrays.asList("抱歉,未搜索到结果"), search(tab, "设计"));
	}

	/** 完成 before the districts have come (here they never do) keeps the stored city and district. */
	@Test
	public void districtsDoneBeforeTheListCame() throws Exception {
		main = login(STAFF);
		XtomSharedPreferencesUtil.save(main, "city_name", "北京市");
		XtomSharedPreferencesUtil.save(main, "city_id", "1");
		XtomSharedPreferencesUtil.save(main, "district_name", "朝阳区");
		// The server is stopped before DistrictActivity opens, so its district list never arrives
		// and 完成 must still finish the page.
		api.stop();
		DistrictActivity districts = start(DistrictActivity.class, null);
		click(districts, R.id.button_title_right);
		assertTrue(districts.isFinishing());
		assertEquals("朝阳区", XtomSharedPreferencesUtil.get(main, "district_name"));
	}

	/** Cities indexed "@" (the hot ones) come first, in the order the server gives them. */
	@Test
	public void hotCitiesFirstInTheServersOrder() throws Exception {
		// Both cities are added after the seeded 北京市 and 上海市, yet they are listed first, in the
		// order added.
		table("districts").add(new JSONObject().put("id", "3").put("name", "广州市").put("parentid", "0").put("charindex", "@"));
		table("districts").add(new JSONObject().put("id", "4").put("name", "深圳市").put("parentid", "0").put("charindex", "@"));
		View tab = yicha(STAFF, null);
		click(tab.findViewById(R.id.text_title));
		ListView list = next(main, CityActivity.class).findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("广州市", "深圳市", "北京市", "上海市"), rows(list));
	}
}
