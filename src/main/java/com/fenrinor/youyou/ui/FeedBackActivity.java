/*
 * Collects two free-text feedback fields and sends them to the server through Core.feedback, along
 * with the logged-in user's id and token. A click on submit shows a progress indicator and passes
 * a commentHandler to the request. The handler closes the indicator, then either confirms and
 * closes the screen or shows the message that came back.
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
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class FeedBackActivity extends BaseActivity{

    private Core mCore;
    private EditText yijianEd,jianyi;
    private Button submitBtn;
    /**
     * Captured once in initViews from LoginManager; its user_id and token are read at submit time,
     * so the account must be present by then.
     */
    private UserAccount userAccount;
    private ImageView mBackImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        setListener();
    }

    private void setListener(){
        mBackImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void initViews(){
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        ((TextView)findViewById(R.id.title_tv)).setText(util.getText(this,R.string.feedback));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        yijianEd = (EditText) findViewById(R.id.feedback_yijian_ed);
        jianyi = (EditText) findViewById(R.id.feedback_jianyi_ed);
        submitBtn = (Button) findViewById(R.id.submit_btn);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mBackImg){
            finish();
        }else if(v == submitBtn){
            // Submission is refused only when both fields are blank after trimming, so one filled
            // field is enough to send.
            if(TextUtils.isEmpty(yijianEd.getText().toString().trim())
                    &&TextUtils.isEmpty(jianyi.getText().toString().trim())){
                util.showToast(util.getText(this,R.string.feedback_su));
                return;
            }else{
                util.showProgress();
                // Both texts are trimmed before sending; the handler holds this activity only
                // through a WeakReference, so a pending reply does not keep the screen alive.
                mCore.feedback(userAccount.user_id,yijianEd.getText().toString().trim(),userAccount.token,jianyi.getText().toString().trim(),new commentHandler(this));
            }
        }
    }

    static class commentHandler extends Handler {
        private WeakReference<FeedBackActivity> yiref;

        public commentHandler(FeedBackActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedBackActivity activity = yiref.get();
            // The progress indicator is dismissed before the null check so that it closes even
            // when the activity has already been collected.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // A message whose what is 10012 takes the confirmation path and closes the screen; any
            // other value shows msg.obj, which must then be a String.
            if (msg.what == 10012) {
                util.showToast(util.getText(activity,R.string.feedback_success));
                activity.finish();
            } else {
                util.showToast((String)msg.obj);
            }

            super.handleMessage(msg);
        }
    }

}
