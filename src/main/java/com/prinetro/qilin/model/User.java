/*
 * Represents the logged-in account read from the server: identity, company and building links,
 * profile fields each paired with a "_v" visibility value, counters, device and login details, the
 * session token and app update data. It extends HemaUser, so the JSON constructor first hands the
 * whole object to the superclass and then reads every key itself, while the field constructor
 * passes only the token upward. The three getAndroid_* methods override superclass ones, so calls
 * through a HemaUser reference return the values stored here. All values are kept as strings, with
 * no parsing or range checks in this class.
 */
package com.prinetro.qilin.model;

import com.hemaapp.hm_FrameWork.HemaUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 登录信息类
 */
public class User extends HemaUser {
    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Links the user to a company record; company_name is read from its own key beside it, so the
     * two are never cross-checked here.
     */
    private String company_id;   //公司信息表id

    /**
     * The building id and the coordinates below are plain strings, so longitude and latitude need
     * parsing before any numeric use.
     */
    private String building_id;      //大厦id
    private String building_lng;    //经度
    private String building_lat;    //纬度

    /**
     * Role inside the company as raw text; no check here limits it to known values.
     */
    private String company_role;
    private String company_name; //公司名称
    /**
     * Username, email and nickname come from separate keys, and nothing here checks their format
     * or uniqueness.
     */
    private String username;    //用户名
    private String email;   //邮箱
    private String nickname;    //昵称

    private String realname;    //真实姓名
    /**
     * Each *_v field carries the visibility setting for the value declared just before it; both
     * halves come from separate keys and are never checked against each other.
     */
    private String realname_v;  //真实姓名公开度
    private String mobile;  //手机
    private String password;    //密码
    /**
     * Stored as sent rather than computed from nickname, so it can disagree with a nickname later
     * changed through setNickname.
     */
    private String charindex;   //昵称首字母
    private String marrage; //婚姻状况
    private String marrage_v;   //婚姻状况公开程度
    private String sex; //性别
    private String sex_v;   //性别公开程度
    /**
     * Kept as text like the other profile values; convert it before comparing ages.
     */
    private String age; //年龄
    private String age_v;   //年龄公开程度
    private String jobposition; //职位
    private String jobposition_v;   //职位公开程度
    /**
     * A single string rather than a list; any splitting into separate tags has to happen in the
     * caller.
     */
    private String taglist; //标签
    private String home;    //家乡
    private String home_v;  //家乡公开程度
    private String school;  //毕业学校
    private String school_v;    //毕业学校公开程度
    private String selfsign;    //签名
    private String car_sharing; //顺风车
    private String car_sharing_v;   //顺风车公开程度
    private String dating;  //交友宣言
    private String dating_v;    //交友宣言公开程度
    /**
     * Both counters arrive and stay as strings, so callers must convert them before any arithmetic
     * such as adding one on a new follow.
     */
    private String follow_count;    //关注数
    private String fans_count;  //粉丝数

    /**
     * Small and large avatar values are read from separate keys; neither is derived from the
     * other.
     */
    private String avatar;  //头像小图
    private String avatarbig;   //头像大图
    /**
     * imgcount is its own key and is not computed from imgItems, so the two can disagree.
     */
    private String imgcount;    //图片数
    /**
     * Flags are kept as raw strings; compare them as text rather than treating them as booleans.
     */
    private String onlineflag;  //是否在线
    private String validflag;   //是否有效
    private String devicetype;  //设备类型
    private String deviceid;    //设备号
    /**
     * Times and the version are kept as strings in whatever format the JSON supplies; no date
     * parsing happens in this class.
     */
    private String lastlogintime;   //上次登录时间
    private String lastloginversion;    //上次登录版本号
    private String regdate; //注册时间

    /**
     * Filled in both constructors; the field constructor also hands the same value to the HemaUser
     * constructor before storing it here.
     */
    private String token;
    /**
     * Update data is read from the same JSON object as the profile and exposed through the
     * overriding getters further down.
     */
    private String android_must_update;
    private String android_last_version;
    private String android_update_url;
    private String building_no_id;        //门牌号id


    /**
     * Null unless the JSON has a usable "imgItems" array or setImgItems is called; the field
     * constructor never sets it.
     */
    private ArrayList<ImgItem> imgItems;

