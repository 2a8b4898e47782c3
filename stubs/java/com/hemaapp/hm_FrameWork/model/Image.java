/*
 * Stand-in for com.hemaapp.hm_FrameWork.model.Image: one picture of an album, handed to
 * ShowLargePicActivity inside an Intent.
 */
package com.hemaapp.hm_FrameWork.model;

import java.io.Serializable;

public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String client_id;
	/** The third field; the app always passes "". */
	private String type;
	private String content;
	private String imgurl;
	private String imgurlbig;
	private String orderby;

	public Image(String id, String client_id, String type, String content, String imgurl,
			String imgurlbig, String orderby) {
		this.id = id;
		this.client_id = client_id;
		this.type = type;
		this.content = content;
		this.imgurl = imgurl;
		this.imgurlbig = imgurlbig;
		this.orderby = orderby;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}
}
