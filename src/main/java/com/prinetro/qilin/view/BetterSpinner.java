/*
 * Acts as a text view that opens a drop-down list of strings when clicked. Each click either
 * dismisses the popup if it is showing, or builds a fresh popup, list view and adapter in show()
 * and shows it below this view. The strings come from the list passed to setAdapter, which the
 * inner adapter reads when it creates rows.
 */
package com.prinetro.qilin.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.util.DensityUtils;

import java.util.List;

public class BetterSpinner extends TextView implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    private ListView recycler;
    private View view;
    private Context context;
    private List<String> list;

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOnClickListener(this);
    }

    /**
     * Inflates a new layout and creates a new PopupWindow on each call, so nothing from an earlier
     * popup is reused.
     */
    private void show() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.better_spinner, null);
        recycler = (ListView) view.findViewById(R.id.recycler);

        recycler.setAdapter(new MyAdapter());

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is fixed at 120 dp converted to pixels for this screen; height follows the rows.
        popupWindow.setWidth(DensityUtils.dp2px(context, 120));
        // Focusable and outside-touchable together let a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x05dc9249);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAsDropDown(this);

        recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                
            }
        });
    }

    /**
     * Only stores the reference; call it before the first click, since rows are built from this
     * list when the popup is shown, and a null list gives zero rows.
     */
    public void setAdapter(List<String> list) {
        this.list = list;

    }

    @Override
    public void onClick(View view) {
        // The check uses the last popup created, so a second click closes it and a third builds a
        // new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            show();
        }
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // Reuses a recycled row and its cached ViewHolder when the list offers one, inflating
            // item_spinner only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_spinner_item_name.setText(list.get(i));
            return convertView;
        }

        public class ViewHolder {
            private TextView tv_spinner_item_name;

            public ViewHolder(View itemView) {
                tv_spinner_item_name = (TextView) itemView.findViewById(R.id.tv_spinner_item_name);
            }
        }
    }


}
