package com.prinetro.qilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinetro.qilin.activity.DynamicDetailActivity;
import com.prinetro.qilin.activity.FakeChatActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.fragment.XiaoxiFragment;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.push.PushUtils;

/** Jobs 39, 40 and 49: the notice lists and their dots, deleting notices, push registration. */
public class MessageTest extends ScreenTest {

	/** The dots are kept in a static of XiaoxiFragment: each test starts and ends without any. */
	@Before
	@After
	public void noDots() {
		Arrays.fill(XiaoxiFragment.isShow, false);
	}

	/**
	 * 39: the three notice lists; a row leads where its kind points (a post by its id alone), an
	 * avatar to its sender.
	 */
	@Test
	public void readNotices() throws Exception {
		MainActivity main = login(ADMIN);
		tab(main, R.id.radiobutton2);
		AdapterView<?> system = list(main, R.id.listview, 1);
		assertEquals("李娜关注了你", text(row(system, 0).findViewById(R.id.tv_desc)));
		click(row(system, 0).findViewById(R.id.ll_content));
		assertEquals("2", started(main, PersonalHomePageActivity.class).getStringExtra("id"));

		click(shown(main, R.id.btn_sixin));
		AdapterView<?> letters = list(main, R.id.listview, 1);
		assertEquals("下午三点会议室见", text(row(letters, 0).findViewById(R.id.tv_desc)));
		click(row(letters, 0).findViewById(R.id.ll_content));
		Intent chat = started(main, FakeChatActivity.class);
		assertEquals("4", chat.getStringExtra("to_id"));
		assertEquals("赵敏", chat.getStringExtra("to_nickname"));
		click(row(letters, 0).findViewById(R.id.iv_icon));
		assertEquals("4", started(main, PersonalHomePageActivity.class).getStringExtra("id"));

		click(shown(main, R.id.btn_dongtai));
		AdapterView<?> posts = list(main, R.id.listview, 1);
		assertEquals("李娜评论了你的动态：真好看！", text(row(posts, 0).findViewById(R.id.tv_desc)));
		click(row(posts, 0).findViewById(R.id.ll_content));
		DynamicDetailActivity post = next(main, DynamicDetailActivity.class);
		await(() -> "天元大厦的春天，楼下的玉兰开了。".equals(text(post.findViewById(R.id.tv_dynamic))));
		await(() -> ((ViewGroup) shown(post, R.id.ll_liuyan)).getChildCount() == 2);
	}

	/** 40: a row's delete button, then 编辑 → 全选 → delete: the notices go from the list and the server. */
	@Test
	public void deleteNotices() throws Exception {
		String zhao = token("13800000004");
		api.call(w -> w.followOperator(zhao, "1", "1", "1"));
		MainActivity main = login(ADMIN);
		tab(main, R.id.radiobutton2);
		AdapterView<?> system = list(main, R.id.listview, 2);
		assertEquals("赵敏关注了你", text(row(system, 0).findViewById(R.id.tv_desc)));
		click(row(system, 0).findViewById(R.id.fl_delete));
		awaitDialog("删除操作成功");
		list(main, R.id.listview, 1);
		String token = token(ADMIN);
		assertEquals(1, api.call(w -> w.NoticeList(token, "1", 0)).page(NoticeInfo.class).size());

		click(shown(main, R.id.button_title_right));
		assertEquals("完成", text(shown(main, R.id.button_title_right)));
		assertEquals(View.VISIBLE, row(system, 0).findViewById(R.id.iv_cb).getVisibility());
		View edit = shown(main, R.id.rl_edit);
		click(edit.findViewById(R.id.iv_delete));
		awaitDialog("请选择删除项");
		click(edit.findViewById(R.id.tv_select));
		click(edit.findViewById(R.id.iv_delete));
		await(() -> system.getAdapter().isEmpty());
		assertEquals("不存在系统消息", text(row(system, 0)));
		assertEquals(0, api.call(w -> w.NoticeList(token, "1", 0)).page(NoticeInfo.class).size());
	}

	/** 49: MainActivity binds push, and the device's ids reach the server. */
	@Test
	public void pushRegistration() throws Exception {
		MainActivity main = login(ADMIN);
		JSONObject me = table("users").get(0);
		await(() -> me.optString("channelid").length() > 0);
		assertNotNull(PushUtils.getUserId(main));
		assertEquals(PushUtils.getUserId(main), me.getString("deviceid"));
		assertEquals(PushUtils.getChannelId(main), me.getString("channelid"));
	}

	// ---- the rules these jobs rest on ----

	/**
	 * A push of a kind lights the tab's dot and the kind's dot (an unknown kind nothing); the tab's
	 * dot goes when the tab is shown, a kind's dot when its list is.
	 */
	@Test
	public void pushDotsUntilSeen() throws Exception {
		MainActivity main = login(ADMIN);
		push(main, 7);
		assertEquals(View.GONE, main.findViewById(R.id.fl_msg).getVisibility());
		push(main, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_msg).getVisibility());
		assertArrayEquals(new boolean[] { false, false, true }, XiaoxiFragment.isShow);

		tab(main, R.id.radiobutton2);
		list(main, R.id.listview, 1);
		assertEquals(View.GONE, main.findViewById(R.id.fl_msg).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_point2).getVisibility());
		push(main, 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_point1).getVisibility());
		click(shown(main, R.id.btn_dongtai));
		assertEquals(View.GONE, main.findViewById(R.id.iv_point2).getVisibility());
		click(shown(main, R.id.btn_sixin));
		assertEquals(View.GONE, main.findViewById(R.id.iv_point1).getVisibility());
		assertArrayEquals(new boolean[3], XiaoxiFragment.isShow);
	}

	/** A MainActivity opened on the messages tab holds one messages fragment, not two. */
	@Test
	public void openedOnTheMessagesTab() throws Exception {
		MainActivity main = login(ADMIN);
		MainActivity opened = start(MainActivity.class, new Intent(main, MainActivity.class).putExtra("isMsg", true));
		int messages = 0;
		for (Fragment f : opened.getSupportFragmentManager().getFragments()) {
			messages += f instanceof XiaoxiFragment ? 1 : 0;
		}
		assertEquals(1, messages);
	}

	/** A MainActivity that is closed hears no more pushes: its receiver goes with it. */
	@Test
	public void aClosedMainActivityHearsNoPush() throws Exception {
		login(ADMIN);
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		// Its first tab's answers (ads, building) come in before it closes, not after.
		MainActivity shown = closed.get();
		await(() -> ((ViewPager) shown.findViewById(R.id.autoScrollViewPager)).getAdapter() != null
				&& ((ListView) shown.findViewById(R.id.rcv_company)).getAdapter() != null);
		closed.pause().stop().destroy();
		push(closed.get(), 2);
		assertEquals(View.GONE, closed.get().findViewById(R.id.fl_msg).getVisibility());
	}

	/** The push service's broadcast of a new notice of the kind. */
	private static void push(MainActivity main, int type) {
		main.sendBroadcast(new Intent("com.hemaapp.push.msg").putExtra("type", type));
		ShadowLooper.idleMainLooper();
	}

	/** The intent of the activity that from started next, which must be of the type. */
	private static Intent started(android.app.Activity from, Class<?> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}
}
