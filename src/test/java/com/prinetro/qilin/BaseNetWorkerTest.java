/*
 * Drives the real network worker through its requests and logs in at the start of each test to get
 * a token. s.call runs one worker request and returns an Answer. The tests read the Answer's
 * reported events, its sent task, its raw result, and the models parsed out through array or page.
 * Each test gets a fresh ServerSession, so no state held in s carries over to the next test.
 */
package com.prinetro.qilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.ServerSession.Answer;
import com.prinetro.qilin.model.ADinfo;
import com.prinetro.qilin.model.BackImgItem;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.BuildInfo;
import com.prinetro.qilin.model.BuildingInfo;
import com.prinetro.qilin.model.ChatMsg;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.model.CompanyDesc;
import com.prinetro.qilin.model.CompanyDetailInfo;
import com.prinetro.qilin.model.DistrictInfor;
import com.prinetro.qilin.model.EasyInfo;
import com.prinetro.qilin.model.FloorInfo;
import com.prinetro.qilin.model.FollowInfo;
import com.prinetro.qilin.model.NewsInfo;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.model.OfficeBuildInfo;
import com.prinetro.qilin.model.ReplyInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.model.UserInfo;
import com.prinetro.qilin.result.OfficeBuildResult;

/** The real worker against the stand-in server: INIT, login, requests and the parsing of each answer. */
@RunWith(RobolectricTestRunner.class)
public class BaseNetWorkerTest {

	private ServerSession s;

	@Before
	public void startServer() throws Exception {
		s = new ServerSession();
	}

	@After
	public void stopServer() {
		s.stop();
	}

	@Test
	public void initLoginThenAddAndPagedList() throws Exception {
		User user = s.login("13800000001", "123456");
		// After login, the app's init info names this session's server and a page size of 10. The
		// paging checks below depend on that 10.
		assertEquals(s.server.url(), s.application.getSysInitInfo().getSys_web_service());
		assertEquals(10, s.application.getSysInitInfo().getSys_pagesize());
		assertEquals("1", user.getCompany_id());
		assertEquals("102", user.getBuilding_no_id());
		final String token = user.getToken();

		List<String> ids = new ArrayList<String>();
		// Adds 11 posts and keeps their ids in order; ids.get(10) is the newest.
		for (int i = 0; i < 11; i++) {
			final String content = "第" + i + "条动态";
			ids.add(s.call(w -> w.blogAdd(token, content, 0)).array(String.class).get(0));
		}
		// The building had 3 posts: 14 now, newest first, pages of exactly sys_pagesize.
		Answer first = s.call(w -> w.blogList(token, "1", "0", "1", 0));
		// A successful request reports pre, then post, then success.
		assertEquals(Arrays.asList("pre", "post", "success"), first.events);
		// The page number is sent as the request's "page" parameter, and the first page is 0.
		assertEquals("0", first.task.getParams().get("page"));
		List<BlogInfo> page0 = first.page(BlogInfo.class);
		assertEquals(10, page0.size());
		// The newest post is listed first, so the last one added leads page 0.
		assertEquals(ids.get(10), page0.get(0).getId());
		assertEquals("第10条动态", page0.get(0).getContent());
		List<BlogInfo> page1 = s.call(w -> w.blogList(token, "1", "0", "1", 1)).page(BlogInfo.class);
		// 14 posts minus 10 on page 0 leaves 4 here, and the oldest, id "1", comes last.
		assertEquals(4, page1.size());
		assertEquals("1", page1.get(3).getId());
	}

	@Test
	public void arrayResultsHoldTheModels() throws Exception {
		final String token = s.login("13800000001", "123456").getToken();
		// array reads the answer's list, and get(0) takes its single item.
		UserInfo other = s.call(w -> w.clientGet(token, "4")).array(UserInfo.class).get(0);
		assertEquals("赵敏", other.getNickname());
		assertEquals(1, other.getFollowflag());
		CompanyDetailInfo company = s.call(w -> w.companyGet(token, "1")).array(CompanyDetailInfo.class).get(0);
		assertEquals(3, company.getMember_count());
		assertEquals("2", company.getNews_id());
		assertEquals("五月团建活动通知", s.call(w -> w.newsGet(token, "2")).array(NewsInfo.class).get(0).getName());
		BlogInfo blog = s.call(w -> w.blogGet(token, "1")).array(BlogInfo.class).get(0);
		assertEquals(2, blog.getImgItems().size());
		// Reply items carry the id of the reply they answer, so the second reply points to reply
		// 1.
		assertEquals(1, blog.getReplayItems().get(1).getParentid());
		assertEquals(2, blog.getGoodcount());
		// newsAdd answers with the new id as the first array element, and newsGet reads the item
		// back by that id.
		final String newsId = s.call(w -> w.newsAdd(token, "内容", "标题")).array(String.class).get(0);
		assertEquals("标题", s.call(w -> w.newsGet(token, newsId)).array(NewsInfo.class).get(0).getName());
	}

