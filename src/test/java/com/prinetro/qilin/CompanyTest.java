/*
 * Drives the company screens of the app through Robolectric and checks what each screen shows
 * against what the server then holds through the inherited api. Each test logs in as a seeded
 * account (ADMIN, STAFF, NO_BUILDING or a phone number), reaches a page by taps, and waits for its
 * data with await or awaitDialog before asserting. Direct calls such as clientLogin, companyGet,
 * newsList and FollowList then confirm that a tap changed the server and not only the screen. The
 * field main keeps the MainActivity of the current login, so a test can look at its tabs again
 * after an inner page has closed.
 */
package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prinetro.qilin.activity.AddBackGroudActivity;
import com.prinetro.qilin.activity.AddTagsActivity;
import com.prinetro.qilin.activity.CompanyAddressActivity;
import com.prinetro.qilin.activity.CompanyAddressDetailActivity;
import com.prinetro.qilin.activity.CompanyHomePageActivity;
import com.prinetro.qilin.activity.CompanyNewsListActivity;
import com.prinetro.qilin.activity.CreatCompanyActivity;
import com.prinetro.qilin.activity.FansListActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.MyCompanyActivity;
import com.prinetro.qilin.activity.NearbyHouseActivity;
import com.prinetro.qilin.activity.NewsDetailActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.activity.ReleaseNewsActivity;
import com.prinetro.qilin.activity.SearchBuildActivity;
import com.prinetro.qilin.activity.SearchCompanyActivity;
import com.prinetro.qilin.activity.StaffListActivity;
import com.prinetro.qilin.model.CompanyDetailInfo;
import com.prinetro.qilin.model.FollowInfo;
import com.prinetro.qilin.model.NewsInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.model.UserInfo;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Jobs 14-21: a company's home page, following, company news, joining, creating and editing a
 * company, my company, its staff, leaving it. Job 22 (inviting a person) has no screen that starts
 * SearchAddPersonActivity, and job 23 (cancelling a join request) has no sender: neither is reachable.
 */
public class CompanyTest extends ScreenTest {

	/**
	 * Assigned by myCompany, companyPage or the test itself right after login; job21 reads it
	 * after the company page has finished, so it must be set before any page is opened.
	 */
	private MainActivity main;

	/** The account as the server now holds it (its company and role), by a fresh login. */
	private User held(String phone) throws Exception {
		// A new login with the seeded password returns the account as the server holds it now,
		// while the user the app keeps can lag behind (job17 waits for it); the first element of
		// the returned array is that account.
		return api.call(w -> w.clientLogin(phone, "123456")).array(User.class).get(0);
	}

	private String token() {
		// Read on each call because every login replaces the kept user, so calls made with this
		// token act as whoever is logged in at that moment.
		return api.application.getUser_2().getToken();
	}

	/** Logs in, then the settings tab's 我的公司, loaded. */
	private MyCompanyActivity myCompany(String phone) throws Exception {
		main = login(phone);
		// The settings tab's 我的公司 entry opens MyCompanyActivity; next then picks up that started
		// activity.
		click(tab(main, R.id.radiobutton4).findViewById(R.id.fl_my_company));
		MyCompanyActivity page = next(main, MyCompanyActivity.class);
		// Since && binds tighter than ||, the page counts as loaded either when the join panel
		// shows (an account without a company) or when the colleague list has an adapter and the
		// newest news title has text.
		await(() -> page.findViewById(R.id.ll_add_company).isShown()
				|| ((ListView) page.findViewById(R.id.listview)).getAdapter() != null && !text(page.findViewById(R.id.tv_news_title)).isEmpty());
		return page;
	}

