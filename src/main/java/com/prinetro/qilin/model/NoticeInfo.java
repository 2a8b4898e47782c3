/*
 * Parses one notice into strings plus two ints, keytype and the deal state, and carries a
 * device-only delete flag for edit mode. keyid has meaning only together with keytype, which says
 * what kind of item it names. The deal state can be overwritten through setDeal after the user
 * acts on a notice.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 消息通知. keytype: 2 post comment, 3 private message / friend request, 5 friend accepted, 6 friend
 * refused, 7 staff invitation, 8 company notice, 9 news comment; keyid is the id of that thing.
 * deal (key "dealflag"): 0 not dealt with, 1 agreed, 2 ignored. delete marks the row in edit mode.
 */
public class NoticeInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private int keytype;
	private String keyid;
	private String from_id;
	private String nickname;
	private String avatar;
	private String content;
	private String regdate;
	private int deal;
	private boolean delete;

	public NoticeInfo(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				// Missing or null keytype leaves 0, which matches none of the listed types.
				if (!jsonObject.isNull("keytype")) {
					keytype = jsonObject.getInt("keytype");
				}
				keyid = get(jsonObject, "keyid");
				from_id = get(jsonObject, "from_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				// The JSON key is dealflag, not deal; absent or null it leaves 0, the
				// not-dealt-with state.
				if (!jsonObject.isNull("dealflag")) {
					deal = jsonObject.getInt("dealflag");
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public int getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	/**
	 * Changes only this local object; nothing here sends the new state to the server.
	 */
	public void setDeal(int deal) {
		this.deal = deal;
	}

	public boolean isDelete() {
		return delete;
	}

	/**
	 * delete is never read from JSON, so every parsed notice starts with it false.
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	@Override
	public String toString() {
		return "NoticeInfo [id=" + id + ", keytype=" + keytype + ", keyid=" + keyid + ", from_id=" + from_id
				+ ", nickname=" + nickname + ", content=" + content + ", regdate=" + regdate + ", deal=" + deal
				+ "]";
	}
}