    /**
     * super(jsonObject) runs before the null check below, since Java requires the superclass call
     * first; when jsonObject is null, this class's own fields stay null and nothing is logged.
     */
    public User(JSONObject jsonObject) throws DataParseException {
        super(jsonObject);
        try {
            if (null != jsonObject) {
                // Keys are read one at a time in a fixed order, and a JSONException from any read
                // skips the rest and is rethrown as DataParseException.
                this.id = get(jsonObject, "id");
                this.company_id = get(jsonObject, "company_id");
                this.building_id = get(jsonObject, "building_id");
                this.building_lng = get(jsonObject, "building_lng");
                this.building_lat = get(jsonObject, "building_lat");

                this.company_role = get(jsonObject, "company_role");
                this.company_name = get(jsonObject, "company_name");
                this.username = get(jsonObject, "username");
                this.email = get(jsonObject, "email");
                this.nickname = get(jsonObject, "nickname");

                this.realname = get(jsonObject, "realname");
                this.realname_v = get(jsonObject, "realname_v");
                this.mobile = get(jsonObject, "mobile");
                this.password = get(jsonObject, "password");
                this.charindex = get(jsonObject, "charindex");
                this.marrage = get(jsonObject, "marrage");
                this.marrage_v = get(jsonObject, "marrage_v");
                this.sex = get(jsonObject, "sex");
                this.sex_v = get(jsonObject, "sex_v");
                this.age = get(jsonObject, "age");
                this.age_v = get(jsonObject, "age_v");
                this.jobposition = get(jsonObject, "jobposition");
                this.jobposition_v = get(jsonObject, "jobposition_v");
                this.taglist = get(jsonObject, "taglist");
                this.home = get(jsonObject, "home");
                this.home_v = get(jsonObject, "home_v");
                this.school = get(jsonObject, "school");
                this.school_v = get(jsonObject, "school_v");
                this.selfsign = get(jsonObject, "selfsign");
                this.car_sharing = get(jsonObject, "car_sharing");
                this.car_sharing_v = get(jsonObject, "car_sharing_v");
                this.dating = get(jsonObject, "dating");
                this.dating_v = get(jsonObject, "dating_v");
                this.follow_count = get(jsonObject, "follow_count");
                this.fans_count = get(jsonObject, "fans_count");

                this.avatar = get(jsonObject, "avatar");
                this.avatarbig = get(jsonObject, "avatarbig");
                this.imgcount = get(jsonObject, "imgcount");
                this.onlineflag = get(jsonObject, "onlineflag");
                this.validflag = get(jsonObject, "validflag");
                this.devicetype = get(jsonObject, "devicetype");
                this.deviceid = get(jsonObject, "deviceid");
                this.lastlogintime = get(jsonObject, "lastlogintime");
                this.lastloginversion = get(jsonObject, "lastloginversion");
                this.regdate = get(jsonObject, "regdate");

                this.token = get(jsonObject, "token");
                this.building_no_id = get(jsonObject, "building_no_id");
                this.android_must_update = get(jsonObject, "android_must_update");
                this.android_last_version = get(jsonObject, "android_last_version");
                this.android_update_url = get(jsonObject, "android_update_url");


                // Unlike the string keys, the image array is parsed only when present, not JSON
                // null and its text passes the inherited isNull check; an empty array yields an
                // empty list, while a missing one leaves imgItems null.
                if (!jsonObject.isNull("imgItems")
                        && !isNull(jsonObject.getString("imgItems"))) {
                    JSONArray jsonList = jsonObject.getJSONArray("imgItems");
                    int size = jsonList.length();
                    imgItems = new ArrayList<ImgItem>();
                    for (int i = 0; i < size; i++) {
                        // Each element goes through ImgItem's JSON constructor; an element that is
                        // not an object makes getJSONObject throw, which aborts the whole user
                        // parse.
                        imgItems.add(new ImgItem(jsonList.getJSONObject(i)));
                    }
                }

                // Runs only after every key and the image list were read, so a failed parse logs
                // nothing.
                log_i(toString());
            }
        } catch (JSONException e) {
            throw new DataParseException(e);
        }
    }