	/** Logs in; the company of the Qilin tab's first floor, or of B座 when asked, opened and loaded. */
	private CompanyHomePageActivity companyPage(String phone, boolean buildingB) throws Exception {
		main = login(phone);
		View tab = tab(main, R.id.radiobutton0);
		// The company list gets its adapter only after the floors load, so the B座 tap and the item
		// click below wait for it.
		await(() -> ((ListView) tab.findViewById(R.id.rcv_company)).getAdapter() != null);
		if (buildingB) {
			RecyclerView buildings = tab.findViewById(R.id.rcv_floors);
			// The second row of the horizontal building list switches the company list to B座; the
			// first row is the building shown by default.
			click(buildings.getChildAt(1).findViewById(R.id.rl_build));
		}
		ListView companies = tab.findViewById(R.id.rcv_company);
		// Position 0 is the floor's own row, so position 1 is the first company; no view or id is
		// needed for the click to reach the list's item listener.
		companies.performItemClick(null, 1, 0); // the first company, below its floor's row
		CompanyHomePageActivity page = next(main, CompanyHomePageActivity.class);
		// The title reads 公司主页 until the company's data arrives, so a changed title means the page
		// has loaded.
		await(() -> !text(page.findViewById(R.id.text_title)).equals("公司主页"));
		return page;
	}

	/** Whether the picture has loaded (its placeholder replaced). */
	private static boolean loaded(View image) {
		Drawable picture = ((ImageView) image).getDrawable();
		// Robolectric's shadow drawable reports -1 when it was not made from a resource, so a
		// placeholder, which comes from a resource, never counts as loaded.
		return picture != null && Shadows.shadowOf(picture).getCreatedFromResId() == -1;
	}

	@Test
	public void job14_myCompanysHomePage() throws Exception {
		CompanyHomePageActivity page = companyPage(ADMIN, false);
		assertEquals("企邻科技有限公司", text(page.findViewById(R.id.text_title)));
		assertEquals("天元大厦A座1单元12层", text(page.findViewById(R.id.tv_company_location)));
		assertEquals("连接楼里的每一个人", text(page.findViewById(R.id.tv_company_signature)));
		assertEquals("企邻科技专注于写字楼社区服务。", text(page.findViewById(R.id.tv_company_profile)));
		assertEquals("互联网 创业", texts(page.findViewById(R.id.fl_company_industry)));
		// On the page of one's own company the follow button stays hidden.
		assertFalse(page.findViewById(R.id.btn_attention).isShown());
		ListView news = page.findViewById(R.id.listview);
		await(() -> news.getAdapter() != null);
		assertEquals(2, rows(news).size());
		assertTrue(rows(news).get(0).contains("五月团建活动通知"));

		click(page, R.id.btn_call);
		// The confirm dialog shows the number; after the confirm, the next started intent must be
		// ACTION_CALL with a tel: URI of that same number.
		confirm("010-65550001");
		Intent call = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65550001", call.getDataString());
		// The fans entry opens FansListActivity; the news row clicked next still opens from the
		// company page, not from the fans list.
		next(click(page, R.id.ll_fans), FansListActivity.class);
		clickRow(news, "企邻科技完成新一轮融资");
		NewsDetailActivity detail = next(page, NewsDetailActivity.class);
		await(() -> !text(detail.findViewById(R.id.tv_news_content)).isEmpty());
		assertEquals("本轮融资将用于产品研发与社区运营。", text(detail.findViewById(R.id.tv_news_content)));
	}

	@Test
	public void aCompanyThatIsGoneClosesItsPage() throws Exception {
		main = login(ADMIN);
		CompanyHomePageActivity page = start(CompanyHomePageActivity.class,
				new Intent(main, CompanyHomePageActivity.class).putExtra("id", "99"));
		awaitDialog("即将访问的页面不存在或已被删除");
		// The page closes only after its 2 s delay, so finishing is checked after later(2).
		later(2);
		assertTrue(page.isFinishing());
	}

	@Test
	public void job15_followAndUnfollowACompany() throws Exception {
		// B座's first company is one ADMIN does not follow, so the page starts at 0 fans and the 关注
		// label.
		CompanyHomePageActivity page = companyPage(ADMIN, true);
		assertEquals("蓝海咨询", text(page.findViewById(R.id.text_title)));
		assertEquals("0", text(page.findViewById(R.id.tv_fans_number)));
		assertEquals("关注", text(page.findViewById(R.id.tv_attention)));
		click(page, R.id.btn_attention);
		awaitDialog("关注成功");
		assertEquals("1", text(page.findViewById(R.id.tv_fans_number)));
		List<FollowInfo> followed = api.call(w -> w.FollowList(token(), "2", "1", 0)).page(FollowInfo.class);
		// The new follow comes first in the company follow list.
		assertEquals("蓝海咨询", followed.get(0).getNickname());
		click(page, R.id.btn_attention);
		awaitDialog("取消关注成功");
		assertEquals("0", text(page.findViewById(R.id.tv_fans_number)));
		assertEquals("关注", text(page.findViewById(R.id.tv_attention)));
		// After unfollowing, the one company left is the follow ADMIN already had, so the count
		// proves the new one is gone without touching the old one.
		assertEquals(1, api.call(w -> w.FollowList(token(), "2", "1", 0)).page(FollowInfo.class).size());
	}

