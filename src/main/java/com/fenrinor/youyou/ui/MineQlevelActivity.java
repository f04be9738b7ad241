/*
 * Shows the logged-in user's level screen. On creation it binds the views, makes the activity the
 * click listener for the back image and for the row that opens PraiseCountActivity, shows a
 * progress indicator and calls mCore.geQlevel with the account's user id and token. The reply
 * arrives in resultHandler, which hides the progress indicator. It then either fills the level,
 * agree_sum and attention_sum texts through initData or shows the error text as a toast.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.QlevelModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class MineQlevelActivity extends BaseActivity{
    private Core mCore;
    private UserAccount userAccount;
    private ImageView mBackImg;
    private TextView mQlevelTv,zanTv,attenTv;
    private SeekBar seekBar;
    private LinearLayout zanLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_qlevel);
        // initViews must run first because it sets mCore and userAccount, and the request below
        // reads both.
        initViews();
        setListener();
        util.showProgress();
        mCore.geQlevel(userAccount.user_id,userAccount.token,new resultHandler(this));
    }
    private void setListener() {
        // Both views use the activity itself as listener, so their clicks land in onClick below,
        // which tells them apart by identity.
        zanLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(util.getText(this,R.string.me_q_level));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mQlevelTv = (TextView) findViewById(R.id.q_level_tv);
        seekBar = (SeekBar) findViewById(R.id.qlevel_seekbar);
        zanLayout = (LinearLayout) findViewById(R.id.qlevel_prise_layout);
        zanTv = (TextView) findViewById(R.id.qlevel_prise_tv);
        attenTv = (TextView) findViewById(R.id.qlevel_atten_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg){
            finish();
        }else if (v == zanLayout){
            Intent intent = new Intent(this,PraiseCountActivity.class);
            startActivity(intent);
        }
    }
    /**
     * The level gets an 'Lv.' prefix, so level 3 becomes 'Lv.3'; agree_sum and attention_sum are
     * passed to setText as they are.
     */
    public void initData(QlevelModel qlevel) {
        mQlevelTv.setText("Lv."+qlevel.level);
        zanTv.setText(qlevel.agree_sum);
        attenTv.setText(qlevel.attention_sum);
    }

    /**
     * The handler is static and holds only a weak reference, so a pending reply does not keep a
     * closed activity alive. The progress indicator is dismissed before the null check, so it
     * closes even when the activity is gone.
     */
    static class resultHandler extends Handler {
        private WeakReference<MineQlevelActivity> yiref;
        public resultHandler(MineQlevelActivity activity) {
            yiref = new WeakReference<MineQlevelActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MineQlevelActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) return;
            // When what is 10012, the bundle's 'data' entry is read as a QlevelModel; any other
            // code treats msg.obj as a message string.
            if (msg.what == 10012) {
                QlevelModel q = (QlevelModel) msg.getData().get("data");
                activity.initData(q);
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

}
