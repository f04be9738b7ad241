/*
 * Shows the "this moment" contact search screen. On first use an intro panel is shown; tapping its
 * button hides the panel, reveals the search entry and the filter icon, and saves a "moment"
 * preference so later launches open straight in that state. Tapping the search text sends a
 * moment-list request through Core with the current page, gender and district, and resultHandler
 * passes the reply to initDate, which fills the adapter and the count line. The filter icon opens
 * MomentFilterActivity, and a matching result updates gender and district and requests the list
 * again. Tapping a row opens OtherInfoActivity for that user.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.Adapter.MomentAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.MomentModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;
import java.util.List;

public class ThisMomentActivity extends BaseActivity {
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.title_add_img)
    ImageView titleAddImg;
    @BindView(R.id.title_edit_tv)
    TextView titleEditTv;
    @BindView(R.id.title_tuanxunlu_img)
    ImageView titleTuanxunluImg;
    @BindView(R.id.title_setting_img)
    ImageView titleSettingImg;
    @BindView(R.id.title_update_img)
    ImageView titleUpdateImg;
    @BindView(R.id.moment_info_btn)
    Button momentInfoBtn;
    @BindView(R.id.moment_info_layout)
    LinearLayout momentInfoLayout;
    @BindView(R.id.moment_tv)
    TextView momentTv;
    @BindView(R.id.moment_tip)
    TextView momentTip;
    @BindView(R.id.moment_count_tv)
    TextView momentCountTv;
    @BindView(R.id.moment_listview)
    ListView momentListview;
    @BindView(R.id.moment_listview_layout)
    LinearLayout momentListviewLayout;
    @BindView(R.id.moment_contact_layout)
    LinearLayout momentContactLayout;
    public Unbinder unbinder;

    private UserAccount userAccount;

    private Core mCore;
    /**
     * Filter criteria sent with each list request and handed to the filter screen; gender starts
     * at 0 and district stays null until a filter result arrives.
     */
    private int gender = 0;
    private String district;
    private int page;
    private MomentAdapter adapter;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_moment);
        // Binding must come before any use of the annotated views below, otherwise they are still
        // null.
        unbinder = ButterKnife.bind(this);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        titleAddImg.setImageResource(R.mipmap.moment_sx_icon);
        titleTv.setText(util.getText(this, R.string.this_moment));
        // The adapter starts with no data; initDate supplies the list later.
        adapter = new MomentAdapter(this, null, 1);
        momentListview.setAdapter(adapter);

        // Restores the view state that the info button sets, when the flag was saved on an earlier
        // visit; the default of false keeps the intro panel for first-time users.
        if (PreferenceUtils.getPrefBoolean(ThisMomentActivity.this, "moment", false)) {
            momentInfoLayout.setVisibility(View.GONE);
            momentContactLayout.setVisibility(View.VISIBLE);
            momentTip.setVisibility(View.VISIBLE);
            momentListviewLayout.setVisibility(View.GONE);
            titleAddImg.setVisibility(View.VISIBLE);
        }

        momentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter storing each row's MomentModel as a view tag under the
                // item layout id; position is not used.
                MomentModel momentModel = (MomentModel) view.getTag(R.layout.item_moment_layout);
                Intent intent = new Intent(ThisMomentActivity.this, OtherInfoActivity.class);
                intent.putExtra("name", momentModel.nickname);
                intent.putExtra("user_id", momentModel.user_id);
                ThisMomentActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    @OnClick({R.id.title_back_img, R.id.title_add_img, R.id.moment_info_btn, R.id.moment_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.title_add_img:
                Intent intent = new Intent(ThisMomentActivity.this, MomentFilterActivity.class);
                intent.putExtra("gender", gender);
                intent.putExtra("district", district);
                // Request code 2000 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 2000);
                break;
            case R.id.moment_info_btn:
                momentInfoLayout.setVisibility(View.GONE);
                momentContactLayout.setVisibility(View.VISIBLE);
                momentTip.setVisibility(View.VISIBLE);
                momentListviewLayout.setVisibility(View.GONE);
                titleAddImg.setVisibility(View.VISIBLE);
                // Persisting the flag makes onCreate skip the intro on later launches.
                PreferenceUtils.setPrefBoolean(ThisMomentActivity.this, "moment", true);
                break;
            case R.id.moment_tv:
                //这一刻的联系人，实时去查找。
                util.showProgress();
                // The progress shown just before is dismissed by resultHandler when the reply
                // arrives, whatever its outcome.
                mCore.getMomentList(userAccount.user_id, userAccount.token, "" + page, "" + gender, district, new resultHandler(this));
                break;
        }
    }

    //这一刻的联系人
    static class resultHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while a request is pending; a late
         * reply then only dismisses the progress indicator and is dropped.
         */
        private WeakReference<ThisMomentActivity> activityRef;

        @SuppressWarnings("WeakerAccess")
        public resultHandler(ThisMomentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ThisMomentActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // 10012 selects the branch that reads the list from the message bundle under "data";
            // any other code clears the list and shows msg.obj as a toast, so msg.obj must be a
            // String there.
            if (msg.what == 10012) {
                activity.initDate((List<MomentModel>) msg.getData().get("data"));
            } else {
                activity.initDate(null);
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Replaces the adapter data, hides the tip, shows the list area and writes the count between
     * two string resources. A null or empty list, as on failure, yields a count of 0; three
     * results give the this_moment text, then "3", then the this_moment_tip text.
     */
    private void initDate(List<MomentModel> momentModels) {
        adapter.setDate(momentModels);
        adapter.notifyDataSetChanged();
        momentTip.setVisibility(View.GONE);
        momentListviewLayout.setVisibility(View.VISIBLE);
        if (momentModels != null && momentModels.size() > 0) {
            momentCountTv.setText(util.getText(ThisMomentActivity.this, R.string.this_moment) + momentModels.size() + util.getText(ThisMomentActivity.this, R.string.this_moment_tip));
        } else {
            momentCountTv.setText(util.getText(ThisMomentActivity.this, R.string.this_moment) + "0" + util.getText(ThisMomentActivity.this, R.string.this_moment_tip));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1000 for request 2000 applies the new filter; it reads the chosen
        // gender (0 if absent) and district, then requests the list again with them.
        if (requestCode == 2000 && resultCode == 1000) {
            gender = data.getIntExtra("gender", 0);
            district = data.getStringExtra("district");
            mCore.getMomentList(userAccount.user_id, userAccount.token, "" + page, "" + gender, district, new resultHandler(this));

        }
    }
}
