package com.prinetro.qilin.model;

/**
 * EventBus event: type names the subject ("Message", "user", "company", "searchBuild"), msg what
 * happened to it.
 */
public class MsgEvent {

	private String type;
	private String msg;

	public MsgEvent(String type, String msg) {
		this.type = type;
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}
}
