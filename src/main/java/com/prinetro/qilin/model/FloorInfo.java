/*
 * Holds one floor entry and the companies on it, built either from given parts or from a JSON
 * object whose "id", "name" and "leaf" keys and optional "companylist" array are read in that
 * order. Each array element becomes a CompanyInfo through that type's own JSON constructor, and
 * any JSONException along the way is rethrown as DataParseException. The start, end, index and
 * selected fields are never filled by either constructor; they hold per-object state that callers
 * set through the setters after construction.
 */
package com.prinetro.qilin.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class FloorInfo extends XtomObject implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, so an object whose JSON lacks "companylist" still returns a
     * non-null list; the JSON constructor swaps in a fresh list only when the array is present.
     */
    private ArrayList<CompanyInfo> companylist = new ArrayList<CompanyInfo>();
    private String name;
    private String id;
    private String leaf;
    private int start;
    private int end;
    private boolean isSelected;
    private int index;

    /**
     * The given list is stored by reference, so a null argument replaces the empty default with
     * null and later changes to the caller's list show up here.
     */
    public FloorInfo(String name, String id, String leaf, ArrayList<CompanyInfo> companylist) {
        this.name = name;
        this.id = id;
        this.leaf = leaf;
        this.companylist = companylist;
    }

    public FloorInfo(JSONObject jsonObject) throws DataParseException {
        try {
            if (null != jsonObject) {
                this.id = get(jsonObject, "id");
                this.name = get(jsonObject, "name");
                this.leaf = get(jsonObject, "leaf");
                // The array is read only when the key exists, is not JSON null and its text passes
                // the inherited isNull check; otherwise the default empty list stays in place.
                if (!jsonObject.isNull("companylist") && !isNull(jsonObject.getString("companylist"))) {
                    JSONArray jsonList = jsonObject.getJSONArray("companylist");
                    int size = jsonList.length();
                    companylist = new ArrayList<CompanyInfo>();
                    for (int i = 0; i < size; i++) {
                        companylist.add(new CompanyInfo(jsonList.getJSONObject(i)));
                    }
                }

                log_i(toString());
            }
        } catch (JSONException e) {
            throw new DataParseException(e);
        }
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLeaf() {
        return leaf;
    }

    public void setLeaf(String leaf) {
        this.leaf = leaf;
    }

    /**
     * Returns the live list, so adding or removing through it changes this floor's companies
     * directly.
     */
    public ArrayList<CompanyInfo> getCompanylist() {
        return companylist;
    }

    public void setCompanylist(ArrayList<CompanyInfo> companylist) {
        this.companylist = companylist;
    }

    @Override
    public String toString() {
        return "FloorInfo [start=" + start + ", end=" + end + ", isSelected="
                + isSelected + ", name=" + name + ", id=" + id + ", leaf="
                + leaf + ", companylist=" + companylist + "]";
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


}
