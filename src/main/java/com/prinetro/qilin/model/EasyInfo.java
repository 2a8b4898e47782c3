/*
 * Holds one building parsed from JSON together with the companies in it, each one built by
 * CompanyItemInfo from the companyItems array. Distance and company count stay strings exactly as
 * read, so any arithmetic or sorting needs a conversion first. The JSON constructor fills the
 * building fields, builds the list and then logs; a null object leaves everything null.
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
 * 楼栋及楼内企业
 * 
 *
 */
public class EasyInfo extends XtomObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String building_id;//楼栋id
	private String building_name;//楼栋名称
	private String distance;//距离
	private String company_num;//楼内企业数量
	/**
	 * Null unless companyItems is present, not JSON null and not empty per isNull, so callers must
	 * null-check it.
	 */
	private ArrayList<CompanyItemInfo> companyItems;

	public EasyInfo(JSONObject jsonObject) throws DataParseException
	{
		try
		{
			if (jsonObject != null)
			{
				building_id = get(jsonObject, "building_id");
				building_name = get(jsonObject, "building_name");
				distance = get(jsonObject, "distance");
				company_num = get(jsonObject, "company_num");
				
				// JSONObject.isNull is true for a missing key and for JSON null, so getString runs
				// only on a value that is present.
				if (!jsonObject.isNull("companyItems") && !isNull(jsonObject.getString("companyItems")))
				{
					JSONArray jsonList = jsonObject.getJSONArray("companyItems");
					int size = jsonList.length();
					companyItems = new ArrayList<CompanyItemInfo>();
					for (int i = 0; i < size; i++)
					{
						// If an element is not an object, getJSONObject throws and the whole
						// building fails as DataParseException.
						companyItems.add(new CompanyItemInfo(jsonList.getJSONObject(i)));
					}
				}
				log_i(toString());
			}
		} catch (JSONException e)
		{
			throw new DataParseException(e);
		}
	}

	/**
	 * The list is stored as passed, with no copy.
	 */
	public EasyInfo(String building_id, String building_name, String distance, String company_num,
			ArrayList<CompanyItemInfo> companyItems)
	{
		super();
		this.building_id = building_id;
		this.building_name = building_name;
		this.distance = distance;
		this.company_num = company_num;
		this.companyItems = companyItems;
	}

	public String getBuilding_id()
	{
		return building_id;
	}

	public void setBuilding_id(String building_id)
	{
		this.building_id = building_id;
	}

	public String getBuilding_name()
	{
		return building_name;
	}

	public void setBuilding_name(String building_name)
	{
		this.building_name = building_name;
	}

	public String getDistance()
	{
		return distance;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	public String getCompany_num()
	{
		return company_num;
	}

	public void setCompany_num(String company_num)
	{
		this.company_num = company_num;
	}

	public ArrayList<CompanyItemInfo> getCompanyItems()
	{
		return companyItems;
	}

	public void setCompanyItems(ArrayList<CompanyItemInfo> companyItems)
	{
		this.companyItems = companyItems;
	}

	@Override
	public String toString()
	{
		return "EasyInfo [building_id=" + building_id + ", building_name=" + building_name + ", distance=" + distance
				+ ", company_num=" + company_num + ", companyItems=" + companyItems + "]";
	}
}
