/*
 * Stand-in for com.hemaapp.hm_FrameWork.result.HemaArrayResult: an answer whose "infor" is an array of
 * objects, each turned into a T by parse.
 */
package com.hemaapp.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class HemaArrayResult<T> extends HemaBaseResult {

	private ArrayList<T> objects = new ArrayList<T>();

	public HemaArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (!jsonObject.isNull("infor")) {
				JSONArray array = jsonObject.getJSONArray("infor");
				for (int i = 0; i < array.length(); i++) {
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
