/*
 * Runs one group conversation through the Rong IM client. It pages stored messages into msgList,
 * drops entries that the expiry checks reject, and sends text, voice, image and video to the
 * group. Media is first uploaded to object storage with temporary credentials fetched in onCreate,
 * and the resulting URL is sent inside a CustomTextMessage whose mType comes from MSG_TYPE, so
 * MSG_TYPE must be set before an upload starts. msgList is the one list the adapter shows: history
 * loads prepend to it, and sends and incoming messages append to it. onResume reloads history,
 * group info and the member list, and sending stays blocked until that list holds more than one
 * member.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.fenrinor.youyou.Adapter.GroupChatAdapter;
import com.fenrinor.youyou.Adapter.XiaoguoAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.AdvModel;
import com.fenrinor.youyou.model.ChatModel;
import com.fenrinor.youyou.model.CrowdInfoModel;
import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.OssModel;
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
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MentionedInfo.MentionedType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements SensorEventListener so proximity readings can move voice playback between loudspeaker
 * and earpiece. The static Handler subclasses below reach the activity through a WeakReference,
 * while the anonymous handler fields hold it directly.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class GroupChatActivity extends BaseActivity implements SensorEventListener{
    private ImageView mBackImg;
    private ImageView mSettingImg;
    private TextView mTitleTv;
    private TextView mTipTv;
    // 输入框
    private EditText mContentEd;
    // 发送
    private Button sendBtn;
    /**
     * Pull-to-refresh wrapper. Pulling from the top loads the next older page of history, and its
     * mode is switched to DISABLED once a page comes back short or empty or a load fails.
     */
    private PullToRefreshListView listView;
    private GroupChatAdapter mAdapter;
    // ListView
    private ListView mListView;
    private List<ChatModel> list = new ArrayList<ChatModel>();
    private Core mCore;
    private UserAccount userAccount;
    private DBService dbService;
    /**
     * Recorder button: a long press starts recording once the checks pass, and its finish listener
     * uploads the clip.
     */
    private AudioRecorderButton mVoiceImg;
    private ImageView picImg;
    private ImageView videoImg;
    /**
     * Its text is the selected effect, sent as burneffect in text messages and as the first half
     * of the "effect,time" extra on native media messages.
     */
    private TextView mXiaoguoTv;
    private LinearLayout mXGLayout;
    private LinearLayout mXgTimeLayout;
    /**
     * Its text is the selected time: the voice recording limit in seconds, the video limit after
     * multiplying by 1000, and the burntime sent with each message.
     */
    private TextView mTimeTv;
    private ImageView bgImg;
    private MyGridView gridView;
    /**
     * The conversation passed in the launching intent. It is only used to clear unread status when
     * a message for this group arrives, and it may be null, in which case cleanMsgStatus does
     * nothing.
     */
    private Conversation model;
    /**
     * Messages in display order, oldest first. The adapter is handed this list after every change,
     * and any code that resets paging must clear it together with oldestMessageId.
     */
    private List<Message> msgList = new ArrayList<Message>();
    /**
     * Target id for every group call below. It is read from the "groupid" extra, and mHandler
     * compares incoming messages against it, so it must be set before any message arrives.
     */
    private String groupId;
    /**
     * Paging cursor: -1 makes the history request start at the newest message. After each page it
     * holds the id of that page's oldest entry, so the next pull continues further back.
     */
    private int oldestMessageId = -1; // 最后一条消息的id
    /**
     * Page size requested per history load. getHistoryMessages compares the raw page length with a
     * literal 20 to decide whether more pages can exist, so both must change together.
     */
    private int count = 20;
    private LinearLayout mBottomLayout;
    private LinearLayout xiaoguoLayout;
    /**
     * Wheel of time choices. Its labels are built in initViews, and it is linked to mTimeTv.
     */
    private CycleWheelView xiaoguoTimeLayout;
    /**
     * Request code passed with every runtime permission request here. onRequestPermissionsResult
     * checks for the literal 1, which must stay equal to this.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Result codes dispatched in onActivityResult. They must differ from each other and from
     * RECORD_CUSTOM_VIDEO (2), CODE_PERSON (821) and 2000.
     */
    private static final int PICK_IMAGE_REQUEST = 817;
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int CROP_IMAGE_REQUEST = 819;
    private static final int VIDEO_REQUEST = 820;
    private ProgressDialog mProgressDialog;
    /**
     * Request code under which a recorded video's path arrives in the "videoPath" extra.
     */
    public static final int RECORD_CUSTOM_VIDEO = 2;
    /**
     * FileProvider authority. FileProvider.getUriForFile only succeeds when this matches a
     * provider declared for the app, and showImage and cropImage compare URI authorities against
     * it to tell the app's own files from other apps' URIs.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    /**
     * Directory on external storage for captured, cropped and re-encoded images. createImageFile
     * creates it when missing and names each file by the current time in milliseconds.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/";
    /**
     * Path of the file most recently made by createImageFile. showImage reads image bounds from it
     * and then writes the re-encoded image to a fresh one.
     */
    private String picturePath;
    /**
     * URI handed to camera or crop apps as their output target. onActivityResult decodes from it
     * once they return.
     */
    private Uri mUriForFile;
    private LinearLayout mTimeLayout;
    private TextView dayTv;
    private TextView hourTv;
    private TextView minTv;
    private TextView secTv;
    /**
     * Temporary storage credentials, endpoint and bucket from getOssParams. putFile returns
     * without uploading while this or its Credentials is null.
     */
    private OssModel ossmodel;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static GroupChatActivity mContext;
    private TextView addFriendTv;
    /**
     * Group info. It is null until getCrowdInfo succeeds, and the countdown and the add-friend
     * action both need it.
     */
    private CrowdInfoModel infomodel;
    private AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    public String user_id;
    /**
     * Kind of the outgoing message: 1 text, 2 image, 3 voice, 4 video. Each send action sets it.
     * getName reads it when an upload starts and sendMessageRy when the upload finishes, so both
     * use whatever value is current at that moment.
     */
    public int MSG_TYPE;
    /**
     * Group members from getCrowdNumberList, null until that call succeeds. Text, image, voice and
     * video sending all require more than one entry, and mention matching walks it by
     * name_in_group.
     */
    private ArrayList<GroupResultModel> numberlist;
    /**
     * User ids mentioned in the text being sent. sendMessageRy builds a new list for each text
     * that contains an @.
     */
    private List<String> userIdList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    /**
     * "1" when the current user owns the group, set in initData. addMemberMsg and hulvMsg act only
     * for the owner.
     */
    private String isOwner = "0";
    /**
     * Length of the last recorded voice clip as text. It is copied into the message's voice_time
     * only when MSG_TYPE is 3.
     */
    public String voice_time = "0";

    /**
     * Permission sets requested before image taking and before voice or video recording. Both
     * include read and write storage.
     */
    private final String[] PermissionManifestCamear = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String[] PermissionManifestAudio = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String title;
    /**
     * Unread count from the launching intent. The first loaded page shows mTipTv when this exceeds
     * the number of loaded messages; it is then reset to 0, so later pages never show the tip.
     */
    public int unReadMsg = 0;
    /**
     * Starts true. setSupportCameraSize sets it to false when a camera cannot be opened, after
     * which voice, image and video taps go straight to a permission check.
     */
    private boolean Permission = true;
    /**
     * Saved "play" preference. True routes voice playback through the earpiece in communication
     * mode; false routes it through the loudspeaker.
     */
    private boolean isPlay = false;
    private ImageView jifenImg;
    private ImageView advImg;
    /**
     * First ad returned by getGroupAdv. advImg opens its link, and initadv shows its image.
     */
    private AdvModel advModel;

    /**
     * Reloads history when signalled. oldestMessageId and msgList are left as they are, so the
     * load continues from the current cursor.
     */
    public Handler deleteHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            getHistoryMessages();
        }
    };

    /**
     * Receives messages pushed to this screen. A Bundle holding a "content" Message for this group
     * clears the conversation's unread status and appends the message. A message without that key
     * just hands msgList to the adapter again and scrolls to the bottom.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Message m = msg.getData().getParcelable("content");
            if(m != null) {
                // Messages whose target is another conversation are ignored.
                if (groupId.equals(m.getTargetId())) {
                    if (m != null && list != null && mAdapter != null && listView != null) {
                        cleanMsgStatus(model);
                        msgToModel(m, false);
                    }
                }
            }else{
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and shows it blank
        // in the recent-apps list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_group_chat);
        isPlay = PreferenceUtils.getPrefBoolean(this, "play", false);// 扬声器，听筒
        groupId = getIntent().getStringExtra("groupid");
        title = getIntent().getStringExtra("title");
        unReadMsg = getIntent().getIntExtra("msg", 0);
        // Clears the "at" preference each time the screen opens.
        PreferenceUtils.setPrefBoolean(this, "at", false);
        model = (Conversation) getIntent().getSerializableExtra("model");
        mContext = this;
        // initViews must run before setListener and the OSS request. It finds the views that
        // setListener wires up, and it sets mCore, userAccount and user_id, which the next lines
        // use.
        initViews();
        setListener();
        // Fetches temporary upload credentials. Until ossHandler stores them, putFile drops
        // uploads without a message.
        mCore.getOssParams(user_id, userAccount.token, new ossHandler(this));
    }

    /**
     * The result handlers below share one pattern. The progress indicator is dismissed first, the
     * activity is reached through a WeakReference so a late network reply cannot keep a closed
     * screen alive, and what 10012 is handled as success with the payload under "data".
     */
    static class ossHandler extends Handler{
        private WeakReference<GroupChatActivity> yiref;
        public ossHandler(GroupChatActivity grou){
            yiref= new WeakReference<>(grou);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            GroupChatActivity fr =yiref.get();
            util.dismissProgress();
            if (fr == null) {
                return;
            }
            switch (msg.what){
                case 10012:
                    Bundle bundle = msg.getData();
                    fr.ossmodel = ((OssModel)bundle.get("data"));
                    break;
                default:
                    // Any other code is treated as failure, and the error text in obj is shown as
                    // a toast.
                    String error = (String)msg.obj;
                    util.showToast(error);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Stores the member list. With more than one member the adapter receives it and the add-friend
     * prompt is hidden; otherwise the prompt is shown. When a title is known it gets the member
     * count, e.g. "Team(3)" for three members.
     */
    static class crowdNumberListHandler extends Handler{
        private WeakReference<GroupChatActivity> yiref;
        public crowdNumberListHandler(GroupChatActivity grou){
            yiref= new WeakReference<>(grou);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            GroupChatActivity fr =yiref.get();
            util.dismissProgress();
            if (fr == null) {
                return;
            }
            switch (msg.what){
                case 10012:
                    Bundle bundle = msg.getData();
                    fr.numberlist = ((ArrayList<GroupResultModel>)bundle.get("data"));
                    if (fr.numberlist != null && fr.numberlist.size() > 1 ){
                        fr.mAdapter.setNumberList(fr.numberlist);
                        fr.mAdapter.notifyDataSetChanged();
                        fr.addFriendTv.setVisibility(View.GONE);
                    }else{
                        fr.addFriendTv.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(fr.title) )
                        fr.mTitleTv.setText(fr.title + "(" + fr.numberlist.size() + ")");
                    break;
                default:
                    String error = (String)msg.obj;

                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Stores the group info and applies it through initData, which sets the title, the owner flag
     * and the countdown.
     */
    static class crowdInfoListHandler extends Handler{
        private WeakReference<GroupChatActivity> yiref;
        public crowdInfoListHandler(GroupChatActivity grou){
            yiref= new WeakReference<>(grou);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            GroupChatActivity fr =yiref.get();
            util.dismissProgress();
            if (fr == null) {
                return;
            }
            switch (msg.what){
                case 10012:
                    Bundle bundle = msg.getData();
                    fr.infomodel = ((CrowdInfoModel)bundle.get("data"));
                    fr.initData();
                    break;
                default:
                    String error = (String)msg.obj;
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Only the first ad returned is kept and shown. An empty or null list leaves advImg as it was.
     */
    static class AdvHandler extends Handler{
        private WeakReference<GroupChatActivity> yiref;
        public AdvHandler(GroupChatActivity grou){
            yiref= new WeakReference<>(grou);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            GroupChatActivity fr =yiref.get();
            util.dismissProgress();
            if (fr == null) {
                return;
            }
            switch (msg.what){
                case 10012:
                    Bundle bundle = msg.getData();
                    ArrayList<AdvModel> alist = (ArrayList<AdvModel>) bundle.get("data");
                    if (alist != null && alist.size() > 0) {
                        fr.advModel = alist.get(0);
                        fr.initadv();
                    }
                    break;
                default:
                    String error = (String)msg.obj;

                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps the request message whose members are being added. After a successful add it confirms
     * with a toast and sends the follow-up notification through sendMsg.
     */
    static class addCrowdHandler extends Handler{
        private WeakReference<GroupChatActivity> yiref;
        private Message model;
        public addCrowdHandler(GroupChatActivity grou,Message model){
            yiref= new WeakReference<>(grou);
            this.model = model;
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            GroupChatActivity fr =yiref.get();
            util.dismissProgress();
            if (fr == null) {
                return;
            }
            switch (msg.what){
                case 10012:
                    util.showToast(util.getText(fr,R.string.cusse));
                    fr.sendMsg(model);
                    break;
                default:
                    String error = (String)msg.obj;
                    util.showToast(error);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is read again on every resume, so the background and token reflect the
        // latest login.
        userAccount = LoginManager.getInstance().getAccount();
        MyApplication.getInstance().imageLoader.displayImage(userAccount.background, bgImg);

        oldestMessageId = -1;// 每次重新刷新都要置为-1
        // Clearing the list together with resetting the cursor makes the reload start over from
        // the newest page instead of prepending the same page twice.
        msgList.clear();
        getHistoryMessages();
        // Group info and the member list load in parallel and may return in either order. Both
        // handlers write the title, so the member count appears whichever reply comes last.
        mCore.getCrowdInfo(userAccount.user_id, userAccount.token, groupId, new crowdInfoListHandler(this));
        mCore.getCrowdNumberList(userAccount.user_id, userAccount.token, groupId, new crowdNumberListHandler(this));
    }

    /**
     * Sends a read receipt response for one message back to the group. Failures are ignored.
     */
    public void readMsg(Message message ){
        List<io.rong.imlib.model.Message> msgs = new ArrayList<Message>();
        msgs.add(message);
        RongIMClient.getInstance().sendReadReceiptResponse(ConversationType.GROUP, groupId, msgs,  new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Pauses rather than stops, and path keeps the clip's URL, so a later playVoice for the same
     * clip resumes where it paused.
     */
    public void stopVoice(){
        if(player != null && player.isPlaying()){
            player.pause();
        }
    }

    /**
     * 获取历史消息，并显示在View里
     */
    public void getHistoryMessages() {
        /**
         * 参数2为targetId，例如：单聊时为对方的Id，而群聊时为该群的Id
         */
        RongIMClient.getInstance().getHistoryMessages(ConversationType.GROUP, groupId, oldestMessageId, count,new RongIMClient.ResultCallback<List<Message>>() {
            // Each page arrives newest first. A notification message is deleted when
            // util.getTime(sentTime) is true; a tag "5" notification is kept only when ower_id is
            // the current user. Any other message is deleted when util.getTime(sentTime) is true,
            // or when its database record has status "2", a non-empty fen_time and
            // util.MoreThanAH(fen_time) is true. Every message not dropped is kept, and dropped
            // ones are also removed from the local store.
            @Override
            @SuppressLint("WrongConstant")
            public void onSuccess(List<Message> messages) {
                // Ends the pull indicator first, so it also stops on an empty page.
                listView.onRefreshComplete();
                if (messages != null && messages.size() > 0) {
                    List<Message> list = new ArrayList<Message>();
                    // The page comes newest first: the paging cursor is its last, oldest entry.
                    oldestMessageId = messages.get(messages.size() - 1).getMessageId();
                    DbMsgModel dbMsgModel;
                    for(int i =0; i < messages.size(); i++){
                        MessageContent mm = messages.get(i).getContent();
                        if (mm instanceof CustomNotificationMessage){
                            if(!util.getTime(messages.get(i).getSentTime())){
                                CustomNotificationMessage cnm = (CustomNotificationMessage)mm;
                                if ("5".equals(cnm.mTag)){
                                    if (userAccount.user_id.equals(cnm.ower_id)){
                                        list.add(messages.get(i));
                                    }else{
                                        deleteMsgById(messages.get(i).getMessageId(),messages.get(i).getUId());
                                    }
                                }else {
                                    list.add(messages.get(i));
                                }
                            }else{
                                deleteMsgById(messages.get(i).getMessageId(),messages.get(i).getUId());
                            }
                        }else {
                            // The database record is looked up by the message UId under the group
                            // chat type.
                            dbMsgModel = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, "" + messages.get(i).getUId());
                            if (!util.getTime(messages.get(i).getSentTime())) {
                                if (dbMsgModel != null && "2".equals(dbMsgModel.status)) {
                                    if (!TextUtils.isEmpty(dbMsgModel.fen_time)) {
                                        if (util.MoreThanAH(Long.parseLong(dbMsgModel.fen_time))) {
                                            deleteMsgById(messages.get(i).getMessageId(), messages.get(i).getUId());
                                            continue;
                                        }
                                    }
                                    list.add(messages.get(i));
                                } else {
                                    list.add(messages.get(i));
                                }
                            } else {
                                deleteMsgById(messages.get(i).getMessageId(), "" + messages.get(i).getSentTime());
                            }
                        }
                    }
                    Collections.reverse(list); // 消息反转
                    // The new page is older than everything already loaded, so it goes in front.
                    // With msgList [m21..m40] and page [m1..m20], the result is [m1..m40].
                    if(msgList != null && msgList.size() > 0)
                        msgList.addAll(0, list);
                    else msgList.addAll(list);

                    mAdapter.setData(msgList);
                    mAdapter.notifyDataSetChanged();
                    // Jumps to the bottom after every load, including loads of older pages.
                    mListView.setSelection(mAdapter.getCount());
                    // Opened with 30 unread and 18 messages kept from the first page, the tip
                    // shows. With 10 unread it stays hidden.
                    if (unReadMsg > 0 && unReadMsg > msgList.size()) {
                        mTipTv.setVisibility(View.VISIBLE);
                        if (msgList.size() > 0) {
                            mTipTv.setText(util.getText(GroupChatActivity.this, R.string.fen_tip));
                        } else {
                            mTipTv.setText(util.getText(GroupChatActivity.this, R.string.fen_tip));
                        }

                    } else {
                        mTipTv.setVisibility(View.GONE);
                    }
                    unReadMsg = 0;

                    // The check uses the raw page size before filtering. A full 20-message page
                    // leaves pulling on even if some messages were dropped; a shorter page turns
                    // it off.
                    if (messages.size() >= 20) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }else{
                    // An empty page means there is no older history, so pulling is turned off.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // 获取历史消息异常
                Log.i("cxl","失败");
                // A failed load also disables pulling, and only a later successful load turns it
                // back on.
                listView.onRefreshComplete();
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        });
    }

    /**
     * Deletes one message from the Rong local store. Only after that succeeds does it remove the
     * app database records: the group-chat row keyed by id and the read record for this group
     * keyed by uid. Callers pass either the UId or the sent time as uid, and failures are ignored.
     */
    public void deleteMsgById(final int id ,final String uid){
        RongIMClient.getInstance().deleteMessages(new int[]{id}, new RongIMClient.ResultCallback<Boolean> (){
            @Override
            public void onSuccess(Boolean bool) {
                dbService.deleteGroupMsg(Constant.TYPE_GROUP_CHAT, "" + id);
                dbService.deleteReadMsg(groupId,uid);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {}
        });
    }

    /**
     * Clears unread status for the given conversation. Null does nothing, and the result is
     * ignored.
     */
    public void cleanMsgStatus(Conversation m){
        if(m != null)
        RongIMClient.getInstance().clearMessagesUnreadStatus(m.getConversationType(), m.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
    /**
     * Opens the member picker. The pick returns to onActivityResult under CODE_PERSON, where the
     * typed @ is replaced by the chosen name.
     */
    private void goAt(){
        Intent intent = new Intent(this,GroupMemberActivity.class);
        intent.putExtra("groupId", groupId);
        startActivityForResult(intent,CODE_PERSON);
    }
    /**
     * Request code for the member picker. It must not clash with the other request codes handled
     * in onActivityResult.
     */
    private static final int CODE_PERSON = 821;

    /**
     * 监听器
     *
     */
    private void setListener() {
        // These views send taps to onClick, which tells them apart by identity.
        mBackImg.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        advImg.setOnClickListener(this);
        picImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        mXGLayout.setOnClickListener(this);
        mXgTimeLayout.setOnClickListener(this);
        addFriendTv.setOnClickListener(this);
        // Typing an @ opens the member picker through this filter.
        mContentEd.setFilters(new InputFilter[]{new MyInputFilter()});


        // A long press starts voice recording only after the camera flag, util.checkchatV and the
        // member check all pass. The time in mTimeTv becomes the recorder's maximum: "10" gives
        // 10, and an empty text gives 0.
        mVoiceImg.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                    if(Permission) {
                        if(util.checkchatV(GroupChatActivity.this)) {
                            if (numberlist != null && numberlist.size() > 1) {
                                String times = mTimeTv.getText().toString();
                                int tt = 0;
                                if (!TextUtils.isEmpty(times)) {
                                    tt = Integer.parseInt(times);
                                }
                                mVoiceImg.setMaxTime(tt);
                                mVoiceImg.mReady = true;
                                mVoiceImg.mAudioManage.prepareAudio();
                                mVoiceImg.setImageResource(R.mipmap.icon_yuyin_blue_img);
                            } else {
                                util.showToast(util.getText(GroupChatActivity.this, R.string.add_contact_send_sms));
                            }
                        }else{
                            permissionCheckV();
                        }
                    }else{
                        permissionCheckV();
                    }
                return false;
            }
        });

        // A finished recording with a path is uploaded as a voice message. MSG_TYPE 3 and
        // voice_time are set before putFile because getName and sendMessageRy read them later.
        mVoiceImg.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(int time,String mPath) {
                mVoiceImg.setImageResource(R.mipmap.icon_yuyin_img);
                // An empty path means there is no file to send, so only the button image is reset.
                if(!TextUtils.isEmpty(mPath)){
                    MSG_TYPE = 3;
                    voice_time = "" + time;
                    putFile(mPath);
                }
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop, whose message 1 would otherwise keep re-posting itself against
        // a closed screen.
        timeHandler.removeMessages(1);
        if(mAdapter != null)
            mAdapter.removeHandler();
        // The player is released and cleared so later calls cannot reach a released instance.
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        audioState.restore(audioManager);
    }

    /**
     * 初始化视图
     */
    @SuppressLint("WrongConstant")
    private void initViews() {
        // The proximity sensor's maximum range is what onSensorChanged compares readings against.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        if (userAccount != null)
            user_id = userAccount.user_id;
        // One MediaPlayer is reused for every voice clip, and playVoice resets it before each new
        // source.
        player = new MediaPlayer();
        dbService = DBService.getInstance(this);
        // The adapter is bound to msgList from the start, and every later change calls setData
        // with that same list.
        mAdapter = new GroupChatAdapter(this, msgList,groupId);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mSettingImg = (ImageView)findViewById(R.id.title_setting_img);
        mSettingImg.setVisibility(View.VISIBLE);
        mTipTv = (TextView) findViewById(R.id.tip_tv);

        listView = (PullToRefreshListView) findViewById(R.id.listview_chat);
        // Pulling from the top loads older history from the current cursor.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getHistoryMessages();
            }
        });
        // Labels are set on the loading layouts before the adapter is attached.
        init();
        listView.setAdapter(mAdapter);
        // The inner ListView is the one that setSelection scrolls.
        mListView = listView.getRefreshableView();
        mAdapter.setListView(mListView);

        mContentEd = (EditText) findViewById(R.id.edittext_content);
        sendBtn = (Button) findViewById(R.id.send_btn);
        mVoiceImg = (AudioRecorderButton)findViewById(R.id.chat_voice_img);
        picImg = (ImageView)findViewById(R.id.chat_pic_img);
        videoImg = (ImageView)findViewById(R.id.chat_video_img);
        mXiaoguoTv = (TextView)findViewById(R.id.chat_xiaoguo_tv);
        mXGLayout = (LinearLayout)findViewById(R.id.chat_xiaoguo_layout);
        mXgTimeLayout = (LinearLayout)findViewById(R.id.chat_time_layout);
        mTimeTv = (TextView)findViewById(R.id.chat_time_tv);
        addFriendTv = (TextView)findViewById(R.id.add_friend_tv);

        gridView = (MyGridView)findViewById(R.id.xiaoguo_gridview);
        bgImg = (ImageView)findViewById(R.id.bg_img);

        // Effect choices shown in the grid. The one tapped is written to mXiaoguoTv and sent with
        // each message.
        List<String> list = new ArrayList<>();
        list.add(util.getText(this,R.string.xg_hp));
        list.add(util.getText(this,R.string.xg_xp));
        list.add(util.getText(this,R.string.xg_pl));
        list.add(util.getText(this,R.string.xg_hm));
        list.add(util.getText(this,R.string.xg_ss));
        list.add(util.getText(this,R.string.xg_sd));
        XiaoguoAdapter adapter = new XiaoguoAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // The label comes from a tag stored on the tapped item view under the item layout
                // id.
                String str = (String)view.getTag(R.layout.item_xiaoguo_layout);
                mXiaoguoTv.setText(str);
            }
        });

        mBottomLayout = (LinearLayout)findViewById(R.id.chat_bottome_layout);
        xiaoguoLayout = (LinearLayout)findViewById(R.id.xiaoguo_layout);
        xiaoguoTimeLayout = (CycleWheelView)findViewById(R.id.xiaoguo_time_layout);

        // Time choices: 4 to 10 one by one, then 15 to 60 in steps of 5, then 1, 2 and 3. That
        // gives 20 labels in the order 4..10, 15, 20, ..., 60, 1, 2, 3, and with cycling on the
        // wheel wraps from 3 back to 4.
        List<String> timeList = new ArrayList<>();
        for(int i = 4; i <= 60; i++){
            if (i <= 10){
                timeList.add(i + "");
            }else{
                if (i % 5 == 0){
                    timeList.add(i + "");
                }
            }
        }
        timeList.add("1");
        timeList.add("2");
        timeList.add("3");
        xiaoguoTimeLayout.setLabels(timeList);
        xiaoguoTimeLayout.setAlphaGradual(1.0f);
        xiaoguoTimeLayout.setCycleEnable(true);
        xiaoguoTimeLayout.setBackgroundResource(R.drawable.blue_bg);
        // Links the wheel to mTimeTv, whose text is the time read by the recording, sending and
        // upload code.
        xiaoguoTimeLayout.setTv(mTimeTv);
        xiaoguoTimeLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                String time = (String) view.getTag(R.layout.item_cyclewheel);
            }
        });

        // Countdown fields filled by getTime.
        mTimeLayout = (LinearLayout)findViewById(R.id.time_layout);
        dayTv = (TextView)findViewById(R.id.time_day_tv);
        hourTv = (TextView)findViewById(R.id.time_hour_tv);
        secTv = (TextView)findViewById(R.id.time_sec_tv);
        minTv = (TextView)findViewById(R.id.time_min_tv);
        jifenImg = (ImageView)findViewById(R.id.jifen_icon);
        advImg = (ImageView)findViewById(R.id.adv_img);
    }


    /**
     * Every pull, refresh and release label at both ends gets the same loading text.
     */
    private void init() {
        ILoadingLayout start = listView.getLoadingLayoutProxy(true, false);
        start.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));
        start.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));
        start.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));
        ILoadingLayout end = listView.getLoadingLayoutProxy(false, true);
        end.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));
        end.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));
        end.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));

    }


    // 监听接口，实现各种点击

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Base handling runs first for every click.
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        }else if(v == mSettingImg){
            Intent intent = new Intent(this, GroupChatSetActivity.class);
            intent.putExtra("groupId",groupId);
            startActivity(intent);
        } else if (v == sendBtn) {
            // Text sending needs more than one member and non-blank text. The trimmed text is what
            // gets sent.
            if (numberlist != null && numberlist.size() > 1) {
                MSG_TYPE = 1;
                if (TextUtils.isEmpty(mContentEd.getText().toString().trim())) {
                    util.showToast(util.getText(this, R.string.send_content_empty));
                    return;
                }
                // The progress shown here is dismissed by the send callbacks in sendMessageRy.
                util.showProgress();
                sendMessageRy(mContentEd.getText().toString().trim(), "");
            } else {
                util.showToast(util.getText(this, R.string.add_contact_send_sms));
            }
        }else if(v == mVoiceImg){

        }else if (v == picImg){
            // Image sending: if a camera failed to open earlier or util.checkchatC fails, the
            // camera and storage permissions are requested instead. Otherwise MSG_TYPE 2 is set
            // before the chooser opens, so the upload is named .png.
            if (Permission) {
                if (util.checkchatC(this)) {
                    if (numberlist != null && numberlist.size() > 1) {
                        MSG_TYPE = 2;
                        choosePic();
                    } else {
                        util.showToast(util.getText(this, R.string.add_contact_send_sms));
                    }
                }else{
                    permissionCheckC();
                }
            }else{
                permissionCheckC();
            }
        }else if(v == videoImg){
            // Video sending runs the same checks with the audio permission set and sets MSG_TYPE
            // 4, so uploads are named .mp4.
            if(Permission) {
                if (util.checkchatV(this)) {
                    if (numberlist != null && numberlist.size() > 1) {
                        MSG_TYPE = 4;
                        choosevideo();
                    } else {
                        util.showToast(util.getText(this, R.string.add_contact_send_sms));
                    }
                }else{
                permissionCheckV();
                }
            }else{
                permissionCheckV();
            }
        }else if(v == mXGLayout){
            // Toggles the effect grid and swaps the button background to match its visibility.
            if (xiaoguoLayout.getVisibility() == View.VISIBLE) {
                xiaoguoLayout.setVisibility(View.GONE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_normal_img);
            } else {
                xiaoguoLayout.setVisibility(View.VISIBLE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_pressed_img);
            }
        }else if(v == mXgTimeLayout){
            // Toggles the time wheel the same way.
            if (xiaoguoTimeLayout.getVisibility() == View.VISIBLE) {
                xiaoguoTimeLayout.setVisibility(View.GONE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_normal_img);
            } else {
                xiaoguoTimeLayout.setVisibility(View.VISIBLE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_pressed_img);
            }
        }else if(v == addFriendTv && infomodel != null){
            Intent intent = new Intent(this,AddSelectActivity.class);
            intent.putExtra("flag",infomodel.free_invite_flag);
            intent.putExtra("group_id",groupId);
            intent.putExtra("ower_id",infomodel.owner);
            intent.putExtra("tag",2);
            intent.putExtra("ower",userAccount.user_id.equals(infomodel.owner));
            startActivity(intent);
        }else if(v == advImg){
            // The ad opens only when it has a link.
            if (advModel != null && !TextUtils.isEmpty(advModel.link)){
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("url",advModel.link);
                intent.putExtra("tag","5");
                startActivity(intent);
            }
        }
    }

    /**
     * Offers either a local video or a new recording.
     */
    private void choosevideo() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(util.getText(this,R.string.photo));
        dialog.setPositiveButton(util.getText(this,R.string.local), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The local choice accepts any openable video, returned under VIDEO_REQUEST.
                Intent localIntent = new Intent();
                localIntent.setType("video/*");
                localIntent.setAction("android.intent.action.GET_CONTENT");
                localIntent.addCategory("android.intent.category.OPENABLE");

                startActivityForResult(Intent.createChooser(localIntent, util.getText(GroupChatActivity.this, R.string.photo)), VIDEO_REQUEST);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(util.getText(this,R.string.record), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recording limit in milliseconds from the selected time, capped at 20 seconds.
                // "8" gives 8000; "30" gives 30000 and is then cut to 20000; an empty text gives
                // 0.
                String times = mTimeTv.getText().toString();
                int tt = 0;
                if (!TextUtils.isEmpty(times)) {
                    tt = Integer.parseInt(times) * 1000;
                }
                if (tt >= 20000) {
                    tt = 20000;
                }

                MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                        .fullScreen(true)
                        .smallVideoWidth(0)
                        .smallVideoHeight(480)
                        .recordTimeMax(tt)
                        .recordTimeMin(1000)
                        .maxFrameRate(20)
                        .videoBitrate(580000)
                        .captureThumbnailsTime(1)
                        .build();
                MediaRecorderActivity.goSmallVideoRecorder(GroupChatActivity.this, GroupChatActivity.class.getName(), config);

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Sends a CustomTextMessage to the group carrying the current time, effect, MSG_TYPE and media
     * URL. Text sends pass a URL of "", and uploads pass content "". So the content decides
     * whether the push text says text or falls back to the media kind from MSG_TYPE.
     */
    public void sendMessageRy(String content, String url){
        CustomTextMessage txtMessage = new CustomTextMessage();
        txtMessage.burntime = mTimeTv.getText().toString();
        txtMessage.burneffect = mXiaoguoTv.getText().toString();
        txtMessage.mType = MSG_TYPE + "";
        txtMessage.mUrl = url;
        if (MSG_TYPE == 3)
            txtMessage.voice_time = voice_time;
        else
            txtMessage.voice_time = "0";
        // Mentions: either the localized all marker or "@all" makes an ALL mention, and only the
        // localized marker is removed from the text. Otherwise every member whose
        // "@"+name_in_group appears is collected. For example, "@Ann hi @Bo" with members Ann and
        // Bo gives both ids, mentioned content "@Ann;@Bo;" and text " hi ".
        if (!TextUtils.isEmpty(content) && content.contains("@")){
            MentionedInfo mm = new MentionedInfo();
            if (content.contains("@" + util.getText(this,R.string.at_all)) || content.contains("@all")) {
                mm.setType(MentionedType.ALL);
                mm.setMentionedContent("@" + util.getText(this,R.string.at_all));
                txtMessage.setMentionedInfo(mm);
                content = content.replace("@" + util.getText(this,R.string.at_all),"");
            }else{
                String name = null;
                // A fresh list for each send, so ids from an earlier text never carry over.
                userIdList = new ArrayList<>();
                for (int i = 0; i < numberlist.size(); i++){
                    if (content.contains("@"+ numberlist.get(i).name_in_group)) {
                        userIdList.add(numberlist.get(i).user_id);
                        if (TextUtils.isEmpty(name))
                            name = "@" + numberlist.get(i).name_in_group + ";";
                        else
                            name = name + "@" + numberlist.get(i).name_in_group + ";";
                        content = content.replace("@" + numberlist.get(i).name_in_group,"");
                    }
                }
                // A PART mention is attached only when at least one member name matched. An @ with
                // no match is sent as plain text.
                if (userIdList != null && userIdList.size() > 0){
                    mm.setType(MentionedType.PART);
                    mm.setMentionedContent(name);
                    mm.setMentionedUserIdList(userIdList);
                    txtMessage.setMentionedInfo(mm);
                }
            }
        }
        txtMessage.content = content;
        // Sender info travels with the message so receivers can show the name and avatar.
        txtMessage.setUserInfo(new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar)));
        String preString = "来自 " + userAccount.nickname + " 的";
        String pushContent;
        // For example, nickname "Ann" sending an uploaded image gives "来自 Ann 的图片消息".
        if (!TextUtils.isEmpty(content)){
            pushContent = preString + "文字消息";
        }else if (MSG_TYPE == 2){
            pushContent = preString + "图片消息";
        }else if(MSG_TYPE == 3){
            pushContent = preString + "语音消息";
        }else{
            pushContent = preString + "视频消息";
        }
        // The remaining text is passed as push data as well.
        RongIMClient.getInstance().sendMessage(ConversationType.GROUP, groupId, txtMessage, pushContent, content, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                //消息成功存到本地数据库的回调
                util.dismissProgress();
            }

            @Override
            public void onSuccess(Message message) {

                //消息发送成功的回调
                RongIMClient.getInstance().sendReadReceiptRequest(message,new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
                util.dismissProgress();
                mContentEd.setText("");
                // Collected mention ids are cleared after a successful send, and each text starts a
                // new list before its mentions are collected.
                userIdList.clear();
                // The sent message is appended only on success, so a failed send never appears in
                // the list.
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //消息发送失败的回调
                deleteMsgById(message.getMessageId(),""+ message.getSentTime());
                util.showToast(errorCode.getMessage());
                util.dismissProgress();
            }
        });
    }

    /**
     * Handles an incoming message: it is marked read both on the object and in the store, then
     * appended and scrolled to.
     */
    public void msgToModel(Message m1,boolean huan){
        m1.getReceivedStatus().setRead();
        RongIMClient.getInstance().setMessageReceivedStatus(m1.getMessageId(), m1.getReceivedStatus(), null);
        msgList.add(m1);
        mAdapter.setData(msgList);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount());
    }

    /**
     * Sends a native voice message with "effect,time" in its extra, e.g. "X,10". It is appended to
     * msgList only on success, and failures are ignored.
     */
    private void sendVoiceMessage(String path,int times) {
        // 初始化一个语音消息
        VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.parse(path), times);
        voiceMessage.setExtra(mXiaoguoTv.getText().toString() + "," + mTimeTv.getText().toString());
        // 设置用户信息
        voiceMessage.setUserInfo(new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar)));
        String preString = "来自 " + userAccount.nickname + " 的";
        String pushContent = preString + "语音消息";
        RongIMClient.getInstance().sendMessage(ConversationType.PRIVATE, groupId, voiceMessage, pushContent, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                //消息成功存到本地数据库的回调

            }

            @Override
            public void onSuccess(Message message) {
                //消息发送成功的回调
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //消息发送失败的回调
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG and a quality-60 thumbnail to fixed cache names, so
     * each call overwrites the previous pair, then sends both as an image message. An I/O failure
     * stops before anything is sent.
     */
    public void sendPic(Bitmap bitmap){
        // 原图与160x160以内的缩略图分别写入缓存目录
        File source = new File(getCacheDir(),"source.jpg");
        File thumb = new File(getCacheDir(),"thumb.jpg");
        try {
            source.createNewFile();
            FileOutputStream fos = new FileOutputStream(source);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            } finally {
                fos.close();
            }

            Matrix matrix = new Matrix();
            // Scales to fit inside 160x160 while keeping the aspect ratio. A 1600x1200 bitmap
            // becomes 160x120.
            matrix.setRectToRect(new RectF(0,0,bitmap.getWidth(),bitmap.getHeight()),new RectF(0,0,160,160),  Matrix.ScaleToFit.CENTER);

            Bitmap bitmapThumb = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            thumb.createNewFile();
            FileOutputStream fosThumb = new FileOutputStream(thumb);
            try {
                bitmapThumb.compress(Bitmap.CompressFormat.JPEG,60,fosThumb);
            } finally {
                fosThumb.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(thumb),Uri.fromFile(source));
        imageMessage.setExtra(mXiaoguoTv.getText().toString() + "," + mTimeTv.getText().toString());
        // 设置用户信息
        imageMessage.setUserInfo(new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar)));
        RongIMClient.getInstance().sendImageMessage(ConversationType.PRIVATE, groupId, imageMessage, "您有一条消息","", new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.i("cxl","onAttached" + message.getSenderUserId());
            }

            @Override
            public void onSuccess(Message message) {
                //消息发送成功。
                Log.i("cxl","onSuccess" + message.getSenderUserId());
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //消息发送失败。
                Log.i("cxl","onError" + errorCode.getMessage());
            }

            @Override
            public void onProgress(Message message, int i) {
                //消息发送进度更新
                Log.i("cxl","onProgress" + i);
            }
        });



    }

    /**
     * Sends a ready FileMessage with the same "effect,time" extra. Null is ignored, and the
     * message is appended only on success.
     */
    private void sendFileMessage(FileMessage fileMessage){
        if(fileMessage == null)
            return;
        Message message = Message.obtain(groupId,ConversationType.PRIVATE,fileMessage);
        message.setExtra(mXiaoguoTv.getText().toString() + "," + mTimeTv.getText().toString());
        UserInfo info = new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar));
        RongIMClient.getInstance().sendMediaMessage(message,null,null,new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                //消息发送成功
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //消息发送失败
            }

            @Override
            public void onCanceled(Message message) {
                //消息取消发送
            }

            @Override
            public void onProgress(Message message, int i) {
                //消息发送进度更新
            }
        });
    }

    /**
     * Requests camera and storage permissions when any of them is missing. A Snackbar explains the
     * request first only when the system says a rationale is due for all three; otherwise the
     * request goes out directly.
     */
    private void judgePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar.make(getWindow().getDecorView(), util.getText(this, R.string.photo_album_qx), Snackbar.LENGTH_INDEFINITE)
                            .setAction(util.getText(this, R.string.sure), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(GroupChatActivity.this,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSIONS_REQUEST);
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera with an output file. On API 21 and later a created file is shared through
     * the FileProvider as a content URI; otherwise a file URI is used. mUriForFile is kept for the
     * result.
     */
    private void capturePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null && Build.VERSION.SDK_INT >= 21) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);
            } else {
                mUriForFile = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
            startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
        }
    }

    /**
     * Lets the user choose between the gallery and the camera.
     */
    private void choosePic() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(util.getText(this,R.string.upload_pic));
        dialog.setPositiveButton(util.getText(this,R.string.album), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPicture();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(util.getText(this,R.string.photo), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                capturePicture();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Accepts any image type; the result returns under PICK_IMAGE_REQUEST.
     */
    public void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, util.getText(this, R.string.select_pic)), PICK_IMAGE_REQUEST);
    }

    /**
     * Opens a crop app on the image, asking for a 1:1 crop scaled to 250x250 and written to
     * mUriForFile rather than returned inside the result intent.
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 其他应用的Uri先复制到本应用的FileProvider下
        if (Build.VERSION.SDK_INT >= 21 && !uri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {
            try {
                Uri selfUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, createImageFile());
                FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), uri, selfUri);
                uri = selfUri;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        if (Build.VERSION.SDK_INT >= 21) {
            File cropFile = null;
            try {
                cropFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cropFile != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cropFile);
                // Each app that can handle the crop intent gets read and write access to both the
                // input and the output URI.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            // On older versions createImageFile itself sets mUriForFile to a file URI.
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
     * Returns a new time-named JPEG file under IMAGE_HEAD_FILE_PATH, or null when external storage
     * is not mounted. It updates picturePath on every call and, below API 21, mUriForFile, so each
     * call replaces the paths earlier steps were using.
     */
    private File createImageFile() throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(IMAGE_HEAD_FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(picturePath);
            if (Build.VERSION.SDK_INT < 21) {
                mUriForFile = Uri.fromFile(imageFile);
            }
            return imageFile;
        }
        return null;
    }

    /**
     * Decodes the returned image at reduced size, re-encodes it as PNG into a fresh file, and
     * uploads that file.
     */
    private void showImage(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Sample size comes from the size read at picturePath. 1080x1920 gives min(2, 2) = 2,
        // halving width and height. A 400x600 image gives 0, which BitmapFactory treats as 1.
        int sampleSize = Math.min(outWidth / 480, outHeight / 800);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        Bitmap bitmap = null;
        try {
            // The app's own FileProvider URIs are read through a file descriptor; other URIs are
            // read as file paths.
            if (FILE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    if (fileDescriptor != null) {
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    }
                    parcelFileDescriptor.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(uri.getEncodedPath(), options);
            }
            // Creates a new file and picturePath for the PNG, so the source file is not
            // overwritten.
            createImageFile();
            FileOutputStream fos = new FileOutputStream(picturePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            if (!TextUtils.isEmpty(picturePath)) {
                putFile(picturePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The decoded bitmap is recycled whether the write succeeded or failed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Routes each returned result to an upload or to the composer.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recorded video's output path is uploaded as it is.
        if (requestCode == RECORD_CUSTOM_VIDEO) {
            if (data != null) {
                putFile(data.getStringExtra("videoPath"));
            }
        } else if (requestCode == 2000) {
            if (resultCode == 1000) {
                putFile(data.getStringExtra("video_uri"));
            }
        } else {
            switch (requestCode) {
                case PICK_IMAGE_REQUEST:
                    // The picked image's absolute file path is uploaded without re-encoding.
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        putFile(UriUtil.getImageAbsolutePath(this, data.getData()));
                    }
                    break;
                case CAPTURE_IMAGE_REQUEST:
                    if (resultCode == RESULT_OK && mUriForFile != null) {
                        showImage(mUriForFile);
                    }
                    break;
                case CROP_IMAGE_REQUEST:
                    // Crop results go to showImage with mUriForFile whatever the result code.
                    showImage(mUriForFile);
                    break;
                case VIDEO_REQUEST:
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        path = util.getPathByUri4kitkat(this, uri);
                        File file = null;
                        if (uri.toString().indexOf("file") == 0) {
                            try {
                                file = new File(new URI(uri.toString()));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else if (path != null) {
                            file = new File(path);
                        }
                        // 视频不超过150M
                        if (file != null && file.length() > 157286400L) {
                            // 157286400 bytes is 150 × 1024 × 1024. Larger files are refused with
                            // a toast and are not uploaded.
                            util.showToast(util.getText(this, R.string.file_tip));
                            break;
                        }
                        // Compression runs on a worker thread because startCompress blocks until
                        // it is done. The dialog and the upload are posted back to the UI thread.
                        if (!TextUtils.isEmpty(path)) {
                            AutoVBRMode mode = new AutoVBRMode();
                            final LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                    .setVideoPath(path)
                                    .captureThumbnailsTime(1)
                                    .doH264Compress(mode)
                                    .setFramerate(0)
                                    .setScale(1.0f)
                                    .build();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress("", util.getText(GroupChatActivity.this, R.string.ys), -1);
                                        }
                                    });
                                    final OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            // The compressed output is uploaded while MSG_TYPE is
                                            // still 4 from the video tap, so it is named .mp4.
                                            putFile(onlyCompressOverBean.getVideoPath());
                                        }
                                    });
                                }
                            }).start();
                            break;
                        }
                        // Reached when no file path could be resolved for the chosen video.
                        Toast.makeText(this, "No access to video,Please rechoose", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_PERSON:
                    if (resultCode == RESULT_OK && data != null) {
                        String name = data.getStringExtra("name");
                        // 删除输入的@后再插入成员名
                        int selectionStart = mContentEd.getSelectionStart();
                        // Text "hi @" with the cursor at 4 loses the "@" at index 3. setContent
                        // then turns the trimmed "hi" into "hi@Bo ".
                        if (selectionStart >= 1) {
                            mContentEd.getText().replace(selectionStart - 1, selectionStart, "");
                        }
                        setContent(name);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the spinner once and reuses it. A positive theme id picks a theme, and the title
     * changes only when non-empty. The user cannot dismiss it, so hideProgress must always follow.
     */
    private void showProgress(String title, String message, int theme) {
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
        if (!StringUtils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Single player for voice clips, created in initViews and released in onDestroy.
     */
    private MediaPlayer player;
    private Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Each tick recomputes the countdown and re-posts itself a second later, so the loop
            // runs until message 1 is removed in onDestroy.
            if(msg.what==1) {
                getTime();
                timeHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Plays, pauses or resumes the voice clip at a CustomTextMessage's mUrl. The loaded clip is
     * remembered in path, so tapping it again pauses or resumes it. A different clip stops the old
     * one and routes audio by isPlay before loading.
     */
    @SuppressLint("WrongConstant")
    public void playVoice(MessageContent mm, final Message model){
        CustomTextMessage m = (CustomTextMessage)mm;
        if(m.mUrl.equals(path)){
            if(player.isPlaying()){
                player.pause();
            }else {
                player.start();
            }
        }else{
            path = null;
            try { // 语音消息播放
                if(player.isPlaying()){
                    player.stop();
                }
                // The earpiece route uses communication mode, turns the speaker off, and sets the
                // voice-call stream to its maximum volume. The loudspeaker route sets the music
                // stream to its current volume, which leaves the level unchanged.
                if (isPlay){
                    audioState.keep(audioManager);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                            0);
                }else{
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                            0);
                }
                player.reset();
                player.setDataSource(m.mUrl);
                // prepareAsync() loads the source off the UI thread. path is set only once the
                // source is ready, so a tap before then loads it again instead of starting it.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        path = m.mUrl;
                        mp.start();
                    }
                });
                player.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A clip that fails to load is not marked as heard.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return path == null;
            }
        });
        // After a clip plays to the end, its database record is updated with the message's
        // burntime and status "1". The time is parsed and printed again, so "05" is stored as "5".
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                String msgId = "" + model.getUId();
                String burntime = ((CustomTextMessage)mm).burntime;
                DbMsgModel dbMsgModel = dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, msgId);
                dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, msgId, "" + Integer.parseInt(burntime), "1", "");
            }
        });
    }
    /**
     * URL of the clip loaded in the player, or null while a new one is being prepared.
     */
    private String path = null;
    /**
     * Uploads a local file to the bucket. On success the file URL goes to updateHandler, which
     * sends it as a message. Without credentials it returns before showing any progress.
     */
    public void putFile(String path) {
        if (ossmodel == null || ossmodel.Credentials == null){
            return;
        }
        // The progress indicator is dismissed in both completion callbacks.
        util.showProgress();
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSS oss = new OSSClient(getApplicationContext(), "https://" + ossmodel.endpoint, credentialProvider, conf);
        // The object key is user_id followed by getName(). For example, user "u1" sending an image
        // gives "u1<millis>.png". Each upload keeps its own name so the success callback can
        // rebuild the same key.
        final String name = getName();
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, user_id + name, path);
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
                util.dismissProgress();

                String url = "https://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + user_id + name;
                // The OSS completion callbacks run off the UI thread, so the send is handed to
                // updateHandler instead of being done here.
                android.os.Message model = new android.os.Message();
                model.obj = url;
                model.what = 1;
                updateHandler.sendMessage(model);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                util.dismissProgress();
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
     * File name is the current time in milliseconds plus an extension chosen by MSG_TYPE: 2 gives
     * ".png", 3 gives ".mp3", and anything else ".mp4".
     */
    public String getName(){

        if(MSG_TYPE == 2)
            return System.currentTimeMillis() + ".png";
        else if(MSG_TYPE == 3)
            return System.currentTimeMillis() + ".mp3";
        else
            return System.currentTimeMillis() + ".mp4";
    }

    /**
     * Created on the main thread with the activity, so uploads that finish on other threads send
     * their message here on the main thread.
     */
    private Handler updateHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                String url = (String)msg.obj;
                sendMessageRy("", url);
            }
        };
    };

    /**
     * Applies group info: the title, the owner flag, and for is_burn "1" the ad request, jifenImg
     * and the countdown; otherwise both views are hidden. The title gets the member count only
     * when the member list has already arrived.
     */
    @SuppressLint("WrongConstant")
    public void initData() {
        if (infomodel != null) {
            title = infomodel.group_name;
            if (userAccount.user_id.equals(infomodel.owner))
                isOwner = "1";
            if (numberlist != null && numberlist.size() > 0)
                mTitleTv.setText(title + "(" + numberlist.size() + ")");
            if ("1".equals(infomodel.is_burn)) {
                mCore.getGroupAdv(new AdvHandler(this));
                jifenImg.setVisibility(View.VISIBLE);
                mTimeLayout.setVisibility(View.VISIBLE);

                // The countdown starts only when there is a deadline. getTime fills it at once,
                // and timeHandler then repeats it every second.
                if (!TextUtils.isEmpty(infomodel.deadline)) {
                    getTime();
                    timeHandler.sendEmptyMessage(1);
                }
            } else {
                mTimeLayout.setVisibility(View.GONE);
                jifenImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the ad image when there is one; otherwise hides the view.
     */
    public void initadv(){
        if (advModel != null && !TextUtils.isEmpty(advModel.image)){
            MyApplication.getInstance().imageLoader.displayImage(advModel.image, advImg);
            advImg.setVisibility(View.VISIBLE);
        }else{
            advImg.setVisibility(View.GONE);
        }
    }
    public static Uri geturi(Context context, Intent intent) {
        Uri uri = null;
        uri = intent.getData();
        String type = intent.getType();
        Log.i("-----cxl-----", type);
        if (uri.getScheme().equals("file") && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(dataIdx);
                }
                cur.close();
                if (index != 0) {
                    Uri uri_temp = Uri
                            .parse("content://media/external/images/media/"
                                    + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                        Log.i("urishi", uri.toString());
                    }
                }

            }
        }
        return uri;
    }
    /**
     * Reads the DATA column of the first row for the URI.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri,projection,null,null,null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Shows the time left until infomodel.deadline as two-digit day, hour, minute and second
     * fields. Both times go through the same second-resolution format, so milliseconds are
     * dropped. Any exception is swallowed and leaves the fields as they were.
     */
    public void getTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String now = df.format(new Date());// new Date()为获取当前系统时间
        try {
            Date d1 = df.parse(now);
            Date d2 = df.parse(infomodel.deadline);

            long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
            // A difference of 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as 01
            // 01 01 01.
            long days = diff / (1000 * 60 * 60 * 24);

            long hours = (diff - days * (1000 * 60 * 60 * 24))/(1000* 60 * 60);
            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
            long second = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000* 60))/(1000);

            if (days > 9) {
                dayTv.setText("" + days);
            }else{
                dayTv.setText("0" + days);
            }
            if (hours > 9) {
                hourTv.setText("" + hours);
            }else{
                hourTv.setText("0" + hours);
            }
            if (minutes > 9) {
                minTv.setText("" + minutes);
            }else{
                minTv.setText("0" + minutes);
            }
            if (second > 9) {
                secTv.setText("" + second);
            }else{
                secTv.setText("0" + second);
            }
            // Once the deadline is reached, the conversation is removed and, on success, the
            // screen closes.
            if (diff <= 0){
                RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        } catch (Exception e){

        }
    }


    /**
     * On API 23 and later, requests the camera and storage set when any of it is missing. Older
     * versions do nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void permissionCheckC() {
        if (Build.VERSION.SDK_INT >= 23 && !EasyPermissions.hasPermissions(this, PermissionManifestCamear)) {
            ActivityCompat.requestPermissions(this, PermissionManifestCamear, PERMISSIONS_REQUEST);
        }
    }

    /**
     * Requests the audio and storage set when any of it is missing. When it is already granted, or
     * below API 23, it probes the cameras instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void permissionCheckV() {
        if (Build.VERSION.SDK_INT >= 23){
            if (!EasyPermissions.hasPermissions(this, PermissionManifestAudio)) {
                ActivityCompat.requestPermissions(this, PermissionManifestAudio, PERMISSIONS_REQUEST);
            }else{
                setSupportCameraSize();
            }
        }else{
            setSupportCameraSize();
        }
    }

    /**
     * 获取Camera的支持尺寸
     */
    @SuppressLint("WrongConstant")
    private void setSupportCameraSize() {
        try {
            // Opening the back camera throws when it is missing, busy or blocked; a missing or busy
            // front camera changes nothing. The sizes collected are not used.
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            StringBuilder sBuilder = new StringBuilder();
            for (Camera.Size size : sizes) {
                sBuilder.append(size.height + "、");
            }
            //释放Camera
            camera.release();

            //前置摄像头支持尺寸
            try {
                Camera cameraF = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                List<Camera.Size> sizesF = cameraF.getParameters().getSupportedPreviewSizes();
                for (Camera.Size size : sizesF) {
                    sBuilder.append(size.height + "、");
                }
                // Each camera is released right after its sizes are read, so the recorder can open
                // it later.
                cameraF.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Permission = false;
        }
    }

    /**
     * Handles results for request code 1. When every permission is granted, only an empty runnable
     * is posted. Otherwise a dialog without a cancel button offers to open the app's system
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1){
            try {
                if(verifyPermissions(grantResults)){
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },2000);
                }else{
                    DeleteDialog firstDialog = new DeleteDialog(this);
                    firstDialog.getTvMember().setText(util.getText(this,R.string.setting_tip));
                    firstDialog.getTvSure().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent();
                            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            mIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(mIntent);
                        }
                    });
                    firstDialog.getTvCancel().setVisibility(View.GONE);
                    firstDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a delete popup anchored at v. The user's own messages are recalled for everyone and
     * then removed locally; other people's messages are only removed locally. Either way the list
     * reloads from the newest page, and the popup closes right after the tap, before the recall
     * answers.
     */
    public void recallMessage(final Message model, final boolean isSelf, View v){
        final DeletePopWindow deletePopWindow = new DeletePopWindow(GroupChatActivity.this,isSelf);
        deletePopWindow.getDeleteTv().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    RongIMClient.getInstance().recallMessage(model, "", new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                        @Override
                        public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                            deleteMsgById(model.getMessageId(), "" + model.getSentTime());
                            //删除界面上的消息
                            oldestMessageId = -1;
                            msgList.clear();
                            getHistoryMessages();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                } else {
                    deleteMsgById(model.getMessageId(), "" + model.getSentTime());
                    oldestMessageId = -1;
                    msgList.clear();
                    getHistoryMessages();
                }
                deletePopWindow.dismiss();
            }
        });
        deletePopWindow.showPopupWindow(v);
    }

    /**
     * Owner only. Reads the comma-separated user ids in bg_operation_id and asks the server to add
     * them to target_id. "12,,34" yields ["12","34"] because StringTokenizer skips empty tokens.
     * With no ids, no request is made.
     */
    public void addMemberMsg(io.rong.imlib.model.Message model){
        if ("1".equals(isOwner)) {
            MessageContent mm = model.getContent();
            if (mm instanceof CustomNotificationMessage) {
                List<String> list = new ArrayList<>();
                CustomNotificationMessage cnm = (CustomNotificationMessage) mm;
                String str = cnm.bg_operation_id;
                if (!TextUtils.isEmpty(str)) {
                    StringTokenizer st = new StringTokenizer(str, ",");
                    while (st.hasMoreTokens()) {
                        list.add(st.nextToken());
                    }
                }
                if (list != null && list.size() > 0) {
                    util.showProgress();
                    mCore.addCrowdNumber(userAccount.user_id, cnm.target_id, list, userAccount.token, new addCrowdHandler(this, model));
                }
            }
        }else{
            util.showToast(util.getText(this,R.string.ower_caozuo));
        }
    }

    /**
     * Owner only. Removes the message locally and reloads from the newest page.
     */
    public void hulvMsg(Message message) {
        if ("1".equals(isOwner)) {
            deleteMsgById(message.getMessageId(), "" + message.getSentTime());
            oldestMessageId = -1;
            msgList.clear();
            getHistoryMessages();
        }else{
            util.showToast(util.getText(this,R.string.ower_caozuo));
        }
    }

    /**
     * Sends a tag "2" notification to target_id, copying the target and operation fields from the
     * handled message, without push text. On success the original message is deleted and history
     * reloads from the newest page. Other content types are ignored.
     */
    public void sendMsg(final Message model){
        MessageContent mm = model.getContent();
        if (mm instanceof CustomNotificationMessage) {
            CustomNotificationMessage txtMessage = new CustomNotificationMessage();
            CustomNotificationMessage cnm = (CustomNotificationMessage) mm;
            txtMessage.target_id = cnm.target_id;
            txtMessage.operation_name = cnm.operation_name;
            txtMessage.operation_id = cnm.operation_id;
            txtMessage.be_operation_name = cnm.be_operation_name;
            txtMessage.mTag = "2";
            RongIMClient.getInstance().sendMessage(ConversationType.GROUP, cnm.target_id, txtMessage, null, "", new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                    //消息成功存到本地数据库的回调
                    util.dismissProgress();
                }

                @Override
                public void onSuccess(Message message) {
                    //消息发送成功的回调
                    util.dismissProgress();
                    // msgList is cleared before the reload so the deleted original no longer
                    // shows.
                    msgList.clear();
                    deleteMsgById(model.getMessageId(),""+ model.getSentTime());
                    oldestMessageId = -1;
                    getHistoryMessages();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    //消息发送失败的回调
                    util.dismissProgress();
                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Any single inserted "@" or full-width "＠" opens the member picker. The text is returned
     * unchanged, so the @ is inserted and later replaced when a member is picked. Longer inserts,
     * such as setContent's setText, do not match and so never reopen the picker.
     */
    private class MyInputFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")){
                goAt();
            }
            return source;
        }


    }

    public void addATMember(Message model){
        if (numberlist != null && numberlist.size() > 0){
            for (int i=0; i<numberlist.size(); i++){
                if (numberlist.get(i).user_id.equals(model.getSenderUserId())){
                    setContent(numberlist.get(i).name_in_group);
                }
            }
        }
    }

    public void setContent(String name){
        String temp = mContentEd.getText().toString().trim();
        if (!TextUtils.isEmpty(temp)) {
            if (!temp.contains("@" + name)) {
                temp = temp + "@" + name + " ";
                mContentEd.setText(temp);
                mContentEd.setSelection(temp.length());
            }
        }else{
            temp = "@" + name + " ";
            mContentEd.setText(temp);
            mContentEd.setSelection(temp.length());
        }
    }

    /**
     * When the reading equals the sensor's maximum range, nothing is near and audio goes to the
     * loudspeaker. Any smaller reading switches to the earpiece in communication mode.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float distance = sensorEvent.values[0];
        if (distance == mSensor.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
