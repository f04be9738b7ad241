/*
 * Shows the signed-in account's id, phone and email, and links to the phone, password and safety
 * screens. Email is edited in place: an InputNameDialog validates the input and passes it to
 * Core.updatEmail with a resultHandler. On a what of 10012, the handler writes the new email into
 * the shared account through LoginManager. The fields are reloaded from LoginManager in onResume,
 * so changes made on other screens show up when the user returns.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.InputNameDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class AccounntActivity extends BaseActivity {
    private Core mCore;
    private ImageView mBackImg;
    private TextView mIdTv;
    private LinearLayout mPhoneLayout;
    private TextView mPhoneTv;
    private LinearLayout mEmailLayout;
    private TextView mEmailTv;
    private LinearLayout mPwLayout;
    private LinearLayout mSafetyLayout;
    /**
     * Refreshed from LoginManager in each onResume. The email handlers use it for user_id and
     * token, and update its email field.
     */
    private UserAccount userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounnt);
        initViews();
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate picks up changes saved while a child screen such as
        // ModifyPhoneActivity was open.
        userAccount = LoginManager.getInstance().getAccount();
        mIdTv.setText(userAccount.uuid);
        mPhoneTv.setText(userAccount.mobile);
        mEmailTv.setText(userAccount.email);
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mPwLayout.setOnClickListener(this);
        mSafetyLayout.setOnClickListener(this);
    }

    private void initViews() {
        mCore = Core.getInstance();
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText(util.getText(this, R.string.account));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mIdTv = (TextView) findViewById(R.id.account_id_tv);
        mPhoneLayout = (LinearLayout) findViewById(R.id.account_phone_layout);
        mPhoneTv = (TextView) findViewById(R.id.account_phone_tv);
        mEmailLayout = (LinearLayout) findViewById(R.id.account_email_layout);
        mEmailTv = (TextView) findViewById(R.id.account_email_tv);
        mPwLayout = (LinearLayout) findViewById(R.id.account_pw_layout);
        mSafetyLayout = (LinearLayout) findViewById(R.id.account_safety_layout);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackImg) {
            finish();
        } else if (view == mPhoneLayout) {
            Intent intent = new Intent(AccounntActivity.this, ModifyPhoneActivity.class);
            startActivity(intent);
        } else if (view == mEmailLayout) {
            final InputNameDialog nicknameDialog = new InputNameDialog(AccounntActivity.this);
            final EditText nicknameEd = nicknameDialog.getEditText();
            nicknameEd.setHint(util.getText(this, R.string.input_email));
            TextView mSureTv = nicknameDialog.getTvSure();
            // Empty input is checked before format, so each case gets its own toast. The dialog
            // closes as soon as the request is issued, without waiting for the result.
            mSureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String email = nicknameEd.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        util.showToast(util.getText(AccounntActivity.this, R.string.email_not_null));
                        return;
                    }
                    if (!PhoneUtils.isEmail(email)) {
                        util.showToast(util.getText(AccounntActivity.this, R.string.email_error));
                        return;
                    }
                    util.showProgress();
                    // The email is handed to the handler so it can be applied only once the reply
                    // arrives.
                    mCore.updatEmail(userAccount.user_id, userAccount.token, email, new resultHandler(AccounntActivity.this, email));
                    nicknameDialog.cancel();
                }
            });
            TextView mCancelTv = nicknameDialog.getTvCancel();
            mCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nicknameDialog.cancel();
                }
            });
            nicknameDialog.show();
        } else if (view == mPwLayout) {
            Intent intent = new Intent(AccounntActivity.this, modifyPwActivity.class);
            startActivity(intent);
        } else if (view == mSafetyLayout) {
            Intent intent = new Intent(AccounntActivity.this, SafteyActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Applies the result of an email update. It keeps the activity only weakly, and the email it
     * was created with is stored in the account when what is 10012.
     */
    static class resultHandler extends Handler {


        private WeakReference<AccounntActivity> yiref;
        private String email;

        public resultHandler(AccounntActivity activity, String email) {
            yiref = new WeakReference<>(activity);
            this.email = email;
        }

        @Override
        public void handleMessage(Message msg) {
            AccounntActivity activity = yiref.get();
            // The progress indicator is dismissed before the null check, so it closes even if the
            // activity has been destroyed.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // The account is saved through LoginManager, so the next onResume, here or on
                // other screens, reads the new email.
                activity.userAccount.email = email;
                LoginManager.getInstance().setAccount(activity.userAccount);
                activity.mEmailTv.setText(email);
            } else {
                // On any other reply, msg.obj is cast to String and shown directly as the error
                // toast.
                String msgStr = (String) msg.obj;
                util.showToast(msgStr);
            }
            super.handleMessage(msg);
        }
    }
}
