/*
 * Settings screen for one notification option. It loads the "tip" preference (default true) into
 * IS_RECEIVE_NEWS, and each tap on the news row flips the flag, saves it and redraws the checkbox
 * icon to match.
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
 * 通知提醒
 */

public class TipActivity extends BaseActivity {

    private ImageView mBackImg;
    private ImageView mNewsImg;
    private LinearLayout mNewsLayout;

    /**
     * Mirrors the stored "tip" preference; onCreate overwrites this initial value.
     */
    private boolean IS_RECEIVE_NEWS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        initView();
        setListener();
        // Read after initView, so setNewsIcon has mNewsImg to draw on.
        IS_RECEIVE_NEWS = PreferenceUtils.getPrefBoolean(this, "tip", true);
        setNewsIcon();
    }

    private void setListener() {
        // Passing this relies on BaseActivity's click handling, which the onClick below extends by
        // calling super first.
        mBackImg.setOnClickListener(this);
        mNewsLayout.setOnClickListener(this);
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(util.getText(this, R.string.tip));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mNewsLayout = (LinearLayout) findViewById(R.id.tip_news_layout);
        mNewsImg = (ImageView) findViewById(R.id.tip_news_img);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mNewsLayout) {
            IS_RECEIVE_NEWS = !IS_RECEIVE_NEWS;
            PreferenceUtils.setPrefBoolean(this, "tip", IS_RECEIVE_NEWS);
            setNewsIcon();
        }
    }

    private void setNewsIcon() {
        if (IS_RECEIVE_NEWS) {
            mNewsImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        } else {
            mNewsImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }
}
