/*
 * Stand-in for com.hemaapp.hm_FrameWork.HemaNetTask: one request to the server, carrying the entry
 * it was made for, its params as strings and the local files that it uploads.
 */
package com.hemaapp.hm_FrameWork;

import java.util.HashMap;

public class HemaNetTask {

	private HemaHttpInfomation information;
	private HashMap<String, String> params;
	private HashMap<String, String> files;

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params,
			HashMap<String, String> files) {
		this.information = information;
		this.params = params;
		this.files = files == null ? new HashMap<String, String>() : files;
	}

	public HemaHttpInfomation getHttpInformation() {
		return information;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	@Override
	public String toString() {
		return information.getDescription() + " " + params + " " + files.keySet();
	}
}
