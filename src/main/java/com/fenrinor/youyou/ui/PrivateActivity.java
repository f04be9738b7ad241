/*
 * Shows the user's privacy settings screen and keeps four on/off flags in step with the server.
 * onCreate reads the current settings through Core.getPrivacy, and getHandler passes the result to
 * setDate, which copies the four flags into fields and redraws the matching checkbox icons.
 * Tapping a toggle row flips one flag and sends all four with Core.setPrivacy. On the success code
 * setHandler fetches the settings again; on any other code it re-applies the last loaded model.
 * The three list rows open BalickMailListActivity with different "tag" extras, and all callbacks
 * reach the activity through weak references.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.PrivacyModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class PrivateActivity extends BaseActivity {

    private ImageView mBackImg;
    private LinearLayout mRecommendLayout;
    private ImageView mRecommendImg;
    private LinearLayout mShiledLayout;
    private LinearLayout mineUpdateLayout;
    private LinearLayout hisUpdateLayout;
    private LinearLayout mCountLayout;
    private ImageView mCountImg;
    private LinearLayout mApplyLayout;
    private ImageView mApplyImg;
    /**
     * The four IS_* fields hold the current value of each privacy flag; the icon helpers draw 1 as
     * selected and any other value as unselected, and onClick only ever writes 1 or 2.
     */
    private int IS_APPLY;
    private int IS_RECOMMENT;
    private int IS_SHOWN_COUNT;
    private int IS_PUBLIC_LAST_3;
    private Core mCore;
    private UserAccount userAccount;
    private LinearLayout updateLastLayout;
    private ImageView updateLastImg;
    /**
     * The model last passed to setDate; setHandler re-applies it when a save fails, which resets
     * any flag toggled since that load.
     */
    private PrivacyModel mPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListener and before the request below, because it assigns
        // mCore, userAccount and every view those steps use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        initViews();
        setListener();
        // The progress shown here is dismissed by getHandler whether or not the activity still
        // exists.
        util.showProgress();
        mCore.getPrivacy(userAccount.user_id,userAccount.token,new getHandler(this));
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mRecommendLayout.setOnClickListener(this);
        mShiledLayout.setOnClickListener(this);
        mineUpdateLayout.setOnClickListener(this);
        hisUpdateLayout.setOnClickListener(this);
        mCountLayout.setOnClickListener(this);
        mApplyLayout.setOnClickListener(this);
        updateLastLayout.setOnClickListener(this);
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(util.getText(this,R.string.set_private));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mRecommendLayout = (LinearLayout) findViewById(R.id.private_recommend_layout);
        mRecommendImg = (ImageView) findViewById(R.id.private_recommend_img);
        mShiledLayout = (LinearLayout) findViewById(R.id.private_shield_layout);
        mineUpdateLayout = (LinearLayout) findViewById(R.id.private_mine_update_layout);
        hisUpdateLayout = (LinearLayout) findViewById(R.id.private_his_update_layout);
        mCountLayout = (LinearLayout) findViewById(R.id.private_count_layout);
        mCountImg = (ImageView) findViewById(R.id.private_count_img);
        mApplyLayout = (LinearLayout) findViewById(R.id.private_apply_layout);
        mApplyImg = (ImageView) findViewById(R.id.private_apply_img);
        updateLastLayout = (LinearLayout) findViewById(R.id.private_update_layout);
        updateLastImg = (ImageView) findViewById(R.id.private_update_img);
    }

    /**
     * Each toggle branch sends all four current flags, so the server always receives the full set
     * rather than only the changed one.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==mBackImg){
            finish();
        }else if(v == mRecommendLayout){
            // Any value other than 1, including the int default 0 when nothing has loaded yet,
            // becomes 1; for example 2 becomes 1 and 1 becomes 2.
            if(IS_RECOMMENT==1){
                IS_RECOMMENT = 2;
            }else{
                IS_RECOMMENT = 1;
            }
            util.showProgress();
            mCore.setPrivacy(userAccount.user_id,userAccount.token,IS_RECOMMENT,IS_SHOWN_COUNT,IS_APPLY,IS_PUBLIC_LAST_3,new setHandler(this));
        }else if(v == mShiledLayout){
            // The three list rows differ only in the "tag" extra, "1", "2" or "3", which
            // BalickMailListActivity receives to pick its content.
            Intent intent = new Intent(this,BalickMailListActivity.class);
            intent.putExtra("tag","1");
            startActivity(intent);
        }else if(v == mineUpdateLayout){
            Intent intent = new Intent(this,BalickMailListActivity.class);
            intent.putExtra("tag","2");
            startActivity(intent);
        }else if(v == hisUpdateLayout){
            Intent intent = new Intent(this,BalickMailListActivity.class);
            intent.putExtra("tag","3");
            startActivity(intent);
        }else if(v == mCountLayout){
            if(IS_SHOWN_COUNT == 1){
                IS_SHOWN_COUNT = 2;
            }else{
                IS_SHOWN_COUNT = 1;
            }
            util.showProgress();
            mCore.setPrivacy(userAccount.user_id,userAccount.token,IS_RECOMMENT,IS_SHOWN_COUNT,IS_APPLY,IS_PUBLIC_LAST_3,new setHandler(this));
        }else if(v ==mApplyLayout){
            if(IS_APPLY == 1){
                IS_APPLY = 2;
            }else{
                IS_APPLY = 1;
            }
            util.showProgress();
            mCore.setPrivacy(userAccount.user_id,userAccount.token,IS_RECOMMENT,IS_SHOWN_COUNT,IS_APPLY,IS_PUBLIC_LAST_3,new setHandler(this));
        }else if(v==updateLastLayout){
            if(IS_PUBLIC_LAST_3 == 1){
                IS_PUBLIC_LAST_3 =2;
            }else{
                IS_PUBLIC_LAST_3 = 1;
            }
            // Only this toggle redraws its icon before the request; the other three icons change
            // later, when the refetched settings reach setDate.
            setUpdateIcon();
            util.showProgress();
            mCore.setPrivacy(userAccount.user_id,userAccount.token,IS_RECOMMENT,IS_SHOWN_COUNT,IS_APPLY,IS_PUBLIC_LAST_3,new setHandler(this));
        }
    }

    private void setUpdateIcon(){
        if(IS_PUBLIC_LAST_3 == 1){
            updateLastImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        }else{
            updateLastImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }

    private void setApplyIcon(){
        if(IS_APPLY == 1){
            mApplyImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        }else{
            mApplyImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }

    private void setRecommedIcon(){
        if(IS_RECOMMENT == 1){
            mRecommendImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        }else{
            mRecommendImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }

    private void setcountIcon(){
        if(IS_SHOWN_COUNT == 1){
            mCountImg.setBackgroundResource(R.mipmap.icon_box_selected_img);
        }else{
            mCountImg.setBackgroundResource(R.mipmap.icon_box_normal_img);
        }
    }

    /**
     * Copies specify_name_uuid, access_contacts, show_subscribed and public_last_3 into the flag
     * fields and redraws all four icons, so the screen matches the model exactly.
     */
    public void setDate(PrivacyModel date) {
        mPrivacy = date;
        IS_APPLY = date.specify_name_uuid;
        IS_RECOMMENT = date.access_contacts;
        IS_SHOWN_COUNT = date.show_subscribed;
        IS_PUBLIC_LAST_3 = date.public_last_3;
        setApplyIcon();
        setcountIcon();
        setRecommedIcon();
        setUpdateIcon();
    }

    /**
     * Handles the reply to setPrivacy; it holds the activity weakly so a pending reply does not
     * keep a finished activity alive.
     */
    static class setHandler extends Handler{

        private WeakReference<PrivateActivity> yiref;
        public setHandler(PrivateActivity activity) {
            yiref = new WeakReference<PrivateActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            PrivateActivity activity = yiref.get();
            // The progress is dismissed before the null check, so it also closes after the
            // activity has gone.
            util.dismissProgress();
            if(activity==null){
                return;
            }
            if(msg.what == 10012){
                // After a successful save the settings are read back from the server, and
                // getHandler redraws the icons from that fresh copy.
                activity.mCore.getPrivacy(activity.userAccount.user_id,activity.userAccount.token,new getHandler(activity));
            }else{
                // On failure the last loaded model is applied again, undoing the local toggle, and
                // the message in msg.obj is shown as a toast.
                if(activity.mPrivacy != null){
                    activity.setDate(activity.mPrivacy);
                }
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Handles the reply to getPrivacy, both the first load in onCreate and the reload after a
     * successful save.
     */
    static class getHandler extends Handler{

        private WeakReference<PrivateActivity> yiref;
        public getHandler(PrivateActivity activity) {
            yiref = new WeakReference<PrivateActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            PrivateActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null){
                return;
            }
            if(msg.what == 10012){
                Bundle data = msg.getData();
                // The model arrives in the message bundle under the key "data".
                PrivacyModel date = (PrivacyModel) data.get("data");
                activity.setDate(date);
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
