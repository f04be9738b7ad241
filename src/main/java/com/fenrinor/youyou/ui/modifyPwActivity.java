/*
 * Password-change screen whose two text fields, back image and next button are bound through
 * ButterKnife. On next, both fields are trimmed and checked in order, then sent with the account's
 * user id and token to Core.updatPw. The reply reaches resultHandler, which closes the screen on
 * code 10012 and otherwise shows the message text from msg.obj. The Unbinder taken in onCreate is
 * released in onDestroy.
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
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class modifyPwActivity extends BaseActivity {

    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.modify_pw_ed)
    EditText modifyPwEd;
    @BindView(R.id.modify_pw_two_ed)
    EditText modifyPwTwoEd;
    @BindView(R.id.next_btn)
    Button nextBtn;
    private Core mCore;
    private UserAccount userAccount;
    public Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pw);
        // Binding must follow setContentView, since views are found in the window's decor view;
        // titleTv on the next line is null until this call.
        unbinder = ButterKnife.bind(this);
        titleTv.setText("修改密码");
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind clears all bound fields and click listeners, and a second call would throw
        // IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    /**
     * Both ids reach this method through the binding's debounced click listeners.
     */
    @OnClick({R.id.title_back_img, R.id.next_btn})
    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.title_back_img:
               finish();
               break;
           case R.id.next_btn:
               // The first field is checked first, so with both empty only pw_not_empty is shown;
               // text of only spaces counts as empty.
               if(TextUtils.isEmpty(modifyPwEd.getText().toString().trim())){
                   util.showToast(util.getText(this, R.string.pw_not_empty));
               }else if(TextUtils.isEmpty(modifyPwTwoEd.getText().toString().trim())){
                   util.showToast(util.getText(this, R.string.new_pw_not_empty));
               }else{
                   mCore.updatPw(userAccount.user_id,userAccount.token,modifyPwEd.getText().toString().trim(),modifyPwTwoEd.getText().toString().trim(),new resultHandler(this));
               }
               break;
       }
    }

    static class resultHandler extends Handler {
        private WeakReference<modifyPwActivity> yiref;


        public resultHandler(modifyPwActivity mYiRef){
            this.yiref = new WeakReference<modifyPwActivity>(mYiRef);
        }

        @Override
        public void handleMessage(Message msg) {
            modifyPwActivity mYiRef = yiref.get();
            // Dismissed before the null check, so any progress indicator is cleared even when the
            // activity has been collected.
            util.dismissProgress();
            if (mYiRef == null) return;

            int what = msg.what;
            if (what == 10012) {
                util.showToast(util.getText(mYiRef, R.string.cusse));
                mYiRef.finish();
            } else {
                String rstr = (String) msg.obj;
                util.showToast(rstr);
            }
            super.handleMessage(msg);
        }
    }
}
