package com.prinetro.qilin;

import android.app.Application;

import com.prinetro.qilin.model.AddCompanyAddrInfo;
import com.prinetro.qilin.model.SysInitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.model.UserInfo;

/**
 * The application: holds the logged-in user, the INIT answer and a few values screens hand to one
 * another. getUser_2 is so named because Context.getUser() of the Android jar takes getUser.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;
	/** The address picked in CompanyAddressActivity, read by the company editor. */
	private static AddCompanyAddrInfo addCompanyAddrInfo;

	private User user;
	private UserInfo userInfo;
	private SysInitInfo sysInitInfo;
	/** Message lists are in delete (edit) mode. */
	private boolean delete;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public SysInitInfo getSysInitInfo() {
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
	}

	public static AddCompanyAddrInfo getAddCompanyAddrInfo() {
		return addCompanyAddrInfo;
	}

	public static void setAddCompanyAddrInfo(AddCompanyAddrInfo info) {
		addCompanyAddrInfo = info;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
