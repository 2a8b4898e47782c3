/*
 * Represents a like, either made on the device from a nickname and id or parsed from the server's
 * JSON; both paths fill the same two fields.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 点赞: a like on a post; id is the liker's client id.
 */
public class GoodInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nickname;
	private String id;

	/**
	 * Takes both values as given, without checks or logging.
	 */
	public GoodInfo(String nickname, String id) {
		this.nickname = nickname;
		this.id = id;
	}

	public GoodInfo(JSONObject jsonObject) throws DataParseException {
		try {
			// A null object leaves both fields null.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				nickname = get(jsonObject, "nickname");
				log_i(toString());
			}
		} catch (JSONException e) {
			// JSON read errors are rethrown as DataParseException.
			throw new DataParseException(e);
		}
	}

	public String getNickname() {
		return nickname;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "GoodInfo [nickname=" + nickname + ", id=" + id + "]";
	}
}
