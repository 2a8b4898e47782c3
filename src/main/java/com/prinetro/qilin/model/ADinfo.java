/*
 * Builds an ad banner from one JSON object of the server's answer and exposes its four strings
 * through read-only getters.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 首页广告: a banner; url, when set, is opened instead of the ad with this id.
 */
public class ADinfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String url;
	private String imgurl;

	public ADinfo(JSONObject jsonObject) throws DataParseException {
		try {
			// A null object leaves every field null instead of failing, so a banner can exist with
			// no id or image.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				url = get(jsonObject, "url");
				imgurl = get(jsonObject, "imgurl");
				log_i(toString());
			}
		} catch (JSONException e) {
			// Any JSON read error becomes DataParseException, the only checked failure the
			// constructor declares.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImgurl() {
		return imgurl;
	}

	@Override
	public String toString() {
		return "ADinfo [id=" + id + ", name=" + name + ", url=" + url + ", imgurl=" + imgurl + "]";
	}
}
