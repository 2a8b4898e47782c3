/*
 * Stand-in for com.hemaapp.hm_FrameWork.result.HemaPageArrayResult: one page of a list, whose "infor"
 * is {"listItems": [...]}.
 */
package com.hemaapp.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class HemaPageArrayResult<T> extends HemaBaseResult {

	private ArrayList<T> objects = new ArrayList<T>();

	public HemaPageArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (!jsonObject.isNull("infor")) {
				JSONObject infor = jsonObject.getJSONObject("infor");
				JSONArray array = infor.optJSONArray("listItems");
				for (int i = 0; array != null && i < array.length(); i++) {
					objects.add(parse(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public abstract T parse(JSONObject jsonObject) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}
