/*
 * Maps each backend interface to a numeric id, a path, a Chinese description and a flag marking
 * the root entry, to satisfy the HemaHttpInfomation contract of the hm_FrameWork network layer.
 * getUrlPath builds each full address. SYS_ROOT resolves to the root itself, and INIT appends its
 * path to that root. Every other entry appends its path to the web-service root held in
 * BaseApplication's SysInitInfo, so those addresses depend on that SysInitInfo rather than on
 * SYS_ROOT.
 */
package com.prinetro.qilin;

import com.hemaapp.hm_FrameWork.HemaHttpInfomation;

/**
 * 企邻通讯接口映射
 * 
 */
public enum BaseHttpInformation implements HemaHttpInfomation {

	CLIENT_LOGIN(-1, "client_login", "登录", false), // 登录
	/**
	 * This is the only entry with isRootPath true. getUrlPath returns the system property
	 * qilin.sys_root, read at each call, else this urlPath; its trailing slash joins it to INIT.
	 */
	SYS_ROOT(0, "http://app.service.example/", "后台服务接口根路径", true), 
	/**
	 * INIT is the single entry resolved against SYS_ROOT: with no qilin.sys_root property set, its
	 * address is the SYS_ROOT path followed by index.php/webservice/index/init.
	 */
	INIT(1,"index.php/webservice/index/init", "系统初始化",false), // 系统初始化
	CLIENT_VERIFY(2,"client_verify", "验证用户名是否合法", false), // 验证用户名是否合法
	CODE_GET(3,"code_get", "申请随机验证码", false), // 申请随机验证码
	CODE_VERIFY(4,"code_verify", "验证随机码", false), // 验证随机码
	CLIENT_ADD(5,"client_add","用户注册", false), // 用户注册
	CLIENT_SAVE(6,"client_save", "保存用户资料", false), // 保存用户资料
	FILE_UPLOAD(7,"file_upload", "上传文件（图片，音频，视频）", false), // 上传文件
	PASSWORD_RESET(8,"password_reset", "重设密码", false), // 重设密码
	CLIENT_LOGINOUT(9,"client_loginout", "退出登录", false), // 退出登录
	BUILDING_GET (10,"building_get", "获取写字楼内部详情", false), //获取写字楼内部详情
	COMPANY_GET (11,"company_get", "获取公司主页接口", false), //获取公司主页接口
	FOLLOW_OPERATOR (12,"follow_operator", "关注/点赞操作接口", false), //关注/点赞操作接口
	NEWS_GET (13,"news_get", "获取公司新闻详情信息接口", false), //获取公司新闻详情信息接口
	NEWS_LIST (14,"news_list", "获取公司新闻列表信息", false), //获取公司新闻列表信息
	BUILDING_LIST (15,"building_list", "写字楼列表信息", false), //写字楼列表信息
	BUILDING_ADD (16,"building_add", "添加办公楼接口", false), //添加办公楼接口
	DISTRICT_LIST (17,"district_list", "获取地区（城市）列表信息", false), //获取地区（城市）列表信息
	COMPANY_LIST (19,"company_list", "公司列表", false), //公司列表
	COMPANY_JOIN (20,"company_join", "申请加入公司接口", false), //申请加入公司接口
	SYSTAG_LIST (21,"systag_list", "系统标签列表", false), //系统标签列表
	BUILDING_PROPERTY_LIST (22,"building_property_list",  "获取写字楼树形属性接口", false), //获取写字楼树形属性接口
	COMPANY_SAVE (23,"company_save", "保存公司接口", false), //保存公司接口
	BOLG_LIST (18,"blog_list", "获取帖子列表信息", false), //获取帖子列表信息
	REPLY_LIST (24,"reply_list", "获取帖子回复列表信息", false), //帖子回复列表
	SYSCOMPANY_BACKIMG_LIST (25,"syscompany_backimg_list", "系统默认公司背景图列表", false), //系统默认公司背景图列表
	REPLY_ADD (25,"reply_add", "添加评论接口", false), //添加评论
	BLOG_GET (26,"blog_get", "获取帖子详情信息接口", false), //获取帖子详情信息接口
	
	CLIENT_GET (27,"client_get", "获取用户个人资料接口", false), //获取用户个人资料接口
	REPLY_NEW (28,"reply_list", "获取帖子回复列表信息", false), //获取帖子回复列表信息
	BLOG_ADD (29,"blog_add", "添加帖子接口",false), //添加帖子接口
	NOTICE_LIST(30,"notice_list", "获取消息通知列表接口", false), //获取消息通知列表接口
	NOTICE_SAVEOPERATE(31,"notice_saveoperate", "保存用户通知操作接口", false), //保存用户通知操作接口
	
