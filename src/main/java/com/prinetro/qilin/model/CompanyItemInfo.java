/*
 * Holds one company inside a building entry, parsed from JSON or built from four strings. Unlike
 * CompanyInfo, it reads the name from the company_name key, yet getName and setName still expose
 * it as the name, and getId and setId map to company_id.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 企业聚集
 * 
 *
 */
public class CompanyItemInfo extends XtomObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String company_id;//公司id
	private String company_name;//公司名称
	private String logo;//logo
	private String selfsign;//个签

	/**
	 * A null object leaves all four fields null; any JSONException comes out as
	 * DataParseException.
	 */
	public CompanyItemInfo(JSONObject jsonObject) throws DataParseException
	{
		if (jsonObject != null)
		{
			try
			{
				company_id = get(jsonObject, "company_id");
				company_name = get(jsonObject, "company_name");
				logo = get(jsonObject, "logo");
				selfsign = get(jsonObject, "selfsign");
				log_i(toString());
			} catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * The name parameter is stored in company_name.
	 */
	public CompanyItemInfo(String company_id, String name, String logo, String selfsign)
	{
		super();
		this.company_id = company_id;
		this.company_name = name;
		this.logo = logo;
		this.selfsign = selfsign;
	}

	public String getName()
	{
		return company_name;
	}

	public void setName(String name)
	{
		this.company_name = name;
	}

	public String getLogo()
	{
		return logo;
	}

	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	public String getSelfsign()
	{
		return selfsign;
	}

	public void setSelfsign(String selfsign)
	{
		this.selfsign = selfsign;
	}

	public String getId()
	{
		return company_id;
	}

	public void setId(String id)
	{
		this.company_id = id;
	}

	/**
	 * Prints company_name under the label name.
	 */
	@Override
	public String toString()
	{
		return "CompanyInfo [company_id=" + company_id + ", name=" + company_name + ", logo=" + logo + ", selfsign="
				+ selfsign + "]";
	}
}
