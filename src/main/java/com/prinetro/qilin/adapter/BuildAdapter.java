/*
 * Lists buildings in a RecyclerView and, for a building with children, opens a dropdown of those
 * children under the tapped row. Every choice is reported as showUnit(building, child) to the
 * QilinIFragment when one was given, otherwise to the context cast to OfficeBuildActivity. The
 * child is -1 for a building without children and 0 when the first child is named "无". Two pieces
 * of shared state drive the rows: text holds the chosen child's label per building, and each
 * BuildInfo's checked flag marks the highlighted building. Both the dropdown and the public
 * changeSelected clear every label before setting one.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.OfficeBuildActivity;
import com.prinetro.qilin.fragment.QilinIFragment;
import com.prinetro.qilin.model.BuildInfo;
import com.prinetro.qilin.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BuildAdapter extends RecyclerView.Adapter<BuildAdapter.ViewHolder>{
    private List<BuildInfo> list;
    /**
     * Indexed like list; null, empty or "无" means the row shows no label. The array stays null
     * when the list is null or empty.
     */
    private String[] text;
    private Context context;
    private PopupWindow popupWindow;
    private int lastPoint = 0;
    /**
     * Null when the Context constructor is used; clicks then cast context to OfficeBuildActivity,
     * so that constructor needs such an activity.
     */
    private QilinIFragment fragment;

    public BuildAdapter(Context context, List<BuildInfo> list) {
        this.context = context;
        this.list = list;
        if (list != null && list.size() > 0) {
            text = new String[list.size()];
            // Starts with the first building's first child as its label, unless that child is
            // named "无".
            if (list.get(0).getChildren() != null && list.get(0).getChildren().size() >0 && !list.get(0).getChildren().get(0).getName().equals("无")) {
                text[0] = list.get(0).getChildren().get(0).getName();
            }
        }
    }

    public BuildAdapter(QilinIFragment fragment, ArrayList<BuildInfo> list, int bulid, int position) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.list = list;
        if (list != null && list.size() > 0) {
            text = new String[list.size()];
            // bulid and position pick the building and child to preselect. A value of -1 in either
            // means none, and a child index past the end is ignored.
            if (bulid != -1 && position != -1 && list.get(bulid).getChildren() != null && list.get(bulid).getChildren().size() > position && position >= 0 && !list.get(bulid).getChildren().get(position).getName().equals("无")) {
                text[bulid] = list.get(bulid).getChildren().get(position).getName();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_build_name.setText(list.get(position).getName());
        // The dropdown arrow is hidden when there is nothing to choose: no children, or a first
        // child named "无".
        if (list.get(position).getChildren().size() == 0 || list.get(position).getChildren().get(0).getName().equals("无")) {
            holder.iv_sanjiao.setVisibility(View.GONE);
        } else {
            holder.iv_sanjiao.setVisibility(View.VISIBLE);
        }
        if (text[position] != null && !text[position].equals("") && !text[position].equals("无")) {
            holder.tv_build.setText(text[position]);
            holder.tv_build.setVisibility(View.VISIBLE);
        } else {
            holder.tv_build.setVisibility(View.GONE);
        }
        holder.rl_build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A building with no children reports child -1, and a first child named "无"
                // reports child 0 without a dropdown. Any other building opens the dropdown.
                if (list.get(position).getChildren().size() == 0) {
                    if (fragment != null) {
                        fragment.showUnit(position, -1);
                    } else {
                        ((OfficeBuildActivity) context).showUnit(position, -1);
                    }
                    changeSelected(position);
                } else if (list.get(position).getChildren().get(0).getName().equals("无")) {
                    if (fragment != null) {
                        fragment.showUnit(position, 0);
                    } else {
                        ((OfficeBuildActivity) context).showUnit(position, 0);
                    }
                    changeSelected(position);
                } else {
                    show(holder.tv_build_name, position, holder.rl_build);
                    changeSelected(position);
                    notifyDataSetChanged();
                }
            }
        });
        if (list.get(position).isChecked()) {
            holder.tv_build_name.setTextColor(Color.rgb(4, 148, 211));
        } else {
            holder.tv_build_name.setTextColor(Color.rgb(29, 29, 29));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_build2, parent, false);
        // With at most three buildings, each cell gets a fixed size of 120dp by 55dp; the popup
        // width in show follows the same rule.
        if (getItemCount() <= 3) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 120), DensityUtils.dp2px(context, 55));
            view.setLayoutParams(params);
        }
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_build;
        private ImageView iv_sanjiao;
        private TextView tv_build_name;
        private RelativeLayout rl_build;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_build = (TextView) itemView.findViewById(R.id.tv_build);
            iv_sanjiao = (ImageView) itemView.findViewById(R.id.iv_sanjiao);
            tv_build_name = (TextView) itemView.findViewById(R.id.tv_build_name);
            rl_build = (RelativeLayout) itemView.findViewById(R.id.rl_build);
        }
    }

    private void show(TextView v, final int postion, RelativeLayout rl_build) {
        // A second tap on the building whose dropdown is open just closes it. lastPoint is the
        // building whose dropdown opened last.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (lastPoint == postion) {
                return;
            }else {
                lastPoint = postion;
            }
        }
        lastPoint = postion;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.better_spinner, null);
        ListView recycler = (ListView) view.findViewById(R.id.recycler);
        // A new popup is built on every open and anchored below the tapped row.
        popupWindow = new PopupWindow(context);
        if (getItemCount() <= 3) {
            popupWindow.setWidth(DensityUtils.dp2px(context, 120));
        } else {
            popupWindow.setWidth(DensityUtils.dp2px(context, 105));
        }
        popupWindow.setContentView(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // With a background drawable set, focus and outside touches let a tap elsewhere dismiss
        // the popup.
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x05DC9249);
        popupWindow.setBackgroundDrawable(dw);
        if (getItemCount() <= 3) {
            recycler.setAdapter(new BuliderSpinnerAdapter(context, list.get(postion).getChildren(), true));
        } else {
            recycler.setAdapter(new BuliderSpinnerAdapter(context, list.get(postion).getChildren(), false));
        }
        popupWindow.showAsDropDown(rl_build);
        recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int childPosition, long id) {
                if (fragment != null) {
                    fragment.showUnit(postion, childPosition);
                } else {
                    ((OfficeBuildActivity) context).showUnit(postion, childPosition);
                }
                // Clearing every label keeps only the chosen building's child shown. For example,
                // picking child 2 of building 1 leaves text as empty strings except text[1].
                for (int i = 0; i < text.length; i++) {
                    text[i] = "";
                }
                text[postion] = list.get(postion).getChildren().get(childPosition).getName();
                notifyDataSetChanged();

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Unchecks every building, checks only floor, then redraws so the highlight colour moves.
     */
    private void changeSelected(int floor){
        for(int i=0;i<list.size();i++)
            list.get(i).setChecked(false);
        list.get(floor).setChecked(true);
        notifyDataSetChanged();
    }

    /**
     * Lets the host set a building's label from outside. It needs a non-empty list, since text is
     * null otherwise, and floor must be in range.
     */
    public void changeSelected(int floor, String name){
        for(int i=0;i<text.length;i++)
            text[i] = "";
        text[floor] = name;
        changeSelected(floor);
    }
}
