package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 楼号: a building of an office block, with its units. A name of "无" marks a level the block
 * doesn't have. checked is set on the device only.
 */
public class BuildInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/** Starts empty, so it is never null. */
	private ArrayList<UnitInfo> children = new ArrayList<UnitInfo>();
	private boolean checked;

	public BuildInfo(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				if (!jsonObject.isNull("children") && !isNull(jsonObject.getString("children"))) {
					JSONArray jsonList = jsonObject.getJSONArray("children");
					for (int i = 0; i < jsonList.length(); i++) {
						children.add(new UnitInfo(jsonList.getJSONObject(i)));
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

	public ArrayList<UnitInfo> getChildren() {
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
		return "BuildInfo [id=" + id + ", name=" + name + ", children=" + children + "]";
	}
}
