/*
 * Pairs a route entry's name with an integer walk flag, which isIswalk returns as the raw int
 * rather than a boolean.
 */
package com.prinetro.qilin.model;

import xtom.frame.XtomObject;

public class RouteShow extends XtomObject {
	private String name;
	private int iswalk;
	
	public RouteShow(String name, int iswalk) {
		super();
		this.name = name;
		this.iswalk = iswalk;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int isIswalk() {
		return iswalk;
	}
	public void setIswalk(int iswalk) {
		this.iswalk = iswalk;
	}
	
}
