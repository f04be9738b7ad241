/*
 * Runs a group chat settings screen. On creation it fetches upload credentials and the local
 * pinned and notification state of the conversation; on every resume it reloads the member list,
 * the group details and the owner flag through Core. Each request is answered by its own static
 * Handler, which writes the result back into the activity: the 10012 branch reads the "data"
 * bundle entry, and any other value shows msg.obj as a toast. Changing the avatar runs pick or
 * capture, then crop, then an OSS upload with STS credentials, then setCrowdAvatar and a
 * conversation info update. Leaving or dissolving the group ends in removeConversation, which
 * closes this screen and the chat screen.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrinor.youyou.Adapter.GroupMemberAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.dialog.InputGroupNoteDialog;
import com.fenrinor.youyou.dialog.InputNameDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.model.CrowdInfoModel;
import com.fenrinor.youyou.model.CrowdOwnerResultModel;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields model, list, isOwner and ossmodel start empty or false and are filled only when their
 * Core responses arrive. Any click handled before then sees those defaults.
 */
public class GroupChatSetActivity extends BaseActivity {
    @BindView(R.id.group_chat_set_data_tv)
    TextView groupChatDataTv;
    /**
     * Read from the "groupId" intent extra in onCreate. Every Core and RongIMClient call on this
     * screen targets this id.
     */
    private String groupId;
    /**
     * Group details from getCrowdInfo, set by crowdInfoListHandler. It stays null until that
     * response arrives, and initData does nothing while it is null.
     */
    private CrowdInfoModel model;
    private  View line, line2;
    /**
     * Raw member list in server order, set by crowdNumberListHandler. Its size drives the member
     * count text, the add-cell position and the owner's transfer-or-dissolve choice.
     */
    private ArrayList<GroupResultModel> list;
    protected DisplayImageOptions options;
    CircleImageView hedImg;
    private RelativeLayout setDataLayout;
    private RecyclerView.LayoutManager layoutManager;
    private GroupMemberAdapter memberAdapter;
    private Core mCore;
    private UserAccount userAccount;
    /**
     * User ids of every current member in server order, rebuilt by initNumber and passed to
     * AddSelectActivity as the "data" string array list.
     */
    private List<String> idList = new ArrayList<>();
    @BindView(R.id.group_name_tv)
    TextView mGroupNameTv;
    @BindView(R.id.group_nickname_tv)
    TextView mNickNameTv;

