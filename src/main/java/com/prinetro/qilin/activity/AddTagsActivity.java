/*
 * Lets the user build a list of tags and return it to the calling screen as one comma-separated
 * string. The incoming "tags" extra seeds customTags, which holds every selected tag, whether
 * typed into et_tag or picked from system tag chips fetched from the server. The "user" extra
 * hides that system section and skips the request. Each change to customTags is followed by
 * AddAllTag, which rebuilds the selected-tag chips from scratch, while AddSystemTag builds one
 * chip per system tag whose checked flag tracks membership in customTags. Save joins customTags
 * into the result; the back button finishes after a confirmation without calling setResult.
 */
package com.prinetro.qilin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.TagInfo;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AddTagsActivity extends BaseActivity {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private EditText et_tag;
    private Button btn_add_tag;
    private FlowLayout fl_system_industry;
    private FlowLayout fl_all_industry;
    private LinearLayout ll_system_tags;
    /**
     * Server-provided system tags in response order; a position here is also the child index of
     * that tag's chip in fl_system_industry, which indexOfSystomTag and the custom chip remove
     * button rely on.
     */
    private List<TagInfo> systomTags = new ArrayList<TagInfo>();
    /**
     * Every selected tag in the order it will be saved: typed tags plus checked system tags. The
     * add paths check for duplicates, but the tags from the incoming extra are added unchecked.
     */
    private List<String> customTags = new ArrayList<String>();
    /**
     * True when the caller passed the "user" extra; the system tag section is then hidden and
     * never loaded, and system tags are ignored by duplicate checks and chip removal.
     */
    private boolean user;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_tags);
        // The code after super.onCreate reads user and ll_system_tags, which only getExras and
        // findView assign, so both must have run by this point.
        super.onCreate(savedInstanceState);
        if (user) {
            ll_system_tags.setVisibility(View.GONE);
        } else {
            getNetWorker().systagList();
        }
        // Draws the tags from the extra right away, without waiting for the server list.
        AddAllTag();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SYSTAG_LIST:
                // The progress bar is shown only while the system tag request runs and hidden
                // again in callAfterDataBack.
                progressBar.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SYSTAG_LIST:
                progressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SYSTAG_LIST:
                // The response objects are read as plain tag names; entries that isNull rejects
                // are skipped rather than turned into chips.
                HemaPageArrayResult<String> nResult = (HemaPageArrayResult<String>) baseResult;
                ArrayList<String> tagNames = nResult.getObjects();
                if (tagNames != null) {
                    for (int i = 0; i < tagNames.size(); i++) {
                        if (isNull(tagNames.get(i))) {
                            continue;
                        }
                        systomTags.add(new TagInfo(tagNames.get(i)));
                    }
                    // Chips are built only when a list came back; a null list leaves the system
                    // section empty.
                    AddSystemTag();
                }
                break;


            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        // Shows the message the server returned with its failure result.
        showTextDialog(baseResult.getMsg());
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // A fixed message saying the system tags could not be fetched is shown for any transport
        // failure.
        showTextDialog("获取系统标签失败");
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        et_tag = (EditText) findViewById(R.id.et_tag);
        btn_add_tag = (Button) findViewById(R.id.btn_add_tag);
        fl_system_industry = (FlowLayout) findViewById(R.id.fl_system_industry);
        fl_all_industry = (FlowLayout) findViewById(R.id.fl_all_industry);
        ll_system_tags = (LinearLayout) findViewById(R.id.ll_system_tags);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        user = mIntent.getBooleanExtra("user", false);
        String tags = mIntent.getStringExtra("tags");
        if (!isNull(tags)) {
            // For example "a,b" yields a and b; the parts are added as they are, without trimming
            // or duplicate checks.
            String[] tag = tags.split(",");
            if (tag != null) {
                for (String t : tag) {
                    customTags.add(t);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        text_title.setText("添加标签");
        button_title_right.setText("保存");

        button_title_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving asks for confirmation; only the right button finishes, and no result is
                // set on this path.
                ButtonDialog dialog = new ButtonDialog(mContext);
                dialog.setText("您可能尚未修改，确定返回吗?");
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("确定");
                dialog.setButtonTextColor(0xff1091e2);
                dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

                    @Override
                    public void onRightButtonClick(ButtonDialog dialog) {
                        dialog.cancel();
                        finish();
                    }

                    @Override
                    public void onLeftButtonClick(ButtonDialog dialog) {
                        dialog.cancel();
                    }
                });
            }
        });

        button_title_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the tags with a trailing comma each, then strips the last one: ["a","b"]
                // gives "a,b," and then "a,b"; an empty list gives "".
                StringBuffer buffer = new StringBuffer();
                Intent it = new Intent(mContext, CreatCompanyActivity.class);
                for (int i = 0; i < customTags.size(); i++) {
                    buffer.append(customTags.get(i));
                    buffer.append(",");
                }

                String tag = buffer.toString();
                if (tag.length() > 0) {
                    tag = tag.substring(0, tag.length() - 1);
                }
                it.putExtra("tags", tag);
                // The result intent carries only the joined tags; CreatCompanyActivity is just its
                // named component.
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });

        btn_add_tag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed before the checks, so " a " and "a" count as the same tag.
                String tag = et_tag.getText().toString().trim();
                if (isNull(tag)) {
                    showTextDialog("请输入自定义标签内容");
                } else if (checkIsInput(tag)) {
                    showTextDialog("不可输入重复标签");
                } else {
                    // With user false, a name matching a system tag is rejected above, so system
                    // tags are selected only through their chips.
                    customTags.add(tag);
                    AddAllTag();
                    et_tag.setText("");
                    // The full list of chips is rebuilt, then the field is cleared and the
                    // keyboard hidden for the next entry.
                    ToolsUtils.hideSoftInput(mContext, et_tag);
                }
            }
        });
    }

    // 判断平台标签和自定义标签里面是否有这个标签
    protected boolean checkIsInput(String tag) {
        // When user is true the system list is never loaded, so only customTags are compared;
        // matching is exact and case-sensitive.
        if (systomTags != null && !user) {
            for (int i = 0; i < systomTags.size(); i++) {
                if (systomTags.get(i).getName().equals(tag)) {
                    return true;
                }
            }
        }
        if (customTags != null) {
            for (int i = 0; i < customTags.size(); i++) {
                if (customTags.get(i).equals(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 添加平台标签
    @SuppressLint("InflateParams")
    public void AddSystemTag() {
        // Rebuilds every system chip from systomTags, so repeated calls do not stack duplicates.
        fl_system_industry.removeAllViews();
        for (int i = 0; i < systomTags.size(); i++) {
            final int index = i;
            View mTag = LayoutInflater.from(mContext).inflate(
                    R.layout.item_system_label, null, false);
            final TextView tv_systom_label = (TextView) mTag
                    .findViewById(R.id.tv_systom_label);
            final ImageView cb_systom = (ImageView) mTag
                    .findViewById(R.id.cb_systom);
            tv_systom_label.setText(systomTags.get(i).getName());

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(mContext, 5),
                    DensityUtils.dp2px(mContext, 5),
                    DensityUtils.dp2px(mContext, 5),
                    DensityUtils.dp2px(mContext, 5));

            // A system tag already in customTags, for example from the incoming extra, goes
            // through chageTagFlag, which flips its flag; it ends up checked only if its TagInfo
            // started unchecked.
            if (isCheckSystomTag(systomTags.get(i).getName())) {
                chageTagFlag(tv_systom_label, cb_systom, index);
            }
            mTag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    chageTagFlag(tv_systom_label, cb_systom, index);
                }
            });

            // Applies the final checked flag to the chip's icon and enabled state, which also
            // covers tags chageTagFlag did not touch.
            showTagFlag(tv_systom_label, cb_systom, index);
            // Inserting at position i keeps each chip's child index equal to its systomTags index.
            fl_system_industry.addView(mTag, i, params);
        }
    }

    // 判断自定义标签里面是否含有此平台标签
    private boolean isCheckSystomTag(String name) {
        if (customTags != null) {
            for (int i = 0; i < customTags.size(); i++) {
                if (name.equals(customTags.get(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    // 返回该自定义标签对应的平台标签位置，没有则返回-1
    private int indexOfSystomTag(int index) {
        // index is a position in customTags; the result is the first system tag with the same
        // name, or -1.
        if (systomTags != null) {
            for (int i = 0; i < systomTags.size(); i++) {
                if (customTags.get(index).equals(systomTags.get(i).getName())) {
                    return i;
                }
            }
        }

        return -1;
    }

    // 添加自定义标签
    @SuppressLint("InflateParams")
    public void AddAllTag() {
        fl_all_industry.removeAllViews();
        for (int i = 0; i < customTags.size(); i++) {
            final int index = i;
            View mTag = LayoutInflater.from(mContext).inflate(
                    R.layout.item_custom_label, null, false);
            TextView tv_custom_label = (TextView) mTag
                    .findViewById(R.id.tv_custom_label);
            ImageView iv_custom = (ImageView) mTag.findViewById(R.id.iv_custom);
            tv_custom_label.setText(customTags.get(i));

            iv_custom.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!user) {
                        // A custom tag that names a system tag is removed by clicking that tag's
                        // chip, so chageTagFlag updates its flag, icon and customTags in one step.
                        int childIndex = indexOfSystomTag(index);
                        if (childIndex != -1) {
                            fl_system_industry.getChildAt(childIndex).performClick();
                            return;
                        }
                    }
                    // index was captured when this chip was built; it stays valid because every
                    // removal rebuilds all chips through AddAllTag.
                    customTags.remove(index);
                    AddAllTag();
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(mContext, 5),
                    DensityUtils.dp2px(mContext, 5),
                    DensityUtils.dp2px(mContext, 5),
                    DensityUtils.dp2px(mContext, 5));
            fl_all_industry.addView(mTag, i, params);
        }
    }

    // 改变标签的样式
    private void chageTagFlag(TextView tv_systom_label, ImageView cb_systom,
                              int i) {
        // Toggles the tag: a checked tag is unchecked, greyed out and dropped from customTags, and
        // an unchecked one is checked, marked and appended to customTags unless already present.
        if (systomTags.get(i).isChecked()) {

            cb_systom.setImageDrawable(null);
            tv_systom_label.setEnabled(false);
            systomTags.get(i).setChecked(false);
            if (customTags.contains(tv_systom_label.getText().toString())) {
                // Removal is by name, so the first matching entry in customTags is removed.
                customTags.remove(tv_systom_label.getText().toString());
            }
        } else {
            cb_systom.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_select));
            tv_systom_label.setEnabled(true);
            systomTags.get(i).setChecked(true);
            if (!customTags.contains(tv_systom_label.getText().toString())) {
                customTags.add(tv_systom_label.getText().toString());
            }
        }
        // The custom chips are rebuilt so the selected list always matches the new flag.
        AddAllTag();
    }

    // 显示标签样式
    private void showTagFlag(TextView tv_systom_label, ImageView cb_systom,
                             int i) {
        // Only copies the existing flag to the views; the setChecked calls write back the value
        // the flag already has.
        if (!systomTags.get(i).isChecked()) {
            cb_systom.setImageDrawable(null);
            tv_systom_label.setEnabled(false);
            systomTags.get(i).setChecked(false);
        } else {
            cb_systom.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_select));
            tv_systom_label.setEnabled(true);
            systomTags.get(i).setChecked(true);
        }
    }

}
