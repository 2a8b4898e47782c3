/*
 * Holds one chat message parsed from JSON, and for any type other than "1" it splits the content
 * at commas into item1 and item2. Identity rests on the id: equals and hashCode both use it when
 * isNull treats it as non-empty. timeVisiable and voicePlaying are display flags that parsing
 * never sets, so they start false.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ChatMsg extends XtomObject implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String id;
	private String msgtype;
	private String client_id;
	private String nickname;
	private String avatar;
	private String content;
	private String regdate;

	private String item1;
	private String item2;

	private boolean timeVisiable;// 时间显示
	private boolean voicePlaying;

	public ChatMsg(JSONObject jsonObject) throws DataParseException
	{
		if (jsonObject != null)
		{
			try
			{
				id = get(jsonObject, "id");
				msgtype = get(jsonObject, "msgtype");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				// Comparing from the literal keeps a null msgtype from throwing; a null type
				// counts as not "1" and takes the split path.
				if (!"1".equals(msgtype))
				{
					// Content must hold at least one comma: "a,b" gives item1 "a" and item2 "b",
					// "a,b,c" drops "c", and content with no comma has one element, so items[1]
					// throws an exception that is not wrapped in DataParseException.
					String[] items = content.split(",");
					item1 = items[0];
					item2 = items[1];
				}

				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e)
			{
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString()
	{
		return "ChatMsg [id=" + id + ", msgtype=" + msgtype + ", client_id=" + client_id + ", nickname=" + nickname
				+ ", avatar=" + avatar + ", content=" + content + ", regdate=" + regdate + ", item1=" + item1
				+ ", item2=" + item2 + ", timeVisiable=" + timeVisiable + "]";
	}

	@Override
	public boolean equals(Object o)
	{
		// Two messages with the same non-empty id are equal whatever their other fields hold; if
		// this id is empty, the check falls through to super.equals.
		if (o instanceof ChatMsg)
		{
			ChatMsg chatMsg = (ChatMsg) o;
			if (!isNull(this.id))
			{
				return this.id.equals(chatMsg.getId());
			}
		}
		return super.equals(o);
	}

	/** Equal messages (the same non-empty id) hash alike. */
	@Override
	public int hashCode()
	{
		return isNull(id) ? super.hashCode() : id.hashCode();
	}

	public String getId()
	{
		return id;
	}

	public String getMsgtype()
	{
		return msgtype;
	}

	public String getClient_id()
	{
		return client_id;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getContent()
	{
		return content;
	}

	public String getRegdate()
	{
		return regdate;
	}

	public boolean isTimeVisiable()
	{
		return timeVisiable;
	}

	public void setTimeVisiable(boolean timeVisiable)
	{
		this.timeVisiable = timeVisiable;
	}

	public String getItem1()
	{
		return item1;
	}

	public String getItem2()
	{
		return item2;
	}

	public boolean isVoicePlaying()
	{
		return voicePlaying;
	}

	public void setVoicePlaying(boolean voicePlaying)
	{
		this.voicePlaying = voicePlaying;
	}

}
