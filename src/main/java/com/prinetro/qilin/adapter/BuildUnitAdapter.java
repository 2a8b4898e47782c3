/*
 * Shows UnitInfo names as RecyclerView items and colors the one whose checked flag is set. Tapping
 * an item asks the owning fragment to show that unit with 0 as first argument, or else the context
 * cast to OfficeBuildActivity. changeSelected then clears every flag, sets the tapped one and
 * redraws all items. The checked flags live on the UnitInfo objects of the caller's list, so the
 * caller sees the selection too.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.OfficeBuildActivity;
import com.prinetro.qilin.fragment.QilinIFragment;
import com.prinetro.qilin.model.UnitInfo;
import com.prinetro.qilin.util.DensityUtils;

import java.util.List;

public class BuildUnitAdapter extends RecyclerView.Adapter<BuildUnitAdapter.ViewHolder> {

    private Context context;
    private List<UnitInfo> list;
    /**
     * Stays null when the Context constructor is used; onBindViewHolder relies on that to pick the
     * activity path.
     */
    private QilinIFragment fragment;

    //Fragment中调用
    public BuildUnitAdapter(QilinIFragment fragment, List<UnitInfo> list) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.list = list;
    }

    //Activity中调用
    public BuildUnitAdapter(Context context, List<UnitInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_build_name.setText(list.get(position).getName());
        holder.iv_sanjiao.setVisibility(View.GONE);

        // The listener captures the position at bind time; the full refresh in changeSelected
        // rebinds every item, which gives each one a fresh listener.
        holder.tv_build_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //界面跳转(设置当前的楼层)
                if (fragment != null) {
                    fragment.showUnit(0, position);
                } else {
                    ((OfficeBuildActivity) context).showUnit(0, position);
                }
                //状态改变
                changeSelected(position);
            }
        });

        //当前选中的文本颜色样式改变
        if (list.get(position).isChecked()) {
            // The color comes from the model flag rather than view state, so a recycled holder
            // gets the right color on every bind.
            holder.tv_build_name.setTextColor(Color.rgb(4, 148, 211));
        } else {
            holder.tv_build_name.setTextColor(Color.rgb(29, 29, 29));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        View view = LayoutInflater.from(context).inflate(R.layout.item_build, parent, false);

        // With three or fewer items, each item gets a fixed 120 by 55 dp size, converted by
        // DensityUtils.dp2px; the count is read when a holder is created, so later growth of the
        // list does not resize existing items.
        if (getItemCount() <= 3) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 120), DensityUtils.dp2px(context, 55));
            view.setLayoutParams(params);
        }

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_sanjiao;
        private TextView tv_build_name;

        public ViewHolder(View view) {
            super(view);
            iv_sanjiao = (ImageView) view.findViewById(R.id.iv_sanjiao);
            tv_build_name = (TextView) view.findViewById(R.id.tv_build_name);
        }
    }

    //状态改变
    public void changeSelected(int floor) {
        // floor is an index into list; the loop clears every flag first, so with an index out of
        // range list.get throws after all flags are already cleared.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(false);
        }
        list.get(floor).setChecked(true);
        // A whole-set refresh, because both the old and the new checked item need recoloring.
        notifyDataSetChanged();
    }
}
