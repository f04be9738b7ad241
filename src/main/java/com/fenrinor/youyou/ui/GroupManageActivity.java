/*
 * A group settings screen that turns one group flag on or off and opens the owner-transfer screen.
 * onCreate reads the group id and the current flag from the launching intent, binds views with
 * ButterKnife and draws the flag as the check image's selected state. A tap on the check flips
 * mTag first and then sends the new value to the server through Core. The reply reaches
 * setFlagHandler, which holds the activity only weakly: on success it redraws the check, and on
 * failure it flips mTag back and shows the server's message.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class GroupManageActivity extends BaseActivity {

    private ImageView mBackImg;

    /**
     * The initializer is overwritten in onCreate by the "tag" extra, which may be null; a null
     * counts as not "1", so the check then shows selected.
     */
    private String mTag = "1";
    @BindView(R.id.iv_check)
    ImageView ivCheck;
    @BindView(R.id.rl_transfer)
    RelativeLayout rlTransfer;

    public Unbinder unbinder;

    private Core mCore;

    private UserAccount userAccount;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        groupId = getIntent().getStringExtra("groupId");
        mTag = getIntent().getStringExtra("tag");

        unbinder = ButterKnife.bind(this);
        initViews();
        setTagBg();
    }

    /**
     * "1" draws the check unselected; any other value, null included, draws it selected.
     */
    public void setTagBg() {
        if ("1".equals(mTag)) {
            ivCheck.setSelected(false);
        } else {
            ivCheck.setSelected(true);
        }
    }

    /**
     * Sends the current mTag. The progress dialog opened here is closed in setFlagHandler.
     */
    public void setTag() {
        util.showProgress();
        mCore.setFreeInvite(userAccount.user_id, groupId, mTag, userAccount.token, new setFlagHandler(this));
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        TextView textView = (TextView) findViewById(R.id.title_tv);
        textView.setText(util.getText(this, R.string.group_manager));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        // ButterKnife.bind ran before initViews, so this listener replaces the one the binding
        // attached; either path only finishes the screen.
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @OnClick({R.id.title_back_img, R.id.iv_check, R.id.rl_transfer})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.iv_check:
                // The flag is flipped before the request so the server receives the new value.
                // Example: "1" becomes "0", and "0" is sent; if the call fails, the handler turns
                // it back to "1".
                if ("1".equals(mTag)) {
                    mTag = "0";
                } else {
                    mTag = "1";
                }
                setTag();
                break;
            case R.id.rl_transfer:
                //群主转让
                Intent transferIntent = new Intent(GroupManageActivity.this, TransferMemberActivity.class);
                transferIntent.putExtra("groupId", groupId);
                startActivity(transferIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    static class setFlagHandler extends Handler {

        private WeakReference<GroupManageActivity> yiref;

        public setFlagHandler(GroupManageActivity activity) {
            yiref = new WeakReference<GroupManageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupManageActivity activity = yiref.get();
            util.dismissProgress();
            // The dialog is dismissed before the null checks so it closes even after the activity
            // is gone; ivCheck is null once unbind has run in onDestroy.
            if (activity == null || activity.ivCheck == null) return;

            // 10012 is the success code; mTag already holds the new value, so only the drawing
            // needs updating.
            if (msg.what == 10012) {
                activity.setTagBg();

            } else {
                // Undoes the optimistic flip from onViewClicked so mTag matches the server again.
                activity.mTag = "1".equals(activity.mTag) ? "0" : "1";
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }
}
