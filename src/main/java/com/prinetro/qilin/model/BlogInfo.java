/*
 * Holds one post parsed from a JSON object: author fields, text, counts and a shortened time
 * string, plus nested lists built by passing each array element to ImgItem, ReplyInfo or GoodInfo.
 * The JSON constructor fills every field in one pass and then logs the result through toString. A
 * null object leaves every field at its default, and any JSONException raised while parsing comes
 * out as DataParseException. Once built, the object is a plain mutable bean: removeGoodInfo edits
 * the goodItems list in place, and isOpen is view state that parsing never sets.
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
 * 动态消息
 *
 */
public class BlogInfo extends XtomObject implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String avatar;//头像
	private String nickname;//昵称
	private String jobposition;
	private String company_id;
	private String name;
	private String id;
	/**
	 * Read with getInt only when the key is present and not JSON null, otherwise it stays 0;
	 * goodcount and imgcount follow the same rule.
	 */
	private int goodflag;
	private String content;
	private int imgcount;//图片数量
	/**
	 * After parsing this holds the server value with its last three characters cut off.
	 */
	private String regdate;//时间
	private int goodcount;
	private String client_id;
	/**
	 * Each of the three lists stays null when its key is absent, JSON null or empty per isNull, so
	 * callers must null-check it; an empty JSON array gives an empty list.
	 */
	private ArrayList<ImgItem> imgItems;
	private ArrayList<ReplyInfo> replayItems;
	private ArrayList<GoodInfo> goodItems;
	/**
	 * Neither constructor and no JSON key sets this, and toString leaves it out, so it starts
	 * false.
	 */
	private boolean isOpen;

	public BlogInfo(JSONObject jsonObject) throws DataParseException
	{
		try
		{
			if (jsonObject != null)
			{
				jobposition = get(jsonObject, "jobposition");
				name = get(jsonObject, "name");
				id = get(jsonObject, "id");
				nickname = get(jsonObject, "nickname");
				setCompany_id(get(jsonObject, "company_id"));
				avatar = get(jsonObject, "avatar");
				client_id = get(jsonObject, "client_id");
				content = get(jsonObject, "content");

				// JSONObject.isNull is true for a missing key as well as for an explicit JSON
				// null, so the count stays 0 in both cases; a non-numeric value makes getInt
				// throw, which ends up as DataParseException.
				if (!jsonObject.isNull("goodflag"))
				{
					goodflag = jsonObject.getInt("goodflag");
				}

				if (!jsonObject.isNull("goodcount"))
				{
					goodcount = jsonObject.getInt("goodcount");
				}

				if (!jsonObject.isNull("imgcount"))
				{
					imgcount = jsonObject.getInt("imgcount");
				}

				regdate = get(jsonObject, "regdate");
				
				// Drops the last three characters, e.g. a 19-character value keeps its first 16; a
				// value of three characters or fewer is kept whole.
				if(!isNull(regdate)&&regdate.length()>3){
					regdate = regdate.substring(0, regdate.length()-3);
				}

				// The raw value is passed through isNull before getJSONArray is tried; a value
				// that is not an array makes getJSONArray throw and fails the whole parse.
				if (!jsonObject.isNull("imgItems") && !isNull(jsonObject.getString("imgItems")))
				{
					JSONArray jsonList = jsonObject.getJSONArray("imgItems");
					int size = jsonList.length();
					imgItems = new ArrayList<ImgItem>();
					for (int i = 0; i < size; i++)
					{
						// If any element is not an object, getJSONObject throws and the whole post
						// fails, not just that element.
						imgItems.add(new ImgItem(jsonList.getJSONObject(i)));
					}
				}

				if (!jsonObject.isNull("replayItems") && !isNull(jsonObject.getString("replayItems")))
				{
					JSONArray jsonList = jsonObject.getJSONArray("replayItems");
					int size = jsonList.length();
					replayItems = new ArrayList<ReplyInfo>();
					for (int i = 0; i < size; i++)
					{
						replayItems.add(new ReplyInfo(jsonList.getJSONObject(i)));
					}
				}

				if (!jsonObject.isNull("goodItems") && !isNull(jsonObject.getString("goodItems")))
				{
					JSONArray jsonList = jsonObject.getJSONArray("goodItems");
					int size = jsonList.length();
					goodItems = new ArrayList<GoodInfo>();
					for (int i = 0; i < size; i++)
					{
						goodItems.add(new GoodInfo(jsonList.getJSONObject(i)));
					}
				}
				// Logging happens only after every field and list is filled, so the log line shows
				// the finished parse.
				log_i(toString());
			}
		} catch (JSONException e)
		{
			throw new DataParseException(e);
		}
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

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getGoodflag()
	{
		return goodflag;
	}

	public void setGoodflag(int goodflag)
	{
		this.goodflag = goodflag;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public int getImgcount()
	{
		return imgcount;
	}

	public void setImgcount(int imgcount)
	{
		this.imgcount = imgcount;
	}

	public String getRegdate()
	{
		return regdate;
	}

	public void setRegdate(String regdate)
	{
		this.regdate = regdate;
	}

	public int getGoodcount()
	{
		return goodcount;
	}

	public void setGoodcount(int goodcount)
	{
		this.goodcount = goodcount;
	}

	public String getClient_id()
	{
		return client_id;
	}

	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}

	public ArrayList<ImgItem> getImgItems()
	{
		return imgItems;
	}

	public void setImgItems(ArrayList<ImgItem> imgItems)
	{
		this.imgItems = imgItems;
	}

	public ArrayList<ReplyInfo> getReplayItems()
	{
		return replayItems;
	}

	public void setReplayItems(ArrayList<ReplyInfo> replayItems)
	{
		this.replayItems = replayItems;
	}

	public List<GoodInfo> getGoodItems()
	{
		return goodItems;
	}

	public String getCompany_id()
	{
		return company_id;
	}

	public void setCompany_id(String company_id)
	{
		this.company_id = company_id;
	}

	public void setGoodItems(ArrayList<GoodInfo> goodItems)
	{
		this.goodItems = goodItems;
	}

	/**
	 * Removes only the first entry whose id equals the given id; later duplicates remain. A null
	 * list or no match changes nothing, and because getGoodItems returns this same list, anyone
	 * holding it sees the removal.
	 */
	public void removeGoodInfo(String id)
	{
		if (goodItems != null)
		{
			for (int i = 0; i < goodItems.size(); i++)
			{
				if (goodItems.get(i).getId().equals(id))
				{
					// Returning right after remove stops the index loop from running on a list
					// that has just shifted left.
					goodItems.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Arguments are assigned by position, with name before company_id, so passing those two
	 * strings in swapped order still compiles but mixes up the fields; isOpen stays false.
	 */
	public BlogInfo(String avatar, String nickname, String jobposition, String name, String company_id, String id,
			int goodflag, String content, int imgcount, String regdate, int goodcount, String client_id,
			ArrayList<ImgItem> imgItems, ArrayList<ReplyInfo> replayItems, ArrayList<GoodInfo> goodItems)
	{
		super();
		this.avatar = avatar;
		this.nickname = nickname;
		this.jobposition = jobposition;
		this.name = name;
		this.company_id = company_id;
		this.id = id;
		this.goodflag = goodflag;
		this.content = content;
		this.imgcount = imgcount;
		this.regdate = regdate;
		this.goodcount = goodcount;
		this.client_id = client_id;
		this.imgItems = imgItems;
		this.replayItems = replayItems;
		this.goodItems = goodItems;
	}

	/**
	 * The JSON constructor's log line uses this; each list prints through its own toString.
	 */
	@Override
	public String toString()
	{
		return "BlogInfo [avatar=" + avatar + ", nickname=" + nickname + ", jobposition=" + jobposition + ", name="
				+ name + ", company_id=" + company_id + ", id=" + id + ", goodflag=" + goodflag + ", content="
				+ content + ", imgcount=" + imgcount + ", regdate=" + regdate + ", goodcount=" + goodcount
				+ ", client_id=" + client_id + ", imgItems=" + imgItems + ", replayItems=" + replayItems
				+ ", goodItems=" + goodItems + "]";
	}

	public boolean isOpen()
	{
		return isOpen;
	}

	public void setOpen(boolean isOpen)
	{
		this.isOpen = isOpen;
	}
}
