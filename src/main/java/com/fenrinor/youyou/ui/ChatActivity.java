/*
 * Runs a one-to-one chat screen on top of the RongIM client. History arrives in pages of up to 20,
 * newest first. Each page drops recalled messages and any the local database or the time checks
 * mark for removal, then goes into msgList oldest first, and ChatContentAdapter displays that
 * list. Text is sent directly. Images, voice clips and videos are uploaded to OSS first, using
 * credentials that ossHandler stores after onCreate asks for them; updateHandler then sends the
 * resulting URL as a CustomTextMessage. MSG_TYPE is state shared along that path: each send action
 * sets it before putFile or sendMessageRy runs, and getName and the outgoing message read it
 * later. Incoming messages reach the list through mHandler, and voice clips play through one
 * MediaPlayer that lives as long as the screen.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenrinor.youyou.Adapter.ChatContentAdapter;
import com.fenrinor.youyou.Adapter.XiaoguoAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.ChatModel;
import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.PrivateChatInfoModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.recorder.AudioRecorderButton;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.UriUtil;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CycleWheelView;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.widget.DeletePopWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.StringUtils;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ChatActivity extends BaseActivity {

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static ChatActivity mContext;
    private MyGridView gridView;
    private PullToRefreshListView listView;
    private ChatContentAdapter mAdapter;
    private ListView mListView;
    /**
     * The chat partner's id, taken from the "userid" intent extra. It is the target for history
     * requests, sends, read receipts and local deletions, and it is the key ChatContentAdapter is
     * given.
     */
    private String userid;

    private ImageView mBackImg, mSettingImg, picImg, videoImg;
    private AudioRecorderButton mVoiceImg;
    private TextView mTitleTv, mXiaoguoTv, mTimeTv, mTipTv;
    private LinearLayout mXGLayout, mXgTimeLayout, sendLayout, mBottomLayout;
    private EditText mContentEd;
    private Button sendBtn;
    private String title;
    private List<ChatModel> list = new ArrayList<ChatModel>();
    private LinearLayout xiaoguoLayout;
    private CycleWheelView xiaoguoTimeLayout;
    private ImageView bgLayout;
    private Core mCore;
    private DBService dbService;
    private UserAccount userAccount;

    /**
     * The signed-in user's id, copied from the account in initViews. It is the prefix of every OSS
     * object key and appears in each uploaded file's URL.
     */
    public String user_id;
    private OssModel ossmodel;
    private ProgressDialog mProgressDialog;
    /**
     * Conversation passed in by the caller. cleanMsgStatus clears its unread state whenever the
     * partner's new message arrives through mHandler.
     */
    private Conversation model;
    /**
     * Message list the adapter shows, oldest first. Older history pages are inserted at the front,
     * and sent or received messages are appended at the end.
     */
    private List<Message> msgList = new ArrayList<>();
    /**
     * oldestMessageId is the history paging cursor, where -1 means start from the newest message.
     * count is the page size asked of the IM client.
     */
    private int oldestMessageId = -1, count = 20;
    /**
     * Kind of the message being prepared: the send button sets 1, the picture button 2, a finished
     * recording 3 and the video button 4. getName, the push text and CustomTextMessage.mType all
     * read it.
     */
    public int MSG_TYPE;
    /**
     * Length in seconds of the last recorded voice clip, kept as text. It is sent only when
     * MSG_TYPE is 3, otherwise "0" goes out.
     */
    public String voice_time = "0";
    /**
     * Unread count from the "msg" extra. The first non-empty history page compares it with the
     * loaded size and then sets it to 0.
     */
    public int unReadMsg = 0;
    public List<String> useridList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();

    /**
     * 截屏
     */
    private CustomFileObserver mFileObserver;
    /**
     * Screenshots folder on external storage that mFileObserver watches while the screen is
     * visible.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots" + File.separator;

    /**
     * Permissions that permissionCheckC requests together; the audio set below is requested by
     * permissionCheckV. Both share the request code PERMISSIONS_REQUEST.
     */
    private final String[] PermissionManifestCamear = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final String[] PermissionManifestAudio = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //截屏
    private final String TAG = "Screenshot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_chat2);
        // Read once here; playVoice uses it to pick earpiece playback over the voice-call stream
        // (true) or speaker playback over the music stream (false).
        isPlay = PreferenceUtils.getPrefBoolean(this, "play", false);
        userid = getIntent().getStringExtra("userid");
        title = getIntent().getStringExtra("title");
        // The extras are read before initViews because initViews sets the title and builds the
        // adapter with userid.
        model = (Conversation) getIntent().getSerializableExtra("model");
        unReadMsg = getIntent().getIntExtra("msg", 0);
        mContext = this;
        initViews();
        setListener();
        util.showProgress();
        // Needs user_id and userAccount, both filled by initViews. The spinner shown just above is
        // closed by ossHandler on any reply, success or error.
        mCore.getOssParams(user_id, userAccount.token, new ossHandler(this));
        //获取历史消息
        getHistoryMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watching starts each time the screen becomes visible and stops in onStop, so screenshot
        // events are only logged while it is in front.
        mFileObserver.startWatching();

        // Rebinds the kept list on return, for example after the settings screen, without asking
        // the IM client again.
        if (msgList != null && msgList.size() > 0) {
            mAdapter.setData(msgList);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mAdapter.getCount());
        }
        // The account is read again so a changed chat background is shown. A fresh partner info
        // request goes out on every resume, and infoHandler passes the answer to the adapter.
        userAccount = LoginManager.getInstance().getAccount();
        MyApplication.getInstance().imageLoader.displayImage(userAccount.background, bgLayout);
        mCore.getPrivateChatInfo(userAccount.user_id, userid, userAccount.token, new infoHandler(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFileObserver.stopWatching();
    }


    /**
     * 阅读状态
     */
    public void readMsg(long senttime) {
        // Sends a private read receipt to userid, with senttime as the point up to which messages
        // count as read.
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE, userid, senttime);
    }

    /**
     * 撤回信息
     *
     * @param model
     */
    public void recallMessage(final Message model, final boolean isRecall, View view) {
        // The popup is built with isRecall so it can show the matching action, and only its delete
        // text carries a listener.
        final DeletePopWindow deletePopWindow = new DeletePopWindow(this, isRecall);
        deletePopWindow.getDeleteTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecall) {
                    // Recall is asked of the IM server first. Only its success callback deletes
                    // the local copy and reloads. A failed recall leaves the message in place.
                    RongIMClient.getInstance().recallMessage(model, "", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                        @Override
                        public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                            deleteMsgById(model.getMessageId(), "" + model.getSentTime());
                            // Resetting the cursor to -1 makes getHistoryMessages clear msgList
                            // and reload from the newest message, so the list no longer shows the
                            // removed entry.
                            oldestMessageId = -1;
                            getHistoryMessages();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode code) {
                        }
                    });
                } else {
                    // Without recall, only the local copy and its database rows are removed; the
                    // partner keeps the message.
                    deleteMsgById(model.getMessageId(), "" + model.getSentTime());
                    oldestMessageId = -1;
                    getHistoryMessages();
                }
                // Runs right after the recall request is started, so the popup closes without
                // waiting for the server's answer.
                deletePopWindow.dismiss();
            }
        });

        deletePopWindow.showPopupWindow(view);
    }

    /**
     * 获取历史消息记录
     */
    public void getHistoryMessages() {
        // A call from the newest message (oldestMessageId -1) replaces the whole list; a pull
        // for older history inserts its page before the messages shown.
        if (oldestMessageId == -1) {
            // Only a fresh load clears the list; older pages keep what is already shown.
            msgList.clear();
        }
        // Requests up to count messages older than oldestMessageId in this private conversation.
        // The callback below filters the page, merges it into msgList and decides whether a
        // further pull is allowed.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                userid, oldestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(List<Message> data) {
                        // The pull spinner is stopped first, whatever the page holds.
                        listView.onRefreshComplete();
                        if (data != null && data.size() > 0) {
                            List<Message> mList = new ArrayList<>();
                            // The page comes newest first: the paging cursor is its last,
                            // oldest entry, taken before the list is reversed.
                            oldestMessageId = data.get(data.size() - 1).getMessageId();
                            for (int i = 0; i < data.size(); i++) {
                                // A recall notice is never shown; the notice itself is deleted
                                // from the local store and the database.
                                if (data.get(i).getContent() instanceof RecallNotificationMessage) {
                                    //撤回了消息，删除msg
                                    deleteMsgById(data.get(i).getMessageId(), "" + data.get(i).getSentTime());
                                } else {
                                    // The local database row is looked up by the message's sent
                                    // time under TYPE_SINGLE_CHAT; it may be absent.
                                    DbMsgModel dbMsgModel = dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, "" + data.get(i).getSentTime());
                                    // When util.getTime reports true for the sent time, the
                                    // message is deleted instead of shown. Otherwise the database
                                    // status decides.
                                    if (!util.getTime(data.get(i).getSentTime())) {
                                        // With no row, or any status other than "2", the message
                                        // is shown. Status "2" leads to the fen_time check below.
                                        if (dbMsgModel == null || !"2".equals(dbMsgModel.status)) {
                                            mList.add(data.get(i));
                                        } else {
                                            // An empty fen_time keeps the message. Otherwise
                                            // util.MoreThanAH on the stored value chooses between
                                            // deleting it and showing it.
                                            if (!TextUtils.isEmpty(dbMsgModel.fen_time)) {
                                                if (util.MoreThanAH(Long.parseLong(dbMsgModel.fen_time))) {
                                                    deleteMsgById(data.get(i).getMessageId(), "" + data.get(i).getSentTime());
                                                } else {
                                                    mList.add(data.get(i));
                                                }
                                            } else {
                                                mList.add(data.get(i));
                                            }
                                        }
                                    } else {
                                        //删除历史消息
                                        deleteMsgById(data.get(i).getMessageId(), "" + data.get(i).getSentTime());
                                    }
                                }
                            }
                            // The filtered page is reversed to oldest first, the same order as
                            // msgList.
                            Collections.reverse(mList);
                            // A later page goes in front of what is shown. For example, after
                            // [m21..m40] is shown, the older page [m1..m20] is inserted at index
                            // 0, giving [m1..m40].
                            if (msgList != null && msgList.size() > 0) {
                                msgList.addAll(0, mList);
                            } else {
                                msgList.addAll(mList);
                            }
                            mAdapter.setData(msgList);
                            mAdapter.notifyDataSetChanged();
                            // Always scrolls to the bottom, including after an older page is
                            // loaded.
                            mListView.setSelection(mAdapter.getCount());
                            // The tip shows when more messages were unread than the first load
                            // displays, for example 30 unread against 20 loaded. Because unReadMsg
                            // is then set to 0, the next non-empty page hides the tip again.
                            if (unReadMsg > 0 && unReadMsg > msgList.size()) {
                                mTipTv.setVisibility(View.VISIBLE);
                                mTipTv.setText(util.getText(ChatActivity.this, R.string.fen_tip));
                            } else {
                                mTipTv.setVisibility(View.GONE);
                            }
                            unReadMsg = 0;
                            // Counts the page as the server returned it, before filtering. A page
                            // of 20 with five entries removed still keeps pulling enabled; a page
                            // of 19 or fewer turns it off.
                            if (data.size() >= 20) {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }

                        } else {
                            // An empty page leaves the list as it is and turns further pulling
                            // off.
                            mAdapter.setData(msgList);
                            mAdapter.notifyDataSetChanged();
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On error, pulling is switched off and the list is left unchanged.
                        listView.onRefreshComplete();
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                });
    }

    /**
     * 删除消息
     *
     * @param messageId
     */
    public void deleteMsgById(int messageId, final String time) {
        // Deletes one message from the IM client's local store. Only on success are the rows with
        // the same sent time removed from the message table and from the read table for userid.
        // Errors leave both tables as they are, and msgList is never touched here, so callers
        // reload to update the screen.
        RongIMClient.getInstance().deleteMessages(new int[]{messageId}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The database rows are keyed by the sent time as a string, not by the IM message
                // id.
                dbService.deleteMsg(Constant.TYPE_SINGLE_CHAT, time);
                dbService.deleteReadMsg(userid, time);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    //清理未读消息
    public void cleanMsgStatus(Conversation model) {
        // A null conversation is ignored. Success and failure of the unread reset are both
        // ignored.
        if (model != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(model.getConversationType(), model.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    /**
     * Buttons and layouts whose listener is this activity are handled in onClick; the voice button
     * gets its own listeners here.
     */
    private void setListener() {
        mBackImg.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        picImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        mXGLayout.setOnClickListener(this);
        mXgTimeLayout.setOnClickListener(this);
        // A short tap only shows a hint; recording starts on a long press.
        mVoiceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.showToast(util.getText(ChatActivity.this, R.string.long_click_send_voice));
            }
        });
        mVoiceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Recording needs both util.checkchatV and the Permission flag. If either fails,
                // permissionCheckV asks for the audio permissions or probes the camera again,
                // which refreshes Permission.
                if (util.checkchatV(ChatActivity.this)) {
                    if (Permission) {
                        try {
                            // The maximum recording length comes from the burn-time label; an
                            // empty label gives 0. For example "10" sets a limit of 10. Any
                            // exception in this block, including a non-numeric label, is logged
                            // and the recorder is not armed.
                            String time = mTimeTv.getText().toString();
                            int timel = 0;
                            if (!TextUtils.isEmpty(time)) {
                                timel = Integer.parseInt(time);
                            }
                            mVoiceImg.setMaxTime(timel);
                            // The button is marked ready and the recorder is prepared before its
                            // icon changes to the recording image.
                            mVoiceImg.mReady = true;
                            mVoiceImg.mAudioManage.prepareAudio();
                            mVoiceImg.setImageResource(R.mipmap.icon_yuyin_blue_img);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //重新检测权限
                        permissionCheckV();
                    }
                } else {
                    //重新检测权限
                    permissionCheckV();
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        // Called when the recorder stops. An empty path means nothing was recorded, so nothing is
        // uploaded.
        mVoiceImg.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(int second, String filePath) {
                //发送音频
                mVoiceImg.setImageResource(R.mipmap.icon_yuyin_img);
                if (!TextUtils.isEmpty(filePath)) {
                    // MSG_TYPE is set before putFile so that getName chooses ".mp3" and the sent
                    // message carries type "3" and this length.
                    MSG_TYPE = 3;
                    voice_time = "" + second;
                    putFile(filePath);
                }
            }
        });

        // Pulling down loads the next older page from the current oldestMessageId.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getHistoryMessages();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's handler is removed, and the player is stopped, released and dropped, so
        // neither runs after the screen is gone.
        if (mAdapter != null) {
            mAdapter.removeHandler();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Puts back the audio settings that audioState.keep saved in playVoice.
        audioState.restore(audioManager);
    }

    private SensorManager mSensorManager;
    private Sensor mSensor;
    // 获取系统音频对象
    private AudioManager audioManager;
    /**
     * Starts true and is cleared only when setSupportCameraSize cannot open camera 0. It gates the
     * picture, video and voice actions.
     */
    private boolean Permission = true;
    private boolean isPlay = false;

    /**
     * Builds the views and the helpers in an order the later steps rely on: the adapter exists
     * before the list view gets it, and the account is read before onCreate asks for the OSS
     * credentials.
     */
    @SuppressLint("WrongConstant")
    private void initViews() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // 获取手机的距离感应器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is looked up here; it may be null on devices without one.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // The observer is built here but only started in onResume.
        mFileObserver = new CustomFileObserver(PATH);
        dbService = DBService.getInstance(this);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        if (userAccount != null) {
            user_id = userAccount.user_id;
        }

        // A single player is created for the screen's whole life. playVoice reuses it, and
        // onDestroy releases it.
        player = new MediaPlayer();
        mTipTv = (TextView) findViewById(R.id.tip_tv);
        mAdapter = new ChatContentAdapter(this, msgList, userid);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(title);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mSettingImg = (ImageView) findViewById(R.id.title_setting_img);
        mSettingImg.setVisibility(View.VISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.listview_chat);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // init must run after listView is found, since it sets that view's loading labels.
        init();
        mListView = listView.getRefreshableView();
        listView.setAdapter(mAdapter);
        // The adapter is also given the inner ListView.
        mAdapter.setListView(mListView);

        mContentEd = (EditText) findViewById(R.id.edittext_content);
        sendBtn = (Button) findViewById(R.id.send_btn);
        mVoiceImg = (AudioRecorderButton) findViewById(R.id.chat_voice_img);
        picImg = (ImageView) findViewById(R.id.chat_pic_img);
        videoImg = (ImageView) findViewById(R.id.chat_video_img);
        mXiaoguoTv = (TextView) findViewById(R.id.chat_xiaoguo_tv);
        mXGLayout = (LinearLayout) findViewById(R.id.chat_xiaoguo_layout);
        mXgTimeLayout = (LinearLayout) findViewById(R.id.chat_time_layout);
        sendLayout = (LinearLayout) findViewById(R.id.layout_chat_edit);
        mTimeTv = (TextView) findViewById(R.id.chat_time_tv);
        gridView = (MyGridView) findViewById(R.id.xiaoguo_gridview);

        bgLayout = (ImageView) findViewById(R.id.bg_img);

        // For partner ids "1" and "2", the input bar and the settings button are hidden, so this
        // screen can only read messages.
        if ("1".equals(userid) || "2".equals(userid)) {
            sendLayout.setVisibility(View.GONE);
            mSettingImg.setVisibility(View.GONE);
        }

        // Six effect choices. The label chosen is put into mXiaoguoTv, and sendMessageRy sends
        // that text as burneffect.
        List<String> gList = new ArrayList<>();
        gList.add(util.getText(this, R.string.xg_hp));
        gList.add(util.getText(this, R.string.xg_xp));
        gList.add(util.getText(this, R.string.xg_pl));
        gList.add(util.getText(this, R.string.xg_hm));
        gList.add(util.getText(this, R.string.xg_ss));
        gList.add(util.getText(this, R.string.xg_sd));

        final XiaoguoAdapter xAdapter = new XiaoguoAdapter(this, gList);
        gridView.setAdapter(xAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text shown for the effect is read from the tapped cell's tag under the item
                // layout's id, and then the panel closes.
                String tag = (String) view.getTag(R.layout.item_xiaoguo_layout);
                mXiaoguoTv.setText(tag);
                xiaoguoLayout.setVisibility(View.GONE);
            }
        });
        mBottomLayout = (LinearLayout) findViewById(R.id.chat_bottome_layout);
        xiaoguoLayout = (LinearLayout) findViewById(R.id.xiaoguo_layout);
        xiaoguoTimeLayout = (CycleWheelView) findViewById(R.id.xiaoguo_time_layout);

        // Builds the burn-time labels: every value from 4 to 10, then only multiples of 5 from 15
        // to 60. That gives 17 labels, and appending "1", "2" and "3" makes 20.
        List<String> chatlabels = new ArrayList<>();
        for (int i = 4; i <= 60; i++) {
            if (i <= 10) {
                chatlabels.add("" + i);
            } else if (i > 10 && i <= 60) {
                if (i % 5 == 0) {
                    chatlabels.add("" + i);
                }
            } else {
                if (i % 10 == 0) {
                    chatlabels.add("" + i);
                }
            }
        }
        chatlabels.add("1");
        chatlabels.add("2");
        chatlabels.add("3");
        xiaoguoTimeLayout.setLabels(chatlabels);
        xiaoguoTimeLayout.setAlphaGradual(1f);
        // Cycling is on, so the wheel wraps from "3" back to "4".
        xiaoguoTimeLayout.setCycleEnable(true);
        xiaoguoTimeLayout.setBackgroundResource(R.drawable.blue_bg);
        // The wheel is handed mTimeTv. That label's text is read as the burn time in
        // sendMessageRy, as the voice limit, and as the video length in seconds in choosevideo.
        xiaoguoTimeLayout.setTv(mTimeTv);
        xiaoguoTimeLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tag = (String) view.getTag(R.layout.item_cyclewheel);
            }
        });
    }

    private void init() {
        // The header proxy (pull from start) and the footer proxy both get the same loading text
        // for every state.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));
        proxy.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));
        proxy.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));

        ILoadingLayout proxy1 = listView.getLoadingLayoutProxy(false, true);
        proxy1.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));
        proxy1.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));
        proxy1.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the matching view below.
        super.onClick(view);
        if (view == mBackImg) {
            finish();
        } else if (view == mSettingImg) {
            Intent intent = new Intent(this, SingChatSetActivity.class);
            intent.putExtra("userid", userid);
            startActivity(intent);
        } else if (view == sendBtn) {
            // MSG_TYPE is set before the empty check, so even an empty text attempt leaves it at
            // 1.
            MSG_TYPE = 1;
            if (TextUtils.isEmpty(mContentEd.getText().toString().trim())) {
                util.showToast(util.getText(this, R.string.send_content_empty));
                return;
            }
            // The spinner is closed by whichever send callback runs first.
            util.showProgress();
            sendMessageRy(mContentEd.getText().toString().trim(), "");
        } else if (view == mVoiceImg) {
            //音频由长按发送
        } else if (view == picImg) {
            //选择图片
            if (util.checkchatC(this)) {
                // When Permission is false, a tap on the picture button does nothing.
                if (Permission) {
                    MSG_TYPE = 2;
                    choosePic();
                }
            } else {
                //重新检测权限
                permissionCheckC();
            }
        } else if (view == videoImg) {
            //选择视频
            if (util.checkchatV(this)) {
                // Video needs both checks. A failed checkchatV leads to permissionCheckV, and a
                // failed checkchatC leads to permissionCheckC.
                if (util.checkchatC(this)) {
                    if (Permission) {
                        MSG_TYPE = 4;
                        choosevideo();
                    } else {
                        //重新检测权限
                        permissionCheckV();
                    }
                } else {
                    //重新检测权限
                    permissionCheckC();
                }
            } else {
                //重新检测权限
                permissionCheckV();
            }
        } else if (view == mXGLayout) {
            //选择效果
            if (xiaoguoLayout.getVisibility() == View.VISIBLE) {
                // Each toggle opens or closes its panel and swaps the matching label background to
                // show its state.
                xiaoguoLayout.setVisibility(View.GONE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_normal_img);
            } else {
                xiaoguoLayout.setVisibility(View.VISIBLE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_pressed_img);
            }

        } else if (view == mXgTimeLayout) {
            // Toggles the burn-time wheel the same way as the effect panel above.
            if (xiaoguoTimeLayout.getVisibility() == View.VISIBLE) {
                xiaoguoTimeLayout.setVisibility(View.GONE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_normal_img);
            } else {
                xiaoguoTimeLayout.setVisibility(View.VISIBLE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_pressed_img);
            }
        }
    }

    public void sendMessageRy(String content, String url) {
        // Only one of content and url is non-empty in the calls shown: text sends give the
        // content, and uploads give the file URL. The notification call gets whichever is filled.
        if (!TextUtils.isEmpty(content)) {
            mCore.chatNoti(userAccount.user_id, userAccount.token, userid, MSG_TYPE + "", content);
        } else {
            mCore.chatNoti(userAccount.user_id, userAccount.token, userid, MSG_TYPE + "", url);
        }
        // The custom message carries the current burn time and effect labels, the kind from
        // MSG_TYPE, and either the text or the URL.
        CustomTextMessage myTextMessage = new CustomTextMessage();
        myTextMessage.burntime = mTimeTv.getText().toString();
        myTextMessage.burneffect = mXiaoguoTv.getText().toString();
        myTextMessage.mType = MSG_TYPE + "";
        myTextMessage.content = content;
        myTextMessage.mUrl = url;
        // Only a voice message sends its recorded length; all other kinds send "0".
        if (MSG_TYPE == 3) {
            myTextMessage.voice_time = voice_time;
        } else {
            myTextMessage.voice_time = "0";
        }
        // Sender details are attached so the receiving side can show the name and avatar.
        myTextMessage.setUserInfo(new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar)));
        // Builds the push text: a fixed prefix with the nickname, then the kind. Non-empty content
        // counts as text; otherwise MSG_TYPE 2 is an image, 3 a voice clip, and anything else a
        // video.
        String theContent = "来自 " + userAccount.nickname + " 的";
        if (!TextUtils.isEmpty(content)) {
            theContent = theContent + "文字消息";
        } else if (MSG_TYPE == 2) {
            theContent = theContent + "图片消息";
        } else if (MSG_TYPE == 3) {
            theContent = theContent + "语音消息";
        } else {
            theContent = theContent + "视频消息";
        }
        // Sends privately to userid, with the text above as push content and empty push data.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userid, myTextMessage, theContent, "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                //消息保存数据库时调用
                util.dismissProgress();
            }

            @Override
            public void onSuccess(Message message) {
                // The spinner is dismissed in onAttached as well, so it may close before the
                // server confirms.
                util.dismissProgress();
                mContentEd.setText("");
                // The message is added to the screen only after the server accepts it. A failed
                // message is deleted from the local store below and never shown.
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(Message errorMessage, RongIMClient.ErrorCode error) {
                util.dismissProgress();
                deleteMsgById(errorMessage.getMessageId(), "" + errorMessage.getSentTime());
            }
        });
    }

    public void msgToModel(Message msg, boolean isSelect) {
        // Marks the incoming message read on the object, then saves that status with no callback
        // before adding it to the end of the list.
        msg.getReceivedStatus().setRead();
        RongIMClient.getInstance().setMessageReceivedStatus(msg.getMessageId(), msg.getReceivedStatus(), null);
        msgList.add(msg);
        mAdapter.setData(msgList);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount());
    }


    /**
     * Request codes checked in onActivityResult; each must differ from RECORD_CUSTOM_VIDEO and
     * from the literal 2000 in the same switch.
     */
    private static final int PICK_IMAGE_REQUEST = 817;
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int CROP_IMAGE_REQUEST = 819;

    private static final int VIDEO_REQUEST = 820;
    public static final int RECORD_CUSTOM_VIDEO = 2;

    /**
     * The FileProvider authority used for content URIs. It must match the provider declared for
     * the app, and showImage compares a literal with the same value.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    /**
     * Path set by the last createImageFile call. showImage reads the image's size from it, then
     * writes the re-encoded copy to a new one.
     */
    private String picturePath;
    /**
     * Where the camera or the crop screen is told to write. onActivityResult reads it back because
     * their result intents need not carry a URI.
     */
    private Uri mUriForFile;

    /**
     * Folder under external storage for photos and re-encoded images.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory()
            + "/youyou/";

    /**
     * 调用相机拍照
     */
    private void capturePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing unless some app can take a picture.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A null file means external storage is not mounted or an error was logged; the action
            // stops silently.
            if (photoFile == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                        photoFile);
            } else {
                mUriForFile = Uri.fromFile(photoFile);
            }
            // With EXTRA_OUTPUT set, the camera writes the full image to mUriForFile, and the
            // CAPTURE_IMAGE_REQUEST branch decodes it from there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
            startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
        }
    }

    private void choosevideo() {
        android.app.AlertDialog.Builder chooseDialog = new android.app
                .AlertDialog.Builder(
                this);
        chooseDialog.setMessage(util.getText(this, R.string.photo));
        chooseDialog.setPositiveButton(util.getText(this, R.string.local),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a local video goes through the system chooser and returns under
                        // VIDEO_REQUEST for compression and upload.
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(intent, util.getText
                                (ChatActivity.this, R.string.photo)), VIDEO_REQUEST);
                        dialog.dismiss();
                    }
                });
        chooseDialog.setNegativeButton(util.getText(this, R.string.record), new DialogInterface
                .OnClickListener() {
            @SuppressLint({"SdCardPath", "SimpleDateFormat"})
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The recording limit is the burn-time label in milliseconds, capped at 20
                // seconds. For example "15" gives 15000, "30" gives 30000 which is cut to 20000,
                // and an empty label gives 0.
                String time = mTimeTv.getText().toString();
                int timel = 0;
                if (!TextUtils.isEmpty(time)) {
                    timel = Integer.parseInt(time) * 1000;
                }
                if (timel >= 20000) {
                    timel = 20000;
                }
                // Recorder settings: full screen, 480 pixels high with width 0, at least 1 second,
                // 20 fps at most, about 580 kbit/s, thumbnail at 1.
                MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                        .fullScreen(true)
                        .smallVideoWidth(0)
                        .smallVideoHeight(480)
                        .recordTimeMax(timel)
                        .recordTimeMin(1 * 1000)
                        .maxFrameRate(20)
                        .videoBitrate(580000)
                        .captureThumbnailsTime(1)
                        .build();

                // Hands this activity's class name and the config to the recorder library, which
                // opens its recording screen.
                MediaRecorderActivity.goSmallVideoRecorder(ChatActivity.this, ChatActivity.class.getName(), config);
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = chooseDialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * 选择图片来源：相册或拍照
     */
    private void choosePic() {
        // The positive button picks from the album (PICK_IMAGE_REQUEST); the negative one opens
        // the camera (CAPTURE_IMAGE_REQUEST).
        android.app.AlertDialog.Builder chooseDialog = new android.app
                .AlertDialog.Builder(
                this);
        chooseDialog.setMessage(util.getText(this, R.string.upload_pic));
        chooseDialog.setPositiveButton(util.getText(this, R.string.album), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPicture();
                dialog.dismiss();
            }
        });
        chooseDialog.setNegativeButton(util.getText(this, R.string.photo), new DialogInterface
                .OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                capturePicture();
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = chooseDialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The chosen image comes back under PICK_IMAGE_REQUEST and is uploaded from its absolute path
     * without being re-encoded.
     */
    public void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, util.getText(this,
                R.string.select_pic)),
                PICK_IMAGE_REQUEST);
    }

    @SuppressLint("WrongConstant")
    private void cropImage(Uri uri) {
        // A null URI ends the call before any intent is sent.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");

        // On API 21 and up, a URI from another provider is copied into a new file under this app's
        // own provider, so that the read and write grants below can cover it.
        if (Build.VERSION.SDK_INT >= 21) {
            String authority = uri.getAuthority();
            if (!authority.equals(FILE_PROVIDER_AUTHORITY)) {
                try {
                    Uri newCropFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                            createImageFile());
                    FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), uri,
                            newCropFile);
                    uri = newCropFile;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Both grant flags go on the intent as well as through grantUriPermission below.
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Asks for a 250 by 250 square crop. With return-data false, the crop is written to
        // EXTRA_OUTPUT instead of being returned as a bitmap in the result.
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        File file = null;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                file = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                // The output URI points to a fresh file. Every app that resolves the crop intent
                // is granted read and write access to both the source and the output URI.
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    grantUriPermission(packageName, uri, Intent
                            .FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent
                            .FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            // Below API 21, createImageFile itself sets mUriForFile to the file URI.
            try {
                file = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If no file could be made, mUriForFile keeps its previous value.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_IMAGE_REQUEST);
    }

    /**
     * Returns null when external storage is not mounted. Only a path is prepared; the file itself
     * is not created on disk.
     */
    private File createImageFile() throws IOException {
        File image = null;
        //(1)判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // The folder is created on first use; a failure of mkdirs is not checked.
            File file = new File(IMAGE_HEAD_FILE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is the current time in milliseconds with ".png". For example, millis 12345
            // gives "<external storage>/youyou/12345.png", and that path also becomes picturePath.
            picturePath = IMAGE_HEAD_FILE_PATH
                    + System.currentTimeMillis()
                    + ".png";
            image = new File(picturePath);
            // From API 21 the caller builds mUriForFile through FileProvider, so it is set here
            // only below 21.
            if (Build.VERSION.SDK_INT < 21) {
                mUriForFile = Uri.fromFile(image);
            }

            return image;
        }
        return null;
    }

    private void showImage(Uri uri) {
        Bitmap mBitmap = null;

        // Reads only the dimensions first, from picturePath, which is the file the camera was told
        // to write.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opts);

        int here = opts.outWidth;
        int height = opts.outHeight;

        // The sample size is the smaller of width/480 and height/800. For example 3000x4000 gives
        // 6 and 5, so 5 is used. A 400x600 image gives 0, which BitmapFactory treats as 1.
        int wsSize = here / 480;
        int waSize = height / 800;

        int sampleSize = wsSize > waSize ? waSize : wsSize;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inPurgeable = true;

        try {
            // URIs from this app's own provider are opened as a file descriptor. Any other URI is
            // decoded from its path.
            if ("com.fenrinor.youyou.fileprovider".equals(uri.getAuthority())) {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    if (fileDescriptor != null) {
                        mBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
                    }
                    parcelFileDescriptor.close();
                }
            } else {
                mBitmap = BitmapFactory.decodeFile(uri.getEncodedPath(), opts);
            }
            //(2)要保存的地址
            createImageFile();
            // createImageFile just replaced picturePath, so the re-encoded PNG goes to a new file
            // and the source is left alone. If decoding failed, mBitmap is null, compress throws,
            // and the outer catch logs it, so nothing is uploaded.
            FileOutputStream fos = new FileOutputStream(picturePath);
            try {
                //把位图的压缩信息写入到一个指定的输出流中  (3)
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                //(4)调用flush()方法，更新BufferStream
                fos.flush();
            } finally {
                //(5)结束OutputStream
                fos.close();
            }
            // Uploads the new copy. MSG_TYPE is still 2 from the picture button.
            if (!TextUtils.isEmpty(picturePath)) {
                putFile(picturePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The decoded bitmap is recycled in every case, since it is no longer needed once
            // written.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        switch (requestCode) {
            // A picked image is turned from its content URI into an absolute path and uploaded as
            // it is.
            case PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    uri = data.getData();
                    putFile(UriUtil.getImageAbsolutePath(this, uri));
                }
                break;
            // The camera result is used only on RESULT_OK, and it is read from mUriForFile rather
            // than from data.
            case CAPTURE_IMAGE_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (mUriForFile != null) {
                        uri = mUriForFile;
                        showImage(uri);
                    }
                }
                break;
            // The crop result is handled whatever the result code is.
            case CROP_IMAGE_REQUEST:
                showImage(mUriForFile);
                break;
            case VIDEO_REQUEST:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    uri = data.getData();
                    // This assigns the same field playVoice uses to remember the loaded voice URL.
                    // The next voice tap takes the reload branch unless its URL equals this path.
                    path = util.getPathByUri4kitkat(this, uri);
                    File file = null;
                    // A URI string starting with "file" is turned into a File directly; any other
                    // URI uses the resolved path.
                    if (uri.toString().indexOf("file") == 0) {
                        try {
                            file = new File(new URI(uri.toString()));
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (path != null) {
                        file = new File(path);
                    }
                    // Files over 150 MiB (157,286,400 bytes) are refused with a toast. A file that
                    // could not be resolved skips the size check.
                    if (file != null && file.length() > (150 * 1024 * 1024)) {
                        util.showToast(util.getText(this, R.string.file_tip));
                        return;
                    }
                    // A path that cannot be resolved shows a toast and stops.
                    if (!TextUtils.isEmpty(path)) {
                        AutoVBRMode videoRate = new AutoVBRMode();
                        final LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                .setVideoPath(path)
                                .captureThumbnailsTime(1)
                                .doH264Compress(videoRate)
                                .setFramerate(0)
                                .setScale(1f)
                                .build();
                        // Compression runs on a new thread. The progress dialog and the upload are
                        // posted back to the UI thread, before and after the blocking compress
                        // call.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A theme of -1 builds the default dialog.
                                        showProgress("", util.getText(ChatActivity.this, R.string.ys), -1);
                                    }
                                });
                                final OnlyCompressOverBean compress = new LocalMediaCompress(config).startCompress();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        // Uploads the compressed file. MSG_TYPE is 4 from the
                                        // video button, so the key ends in ".mp4".
                                        putFile(compress.getVideoPath());
                                    }
                                });
                            }
                        });
                        thread.start();
                    } else {
                        Toast.makeText(this, "No access to video," + "Please rechoose", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The recorder's result is uploaded from its "videoPath" extra when data is present,
            // whatever the result code.
            case RECORD_CUSTOM_VIDEO:
                if (data != null) {
                    String path = data.getStringExtra("videoPath");
                    putFile(path);
                }
                break;
            case 2000:
                // 录制成功
                if (resultCode == 1000) {
                    // Upload happens only when result code 1000 comes back for request 2000,
                    // reading the "video_uri" extra.
                    final String path = data.getStringExtra("video_uri");
                    putFile(path);
                }
                break;
        }
    }

    private void showProgress(String title, String message, int theme) {
        // The dialog is built once and reused. theme only counts on the first call; later calls
        // change only the title and message.
        if (mProgressDialog == null) {
            if (theme > 0) {
                mProgressDialog = new ProgressDialog(this, theme);
            } else {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
        }
        // An empty title leaves any earlier title in place.
        if (!StringUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        // The dialog cannot be cancelled by the user, so it stays until hideProgress runs.
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Observer for the screenshots folder. Every event it receives is only logged with its path
     * and event code.
     */
    public class CustomFileObserver extends FileObserver {
        private String mPath;

        /**
         * Uses FileObserver's default mask, so every event type is reported.
         */
        public CustomFileObserver(String path) {
            super(path);
            mPath = path;
        }

        public CustomFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {// 文件或目录一旦被访问、修改、关闭、移动、删除，即会调用此方法
            Log.d("cxl", path + " " + event);
        }
    }

    /**
     * 私聊信息回调
     */
    static class infoHandler extends Handler {
        /**
         * A weak reference, so a pending reply does not keep a finished activity alive; a
         * collected activity makes handleMessage return early.
         */
        private WeakReference<ChatActivity> yiref;

        public infoHandler(ChatActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @SuppressWarnings("unused")
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(android.os.Message msg) {

            final ChatActivity activity = yiref.get();

            if (activity == null) {
                return;
            }

            // Code 10012 carries the partner info under "data", and the adapter gets it and
            // redraws. Any other code's error text is read but not shown.
            if (msg.what == 10012) {
                PrivateChatInfoModel model = (PrivateChatInfoModel) msg.getData().get("data");
                activity.mAdapter.setInfo(model);
                activity.mAdapter.notifyDataSetChanged();
            } else {
                String error = (String) msg.obj;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Pausing keeps both the position and path, so a later playVoice with the same URL resumes
     * from there.
     */
    public void stopVoice() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * The only player on this screen, created in initViews and released in onDestroy.
     */
    private MediaPlayer player;
    /**
     * URL of the clip that is prepared in player; it stays null while a new clip loads.
     */
    private String path = null;

    /**
     * A tap on the clip already loaded toggles pause and play. A different clip stops the current
     * one, sets the audio route, and loads the new URL asynchronously. The error and completion
     * listeners are set again on every call.
     */
    public void playVoice(MessageContent msg, Message model) {
        //开始播放或者停止播放
        CustomTextMessage customTextMessage = (CustomTextMessage) msg;
        if (customTextMessage.mUrl.equals(path)) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else {
            // Clearing path first means a failed load never counts as the loaded clip.
            path = null;
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                // Earpiece mode saves the current audio state, switches to communication mode with
                // the speaker off, and sets the voice-call stream to its maximum volume.
                if (isPlay) {
                    audioState.keep(audioManager);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                            0);
                } else {
                    // Speaker mode uses normal mode and the music stream. Its volume is set to its
                    // own current value, so it does not change.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                            0);
                }
                // reset returns the player to its idle state, which setDataSource needs.
                player.reset();
                player.setDataSource(customTextMessage.mUrl);
                // prepareAsync buffers off the calling thread, and playback starts once the player
                // is prepared. path is set only then, so a tap before that loads the clip again
                // instead of starting an unprepared player.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        path = customTextMessage.mUrl;
                        mp.start();
                    }
                });
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A clip that fails to load is not marked as heard.
                return path == null;
            }
        });
        // Since this listener is set again on each call, finishing a clip updates the database row
        // of the message passed in most recently.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //设置为已读
                String burntime = ((CustomTextMessage) msg).burntime;
                // The row is found by sent time and updated to status "1" with the burn time as a
                // whole number. For example burntime "10" is stored as "10".
                dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, "" + model.getSentTime(), "" + Integer.parseInt(burntime), "1",
                        "");
            }
        });
    }

    /**
     * 上传文件到OSS
     *
     * @param mFilePath
     */
    public void putFile(String mFilePath) {
        // The spinner is closed again by the upload callbacks or by the early return just below.
        util.showProgress();
        // putFile does nothing until ossHandler has stored the upload parameters fetched in
        // onCreate. The progress spinner shown above is closed again in that case.
        if (ossmodel == null || ossmodel.Credentials == null) {
            util.dismissProgress();
            return;
        }
        // Temporary credentials stored by ossHandler. A new client is built for each upload.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId, ossmodel.Credentials
                .AccessKeySecret, ossmodel.Credentials.SecurityToken);
        // 15-second connect and socket timeouts, at most 5 concurrent requests, and up to 2
        // retries.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // The endpoint comes without a scheme, so HTTPS is added here.
        OSS oss = new OSSClient(getApplicationContext(), "https://" + ossmodel.endpoint, credentialProvider, conf);

        final String name = getName();
        // The object key is user_id and name joined with no separator. For example, user "42"
        // sending an image gets the key "42" + millis + ".png". Each upload keeps its own name,
        // which onSuccess reads again to build the URL.
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, user_id + name, mFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress is only logged.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The upload runs asynchronously; one of the two callbacks below follows.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                util.dismissProgress();
                //上传成功发送到聊天服务器
                String url = "https://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + user_id + name;
                android.os.Message message = new android.os.Message();
                message.obj = url;
                message.what = 1;
                // Handing the URL to updateHandler runs sendMessageRy on the thread that created
                // that handler, not on the upload callback's thread.
                updateHandler.sendMessage(message);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                util.dismissProgress();
                // On failure the spinner closes and the error is only logged, so no message is
                // sent.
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
     * Handles the reply to the OSS parameter request made in onCreate, and holds the activity
     * weakly like infoHandler.
     */
    static class ossHandler extends Handler {
        private WeakReference<ChatActivity> yiref;

        public ossHandler(ChatActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(android.os.Message msg) {

            final ChatActivity activity = yiref.get();

            // The spinner from onCreate is dismissed even when the activity is already gone.
            util.dismissProgress();

            if (activity == null) {
                return;
            }

            // Code 10012 stores the upload parameters, and from then on putFile can upload. Any
            // other code shows its error text as a toast.
            if (msg.what == 10012) {
                activity.ossmodel = (OssModel) msg.getData().get("data");
            } else {
                String error = (String) msg.obj;
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 删除消息后重新加载历史消息
     */
    public Handler deleteHandler = new Handler() {
        // Any message it receives reloads the history from the newest message; the message's
        // content is ignored.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            oldestMessageId = -1;
            getHistoryMessages();
        }
    };

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A message with a "content" parcel is a new chat message; one without it only
            // refreshes the list.
            Bundle bundle = msg.getData();
            Message model = bundle.getParcelable("content");
            if (model != null) {
                // Only messages sent by the current partner are shown here; others are ignored.
                if (userid.equals(model.getSenderUserId())) {
                    if (model != null && list != null && mAdapter != null && listView != null) {
                        // The unread state is cleared before the message is marked read and added
                        // to the end of the list.
                        cleanMsgStatus(ChatActivity.this.model);
                        msgToModel(model, false);
                    }
                }
            } else {
                // With no message attached, the list is redrawn and scrolled to the bottom.
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }
        }
    };

    // 上传完成后发送文件地址
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Code 1 carries the uploaded file's URL. Sending it with empty content makes
            // sendMessageRy treat it as media.
            if (msg.what == 1) {
                String url = (String) msg.obj;
                sendMessageRy("", url);
            }
        }
    };

    /**
     * The name is the current time in milliseconds with an extension chosen by MSG_TYPE: 2 gives
     * ".png", 3 gives ".mp3", and any other value, 4 included, gives ".mp4". For example type 2 at
     * millis 12345 gives "12345.png".
     */
    public String getName() {
        if (MSG_TYPE == 2) {
            return System.currentTimeMillis() + ".png";
        } else if (MSG_TYPE == 3) {
            return System.currentTimeMillis() + ".mp3";
        } else {
            return System.currentTimeMillis() + ".mp4";
        }
    }

    public static Uri geturi(Context context, Intent intent) {
        Uri uri = intent.getData();
        intent.getType();
        if (uri.getScheme().equals("file")) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)" with the path passed as an argument instead of
                // being pasted in.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                // When several rows match, the id of the last one is kept.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                cur.close();
                // An id of 0 means no row matched, and the original URI is kept.
                if (index != 0) {
                    Uri uri_temp = Uri
                            .parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                        Log.i("urishi", uri_temp.toString());
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Returns the file path stored in the DATA column of the first row for the given MediaStore
     * URI.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        // 根据索引值获取文件的绝对路径
        return cursor.getString(column_index);
    }

    /**************************************************android 6.0 动态获取权限**********************************************************/
    private void permissionCheckC() {
        // From Android M, asks for camera and storage access if any is missing. Below M, and when
        // all are granted, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = EasyPermissions.hasPermissions(this, PermissionManifestCamear);
            if (!hasPermission) {
                String[] perms = PermissionManifestCamear;
                ActivityCompat.requestPermissions(this, perms, PERMISSIONS_REQUEST);
            }
        }
    }

    /**
     * Shared by both permission requests, so onRequestPermissionsResult treats them alike.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Asks for the audio and storage permissions when any is missing. When all are held, or below
     * Android M, it instead probes the camera, which resets Permission.
     */
    private void permissionCheckV() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = EasyPermissions.hasPermissions(this, PermissionManifestAudio);
            if (!hasPermission) {
                String[] perms = PermissionManifestAudio;
                ActivityCompat.requestPermissions(this, perms, PERMISSIONS_REQUEST);
            } else {
                setSupportCameraSize();
            }
        } else {
            setSupportCameraSize();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission is not updated here; the next tap on a media button checks the permissions
        // again.
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                if (verifyPermissions(grantResults)) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);
                } else {
                    //跳转到系统设置权限页面
                    final DeleteDialog deleteDialog = new DeleteDialog(this);
                    // When any permission is refused, a dialog with only a confirm button opens
                    // this app's page in the system settings.
                    deleteDialog.getTvMember().setText(util.getText(this, R.string.setting_tip));
                    deleteDialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.getTvCancel().setVisibility(View.GONE);
                    deleteDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        if (grantResults.length < 1) {
            // An empty result array, which can happen when the request is interrupted, counts as
            // not granted.
            return false;
        }
        // One refusal is enough: for example {GRANTED, DENIED} returns false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void setSupportCameraSize() {
        try {
            // Permission is set to true first and cleared if opening the camera at index 0 throws.
            // A camera at index 1 that is missing or busy does not change Permission.
            Permission = true;
            // Opening camera 0 is the check that decides Permission. Each camera is released right
            // after its preview sizes are read.
            Camera openCamera = Camera.open(0);
            Camera.Parameters parameters = openCamera.getParameters();
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            StringBuilder sb = new StringBuilder();
            for (Camera.Size size : supportedPreviewSizes) {
                sb.append(size.height + "、");
            }
            openCamera.release();
            try {
                // The second camera is tried in its own try, so it failing never clears
                // Permission.
                Camera openCamera1 = Camera.open(1);
                Camera.Parameters parameters1 = openCamera1.getParameters();
                List<Camera.Size> supportedPreviewSizes1 = parameters1.getSupportedPreviewSizes();
                for (Camera.Size size : supportedPreviewSizes1) {
                    sb.append(size.height + "、");
                }
                openCamera1.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any exception from camera 0 turns off the voice, picture and video actions until the
            // next successful probe.
            Permission = false;
            e.printStackTrace();
        }
    }
}
