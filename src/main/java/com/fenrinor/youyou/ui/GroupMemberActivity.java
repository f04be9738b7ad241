/*
 * Lists a group's members other than the signed-in user and returns the tapped member's in-group
 * name to the caller. onCreate reads groupId, binds views, disables pull-to-refresh and asks Core
 * for the member list. crowdNumberListHandler, holding the activity weakly, passes the reply to
 * initNumber, which filters it and installs a MemberAdapter. A row tap puts the member's
 * name_in_group under "name" and finishes with RESULT_OK.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrinor.youyou.Adapter.MemberAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GroupMemberActivity extends BaseActivity {

    public Unbinder unbinder;
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.listview)
    PullToRefreshListView listview;

    private Core mCore;

    private UserAccount userAccount;

    private String groupId;

    /**
     * initNumber appends to this list without clearing it first.
     */
    private ArrayList<GroupResultModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        groupId = getIntent().getStringExtra("groupId");
        unbinder = ButterKnife.bind(this);
        titleTv.setText(util.getText(this, R.string.group_member));

        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        // DISABLED mode stops both pull-down refresh and pull-up loading; the list is filled once,
        // from onCreate.
        listview.setMode(PullToRefreshBase.Mode.DISABLED);

        util.showProgress();
        mCore.getCrowdNumberList(userAccount.user_id, userAccount.token, groupId, new crowdNumberListHandler(this));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on the row view carrying its member as a tag under the
                // item_contact_layout key.
                GroupResultModel model = (GroupResultModel) view.getTag(R.layout.item_contact_layout);
                Intent intent = new Intent();
                intent.putExtra("name", model.name_in_group);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Drops the entry whose user_id equals the signed-in user's id. Example: three members, one of
     * them the current user, leave two rows. A null or empty list still installs an adapter,
     * showing no rows. Each entry's user_id must be non-null.
     */
    public void initNumber(ArrayList<GroupResultModel> datas) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (!datas.get(i).user_id.equals(LoginManager.getInstance().getUserid())) {
                    list.add(datas.get(i));
                }
            }
        }

        MemberAdapter adapter = new MemberAdapter(GroupMemberActivity.this, list);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    static class crowdNumberListHandler extends Handler {

        private WeakReference<GroupMemberActivity> yiref;

        public crowdNumberListHandler(GroupMemberActivity activity) {
            yiref = new WeakReference<GroupMemberActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupMemberActivity activity = yiref.get();
            util.dismissProgress();
            // listview is null once unbind has run, so a late reply does nothing.
            if (activity == null || activity.listview == null) return;

            if (msg.what == 10012) {
                // On success the member list arrives in the message bundle under "data".
                ArrayList<GroupResultModel> list = (ArrayList<GroupResultModel>) msg.getData().get("data");
                activity.initNumber(list);

            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }
}
