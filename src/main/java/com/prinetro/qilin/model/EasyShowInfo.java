/*
 * Holds one flat display row that combines building fields with one company's fields; it does no
 * JSON parsing. The eight-argument constructor sets isHead to true and fills both groups, so a
 * head row carries a building and a company together. The four-argument constructor fills only the
 * company fields, which leaves the building fields null and isHead false. Rows are told apart only
 * by isHead, and setHead can change it later.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import xtom.frame.XtomObject;

/**
 * 易达中展示的bean
 * 
 *
 */
public class EasyShowInfo extends XtomObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String building_id;//楼栋id
	private String building_name;//楼栋名称
	private String distance;//距离
	private String company_num;//楼内企业数量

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

	public String getCompany_id()
	{
		return company_id;
	}

	public void setCompany_id(String company_id)
	{
		this.company_id = company_id;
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

	/**
	 * Both constructors set all four company fields.
	 */
	private String company_id;//公司id
	private String name;//公司名称
	private String logo;//logo
	private String selfsign;//个签
	/**
	 * True only for rows built with the eight-argument constructor, unless setHead changes it.
	 */
	private boolean isHead;//是否为头部

	public EasyShowInfo(String building_id, String building_name, String distance, String company_num, String company_id,
			String name, String logo, String selfsign)
	{
		super();
		this.building_id = building_id;
		this.building_name = building_name;
		this.distance = distance;
		this.company_num = company_num;
		this.isHead = true;
		this.company_id = company_id;
		this.name = name;
		this.logo = logo;
		this.selfsign = selfsign;
	}

	public EasyShowInfo(String company_id, String name, String logo, String selfsign)
	{
		super();
		this.company_id = company_id;
		this.name = name;
		this.logo = logo;
		this.selfsign = selfsign;
	}

	public boolean isHead()
	{
		return isHead;
	}

	public void setHead(boolean isHead)
	{
		this.isHead = isHead;
	}

	@Override
	public String toString()
	{
		return "EasyShowInfo [building_id=" + building_id + ", building_name=" + building_name + ", distance="
				+ distance + ", company_num=" + company_num + ", company_id=" + company_id + ", name=" + name
				+ ", logo=" + logo + ", selfsign=" + selfsign + ", isHead=" + isHead + "]";
	}
}
