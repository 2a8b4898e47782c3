/*
 * Parses one picture record into six strings: the picture's id, its owner's client_id, content
 * text, two image addresses imgurl and imgurlbig, and a sort key. CompanyDetailInfo and NewsInfo
 * build their picture lists from these objects.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 图片 (a post's, a user's or a company's picture)
 */
public class ImgItem extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String client_id;
	private String content;
	private String imgurl;
	private String imgurlbig;
	private String orderby;

	public ImgItem(JSONObject jsonObject) throws DataParseException {
		try {
			// A null object leaves all six fields null.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				content = get(jsonObject, "content");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				// orderby stays a string; compared as text "10" would come before "9", so any
				// numeric ordering must parse it first.
				orderby = get(jsonObject, "orderby");
				log_i(toString());
			}
		} catch (JSONException e) {
			// A JSON read error here also fails the enclosing company or news parse.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getOrderby() {
		return orderby;
	}

	@Override
	public String toString() {
		return "ImgItem [id=" + id + ", client_id=" + client_id + ", content=" + content + ", imgurl="
				+ imgurl + ", imgurlbig=" + imgurlbig + ", orderby=" + orderby + "]";
	}
}
