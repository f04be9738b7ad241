/*
 * Resets a password by phone number in two stages: first requesting a verification code, then
 * submitting the phone, code and new password through Core.resetPw. Requesting the code takes two
 * network calls. getSeedHandler receives a seed, derives a hash from it and the phone, and calls
 * getVericode; the getVeriCode handler then starts a resend countdown on mHandler. The countdown
 * state lives in countDown and mVeriBtn, which mHandler and the static handlers share through
 * their weak references. Each request shows a progress indicator that its handler dismisses.
 */
package com.fenrinor.youyou.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.model.SeedModel;
import com.fenrinor.youyou.utils.Hash;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class ForgetPwActivity extends BaseActivity{

    private Core mCore;
    private ImageView mBackImg;
    private Button mVeriBtn,mNextBtn;
    /**
     * Read from the "tag" intent extra, defaulting to 0; a value of 1 selects the find_pw title,
     * and anything else selects the login_forget_pw title.
     */
    private int mTag;
    private EditText mPhoneEd,mVeriEd,mPwEd;
    public static RegisterActivity mContext;
    /**
     * Seconds left on the resend countdown; it goes back to 60 when the countdown ends or a code
     * request fails.
     */
    int countDown=60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);
        mTag = getIntent().getIntExtra("tag",0);
        initViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so that the self-rescheduling message stops touching the
        // button once the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x01) {
                // While countDown is above 1, each tick shows it, decrements it and reschedules
                // itself one second later, so the label runs from 60s down to 2s. The tick that
                // finds 1 restores 60 and re-enables the button.
                if(countDown>1){
                    mVeriBtn.setEnabled(false);
                    mVeriBtn.setText(countDown+ "s");
                    mVeriBtn.setTextColor(0xFF7F898E);
                    countDown--;
                    mHandler.sendEmptyMessageDelayed(0x01, 1000);
                }else{
                    countDown=60;
                    mVeriBtn.setEnabled(true);
                    mVeriBtn.setTextColor(0xFF19A8B1);
                    mVeriBtn.setText(util.getText(ForgetPwActivity.this,R.string.send));
                }
            }
        }
    };
    private void setListener(){
        mBackImg.setOnClickListener(this);
        mVeriBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    private void initViews(){
        mCore = Core.getInstance();
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        if(mTag == 1){
            tvTitle.setText(util.getText(this,R.string.find_pw));
        }else{
            tvTitle.setText(util.getText(this,R.string.login_forget_pw));
        }
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mPhoneEd = (EditText) findViewById(R.id.foret_pw_phone_ed);
        mVeriEd = (EditText) findViewById(R.id.foret_pw_veri_ed);
        mVeriBtn = (Button) findViewById(R.id.foret_pw_veri_btn);
        mPwEd = (EditText) findViewById(R.id.foret_pw_ed);
        mNextBtn = (Button) findViewById(R.id.next_btn);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mBackImg){
            finish();
        }else if(v == mVeriBtn){
            // The phone must be non-blank and pass PhoneUtils.isMobilePhone before a seed is
            // requested.
            if (TextUtils.isEmpty(mPhoneEd.getText().toString().trim())) {
                util.showToast(util.getText(this,R.string.phone_not_empty));
                return;
            }
            if (!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString().trim())) {
                util.showToast(util.getText(this,R.string.account_error));
                return;
            }
            util.showProgress();
            mCore.getSeed(mPhoneEd.getText().toString(), new getSeedHandler(this));
        }else if(v == mNextBtn){
            // The checks run in the order phone, phone format, code, then password; the first
            // failure shows its toast and stops.
            if (TextUtils.isEmpty(mPhoneEd.getText().toString().trim())) {
                util.showToast(util.getText(this,R.string.phone_not_empty));
                return;
            }
            if (!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString())) {
                util.showToast(util.getText(this,R.string.account_error));
                return;
            }
            if (TextUtils.isEmpty(mVeriEd.getText().toString().trim())) {
                util.showToast(util.getText(this,R.string.code_not_empty));
                return;
            }
            if (TextUtils.isEmpty(mPwEd.getText().toString().trim())) {
                util.showToast(util.getText(this,R.string.pw_not_empty));
                return;
            }
            util.showProgress();
            mCore.resetPw(mPhoneEd.getText().toString(),mVeriEd.getText().toString(),mPwEd.getText().toString().trim(),new forgetpwHandler(this));
        }
    }

    public void getVericode(String string, String phone){
        util.showProgress();
        // The button stays disabled while the code request is pending. The getVeriCode handler
        // re-enables it, and on success the countdown's first tick disables it again.
        mVeriBtn.setEnabled(false);
        mCore.getVeriCode(string, phone, 2, "", new getVeriCode(this));
    }

    static class forgetpwHandler extends Handler {
        private WeakReference<ForgetPwActivity> yiref;

        public forgetpwHandler(ForgetPwActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPwActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // When what is 10012, the success text is shown and the screen closes; any other value
            // shows msg.obj.
            if (msg.what == 10012) {
                util.showToast(util.getText(activity,R.string.cusse));
                activity.finish();
            } else {
                util.showToast((String)msg.obj);
            }

            super.handleMessage(msg);
        }
    }

    static class getSeedHandler extends Handler {
        private WeakReference<ForgetPwActivity> yiref;

        public getSeedHandler(ForgetPwActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPwActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Re-enabled before branching so that a failed seed request leaves the button usable;
            // on success getVericode disables it again.
            activity.mVeriBtn.setEnabled(true);
            if (msg.what == 10012) {
                // the code request is signed with md5(phone + seed * 3 + 45)
                int vcode = ((SeedModel)msg.getData().get("data")).seed;
                // Example: a seed of 7 gives 45 + 21 = 66, so the string hashed is the phone text
                // followed by "66".
                vcode = 15 * 3 + vcode * 3;
                activity.getVericode(Hash.md5(activity.mPhoneEd.getText().toString() + vcode),activity.mPhoneEd.getText().toString());
            } else {
                util.showToast((String)msg.obj);
            }

            super.handleMessage(msg);
        }
    }

    static class getVeriCode extends Handler {
        private WeakReference<ForgetPwActivity> yiref;

        public getVeriCode(ForgetPwActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPwActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            activity.mVeriBtn.setEnabled(true);
            if (msg.what == 10012) {
                // Starts the countdown; its first tick runs on a later pass of the message loop
                // and disables the button that was just enabled above.
                activity.mHandler.sendEmptyMessage(0x01);
                util.showToast(util.getText(activity,R.string.code_send_tip));
            } else {
                util.showToast((String)msg.obj);
                // On failure, any running countdown is cancelled and the button gets back its
                // initial label and background, so the user can request a code again.
                activity.mHandler.removeMessages(0x01);
                activity.countDown=60;
                activity.mVeriBtn.setEnabled(true);
                activity.mVeriBtn.setText(util.getText(activity,R.string.yanzheng));
                activity.mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
            }

            super.handleMessage(msg);
        }
    }
}
