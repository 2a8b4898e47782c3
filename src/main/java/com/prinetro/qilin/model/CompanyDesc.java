/*
 * Builds one company search row from a JSON object and exposes its id, name, logo and selfsign
 * strings through read-only getters.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 公司列表项: one row of the company search.
 */
public class CompanyDesc extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String logo;
	private String selfsign;

	public CompanyDesc(JSONObject jsonObject) throws DataParseException {
		try {
			// A null object leaves all four fields null instead of throwing.
			if (jsonObject != null) {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				logo = get(jsonObject, "logo");
				selfsign = get(jsonObject, "selfsign");
				log_i(toString());
			}
		} catch (JSONException e) {
			// JSON read errors surface as DataParseException, the one checked failure declared.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getSelfsign() {
		return selfsign;
	}

	@Override
	public String toString() {
		return "CompanyDesc [id=" + id + ", name=" + name + ", logo=" + logo + ", selfsign=" + selfsign + "]";
	}
}
