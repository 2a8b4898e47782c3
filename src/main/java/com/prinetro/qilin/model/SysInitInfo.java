/*
 * Parses the init answer into two URL prefix strings and an int page size, all read once and
 * exposed through getters.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 系统初始化信息 (INIT): sys_web_service and sys_plugins are URL prefixes ending in "/";
 * sys_pagesize is the page length of every list.
 */
public class SysInitInfo extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sys_web_service;
	private String sys_plugins;
	private int sys_pagesize;

	public SysInitInfo(JSONObject jsonObject) throws DataParseException {
		try {
			if (jsonObject != null) {
				// Kept exactly as sent, with no check that they end in "/".
				sys_web_service = get(jsonObject, "sys_web_service");
				sys_plugins = get(jsonObject, "sys_plugins");
				// If sys_pagesize is missing or null it stays 0, not any default page length.
				if (!jsonObject.isNull("sys_pagesize")) {
					sys_pagesize = jsonObject.getInt("sys_pagesize");
				}
				log_i(toString());
			}
		} catch (JSONException e) {
			// A JSON read error, such as a page size getInt can't read as a number, becomes
			// DataParseException.
			throw new DataParseException(e);
		}
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getSys_plugins() {
		return sys_plugins;
	}

	public int getSys_pagesize() {
		return sys_pagesize;
	}

	@Override
	public String toString() {
		return "SysInitInfo [sys_web_service=" + sys_web_service + ", sys_plugins=" + sys_plugins
				+ ", sys_pagesize=" + sys_pagesize + "]";
	}
}
