/*
 * Lets the user pick the app language from three choices and apply it on save. Clicking a choice
 * only records it in currentLanguage. The save view passes that value to
 * LocaleUtil.changeAppLanguage and closes the screen, while back closes without applying anything.
 */
package com.fenrinor.youyou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.utils.LocaleUtil;
import com.fenrinor.youyou.utils.util;

public class LanguageActivity extends BaseActivity {
    private ImageView mBackImg;
    private TextView saveTv, englishTv, systemTv, zhTv, cancelTv;

    /**
     * Selected language code: -1 for the system choice, 0 for the zh choice and 1 for the English
     * choice. It starts at -1, so saving without a click passes -1.
     */
    private int currentLanguage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initViews();
        setListener();
    }

    /**
     * Every view uses the activity itself as its listener, so all taps go through onClick below.
     */
    private void setListener() {
        mBackImg.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        systemTv.setOnClickListener(this);
        zhTv.setOnClickListener(this);
        englishTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(util.getText(this, R.string.set_about));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        saveTv = (TextView) findViewById(R.id.title_edit_tv);
        saveTv.setText(util.getText(this, R.string.save));
        // The shared title bar's edit view serves as the save action here and must be made visible
        // explicitly.
        saveTv.setVisibility(View.VISIBLE);
        systemTv = (TextView) findViewById(R.id.system_tv);
        zhTv = (TextView) findViewById(R.id.zh_tv);
        englishTv = (TextView) findViewById(R.id.english_tv);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == saveTv) {
            LocaleUtil.changeAppLanguage(this, currentLanguage);
            finish();
        } else if (v == systemTv) {
            currentLanguage = -1;
        } else if (v == zhTv) {
            currentLanguage = 0;
        } else if (v == englishTv) {
            currentLanguage = 1;
        } else if (v == cancelTv) {

        }
    }
}
