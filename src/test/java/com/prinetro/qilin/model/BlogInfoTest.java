/*
 * Builds a BlogInfo from one post as JSON and checks that its nested picture, comment and like
 * arrays become lists of model objects. It also checks that a single bad element in a nested array
 * makes the whole constructor fail with DataParseException.
 */
package com.prinetro.qilin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xtom.frame.exception.DataParseException;

/** A post as BLOG_LIST sends it: its pictures, comments and likes come nested in it. */
@RunWith(RobolectricTestRunner.class)
public class BlogInfoTest {

	private static JSONObject post() throws Exception {
		// Two pictures, two comments and one like; the second comment answers the first through
		// parentid 21 and the to_ fields.
		return new JSONObject("{\"id\":\"7\",\"client_id\":\"3\",\"nickname\":\"Li\",\"avatar\":\"\","
				+ "\"company_id\":\"2\",\"name\":\"Qilin\",\"jobposition\":\"\",\"content\":\"hello\","
				+ "\"goodflag\":\"1\",\"goodcount\":\"1\",\"imgcount\":\"2\",\"regdate\":\"2016-05-12 10:31:45\","
				+ "\"imgItems\":[{\"id\":\"11\",\"client_id\":\"3\",\"content\":\"\",\"imgurl\":\"http://h/s1.jpg\","
				+ "\"imgurlbig\":\"http://h/b1.jpg\",\"orderby\":\"0\"},{\"id\":\"12\",\"client_id\":\"3\",\"content\":\"\","
				+ "\"imgurl\":\"http://h/s2.jpg\",\"imgurlbig\":\"http://h/b2.jpg\",\"orderby\":\"1\"}],"
				+ "\"replayItems\":[{\"id\":\"21\",\"client_id\":\"4\",\"nickname\":\"Wang\",\"content\":\"hi\","
				+ "\"parentid\":\"0\",\"to_client_id\":\"\",\"to_nickname\":\"\"},{\"id\":\"22\",\"client_id\":\"3\","
				+ "\"nickname\":\"Li\",\"content\":\"hi back\",\"parentid\":\"21\",\"to_client_id\":\"4\",\"to_nickname\":\"Wang\"}],"
				+ "\"goodItems\":[{\"id\":\"4\",\"nickname\":\"Wang\"}]}");
	}

	@Test
	public void readsNestedLists() throws Exception {
		BlogInfo blog = new BlogInfo(post());
		// regdate keeps the time only to the minute, dropping the seconds sent.
		assertEquals("2016-05-12 10:31", blog.getRegdate());
		assertEquals(2, blog.getImgItems().size());
		assertEquals("http://h/b2.jpg", blog.getImgItems().get(1).getImgurlbig());
		assertEquals(2, blog.getReplayItems().size());
		ReplyInfo answer = blog.getReplayItems().get(1);
		// parentid comes as the string 21 and is read as a number.
		assertEquals(21, answer.getParentid());
		assertEquals("Wang", answer.getTo_nickname());
		assertEquals(1, blog.getGoodItems().size());
		assertEquals("4", blog.getGoodItems().get(0).getId());
		// removeGoodInfo drops the like whose id is 4, leaving the list empty.
		blog.removeGoodInfo("4");
		assertEquals(0, blog.getGoodItems().size());
	}

	@Test
	public void malformedNestedElementFails() throws Exception {
		final JSONObject json = post();
		// A plain string in replayItems cannot be read as a comment object, and the parse fails
		// instead of skipping it.
		json.getJSONArray("replayItems").put("not a comment");
		assertThrows(DataParseException.class, () -> new BlogInfo(json));
	}
}
