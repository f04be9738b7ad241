/*
 * Changes the logged-in account's mobile number in two stages. To request a code, the screen
 * validates the new number, fetches a seed for it, derives a signature from the number and the
 * seed, then asks for a verification code and starts a one-second countdown on the code button
 * through mHandler. To submit, it checks that the password, number and code are present and that
 * the number passes PhoneUtils, then sends them with the account's id and token. On success the
 * new number is written into the account and the screen closes. Each request's reply comes back on
 * its own weak-referenced handler, which hides the progress indicator before doing anything else.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.SeedModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.Hash;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class ModifyPhoneActivity extends BaseActivity{
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.register_pw_ed)
    EditText registerPwEd;
    @BindView(R.id.register_phone_ed)
    EditText registerPhoneEd;
    @BindView(R.id.register_veri_ed)
    EditText registerVeriEd;
    @BindView(R.id.register_veri_btn)
    Button registerVeriBtn;
    @BindView(R.id.next_btn)
    Button nextBtn;
    private Core mCore;
    private UserAccount userAccount;
    public Unbinder unbinder;
    /**
     * Shared by mHandler and getVeriCode; it is reset to 60 whenever a countdown ends or a code
     * request fails.
     */
    int countDown = 60; // 倒计时读秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        unbinder = ButterKnife.bind(this);
        titleTv.setText(util.getText(this,R.string.modify_phone));
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick before unbind sets the bound views to null, because the
        // tick would otherwise touch them.
        mHandler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.title_back_img, R.id.next_btn, R.id.register_veri_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_img:
                finish();
                break;
            case R.id.next_btn:
                // The checks run in this order and stop at the first failure, so only one toast
                // shows; the number is trimmed before each check and before sending.
                if (TextUtils.isEmpty(registerPwEd.getText().toString().trim())){
                    util.showToast(util.getText(this,R.string.pw_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(registerPhoneEd.getText().toString().trim())){
                    util.showToast(util.getText(this,R.string.phone_not_empty));
                    return;
                }
                if (!PhoneUtils.isMobilePhone(registerPhoneEd.getText().toString().trim())){
                    util.showToast(util.getText(this,R.string.account_error));
                    return;
                }
                if (TextUtils.isEmpty(registerVeriEd.getText().toString().trim())){
                    util.showToast(util.getText(this,R.string.code_not_empty));
                    return;
                }
                PreferenceUtils.getLoginInfo(this);
                util.showProgress();
                // The arguments go as password, code, then number, and the reply lands in
                // resultHandler.
                mCore.updatMobile(userAccount.user_id,userAccount.token,registerPwEd.getText().toString().trim(),registerVeriEd.getText().toString().trim(),registerPhoneEd.getText().toString().trim(),new resultHandler(this));

                break;
            case R.id.register_veri_btn:
                if (TextUtils.isEmpty(registerPhoneEd.getText().toString().trim())){
                    util.showToast(util.getText(this,R.string.phone_not_empty));
                    return;
                }
                if (!PhoneUtils.isMobilePhone(registerPhoneEd.getText().toString().trim())){
                    util.showToast(util.getText(this,R.string.account_error));
                    return;
                }
                util.showProgress();
                // Only the seed is requested here; getSeedHandler requests the code itself once
                // the seed arrives.
                mCore.getSeed(registerPhoneEd.getText().toString().trim(),new getSeedHandler(ModifyPhoneActivity.this));
                break;
        }
    }
    /**
     * Disables the code button for the whole request; getVeriCode re-enables it when any reply
     * arrives.
     */
    public void getVericode(String sign,String tel){
        util.showProgress();
        registerVeriBtn.setEnabled(false);
        mCore.getVeriCode(sign,tel,3,userAccount.user_id,new getVeriCode(ModifyPhoneActivity.this));

    }
    static class getVeriCode extends Handler {
        private WeakReference<ModifyPhoneActivity> yiref;
        public getVeriCode(ModifyPhoneActivity activity) {
            yiref = new WeakReference<ModifyPhoneActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ModifyPhoneActivity activity = yiref.get();
            util.dismissProgress();
            // A null button means onDestroy has already cleared the bindings, so the reply is
            // ignored.
            if (activity == null || activity.registerVeriBtn == null) return;
            activity.registerVeriBtn.setEnabled(true);
            if (msg.what == 10012) {
                // Starts the countdown; the first tick disables again the button that was enabled
                // just above.
                activity.mHandler.sendEmptyMessage(1);
                util.showToast(util.getText(activity,R.string.code_send_tip));
            } else {
                util.showToast((String) msg.obj);
                // On failure, any running countdown is stopped and the button gets back its
                // initial text and background.
                activity.mHandler.removeMessages(1);
                activity.countDown = 60;
                activity.registerVeriBtn.setEnabled(true);
                activity.registerVeriBtn.setText(util.getText(activity,R.string.yanzheng));
                activity.registerVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
            }
            super.handleMessage(msg);
        }
    }
    static class getSeedHandler extends Handler {
        private WeakReference<ModifyPhoneActivity> yiref;
        public  getSeedHandler(ModifyPhoneActivity activity) {
            yiref = new WeakReference<ModifyPhoneActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ModifyPhoneActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null || activity.registerVeriBtn == null) return;
            activity.registerVeriBtn.setEnabled(true);
            if (msg.what == 10012) {
                SeedModel seedModel = (SeedModel) msg.getData().get("data");
                // Worked example: seed 5 gives 45 + 15 = 60, so for a number N the string passed
                // to Hash.md5 is N followed by '60'.
                int  seeds = 45+(seedModel.seed * 3);
                String sign = Hash.md5(activity.registerPhoneEd.getText().toString().trim()+seeds);
                activity.getVericode(sign,activity.registerPhoneEd.getText().toString().trim());
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    static class resultHandler extends Handler {
        private WeakReference<ModifyPhoneActivity> yiref;

        public resultHandler(ModifyPhoneActivity activity) {
            yiref = new WeakReference<ModifyPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyPhoneActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null || activity.registerPhoneEd == null) return;
            if (msg.what == 10012) {
                // The stored number is whatever the field holds, trimmed, when the reply arrives;
                // the updated account is then passed back to LoginManager.setAccount.
                activity.userAccount.mobile =  activity.registerPhoneEd.getText().toString().trim();
                LoginManager.getInstance().setAccount(activity.userAccount);
                activity.finish();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Drives the countdown with message 1. While countDown is above 1, each tick shows it with an
     * 's' suffix, decrements it and schedules the next tick one second later; at 1 it resets and
     * re-enables the button. Starting from 60, the button shows 60s down to 2s, which is 59 ticks,
     * before the send text returns.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countDown > 1) {
                        registerVeriBtn.setEnabled(false);
                        registerVeriBtn.setText(countDown + "s");
                        registerVeriBtn.setTextColor(0xff7F898E);
                        countDown--;
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        countDown = 60;
                        registerVeriBtn.setEnabled(true);
                        registerVeriBtn.setTextColor(0xff19A8B1);
                        registerVeriBtn.setText(util.getText(ModifyPhoneActivity.this,R.string.send));
                    }
                    break;
            }
        }
    };
}
