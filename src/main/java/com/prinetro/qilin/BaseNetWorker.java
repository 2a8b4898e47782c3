/*
 * Turns the app's server calls into tasks and their JSON answers into results. Each public method
 * packs its arguments with params into a string map and hands executeTask a HemaNetTask for one
 * BaseHttpInformation entry; fileUpload also adds a file map. The parse override then picks the
 * result by that entry: HemaArrayResult for answers of plain items, HemaPageArrayResult for paged
 * lists, OfficeBuildResult for BUILDING_GET and a bare HemaBaseResult for the rest. Items are
 * built through Maker, either a model constructor taking the item's JSON or field for one string
 * value, and make turns any failure into DataParseException.
 */
package com.prinetro.qilin;

import static com.prinetro.qilin.BaseHttpInformation.*;

import java.util.HashMap;

import org.json.JSONObject;

import android.content.Context;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.HemaNetWorker;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.model.ADinfo;
import com.prinetro.qilin.model.BackImgItem;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.BuildingInfo;
import com.prinetro.qilin.model.ChatMsg;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.model.CompanyDesc;
import com.prinetro.qilin.model.CompanyDetailInfo;
import com.prinetro.qilin.model.DistrictInfor;
import com.prinetro.qilin.model.EasyInfo;
import com.prinetro.qilin.model.FollowInfo;
import com.prinetro.qilin.model.NewsInfo;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.model.ReplyInfo;
import com.prinetro.qilin.model.SysInitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.model.UserInfo;
import com.prinetro.qilin.result.OfficeBuildResult;

import xtom.frame.exception.DataParseException;

/**
 * 企邻的网络请求: one method per server call, sending every param as a string, and the parsing of
 * each answer into the result type that its callers cast to.
 */
public class BaseNetWorker extends HemaNetWorker {

	public BaseNetWorker(Context context) {
		// The context goes straight to HemaNetWorker; BaseActivity and BaseFragment pass their
		// activity.
		super(context);
	}

	/** Builds one list element from its JSON object: a model's constructor, or one field. */
	private interface Maker<T> {
		/**
		 * Allowed to throw any exception, so model constructors and JSONObject.getString fit as
		 * method references; make narrows what they throw.
		 */
		T make(JSONObject json) throws Exception;
	}

	@Override
	protected HemaBaseResult parse(HemaNetTask task, JSONObject json) throws Exception {
		// The cast holds for every task built here, since send and fileUpload both take a
		// BaseHttpInformation entry.
		switch ((BaseHttpInformation) task.getHttpInformation()) {
		case INIT:
			// Parsed as an array result whose items the model's constructor builds from their
			// JSON.
			return array(json, SysInitInfo::new);
		case CLIENT_LOGIN:
			return array(json, User::new);
		case CLIENT_GET:
			return array(json, UserInfo::new);
		case COMPANY_GET:
			return array(json, CompanyDetailInfo::new);
		case NEWS_GET:
			return array(json, NewsInfo::new);
		case BLOG_GET:
			return array(json, BlogInfo::new);
		case NEWS_ADD:
		case BLOG_ADD:
		case COMPANY_SAVE:
			// The three add or save calls answer only with an id, so each item is that string; an
			// item {"id":"12"} yields "12".
			return array(json, field("id"));
		case INVITE_CONTENT_GET:
			// Likewise one string per item, read from its content key.
			return array(json, field("content"));
		case BUILDING_GET:
			// The one answer with its own result class, built from the whole JSON.
			return new OfficeBuildResult(json);
		case BUILDING_LIST:
			// Paged lists use the same per-item building as array, only in a HemaPageArrayResult.
			return page(json, BuildingInfo::new);
		case DISTRICT_LIST:
			return page(json, DistrictInfor::new);
		case EASY_QUERY:
			return page(json, EasyInfo::new);
		case COMPANY_LIST:
		// Two entries share one item model, so their answers are read the same way.
		case GET_COMPANY_LIST:
			return page(json, CompanyDesc::new);
		case CLIENT_LIST:
			return page(json, ClientInfo::new);
		case NEWS_LIST:
			return page(json, NewsInfo::new);
		case BOLG_LIST:
			return page(json, BlogInfo::new);
		case REPLY_LIST:
			return page(json, ReplyInfo::new);
		case FOLLOW_LIST:
			return page(json, FollowInfo::new);
		case NOTICE_LIST:
			return page(json, NoticeInfo::new);
		case MSG_LIST:
			return page(json, ChatMsg::new);
		case INDEXAD_LIST:
			return page(json, ADinfo::new);
		case SYSTAG_LIST:
			// Tags come back as bare names, one string per item.
			return page(json, field("name"));
		case SYSCOMPANY_BACKIMG_LIST:
			return page(json, BackImgItem::new);
		default:
			// Every other entry, such as the removes, the saves and logout, yields the base result
			// alone, with no items to read.
			return new HemaBaseResult(json);
		}
	}

