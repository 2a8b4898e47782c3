/*
 * Parses one comment into strings plus an int parentid that tells a top-level comment from a
 * reply; to_client_id and to_nickname name the person a reply answers.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 评论: a comment on a post. parentid 0 is a top-level comment; otherwise it answers to_nickname.
 */
public class ReplyInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String nickname;
	private String content;
	private int parentid;
	private String to_client_id;
	private String to_nickname;

	public ReplyInfo(JSONObject jsonObject) throws DataParseException {
		try {
			// A null object leaves the strings null and parentid 0.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				content = get(jsonObject, "content");
				// parentid is read as int only when present; missing or null it stays 0, so such a
				// comment counts as top-level.
				if (!jsonObject.isNull("parentid")) {
					// getInt throws JSONException for a non-numeric value, which fails the whole
					// comment.
					parentid = jsonObject.getInt("parentid");
				}
				to_client_id = get(jsonObject, "to_client_id");
				to_nickname = get(jsonObject, "to_nickname");
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Any value other than 0 marks a reply, whose target is in getTo_nickname and getTo_client_id.
	 */
	public int getParentid() {
		return parentid;
	}

	public String getTo_client_id() {
		return to_client_id;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

	@Override
	public String toString() {
		return "ReplyInfo [id=" + id + ", client_id=" + client_id + ", nickname=" + nickname + ", content="
				+ content + ", parentid=" + parentid + ", to_client_id=" + to_client_id + ", to_nickname="
				+ to_nickname + "]";
	}
}
