/*
 * Groups a named office building entry with its child BuildInfo list, which can be given directly
 * or built from a JSON object's "name" key and optional "children" array. JSON errors surface as
 * DataParseException, and when the array is absent the children list stays as the empty list set
 * at declaration.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class OfficeBuildInfo extends XtomObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private ArrayList<BuildInfo> children = new ArrayList<BuildInfo>();

    /**
     * Leaves name null and children as an empty list, for callers that fill the object through
     * setters.
     */
    public OfficeBuildInfo() {
    }

    public OfficeBuildInfo(String name, ArrayList<BuildInfo> children) {
        this.name = name;
        this.children = children;
    }

    public OfficeBuildInfo(JSONObject jsonObject) throws DataParseException {
        try {
            if (null != jsonObject) {
                this.name = get(jsonObject, "name");
                if (!jsonObject.isNull("children") && !isNull(jsonObject.getString("children"))) {
                    JSONArray jsonList = jsonObject.getJSONArray("children");
                    int size = jsonList.length();
                    children = new ArrayList<BuildInfo>();
                    for (int i = 0; i < size; i++) {
                        // Each element is parsed by BuildInfo's own JSON constructor in array
                        // order, so the list keeps the order of the JSON array.
                        children.add(new BuildInfo(jsonList.getJSONObject(i)));
                    }
                }
                log_i(toString());
            }
        } catch (JSONException e) {
            throw new DataParseException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<BuildInfo> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<BuildInfo> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "OfficeBuildInfo [name=" + name + ", children=" + children + "]";
    }

}
