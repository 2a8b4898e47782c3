package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.activity.AlbumActivity;
import com.prinetro.qilin.activity.CityActivity;
import com.prinetro.qilin.activity.DynamicDetailActivity;
import com.prinetro.qilin.activity.DynamicListActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.activity.ReleaseDynamicsActivity;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.model.ReplyInfo;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs 24-33: the post feeds, a person's posts, publishing, reading, replies, likes, delete, share, pictures. */
public class PostTest extends ScreenTest {

	/** 24: the 楼内 tab opens on the same-building feed, newest first, with the building's ads. */
	@Test
	public void sameBuildingFeed() throws Exception {
		MainActivity main = feed(ADMIN);
		AdapterView<?> feed = list(main, R.id.listview, 3);
		View first = row(feed, 0);
		assertEquals("赵敏", text(first.findViewById(R.id.tv_name)));
		assertEquals("星辰设计工作室", text(first.findViewById(R.id.tv_company)));
		assertEquals("天元大厦的春天，楼下的玉兰开了。", text(row(feed, 2).findViewById(R.id.tv_dynamic)));
		await(() -> shown(main, R.id.fl_ad) != null);
		String token = token(ADMIN);
		assertEquals(3, api.call(w -> w.blogList(token, "1", "0", "1", 0)).page(BlogInfo.class).size());
	}

	/**
	 * 25: a city chosen in 易查 gives the 同城 feed of the posts shared to it (同步到同城) in every building in
	 * it, its ads, and "加载完成" at its end; a post not shared shows in 同楼 only.
	 */
	@Test
	public void sameCityFeed() throws Exception {
		String token = token(ADMIN);
		for (int i = 0; i < 7; i++) {
			final String text = "第" + i + "条";
			api.call(w -> w.blogAdd(token, text, 1));
		}
		api.call(w -> w.blogAdd(token, "下午三点天台有咖啡，自取", 0));
		MainActivity main = login(ADMIN);
		tab(main, R.id.radiobutton3);
		click(shown(main, R.id.text_title));
		CityActivity city = next(main, CityActivity.class);
		AdapterView<?> cities = list(city, R.id.listview, 2);
		cities.performItemClick(row(cities, 0), 0, 0);
		back(city, main);
		assertEquals("北京市", text(shown(main, R.id.text_title)));

		tab(main, R.id.radiobutton1);
		click(shown(main, R.id.btn_tongcheng));
		AdapterView<?> feed = list(main, R.id.listview, 10);
		assertEquals("第6条", text(row(feed, 0).findViewById(R.id.tv_dynamic)));
		assertEquals("国贸这边今晚有灯光秀。", text(row(feed, 7).findViewById(R.id.tv_dynamic)));
		await(() -> shown(main, R.id.fl_ad) != null);
		((ListView) feed).setSelection(9);
		await(() -> "加载完成".equals(toast()));
		assertEquals(10, feed.getAdapter().getCount());

		click(shown(main, R.id.btn_tonglou));
		AdapterView<?> building = list(main, R.id.listview, 10);
		assertEquals("下午三点天台有咖啡，自取", text(row(building, 0).findViewById(R.id.tv_dynamic)));
	}

