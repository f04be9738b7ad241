/*
 * Decides where the app starts by retrying a stored login, then fetching a RongIMClient token and
 * connecting. It ends by opening the main screen, the frozen-account screen or the login screen.
 * onCreate calls Core.login, whose reply reaches loginHandler; that handler requests the token,
 * whose reply reaches tokenHandler, which calls connect. Every failure ends at startLoginActiviy,
 * either at once or through a delayed message 1 on mHandler. loginHandler fills account, and the
 * connect callback reads it later.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.LoginModel;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingActivity extends BaseActivity {
    private Core mCore;
    private UserAccount account;
    /**
     * Directory under external storage that onCreate wipes at most once per calendar day.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment
            .getExternalStorageDirectory() + "/youyou/";
    private String mobile, uuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mCore = Core.getInstance();
        PreferenceUtils.setPrefInt(this, "push", 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime = format.format(new Date(System.currentTimeMillis()));
        // The day string is compared with the one stored under "data". On the first launch of a
        // new day they differ, so the directory is deleted and the new day stored, and later
        // launches that day skip the deletion.
        if (!dateTime.equals(PreferenceUtils.getPrefString(this, "data", ""))) {
            util.deleteDir(IMAGE_HEAD_FILE_PATH);
            PreferenceUtils.setPrefString(this, "data", dateTime);
        }
        if (!util.checkNetwork(this)) {
            util.showToast(util.getText(this, R.string.wifi_error));
            // With no network, the login screen opens 4000 ms later through mHandler.
            mHandler.sendEmptyMessageDelayed(1, 4000);
        } else {
            LoginModel loginModel = PreferenceUtils.getLoginInfo(this);
            if (loginModel != null) {
                // The stored phone field holds either a mobile number or an ID. It fills exactly
                // one of mobile and uuId, and the other stays null.
                if (PhoneUtils.isMobilePhone(loginModel.phone)) {
                    mobile = loginModel.phone;
                } else {
                    uuId = loginModel.phone;
                }
                mCore.login(mobile, loginModel.password, uuId, new loginHandler(this));
            } else {
                mHandler.sendEmptyMessageDelayed(1, 4000);
            }
        }
    }

    /**
     * Only message 1 is handled, and it opens the login screen. The handler is bound to the main
     * thread, which constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                startLoginActiviy();
            }
        }
    };

    public void getRongToken(String id, String name) {
        mCore.getRongToken(id, name, "", "", new tokenHandler(this));
    }

    private void connect(String token) {
        // Connects only in the app's main process, whose name equals the package name. In any
        // other process nothing happens and no screen is opened.
        if (getApplicationInfo().packageName.equals(MyApplication.getInstance().getCurProcessName(getApplicationContext()))) {

            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    Log.d("cxl", "--onTokenIncorrect");
                    startLoginActiviy();
                }

                @Override
                public void onSuccess(String userId) {
                    Log.d("cxl", "--onSuccess---" + userId);
                    // A state of "1" opens the main screen; any other value, null included, opens
                    // FrozenActivity.
                    if ("1".equals(account.state)) {
                        startMainActivity();
                    } else {
                        startSaftActivity();
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("cxl", "--onError" + errorCode);
                    startLoginActiviy();
                }
            });
        }
    }

    /**
     * Each start method finishes this activity, so it does not stay in the back stack.
     */
    private void startLoginActiviy() {
        Intent it = new Intent(this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    private void startSaftActivity() {
        Intent it = new Intent(this, FrozenActivity.class);
        startActivity(it);
        finish();
    }

    private void startMainActivity() {
        Intent it = new Intent(this, MainActivity.class);
        startActivity(it);
        finish();
    }

    static class tokenHandler extends Handler {
        private WeakReference<LoadingActivity> yiref;

        public tokenHandler(LoadingActivity activit) {
            yiref = new WeakReference<LoadingActivity>(activit);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoadingActivity yi = yiref.get();
            // The progress is dismissed before the null check, so it closes even when the activity
            // is gone.
            util.dismissProgress();
            if (yi == null) {
                // activity已经回收
                return;
            }
            // On 10012, the RongTokenModel under "data" supplies the token for connect. Otherwise
            // the error text is shown and login opens after 2000 ms.
            if (msg.what == 10012) {
                Bundle data = msg.getData();
                RongTokenModel model = (RongTokenModel) data.get("data");
                yi.connect(model.token);
            } else {
                String errorMsg = (String) msg.obj;
                yi.mHandler.sendEmptyMessageDelayed(1, 2000);
                util.showToast(errorMsg);
            }
            super.handleMessage(msg);
        }
    }

    static class loginHandler extends Handler {
        private WeakReference<LoadingActivity> yiref;

        public loginHandler(LoadingActivity activit) {
            yiref = new WeakReference<LoadingActivity>(activit);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoadingActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null) {
                // activity已经回收
                return;
            }
            if (msg.what == 10012) {
                Bundle data = msg.getData();
                yi.account = (UserAccount) data.get("data");
                LoginManager.getInstance().setAccount(yi.account);
                // The account's token and user_id become the id and name arguments of the token
                // request.
                yi.getRongToken(yi.account.token, yi.account.user_id);
            } else {
                String errorMsg = (String) msg.obj;
                // A failed login goes to the login screen after 2000 ms without showing the error
                // text.
                yi.mHandler.sendEmptyMessageDelayed(1, 2000);
            }
            super.handleMessage(msg);
        }
    }
}
