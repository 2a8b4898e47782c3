/*
 * Holds one user's profile as read from a JSON object: mostly strings, plus a follow flag as an
 * int and a list of ImgItem entries. The JSON constructor hands the object to HemaUser first. It
 * then fills each field from the key of the same name through the inherited get helper, builds the
 * image list from the "imgItems" array, and logs the result through toString. Any JSONException
 * raised while reading is rethrown as DataParseException, so callers handle one checked exception
 * type. The second constructor sets every field from its arguments instead of parsing, and the
 * accessors read and replace fields with no checks.
 */
package com.prinetro.qilin.model;

import com.hemaapp.hm_FrameWork.HemaUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 个人信息实体类
 */
public class UserInfo extends HemaUser {

    /**
     * Read by Java serialization to match stored instances with this class; changing it makes
     * earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;//用户id
    private String company_id;//公司id
    private String avatar;//用户头像
    private String avatarbig;//用户头像
    private String nickname;//昵称
    private String selfsign;//个人签名
    private String taglist;//我的标签
    private String company_name;//单位名称
    private String imgcount;//放的图片数
    private String realname;//真实姓名
    private String age;//年龄
    private String sex;//性别
    private String marrage;//婚姻
    private String jobposition;//职位
    private String home;//家乡
    private String school;//学校
    private String car_sharing;//顺风车
    private String dating;//约会需求
    private String follow_count;//关注数
    private String fans_count;//粉丝数
    private String building_no_id;//楼栋id
    /**
     * Stays 0 when the JSON has no "followflag" key or holds null there, since it is read only
     * when present.
     */
    private int followflag;
    /**
     * Each field from here to realname_v is filled from the JSON key spelled exactly like the
     * field, after the image list is read.
     */
    private String marrage_v;
    private String sex_v;
    private String age_v;
    private String jobposition_v;
    private String home_v;
    private String school_v;
    private String car_sharing_v;
    private String dating_v;
    private String realname_v;

    /**
     * Starts as an empty list, so after parsing a JSON object that lacks "imgItems", or a null
     * object, getImgItems returns an empty list rather than null.
     */
    private ArrayList<ImgItem> imgItems = new ArrayList<ImgItem>();

    /**
     * jobject may be null: the superclass still receives it, and every field here then keeps its
     * default (null strings, followflag 0, empty image list).
     */
    public UserInfo(JSONObject jobject) throws DataParseException {
        super(jobject);
        try {
            if (null != jobject) {
                // getInt throws on a missing key, so the key is tested first; a value that cannot
                // be read as an int still throws and ends in the DataParseException below.
                if (!jobject.isNull("followflag")) {
                    followflag = jobject.getInt("followflag");
                }
                // The string fields go through the inherited get helper, so how an absent or null
                // key comes out depends on that helper, not on this class.
                id = get(jobject, "id");
                company_id = get(jobject, "company_id");
                avatar = get(jobject, "avatar");
                avatarbig = get(jobject, "avatarbig");
                nickname = get(jobject, "nickname");
                selfsign = get(jobject, "selfsign");
                taglist = get(jobject, "taglist");
                company_name = get(jobject, "company_name");
                imgcount = get(jobject, "imgcount");
                realname = get(jobject, "realname");
                age = get(jobject, "age");
                sex = get(jobject, "sex");
                marrage = get(jobject, "marrage");
                jobposition = get(jobject, "jobposition");
                home = get(jobject, "home");
                school = get(jobject, "school");
                car_sharing = get(jobject, "car_sharing");
                dating = get(jobject, "dating");
                follow_count = get(jobject, "follow_count");
                fans_count = get(jobject, "fans_count");
                building_no_id = get(jobject, "building_no_id");

                // Both checks must pass before the array is read: the key must exist and not be
                // JSON null, and its string form must pass the inherited isNull test.
                if (!jobject.isNull("imgItems")) {
                    if (!isNull(jobject.getString("imgItems"))) {
                        // getJSONArray throws if the value is present but not an array, which
                        // surfaces as DataParseException.
                        JSONArray jarry = jobject.getJSONArray("imgItems");
                        int size = jarry.length();
                        // Replaces the initial empty list with a new one filled by the loop below;
                        // an array of 3 objects yields 3 ImgItem entries in array order.
                        this.imgItems = new ArrayList<ImgItem>();
                        for (int i = 0; i < size; i++) {
                            // Each element must be a JSON object; a non-object element throws and
                            // aborts the whole constructor.
                            this.imgItems.add(new ImgItem(jarry.getJSONObject(i)));
                        }
                    }
                }
                marrage_v = get(jobject, "marrage_v");
                sex_v = get(jobject, "sex_v");
                age_v = get(jobject, "age_v");
                jobposition_v = get(jobject, "jobposition_v");
                home_v = get(jobject, "home_v");
                school_v = get(jobject, "school_v");
                car_sharing_v = get(jobject, "car_sharing_v");
                dating_v = get(jobject, "dating_v");
                realname_v = get(jobject, "realname_v");

                // Runs only after every field is set and only for a non-null jobject, so the log
                // shows the fully parsed state.
                log_i(toString());
            }

        } catch (JSONException e) {
            // Keeps the JSONException as the cause; no partially built object reaches the caller.
            throw new DataParseException(e);
        }
    }