	/**
	 * Static, so the anonymous result keeps no reference to this worker.
	 */
	private static <T> HemaArrayResult<T> array(JSONObject json, final Maker<T> maker) throws DataParseException {
		// An anonymous subclass supplies the item parse, delegating to maker through make.
		return new HemaArrayResult<T>(json) {
			@Override
			public T parse(JSONObject item) throws DataParseException {
				return make(maker, item);
			}
		};
	}

	private static <T> HemaPageArrayResult<T> page(JSONObject json, final Maker<T> maker) throws DataParseException {
		return new HemaPageArrayResult<T>(json) {
			@Override
			public T parse(JSONObject item) throws DataParseException {
				return make(maker, item);
			}
		};
	}

	/**
	 * DataParseException passes through untouched so it isn't wrapped twice; any other exception,
	 * such as a JSONException from a missing key, becomes its cause.
	 */
	private static <T> T make(Maker<T> maker, JSONObject item) throws DataParseException {
		try {
			return maker.make(item);
		} catch (DataParseException e) {
			throw e;
		} catch (Exception e) {
			throw new DataParseException(e);
		}
	}

	private static Maker<String> field(final String key) {
		// getString throws when the key is missing, and make reports that as DataParseException.
		return item -> item.getString(key);
	}

	/** Sends a request for the entry; keysAndValues alternate, each value sent as a string. */
	private void send(BaseHttpInformation information, Object... keysAndValues) {
		// The third argument is the file map; plain requests pass none.
		executeTask(new HemaNetTask(information, params(keysAndValues), null));
	}

