/*
 * Stand-in for the hm_FrameWork interface that describes one server call (the name's spelling is
 * the framework's); the app's BaseHttpInformation implements it.
 */
package com.hemaapp.hm_FrameWork;

public interface HemaHttpInfomation {

	int getId();

	String getUrlPath();

	String getDescription();

	boolean isRootPath();
}
