/*
 * Shows the general settings screen with one checkbox, stored as the "load" preference. onCreate
 * reads the saved value, which defaults to false, into IS_LOAD and draws the box. Each tap on the
 * row flips the value, saves it at once and redraws the box.
 */
package com.fenrinor.youyou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

/**
 * 通用
 */
public class GeneralActivity extends BaseActivity {
    private ImageView mBackImg, mLoadImg;
    private LinearLayout mLoadLayout;
    /**
     * The in-memory copy of the "load" preference. Each toggle writes it back straight away, so it
     * matches what is stored.
     */
    private boolean IS_LOAD = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_general);
        initViews();
        setListener();
        // Read after initViews, because setloadIcon needs mLoadImg to be assigned.
        IS_LOAD = PreferenceUtils.getPrefBoolean(this, "load", false);
        setloadIcon();
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mLoadLayout.setOnClickListener(this);
    }

    private void initViews() {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(util.getText(this, R.string.tongyong));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mLoadLayout = (LinearLayout) findViewById(R.id.general_load_layout);
        mLoadImg = (ImageView) findViewById(R.id.general_load_img);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mLoadLayout) {
            // Flips the value, then saves it, then redraws. For example, false becomes true, true
            // is written under "load", and the selected icon is shown.
            IS_LOAD = !IS_LOAD;
            PreferenceUtils.setPrefBoolean(this, "load", IS_LOAD);
            setloadIcon();
        }
    }

    /**
     * Sets the image as a background resource, not as the ImageView's source.
     */
    private void setloadIcon() {
        if (IS_LOAD) {
            mLoadImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        } else {
            mLoadImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }
}