	@Test
	public void job15_followAColleagueFromMyCompany() throws Exception {
		MyCompanyActivity company = myCompany(ADMIN);
		clickRow(company.findViewById(R.id.listview), "王强");
		PersonalHomePageActivity person = next(company, PersonalHomePageActivity.class);
		// The title turns to the colleague's name only once the page has loaded, so the fan count
		// is read after that.
		await(() -> text(person.findViewById(R.id.text_title)).equals("王强"));
		assertEquals("0", text(person.findViewById(R.id.tv_fans)));
		click(person, R.id.btn_follow);
		awaitDialog("关注成功");
		assertEquals("1", text(person.findViewById(R.id.tv_fans)));
		// The server's fans_count for the colleague must rise with the page's number, not just the
		// label.
		assertEquals("1", api.call(w -> w.clientGet(token(), "3")).array(UserInfo.class)
				.get(0).getFans_count());
	}

	@Test
	public void job16_publishReadAndDeleteCompanyNews() throws Exception {
		MyCompanyActivity company = myCompany(ADMIN);
		assertEquals("五月团建活动通知", text(company.findViewById(R.id.tv_news_title)));
		CompanyNewsListActivity list = next(click(company, R.id.fl_more_news), CompanyNewsListActivity.class);
		ListView news = list.findViewById(R.id.listview);
		await(() -> news.getAdapter() != null);
		assertEquals(2, rows(news).size());
		ReleaseNewsActivity release = next(click(list, R.id.button_title_right), ReleaseNewsActivity.class);
		type(release.findViewById(R.id.et_title), "六月读书会");
		click(release, R.id.button_title_right);
		// A title alone is refused: both title and content are needed before anything is sent.
		awaitDialog("请输入标题及内容");
		type(release.findViewById(R.id.et_content), "每周三晚七点，三楼会议室。");
		click(release, R.id.button_title_right);
		awaitDialog("发布新闻成功");
		// The new item is first in the server's list, ahead of the two seeded ones.
		List<NewsInfo> held = api.call(w -> w.newsList(token(), "1", "0")).page(NewsInfo.class);
		assertEquals("六月读书会", held.get(0).getName());
		later(2);
		back(release, list);
		// After 2 s the release page is left, and the list behind it reloads from the server, so
		// it must reach three rows.
		await(() -> rows(news).size() == 3);

		clickRow(news, "六月读书会");
		NewsDetailActivity detail = next(list, NewsDetailActivity.class);
		await(() -> !text(detail.findViewById(R.id.tv_news_content)).isEmpty());
		assertEquals("每周三晚七点，三楼会议室。", text(detail.findViewById(R.id.tv_news_content)));
		click(detail, R.id.tv_delete);
		awaitDialog("新闻删除成功！");
		// Delete leaves the server with the two seeded items again; the detail page closes 2 s
		// later.
		assertEquals(2, api.call(w -> w.newsList(token(), "1", "0")).page(NewsInfo.class).size());
		later(2);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void staffPublishNoNewsAndTheServerRefusesTheirDelete() throws Exception {
		MyCompanyActivity company = myCompany(STAFF);
		CompanyNewsListActivity list = next(click(company, R.id.fl_more_news), CompanyNewsListActivity.class);
		// Staff get no publish button on the news list.
		assertFalse(list.findViewById(R.id.button_title_right).isShown());
		ListView news = list.findViewById(R.id.listview);
		await(() -> news.getAdapter() != null);
		clickRow(news, "五月团建活动通知");
		NewsDetailActivity detail = next(list, NewsDetailActivity.class);
		// The delete control still reacts for staff; the server refuses it, and the count below
		// shows nothing was removed.
		click(detail, R.id.tv_delete);
		awaitDialog("没有权限");
		assertEquals(2, api.call(w -> w.newsList(token(), "1", "0")).page(NewsInfo.class).size());
	}

	@Test
	public void job17_joinACompanyFromTheQilinTab() throws Exception {
		main = login(NO_BUILDING);
		View tab = tab(main, R.id.radiobutton0);
		await(() -> tab.findViewById(R.id.ll_add_company).isShown());
		// An account without a company sees the join panel and no title button on the Qilin tab.
		assertFalse(tab.findViewById(R.id.button_title_right).isShown());
		SearchCompanyActivity search = next(click(main, R.id.btn_add_company), SearchCompanyActivity.class);
		type(search.findViewById(R.id.et_build_name), "远航");
		ListView suggestions = search.findViewById(R.id.listview_keyword);
		await(() -> suggestions.isShown());
		// Typing shows a suggestion list of matching company names; only one seeded company
		// contains the keyword.
		assertEquals(Arrays.asList("远航物流"), rows(suggestions));
		// The button with id btn_cancle runs the full search on this screen, filling the result
		// list.
		click(search, R.id.btn_cancle);
		ListView found = search.findViewById(R.id.listview);
		await(() -> found.getAdapter() != null);
		clickRow(found, "远航物流");
		// A tap on a result joins that company at once, with no confirm step.
		awaitDialog("您已成功加入该公司");
		// The server now holds the new company for the account, read by a fresh login.
		assertEquals("4", held(NO_BUILDING).getCompany_id());
		// The Qilin tab reloads; finding no building on the kept user, it logs in again.
		await(() -> "2".equals(api.application.getUser_2().getBuilding_id()));
		// Once the kept user has its building, the tab title shows that building's name.
		assertEquals("国贸中心", text(tab.findViewById(R.id.text_title)));
		later(2);
		assertTrue(search.isFinishing());
		assertEquals(MainActivity.class.getName(), // singleTask: the MainActivity behind comes forward
				Shadows.shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSearchWithoutCompaniesOffersANewOne() throws Exception {
		main = login(NO_BUILDING);
		View tab = tab(main, R.id.radiobutton0);
		await(() -> tab.findViewById(R.id.ll_add_company).isShown());
		SearchCompanyActivity search = next(click(main, R.id.btn_add_company), SearchCompanyActivity.class);
		type(search.findViewById(R.id.et_build_name), "不存在的公司");
		click(search, R.id.btn_cancle);
		// With no result the no-company panel shows, offering to create one.
		await(() -> search.findViewById(R.id.ll_no_company).isShown());
		next(click(search, R.id.btn_new_company), CreatCompanyActivity.class);
		// Starting the create screen finishes the search page.
		assertTrue(search.isFinishing());
	}

	/** A search without companies takes away the companies that an earlier search found. */
	@Test
	public void aSearchWithoutCompaniesClearsTheEarlierOnes() throws Exception {
		main = login(NO_BUILDING);
		SearchCompanyActivity search = start(SearchCompanyActivity.class, null);
		type(search.findViewById(R.id.et_build_name), "远航");
		click(search, R.id.btn_cancle);
		ListView found = search.findViewById(R.id.listview);
		await(() -> found.getAdapter() != null);
		type(search.findViewById(R.id.et_build_name), "不存在的公司");
		click(search, R.id.btn_cancle);
		await(() -> search.findViewById(R.id.ll_no_company).isShown());
		// The result list's adapter is kept across searches, so its rows must drop to zero rather
		// than keep the earlier company.
		assertEquals(0, rows(found).size());
	}

	@Test
	public void job18_createACompanyInANearbyBuilding() throws Exception {
		MyCompanyActivity company = myCompany(NO_BUILDING);
		assertTrue(company.findViewById(R.id.ll_add_company).isShown());
		CreatCompanyActivity create = next(click(company, R.id.btn_new_company), CreatCompanyActivity.class);
		click(create, R.id.button_title_right);
		// The checks run in order: the name first, then the address.
		awaitDialog("请输入公司名称");
		type(create.findViewById(R.id.et_name), "晨光书店");
		click(create, R.id.button_title_right);
		awaitDialog("请选择公司地址");

		// A location near the seeded buildings lets the nearby list find them.
		locate(39.9095, 116.4590);
		NearbyHouseActivity nearby = next(click(create, R.id.tv_address), NearbyHouseActivity.class);
		ListView buildings = nearby.findViewById(R.id.listview);
		await(() -> buildings.getAdapter() != null);
		clickRow(buildings, "国贸中心");
		CompanyAddressActivity address = next(nearby, CompanyAddressActivity.class);
		// For this building the 楼号 and 单元 rows stay hidden, so only the floor and the room are
		// asked for.
		await(() -> text(address.findViewById(R.id.text_title)).equals("国贸中心") && !address.findViewById(R.id.ll_louhao).isShown());
		assertFalse(address.findViewById(R.id.ll_danyuan).isShown());
		click(address, R.id.button_title_right);
		// Confirming with no floor chosen is refused with the same message that names all three
		// fields.
		awaitDialog("请确定楼号、单元、楼层均已选择");
		CompanyAddressDetailActivity floors = next(click(address, R.id.ll_louceng), CompanyAddressDetailActivity.class);
		// The floor picker offers just this building's two floors.
		assertEquals(Arrays.asList("3层", "20层"), rows(floors.findViewById(R.id.listview)));
		clickRow(floors.findViewById(R.id.listview), "3层");
		back(floors, address);
		assertEquals("3层", text(address.findViewById(R.id.tv_louceng)));
		type(address.findViewById(R.id.et_fangjian), "301");
		click(address, R.id.button_title_right);
		back(address, create);
		// The address built for the company ends with the floor name and the room typed.
		assertTrue(text(create.findViewById(R.id.tv_address)).endsWith("3层301"));

		click(create, R.id.button_title_right);
		awaitDialog("公司创建成功");
		User held = held(NO_BUILDING);
		// The creator becomes the company's role-1 member, the role that job20 hands over.
		assertEquals("1", held.getCompany_role());
		CompanyDetailInfo saved = api.call(w -> w.companyGet(token(), held.getCompany_id()))
				.array(CompanyDetailInfo.class).get(0);
		assertEquals("晨光书店", saved.getName());
		// The company is saved on the floor chosen, and 2 s later the create page closes and
		// MainActivity comes forward.
		assertEquals("203", saved.getFloor_id());
		later(2);
		assertTrue(create.isFinishing());
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(create).getNextStartedActivity().getComponent().getClassName());
	}

	/** For a new company, the empty row of the nearby buildings and of a search by name opens nothing. */
	@Test
	public void noBuildingToPickForANewCompany() throws Exception {
		main = login(NO_BUILDING);
		// With the buildings table emptied, both the nearby list and the search by name answer
		// with their empty row.
		table("buildings").clear();
		// The nearby screen reads the city from the shared preferences, so one is saved before it
		// starts.
		XtomSharedPreferencesUtil.save(main, "city_name", "北京市");
		NearbyHouseActivity nearby = start(NearbyHouseActivity.class,
				new Intent(main, NearbyHouseActivity.class).putExtra("type", "creat_company"));
		ListView buildings = nearby.findViewById(R.id.listview);
		await(() -> buildings.getAdapter() != null);
		clickRow(buildings, "抱歉,不存附近的楼");
		// Clicking the empty row must neither pick anything nor close the screen; the same holds
		// for the search screen below.
		assertFalse(nearby.isFinishing());
		SearchBuildActivity search = next(click(nearby, R.id.btn_search_build), SearchBuildActivity.class);
		type(search.findViewById(R.id.et_build_name), "国贸");
		click(search, R.id.btn_cancle);
		ListView found = search.findViewById(R.id.listview);
		await(() -> found.getAdapter() != null);
		clickRow(found, "抱歉,不存在写字楼");
		assertFalse(search.isFinishing());
	}

	@Test
	public void job18_editMyCompanyAndItsTags() throws Exception {
		MyCompanyActivity company = myCompany(ADMIN);
		CreatCompanyActivity edit = next(click(company, R.id.fl_company), CreatCompanyActivity.class);
		// Opened from my company, the create screen acts as the editor, filled with the company's
		// data.
		assertEquals("编辑公司", text(edit.findViewById(R.id.text_title)));
		assertEquals("企邻科技有限公司", text(edit.findViewById(R.id.et_name)));
		type(edit.findViewById(R.id.et_selfsign), "让同楼的人彼此相识");

		AddTagsActivity tags = next(click(edit, R.id.tv_tags), AddTagsActivity.class);
		click(tags, R.id.btn_add_tag);
		// An empty tag is refused before anything is added.
		awaitDialog("请输入自定义标签内容");
		type(tags.findViewById(R.id.et_tag), "创业");
		click(tags, R.id.btn_add_tag);
		// 创业 is already one of the company's tags, so it is refused as a duplicate.
		awaitDialog("不可输入重复标签");
		ViewGroup platform = tags.findViewById(R.id.fl_system_industry);
		// The platform tags load later; the loop below taps only the one reading 金融.
		await(() -> platform.getChildCount() == 8);
		for (int i = 0; i < platform.getChildCount(); i++) {
			if (texts(platform.getChildAt(i)).equals("金融")) {
				click(platform.getChildAt(i));
			}
		}
		type(tags.findViewById(R.id.et_tag), "社区");
		click(tags, R.id.btn_add_tag);
		click(tags, R.id.button_title_right);
		back(tags, edit);
		// The tags keep their order: the company's own first, then the ones added, in the order
		// added.
		assertEquals("互联网,创业,金融,社区", text(edit.findViewById(R.id.tv_tags)));

		// The backgrounds: the company's own picture kept, the system's second one added.
		AddBackGroudActivity backgrounds = next(click(edit, R.id.tv_backgroud), AddBackGroudActivity.class);
		AdapterView<?> system = backgrounds.findViewById(R.id.gv_system_default);
		AdapterView<?> own = backgrounds.findViewById(R.id.gridview);
		// The clicks wait for all four system pictures and for the second system and the company's
		// own picture to load.
		await(() -> system.getChildCount() == 4 && loaded(system.getChildAt(1).findViewById(R.id.iv))
				&& loaded(own.getChildAt(0).findViewById(R.id.imageview)));
		click(system.getChildAt(1).findViewById(R.id.cb));
		click(backgrounds, R.id.button_title_right);
		back(backgrounds, edit);
		// The company's own picture is kept, and the checked system picture makes two.
		assertEquals("2张背景图", text(edit.findViewById(R.id.tv_backgroud)));

		click(edit, R.id.button_title_right);
		awaitDialog("公司信息保存成功");
		CompanyDetailInfo saved = api.call(w -> w.companyGet(token(), "1")).array(CompanyDetailInfo.class).get(0);
		assertEquals("让同楼的人彼此相识", saved.getSelfsign());
		assertEquals("互联网,创业,金融,社区", saved.getTaglist());
		// Editing leaves the floor as it was; only the fields changed are saved anew.
		assertEquals("103", saved.getFloor_id());
		assertEquals(2, saved.getImgItems().size());
		// The second saved picture is the system one checked, after the kept picture.
		assertTrue(saved.getImgItems().get(1).getImgurl().endsWith("sys2.png"));
	}

	@Test
	public void job19_myCompanyOverview() throws Exception {
		MyCompanyActivity company = myCompany(ADMIN);
		assertEquals("企邻科技有限公司", text(company.findViewById(R.id.tv_name)));
		assertEquals("连接楼里的每一个人", text(company.findViewById(R.id.tv_company)));
		// The fan count of the company starts at zero in the seed.
		assertEquals("0", text(company.findViewById(R.id.tv_fans_count)));
		List<String> colleagues = rows(company.findViewById(R.id.listview));
		assertEquals(3, colleagues.size());
		// The list's string goes with the assertion so a failure shows the rows.
		assertTrue(colleagues.toString(), colleagues.get(1).contains("李娜"));
		next(click(company, R.id.btn_new_detail), NewsDetailActivity.class);
		next(click(company, R.id.ll_fans), FansListActivity.class);
	}

	/** My company not loaded: its news list still opens, for my company; its editor waits for its data. */
	@Test
	public void myCompanyNotLoaded() throws Exception {
		main = login(ADMIN);
		// With the server stopped, the company fetch fails and the page holds no company data.
		api.stop();
		MyCompanyActivity company = start(MyCompanyActivity.class, null);
		awaitDialog("获取公司信息失败");
		CompanyNewsListActivity list = next(click(company, R.id.fl_more_news), CompanyNewsListActivity.class);
		// The news list still opens, taking the company id from the logged-in user.
		assertEquals("1", list.getIntent().getStringExtra("id"));
		click(company, R.id.fl_company);
		// The editor needs the company's data, so without it the tap starts nothing.
		assertEquals(null, Shadows.shadowOf(company).getNextStartedActivity());
	}

	@Test
	public void job20_handTheSuperAdminRoleToAnAdmin() throws Exception {
		MyCompanyActivity company = myCompany(ADMIN);
		click(company, R.id.button_title_right);
		choose("转让超级管理员");
		StaffListActivity staff = next(company, StaffListActivity.class);
		assertEquals("转让管理员", text(staff.findViewById(R.id.text_title)));
		ListView admins = staff.findViewById(R.id.listview);
		await(() -> admins.getAdapter() != null);
		// Only the other admin is offered; staff members are not listed for the transfer.
		assertEquals(1, rows(admins).size());
		clickRow(admins, "李娜");
		confirm("是否将管理员转让于李娜");
		awaitDialog("转让管理员成功");
		assertEquals("1", held("13800000002").getCompany_role());
		assertEquals("2", held(ADMIN).getCompany_role());
		// The roles swap on the server, and the user the app keeps is updated to its new role too.
		assertEquals("2", api.application.getUser_2().getCompany_role());
	}

	@Test
	public void job20_removeAColleagueFromTheCompany() throws Exception {
		// A nickname with angle brackets must show as typed in the confirm text.
		table("users").get(2).put("nickname", "王强<Q>");
		MyCompanyActivity company = myCompany(ADMIN);
		click(company, R.id.button_title_right);
		choose("移除管理员");
		StaffListActivity staff = next(company, StaffListActivity.class);
		ListView colleagues = staff.findViewById(R.id.listview);
		await(() -> colleagues.getAdapter() != null);
		// The removal list holds the two colleagues, leaving out the one who removes.
		assertEquals(2, rows(colleagues).size());
		clickRow(colleagues, "王强");
		confirm("是否将王强<Q>移出公司");
		awaitDialog("移除管理员成功");
		assertEquals(1, rows(colleagues).size());
		// The removed colleague's company id on the server becomes empty.
		assertEquals("", held(STAFF).getCompany_id());
	}

	@Test
	public void job21_staffLeaveTheCompany() throws Exception {
		MyCompanyActivity company = myCompany(STAFF);
		click(company, R.id.button_title_right);
		choose("离职");
		awaitDialog("离职成功");
		assertEquals("", held(STAFF).getCompany_id());
		// Leaving clears the company both on the server and on the user the app keeps.
		assertEquals("", api.application.getUser_2().getCompany_id());
		later(2);
		assertTrue(company.isFinishing());
		View tab = tab(main, R.id.radiobutton0);
		// After the page has closed, the Qilin tab of the same MainActivity shows the join panel
		// again.
		await(() -> tab.findViewById(R.id.ll_add_company).isShown());
	}

	@Test
	public void aSuperAdminWithColleaguesCannotLeave() throws Exception {
		MyCompanyActivity company = myCompany(ADMIN);
		click(company, R.id.button_title_right);
		choose("离职");
		// A super admin with colleagues is refused until the role is handed on, and the server
		// keeps the company.
		awaitDialog("需将超级管理员身份转让给他人，方可离开公司");
		assertEquals("1", held(ADMIN).getCompany_id());
	}

	@Test
	public void theSoleMemberConfirmsLeaving() throws Exception {
		MyCompanyActivity company = myCompany("13800000005");
		click(company, R.id.button_title_right);
		choose("离职");
		// The sole member of a company, with no one to hand the role to, is asked to confirm and
		// then leaves.
		confirm("确定离职吗?");
		awaitDialog("离职成功");
		assertEquals("", held("13800000005").getCompany_id());
	}
}
