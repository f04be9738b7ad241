/*
 * Signs in from typed credentials and then joins the RongIMClient messaging service. A login click
 * validates the inputs and calls Core.login. loginHandler stores the account in LoginManager,
 * saves the credentials and asks for a token. tokenHandler hands the token to connect, and a
 * successful connect opens the main or frozen-account screen. Failures at any stage show a toast
 * and leave the user on this screen to retry. loginHandler writes account, and the connect
 * callback reads it.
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
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity {
    private EditText mAccountEd, mPassworeEd;
    private Button mLoginBtn;
    private TextView mRegisterTv, mForgetPWtV;
    private Core mCore;
    private UserAccount account;
    /**
     * Static reference to the instance created most recently, assigned in onCreate.
     */
    public static LoginActivity mContext;
    private String mobile, uuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        initVies();
        setListener();
    }

    private void setListener() {
        mLoginBtn.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mForgetPWtV.setOnClickListener(this);
    }

    private void initVies() {
        mCore = Core.getInstance();
        mAccountEd = (EditText) findViewById(R.id.login_account_ed);
        mPassworeEd = (EditText) findViewById(R.id.login_password_ed);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterTv = (TextView) findViewById(R.id.login_register_tv);
        mForgetPWtV = (TextView) findViewById(R.id.login_forget_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mLoginBtn) {
            // Emptiness is checked on the untrimmed text, while the trimmed text is what gets
            // classified and sent.
            if (TextUtils.isEmpty(mAccountEd.getText().toString())) {
                util.showToast("账号不能为空");
                return;
            }
            // The trimmed account is sent either as mobile or as uuId. The other is set to null,
            // so a value left from an earlier attempt is not sent along with it.
            if (PhoneUtils.isMobilePhone(mAccountEd.getText().toString().trim())) {
                mobile = mAccountEd.getText().toString().trim();
                uuId = null;
            } else {
                uuId = mAccountEd.getText().toString().trim();
                mobile = null;
            }
            if (TextUtils.isEmpty(mPassworeEd.getText().toString())) {
                util.showToast("密码不能为空");
                return;
            }
            // loginHandler dismisses this progress whatever the result.
            util.showProgress();
            mCore.login(mobile, mPassworeEd.getText().toString().trim(), uuId, new loginHandler(this));
        } else if (v == mRegisterTv) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v == mForgetPWtV) {
            startActivity(new Intent(this, ForgetPwActivity.class));
        }
    }

    public void getRongToken(String id, String name) {
        // A second progress indicator covers the token request, and tokenHandler dismisses it.
        util.showProgress();
        mCore.getRongToken(id, name, "", "", new tokenHandler(this));
    }

    private void connect(String token) {
        // Connect runs only in the main process, whose name equals the package name.
        if (getApplicationInfo().packageName.equals(MyApplication.getInstance().getCurProcessName(getApplicationContext()))) {

            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    Log.d("cxl", "--onTokenIncorrect");
                    // Unlike a failed login, a failed connect only shows a toast. The account
                    // stays set in LoginManager and the user stays on this screen.
                    util.showToast("登录失败，请重试");
                }

                @Override
                public void onSuccess(String userId) {
                    Log.d("cxl", "--onSuccess---" + userId);
                    // State "1" opens MainActivity and any other value opens FrozenActivity; both
                    // finish this screen.
                    if ("1".equals(account.state)) {
                        startMainActivity();
                    } else {
                        startSaftActivity();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("cxl", "--onError" + errorCode);
                    util.showToast("连接失败，请重试");
                }
            });
        }
    }

    public void saveAccount() {
        // Reads the fields again when called, so it stores the trimmed text the fields hold when
        // the login reply arrives.
        PreferenceUtils.setLoginInfo(this, mAccountEd.getText().toString().trim(), mPassworeEd.getText().toString().trim());
    }

    private void startSaftActivity() {
        Intent it = new Intent(this, FrozenActivity.class);
        startActivity(it);
        finish();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    static class loginHandler extends Handler {
        private WeakReference<LoginActivity> yiref;

        public loginHandler(LoginActivity activit) {
            yiref = new WeakReference<LoginActivity>(activit);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginActivity yi = yiref.get();
            util.dismissProgress();
            // Dismissing first closes the progress even when the activity was collected; after
            // that nothing else is done.
            if (yi == null) {
                // activity已经回收
                return;
            }
            if (msg.what == 10012) {
                Bundle data = msg.getData();
                yi.account = (UserAccount) data.get("data");
                LoginManager.getInstance().setAccount(yi.account);
                // Credentials are saved only after a successful login and before the token
                // request, so a later connect failure still leaves them saved.
                yi.saveAccount();
                yi.getRongToken(yi.account.token, yi.account.user_id);
            } else {
                String errorMsg = (String) msg.obj;
                // On failure, mobile and uuId become empty strings; the next login click reassigns
                // both before sending.
                yi.mobile = "";
                yi.uuId = "";
                util.showToast(errorMsg);
            }
            super.handleMessage(msg);
        }
    }

    static class tokenHandler extends Handler {
        private WeakReference<LoginActivity> yiref;

        public tokenHandler(LoginActivity activit) {
            yiref = new WeakReference<LoginActivity>(activit);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null) {
                // activity已经回收
                return;
            }
            if (msg.what == 10012) {
                Bundle data = msg.getData();
                RongTokenModel model = (RongTokenModel) data.get("data");
                // On 10012, the token from the RongTokenModel under "data" is used to connect; any
                // other code shows the message in msg.obj.
                yi.connect(model.token);
            } else {
                String errorMsg = (String) msg.obj;
                util.showToast(errorMsg);
            }
            super.handleMessage(msg);
        }
    }

}