	private static HashMap<String, String> params(Object... keysAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Pairs are read two at a time, so the array must have even length; an odd one throws
		// ArrayIndexOutOfBoundsException at its last key. Null becomes an empty string and
		// anything else String.valueOf, so ("page", 2, "keyword", null) gives page "2" and keyword
		// "". A repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			params.put((String) keysAndValues[i], value == null ? "" : String.valueOf(value));
		}
		return params;
	}

	/** 系统初始化: its SysInitInfo holds the address of every later call. */
	public void init() {
		// No params: an empty array gives an empty map, as for systagList and
		// syscompanyBackimgList.
		send(INIT);
	}

	public void clientLogin(String username, String password) {
		// No token exists yet, so only the credentials are sent.
		send(CLIENT_LOGIN, "username", username, "password", password);
	}

	public void clientLoginout(String token) {
		send(CLIENT_LOGINOUT, "token", token);
	}

	public void clientGet(String token, String id) {
		send(CLIENT_GET, "token", token, "id", id);
	}

	public void clientSave(String token, String nickname, String sex, String age, String realname, String marrage,
			String jobposition, String selfsign, String taglist, String home, String school, String car_sharing,
			String dating) {
		send(CLIENT_SAVE, "token", token, "nickname", nickname, "sex", sex, "age", age, "realname", realname,
				"marrage", marrage, "jobposition", jobposition, "selfsign", selfsign, "taglist", taglist, "home", home,
				"school", school, "car_sharing", car_sharing, "dating", dating);
	}

	/** Each *_v: "0" shown to others, "1" hidden. */
	public void privacySave(String token, String realname_v, String age_v, String sex_v, String marrage_v,
			String jobposition_v, String home_v, String school_v, String car_sharing_v, String dating_v) {
		send(PRIVACY_SAVE, "token", token, "realname_v", realname_v, "age_v", age_v, "sex_v", sex_v, "marrage_v",
				marrage_v, "jobposition_v", jobposition_v, "home_v", home_v, "school_v", school_v, "car_sharing_v",
				car_sharing_v, "dating_v", dating_v);
	}

	/**
	 * Uploads the local file as "temp_file". keytype 1 avatar, 2 post picture, 3 company logo, 4 company
	 * background, 13 personal background, 14 news picture; keyid is the owner's id.
	 */
	public void fileUpload(String token, String keytype, String keyid, String duration, String orderby,
			String content, String path) {
		HashMap<String, String> files = new HashMap<String, String>();
		// The file goes in its own map under temp_file, apart from the string params; the map
		// holds the path, not the file's content.
		files.put("temp_file", path);
		// Same packing as send, but executeTask is called directly so the file map can be passed.
		executeTask(new HemaNetTask(FILE_UPLOAD, params("token", token, "keytype", keytype, "keyid", keyid,
				"duration", duration, "orderby", orderby, "content", content), files));
	}

	public void deleteSysimg(String token, String keytype, String keyid) {
		// Names the image by the same keytype and keyid pair that fileUpload takes.
		send(DELETE_SYSIMG, "token", token, "keytype", keytype, "keyid", keyid);
	}

	public void buildingGet(String token, String id, String keyword, String keyword2, String flag) {
		send(BUILDING_GET, "token", token, "id", id, "keyword", keyword, "keyword2", keyword2, "flag", flag);
	}

	public void buildingList(String token, String keytype, String keyword, String flag, String page) {
		send(BUILDING_LIST, "token", token, "keytype", keytype, "keyword", keyword, "flag", flag, "page", page);
	}

	public void buildingAdd(String token, String name, String desc, String address, String lng, String lat) {
		send(BUILDING_ADD, "token", token, "name", name, "desc", desc, "address", address, "lng", lng, "lat", lat);
	}

	/** The districts of a city; city "0" lists the cities. */
	public void districtList(String token, String city_id) {
		send(DISTRICT_LIST, "token", token, "city_id", city_id);
	}

	public void easyQuery(String token, String keyword, String lat, String lng, String city, int page) {
		// page is an int here and becomes its decimal string in params, as in the other int-paged
		// calls.
		send(EASY_QUERY, "token", token, "keyword", keyword, "lat", lat, "lng", lng, "city", city, "page", page);
	}

	public void companyGet(String token, String id) {
		send(COMPANY_GET, "token", token, "id", id);
	}

	public void companyList(String token, String keyword, String page) {
		send(COMPANY_LIST, "token", token, "keyword", keyword, "page", page);
	}

	public void getCompanyList(String token, String keyword, String page) {
		send(GET_COMPANY_LIST, "token", token, "keyword", keyword, "page", page);
	}

	public void companyJoin(String token, String company_id) {
		send(COMPANY_JOIN, "token", token, "company_id", company_id);
	}

	public void companySaveoperate(String token, String keytype, String keyid, String opertype) {
		send(COMPANY_SAVEOPERATE, "token", token, "keytype", keytype, "keyid", keyid, "opertype", opertype);
	}

	public void companyInvite(String token, String client_id) {
		send(COMPANY_INVITE, "token", token, "client_id", client_id);
	}

	public void ClientList(String token, String keytype, String keyword, int page) {
		send(CLIENT_LIST, "token", token, "keytype", keytype, "keyword", keyword, "page", page);
	}

	public void newsList(String token, String company_id, String page) {
		send(NEWS_LIST, "token", token, "company_id", company_id, "page", page);
	}

	public void newsGet(String token, String id) {
		// Answered with one NewsInfo through parse's array case, as blogGet is with BlogInfo.
		send(NEWS_GET, "token", token, "id", id);
	}

	public void newsAdd(String token, String content, String title) {
		send(NEWS_ADD, "token", token, "content", content, "title", title);
	}

	public void newsRemove(String token, String id) {
		send(NEWS_REMOVE, "token", token, "id", id);
	}

	public void blogList(String token, String keytype, String keyid, String flag, int page) {
		send(BOLG_LIST, "token", token, "keytype", keytype, "keyid", keyid, "flag", flag, "page", page);
	}

	public void blogGet(String token, String id) {
		send(BLOG_GET, "token", token, "id", id);
	}

	public void blogAdd(String token, String content, int flag) {
		send(BLOG_ADD, "token", token, "content", content, "flag", flag);
	}

	public void blogSaveoperate(String token, String id, String operatetype) {
		send(BLOG_SAVEOPERATE, "token", token, "id", id, "operatetype", operatetype);
	}

	public void replyList(String keytype, String keyid, int page) {
		// Sent without a token, like indexadList, systagList and the code calls.
		send(REPLY_LIST, "keytype", keytype, "keyid", keyid, "page", page);
	}

	public void replyAdd(String token, String keytype, String keyid, String content, String parentid) {
		send(REPLY_ADD, "token", token, "keytype", keytype, "keyid", keyid, "content", content, "parentid", parentid);
	}

	public void replyRemove(String token, String id) {
		send(REPLY_REMOVE, "token", token, "id", id);
	}

	public void followOperator(String token, String keytype, String keyid, String oper) {
		send(FOLLOW_OPERATOR, "token", token, "keytype", keytype, "keyid", keyid, "oper", oper);
	}

	public void FollowList(String token, String keytype, String keyid, int page) {
		send(FOLLOW_LIST, "token", token, "keytype", keytype, "keyid", keyid, "page", page);
	}

	public void reportAdd(String token, String keytype, String keyid) {
		send(REPORT_ADD, "token", token, "keytype", keytype, "keyid", keyid);
	}

	public void NoticeList(String token, String noticetype, int page) {
		send(NOTICE_LIST, "token", token, "noticetype", noticetype, "page", page);
	}

	public void NoticeSaveoperate(String token, String id, int keytype, String keyid, int operatetype) {
		// keytype and operatetype are ints here, both sent as decimal strings.
		send(NOTICE_SAVEOPERATE, "token", token, "id", id, "keytype", keytype, "keyid", keyid, "operatetype",
				operatetype);
	}

	public void msgList(String token, String to_id, String page) {
		send(MSG_LIST, "token", token, "to_id", to_id, "page", page);
	}

	public void msgAdd(String token, String to_id, String msgtype, String content) {
		send(MSG_ADD, "token", token, "to_id", to_id, "msgtype", msgtype, "content", content);
	}

	public void indexadList(String keytype, String keyid) {
		send(INDEXAD_LIST, "keytype", keytype, "keyid", keyid);
	}

	public void systagList() {
		send(SYSTAG_LIST);
	}

	public void syscompanyBackimgList() {
		send(SYSCOMPANY_BACKIMG_LIST);
	}

	public void deviceSave(String token, String deviceid, String channelid) {
		send(DEVICE_SAVE, "token", token, "deviceid", deviceid, "channelid", channelid);
	}

	public void adviceAdd(String token, String content) {
		send(ADVICE_ADD, "token", token, "content", content);
	}

	public void passwordSave(String token, String old_password, String new_password) {
		send(PASSWORD_SAVE, "token", token, "old_password", old_password, "new_password", new_password);
	}

	/** Checks the user's present phone number before it is changed. */
	public void clientCheck(String token, String mobile) {
		send(CLIENT_CHECK, "token", token, "mobile", mobile);
	}

	/** Has the server send a verification code to the phone number. */
	public void codeGet(String username) {
		// Sent with the username alone and no token.
		send(CODE_GET, "username", username);
	}

	public void codeVerify(String username, String code) {
		send(CODE_VERIFY, "username", username, "code", code);
	}

	/** Changes the login phone number to one verified by codeVerify. */
	public void phonenumReset(String token, String mobile) {
		send(PHONENUM_RESET, "token", token, "mobile", mobile);
	}

	/**
	 * Creates a company with an empty id, the caller becoming its super admin, or saves the
	 * company id (an admin's edit); the answer holds its id.
	 */
	public void companySave(String token, String name, String tel, String selfsign, String address,
			String building_id, String floor_id, String lat, String lng, String taglist, String id) {
		// id goes last; null is sent as an empty string, the create case described above.
		send(COMPANY_SAVE, "token", token, "name", name, "tel", tel, "selfsign", selfsign, "address", address,
				"building_id", building_id, "floor_id", floor_id, "lat", lat, "lng", lng, "taglist", taglist, "id", id);
	}

	/** Adds system background images (comma-separated ids) to the company's backgrounds. */
	public void uploadSysimg(String token, String company_id, String sysids) {
		send(UPLOAD_SYSIMG, "token", token, "company_id", company_id, "sysids", sysids);
	}

	/** Invites the phone numbers (comma-separated) by SMS. */
	public void mobileList(String token, String mobiles) {
		send(MOBILE_LIST, "token", token, "mobiles", mobiles);
	}

	public void inviteContentGet(String token) {
		// Its answer is read as content strings by INVITE_CONTENT_GET in parse.
		send(INVITE_CONTENT_GET, "token", token);
	}
}
