/*
 * Parses one unit and its floors from JSON, the middle level of a building, unit and floor tree:
 * BuildInfo builds UnitInfo objects from its children array the same way this class builds
 * FloorInfo objects from its own.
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
 * 单元: a unit of a building, with its floors. checked is set on the device only.
 */
public class UnitInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/** Starts empty, so it is never null. */
	private ArrayList<FloorInfo> children = new ArrayList<FloorInfo>();
	private boolean checked;

	public UnitInfo(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				// If either check fails the list simply stays empty, never null.
				if (!jsonObject.isNull("children") && !isNull(jsonObject.getString("children"))) {
					JSONArray jsonList = jsonObject.getJSONArray("children");
					for (int i = 0; i < jsonList.length(); i++) {
						// An element that isn't a JSON object fails the whole unit, and through it
						// the enclosing building parse.
						children.add(new FloorInfo(jsonList.getJSONObject(i)));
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

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<FloorInfo> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return "UnitInfo [id=" + id + ", name=" + name + ", children=" + children + "]";
	}
}
