package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 公司主页 (COMPANY_GET). taglist is a comma list; is_follow 0 means not followed. imgItems stays null
 * when the key is missing or empty.
 */
public class CompanyDetailInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String tel;
	private String address;
	private String lat;
	private String lng;
	private String logo;
	private String logobig;
	private String selfsign;
	private String content;
	private String taglist;
	private String news_id;
	private String fans_count;
	private int member_count;
	private int is_follow;
	private ArrayList<ImgItem> imgItems;

	public CompanyDetailInfo(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				tel = get(jsonObject, "tel");
				address = get(jsonObject, "address");
				lat = get(jsonObject, "lat");
				lng = get(jsonObject, "lng");
				logo = get(jsonObject, "logo");
				logobig = get(jsonObject, "logobig");
				selfsign = get(jsonObject, "selfsign");
				content = get(jsonObject, "content");
				taglist = get(jsonObject, "taglist");
				news_id = get(jsonObject, "news_id");
				fans_count = get(jsonObject, "fans_count");
				if (!jsonObject.isNull("member_count")) {
					member_count = jsonObject.getInt("member_count");
				}
				if (!jsonObject.isNull("is_follow")) {
					is_follow = jsonObject.getInt("is_follow");
				}
				if (!jsonObject.isNull("imgItems") && !isNull(jsonObject.getString("imgItems"))) {
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					imgItems = new ArrayList<ImgItem>();
					for (int i = 0; i < jsonList.length(); i++) {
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

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLogo() {
		return logo;
	}

	public String getLogobig() {
		return logobig;
	}

	public String getSelfsign() {
		return selfsign;
	}

	public String getContent() {
		return content;
	}

	public String getTaglist() {
		return taglist;
	}

	public String getNews_id() {
		return news_id;
	}

	public String getFans_count() {
		return fans_count;
	}

	public int getMember_count() {
		return member_count;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public ArrayList<ImgItem> getImgItems() {
		return imgItems;
	}

	@Override
	public String toString() {
		return "CompanyDetailInfo [id=" + id + ", name=" + name + ", tel=" + tel + ", address=" + address
				+ ", lat=" + lat + ", lng=" + lng + ", logo=" + logo + ", selfsign=" + selfsign
				+ ", taglist=" + taglist + ", news_id=" + news_id + ", fans_count=" + fans_count
				+ ", member_count=" + member_count + ", is_follow=" + is_follow + ", imgItems=" + imgItems + "]";
	}
}
