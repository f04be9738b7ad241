/*
 * Shows and edits an on/off flag and a start and end time, all kept through PreferenceUtils under
 * "wurao", "wurao_start" and "wurao_end". Tapping the switch row flips the flag, saves it and
 * redraws its box icon. Tapping the start or end row opens a bottom dialog with an hour list and a
 * minute list. Picks go into the hour and min fields, and confirming writes "HH:mm" to that row's
 * text and its key. The times shown on open come straight from preferences and stay empty until
 * first saved.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import java.util.ArrayList;
import java.util.List;

public class WuRaoActivity extends BaseActivity {
    private ImageView mBackImg;
    private LinearLayout mWuraoLayout;
    private ImageView mWuraoImg;
    private LinearLayout startLayout, endLayout;
    private TextView startTv, endTv;
    private Dialog dialog;
    private ValidateAdapter adapter, minadapter;
    /**
     * Mirrors the saved "wurao" flag; it is read in onCreate and written back on each toggle.
     */
    private boolean IS_WURAO_MODEL = false;
    private List<TimeModel> hourList = new ArrayList<>();
    private List<TimeModel> minList = new ArrayList<>();
    /**
     * Hold the current picks in the open dialog; because each model's time equals its list
     * position, they double as indexes into hourList and minList.
     */
    private int hour, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_rao);
        initViews();
        setListener();
        // Loaded after initViews so that mWuraoImg exists when setModeIcon draws it.
        IS_WURAO_MODEL = PreferenceUtils.getPrefBoolean(this, "wurao", false);
        setModeIcon();
        startTv.setText(PreferenceUtils.getPrefString(this, "wurao_start", ""));
        endTv.setText(PreferenceUtils.getPrefString(this, "wurao_end", ""));
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mWuraoLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
    }

    private void initViews() {
        // Builds "00" to "23" here and "00" to "59" below, zero-padding single digits: i = 7 gives
        // "07", and i = 12 gives "12".
        for (int i = 0; i < 24; i++) {
            TimeModel model = new TimeModel();
            if (i < 10) {
                model.mName = "0" + i;
            } else {
                model.mName = "" + i;
            }
            model.time = i;
            hourList.add(model);
        }
        for (int i = 0; i < 60; i++) {
            TimeModel model = new TimeModel();
            if (i < 10) {
                model.mName = "0" + i;
            } else {
                model.mName = "" + i;
            }
            model.time = i;
            minList.add(model);
        }
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(util.getText(this, R.string.wurao));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mWuraoLayout = (LinearLayout) findViewById(R.id.wurao_layout);
        mWuraoImg = (ImageView) findViewById(R.id.wurao_img);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        startTv = (TextView) findViewById(R.id.start_tv);
        endLayout = (LinearLayout) findViewById(R.id.end_layout);
        endTv = (TextView) findViewById(R.id.end_tv);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackImg) {
            finish();
        } else if (view == mWuraoLayout) {
            IS_WURAO_MODEL = !IS_WURAO_MODEL;
            PreferenceUtils.setPrefBoolean(this, "wurao", IS_WURAO_MODEL);
            setModeIcon();
        } else if (view == startLayout) {
            createDialog(startTv, "wurao_start");
        } else if (view == endLayout) {
            createDialog(endTv, "wurao_end");
        }
    }

    /**
     * Confirming writes the chosen hour and minute, as "HH:mm", into timeTv and under the
     * preference key.
     */
    private void createDialog(final TextView timeTv, final String key) {
        // Reset on each open, so confirming without touching a list saves "00:00" rather than the
        // previous dialog's pick.
        hour = 0;
        min = 0;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.wurao_time_layout, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(dialogView);
        // This local back image belongs to the dialog's title bar and shadows the field; it closes
        // the dialog without saving.
        ImageView mBackImg = (ImageView) dialogView.findViewById(R.id.title_back_img);
        TextView mTitleTv = (TextView) dialogView.findViewById(R.id.title_tv);
        mTitleTv.setVisibility(View.GONE);
        TextView mEditTv = (TextView) dialogView.findViewById(R.id.title_edit_tv);
        mEditTv.setVisibility(View.VISIBLE);
        mEditTv.setText(util.getText(this, R.string.sure));
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, hour 22 and min 5 give "22" + ":" + "05" = "22:05".
                String time = hourList.get(hour).mName + ":" + minList.get(min).mName;
                PreferenceUtils.setPrefString(WuRaoActivity.this, key, time);
                timeTv.setText(time);
                dialog.dismiss();
            }
        });
        ListView hourLayout = (ListView) dialogView.findViewById(R.id.wurao_hour_layout);
        adapter = new ValidateAdapter(this, hourList);
        hourLayout.setAdapter(adapter);
        ListView minLayout = (ListView) dialogView.findViewById(R.id.wurao_min_layout);
        minadapter = new ValidateAdapter(this, minList);
        minLayout.setAdapter(minadapter);
        hourLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the TimeModel that the row view carries under the validate_item_layout tag
                // key, then marks row i selected and redraws so the highlight moves.
                TimeModel bean = (TimeModel) view.getTag(R.layout.validate_item_layout);
                hour = bean.time;
                adapter.setSelectId(i);
                adapter.notifyDataSetChanged();
            }
        });
        minLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TimeModel bean = (TimeModel) view.getTag(R.layout.validate_item_layout);
                min = bean.time;
                minadapter.setSelectId(i);
                minadapter.notifyDataSetChanged();
            }
        });
        // The dialog is anchored to the bottom of the screen and uses the mystyle animation.
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.mystyle); // 添加动画
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams layoutParams = win.getAttributes(); // 获取对话框当前的参数值
        // The dialog is widened to the full display width after it is shown.
        layoutParams.width = display.getWidth();
        win.setAttributes(layoutParams);

    }

    private void setModeIcon() {
        // Shows the selected box image when the flag is on and the normal box image when it is
        // off.
        if (IS_WURAO_MODEL) {
            mWuraoImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        } else {
            mWuraoImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }
}
