package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import xtom.frame.image.load.XtomImageWorker;

import com.hemaapp.hm_FrameWork.view.HemaWebView;
import com.prinetro.qilin.activity.AboutQilinActivity;
import com.prinetro.qilin.activity.AddPersonBackGroudActivity;
import com.prinetro.qilin.activity.AddTagsActivity;
import com.prinetro.qilin.activity.AlbumActivity;
import com.prinetro.qilin.activity.ComplaintSuggestActivity;
import com.prinetro.qilin.activity.InvitationJoinActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.PersonalDataActivity;
import com.prinetro.qilin.activity.PrivacySetActivity;
import com.prinetro.qilin.model.UserInfo;

/** Jobs 41-48: the settings tab, personal data, privacy, complaint, about, cache, invitation, exit. */
public class ProfileTest extends ScreenTest {

	/** 41: the settings tab shows my profile and its counts, and keeps it app-wide. */
	@Test
	public void profileSummary() throws Exception {
		MainActivity main = settings(ADMIN);
		assertEquals("张伟", text(shown(main, R.id.tv_name)));
		assertEquals("企邻科技有限公司", text(shown(main, R.id.tv_company)));
		assertEquals("男", text(shown(main, R.id.tv_gender)));
		assertEquals("32", text(shown(main, R.id.tv_age)));
		assertEquals("已婚", text(shown(main, R.id.tv_marriage)));
		assertEquals("把每件小事做好", text(shown(main, R.id.tv_signature)));
		assertEquals("1", text(shown(main, R.id.tv_follow)));
		assertEquals("1", text(shown(main, R.id.tv_fans)));
		assertEquals("张伟", api.application.getUserInfo().getNickname());
	}

	/** 42: name, gender, marriage, a cleared field and a new tag are saved; the settings tab follows. */
	@Test
	public void editPersonalData() throws Exception {
		MainActivity main = settings(ADMIN);
		PersonalDataActivity data = personalData(main);
		assertEquals("张伟", text(data.findViewById(R.id.et_nickname)));
		type(data.findViewById(R.id.et_nickname), "张大伟");
		click(data, R.id.ll_gender);
		choose("女");
		click(data, R.id.ll_motion_state);
		choose("未婚");
		type(data.findViewById(R.id.et_school), "");
		click(data, R.id.fl_tag);
		AddTagsActivity tags = next(data, AddTagsActivity.class);
		assertEquals(2, ((ViewGroup) tags.findViewById(R.id.fl_all_industry)).getChildCount());
		type(tags.findViewById(R.id.et_tag), "羽毛球");
		click(tags, R.id.btn_add_tag);
		click(tags, R.id.button_title_right);
		back(tags, data);
		assertEquals(3, ((ViewGroup) data.findViewById(R.id.fl_industry)).getChildCount());

		click(data, R.id.button_title_right);
		awaitDialog("保存成功");
		JSONObject me = table("users").get(0);
		assertEquals("张大伟", me.getString("nickname"));
		assertEquals("女", me.getString("sex"));
		assertEquals("0", me.getString("marrage"));
		assertEquals("", me.getString("school"));
		assertEquals("互联网,创业,羽毛球", me.getString("taglist"));
		await(() -> "张大伟".equals(text(shown(main, R.id.tv_name))));
		later(2);
		assertTrue(data.isFinishing());
	}