    /**
     * Set only by IsOwnerHandler from CrowdOwnerResultModel.result. Until then the manage entry
     * shows the owner-only toast, and the delete entry shows the leave dialog.
     */
    private boolean isOwner = false;
    /**
     * Mirrors the conversation's pinned state. It is flipped before the RongIM call and flipped
     * back in onError, so it matches the server-side state once each callback returns.
     */
    private boolean isTop = false;
    /**
     * Holds -1 until getConversationInfo reads the conversation. After that it is 1 when
     * notifications are on (mapped to NOTIFY) and 0 for do-not-disturb.
     */
    private int isdisturbing = -1;
    private boolean editFlag = true; // true 编辑 false 取消
    @BindView(R.id.rv_group_member)
    RecyclerView rvGroupMember;
    @BindView(R.id.tv_member)
    TextView tvMember;
    @BindView(R.id.rl_nick)
    RelativeLayout rlNick;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_member_num)
    TextView tvMemberNum;
    @BindView(R.id.rl_group_name)
    RelativeLayout rlGroupName;
    @BindView(R.id.tv_group_note)
    TextView tvGroupNote;
    @BindView(R.id.rl_group_manager)
    RelativeLayout rlGroupManager;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.iv_no_disturb)
    ImageView ivNoDisturb;
    @BindView(R.id.tv_complaint)
    TextView tvComplaint;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.iv_right2)
    ImageView ivRight2;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.rl_avatar)
    RelativeLayout rlAvatar;

    public Unbinder unbinder;
    /**
     * Order matters here. groupId is read first because every request needs it, and
     * ButterKnife.bind must run before initViews, which configures the bound rvGroupMember.
     * initViews also assigns mCore and userAccount, which the OSS parameter request on the next
     * lines dereferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_set);
        groupId = getIntent().getStringExtra("groupId");
        unbinder= ButterKnife.bind(this);
        initViews();
        util.showProgress();
        // OSS credentials are fetched once per creation. putFile silently returns until ossHandler
        // has stored them.
        mCore.getOssParams(userAccount.user_id,userAccount.token,new ossHandler(this));
        getConversationInfo();
    }

    /**
     * Reads the locally stored group conversation and sets the pin and do-not-disturb icons from
     * it. onError is ignored, so the icons keep their layout defaults and isdisturbing stays -1.
     */
    public void getConversationInfo() {
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    isTop = conversation.isTop();
                    if (isTop) {
                        ivTop.setSelected(true);
                    } else {
                        ivTop.setSelected( false);
                    }
                    // A value of 1 deselects the do-not-disturb icon, the same mapping
                    // setDisturbStatus uses when it turns 1 into NOTIFY.
                    isdisturbing = conversation.getNotificationStatus().getValue();
                    if (isdisturbing == 1) {
                      ivNoDisturb.setSelected(false);
                    } else {
                        ivNoDisturb.setSelected( true);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }


    /**
     * Three independent requests go out on every resume, so returning from GroupManageActivity or
     * AddSelectActivity picks up their changes. Each handler calls util.dismissProgress when its
     * response arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        util.showProgress();
        mCore.getCrowdNumberList(userAccount.user_id, userAccount.token, groupId, new crowdNumberListHandler(this));
        mCore.getCrowdInfo(userAccount.user_id, userAccount.token, groupId, new crowdInfoListHandler(this));
        mCore.isCrowOwner(userAccount.user_id, groupId, userAccount.token, new IsOwnerHandler(this));
        // Leaves member delete mode on every resume. The button text, its colour and the adapter
        // delFlag are reset together, so the state matches the next tv_edit toggle.
        editFlag = true;
        tvEdit.setText(util.getText(this, R.string.edit));
        tvEdit.setTextColor(getResources().getColor(R.color.color_181d21));
        if (null != memberAdapter) {
            memberAdapter.delFlag = false;
            memberAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sets up the Core singleton, the logged-in account, the title bar, and a 6-column member
     * grid. Nested scrolling is disabled so the grid scrolls with its parent instead of on its
     * own.
     */
    private void initViews() {
        mCore = Core.getInstance();
        // Image options for the group avatar: empty or failed loads fall back to the default head
        // image, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.img_me_head_bg).showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        userAccount = LoginManager.getInstance().getAccount();
        TextView title = (TextView)findViewById(R.id.title_tv);
        title.setText(util.getText(this, R.string.group_set));
        ImageView back = (ImageView)findViewById(R.id.title_back_img);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        hedImg = (CircleImageView) findViewById(R.id.rl_avatar_img);
        layoutManager = new GridLayoutManager(this, 6);
        rvGroupMember.setLayoutManager(layoutManager);
        rvGroupMember.setNestedScrollingEnabled(false);
        // line, line2 and setDataLayout are located by hand rather than bound, because initData
        // hides them depending on ownership and the is_burn flag.
        line = findViewById(R.id.line_one);
        line2 = findViewById(R.id.line_two);
        setDataLayout = (RelativeLayout) findViewById(R.id.group_chat_set_data_layout);
    }

    /**
     * Single ButterKnife click entry for all listed views. Each case opens a dialog or another
     * screen, or toggles local conversation state.
     */
    @OnClick({R.id.title_tv, R.id.tv_edit, R.id.rl_group_name, R.id.tv_group_note, R.id.rl_group_manager,R.id.iv_top, R.id.iv_no_disturb, R.id.rl_avatar,R.id.rl_nick,
            R.id.tv_complaint, R.id.tv_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Toggles member delete mode. When editFlag becomes false, the button shows cancel in
            // red and the adapter gets delFlag true. Child clicks then open the remove-member
            // confirmation set up in initNumber.
            case R.id.tv_edit://群成员
                editFlag = !editFlag;
                if (editFlag) {
                    tvEdit.setText(util.getText(this, R.string.edit));
                    tvEdit.setTextColor(getResources().getColor(R.color.color_181d21));
                    if (null != memberAdapter) {
                        memberAdapter.delFlag = false;
                        memberAdapter.notifyDataSetChanged();
                    }
                }else {
                    tvEdit.setText(util.getText(this, R.string.cancel));
                    tvEdit.setTextColor(getResources().getColor(R.color.color_ff3240));
                    if (null != memberAdapter) {
                        memberAdapter.delFlag = true;
                        memberAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Renames the group. The input is trimmed, must be non-empty and at most 18
            // characters; for example, a 19-character name shows the length tip and leaves the
            // dialog open. Only a valid name closes the dialog and calls modifyCrowdname.
            case R.id.rl_group_name://群名称
                final InputNameDialog nameDialog = new InputNameDialog(this);
                final EditText nameEd = nameDialog.getEditText();
                nameDialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = nameEd.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            util.showToast(util.getText(GroupChatSetActivity.this, R.string.nameisnotempty));
                            return;
                        }
                        if (name.length() > 18) {
                            util.showToast(util.getText(GroupChatSetActivity.this, R.string.name_18_tip));
                            return;
                        }
                        util.showProgress();
                        // The name travels inside crowdNameHandler, so the label, the rename
                        // notice and the conversation info update use exactly the submitted text.
                        mCore.modifyCrowdname(userAccount.user_id, groupId, name, userAccount.token, new crowdNameHandler(GroupChatSetActivity.this, name));
                        nameDialog.cancel();
                    }
                });

                nameDialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nameDialog.cancel();
                    }
                });
                nameDialog.show();
                break;
            // Edits the group notice. Only emptiness after trimming is checked, with no length
            // limit. The label is updated by crowdnoticeHandler after the server call, not here.
            case R.id.tv_group_note://群公告

                final InputGroupNoteDialog dialog = new InputGroupNoteDialog(this);
                final EditText mNoticeEd = dialog.getEditText();
                dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String notice = mNoticeEd.getText().toString().trim();
                        if (TextUtils.isEmpty(notice)) {
                            util.showToast(util.getText(GroupChatSetActivity.this, R.string.send_content_empty));
                            return;
                        }

                        util.showProgress();
                        mCore.modifyCrowNotice(userAccount.user_id, groupId, notice, userAccount.token, new crowdnoticeHandler(GroupChatSetActivity.this, notice));
                        dialog.cancel();
                    }
                });

                dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            // Only the owner reaches GroupManageActivity, which receives the free-invite flag from
            // model and the group id. Everyone else gets the owner-only toast.
            case R.id.rl_group_manager://群管理
                if (isOwner) {
                    Intent intent = new Intent(GroupChatSetActivity.this, GroupManageActivity.class);
                    intent.putExtra("tag", model.free_invite_flag);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                } else {
                    util.showToast(util.getText(this, R.string.ower_manager));
                }
                break;
            // Flips isTop first; setConversationTop sends the new value and restores it if the
            // call fails.
            case R.id.iv_top://置顶
                isTop = !isTop;
                setConversationTop();
                break;
            // Flips between 1 and 0; the starting -1 also becomes 1. setDisturbStatus then applies
            // the new value.
            case R.id.iv_no_disturb://消息免打扰
                if (isdisturbing == 1)
                    isdisturbing = 0;
                else
                    isdisturbing = 1;
                setDisturbStatus();
                break;
            case R.id.rl_avatar://群头像
                choosePic();
                break;
            // Sets this user's display name within the group, with the same trim, non-empty and
            // 18-character rules as the group name. inCrowdNameHandler updates only the label, and
            // no group notice is sent.
            case R.id.rl_nick://昵称

                final InputNameDialog nicknameDialog = new InputNameDialog(this);
                final EditText nicknameEd = nicknameDialog.getEditText();
                nicknameEd.setHint(util.getText(this,R.string.input_name_of_group));
                nicknameDialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = nicknameEd.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            util.showToast(util.getText(GroupChatSetActivity.this, R.string.nameisnotempty));
                            return;
                        }
                        if (name.length() > 18) {
                            util.showToast(util.getText(GroupChatSetActivity.this, R.string.name_18_tip));
                            return;
                        }
                        util.showProgress();
                        mCore.setCrowdname(userAccount.user_id, groupId, name, userAccount.token, new inCrowdNameHandler(GroupChatSetActivity.this, name));
                        nicknameDialog.cancel();
                    }
                });

                nicknameDialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nicknameDialog.cancel();
                    }
                });
                nicknameDialog.show();
                break;
            case R.id.tv_complaint:
                Intent intent = new Intent(GroupChatSetActivity.this, ComplaintActivity.class);
                // ComplaintActivity receives type "2" together with the group id.
                intent.putExtra("type", "2");
                intent.putExtra("id", groupId);
                startActivity(intent);
                break;
            // Three outcomes. An owner with more than one member is told to transfer ownership and
            // sent to GroupManageActivity. An owner who is the only member, or whose list has not
            // loaded, can dissolve the group through deleteCorwd. A non-owner leaves through
            // deleteCorwdNumber with their own user id.
            case R.id.tv_delete:
                if (isOwner) {
                    if (null != list && list.size() > 1) {
                        final DeleteDialog dailog = new DeleteDialog(this);
                        dailog.getTvMember().setText(util.getText(this, R.string.zhuanran_logout_group));
                        dailog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dailog.dismiss();
                            }
                        });

                        dailog.getTvSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GroupChatSetActivity.this, GroupManageActivity.class);
                                intent.putExtra("tag", model.free_invite_flag);
                                intent.putExtra("groupId", groupId);
                                startActivity(intent);
                                dailog.dismiss();
                            }
                        });
                        dailog.show();
                    } else {
                        final DeleteDialog dailog = new DeleteDialog(this);
                        dailog.getTvMember().setText(util.getText(this, R.string.logout_delete_group));
                        dailog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dailog.dismiss();
                            }
                        });

                        dailog.getTvSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dissolving hands off to deletecrowdHandler, which calls
                                // removeConversation when the 10012 branch runs.
                                util.showProgress();
                                mCore.deleteCorwd(userAccount.user_id, groupId, userAccount.token, new deletecrowdHandler(GroupChatSetActivity.this));
                                dailog.dismiss();
                            }
                        });
                        dailog.show();
                    }
                } else {
                    final DeleteDialog dailog = new DeleteDialog(this);
                    dailog.getTvMember().setText(util.getText(this, R.string.logout_group_tip));
                    dailog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dailog.dismiss();
                        }
                    });

                    dailog.getTvSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Leaving hands off to logoutcrowdHandler, which sends a tag "4" group
                            // notice and then removes the local conversation.
                            util.showProgress();
                            mCore.deleteCorwdNumber(userAccount.user_id, groupId, userAccount.token, new logoutcrowdHandler(GroupChatSetActivity.this));
                            dailog.dismiss();
                        }
                    });
                    dailog.show();
                }
                break;
            case R.id.title_tv:
                finish();
                break;
        }
    }

    /**
     * Unbinding sets the bound views to null. The name, notice and nickname handlers check for
     * null before touching those views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder!=null){
            unbinder.unbind();
        }
    }

    //解散群删除该群聊天记录，和会话列表记录。
    public  void removeConversation(){
        //清空所有会话聊天的信息
        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(Boolean b) {

            }
        });

        //移除一个会话，并且删除数据库当中的会话及消息。
        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId,
                new RongIMClient.ResultCallback<Boolean>() {
                    // The clearMessages and removeConversation calls are issued back to back
                    // without waiting for each other. Only this success callback closes screens:
                    // the static GroupChatActivity.mContext and then this activity. On error, both
                    // stay open.
                    @Override
                    public void onSuccess(Boolean bool) {
                       GroupChatActivity.mContext.finish();
                       GroupChatSetActivity.this.finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    /**
     * Rebuilds the member grid from scratch. idList keeps server order, while the display list
     * moves every entry with is_owner "1" to the front. For example, [A, B(owner), C] is shown as
     * [B, A, C]. A new adapter replaces the old one each time, so its click listeners are attached
     * again here.
     */
    public void initNumber(ArrayList<GroupResultModel> list) {
        ArrayList<GroupResultModel> newList = new ArrayList<>();
        idList.clear();
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++)
                idList.add(list.get(i).user_id);
            for (int i = 0; i < list.size(); i++) {
                if ("1".equals(list.get(i).is_owner))
                    newList.add(0,list.get(i));
                else
                    newList.add(list.get(i));
            }
        }
        memberAdapter = new GroupMemberAdapter(R.layout.recycler_item_member, newList);
        rvGroupMember.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is compared with the raw member count. A position equal to
                // list.size(), one past the last member, opens AddSelectActivity with the current
                // ids, the owner id, the free-invite flag and whether this user owns the group.
                // Taps on other positions do nothing here.
                if (list.size() == position) {
                    Intent intent = new Intent(GroupChatSetActivity.this, AddSelectActivity.class);
                    intent.putExtra("flag", model.free_invite_flag);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", (ArrayList<String>) idList);
                    intent.putExtras(bundle);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("ower_id", model.owner);
                    intent.putExtra("tag", 2);
                    intent.putExtra("ower", isOwner);
                    startActivity(intent);
                }
            }
        });
        if (null != model) {
            memberAdapter.setName(model.group_name);
        }
        memberAdapter.notifyDataSetChanged();
        memberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // This local model is the tapped GroupResultModel and shadows the activity's
                // CrowdInfoModel field. The dialog text and both confirm calls use this member.
                final GroupResultModel model = (GroupResultModel) memberAdapter.getData().get(position);
                final DeleteDialog dailog = new DeleteDialog(GroupChatSetActivity.this);
                dailog.getTvMember().setText(util.getText(GroupChatSetActivity.this, R.string.group_delete_one) + model.name_in_group + util.getText(GroupChatSetActivity.this, R.string.group_delete_two));
                dailog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dailog.dismiss();
                    }
                });

                dailog.getTvSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The removal notice naming the member goes to the group before the server
                        // delete request. The notice is sent even if the delete later fails.
                        sendMsg(model);
                        deleteNumber(model);
                        dailog.dismiss();
                    }
                });
                dailog.show();
            }
        });
        // Shows the raw list size, or 0 when the list is null.
        tvMemberNum.setText((null != list ? list.size() : 0) + "");
    }

    /**
     * Removes another member by passing that member's user_id where logout passes the user's own
     * id. deleteNumberHandler reloads the member list on the 10012 branch.
     */
    public void deleteNumber(GroupResultModel model) {
        util.showProgress();
        mCore.deleteCorwdNumber(model.user_id, groupId, userAccount.token, new deleteNumberHandler(this));
    }


    /**
     * Applies isdisturbing to the RongIM conversation: 1 maps to NOTIFY and anything else to
     * DO_NOT_DISTURB. The icon changes only on success; onError reverts the flag so the next tap
     * retries the same change.
     */
    public void setDisturbStatus() {

        Conversation.ConversationNotificationStatus status;
        if (isdisturbing == 1) {
            status = Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }
        RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, groupId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (isdisturbing == 1)
                    ivNoDisturb.setSelected( false);
                else
                    ivNoDisturb.setSelected( true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                isdisturbing = (isdisturbing == 1) ? 0 : 1;
            }
        });
    }


    /**
     * Sends the already flipped isTop to RongIM. The icon follows only on success, and onError
     * flips isTop back so it keeps matching the unchanged icon.
     */
    public void setConversationTop() {
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, groupId, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (isTop) {
                    ivTop.setSelected( true);
                } else {
                    ivTop.setSelected( false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                isTop = !isTop;
            }
        });
    }


    /**
     * Builds a custom notification with tag "2" naming the operator (this user) and the removed
     * member, and sends it into the group. Every callback, including onAttached, dismisses the
     * progress shown by deleteNumber.
     */
    public void sendMsg(GroupResultModel model) {
        CustomNotificationMessage customNotificationMessage = new CustomNotificationMessage();
        customNotificationMessage.target_id = groupId;
        customNotificationMessage.operation_name = userAccount.nickname;
        customNotificationMessage.operation_id = userAccount.user_id;
        customNotificationMessage.be_operation_name = model.name_in_group;
        customNotificationMessage.bg_operation_id = model.user_id;
        customNotificationMessage.mTag = "2";

        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, groupId, customNotificationMessage, null, "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(final io.rong.imlib.model.Message message) {
                util.dismissProgress();
            }

            @Override
            public void onSuccess(final io.rong.imlib.model.Message message) {
                util.dismissProgress();
            }

            @Override
            public void onError(final io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
                util.dismissProgress();
            }
        });
    }

    /**
     * Fills the labels from model once getCrowdInfo has returned. Users whose id differs from
     * model.owner lose the edit button, the manage row and its divider. A group whose is_burn is
     * "0" hides the data row and its divider.
     */
    @SuppressLint("WrongConstant")
    public void initData() {
        if (null != model) {
            if (!userAccount.user_id.equals(model.owner)) {
                tvEdit.setVisibility(View.GONE);
                rlGroupManager.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
            if ("0".equals(model.is_burn)) {
                line.setVisibility(View.GONE);
                setDataLayout.setVisibility(View.GONE);
            }
            mGroupNameTv.setText(model.group_name);
            tvGroupNote.setText(model.announce);
            groupChatDataTv.setText(model.deadline);
            mNickNameTv.setText(model.name_in_group);
            // The avatar is loaded only when avatar_in_group is non-empty; otherwise hedImg keeps
            // whatever it already shows.
            if (!TextUtils.isEmpty(model.avatar_in_group))
                MyApplication.getInstance().imageLoader.displayImage(model.avatar_in_group, hedImg,options);
        }
    }

    /**
     * Sends a tag "6" group notice carrying the new group name as be_operation_name. No target
     * user id is set. Called by crowdNameHandler after a successful rename.
     */
    public void sendNameMsg(String name) {
        CustomNotificationMessage customNotificationMessage = new CustomNotificationMessage();
        customNotificationMessage.target_id = groupId;
        customNotificationMessage.operation_name = userAccount.nickname;
        customNotificationMessage.operation_id = userAccount.user_id;
        customNotificationMessage.be_operation_name = name;
        customNotificationMessage.mTag = "6";

        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, groupId, customNotificationMessage, null, "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(final io.rong.imlib.model.Message message) {
                util.dismissProgress();
            }

            @Override
            public void onSuccess(final io.rong.imlib.model.Message message) {
                util.dismissProgress();
            }

            @Override
            public void onError(final io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
                util.dismissProgress();
            }
        });
    }

    /**
     * Request codes. The three image codes 817, 818 and 819 are distinct, so onActivityResult can
     * route each result to the next step of the pick, capture and crop chain.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int PICK_IMAGE_REQUEST = 817;
    private static final int CROP_IMAGE_REQUEST = 819;
    /**
     * URI of the most recent image file. Capture writes to it, and cropImage replaces it with the
     * crop output before showImage reads it.
     */
    private Uri mUriForFile;

    /**
     * Requests camera and storage permissions when any of the three is missing. The explanatory
     * Snackbar is shown only when the rationale flag is true for all three; otherwise the request
     * is made directly. The answer arrives in onRequestPermissionsResult.
     */
    private void judgePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar.make(getWindow().getDecorView(), util.getText(this, R.string.photo_album_qx),
                            Snackbar.LENGTH_INDEFINITE).setAction(util.getText(this, R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(GroupChatSetActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera only when some activity handles ACTION_IMAGE_CAPTURE and createImageFile
     * returned a file. It returns null when external storage is not mounted, in which case nothing
     * happens.
     */
    private void capturePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                // From Lollipop onward the camera receives a content URI from the app's
                // FileProvider instead of a raw file URI. mUriForFile keeps that URI for the
                // CAPTURE_IMAGE_REQUEST result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);
                } else {
                    mUriForFile = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
                startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST);
            }
        }
    }

    /**
     * Asks where the new avatar comes from: the positive button opens the album picker and the
     * negative button opens the camera. Both paths end in cropImage through onActivityResult.
     */
    private void choosePic() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(util.getText(this, R.string.upload_pic));
        builder.setPositiveButton(util.getText(this, R.string.album), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPicture();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(this, R.string.photo), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                capturePicture();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Lets the user choose any image through a chooser. The selected content URI returns under
     * PICK_IMAGE_REQUEST.
     */
    public void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                util.getText(this, R.string.select_pic)), PICK_IMAGE_REQUEST);
    }

    /**
     * Sends the image to a square crop. On Lollipop and later, a picked image from another
     * provider is first copied into a new file under our FileProvider; if the copy throws, the
     * original URI is kept. For example, a capture into T1 needs no copy, createImageFile then
     * makes T2 as the crop output, and afterwards mUriForFile and picturePath both point at T2.
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !uri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {
            try {
                File imageFile = createImageFile();
                Uri internalUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, imageFile);
                FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), uri, internalUri);
                uri = internalUri;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Crop extras ask for a 1:1 aspect ratio scaled to 250 by 250. With return-data false, the
        // result is written to the EXTRA_OUTPUT URI rather than returned in the intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // On Lollipop and later, a fresh output file is created, and each activity that resolves
        // the crop intent is granted read and write access to both the input and output URIs.
        // Without those grants, the cropper could not open content URIs owned by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            // Before Lollipop, createImageFile itself sets mUriForFile to a file URI for the new
            // file, and that URI becomes the crop output below.
            try {
                createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_IMAGE_REQUEST);
    }

    /**
     * Path of the last file made by createImageFile. showImage uploads this path after cropping.
     */
    private String picturePath;
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    /**
     * Evaluated once when the class loads, from the external storage root.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/head/";

    /**
     * Makes a new timestamp-named .jpg under the head directory, creating the directory if needed,
     * and records its path in picturePath. The file itself is not created here. Before Lollipop it
     * also sets mUriForFile. Returns null when external storage is not mounted.
     */
    private File createImageFile() throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(IMAGE_HEAD_FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(picturePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(imageFile);
            }
            return imageFile;
        } else {
            return null;
        }
    }

    /**
     * Decodes the cropped image to check that it is readable, through a provider file descriptor
     * for our authority or a plain path otherwise. It then uploads the file at picturePath, not
     * the decoded bitmap. Exceptions are only printed, and the bitmap is always recycled in the
     * finally block.
     */
    private void showImage(Uri uri) {
        Bitmap bitmap = null;
        try {
            if (FILE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    if (fileDescriptor != null) {
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                    parcelFileDescriptor.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(uri.getEncodedPath());
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            baos.toByteArray();
            if (!TextUtils.isEmpty(picturePath)) {
                putFile(picturePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Chains the avatar steps. A picked image or a successful capture goes to cropImage, and the
     * crop result goes to showImage, which starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
                break;
            case CAPTURE_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK && mUriForFile != null) {
                    cropImage(mUriForFile);
                }
                break;
            case CROP_IMAGE_REQUEST:
                showImage(mUriForFile);
                break;
        }
    }

    /**
     * Handles only PERMISSIONS_REQUEST. When any permission is denied, a toast points the user to
     * the settings.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                try {
                    if (verifyPermissions(grantResults)) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);
                    } else {
                        Toast.makeText(GroupChatSetActivity.this, util.getText(this, R.string.setting_tip), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns true only when at least one result exists and every entry is granted. For example,
     * [GRANTED, DENIED] gives false, and an empty array also gives false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Public URL of the last uploaded avatar. updateInfo falls back to the account avatar while it
     * is empty.
     */
    private String avatar;

    private OssModel ossmodel;

    /**
     * Uploads a local file to OSS. The parameter is used as the local upload path, while the
     * object key is the user id followed by a fresh timestamp .png name. Nothing happens until
     * ossHandler has stored credentials.
     */
    public void putFile(final String objectKey) {
        if (null == ossmodel || ossmodel.Credentials == null) {
            return;
        }
        // Builds a short-lived client from the STS key id, secret and security token that the
        // server returned with the bucket and endpoint.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, conf);

        // mName is kept in a field because onSuccess needs the same key to build the public avatar
        // URL.
        mName = getName();
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, userAccount.user_id + mName, objectKey);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // The URL is built from the bucket as a subdomain of the endpoint, followed by the
                // object key. It is handed to updateHandler so the server call and the image
                // display run on the thread that created that handler.
                avatar = "http://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + userAccount.user_id + mName;
                Message message = new Message();
                message.obj = avatar;
                message.what = 1;
                updateHandler.sendMessage(message);
            }

            // Upload failures are only logged. The avatar, the labels and the progress state stay
            // as they were.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Pushes the current group name and avatar into RongIM's conversation info. An empty name
     * becomes the user's nickname plus the new-group text, and an empty avatar falls back to the
     * user's own avatar. Both callbacks are empty.
     */
    public void updateInfo(String groupId) {
        String groupName = mGroupNameTv.getText().toString().trim();
        String groupHead = avatar;
        if (TextUtils.isEmpty(groupName))
            groupName = userAccount.nickname + util.getText(this, R.string.new_group);
        if (TextUtils.isEmpty(groupHead))
            groupHead = userAccount.avatar;
        RongIMClient.getInstance().updateConversationInfo(Conversation.ConversationType.GROUP, groupId, groupName, groupHead, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    /**
     * Timestamp in milliseconds plus ".png", used as the unique tail of the OSS object key.
     */
    public String getName() {
        return System.currentTimeMillis() + ".png";
    }

    private String mName;

    /**
     * Created with the no-argument Handler constructor during activity construction. Only what ==
     * 1 with a non-empty URL is acted on.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String headurl = (String) msg.obj;
                if (!TextUtils.isEmpty(headurl)) {
                    util.showProgress();
                    // Saves the new avatar URL on the server and shows it at once, before
                    // crowdheadImgHandler confirms the save.
                    mCore.setCrowdAvatar(userAccount.user_id, groupId, headurl, userAccount.token, new crowdheadImgHandler(GroupChatSetActivity.this));
                    MyApplication.getInstance().imageLoader.displayImage(headurl, hedImg,options);
                }
            }
        }
    };

    /**
     * Every response handler below holds the activity through a WeakReference. A response that
     * arrives after the activity is collected is dropped after the progress is dismissed.
     */
    static class ossHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public ossHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            // Dismissed before the null check so the progress indicator closes even when the
            // activity is gone.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Stores the OssModel from the "data" bundle entry; putFile depends on its endpoint,
            // bucket and Credentials.
            if (msg.what == 10012) {

                activity.ossmodel = (OssModel) msg.getData().get("data");

            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    static class IsOwnerHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public IsOwnerHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Sets isOwner, which decides the manage, delete and add-member behaviour.
            if (msg.what == 10012) {
                CrowdOwnerResultModel data = (CrowdOwnerResultModel) msg.getData().get("data");
                activity.isOwner = data.result;
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    static class crowdInfoListHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public crowdInfoListHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Stores the group details and refreshes the labels through initData.
            if (msg.what == 10012) {
                activity.model = (CrowdInfoModel) msg.getData().get("data");
                activity.initData();
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    static class crowdNumberListHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public crowdNumberListHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Stores the member list and rebuilds the grid with initNumber.
            if (msg.what == 10012) {
                activity.list = (ArrayList<GroupResultModel>) msg.getData().get("data");
                activity.initNumber(activity.list);
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    static class deleteNumberHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public deleteNumberHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // After a member is removed, the list is fetched again with a fresh handler so the
            // grid and count reflect the removal.
            if (msg.what == 10012) {
                util.showProgress();
                activity.mCore.getCrowdNumberList(activity.userAccount.user_id, activity.userAccount.token, activity.groupId, new crowdNumberListHandler(activity));
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    static class deletecrowdHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public deletecrowdHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // The server accepted the dissolve, so the local messages and conversation are
            // removed, which closes the screens.
            if (msg.what == 10012) {
                activity.removeConversation();
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    static class logoutcrowdHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public logoutcrowdHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // The "4" notice names this user, using the group nickname when model is loaded and
            // the account nickname otherwise. removeConversation runs right after sendMessage is
            // issued, without waiting for its callbacks.
            if (msg.what == 10012) {
                CustomNotificationMessage customNotificationMessage = new CustomNotificationMessage();
                customNotificationMessage.target_id = activity.groupId;
                customNotificationMessage.operation_name = activity.userAccount.nickname;
                customNotificationMessage.operation_id = activity.userAccount.user_id;
                customNotificationMessage.be_operation_name = activity.model != null ? activity.model.name_in_group : activity.userAccount.nickname;
                customNotificationMessage.bg_operation_id = activity.userAccount.user_id;
                customNotificationMessage.mTag = "4";

                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, activity.groupId, customNotificationMessage, null, "", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(final io.rong.imlib.model.Message message) {
                        util.dismissProgress();
                    }

                    @Override
                    public void onSuccess(final io.rong.imlib.model.Message message) {
                        util.dismissProgress();
                    }

                    @Override
                    public void onError(final io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
                        util.dismissProgress();
                    }
                });
                activity.removeConversation();
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Carries the submitted notice text so the label is updated only after the server accepts it.
     * It returns early once the views are unbound.
     */
    static class crowdnoticeHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;
        private String mNote;

        public crowdnoticeHandler(GroupChatSetActivity activity, String note) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
            mNote = note;
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null || activity.tvGroupNote == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.tvGroupNote.setText(mNote);
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * After the server saves the new avatar, updates the RongIM conversation info and reloads the
     * group details and members. Those two reloads show no progress of their own.
     */
    static class crowdheadImgHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;

        public crowdheadImgHandler(GroupChatSetActivity activity) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.updateInfo(activity.groupId);
                activity.mCore.getCrowdInfo(activity.userAccount.user_id, activity.userAccount.token, activity.groupId, new crowdInfoListHandler(activity));
                activity.mCore.getCrowdNumberList(activity.userAccount.user_id, activity.userAccount.token, activity.groupId, new crowdNumberListHandler(activity));
            } else {
                String message = (String) msg.obj;

                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Carries the submitted group name.
     */
    static class crowdNameHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;
        String mName;

        public crowdNameHandler(GroupChatSetActivity activity, String name) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
            mName = name;
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // The label is set before updateInfo, because updateInfo reads the group name back
            // from mGroupNameTv. The rename notice is sent in between.
            if (msg.what == 10012) {
                if (activity.mGroupNameTv != null) {
                    activity.mGroupNameTv.setText(mName);
                }
                activity.sendNameMsg(mName);
                activity.updateInfo(activity.groupId);
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Carries the submitted in-group nickname. It only updates the nickname label and skips
     * everything once the views are unbound.
     */
    static class inCrowdNameHandler extends Handler {

        private WeakReference<GroupChatSetActivity> yiref;
        String mName;

        public inCrowdNameHandler(GroupChatSetActivity activity, String name) {
            yiref = new WeakReference<GroupChatSetActivity>(activity);
            mName = name;
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatSetActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null || activity.mNickNameTv == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.mNickNameTv.setText(mName);
            } else {
                String message = (String) msg.obj;
                util.showToast(message);
            }
            super.handleMessage(msg);
        }
    }
}
