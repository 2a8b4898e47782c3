/*
 * Parses one system background from JSON, reading only id and imgurl, and also carries two
 * device-side fields that screens fill in later through setters.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 系统默认公司背景图: a system background. selected and localPath are set on the device only.
 */
public class BackImgItem extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String imgurl;
	private String localPath;
	private boolean selected;

	/**
	 * Parsing never touches localPath or selected, so a fresh item starts with localPath null and
	 * selected false.
	 */
	public BackImgItem(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				imgurl = get(jsonObject, "imgurl");
				log_i(toString());
			}
		} catch (JSONException e) {
			// JSON read errors are rethrown as DataParseException.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "BackImgItem [id=" + id + ", imgurl=" + imgurl + ", localPath=" + localPath + ", selected="
				+ selected + "]";
	}
}
