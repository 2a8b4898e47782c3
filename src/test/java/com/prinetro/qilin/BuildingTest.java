/*
 * Walks the building screens through the UI as a logged-in user. It covers the Qilin tab's
 * building, unit and floor pickers, the search among its companies, the paged nearby list, the
 * search by city, adding a building, and the ad banner. The helpers at the top bring a user to the
 * loaded tab or to the nearby list. The tests then change server tables through table or api calls
 * and refresh, so the change shows on screen. Activities are reached with next from the one that
 * started them.
 */
package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinetro.qilin.activity.AddBuildActivity;
import com.prinetro.qilin.activity.AdvertActivity;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.GetAddressByMapActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.NearbyHouseActivity;
import com.prinetro.qilin.activity.NewBuildAddressActivity;
import com.prinetro.qilin.activity.OfficeBuildActivity;
import com.prinetro.qilin.activity.SearchBuildActivity;
import com.prinetro.qilin.activity.SearchOfficeBuildActivity;
import com.prinetro.qilin.model.BuildingInfo;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs 5-11: my building, searching it, other buildings, nearby and by name, a new building, the ads. */
public class BuildingTest extends ScreenTest {

	/** Near 天元大厦, a little nearer to it than to 国贸中心. */
	private static final double LAT = 39.9086, LNG = 116.4610;

	/**
	 * Kept in a field so that helpers and tests can look for activities started from the main
	 * screen.
	 */
	private MainActivity main;

	/** Logs in, and returns the Qilin tab once its building has loaded. */
	private View qilinTab(String phone) throws Exception {
		main = login(phone);
		View tab = tab(main, R.id.radiobutton0);
		// The tab counts as loaded once the company list has an adapter or the no-company panel is
		// shown. This covers users with and without a company.
		await(() -> ((ListView) tab.findViewById(R.id.rcv_company)).getAdapter() != null
				|| tab.findViewById(R.id.ll_add_company).isShown());
		return tab;
	}

	/** The Qilin tab's left title button: the nearby buildings, listed for the phone's location. */
	private NearbyHouseActivity nearby(String phone) throws Exception {
		View tab = qilinTab(phone);
		// The location is given before the tap, so the nearby list is requested for LAT and LNG.
		locate(LAT, LNG);
		// The left title button, or the one of the panel that a user without a company sees.
		click(tab.findViewById(tab.findViewById(R.id.ll_add_company).isShown() ? R.id.btn_new_company
				: R.id.button_title_left));
		NearbyHouseActivity nearby = next(main, NearbyHouseActivity.class);
		await(() -> ((ListView) nearby.findViewById(R.id.listview)).getAdapter() != null);
		return nearby;
	}

	/** Taps the building named in the horizontal selector. */
	private static void pickBuilding(View tab, String name) {
		RecyclerView buildings = tab.findViewById(R.id.rcv_floors);
		for (int i = 0; i < buildings.getChildCount(); i++) {
			// Matched by prefix, because the item's text starts with the name but can hold more
			// after it.
			if (texts(buildings.getChildAt(i)).startsWith(name)) {
				click(buildings.getChildAt(i).findViewById(R.id.rl_build));
				return;
			}
		}
		// Fails the test when no item in the selector starts with the name.
		throw new AssertionError("no building " + name);
	}