    /**
     * Sets every field from its arguments without reading them from jobject.
     */
    public UserInfo(JSONObject jobject, String id, String company_id, String avatar, String avatarbig,
                    String nickname, String selfsign, String taglist, String company_name, String imgcount,
                    String realname, String age, String sex, String marrage, String jobposition, String home,
                    String school, String car_sharing, String dating, String follow_count, String fans_count,
                    String building_no_id, int followflag, String marrage_v, String sex_v, String age_v,
                    String jobposition_v, String home_v, String school_v, String car_sharing_v, String dating_v,
                    String realname_v, ArrayList<ImgItem> imgItems) throws DataParseException {
        // jobject still goes to the HemaUser constructor, the same call the parsing constructor
        // makes, so it must suit that constructor here too.
        super(jobject);
        this.id = id;
        this.company_id = company_id;
        this.avatar = avatar;
        this.avatarbig = avatarbig;
        this.nickname = nickname;
        this.selfsign = selfsign;
        this.taglist = taglist;
        this.company_name = company_name;
        this.imgcount = imgcount;
        this.realname = realname;
        this.age = age;
        this.sex = sex;
        this.marrage = marrage;
        this.jobposition = jobposition;
        this.home = home;
        this.school = school;
        this.car_sharing = car_sharing;
        this.dating = dating;
        this.follow_count = follow_count;
        this.fans_count = fans_count;
        this.building_no_id = building_no_id;
        this.followflag = followflag;
        this.marrage_v = marrage_v;
        this.sex_v = sex_v;
        this.age_v = age_v;
        this.jobposition_v = jobposition_v;
        this.home_v = home_v;
        this.school_v = school_v;
        this.car_sharing_v = car_sharing_v;
        this.dating_v = dating_v;
        this.realname_v = realname_v;
        // The caller's list object is stored by reference, so later changes to it show here; a
        // null argument leaves imgItems null, unlike the parsing constructor.
        this.imgItems = imgItems;
    }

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSelfsign() {
        return selfsign;
    }

    public void setSelfsign(String selfsign) {
        this.selfsign = selfsign;
    }

    public String getTaglist() {
        return taglist;
    }

    public void setTaglist(String taglist) {
        this.taglist = taglist;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getImgcount() {
        return imgcount;
    }

    public void setImgcount(String imgcount) {
        this.imgcount = imgcount;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMarrage() {
        return marrage;
    }

    public void setMarrage(String marrage) {
        this.marrage = marrage;
    }

    public String getJobposition() {
        return jobposition;
    }

    public void setJobposition(String jobposition) {
        this.jobposition = jobposition;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCar_sharing() {
        return car_sharing;
    }

    public void setCar_sharing(String car_sharing) {
        this.car_sharing = car_sharing;
    }

    public String getDating() {
        return dating;
    }

    public void setDating(String dating) {
        this.dating = dating;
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

    /**
     * 0 when the JSON lacked the flag; otherwise the integer read from "followflag".
     */
    public int getFollowflag() {
        return followflag;
    }

    public void setFollowflag(int followflag) {
        this.followflag = followflag;
    }

    public String getMarrage_v() {
        return marrage_v;
    }

    public void setMarrage_v(String marrage_v) {
        this.marrage_v = marrage_v;
    }

    public String getSex_v() {
        return sex_v;
    }

    public void setSex_v(String sex_v) {
        this.sex_v = sex_v;
    }

    public String getAge_v() {
        return age_v;
    }

    public void setAge_v(String age_v) {
        this.age_v = age_v;
    }

    public String getJobposition_v() {
        return jobposition_v;
    }

    public void setJobposition_v(String jobposition_v) {
        this.jobposition_v = jobposition_v;
    }

    public String getHome_v() {
        return home_v;
    }

    public void setHome_v(String home_v) {
        this.home_v = home_v;
    }

    public String getSchool_v() {
        return school_v;
    }

    public void setSchool_v(String school_v) {
        this.school_v = school_v;
    }

    public String getCar_sharing_v() {
        return car_sharing_v;
    }

    public void setCar_sharing_v(String car_sharing_v) {
        this.car_sharing_v = car_sharing_v;
    }

    public String getDating_v() {
        return dating_v;
    }

    public void setDating_v(String dating_v) {
        this.dating_v = dating_v;
    }

    public String getRealname_v() {
        return realname_v;
    }

    public void setRealname_v(String realname_v) {
        this.realname_v = realname_v;
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this object's state.
     */
    public ArrayList<ImgItem> getImgItems() {
        return imgItems;
    }

    public void setImgItems(ArrayList<ImgItem> imgItems) {
        this.imgItems = imgItems;
    }

    public String getBuilding_no_id() {
        return building_no_id;
    }

    public void setBuilding_no_id(String building_no_id) {
        this.building_no_id = building_no_id;
    }

    /**
     * Used by the constructor's log call; the image list prints through ArrayList's own toString,
     * which calls each ImgItem's toString.
     */
    @Override
    public String toString() {
        return "UserInfo [id=" + id + ", company_id=" + company_id + ", avatar=" + avatar + ", avatarbig=" + avatarbig
                + ", nickname=" + nickname + ", selfsign=" + selfsign + ", taglist=" + taglist + ", company_name="
                + company_name + ", imgcount=" + imgcount + ", realname=" + realname + ", age=" + age + ", sex=" + sex
                + ", marrage=" + marrage + ", jobposition=" + jobposition + ", home=" + home + ", school=" + school
                + ", car_sharing=" + car_sharing + ", dating=" + dating + ", follow_count=" + follow_count
                + ", fans_count=" + fans_count + ", building_no_id=" + building_no_id + ", followflag=" + followflag
                + ", marrage_v=" + marrage_v + ", sex_v=" + sex_v + ", age_v=" + age_v + ", jobposition_v="
                + jobposition_v + ", home_v=" + home_v + ", school_v=" + school_v + ", car_sharing_v=" + car_sharing_v
                + ", dating_v=" + dating_v + ", realname_v=" + realname_v + ", imgItems=" + imgItems + "]";
    }

}
