/*
 * Stand-in for com.hemaapp.hm_FrameWork.HemaUser: the logged-in user's base, which keeps the token
 * that every later call sends.
 */
package com.hemaapp.hm_FrameWork;

import java.io.Serializable;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class HemaUser extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	public HemaUser(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			token = jsonObject.optString("token", null);
		}
	}

	public HemaUser(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/** The version fields come with the login user; a subclass that carries them overrides these. */
	public String getAndroid_must_update() {
		return null;
	}

	public String getAndroid_last_version() {
		return null;
	}

	public String getAndroid_update_url() {
		return null;
	}
}