	@Test
	public void job5_myBuildingByBuildingUnitAndFloor() throws Exception {
		View tab = qilinTab(ADMIN);
		assertEquals("天元大厦", text(tab.findViewById(R.id.text_title)));
		// My unit first; the floor 15层 holds no company and is left out.
		assertEquals(Arrays.asList("12层"), rows(tab.findViewById(R.id.rcv_floor)));
		// The company list mixes rows: a floor name, then each company as its name and tagline.
		assertEquals(Arrays.asList("12层", "企邻科技有限公司 连接楼里的每一个人"), rows(tab.findViewById(R.id.rcv_company)));
		// A company set up on 15层 shows after a pull to refresh.
		String token = token(NO_BUILDING);
		// The company is saved through the API by another user, with floor id 104. The pull then
		// shows the floor that had been left out.
		api.call(w -> w.companySave(token, "晨光书店", "", "好书", "天元大厦A座1单元15层", "1", "104", "", "", "", ""));
		pull(tab.findViewById(R.id.refreshLoadmoreLayout), 300);
		await(() -> rows(tab.findViewById(R.id.rcv_floor)).contains("15层"));
		// Index 3: the 12层 header and its company come first, then the 15层 header, then the new
		// company.
		assertEquals("晨光书店 好书", rows(tab.findViewById(R.id.rcv_company)).get(3));

		pickBuilding(tab, "B座");
		assertEquals(Arrays.asList("5层", "蓝海咨询 管理咨询"), rows(tab.findViewById(R.id.rcv_company)));
		pickBuilding(tab, "A座");
		// Picking a part that has units opens a popup, and its list holds the unit names.
		ListView units = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.recycler);
		assertEquals(Arrays.asList("1单元", "2单元"), rows(units));
		clickRow(units, "2单元");
		assertEquals(Arrays.asList("8层", "星辰设计工作室 品牌与空间设计"), rows(tab.findViewById(R.id.rcv_company)));
		clickRow(tab.findViewById(R.id.rcv_company), "星辰设计工作室");
		// The company page gets the company id in the "id" extra.
		assertEquals("2", next(main, CompanyHomePageActivity.class).getIntent().getStringExtra("id"));
	}

	/**
	 * A refresh that turns my building into one placeholder building with units, while a later
	 * building is chosen: the units show, and after a further refresh the units it has then.
	 */
	@Test
	public void buildingsBecomeUnitsOnARefresh() throws Exception {
		View tab = qilinTab(ADMIN);
		pickBuilding(tab, "B座");
		// Renames the first part to "无" and moves the third company onto floor 104. After the
		// refresh the building shows as one placeholder part, and its units fill the selector
		// while B座 was the one chosen.
		table("parts").get(0).put("name", "无");
		table("companies").get(2).put("floor_id", "104");
		pull(tab.findViewById(R.id.refreshLoadmoreLayout), 300);
		await(() -> rows(tab.findViewById(R.id.rcv_floor)).equals(Arrays.asList("12层", "15层")));
		RecyclerView units = tab.findViewById(R.id.rcv_floors);
		assertEquals(2, units.getAdapter().getItemCount());
		// Moving a second company onto floor 104 leaves a single unit after the next refresh.
		table("companies").get(1).put("floor_id", "104");
		pull(tab.findViewById(R.id.refreshLoadmoreLayout), 300);
		await(() -> rows(tab.findViewById(R.id.rcv_company)).contains("星辰设计工作室 品牌与空间设计"));
		assertEquals(1, units.getAdapter().getItemCount());
	}

	/** A user who joins a company whose building has no floors yet: a refresh shows the building, empty. */
	@Test
	public void joinedABuildingWithoutFloors() throws Exception {
		View tab = qilinTab(NO_BUILDING);
		// Gives this user a company and clears that company's floor, so the refresh finds a
		// building with no floors.
		table("users").get(5).put("company_id", "4");
		table("companies").get(3).put("floor_id", "");
		click(tab.findViewById(R.id.btn_freash));
		await(() -> "2".equals(api.application.getUser_2().getBuilding_id()));
		assertEquals("国贸中心", text(tab.findViewById(R.id.text_title)));
		// With no floors there is nothing to search, and the right title button stays hidden.
		assertFalse(tab.findViewById(R.id.button_title_right).isShown());
	}

	@Test
	public void job6_searchTheCompaniesOfMyBuilding() throws Exception {
		click(qilinTab(ADMIN).findViewById(R.id.button_title_right));
		SearchOfficeBuildActivity search = next(main, SearchOfficeBuildActivity.class);
		type(search.findViewById(R.id.et_build_name), "星辰");
		// Once text is typed the cancel button reads "搜索", and a tap searches. With the box empty
		// it reads "取消" and only closes the screen.
		assertEquals("搜索", text(search.findViewById(R.id.btn_cancle)));
		click(search, R.id.btn_cancle);
		// The search screen finishes itself once it has started the results screen.
		assertTrue(search.isFinishing());
		OfficeBuildActivity found = next(search, OfficeBuildActivity.class);
		await(() -> ((ListView) found.findViewById(R.id.rcv_company)).getAdapter() != null);
		assertEquals("天元大厦", text(found.findViewById(R.id.text_title)));
		assertEquals(Arrays.asList("8层", "星辰设计工作室 品牌与空间设计"), rows(found.findViewById(R.id.rcv_company)));
		// A results screen shows no search button of its own.
		assertFalse(found.findViewById(R.id.button_title_right).isShown());
	}

	@Test
	public void searchWithoutAResultClosesAndAnEmptyBoxCancels() throws Exception {
		View tab = qilinTab(ADMIN);
		click(tab.findViewById(R.id.button_title_right));
		SearchOfficeBuildActivity search = next(main, SearchOfficeBuildActivity.class);
		type(search.findViewById(R.id.et_build_name), "不存在的公司");
		click(search, R.id.btn_cancle);
		OfficeBuildActivity found = next(search, OfficeBuildActivity.class);
		awaitDialog("对不起，无您查询的结果");
		later(2);
		// The finish is checked only after later(2), so it does not happen at the moment the
		// dialog shows.
		assertTrue(found.isFinishing());

		click(tab.findViewById(R.id.button_title_right));
		SearchOfficeBuildActivity again = next(main, SearchOfficeBuildActivity.class);
		assertEquals("取消", text(again.findViewById(R.id.btn_cancle)));
		click(again, R.id.btn_cancle);
		assertTrue(again.isFinishing());
		// An empty box starts no activity.
		assertEquals(null, Shadows.shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void job7_browseAnotherBuildingAndOpenItsCompany() throws Exception {
		NearbyHouseActivity nearby = nearby(ADMIN);
		clickRow(nearby.findViewById(R.id.listview), "国贸中心");
		OfficeBuildActivity other = next(nearby, OfficeBuildActivity.class);
		await(() -> ((ListView) other.findViewById(R.id.rcv_company)).getAdapter() != null);
		assertEquals("国贸中心", text(other.findViewById(R.id.text_title)));
		// Another building's screen hides the part selector.
		assertFalse(other.findViewById(R.id.rcv_floors).isShown());
		assertEquals(Arrays.asList("20层"), rows(other.findViewById(R.id.rcv_floor)));
		clickRow(other.findViewById(R.id.rcv_company), "远航物流");
		assertEquals("4", next(other, CompanyHomePageActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void otherBuildingsForAUserWithoutCompanyAndAnEmptyBuilding() throws Exception {
		NearbyHouseActivity nearby = nearby(NO_BUILDING);
		clickRow(nearby.findViewById(R.id.listview), "国贸中心");
		OfficeBuildActivity other = next(nearby, OfficeBuildActivity.class);
		await(() -> ((ListView) other.findViewById(R.id.rcv_company)).getAdapter() != null);
		clickRow(other.findViewById(R.id.rcv_company), "远航物流");
		// A user without a company only gets a toast, and no company page opens.
		assertEquals("您尚未加入公司，没有权限查看", toast());
		assertEquals(null, Shadows.shadowOf(other).getNextStartedActivity());

		clickRow(nearby.findViewById(R.id.listview), "陆家嘴金融中心");
		OfficeBuildActivity empty = next(nearby, OfficeBuildActivity.class);
		// A building with no floors shows the dialog and then closes.
		awaitDialog("对不起，暂无楼宇信息");
		later(2);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void job8_nearbyBuildingsPagedToTheEnd() throws Exception {
		String token = api.login(ADMIN, "123456").getToken();
		// Nine added buildings plus the existing ones make 12 rows: 10 on the first page and 2
		// after one load-more, nearest first.
		for (int i = 1; i <= 9; i++) {
			String name = "测试楼" + i;
			api.call(w -> w.buildingAdd(token, name, "", "北京市", "116.5", "39.95"));
		}
		NearbyHouseActivity nearby = nearby(ADMIN);
		ListView list = nearby.findViewById(R.id.listview);
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		// The first row ends with the distance from LAT and LNG to that building, here 0.04km.
		assertTrue(rows.get(0), rows.get(0).startsWith("天元大厦 甲级写字楼 地铁直达 北京市朝阳区建国路88号 0.04km"));
		assertTrue(rows.get(1), rows.get(1).startsWith("国贸中心"));
		// A negative pull drags up, which loads the next page. A third page has nothing left, so a
		// toast shows and the count stays at 12.
		pull(nearby.findViewById(R.id.refreshLoadmoreLayout), -300);
		await(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).startsWith("陆家嘴金融中心"));
		pull(nearby.findViewById(R.id.refreshLoadmoreLayout), -300);
		await(() -> "已经到最后啦".equals(toast()));
		assertEquals(12, rows(list).size());
	}

	@Test
	public void job9_searchBuildingsByNameInTheChosenCity() throws Exception {
		NearbyHouseActivity nearby = nearby(ADMIN);
		// The building search needs a city saved under "city_name". Without one, the next test
		// gets a dialog on opening the screen and again on searching.
		XtomSharedPreferencesUtil.save(nearby, "city_name", "北京市");
		click(nearby, R.id.btn_search_build);
		// Opening the search screen finishes the nearby list.
		assertTrue(nearby.isFinishing());
		SearchBuildActivity search = next(nearby, SearchBuildActivity.class);
		type(search.findViewById(R.id.et_build_name), "国贸");
		click(search, R.id.btn_cancle);
		ListView list = search.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("国贸中心"));
		clickRow(list, "国贸中心");
		assertEquals("2", next(search, OfficeBuildActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void searchingBuildingsNeedsACity() throws Exception {
		NearbyHouseActivity nearby = nearby(ADMIN);
		click(nearby, R.id.btn_search_build);
		SearchBuildActivity search = next(nearby, SearchBuildActivity.class);
		awaitDialog("定位失败，请与易查界面手动选择所查询写字楼的城市");
		type(search.findViewById(R.id.et_build_name), "国贸");
		click(search, R.id.btn_cancle);
		awaitDialog("请先选择要搜索的城市或区域");
	}

	@Test
	public void job10_submitANewBuildingAtThePhonesLocation() throws Exception {
		NearbyHouseActivity nearby = nearby(ADMIN);
		AddBuildActivity add = next(click(nearby, R.id.button_title_right), AddBuildActivity.class);
		click(add, R.id.button_title_right);
		// Each tap reports only the first missing field, in the order name, description, address.
		awaitDialog("请输入写字楼名称");
		type(add.findViewById(R.id.et_build_name), "望京SOHO");
		click(add, R.id.button_title_right);
		awaitDialog("请输入写字楼描述");
		type(add.findViewById(R.id.et_build_desc), "地标写字楼");
		click(add, R.id.button_title_right);
		awaitDialog("请选择写字楼地址");

		NewBuildAddressActivity address = next(click(add, R.id.ll_address), NewBuildAddressActivity.class);
		click(address, R.id.tv_location);
		assertEquals("正在定位中......", text(address.findViewById(R.id.tv_location)));
		// The location comes in while the address screen shows its locating text. The screen then
		// closes and hands back the coordinates.
		locate(39.9965, 116.4810);
		assertTrue(address.isFinishing());
		back(address, add);
		// The coordinates come back as lat,lng with six decimals: 39.9965 becomes 39.996500.
		assertEquals("39.996500,116.481000", text(add.findViewById(R.id.et_build_position)));
		click(add, R.id.button_title_right);
		awaitDialog("感谢您提交的信息");
		List<BuildingInfo> found = api.call(w -> w.buildingList(api.application.getUser_2().getToken(), "2",
				"望京,", "1", "0")).page(BuildingInfo.class);
		assertEquals(1, found.size());
		// The server stores the description as the building's tag and the longitude as given.
		assertEquals("地标写字楼", found.get(0).getTag());
		assertEquals("116.481", found.get(0).getLng());
		later(2);
		// The add screen closes after the thanks dialog, and the check runs only after later(2).
		assertTrue(add.isFinishing());
	}

	@Test
	public void aNewBuildingsAddressEditedOnTheMapScreen() throws Exception {
		NearbyHouseActivity nearby = nearby(ADMIN);
		AddBuildActivity add = next(click(nearby, R.id.button_title_right), AddBuildActivity.class);
		NewBuildAddressActivity address = next(click(add, R.id.ll_address), NewBuildAddressActivity.class);
		GetAddressByMapActivity map = next(click(address, R.id.button_title_right), GetAddressByMapActivity.class);
		// The map screen starts at the phone's latitude. The address typed there is passed back
		// through the address screen to the add screen.
		assertEquals(String.valueOf(LAT), text(map.findViewById(R.id.et_lat)));
		type(map.findViewById(R.id.et_address), "北京市朝阳区望京街10号");
		click(map, R.id.button_title_right);
		back(map, address);
		assertTrue(address.isFinishing());
		back(address, add);
		assertEquals("北京市朝阳区望京街10号", text(add.findViewById(R.id.et_build_position)));
	}

	@Test
	public void job11_theAdBannerOpensAnAdAndCloses() throws Exception {
		View tab = qilinTab(ADMIN);
		View banner = tab.findViewById(R.id.fl_ad);
		await(() -> banner.isShown());
		ViewPager pager = tab.findViewById(R.id.autoScrollViewPager);
		// One indicator dot per ad: 2 ads.
		assertEquals(2, ((LinearLayout) tab.findViewById(R.id.ll_point)).getChildCount());
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll position.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = pager.getChildAt(i);
			}
		}
		click(shown);
		AdvertActivity ad = next(main, AdvertActivity.class);
		assertEquals("天元大厦春季市集", text(ad.findViewById(R.id.text_title)));
		// The ad has no url of its own: the page is the server's, which shows the ad.
		String page = Shadows.shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl();
		HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
		// The ad page loads from the server with status 200 and contains the ad's title.
		assertEquals(200, http.getResponseCode());
		assertTrue(new String(http.getInputStream().readAllBytes(), "UTF-8").contains("天元大厦春季市集"));
		click(tab.findViewById(R.id.iv_advert_close));
		// The close button hides the whole banner.
		assertFalse(banner.isShown());
	}

	/** Swiping on through the ads keeps only the pages beside the shown one. */
	@Test
	public void swipingTheAdsKeepsFewPages() throws Exception {
		View tab = qilinTab(ADMIN);
		await(() -> tab.findViewById(R.id.fl_ad).isShown());
		ViewPager pager = tab.findViewById(R.id.autoScrollViewPager);
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		// However far the swipes went, only 3 pages stay as children: the shown page and one on
		// each side of it.
		assertEquals(3, pager.getChildCount());
	}
}