	/** 26: 设置 → 个人动态 lists my own posts, with 发布 and a delete icon on each. */
	@Test
	public void myPosts() throws Exception {
		DynamicListActivity posts = myPostList(ADMIN);
		AdapterView<?> list = list(posts, R.id.listview, 1);
		assertEquals("天元大厦的春天，楼下的玉兰开了。", text(row(list, 0).findViewById(R.id.tv_dynamic)));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_delete).getVisibility());
		assertEquals("发布", text(posts.findViewById(R.id.button_title_right)));
	}

	/** 27: 发布 with text, the option ticked and a picture from the album: the post and its picture reach the server. */
	@Test
	public void publishPostWithPicture() throws Exception {
		DynamicListActivity posts = myPostList(ADMIN);
		ReleaseDynamicsActivity release = next(click(posts, R.id.button_title_right), ReleaseDynamicsActivity.class);
		type(release.findViewById(R.id.et_content), "午饭后去天台晒太阳");
		click(release, R.id.tv_release);
		assertTrue(((CheckBox) release.findViewById(R.id.checkbox)).isChecked());
		GridView grid = shown(release, R.id.gridview);
		click(row(grid, 0).findViewById(R.id.add));
		choose("从相册选择");
		AlbumActivity album = next(release, AlbumActivity.class);
		assertEquals(8, album.getIntent().getIntExtra("limitCount", 0));
		album.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", picture(release)));
		back(album, release);
		await(() -> grid.getAdapter().getCount() == 2);

		click(release, R.id.button_title_right);
		awaitDialog("动态发布成功");
		String token = token(ADMIN);
		BlogInfo post = api.call(w -> w.blogList(token, "3", "1", "1", 0)).page(BlogInfo.class).get(0);
		assertEquals("午饭后去天台晒太阳", post.getContent());
		assertEquals(1, post.getImgcount());
		assertEquals("1", table("blogs").get(4).optString("flag"));
		later(2);
		assertTrue(release.isFinishing());
	}

	/** 28: a tap on a post in the feed opens it with its likers and its replies, a reply to a reply shown as such. */
	@Test
	public void readPost() throws Exception {
		DynamicDetailActivity detail = openPost(ADMIN, 2);
		LinearLayout replies = shown(detail, R.id.ll_liuyan);
		await(() -> replies.getChildCount() == 2);
		assertEquals("李娜：真好看！", text(replies.getChildAt(0)));
		assertEquals("张伟 回复 李娜：下班一起去看看", text(replies.getChildAt(1)));
		assertEquals("2", text(detail.findViewById(R.id.tv_zan)));
		assertEquals(2, ((LinearLayout) shown(detail, R.id.ll_zan_person)).getChildCount());
	}

	/** A reply shows as typed: markup in it is text, not markup. */
	@Test
	public void replyMarkupShownAsTyped() throws Exception {
		String token = token("13800000002");
		api.call(w -> w.replyAdd(token, "2", "1", "<b>x</b>", "2"));
		DynamicDetailActivity detail = openPost(ADMIN, 2);
		LinearLayout replies = shown(detail, R.id.ll_liuyan);
		await(() -> replies.getChildCount() == 3);
		assertEquals("李娜 回复 张伟：<b>x</b>", text(replies.getChildAt(2)));
	}

	/**
	 * 29: a comment from the feed's reply bar: the bar hides the tabs, the post is fetched again with
	 * it, and a long press takes it back.
	 */
	@Test
	public void commentFromFeed() throws Exception {
		MainActivity main = feed(ADMIN);
		AdapterView<?> feed = list(main, R.id.listview, 3);
		click(row(feed, 1).findViewById(R.id.btn_meaasge));
		assertEquals(View.GONE, main.findViewById(R.id.radiogroup).getVisibility());
		type(shown(main, R.id.et_reply), "我也去");
		click(main, R.id.btn_send);
		await(() -> ((ViewGroup) row(feed, 1).findViewById(R.id.ll_liuyan)).getChildCount() == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.radiogroup).getVisibility());
		ReplyInfo reply = api.call(w -> w.replyList("2", "2", 0)).page(ReplyInfo.class).get(1);
		assertEquals("我也去", reply.getContent());
		assertEquals(0, reply.getParentid());
		String token = token("13800000002");
		assertEquals("张伟评论了你的动态：我也去",
				api.call(w -> w.NoticeList(token, "2", 0)).page(NoticeInfo.class).get(0).getContent());

		((ViewGroup) row(feed, 1).findViewById(R.id.ll_liuyan)).getChildAt(1).performLongClick();
		confirm("确定删除评论?");
		await(() -> ((ViewGroup) row(feed, 1).findViewById(R.id.ll_liuyan)).getChildCount() == 1);
		assertEquals(1, api.call(w -> w.replyList("2", "2", 0)).page(ReplyInfo.class).size());
	}

	/** 30: the heart likes a post and, tapped again, takes the like back; count and names follow. */
	@Test
	public void likeAndUnlike() throws Exception {
		MainActivity main = feed(ADMIN);
		AdapterView<?> feed = list(main, R.id.listview, 3);
		click(row(feed, 1).findViewById(R.id.iv_zan));
		await(() -> "1".equals(text(row(feed, 1).findViewById(R.id.tv_zan))));
		assertEquals("张伟,", ((TextView) ((ViewGroup) row(feed, 1).findViewById(R.id.ll_zan_person)).getChildAt(0)).getText());
		String token = token(ADMIN);
		assertEquals(1, api.call(w -> w.blogGet(token, "2")).array(BlogInfo.class).get(0).getGoodflag());
		click(row(feed, 1).findViewById(R.id.iv_zan));
		await(() -> "0".equals(text(row(feed, 1).findViewById(R.id.tv_zan))));
		assertEquals(0, api.call(w -> w.blogGet(token, "2")).array(BlogInfo.class).get(0).getGoodcount());
	}

	/** 31: the delete icon of my post asks, then the post goes from the list and the server. */
	@Test
	public void deleteMyPost() throws Exception {
		DynamicListActivity posts = myPostList(ADMIN);
		AdapterView<?> list = list(posts, R.id.listview, 1);
		click(row(list, 0).findViewById(R.id.iv_delete));
		confirm("确定删除此动态吗?");
		awaitDialog("删除操作成功");
		assertTrue(list.getAdapter().isEmpty());
		assertEquals("不存在个人动态", text(row(list, 0)));
		String token = token(ADMIN);
		assertTrue(api.call(w -> w.blogGet(token, "1")).events.contains("failed"));
	}

	/** 32: share hands the post's title, text and link to the system's share chooser. */
	@Test
	public void sharePost() throws Exception {
		MainActivity main = feed(ADMIN);
		AdapterView<?> feed = list(main, R.id.listview, 3);
		click(row(feed, 0).findViewById(R.id.btn_forward));
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("企邻赵敏发布动态", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("星辰设计招实习生，欢迎同楼的同学推荐。\n" + server.url() + "plugins/share/sdk.php?id=3",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** 33: a tap on a post's second picture opens the viewer on it, with both pictures. */
	@Test
	public void bigPictures() throws Exception {
		DynamicDetailActivity detail = openPost(ADMIN, 2);
		ViewGroup pictures = shown(detail, R.id.fl_img);
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		ShowLargePicActivity viewer = next(detail, ShowLargePicActivity.class);
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	// ---- the rules these jobs rest on ----

	/** A post needs content (blanks are none)... */
	@Test
	public void publishNeedsContent() throws Exception {
		ReleaseDynamicsActivity release = next(click(myPostList(ADMIN), R.id.button_title_right),
				ReleaseDynamicsActivity.class);
		type(release.findViewById(R.id.et_content), "   ");
		click(release, R.id.button_title_right);
		awaitDialog("请输入发布的内容");
		assertEquals(4, table("blogs").size());
	}

	/** ...and its poster a company. */
	@Test
	public void publishNeedsCompany() throws Exception {
		DynamicListActivity posts = myPostList(NO_BUILDING);
		click(posts, R.id.button_title_right);
		awaitDialog("未加入公司，不可发布动态");
		assertNull(Shadows.shadowOf(posts).getNextStartedActivity());
	}

	/**
	 * In a post: an empty reply is refused; a tap on a reply's text answers it (parent id, "回复"); a
	 * tap on one's own does nothing; a long press deletes one's own reply only, after asking.
	 */
	@Test
	public void replyToReplyAndDeleteOnlyOwn() throws Exception {
		DynamicDetailActivity detail = openPost(STAFF, 2);
		LinearLayout replies = shown(detail, R.id.ll_liuyan);
		await(() -> replies.getChildCount() == 2);
		tapText((TextView) replies.getChildAt(0));
		click(detail, R.id.btn_send);
		awaitDialog("输入内容不能为空");
		type(detail.findViewById(R.id.et_reply), "同感");
		click(detail, R.id.btn_send);
		await(() -> replies.getChildCount() == 3);
		assertEquals("王强 回复 李娜：同感", text(replies.getChildAt(2)));
		assertEquals(1, api.call(w -> w.replyList("2", "1", 0)).page(ReplyInfo.class).get(2).getParentid());

		tapText((TextView) replies.getChildAt(2));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_send).getVisibility());
		replies.getChildAt(0).performLongClick();
		assertNull(dialogWith("确定删除评论?"));
		replies.getChildAt(2).performLongClick();
		confirm("确定删除评论?");
		await(() -> replies.getChildCount() == 2);
		assertEquals(2, api.call(w -> w.replyList("2", "1", 0)).page(ReplyInfo.class).size());
	}

	/**
	 * Names and replies show as they were typed, markup characters and all: among my own posts and
	 * in the 同楼 and 同城 feeds.
	 */
	@Test
	public void repliesShowAsTyped() throws Exception {
		table("users").get(1).put("nickname", "<b>x</b>");
		table("replies").get(1).put("content", "A&amp;B");
		String typed = "<b>x</b>：真好看！ 张伟 回复 <b>x</b>：A&amp;B";
		MainActivity main = settings(ADMIN);
		click(shown(main, R.id.fl_personal_dynamics));
		DynamicListActivity posts = next(main, DynamicListActivity.class);
		assertEquals(typed, texts(row(list(posts, R.id.listview, 1), 0).findViewById(R.id.ll_liuyan)));
		tab(main, R.id.radiobutton1);
		assertEquals(typed, texts(row(list(main, R.id.listview, 3), 2).findViewById(R.id.ll_liuyan)));
		XtomSharedPreferencesUtil.save(main, "city_name", "北京市");
		click(shown(main, R.id.btn_tongcheng));
		assertEquals(typed, texts(row(list(main, R.id.listview, 3), 2).findViewById(R.id.ll_liuyan)));
	}

	/** Only the author sees the delete icon of a post; deleting closes the post after 2 s. */
	@Test
	public void deleteOnlyOwnPostFromDetail() throws Exception {
		MainActivity main = feed(ADMIN);
		AdapterView<?> feed = list(main, R.id.listview, 3);
		click(row(feed, 0).findViewById(R.id.tv_dynamic));
		DynamicDetailActivity other = next(main, DynamicDetailActivity.class);
		assertEquals(View.GONE, other.findViewById(R.id.iv_delete).getVisibility());
		click(row(feed, 2).findViewById(R.id.tv_dynamic));
		DynamicDetailActivity mine = next(main, DynamicDetailActivity.class);
		click(mine, R.id.iv_delete);
		confirm("确定删除此动态吗?");
		awaitDialog("动态删除成功");
		later(2);
		assertTrue(mine.isFinishing());
		assertEquals(3, table("blogs").size());
	}

	/** A post deleted after its notice came: the post page says so and closes after 2 s. */
	@Test
	public void deletedPostFromNotice() throws Exception {
		MainActivity main = login(ADMIN);
		tab(main, R.id.radiobutton2);
		click(main, R.id.btn_dongtai);
		AdapterView<?> notices = list(main, R.id.listview, 1);
		String token = token(ADMIN);
		api.call(w -> w.blogSaveoperate(token, "1", "1"));
		click(row(notices, 0).findViewById(R.id.ll_content));
		DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
		awaitDialog("动态删除已经删除，无法进行查阅！");
		later(2);
		assertTrue(detail.isFinishing());
	}

	/** Someone else's posts: no 发布, no delete icons. */
	@Test
	public void othersPostsReadOnly() throws Exception {
		MainActivity main = feed(STAFF);
		click(row(list(main, R.id.listview, 3), 2).findViewById(R.id.tv_head_icon));
		PersonalHomePageActivity person = next(main, PersonalHomePageActivity.class);
		click(person, R.id.fl_personal_dynamics);
		DynamicListActivity posts = next(person, DynamicListActivity.class);
		AdapterView<?> list = list(posts, R.id.listview, 1);
		assertEquals(View.GONE, posts.findViewById(R.id.button_title_right).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_delete).getVisibility());
	}

	/** A post longer than 6 lines shows 6 and "全文>", which opens it ("收起>"). */
	@Test
	public void longPostFolds() throws Exception {
		String token = token(ADMIN);
		api.call(w -> w.blogAdd(token, "一\n二\n三\n四\n五\n六\n七\n八\n九", 0));
		MainActivity main = feed(ADMIN);
		AdapterView<?> feed = list(main, R.id.listview, 4);
		assertEquals("全文>", text(row(feed, 0).findViewById(R.id.tv_open)));
		assertEquals(6, ((TextView) row(feed, 0).findViewById(R.id.tv_dynamic)).getMaxLines());
		click(row(feed, 0).findViewById(R.id.tv_open));
		assertEquals("收起>", text(row(feed, 0).findViewById(R.id.tv_open)));
		assertEquals(View.GONE, row(feed, 1).findViewById(R.id.tv_open).getVisibility());
	}

	/** Without a city chosen in 易查 the 同城 feed asks for one and stays empty. */
	@Test
	public void sameCityFeedNeedsCity() throws Exception {
		MainActivity main = feed(ADMIN);
		click(shown(main, R.id.btn_tongcheng));
		awaitDialog("定位失败，请与易查界面手动选择同楼动态的城市");
		AdapterView<?> feed = shown(main, R.id.listview);
		assertTrue(feed.getAdapter().isEmpty());
		assertEquals("不存在同城信息", text(row(feed, 0)));
	}

	/** Settings tab → 个人动态, once the profile has loaded. */
	private DynamicListActivity myPostList(String phone) throws Exception {
		MainActivity main = settings(phone);
		click(shown(main, R.id.fl_personal_dynamics));
		return next(main, DynamicListActivity.class);
	}

	/** The 楼内 feed, then a tap on the text of the post in the row. */
	private DynamicDetailActivity openPost(String phone, int row) throws Exception {
		MainActivity main = feed(phone);
		click(row(list(main, R.id.listview, 3), row).findViewById(R.id.tv_dynamic));
		return next(main, DynamicDetailActivity.class);
	}

	/** Taps the last clickable span of the text: a reply's content, which answers it. */
	private static void tapText(TextView text) {
		ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		spans[spans.length - 1].onClick(text);
		ShadowLooper.idleMainLooper();
	}

	/** A small PNG file, as a picture chosen in the album. */
	static ArrayList<String> picture(Activity activity) throws Exception {
		File file = new File(activity.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new ArrayList<String>(Arrays.asList(file.getPath()));
	}
}
