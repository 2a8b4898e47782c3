/*
 * Holds one row of a company list. A row is either a company, parsed from JSON or built from four
 * strings, or a floor header made from a name and an isFloor flag. getId and setId read and write
 * company_id. index is kept for the caller and no constructor sets it, so it starts at 0.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 企业列表item
 * 
 *
 */
public class CompanyInfo extends XtomObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String company_id;//公司id
	private String name;//公司名称
	private String logo;//logo
	private String selfsign;//个签
	/**
	 * toString leaves this out.
	 */
	private int index;//对应item
	private boolean isFloor;//是否为楼层

	/**
	 * A null object leaves every field null. Only the four string keys are read, so isFloor stays
	 * false for parsed companies.
	 */
	public CompanyInfo(JSONObject jsonObject) throws DataParseException
	{
		if (jsonObject != null)
		{
			try
			{
				company_id = get(jsonObject, "company_id");
				name = get(jsonObject, "name");
				logo = get(jsonObject, "logo");
				selfsign = get(jsonObject, "selfsign");
				log_i(toString());
			} catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}

	public CompanyInfo(String company_id, String name, String logo, String selfsign)
	{
		super();
		this.company_id = company_id;
		this.name = name;
		this.logo = logo;
		this.selfsign = selfsign;
	}

	/**
	 * Header rows have no company_id, logo or selfsign; those fields stay null.
	 */
	public CompanyInfo(String name, boolean isFloor)
	{
		this.name = name;
		this.isFloor = isFloor;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public boolean isFloor()
	{
		return isFloor;
	}

	public void setFloor(boolean isFloor)
	{
		this.isFloor = isFloor;
	}
	
	

	public String getId()
	{
		return company_id;
	}

	public void setId(String id)
	{
		this.company_id = id;
	}

	@Override
	public String toString()
	{
		return "CompanyInfo [company_id=" + company_id + ", name=" + name + ", logo=" + logo + ", selfsign="
				+ selfsign + ",  isFloor=" + isFloor + "]";
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
