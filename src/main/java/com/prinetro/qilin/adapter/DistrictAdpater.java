/*
 * Shows districts as a selectable list in which the selected entry's row and text are disabled.
 * Selection is kept in each DistrictInfor's selected flag. A tap, or setSelected by name, clears
 * the others, marks one and refreshes the list, while getSelected returns the first marked name or
 * 全部 when none is marked. noticeDataChange swaps in a new list and refreshes.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.DistrictInfor;

import java.util.List;

public class DistrictAdpater extends HemaAdapter {
    private List<DistrictInfor> districtInfos;

    public DistrictAdpater(Context mContext, List<DistrictInfor> districtInfos) {
        super(mContext);
        this.districtInfos = districtInfos;
    }

    public void noticeDataChange(List<DistrictInfor> districtInfos) {
        // The list is held by reference, so later taps and setSelected calls set flags on the
        // caller's objects.
        this.districtInfos = districtInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = districtInfos == null ? 0 : districtInfos.size();
        // 0 districts give 1 row, the getEmptyView row; 4 give 4.
        return count == 0 ? 1 : districtInfos.size();
    }

    @Override
    public boolean isEmpty() {
        int count = districtInfos == null ? 0 : districtInfos.size();
        return count == 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        ViewHolder vh = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_district, null);
            vh = new ViewHolder();
            vh.tv = (TextView) convertView.findViewById(R.id.tv_district);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();
        vh.tv.setText(districtInfos.get(position).getName());

        // A disabled row marks the selection; both branches set the row and its text, because the
        // view may have been the selected row before it was reused.
        if (districtInfos.get(position).isSelected()) {
            convertView.setEnabled(false);
            vh.tv.setEnabled(false);
        } else {
            convertView.setEnabled(true);
            vh.tv.setEnabled(true);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every flag before setting the tapped one, so after a tap exactly one
                // entry is selected.
                for (int i = 0; i < districtInfos.size(); i++) {
                    districtInfos.get(i).setSelected(false);
                }
                districtInfos.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Matches by exact name: every entry with that name is selected and all others are cleared, so
     * with no match none stays selected and getSelected then returns 全部; a null name throws at
     * equals.
     */
    public void setSelected(String name) {
        for (int i = 0; i < districtInfos.size(); i++) {
            if (name.equals(districtInfos.get(i).getName())) {
                districtInfos.get(i).setSelected(true);
            } else {
                districtInfos.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public String getSelected() {
        // The result when no entry is flagged, which includes an empty list.
        String name = "全部";
        for (int i = 0; i < districtInfos.size(); i++) {
            if (districtInfos.get(i).isSelected()) {
                name = districtInfos.get(i).getName();
                break;
            }
        }
        return name;
    }

    class ViewHolder {
        TextView tv;
    }
}