    /**
     * Stores every argument as given after passing token to the HemaUser constructor; imgItems is
     * not a parameter and stays null. All parameters are positional strings, so swapping two of
     * them still compiles, and callers must follow the parameter order exactly.
     */
    public User(String id, String company_id, String building_id,
                String building_lng, String building_lat, String company_role,
                String company_name, String username, String email,
                String nickname, String realname, String realname_v,
                String mobile, String password, String charindex,
                String marrage, String marrage_v, String sex, String sex_v,
                String age, String age_v, String jobposition,
                String jobposition_v, String taglist, String home,
                String home_v, String school, String school_v, String selfsign,
                String car_sharing, String car_sharing_v, String dating,
                String dating_v, String follow_count, String fans_count,
                String avatar, String avatarbig, String imgcount,
                String onlineflag, String validflag, String devicetype,
                String deviceid, String lastlogintime,
                String lastloginversion, String regdate, String token,
                String android_must_update, String android_last_version,
                String android_update_url, String company_request_flag, String building_no_id) throws
            DataParseException {
        super(token);
        this.id = id;
        this.company_id = company_id;
        this.building_id = building_id;
        this.building_lng = building_lng;
        this.building_lat = building_lat;

        this.company_role = company_role;
        this.company_name = company_name;
        this.username = username;
        this.email = email;
        this.nickname = nickname;

        this.realname = realname;
        this.realname_v = realname_v;
        this.mobile = mobile;
        this.password = password;
        this.charindex = charindex;
        this.marrage = marrage;
        this.marrage_v = marrage_v;
        this.sex = sex;
        this.sex_v = sex_v;
        this.age = age;
        this.age_v = age_v;
        this.jobposition = jobposition;
        this.jobposition_v = jobposition_v;
        this.taglist = taglist;
        this.home = home;
        this.home_v = home_v;
        this.school = school;
        this.school_v = school_v;
        this.selfsign = selfsign;
        this.car_sharing = car_sharing;
        this.car_sharing_v = car_sharing_v;
        this.dating = dating;
        this.dating_v = dating_v;
        this.follow_count = follow_count;
        this.fans_count = fans_count;

        this.avatar = avatar;
        this.avatarbig = avatarbig;
        this.imgcount = imgcount;
        this.onlineflag = onlineflag;
        this.validflag = validflag;
        this.devicetype = devicetype;
        this.deviceid = deviceid;
        this.lastlogintime = lastlogintime;
        this.lastloginversion = lastloginversion;
        this.regdate = regdate;

        this.token = token;
        this.android_must_update = android_must_update;
        this.android_last_version = android_last_version;
        this.android_update_url = android_update_url;
        this.building_no_id = building_no_id;
    }

    /**
     * Plain accessors follow; setters replace values without validation, so any of them can store
     * null or arbitrary text.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getBuilding_lng() {
        return building_lng;
    }

    public void setBuilding_lng(String building_lng) {
        this.building_lng = building_lng;
    }

    public String getBuilding_lat() {
        return building_lat;
    }

    public void setBuilding_lat(String building_lat) {
        this.building_lat = building_lat;
    }

    public String getCompany_role() {
        return company_role;
    }

    public void setCompany_role(String company_role) {
        this.company_role = company_role;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRealname_v() {
        return realname_v;
    }

    public void setRealname_v(String realname_v) {
        this.realname_v = realname_v;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCharindex() {
        return charindex;
    }

    public void setCharindex(String charindex) {
        this.charindex = charindex;
    }

    public String getMarrage() {
        return marrage;
    }

    public void setMarrage(String marrage) {
        this.marrage = marrage;
    }

    public String getMarrage_v() {
        return marrage_v;
    }

    public void setMarrage_v(String marrage_v) {
        this.marrage_v = marrage_v;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex_v() {
        return sex_v;
    }

    public void setSex_v(String sex_v) {
        this.sex_v = sex_v;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge_v() {
        return age_v;
    }

    public void setAge_v(String age_v) {
        this.age_v = age_v;
    }

    public String getJobposition() {
        return jobposition;
    }

    public void setJobposition(String jobposition) {
        this.jobposition = jobposition;
    }

    public String getJobposition_v() {
        return jobposition_v;
    }

    public void setJobposition_v(String jobposition_v) {
        this.jobposition_v = jobposition_v;
    }

    public String getTaglist() {
        return taglist;
    }

    public void setTaglist(String taglist) {
        this.taglist = taglist;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getHome_v() {
        return home_v;
    }

    public void setHome_v(String home_v) {
        this.home_v = home_v;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchool_v() {
        return school_v;
    }

    public void setSchool_v(String school_v) {
        this.school_v = school_v;
    }

    public String getSelfsign() {
        return selfsign;
    }

    public void setSelfsign(String selfsign) {
        this.selfsign = selfsign;
    }

    public String getCar_sharing() {
        return car_sharing;
    }

    public void setCar_sharing(String car_sharing) {
        this.car_sharing = car_sharing;
    }

    public String getCar_sharing_v() {
        return car_sharing_v;
    }

    public void setCar_sharing_v(String car_sharing_v) {
        this.car_sharing_v = car_sharing_v;
    }

    public String getDating() {
        return dating;
    }

    public void setDating(String dating) {
        this.dating = dating;
    }

    public String getDating_v() {
        return dating_v;
    }

    public void setDating_v(String dating_v) {
        this.dating_v = dating_v;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarbig() {
        return avatarbig;
    }

    public void setAvatarbig(String avatarbig) {
        this.avatarbig = avatarbig;
    }

    public String getImgcount() {
        return imgcount;
    }

    public void setImgcount(String imgcount) {
        this.imgcount = imgcount;
    }

    public String getOnlineflag() {
        return onlineflag;
    }

    public void setOnlineflag(String onlineflag) {
        this.onlineflag = onlineflag;
    }

    public String getValidflag() {
        return validflag;
    }

    public void setValidflag(String validflag) {
        this.validflag = validflag;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getLastloginversion() {
        return lastloginversion;
    }

    public void setLastloginversion(String lastloginversion) {
        this.lastloginversion = lastloginversion;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    /**
     * Overrides the HemaUser accessor, so code calling it through a HemaUser reference receives
     * the field held in this subclass.
     */
    @Override
    public String getAndroid_must_update() {
        return android_must_update;
    }

