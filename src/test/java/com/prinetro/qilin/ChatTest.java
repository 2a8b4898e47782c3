package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinetro.qilin.activity.FakeChatActivity;
import com.prinetro.qilin.activity.FansListActivity;
import com.prinetro.qilin.activity.FollowListActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.activity.SearchPersonActivity;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.ChatMsg;

/** Jobs 34-38: a person's page, shield and report, private chat, follows and fans, people search. */
public class ChatTest extends ScreenTest {

	/** 34: a tap on a poster's avatar opens the page; what the person hides stays empty. */
	@Test
	public void personPage() throws Exception {
		PersonalHomePageActivity page = person(feed(ADMIN), 1);
		await(() -> "李娜".equals(text(page.findViewById(R.id.tv_name))));
		View v = page.getWindow().getDecorView();
		assertEquals("企邻科技有限公司", text(v.findViewById(R.id.tv_company)));
		assertEquals("女", text(v.findViewById(R.id.tv_gender)));
		assertEquals("", text(v.findViewById(R.id.tv_age)));
		assertEquals("产品经理", text(v.findViewById(R.id.tv_post)));
		assertEquals("湖北武汉", text(v.findViewById(R.id.tv_hometown)));
		assertEquals("1", text(v.findViewById(R.id.tv_follow)));
		assertEquals("关注", text(v.findViewById(R.id.tv_follow_p)));
		assertEquals(2, ((android.view.ViewGroup) v.findViewById(R.id.fl_industry)).getChildCount());
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_attention).getVisibility());
	}

	/** 35: 屏蔽其动态 from the page's menu: the page closes, and the person's posts leave my feeds. */
	@Test
	public void shieldPerson() throws Exception {
		PersonalHomePageActivity page = person(feed(ADMIN), 1);
		click(page, R.id.button_title_right);
		choose("屏蔽其动态");
		awaitDialog("屏蔽成功");
		later(2);
		assertTrue(page.isFinishing());
		String token = token(ADMIN);
		List<BlogInfo> feed = api.call(w -> w.blogList(token, "1", "0", "1", 0)).page(BlogInfo.class);
		assertEquals(2, feed.size());
		assertFalse("2".equals(feed.get(0).getClient_id()) || "2".equals(feed.get(1).getClient_id()));
	}

	/** 35: 举报 → a reason: the report reaches the server and the page closes. */
	@Test
	public void reportPerson() throws Exception {
		PersonalHomePageActivity page = person(feed(ADMIN), 1);
		click(page, R.id.button_title_right);
		choose("举报");
		choose("色情暴力");
		awaitDialog("举报成功");
		JSONObject report = table("reports").get(0);
		assertEquals("2", report.getString("keytype"));
		assertEquals("2", report.getString("keyid"));
		assertEquals("1", report.getString("client_id"));
		later(2);
		assertTrue(page.isFinishing());
	}

	/**
	 * 36: 私信 opens the chat in time order, a time shown only 5 minutes after the last one; the
	 * send button follows the text; what I send and what comes back arrive by the 5 s poll.
	 */
	@Test
	public void privateChat() throws Exception {
		FakeChatActivity chat = chatWithZhaoMin();
		assertEquals("赵敏", text(chat.findViewById(R.id.text_title)));
		AdapterView<?> list = list(chat, R.id.listview, 2);
		assertEquals("赵总，下午有空聊聊合作吗？", text(row(list, 0).findViewById(R.id.content)));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.time).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.time).getVisibility());

		type(chat.findViewById(R.id.edittext), "好的，三点见");
		View send = chat.findViewById(R.id.button);
		assertTrue(send.isEnabled());
		click(chat, R.id.button);
		assertFalse(send.isEnabled());
		list(chat, R.id.listview, 3);
		assertEquals("好的，三点见", text(row(list, 2).findViewById(R.id.content)));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.time).getVisibility());
		String zhao = token("13800000004");
		assertEquals("好的，三点见", api.call(w -> w.msgList(zhao, "1", "0")).page(ChatMsg.class).get(2).getContent());

		api.call(w -> w.msgAdd(zhao, "1", "1", "收到"));
		later(5);
		list(chat, R.id.listview, 4);
		assertEquals("收到", text(row(list, 3).findViewById(R.id.content)));
	}

	/** 37: 设置 → 关注 lists the people and, in its other tab, the companies I follow; 粉丝 my fans. */
	@Test
	public void followsAndFans() throws Exception {
		MainActivity main = settings(ADMIN);
		click(shown(main, R.id.ll_follow));
		FollowListActivity follows = next(main, FollowListActivity.class);
		assertEquals("赵敏", text(row(list(follows, R.id.listview, 1), 0).findViewById(R.id.tv_name)));
		click(follows, R.id.btn_company);
		assertEquals("远航物流", text(row(list(follows, R.id.listview, 1), 0).findViewById(R.id.tv_company_name)));
		follows.finish();
		click(shown(main, R.id.ll_fans));
		FansListActivity fans = next(main, FansListActivity.class);
		assertEquals("李娜", text(row(list(fans, R.id.listview, 1), 0).findViewById(R.id.tv_name)));
	}

	/** 38: people search by name (no screen starts it: it is the unused older copy of SearchAddPerson). */
	@Test
	public void searchPeople() throws Exception {
		login(ADMIN);
		SearchPersonActivity search = start(SearchPersonActivity.class, null);
		type(search.findViewById(R.id.et_search), "李");
		assertEquals("搜索", text(search.findViewById(R.id.btn_cancle)));
		click(search, R.id.btn_cancle);
		assertEquals("李娜", text(row(list(search, R.id.listview, 1), 0).findViewById(R.id.tv_person_name)));
	}

	// ---- the rules these jobs rest on ----

	/** A load-more of people keeps to the keyword searched, though the box was edited since. */
	@Test
	public void searchPagesKeepTheirKeyword() throws Exception {
		for (int i = 10; i <= 20; i++) {
			table("users").add(new JSONObject().put("id", "" + i).put("nickname", "李" + i));
		}
		login(ADMIN);
		SearchPersonActivity search = start(SearchPersonActivity.class, null);
		type(search.findViewById(R.id.et_search), "李");
		click(search, R.id.btn_cancle);
		list(search, R.id.listview, 10);
		type(search.findViewById(R.id.et_search), "赵");
		pull(search.findViewById(R.id.refreshLoadmoreLayout), -300);
		list(search, R.id.listview, 12);
	}

	/** My own page: all my fields, no follow bar, no menu; its follows open my list, another's don't. */
	@Test
	public void ownPage() throws Exception {
		MainActivity feed = feed(ADMIN);
		PersonalHomePageActivity mine = person(feed, 2);
		View v = mine.getWindow().getDecorView();
		await(() -> "已婚".equals(text(v.findViewById(R.id.tv_marriage))));
		assertEquals(View.GONE, v.findViewById(R.id.btn_attention).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.button_title_right).getVisibility());
		click(mine, R.id.ll_follow);
		assertEquals(FollowListActivity.class.getName(),
				Shadows.shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		mine.finish();

		PersonalHomePageActivity other = person(feed, 1);
		click(other, R.id.ll_follow);
		assertNull(Shadows.shadowOf(other).getNextStartedActivity());
	}

	/** A tag list with an empty piece ("设计,,阅读") shows its two tags. */
	@Test
	public void tagsWithAnEmptyPiece() throws Exception {
		table("users").get(1).put("taglist", "设计,,阅读");
		PersonalHomePageActivity page = person(feed(ADMIN), 1);
		await(() -> "李娜".equals(text(page.findViewById(R.id.tv_name))));
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.fl_industry)).getChildCount());
	}

	/** A person who shields me: the page reads as gone, its company and 私信 open nothing, and it closes after 2 s. */
	@Test
	public void pageOfOneWhoShieldsMe() throws Exception {
		String li = token("13800000002");
		api.call(w -> w.followOperator(li, "4", "1", "1"));
		PersonalHomePageActivity page = person(feed(ADMIN), 1);
		awaitDialog("个人资料已经删除，无法进行查阅！");
		click(page, R.id.tv_company);
		click(page, R.id.btn_private_letter);
		assertNull(Shadows.shadowOf(page).getNextStartedActivity());
		later(2);
		assertTrue(page.isFinishing());
	}

	/** Older pages pulled down go before, in order and once each; the end is told. */
	@Test
	public void chatPagesMergeInOrder() throws Exception {
		String me = token(ADMIN), zhao = token("13800000004");
		for (int i = 3; i <= 15; i++) {
			final String text = "消息" + i, from = i % 2 == 0 ? zhao : me, to = i % 2 == 0 ? "1" : "4";
			api.call(w -> w.msgAdd(from, to, "1", text));
		}
		FakeChatActivity chat = chatWithZhaoMin();
		AdapterView<?> list = list(chat, R.id.listview, 10);
		assertEquals("消息6", text(row(list, 0).findViewById(R.id.content)));
		toTop(list);
		pull(chat.findViewById(R.id.refreshLoadmoreLayout), 300);
		list(chat, R.id.listview, 15);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 15; i++) {
			shown.add(text(row(list, i).findViewById(R.id.content)));
		}
		assertEquals("赵总，下午有空聊聊合作吗？", shown.get(0));
		assertEquals("下午三点会议室见", shown.get(1));
		for (int i = 2; i < 15; i++) {
			assertEquals("消息" + (i + 1), shown.get(i));
		}
		toTop(list);
		pull(chat.findViewById(R.id.refreshLoadmoreLayout), 300);
		await(() -> "已经到最后啦".equals(toast()));
	}

	/** Once the list has ended its scroll to the newest message, as a user waits, it goes to its top. */
	private static void toTop(AdapterView<?> list) {
		later(1);
		((ListView) list).setSelection(0);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * One poll every 5 s while the chat is shown: a refresh, a message sent while a poll is out, or
	 * leaving and coming back while one is out starts no second chain of polls.
	 */
	@Test
	public void onePollChain() throws Exception {
		FakeChatActivity chat = chatWithZhaoMin();
		AdapterView<?> list = list(chat, R.id.listview, 2);
		int[] polls = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				polls[0]++;
			}
		});
		pull(chat.findViewById(R.id.refreshLoadmoreLayout), 300);
		await(() -> "已经到最后啦".equals(toast()));
		later(5);
		answered(polls, 1);
		type(chat.findViewById(R.id.edittext), "好");
		later(5);
		click(chat, R.id.button);
		answered(polls, 3);
		later(5);
		answered(polls, 4);
		later(5);
		back(chat, chat); // the chat left (home) and shown again
		answered(polls, 6);
		later(5);
		answered(polls, 7);
	}

	/** Waits until the chat's polls have brought count answers in all, and checks that no more come. */
	private static void answered(int[] polls, int count) throws Exception {
		await(() -> polls[0] >= count);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(count, polls[0]);
	}

	/** A message the server refuses (the login has lapsed) is reported. */
	@Test
	public void sendFailureIsTold() throws Exception {
		FakeChatActivity chat = chatWithZhaoMin();
		list(chat, R.id.listview, 2);
		api.call(w -> w.clientLoginout(api.application.getUser_2().getToken()));
		type(chat.findViewById(R.id.edittext), "在吗");
		click(chat, R.id.button);
		awaitDialog("消息发送失败");
	}

	/** Someone who follows nobody and has no fans sees both lists' empty text. */
	@Test
	public void emptyFollowsAndFans() throws Exception {
		MainActivity main = settings(NO_BUILDING);
		click(shown(main, R.id.ll_follow));
		FollowListActivity follows = next(main, FollowListActivity.class);
		await(() -> emptyRow(follows).equals("未关注任何个人"));
		click(follows, R.id.btn_company);
		await(() -> emptyRow(follows).equals("未关注任何公司"));
		follows.finish();
		click(shown(main, R.id.ll_fans));
		FansListActivity fans = next(main, FansListActivity.class);
		await(() -> emptyRow(fans).equals("不存在粉丝"));
	}

	/** A row reused for a company without news, or for a fan without a company, keeps nothing of the last one. */
	@Test
	public void reusedRowsKeepNoEarlierText() throws Exception {
		String mine = token(ADMIN), liu = token(NO_BUILDING);
		api.call(w -> w.followOperator(mine, "2", "2", "1"));
		api.call(w -> w.followOperator(liu, "1", "1", "1"));
		MainActivity main = settings(ADMIN);
		click(shown(main, R.id.ll_follow));
		FollowListActivity follows = next(main, FollowListActivity.class);
		click(follows, R.id.btn_company);
		AdapterView<?> companies = list(follows, R.id.listview, 2);
		assertEquals("星辰设计工作室", texts(companies.getAdapter().getView(0, row(companies, 1), companies)));
		follows.finish();
		click(shown(main, R.id.ll_fans));
		FansListActivity fans = next(main, FansListActivity.class);
		AdapterView<?> people = list(fans, R.id.listview, 2);
		assertEquals("刘洋 自由职业", texts(people.getAdapter().getView(0, row(people, 1), people)));
	}

	/** Swiping on through my page's backgrounds keeps only the pictures beside the shown one. */
	@Test
	public void swipingTheBackgroundsKeepsFewPages() throws Exception {
		PersonalHomePageActivity mine = person(feed(ADMIN), 2);
		ViewPager pager = mine.findViewById(R.id.autoScrollViewPager);
		await(() -> pager.getAdapter() != null);
		for (int i = 0; i < 6; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		assertEquals(3, pager.getChildCount());
	}

	/** The fans of one's company, for someone who has none: a pull on the empty list ends at once. */
	@Test
	public void fansOfNoCompany() throws Exception {
		login(NO_BUILDING);
		FansListActivity fans = start(FansListActivity.class, null);
		await(() -> emptyRow(fans).equals("不存在粉丝"));
		View layout = fans.findViewById(R.id.refreshLoadmoreLayout);
		pull(layout, 300);
		assertFalse(texts(layout), texts(layout).contains("正在刷新"));
	}

	private static String emptyRow(android.app.Activity activity) {
		AdapterView<?> list = shown(activity, R.id.listview);
		return list == null || list.getAdapter() == null || !list.getAdapter().isEmpty() ? "" : text(row(list, 0));
	}

	/** A tap on the avatar of the poster of the feed's row. */
	private PersonalHomePageActivity person(MainActivity feed, int row) throws Exception {
		click(row(list(feed, R.id.listview, 3), row).findViewById(R.id.tv_head_icon));
		return next(feed, PersonalHomePageActivity.class);
	}

	/** 赵敏's page from the feed, then 私信. */
	private FakeChatActivity chatWithZhaoMin() throws Exception {
		PersonalHomePageActivity page = person(feed(ADMIN), 0);
		await(() -> "赵敏".equals(text(page.findViewById(R.id.tv_name))));
		click(page, R.id.btn_private_letter);
		return next(page, FakeChatActivity.class);
	}
}
