package com.prinetro.qilin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A background picture handed between screens. systag "0" is the user's own picture, "1" a system
 * one (sysid = its id); both constructors make own pictures. localPath is the file on the device,
 * imgurl the picture on the server.
 */
public class BackImageItem implements Parcelable {

	private String localPath;
	private String imgurl;
	private String systag = "0";
	private String sysid;

	public BackImageItem(String localPath) {
		this.localPath = localPath;
	}

	public BackImageItem(ImgItem item) {
		this.imgurl = item.getImgurl();
	}

	private BackImageItem(Parcel in) {
		localPath = in.readString();
		imgurl = in.readString();
		systag = in.readString();
		sysid = in.readString();
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getSystag() {
		return systag;
	}

	public String getSysid() {
		return sysid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localPath);
		dest.writeString(imgurl);
		dest.writeString(systag);
		dest.writeString(sysid);
	}

	public static final Parcelable.Creator<BackImageItem> CREATOR = new Parcelable.Creator<BackImageItem>() {
		@Override
		public BackImageItem createFromParcel(Parcel in) {
			return new BackImageItem(in);
		}

		@Override
		public BackImageItem[] newArray(int size) {
			return new BackImageItem[size];
		}
	};
}
