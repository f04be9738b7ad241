/*
 * Shows and changes the settings for one friend, whose id arrives as the "friend_id" intent extra.
 * onCreate asks Core for the friend's status. resultHandler stores the reply in mModel, and
 * initDate draws the two checkboxes and the block button from it. The checkbox rows, the block
 * dialog and the delete dialog send Core requests. After a status change succeeds,
 * statusResultHandler fetches the status again through resultHandler, so the screen always shows
 * the server's latest values. The static handlers hold the activity only through a WeakReference,
 * and they close the shared progress indicator before doing anything else.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.model.FriendSetStatusModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;

/**
 * 朋友设置
 */
public class FriendSettingActivity extends BaseActivity {
    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.not_let_img)
    ImageView notLetImg;
    @BindView(R.id.not_let_layout)
    LinearLayout notLetLayout;
    @BindView(R.id.not_see_img)
    ImageView notSeeImg;
    @BindView(R.id.not_see_layout)
    LinearLayout notSeeLayout;
    @BindView(R.id.complaint_layout)
    LinearLayout complaintLayout;
    @BindView(R.id.pinebi_btn)
    Button pinebiBtn;
    @BindView(R.id.delete_btn)
    Button deleteBtn;
    /**
     * Read once in onCreate. It is the target of every Core request and the private conversation
     * id used in removeConversation.
     */
    private String friend_id;
    /**
     * Used by createdeleteGroupDialog. Its button listeners read this field when clicked, so they
     * dismiss whichever dialog is stored here at that moment.
     */
    private Dialog dialog;
    private Core mCore;
    private UserAccount userAccount;
    /**
     * Used by createAddGroupDialog. Despite its name, it holds the block/unblock confirmation, not
     * the delete one.
     */
    private Dialog deletedialog;
    /**
     * Null until the first status reply arrives. The checkbox rows and the block dialog do nothing
     * while it is null.
     */
    private FriendSetStatusModel mModel;
    /**
     * Returned by ButterKnife.bind and released in onDestroy. After unbind the view fields are
     * null, which resultHandler checks for.
     */
    public Unbinder unbinder;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_friend_setting);
        Intent intent = getIntent();
        friend_id = intent.getStringExtra("friend_id");
        // Must run before titleTv is used, because the view fields are only assigned during
        // binding.
        unbinder = ButterKnife.bind(this);
        titleTv.setText(util.getText(this, R.string.set));
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        // The progress indicator stays up until resultHandler calls util.dismissProgress for this
        // request.
        util.showProgress();
        mCore.getFriendSetStatus(userAccount.user_id, userAccount.token, friend_id, new resultHandler(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.title_back_img, R.id.not_let_layout, R.id.not_see_layout, R.id.complaint_layout, R.id.pinebi_btn, R.id.delete_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.not_let_layout:
                if (mModel == null) {
                    break;
                }
                // The checkbox toggles. When is_let is "1", friendSeestatus is sent, otherwise
                // friendnostatus. Both carry "1" to select this row; the other row sends "2"
                // instead.
                if ("1".equals(mModel.is_let)) {
                    mCore.friendSeestatus(userAccount.user_id, userAccount.token, friend_id, "1", new statusResultHandler(this));
                } else {
                    mCore.friendnostatus(userAccount.user_id, userAccount.token, friend_id, "1", new statusResultHandler(this));
                }
                // The indicator is closed by statusResultHandler, or by the resultHandler that it
                // chains to.
                util.showProgress();
                break;
            case R.id.not_see_layout:
                if (mModel == null) {
                    break;
                }
                // The same toggle as the row above, keyed on is_want and sending "2".
                if ("1".equals(mModel.is_want)) {
                    mCore.friendSeestatus(userAccount.user_id, userAccount.token, friend_id, "2", new statusResultHandler(this));
                } else {
                    mCore.friendnostatus(userAccount.user_id, userAccount.token, friend_id, "2", new statusResultHandler(this));
                }
                break;
            case R.id.complaint_layout:
                // Opens ComplaintActivity with type "1" and the friend's id as "id".
                Intent intent = new Intent(this, ComplaintActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("id", friend_id);
                startActivity(intent);
                break;
            case R.id.pinebi_btn:
                createAddGroupDialog();
                break;
            case R.id.delete_btn:
                createdeleteGroupDialog();
                break;
        }
    }

    /**
     * Asks for confirmation before deleting the friend. Confirming sends deleteFriend, and the
     * result goes to deleteHandler.
     */
    public void createdeleteGroupDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View oneMethodView = factory.inflate(R.layout.layout_freeze_dialog, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(oneMethodView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();

        TextView delete_tv = (TextView) oneMethodView.findViewById(R.id.freeze_context_tv);
        delete_tv.setText(util.getText(this, R.string.dywd));
        oneMethodView.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        oneMethodView.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.showProgress();
                mCore.deleteFriend(userAccount.user_id, userAccount.token, friend_id, new deleteHandler(FriendSettingActivity.this));
                // The dialog closes right away; the request's result arrives later through
                // deleteHandler.
                dialog.dismiss();
            }
        });
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // For example, a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972 pixels. The width
        // is applied after show() through setAttributes on the live window.
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
    }

    /**
     * Confirms blocking or unblocking, chosen by mModel.is_black. It returns without a dialog
     * until the status has loaded.
     */
    public void createAddGroupDialog() {
        if (mModel == null) {
            return;
        }
        LayoutInflater factory = LayoutInflater.from(this);
        View oneMethodView = factory.inflate(R.layout.layout_freeze_dialog, null);
        deletedialog = new Dialog(this, R.style.CustomDialog);
        deletedialog.setContentView(oneMethodView);
        Window dialogWindow = deletedialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        deletedialog.show();

        TextView delete_tv = (TextView) oneMethodView.findViewById(R.id.freeze_context_tv);
        // When is_black is "1" the dialog offers to unblock; any other value offers to block.
        if ("1".equals(mModel.is_black)) {
            delete_tv.setText(util.getText(this, R.string.jiechu_tip));
        } else {
            delete_tv.setText(util.getText(this, R.string.pb_tip));
        }
        oneMethodView.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedialog.dismiss();
            }
        });
        oneMethodView.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.showProgress();
                // Both branches report to statusResultHandler, which fetches the status again on
                // success. Blocking also calls removeConversation at once, without waiting for the
                // setBlack reply.
                if ("1".equals(mModel.is_black)) {
                    mCore.removeBlack(userAccount.user_id, userAccount.token, friend_id, new statusResultHandler(FriendSettingActivity.this));
                } else {
                    mCore.setBlack(userAccount.user_id, userAccount.token, friend_id, new statusResultHandler(FriendSettingActivity.this));
                    removeConversation();
                }
                deletedialog.dismiss();
            }
        });
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
    }

    /**
     * Sends a CustomNotificationMessage carrying the current user's nickname and id to the friend.
     * It then clears the local private chat with friend_id and removes it from the conversation
     * list. Blocking and a successful delete both call it.
     */
    public void removeConversation() {
        CustomNotificationMessage messageContent = new CustomNotificationMessage();
        messageContent.target_id = friend_id;
        messageContent.operation_name = userAccount.nickname;
        messageContent.operation_id = userAccount.user_id;
        messageContent.bg_operation_id = friend_id;
        // All three send callbacks close the progress indicator, so whichever way the send goes,
        // the indicator opened before the block or delete is dismissed.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, friend_id,
                messageContent, null, "",
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {
                        util.dismissProgress();
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        util.dismissProgress();
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        util.dismissProgress();
                    }
                });
        // The clear and remove calls do not wait for the send to finish, and their callbacks
        // ignore both success and error.
        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, friend_id,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, friend_id, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Handles the deleteFriend result. What = 10012 is the success path. Any other value shows
     * msg.obj as an error toast.
     */
    static class deleteHandler extends Handler {
        private WeakReference<FriendSettingActivity> yiref;

        public deleteHandler(FriendSettingActivity activity) {
            yiref = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FriendSettingActivity activity = yiref.get();
            // Runs before the null check, so the indicator closes even if the activity has already
            // been collected.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.removeConversation();
                util.showToast(util.getText(activity, R.string.cusse));
                // OtherInfoActivity.mContext is a static reference. When it is set, that screen is
                // finished too, so the user does not return to the removed friend's profile.
                if (OtherInfoActivity.mContext != null) {
                    OtherInfoActivity.mContext.finish();
                }
                activity.finish();
            } else {
                String error = (String) msg.obj;
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles getFriendSetStatus replies. These come from onCreate and from each successful change
     * made through statusResultHandler.
     */
    static class resultHandler extends Handler {
        private WeakReference<FriendSettingActivity> yiref;

        public resultHandler(FriendSettingActivity activity) {
            yiref = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FriendSettingActivity activity = yiref.get();
            util.dismissProgress();
            // notLetImg is null once onDestroy has unbound the views, so a late reply does not
            // touch released views.
            if (activity == null || activity.notLetImg == null) {
                return;
            }
            if (msg.what == 10012) {
                Bundle data = msg.getData();
                // A successful reply carries the FriendSetStatusModel in its data Bundle under the
                // key "data". It replaces mModel before initDate redraws the screen.
                activity.mModel = (FriendSetStatusModel) data.get("data");
                activity.initDate();
            } else {
                String error = (String) msg.obj;
                util.showToast(error);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Handles the replies to the status-change requests. A failure shows msg.obj as a toast and
     * leaves mModel as it was.
     */
    static class statusResultHandler extends Handler {
        private WeakReference<FriendSettingActivity> yiref;

        public statusResultHandler(FriendSettingActivity activity) {
            yiref = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FriendSettingActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // A successful change is not applied locally. The status is fetched again, and
                // resultHandler redraws the screen from the server's values.
                activity.mCore.getFriendSetStatus(activity.userAccount.user_id, activity.userAccount.token, activity.friend_id, new resultHandler(activity));
            } else {
                String error = (String) msg.obj;
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Draws the screen from mModel: a selected box when is_let or is_want is "1", and the block
     * button's label from is_black. It does nothing if mModel is null.
     */
    private void initDate() {
        if (mModel != null) {
            if ("1".equals(mModel.is_let)) {
                notLetImg.setImageResource(R.mipmap.icon_box_selected_img);
            } else {
                notLetImg.setImageResource(R.mipmap.icon_box_normal_img);
            }
            if ("1".equals(mModel.is_want)) {
                notSeeImg.setImageResource(R.mipmap.icon_box_selected_img);
            } else {
                notSeeImg.setImageResource(R.mipmap.icon_box_normal_img);
            }
            if ("1".equals(mModel.is_black)) {
                pinebiBtn.setText(util.getText(this, R.string.jiechu_pb));
            } else {
                pinebiBtn.setText(util.getText(this, R.string.pingbi));
            }
        }
    }
}
