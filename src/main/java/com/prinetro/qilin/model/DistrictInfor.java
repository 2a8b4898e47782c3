package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 地区: a district of a city (parentid). charindex is the sort letter, "@" first and "#" last.
 * selected is set on the device only.
 */
public class DistrictInfor extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String parentid;
	private String nodepath;
	private String namepath;
	private String charindex;
	private String level;
	private String orderby;
	private boolean selected;

	public DistrictInfor(String id, String name, String parentid, String nodepath, String namepath,
			String charindex, String level, String orderby) {
		this.id = id;
		this.name = name;
		this.parentid = parentid;
		this.nodepath = nodepath;
		this.namepath = namepath;
		this.charindex = charindex;
		this.level = level;
		this.orderby = orderby;
	}

	public DistrictInfor(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				parentid = get(jsonObject, "parentid");
				nodepath = get(jsonObject, "nodepath");
				namepath = get(jsonObject, "namepath");
				charindex = get(jsonObject, "charindex");
				level = get(jsonObject, "level");
				orderby = get(jsonObject, "orderby");
				log_i(toString());
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getName() {
		return name;
	}

	public String getCharindex() {
		return charindex;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "DistrictInfor [id=" + id + ", name=" + name + ", parentid=" + parentid + ", nodepath=" + nodepath
				+ ", namepath=" + namepath + ", charindex=" + charindex + ", level=" + level + ", orderby="
				+ orderby + "]";
	}
}
