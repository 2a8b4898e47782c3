/*
 * Turns one building entry of a JSON list into eight string fields read through getters. Nothing
 * is converted, so distance, lat and lng stay text and must be parsed by any code that needs
 * numbers.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 写字楼: an office building of the building list; distance is in km.
 */
public class BuildingInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String tag;
	private String address;
	private String distance;
	private String imgurl;
	private String lat;
	private String lng;

	public BuildingInfo(JSONObject jsonObject) throws DataParseException {
		try {
			// With a null object every field stays null, so the building is built but empty rather
			// than failing.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				tag = get(jsonObject, "tag");
				address = get(jsonObject, "address");
				distance = get(jsonObject, "distance");
				imgurl = get(jsonObject, "imgurl");
				lat = get(jsonObject, "lat");
				lng = get(jsonObject, "lng");
				// The parsed values are logged through the inherited log_i, using toString.
				log_i(toString());
			}
		} catch (JSONException e) {
			// Any JSON read error is rethrown as DataParseException.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return "BuildingInfo [id=" + id + ", name=" + name + ", tag=" + tag + ", address=" + address
				+ ", distance=" + distance + ", imgurl=" + imgurl + ", lat=" + lat + ", lng=" + lng + "]";
	}
}