    public void setAndroid_must_update(String android_must_update) {
        this.android_must_update = android_must_update;
    }

    /**
     * Same override rule as the method above: calls through HemaUser return this class's field.
     */
    @Override
    public String getAndroid_last_version() {
        return android_last_version;
    }

    public void setAndroid_last_version(String android_last_version) {
        this.android_last_version = android_last_version;
    }

    /**
     * Also an override, returning the update location string read from JSON or passed to the field
     * constructor.
     */
    @Override
    public String getAndroid_update_url() {
        return android_update_url;
    }

    public void setAndroid_update_url(String android_update_url) {
        this.android_update_url = android_update_url;
    }

    /**
     * Returns the live list or null; changes made through it alter this object.
     */
    public ArrayList<ImgItem> getImgItems() {
        return imgItems;
    }

    /**
     * The list is stored by reference, not copied.
     */
    public void setImgItems(ArrayList<ImgItem> imgItems) {
        this.imgItems = imgItems;
    }

    public String getBuilding_no_id() {
        return building_no_id;
    }

    public void setBuilding_no_id(String building_no_id) {
        this.building_no_id = building_no_id;
    }

    // password and token are left out, since this text is written to the log
    @Override
    public String toString() {
        // Builds one flat line from the fields in a fixed order; imgItems contributes its list's
        // own toString, so each ImgItem's text appears inline, and any null field prints as
        // "null".
        return "User [id=" + id + ", company_id=" + company_id
                + ", building_id=" + building_id + ", building_lng="
                + building_lng + ", building_lat=" + building_lat +
                ", building_no_id=" + building_no_id +
                ", company_role=" + company_role
                + ", company_name=" + company_name + ", username=" + username
                + ", email=" + email + ", nickname=" + nickname
                + ", realname=" + realname + ", realname_v=" + realname_v
                + ", mobile=" + mobile
                + ", charindex=" + charindex + ", marrage=" + marrage
                + ", marrage_v=" + marrage_v + ", sex=" + sex + ", sex_v="
                + sex_v + ", age=" + age + ", age_v=" + age_v
                + ", jobposition=" + jobposition + ", jobposition_v="
                + jobposition_v + ", taglist=" + taglist + ", home=" + home
                + ", home_v=" + home_v + ", school=" + school + ", school_v="
                + school_v + ", selfsign=" + selfsign + ", car_sharing="
                + car_sharing + ", car_sharing_v=" + car_sharing_v
                + ", dating=" + dating + ", dating_v=" + dating_v
                + ", follow_count=" + follow_count + ", fans_count="
                + fans_count + ", avatar=" + avatar + ", avatarbig="
                + avatarbig + ", imgcount=" + imgcount + ", onlineflag="
                + onlineflag + ", validflag=" + validflag + ", devicetype="
                + devicetype + ", deviceid=" + deviceid + ", lastlogintime="
                + lastlogintime + ", lastloginversion=" + lastloginversion
                + ", regdate=" + regdate
                + ", android_must_update=" + android_must_update
                + ", android_last_version=" + android_last_version
                + ", android_update_url=" + android_update_url 
                  + ", imgItems=" + imgItems + "]";
    }

}
