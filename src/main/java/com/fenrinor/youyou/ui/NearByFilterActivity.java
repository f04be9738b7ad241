/*
 * Lets the user choose a gender filter for the nearby list and change their own nearby status on
 * the server. onCreate binds the views with ButterKnife, reads the incoming gender extra and
 * requests the current status; resultHandler stores that status and shows its label. Choosing a
 * location option sets status, sends it through setStatus and updates the label at once, and
 * setHandler relabels from status when the reply is 10012. The gender choice stays local and goes
 * back to the caller only when the back image is tapped, as an intent extra with result code 1000.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.NearByModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.widget.GenderPopWindow;

import java.lang.ref.WeakReference;

public class NearByFilterActivity extends BaseActivity {
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.moment_gender_tv)
    TextView momentGenderTv;
    @BindView(R.id.moment_gender_img)
    ImageView momentGenderImg;
    @BindView(R.id.moment_gender_layout)
    LinearLayout momentGenderLayout;
    @BindView(R.id.moment_local_img)
    ImageView momentLocalImg;
    @BindView(R.id.moment_local_tv)
    TextView momentLocalTv;
    @BindView(R.id.moment_local_layout)
    LinearLayout momentLocalLayout;
    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy.
     */
    public Unbinder unbinder;
    /**
     * Holds 0 for all, 1 for female or 2 for male, following the mapping in onCreate and the pop
     * window.
     */
    private int gender;
    private Core mCore;
    private UserAccount userAccount;
    /**
     * A string code: "1" shows R.string.syqj and "2" shows R.string.szyx. Anything else, including
     * "3" and the null value before the first reply, shows R.string.yongbu.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_filter);
        // Binding has to come before any use of a bound field, starting with titleTv on the next
        // line.
        unbinder = ButterKnife.bind(this);
        titleTv.setText(util.getText(this, R.string.filter));
        // A missing extra gives 0, which is shown with the all label.
        gender = getIntent().getIntExtra("gender", 0);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        //显示加载窗
        util.showProgress();
        // 附近人 获取状态接口
        mCore.getNearByStatus(userAccount.user_id, userAccount.token, new resultHandler(this));

        if (gender == 1) {
            momentGenderTv.setText(util.getText(this, R.string.female));
        } else if (gender == 2) {
            momentGenderTv.setText(util.getText(this, R.string.male));
        } else {
            momentGenderTv.setText(util.getText(this, R.string.all));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
    }

    public void setStatusText() {
        // The "1".equals(status) form lets a null status fall through to the yongbu label without
        // an exception.
        if ("1".equals(status)) {
            momentLocalTv.setText(util.getText(this, R.string.syqj));
        } else if ("2".equals(status)) {
            momentLocalTv.setText(util.getText(this, R.string.szyx));
        } else {
            momentLocalTv.setText(util.getText(this, R.string.yongbu));
        }
    }

    public void setStatus() {
        util.showProgress();
        // The current value of status is sent unchanged, so callers assign status before calling
        // this.
        mCore.setNearByStatus(userAccount.user_id, userAccount.token, status, new setHandler(this));
    }

    @OnClick({R.id.title_back_img, R.id.moment_gender_layout, R.id.moment_local_layout})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moment_gender_layout:
                // A new pop window is built on each tap, and its listeners capture that instance
                // so each one can dismiss it.
                final GenderPopWindow genderPopWindow = new GenderPopWindow(NearByFilterActivity.this);
                TextView woman = genderPopWindow.getWoman();
                TextView man = genderPopWindow.getMan();
                TextView all = genderPopWindow.getAll();
                woman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        momentGenderTv.setText(util.getText(NearByFilterActivity.this, R.string.female));
                        gender = 1;
                        genderPopWindow.dismiss();
                    }
                });
                man.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        momentGenderTv.setText(util.getText(NearByFilterActivity.this, R.string.male));
                        gender = 2;
                        genderPopWindow.dismiss();
                    }
                });
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        momentGenderTv.setText(util.getText(NearByFilterActivity.this, R.string.all));
                        gender = 0;
                        genderPopWindow.dismiss();
                    }
                });
                genderPopWindow.showPopupWindow(momentGenderImg);
                break;
            case R.id.moment_local_layout:
                // The same pop window class is reused for location by relabelling its three rows.
                // The woman row becomes szyx ("2"), the man row syqj ("1"), and the all row yongbu
                // ("3").
                final GenderPopWindow localPopWindow = new GenderPopWindow(NearByFilterActivity.this);
                TextView localwoman = localPopWindow.getWoman();
                localwoman.setText(util.getText(this, R.string.szyx));
                TextView localman = localPopWindow.getMan();
                localman.setText(util.getText(this, R.string.syqj));
                TextView localall = localPopWindow.getAll();
                localall.setText(util.getText(this, R.string.yongbu));
                localwoman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // status is assigned before setStatus because setStatus sends the field's
                        // current value; the label changes right away without waiting for the
                        // reply.
                        status = "2";
                        setStatus();
                        momentLocalTv.setText(util.getText(NearByFilterActivity.this, R.string.szyx));
                        localPopWindow.dismiss();
                    }
                });
                localman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        status = "1";
                        setStatus();
                        momentLocalTv.setText(util.getText(NearByFilterActivity.this, R.string.syqj));
                        localPopWindow.dismiss();
                    }
                });
                localall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        status = "3";
                        setStatus();
                        momentLocalTv.setText(util.getText(NearByFilterActivity.this, R.string.yongbu));
                        localPopWindow.dismiss();
                    }
                });
                localPopWindow.showPopupWindow(momentLocalImg);
                break;
            case R.id.title_back_img:
                // Gender is returned only on this path, under the "gender" extra with result code
                // 1000.
                Intent intent = new Intent(NearByFilterActivity.this, NearbyActivity.class);
                intent.putExtra("gender", gender);
                setResult(1000, intent);
                finish();
                break;
            default:
                break;
        }
    }

    static class resultHandler extends Handler {
        private WeakReference<NearByFilterActivity> activityRef;

        public resultHandler(NearByFilterActivity activity) {
            activityRef = new WeakReference<NearByFilterActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            NearByFilterActivity activity = activityRef.get();

            // The progress indicator is dismissed before the null check, so it closes even after
            // the activity has been collected.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // Expects a NearByModel under "data"; its set_nearby string becomes status.
                NearByModel model = (NearByModel) msg.getData().get("data");
                activity.status = model.set_nearby;
                activity.setStatusText();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class setHandler extends Handler {
        private WeakReference<NearByFilterActivity> activityRef;

        public setHandler(NearByFilterActivity activity) {
            activityRef = new WeakReference<NearByFilterActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            NearByFilterActivity activity = activityRef.get();

            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.setStatusText();
            } else {
                // For any reply other than 10012 only a toast appears; status and the label keep
                // the value chosen in the pop window.
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