	@Test
	public void pageResultsHoldTheModels() throws Exception {
		final String token = s.login("13800000001", "123456").getToken();
		assertEquals("朝阳区", s.call(w -> w.districtList(token, "1")).page(DistrictInfor.class).get(0).getName());
		assertEquals(2, s.call(w -> w.indexadList("1", "0")).page(ADinfo.class).size());
		// Lists of plain strings parse with String.class.
		assertEquals("互联网", s.call(w -> w.systagList()).page(String.class).get(0));
		assertEquals(4, s.call(w -> w.syscompanyBackimgList()).page(BackImgItem.class).size());
		assertEquals(3, s.call(w -> w.ClientList(token, "1", "0", 0)).page(ClientInfo.class).size());
		assertEquals("赵敏", s.call(w -> w.FollowList(token, "1", "1", 0)).page(FollowInfo.class).get(0).getNickname());
		assertEquals(2, s.call(w -> w.NoticeList(token, "2", 0)).page(NoticeInfo.class).get(0).getKeytype());
		List<ChatMsg> chat = s.call(w -> w.msgList(token, "4", "0")).page(ChatMsg.class);
		// Chat messages come oldest first.
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(chat.get(0).getId(), chat.get(1).getId()));
		List<ReplyInfo> replies = s.call(w -> w.replyList("2", "1", 0)).page(ReplyInfo.class);
		assertEquals("李娜", replies.get(1).getTo_nickname());
		assertEquals("1", s.call(w -> w.easyQuery(token, "设计", "39.90", "116.46", "北京市", 0)).page(EasyInfo.class).get(0).getCompany_num());
		assertEquals("天元大厦", s.call(w -> w.buildingList(token, "1", "116.46,39.90", "1", "0")).page(BuildingInfo.class).get(0).getName());
		assertEquals("企邻科技有限公司", s.call(w -> w.companyList(token, "企邻", "0")).page(CompanyDesc.class).get(0).getName());
		assertEquals(2, s.call(w -> w.newsList(token, "1", "0")).page(NewsInfo.class).size());
	}

	@Test
	public void buildingTreeComesAsOfficeBuildResult() throws Exception {
		final String token = s.login("13800000001", "123456").getToken();
		// This answer is not a list: the result has to be cast to OfficeBuildResult to reach the
		// building tree.
		HemaBaseResult result = s.call(w -> w.buildingGet(token, "", "无", "", "1")).result;
		OfficeBuildInfo tree = ((OfficeBuildResult) result).getOfficeBuildInfo();
		assertEquals("天元大厦", tree.getName());
		BuildInfo a = tree.getChildren().get(0);
		assertEquals("A座", a.getName());
		assertEquals(2, a.getChildren().size());
		// The tree goes building, then part, then the part's first child, then that child's first
		// floor, and each floor holds its companies.
		FloorInfo floor = a.getChildren().get(0).getChildren().get(0);
		assertEquals("12层", floor.getName());
		assertEquals("企邻科技有限公司", floor.getCompanylist().get(0).getName());
		// The second part's first child is named "无", the same value passed as the argument, and
		// it is kept in the tree.
		assertEquals("无", tree.getChildren().get(1).getChildren().get(0).getName());
	}

	@Test
	public void uploadGoesMultipartAndIsServedBack() throws Exception {
		final User user = s.login("13800000002", "123456");
		final File photo = File.createTempFile("avatar", ".jpg");
		// A short byte array that includes non-text values. The served file must match it byte for
		// byte.
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 0, 13, 10, 'q', 'i', 'l', 'i', 'n', (byte) 0xff, (byte) 0xd9 };
		Files.write(photo.toPath(), bytes);
		Answer upload = s.call(w -> w.fileUpload(user.getToken(), "1", user.getId(), "0", "0", "无", photo.getAbsolutePath()));
		// The upload sends orderby as "0".
		assertEquals("0", upload.task.getParams().get("orderby"));
		String avatar = s.call(w -> w.clientGet(user.getToken(), user.getId())).array(UserInfo.class).get(0).getAvatar();
		// Reading the user back gives an avatar url under this server's files/ path, which is then
		// fetched directly.
		assertTrue(avatar, avatar.startsWith(s.server.url() + "files/"));
		InputStream in = new URL(avatar).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			served.write(b);
		}
		in.close();
		assertArrayEquals(bytes, served.toByteArray());
	}

	@Test
	public void refusalsComeAsServerFailures() throws Exception {
		final String token = s.login("13800000006", "123456").getToken();
		// A refused login is an answer from the server, so it ends in failed (not error) and
		// carries the server's message.
		Answer wrong = s.call(w -> w.clientLogin("13800000001", "654321"));
		assertEquals(Arrays.asList("pre", "post", "failed"), wrong.events);
		assertEquals("用户名或密码错误", wrong.result.getMsg());
		// A request with a null token fails with error code 401 and a non-empty message.
		Answer noToken = s.call(w -> w.clientGet(null, "1"));
		assertEquals(401, noToken.result.getError_code());
		assertTrue(noToken.events.contains("failed") && !noToken.result.getMsg().isEmpty());
		// This user gets error code 403 when asking for the building tree.
		assertEquals(403, s.call(w -> w.buildingGet(token, "", "无", "", "1")).result.getError_code());
		assertTrue(s.call(w -> w.companyGet(token, "")).result.getMsg().contains("未加入任何公司"));
		assertTrue(s.call(w -> w.blogGet(token, "99")).result.getMsg().contains("即将访问的页面"));
		// With the server stopped there is no answer at all, which the worker reports as error
		// instead of failed.
		s.server.stop();
		assertEquals(Arrays.asList("pre", "post", "error"), s.call(w -> w.clientGet(token, "1")).events);
	}
}
