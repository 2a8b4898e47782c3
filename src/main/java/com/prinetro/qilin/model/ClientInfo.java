/*
 * Holds one person's profile parsed from JSON, with an optional list of ImgItem objects built from
 * the imgItems array. The JSON constructor reads the string fields, builds the list and then logs
 * the result. A null object leaves all fields null. A JSONException from the parse, including one
 * from an array element that is not an object, comes out as DataParseException.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 个人信息
 *
 */
public class ClientInfo extends XtomObject implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String id;
	private String company_role;
	private String avatar;
	private String nickname;
	private String jobposition;
	private String name;
	/**
	 * Stays null unless the JSON holds a non-null, non-empty imgItems value; an empty array yields
	 * an empty list.
	 */
	private List<ImgItem> imgItems;

	public ClientInfo(JSONObject jsonObject) throws DataParseException
	{
		try
		{
			if (jsonObject != null)
			{
				jobposition = get(jsonObject, "jobposition");
				name = get(jsonObject, "name");
				id = get(jsonObject, "id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				company_role = get(jsonObject, "company_role");
				// JSONObject.isNull is true for a missing key and for JSON null, so getString runs
				// only on a value that is present.
				if (!jsonObject.isNull("imgItems") && !isNull(jsonObject.getString("imgItems")))
				{
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					int size = jsonList.length();
					imgItems = new ArrayList<ImgItem>();
					for (int i = 0; i < size; i++)
					{
						// One bad element makes the whole profile parse fail.
						imgItems.add(new ImgItem(jsonList.getJSONObject(i)));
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
	 * The list is stored as passed, with no copy, so later changes the caller makes to it show up
	 * here.
	 */
	public ClientInfo(String id, String company_role, String avatar, String nickname, String jobposition, String name,
			List<ImgItem> imgItems)
	{
		super();
		this.id = id;
		this.company_role = company_role;
		this.avatar = avatar;
		this.nickname = nickname;
		this.jobposition = jobposition;
		this.name = name;
		this.imgItems = imgItems;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCompany_role()
	{
		return company_role;
	}

	public void setCompany_role(String company_role)
	{
		this.company_role = company_role;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getJobposition()
	{
		return jobposition;
	}

	public void setJobposition(String jobposition)
	{
		this.jobposition = jobposition;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<ImgItem> getImgItems()
	{
		return imgItems;
	}

	public void setImgItems(List<ImgItem> imgItems)
	{
		this.imgItems = imgItems;
	}

	@Override
	public String toString()
	{
		// The JSON constructor's log line uses this; imgItems prints through the list's own
		// toString.
		return "ClientInfo [id=" + id + ", company_role=" + company_role + ", avatar=" + avatar + ", nickname="
				+ nickname + ", jobposition=" + jobposition + ", name=" + name + ", imgItems=" + imgItems + "]";
	}
}
