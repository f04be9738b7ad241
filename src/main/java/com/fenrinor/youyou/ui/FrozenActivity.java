/*
 * Shows the account safety screen: one entry opens a password screen, and two entries open a
 * confirmation dialog. The activity is the click listener for every entry and dispatches by
 * comparing view references. Only a dialog opened with freeze = true sends Core.frozen.
 * resultHandler then either opens MainActivity and finishes, or shows the error text.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

/**
 * 冻结
 */
public class FrozenActivity extends BaseActivity {
    private ImageView mBackImg;
    /**
     * Found in initViews. They must exist before setListener passes them the activity as listener.
     */
    private LinearLayout mPasswordLayout, mFreezeLayout, mUnFreezeLyout;
    private Dialog dialog;
    private UserAccount userAccount;
    private Core mCore;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_frozen);
        initViews();
        setListener();
    }

    /**
     * Registers the activity itself as listener. That relies on BaseActivity providing
     * onClick(View), which the override below extends.
     */
    private void setListener() {
        mBackImg.setOnClickListener(this);
        mPasswordLayout.setOnClickListener(this);
        mFreezeLayout.setOnClickListener(this);
        mUnFreezeLyout.setOnClickListener(this);
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(util.getText(this,R.string.safe));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mPasswordLayout = (LinearLayout) findViewById(R.id.saftey_pw_layout);
        mFreezeLayout = (LinearLayout) findViewById(R.id.saftey_freeze_layout);
        mUnFreezeLyout = (LinearLayout) findViewById(R.id.saftey_unfreeze_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mPasswordLayout) {
            // Opens ForgetPwActivity with the int extra "tag" set to 1.
            Intent intent = new Intent(FrozenActivity.this, ForgetPwActivity.class);
            intent.putExtra("tag", 1);
            startActivity(intent);
        } else if (v == mFreezeLayout) {
            // The freeze entry passes false and the unfreeze entry passes true. The flag picks the
            // dialog text and decides whether confirming sends a request.
            createAddGroupDialog(false);
        } else if (v == mUnFreezeLyout) {
            createAddGroupDialog(true);
        }
    }

    /**
     * Builds the confirmation dialog. The button listeners dismiss through the dialog field, so
     * they close the dialog stored there when clicked.
     */
    public void createAddGroupDialog(final boolean freeze) {
        LayoutInflater factory = LayoutInflater.from(this);
        View oneMethodView = factory.inflate(R.layout.layout_freeze_dialog, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(oneMethodView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();

        TextView delete_tv = (TextView) oneMethodView.findViewById(R.id.freeze_context_tv);
        if (freeze) {
            delete_tv.setText(util.getText(this, R.string.is_jd_account));
        } else {
            delete_tv.setText(util.getText(this,R.string.is_dj_account));
        }

        oneMethodView.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        oneMethodView.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A request is only sent when freeze is true, and it always sends "1". With false,
              // confirming just closes the dialog.
              if (freeze) {
                  util.showProgress();
                  mCore.frozen(userAccount.user_id, userAccount.token, "1",new resultHandler(FrozenActivity.this));
              }
              dialog.dismiss();
            }
        });
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
        // Clearing these two flags lets the dialog window take focus and interact with the input
        // method. The next line asks for the soft keyboard to be shown when it opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Handles the frozen reply. What = 10012 is the success path. Any other value shows msg.obj as
     * a toast.
     */
    static class resultHandler extends Handler {
        private WeakReference<FrozenActivity> yiref;

        public resultHandler(FrozenActivity activity) {
            yiref = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            FrozenActivity activity = yiref.get();
            // Closes the indicator before the null check, so it is dismissed even if the activity
            // is gone.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.startMainActivity();
            } else {
                String error = (String) msg.obj;
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Starts MainActivity and finishes this screen, so going back does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
