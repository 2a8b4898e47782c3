/*
 * Holds one followed person's entry, with profile text, company details, a news title and an
 * optional image list, read from a JSON object or passed in directly. The JSON constructor reads
 * seven string keys one after another, each in its own try block that rethrows JSONException as
 * DataParseException. The first failing key therefore aborts construction and no later key is
 * read. The "imgItems" array, when present, is turned element by element into ImgItem objects, and
 * the finished object is then logged through toString.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class FollowInfo extends XtomObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    private String avatar;
    private String jobposition;
    private String company_name;
    private String logo;
    private String news_title;
    /**
     * Stays null unless the JSON carries a usable "imgItems" array or a list is passed in, so
     * callers must check for null before iterating.
     */
    private List<ImgItem> imgItems;


    /**
     * A null jsonObject is accepted and leaves every field null without logging anything.
     */
    public FollowInfo(JSONObject jsonObject) throws DataParseException {
        if (null != jsonObject) {
            try {
                this.jobposition = get(jsonObject, "jobposition");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                this.company_name = get(jsonObject, "company_name");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                this.id = get(jsonObject, "id");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                this.nickname = get(jsonObject, "nickname");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                this.avatar = get(jsonObject, "avatar");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                this.logo = get(jsonObject, "logo");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                this.news_title = get(jsonObject, "news_title");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
            try {
                // The array is parsed only when the key exists, is not JSON null and its text
                // passes the inherited isNull check; an empty array still yields an empty,
                // non-null list.
                if (!jsonObject.isNull("imgItems") && !isNull(jsonObject.getString("imgItems"))) {
                    JSONArray jsonList = jsonObject.getJSONArray("imgItems");
                    int size = jsonList.length();
                    imgItems = new ArrayList<ImgItem>();
                    for (int i = 0; i < size; i++) {
                        // getJSONObject throws JSONException for an element that is not an object,
                        // which aborts the whole parse rather than skipping that one image.
                        imgItems.add(new ImgItem(jsonList.getJSONObject(i)));
                    }
                }
                // Logging sits inside the last try block, so it runs only after every field and
                // image was read without error.
                log_i(toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }


    /**
     * Fields are assigned exactly as given, and the image list is kept by reference rather than
     * copied.
     */
    public FollowInfo(String id, String nickname, String avatar,
                      String jobposition, String company_name, String logo,
                      String news_title, List<ImgItem> imgItems) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.jobposition = jobposition;
        this.company_name = company_name;
        this.logo = logo;
        this.news_title = news_title;
        this.imgItems = imgItems;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJobposition() {
        return jobposition;
    }

    public void setJobposition(String jobposition) {
        this.jobposition = jobposition;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public List<ImgItem> getImgItems() {
        return imgItems;
    }

    public void setImgItems(List<ImgItem> imgItems) {
        this.imgItems = imgItems;
    }


    @Override
    public String toString() {
        return "FollowInfo [id=" + id + ", nickname=" + nickname
                + ", avatar=" + avatar + ", jobposition=" + jobposition
                + ", company_name=" + company_name + ", logo=" + logo
                + ", news_title=" + news_title + ", imgItems=" + imgItems
                + "]";
    }


}