	REPORT_ADD (32,"report_add", "举报接口", false), //举报接口
	DEVICE_SAVE (33,"device_save", "硬件注册保存接口", false), //硬件注册保存接口
	EASY_QUERY (34,"easy_query", "易查",false), //易查
	PRIVACY_SAVE (35,"privacy_save", "隐私设置接口", false), //隐私设置接口
	
	ADVICE_ADD(36,"advice_add", "投诉建议", false), //投诉建议
	PASSWORD_SAVE (37,"password_save", "修改密码", false), //修改密码
	CLIENT_LIST (38,"client_list", "获取成员列表信息", false), //获取成员列表信息
	FOLLOW_LIST (39,"follow_list", "关注列表", false), //关注列表
	COMPANY_SAVEOPERATE (40,"company_saveoperate", "公司相关操作接口", false), //公司相关操作接口
	
	COMPANY_INVITE (41,"company_invite", "邀请加入公司接口", false), //邀请加入公司接口
	MSG_LIST (42,"msg_list", "获取聊天纪录接口", false), //获取聊天纪录接口
	MSG_ADD (43,"msg_add", "发送聊天消息接口", false), //发送聊天消息接口
	INDEXAD_LIST (44,"indexad_list", "获取首页广告位接口", false), //获取首页广告位接口
	MOBILE_LIST (44,"mobile_list", "邀请通讯录号码安装软件接口", false), //邀请通讯录号码安装软件接口
	
	NEWS_ADD (45,"news_add", "添加公司新闻接口", false), //添加公司新闻接口
	CANCEL_COMPANY_REQUEST (46,"cancel_company_request", "取消加入公司的申请", false), //取消加入公司的申请
	INVITE_CONTENT_GET (47,"invite_content_get", "邀请内容", false), //邀请内容
	BLOG_SAVEOPERATE (48,"blog_saveoperate", "保存帖子操作接口", false), //保存帖子操作接口
	PHONENUM_RESET  (49,"phonenum_reset", "重设登录手机号接口", false), //重设登录手机号接口
	
	GET_COMPANY_LIST (50,"company_list", "公司列表", false), //公司列表
	CLIENT_CHECK (51,"client_check", "验证原手机号", false), //验证原手机号
	REPLY_REMOVE (52,"reply_remove", "删除帖子回复接口", false), //删除帖子回复接口
	NEWS_REMOVE (53,"news_remove", "公司新闻删除接口", false), //公司新闻删除接口
	
	UPLOAD_SYSIMG (54,"upload_sysimg", "上传系统默认公司背景图接口", false), //上传系统默认公司背景图接口
	DELETE_SYSIMG (55,"delete_sysimg", "删除公司背景图接口", false); //删除公司背景图接口

	/**
	 * Returned by getId; only the constructor writes it.
	 */
	private int id;
	private String urlPath;
	private String description;
	/**
	 * Picks the branch taken in getUrlPath; among the constants it is true only for SYS_ROOT.
	 */
	private boolean isRootPath;

	private BaseHttpInformation(int id, String urlPath, String description,
			boolean isRootPath) {
		this.id = id;
		this.urlPath = urlPath;
		this.description = description;
		this.isRootPath = isRootPath;
	}

	public int getId() {
		return id;
	}

	/**
	 * The address is rebuilt on every call, so a later change to the system property or to
	 * SysInitInfo shows up on the next call.
	 */
	public String getUrlPath() {
		String url;
		if (isRootPath) {
			url = System.getProperty("qilin.sys_root", urlPath);
		} else {
			// This SYS_ROOT-based address is kept only for INIT; for any other non-root entry it
			// is replaced just below.
			url = BaseHttpInformation.SYS_ROOT.getUrlPath() + this.urlPath;
			// 初始化之后的接口使用服务端下发的根路径
			if (!BaseHttpInformation.this.equals(BaseHttpInformation.INIT)){
				// For example, CLIENT_LOGIN yields the SysInitInfo web-service root followed
				// directly by client_login; no slash is inserted, so that root has to end with its
				// own separator.
				url = BaseApplication.getInstance().getSysInitInfo().getSys_web_service()
						+ this.urlPath;
			} 
		}
		return url;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRootPath() {
		return isRootPath;
	}

}
