/*
 * Transfers a group to a chosen member. onCreate reads the group id from the intent, sets up the
 * views and requests the member list, and crowdNumberListHandler loads the reply into the adapter.
 * Tapping a row opens a TransferDialog; confirming sends a change-owner request. On success,
 * changeOwnerHandler shows a toast and calls sendMessage to post a group notification through
 * RongIMClient, and the screen closes only once that message is sent. Both handlers hold the
 * activity weakly and dismiss the progress indicator before anything else.
 */
package com.fenrinor.youyou.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.TransferAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.TransferDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TransferMemberActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private TransferAdapter mAdapter;
    /**
     * Starts empty and is handed to the adapter; the member list arrives later through initNumber.
     */
    private List<GroupResultModel> mList = new ArrayList<>();
    private Core mCore;
    private UserAccount userAccount;
    private ImageView mBackImg;
    /**
     * Read from the "groupId" extra and used for the member request, the change-owner request and
     * the notification's target.
     */
    private String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_member);
        group_id = getIntent().getStringExtra("groupId");
        // initViews assigns mCore and userAccount, so it must run before the request below uses
        // them.
        initViews();
        setListener();
        util.showProgress();
        mCore.getCrowdNumberList(userAccount.user_id, userAccount.token, group_id, new crowdNumberListHandler(this));
    }

    private void setListener() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on TransferAdapter tagging each row with its GroupResultModel under the
                // item layout id.
                final GroupResultModel model = (GroupResultModel) view.getTag(R.layout.item_zu_layout);
                final TransferDialog dialog = new TransferDialog(TransferMemberActivity.this);
                dialog.getTvMember().setText(model.name_in_group);
                dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        util.showProgress();
                        // The member's name and id are captured in the handler, so the later
                        // notification names the new owner even after the dialog is gone.
                        mCore.changOwner(userAccount.user_id, group_id, model.user_id, userAccount.token, new changeOwnerHandler(TransferMemberActivity.this,model.name_in_group,model.user_id));
                        // The dialog closes right away; the progress indicator covers the wait for
                        // the reply.
                        dialog.cancel();
                    }
                });
                dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mAdapter = new TransferAdapter(this, mList);
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(util.getText(this, R.string.group_manage_zr));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pulling is disabled, so the labels set in init only matter if another mode is used.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Needs listView to be assigned above, since it reads the loading layouts from it.
        init();
        listView.setAdapter(mAdapter);
    }

    private void init() {
        // (true, false) returns the header layouts and (false, true) the footer ones; all six
        // labels use the same loading text.
        ILoadingLayout startLabes = listView.getLoadingLayoutProxy(true, false);
        startLabes.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabes.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));// 刷新时
        startLabes.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabes = listView.getLoadingLayoutProxy(false, true);
        endLabes.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));// 刚上拉时，显示的提示
        endLabes.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));// 刷新时
        endLabes.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));// 上拉达到一定距离时，显示的提示
    }

    static class crowdNumberListHandler extends Handler{

        private WeakReference<TransferMemberActivity> activityRef;

        @SuppressWarnings("WeakerAccess")
        public crowdNumberListHandler(TransferMemberActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            TransferMemberActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // On 10012 the member list is read from the bundle's "data" entry; on any other code
            // msg.obj is shown as a toast and the current list stays as it was.
            if (msg.what == 10012) {
                activity.initNumber((ArrayList<GroupResultModel>) msg.getData().get("data"));
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Replaces the adapter's data and redraws the list.
     */
    public void initNumber(ArrayList<GroupResultModel> array) {
        mAdapter.setDate(array);
        mAdapter.notifyDataSetChanged();
    }

    static class changeOwnerHandler extends Handler{

        private WeakReference<TransferMemberActivity> activityRef;
        private String mName;
        private String mId;

        @SuppressWarnings("WeakerAccess")
        public changeOwnerHandler(TransferMemberActivity activity,String mName,String mId) {
            activityRef = new WeakReference<>(activity);
            this.mId = mId;
            this.mName = mName;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            TransferMemberActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Success shows a toast and announces the change to the group; failure only toasts
            // msg.obj, and the screen stays open for another try.
            if (msg.what == 10012) {
                util.showToast(util.getText(activity,R.string.cusse));
                activity.sendMessage(activity.group_id, mName,mId);
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds a CustomNotificationMessage that names the current user as the operator and the
     * chosen member as the one acted on, tags it "3", and sends it to the group conversation.
     */
    public void sendMessage(final String groupId, final String name,final String id) {
        CustomNotificationMessage myTextMessage = new CustomNotificationMessage();
        myTextMessage.target_id = groupId;
        myTextMessage.operation_name = userAccount.nickname;
        myTextMessage.operation_id = userAccount.user_id;
        myTextMessage.be_operation_name = name;
        myTextMessage.bg_operation_id = id;
        myTextMessage.mTag = "3";
        // finish runs only in onSuccess; on error the progress indicator is hidden and the
        // activity stays open.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, groupId, myTextMessage, null, "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
                util.dismissProgress();
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                util.dismissProgress();
                finish();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                util.dismissProgress();
            }
        });
    }
}
