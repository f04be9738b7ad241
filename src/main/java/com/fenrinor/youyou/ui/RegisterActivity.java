/*
 * Registers a new account from a phone number, a code sent by SMS and a password, then signs the
 * user in and connects to the RongIM service. The code button validates the phone, asks the server
 * for a seed, hashes the phone with a salt derived from that seed, requests the code and then runs
 * a 60 second countdown on the button. The next button validates all fields and chains
 * registersec, login, the RongIM token request and RongIMClient.connect, each step started from
 * the previous step's handler. The login handler also saves the account in LoginManager and the
 * credentials in preferences. When the connection succeeds, CompleteInfoActivity opens with the
 * code and phone number.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.SeedModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.Hash;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;

public class RegisterActivity extends BaseActivity {
    /**
     * A static reference to the latest instance, assigned in onCreate so other code can reach this
     * screen.
     */
    public static RegisterActivity mContext;

    private ImageView mBackImg;
    private EditText mPhoneEd;
    private EditText mVeriEd;
    private Button mVeriBtn;
    private Button mNextBtn;
    private Core mCore;
    /**
     * Seconds left before the code button is enabled again; mHandler counts it down and resets it
     * to 60.
     */
    int countDown = 60;
    private EditText passwordEd;
    private TextView agreeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        initViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown message so the self-rescheduling tick stops once the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mVeriBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
    }

    private void initViews() {
        mCore = Core.getInstance();
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(util.getText(this,R.string.register));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mPhoneEd = (EditText) findViewById(R.id.register_phone_ed);
        mVeriEd = (EditText) findViewById(R.id.register_veri_ed);
        mVeriBtn = (Button) findViewById(R.id.register_veri_btn);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        passwordEd = (EditText) findViewById(R.id.info_password_ed);
        agreeTv = (TextView) findViewById(R.id.agree_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==mBackImg){
            finish();
        }else if(v == mVeriBtn){
            // The phone must be non-empty and pass PhoneUtils.isMobilePhone before a seed is
            // requested; otherwise a toast explains which check failed and nothing is sent.
            if(TextUtils.isEmpty(mPhoneEd.getText().toString().trim())){
                util.showToast(util.getText(this,R.string.phone_not_empty));return;
            }
            if(!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString().trim())){
                util.showToast(util.getText(this,R.string.account_error));return;
            }
            util.showProgress();
            // The seed reply goes to getSeedHandler, which builds the signature and calls
            // getVericode.
            mCore.getSeed(mPhoneEd.getText().toString(),new getSeedHandler(this));
        }else if(v== mNextBtn){
            if(TextUtils.isEmpty(mPhoneEd.getText().toString().trim())){
                util.showToast(util.getText(this,R.string.phone_not_empty));return;
            }
            if(!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString())){
                util.showToast(util.getText(this,R.string.account_error));return;
            }
            if(TextUtils.isEmpty(mVeriEd.getText().toString().trim())){
                util.showToast(util.getText(this,R.string.code_not_empty));return;
            }
            if(TextUtils.isEmpty(passwordEd.getText().toString().trim())){
                util.showToast(util.getText(this,R.string.pw_not_empty));return;
            }
            // The trimmed password must be 6 to 18 characters and contain only letters, digits or
            // underscores; "abc_12" passes both checks, while "abc-12" fails the second and shows
            // pw_tip_two.
            if(passwordEd.getText().toString().trim().length()<6||passwordEd.getText().toString().trim().length()>18){
                util.showToast(util.getText(this,R.string.pw_tip));return;
            }
            if(!passwordEd.getText().toString().trim().matches("^[0-9a-zA-Z_]{1,}$")){
                util.showToast(util.getText(this,R.string.pw_tip_two));return;
            }
            util.showProgress();
            // The phone is sent as typed while the code and password are trimmed; registerHandler
            // logs in with the same values on success.
            mCore.registersec(mPhoneEd.getText().toString(),mVeriEd.getText().toString().trim(),passwordEd.getText().toString().trim(),new registerHandler(this));
        }else if(v==agreeTv){
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("tag","1");
            startActivity(intent);
        }
    }

    /**
     * Disables the code button while the request is pending; getVeriCode enables it again, and on
     * success the countdown disables it once more.
     */
    public void getVericode(String sign,String phone){
        util.showProgress();
        mVeriBtn.setEnabled(false);
        mCore.getVeriCode(sign,phone,1,"",new getVeriCode(this));
    }

    /**
     * Runs the countdown with message 1, rescheduling itself every second until countDown reaches
     * 1.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==1){
                // Starting from 60, the button shows "60s", "59s" and so on down to "2s"; the tick
                // after "2s" finds countDown at 1, resets it to 60 and restores the enabled button
                // and its label.
                if(countDown > 1){
                    mVeriBtn.setEnabled(false);
                    mVeriBtn.setText(countDown+"s");
                    mVeriBtn.setTextColor(0xff7f898e);
                    countDown--;
                    mHandler.sendEmptyMessageDelayed(1,1000);
                }else{
                    countDown = 60;
                    mVeriBtn.setEnabled(true);
                    mVeriBtn.setTextColor(0xff19a8b1);
                    mVeriBtn.setText(util.getText(RegisterActivity.this,R.string.click_send));
                }
            }
        }
    };

    static class getVeriCode extends Handler{

        private WeakReference<RegisterActivity> yiref;
        public getVeriCode(RegisterActivity activity) {
            yiref = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            // The button is enabled before branching so a failed request does not leave it
            // disabled.
            activity.mVeriBtn.setEnabled(true);
            if(msg.what == 10012){
                // Starting the countdown here means it only runs after the server accepted the
                // code request.
                activity.mHandler.sendEmptyMessage(1);
                util.showToast(util.getText(activity,R.string.code_send_tip));
            }else{
                util.showToast((String)msg.obj);
                // On failure any running countdown is stopped and the button returns to its
                // initial text, background and counter value.
                activity.mHandler.removeMessages(1);
                activity.countDown = 60;
                activity.mVeriBtn.setEnabled(true);
                activity.mVeriBtn.setText(util.getText(activity,R.string.yanzheng));
                activity.mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
            }
            super.handleMessage(msg);
        }
    }
    static class getSeedHandler extends Handler{

        private WeakReference<RegisterActivity> yiref;
        public getSeedHandler(RegisterActivity activity) {
            yiref = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            activity.mVeriBtn.setEnabled(true);
            if(msg.what == 10012){
                Bundle data = msg.getData();
                SeedModel codeModel = (SeedModel) data.get("data");
                // The salt is the seed times 3 plus 45, so seed 5 gives 60 and the signature is
                // the MD5 of the phone text followed by "60".
                int salt = codeModel.seed*3+45;
                activity.getVericode(Hash.md5(activity.mPhoneEd.getText().toString()+salt),activity.mPhoneEd.getText().toString());
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    public void starttInfoActivity() {
        Intent intent = new Intent(this,CompleteInfoActivity.class);
        intent.putExtra("code",mVeriEd.getText().toString());
        intent.putExtra("mobile",mPhoneEd.getText().toString());
        startActivity(intent);
    }

    /**
     * Shows progress while the RongIM token is fetched; tokenHandler dismisses it and passes the
     * token to connect.
     */
    public void getRongToken(String token,String id) {
        util.showProgress();
        mCore.getRongToken(token,id,"","",new tokenHandler(this));
    }

    static class tokenHandler extends Handler{

        private WeakReference<RegisterActivity> yiref;
        public tokenHandler(RegisterActivity activity) {
            yiref = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            if(msg.what == 10012){
                Bundle data = msg.getData();
                RongTokenModel rongTokenModel = (RongTokenModel) data.get("data");
                activity.connect(rongTokenModel.token);
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Connects to RongIM only when the current process name equals the app's package name; in any
     * other process nothing happens and no screen opens.
     */
    private void connect(String token) {

        if (getApplicationInfo().packageName.equals(MyApplication.getInstance().getCurProcessName(getApplicationContext()))) {

            /**
             * 建立与服务器的连接
             */
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.d("cxl", "--onTokenIncorrect");
                    util.showToast(util.getText(RegisterActivity.this, R.string.wifi_error));
                }

                /**
                 * 连接融云成功
                 */
                @Override
                public void onSuccess(String userid) {
                    // Only a successful connection moves on to CompleteInfoActivity; a bad token
                    // or any other error shows the wifi_error toast and leaves the user on this
                    // screen.
                    starttInfoActivity();
                    Log.d("cxl", "--onSuccess---" + userid);
                }

                /**
                 * 连接融云失败
                 */
                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Log.d("cxl", "--onError" + e);
                    util.showToast(util.getText(RegisterActivity.this, R.string.wifi_error));
                }
            });
        }
    }

    static class registerHandler extends Handler{

        private WeakReference<RegisterActivity> yiref;
        public registerHandler(RegisterActivity activity) {
            yiref = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            if(msg.what == 10012){
                Bundle data = msg.getData();
                UserAccount account = (UserAccount) data.get("data");
                // After registering, the account is signed in with the same phone and trimmed
                // password, so the login reply supplies the token used next.
                activity.mCore.login(activity.mPhoneEd.getText().toString(),activity.passwordEd.getText().toString().trim(),"",new loginHandler(activity));
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    static class loginHandler extends Handler{

        private WeakReference<RegisterActivity> yiref;
        public loginHandler(RegisterActivity activity) {
            yiref = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            if(msg.what == 10012){
                Bundle data = msg.getData();
                UserAccount account = (UserAccount) data.get("data");
                // The account is stored in LoginManager and the credentials saved before the
                // RongIM token is requested with the account's token and user id.
                LoginManager.getInstance().setAccount(account);
                activity.saveAccount();
                activity.getRongToken(account.token,account.user_id);
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    public void saveAccount(){
        // Stores the trimmed phone and password through PreferenceUtils.setLoginInfo.
        PreferenceUtils.setLoginInfo(this, mPhoneEd.getText().toString().trim(), passwordEd.getText().toString().trim());
    }
    /**
     * On the success code it opens CompleteInfoActivity directly, without the login or RongIM
     * steps; on any other code it shows the message from msg.obj.
     */
    static class checkVeriCodeHandler extends Handler{

        private WeakReference<RegisterActivity> yiref;
        public checkVeriCodeHandler(RegisterActivity activity) {
            yiref = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            if(msg.what == 10012){
                activity.starttInfoActivity();
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
