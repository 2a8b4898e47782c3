/*
 * Stand-in for com.hemaapp.hm_FrameWork.result.HemaBaseResult: the envelope of every answer,
 * {"success": true|false, "msg": "...", "error_code": n, "infor": ...}.
 */
package com.hemaapp.hm_FrameWork.result;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class HemaBaseResult extends XtomObject {

	private boolean success;
	private String msg;
	private int error_code;

	public HemaBaseResult(JSONObject jsonObject) throws DataParseException {
		success = jsonObject.optBoolean("success", false);
		msg = jsonObject.optString("msg", "");
		error_code = jsonObject.optInt("error_code", 0);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}
}
