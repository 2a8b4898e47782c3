package com.prinetro.qilin.model;

/**
 * 标签: a platform tag offered for choosing; checked when chosen.
 */
public class TagInfo {

	private String name;
	private boolean checked;

	public TagInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
