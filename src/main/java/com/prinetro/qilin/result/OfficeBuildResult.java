package com.prinetro.qilin.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.model.OfficeBuildInfo;

import xtom.frame.exception.DataParseException;

/**
 * The answer of BUILDING_GET: "infor" is an array holding the one OfficeBuildInfo (null when it is
 * missing or empty).
 */
public class OfficeBuildResult extends HemaBaseResult {

	private OfficeBuildInfo officeBuildInfo;

	public OfficeBuildResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (!jsonObject.isNull("infor")) {
				JSONArray infor = jsonObject.getJSONArray("infor");
				if (infor.length() > 0) {
					officeBuildInfo = new OfficeBuildInfo(infor.getJSONObject(0));
				}
			}
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public OfficeBuildInfo getOfficeBuildInfo() {
		return officeBuildInfo;
	}
}