	/** 42: a photo, cropped, becomes my avatar; a picture from the album joins my backgrounds. */
	@Test
	public void avatarAndBackgrounds() throws Exception {
		PersonalDataActivity data = personalData(settings(ADMIN));
		click(data, R.id.ll_head_icon);
		choose("从相册选择");
		Intent pick = Shadows.shadowOf(data).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.fromFile(new File(PostTest.picture(data).get(0)));
		Shadows.shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = Shadows.shadowOf(data).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		cropped(data, crop);

		click(data, R.id.ll_back_icon);
		AddPersonBackGroudActivity backgrounds = next(data, AddPersonBackGroudActivity.class);
		GridView grid = shown(backgrounds, R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		await(() -> saved(backgrounds, 0) && saved(backgrounds, 1));
		click(row(grid, 2).findViewById(R.id.add));
		choose("从相册选择");
		AlbumActivity album = next(backgrounds, AlbumActivity.class);
		assertEquals(6, album.getIntent().getIntExtra("limitCount", 0));
		album.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", PostTest.picture(album)));
		back(album, backgrounds);
		await(() -> grid.getAdapter().getCount() == 4);
		click(backgrounds, R.id.button_title_right);
		back(backgrounds, data);

		click(data, R.id.button_title_right);
		awaitDialog("保存成功");
		assertNotEquals("u1.png", table("users").get(0).getString("avatar"));
		int backs = 0;
		for (JSONObject img : table("imgs")) {
			backs += "13".equals(img.getString("keytype")) && "1".equals(img.getString("keyid")) ? 1 : 0;
		}
		assertEquals(3, backs);
	}

	/** 43: a privacy row toggled and saved: the flag reaches the server, which then hides the field from others. */
	@Test
	public void privacySettings() throws Exception {
		PersonalDataActivity data = personalData(settings(ADMIN));
		click(data, R.id.ll_privacy_set);
		PrivacySetActivity privacy = next(data, PrivacySetActivity.class);
		assertFalse(((CheckBox) privacy.findViewById(R.id.cb_emotion_state)).isChecked());
		assertTrue(((CheckBox) privacy.findViewById(R.id.cb_age)).isChecked());
		click(privacy, R.id.ll_age);
		click(privacy, R.id.button_title_right);
		awaitDialog("隐私设置成功");
		JSONObject me = table("users").get(0);
		assertEquals("1", me.getString("age_v"));
		assertEquals("1", me.getString("marrage_v"));
		assertEquals("0", me.getString("realname_v"));
		assertEquals("1", api.application.getUser_2().getAge_v());
		String staff = token(STAFF);
		UserInfo seen = api.call(w -> w.clientGet(staff, "1")).array(UserInfo.class).get(0);
		assertEquals("", seen.getAge());
		assertEquals("张伟", seen.getRealname());
		later(2);
		assertTrue(privacy.isFinishing());
	}

	/** 44: a complaint needs text; sent, it reaches the server and the screen closes. */
	@Test
	public void complaint() throws Exception {
		MainActivity main = settings(ADMIN);
		click(shown(main, R.id.fl_complaint_suggest));
		ComplaintSuggestActivity complaint = next(main, ComplaintSuggestActivity.class);
		click(complaint, R.id.button_title_right);
		awaitDialog("请输入投诉建议内容");
		type(complaint.findViewById(R.id.et_content), "电梯高峰期太挤");
		click(complaint, R.id.button_title_right);
		awaitDialog("投诉建议提交成功");
		List<JSONObject> advices = table("advices");
		assertEquals(1, advices.size());
		assertEquals("电梯高峰期太挤", advices.get(0).getString("content"));
		later(2);
		assertTrue(complaint.isFinishing());
	}

	/** 45: 关于企邻 loads the server's about page. */
	@Test
	public void about() throws Exception {
		MainActivity main = settings(ADMIN);
		click(shown(main, R.id.fl_about_qilin));
		AboutQilinActivity about = next(main, AboutQilinActivity.class);
		HemaWebView page = (HemaWebView) about.findViewById(R.id.service);
		assertEquals(server.url() + "webview/parm/aboutus", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	/** 46: 清除缓存 empties the image cache and shows what is left. */
	@Test
	public void clearCache() throws Exception {
		MainActivity main = settings(ADMIN);
		// As a user waits for the pictures: one still loading would be stored after the clearing.
		java.lang.reflect.Field field = XtomImageWorker.class.getDeclaredField("EXECUTOR");
		field.setAccessible(true);
		ThreadPoolExecutor loads = (ThreadPoolExecutor) field.get(null);
		await(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
		click(shown(main, R.id.fl_clean_cache));
		awaitDialog("清除完成");
		assertEquals("0.00KB", text(shown(main, R.id.tv_catch_size)));
	}

	/** 47: 邀请加入 lists the contacts' numbers under the server's invitation; the ticked ones are sent. */
	@Test
	public void inviteContacts() throws Exception {
		Shadows.shadowOf(api.application).grantPermissions(Manifest.permission.READ_CONTACTS);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		MainActivity main = settings(ADMIN);
		click(shown(main, R.id.fl_invitation_join));
		InvitationJoinActivity invite = next(main, InvitationJoinActivity.class);
		await(() -> text(invite.findViewById(R.id.tv_content)).startsWith("张伟邀请你加入企邻"));
		AdapterView<?> contacts = list(invite, R.id.listview, 1);
		assertEquals("13900000009", text(row(contacts, 0).findViewById(R.id.tv_mobile)));
		contacts.performItemClick(row(contacts, 0), 0, 0);
		click(invite, R.id.button_title_right);
		awaitDialog("邀请已发送");
	}

	/** 48: back twice within 2 s asks, and 确定 closes the app. */
	@Test
	public void exitApp() throws Exception {
		MainActivity main = login(ADMIN);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(dialogWith("确定退出当前程序?"));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm("确定退出当前程序?");
		assertTrue(main.isFinishing());
	}

	// ---- the rules these jobs rest on ----

	/** Name and position are needed; leaving unsaved asks first. */
	@Test
	public void personalDataChecks() throws Exception {
		PersonalDataActivity data = personalData(settings(ADMIN));
		type(data.findViewById(R.id.et_nickname), " ");
		click(data, R.id.button_title_right);
		awaitDialog("请输入昵称");
		type(data.findViewById(R.id.et_nickname), "张伟");
		type(data.findViewById(R.id.et_position), "");
		click(data, R.id.button_title_right);
		awaitDialog("请输入职位");
		assertEquals("总经理", table("users").get(0).getString("jobposition"));
		click(data, R.id.button_title_left);
		confirm("您可能尚未修改，确定返回吗?");
		assertTrue(data.isFinishing());
	}

	/** A photo taken for the backgrounds joins them though Android recreated the screen while the camera was open. */
	@Test
	public void backgroundPhotoAfterRecreation() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // no picture from a path without one, as on a device
		PersonalDataActivity data = personalData(settings(ADMIN));
		click(data, R.id.ll_back_icon);
		AddPersonBackGroudActivity backgrounds = next(data, AddPersonBackGroudActivity.class);
		click(row(shown(backgrounds, R.id.gridview), 2).findViewById(R.id.add));
		choose("拍照");
		Intent camera = Shadows.shadowOf(backgrounds).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		AddPersonBackGroudActivity again = recreate(backgrounds);
		cropped(again, camera);
		GridView grid = again.findViewById(R.id.gridview);
		await(() -> grid.getAdapter().getCount() == 4);
	}

	/** A stored tag list with an empty piece ("互联网,,创业") shows its two tags. */
	@Test
	public void tagsWithAnEmptyPiece() throws Exception {
		table("users").get(0).put("taglist", "互联网,,创业");
		PersonalDataActivity data = personalData(settings(ADMIN));
		assertEquals(2, ((ViewGroup) data.findViewById(R.id.fl_industry)).getChildCount());
	}

	private PersonalDataActivity personalData(MainActivity main) throws Exception {
		click(shown(main, R.id.fl_personal_data));
		return next(main, PersonalDataActivity.class);
	}

	/** Answers the system's crop (or camera) screen: the cropped picture (or photo) in its output file. */
	private static void cropped(Activity activity, Intent asked) throws Exception {
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** Whether the grid has kept a local copy of the background at the position (its delete and save need it). */
	private static boolean saved(Activity activity, int position) {
		String name = "hemaapp/qilin/photo_pb" + position + ".png";
		return new File(activity.getExternalCacheDir(), name).exists() || new File(activity.getCacheDir(), name).exists();
	}

	/** The device's media store, as much of it as a camera intent asks: the Uri of its output file. */
	private static class Media extends Contacts {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** The contacts of the device: one with a number. */
	private static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "王五", "139 0000-0009" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
