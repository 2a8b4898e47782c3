/*
 * Parses one news entry into strings plus an optional list of ImgItem pictures built from a nested
 * array; regdate stays the server's text, with no date parsing.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 公司新闻: name is the title. imgItems stays null when the key is missing or empty.
 */
public class NewsInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private String regdate;
	private String imgurlbig;
	private ArrayList<ImgItem> imgItems;

	public NewsInfo(JSONObject jsonObject) throws DataParseException {
		try {
			// A null object leaves every field null, imgItems included.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				imgurlbig = get(jsonObject, "imgurlbig");
				// The list is created only after both checks pass, so news without pictures keeps
				// imgItems null rather than an empty list.
				if (!jsonObject.isNull("imgItems") && !isNull(jsonObject.getString("imgItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					imgItems = new ArrayList<ImgItem>();
					for (int i = 0; i < jsonList.length(); i++) {
						// Each element must be a JSON object; otherwise getJSONObject throws and
						// the whole news parse fails with DataParseException.
						imgItems.add(new ImgItem(jsonList.getJSONObject(i)));
					}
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

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	/**
	 * Returns the field itself, possibly null, not a copy.
	 */
	public ArrayList<ImgItem> getImgItems() {
		return imgItems;
	}

	@Override
	public String toString() {
		return "NewsInfo [id=" + id + ", name=" + name + ", regdate=" + regdate + ", imgurlbig=" + imgurlbig
				+ ", imgItems=" + imgItems + "]";
	}
}
