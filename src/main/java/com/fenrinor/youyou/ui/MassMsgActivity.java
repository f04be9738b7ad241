/*
 * Broadcasts one message (text, image, voice or video) to every member in a list passed in by
 * intent, one member at a time. onCreate reads the target id and member list, asks for camera and
 * storage permissions, builds the views, and requests upload credentials, which ossHandler stores
 * in ossmodel. Media is picked or recorded, then passed to putFile, which uploads it to an OSS
 * bucket; on success it sets fileUrl and starts the send chain. mHandler and the sendMessageRy
 * callbacks step index through memList. State shared along the way: MSG_TYPE, content, fileUrl,
 * index, and the effect and time labels read at send time.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.fenrinor.youyou.Adapter.TabAdapter;
import com.fenrinor.youyou.Adapter.XiaoguoAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.ChatModel;
import com.fenrinor.youyou.model.MemberModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.recorder.AudioRecorderButton;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.UriUtil;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CycleWheelView;
import com.fenrinor.youyou.view.MyGridView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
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
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MassMsgActivity extends BaseActivity {
    /**
     * Static handle to the live instance. onCreate sets it and onDestroy clears it, so other code
     * can reach this screen while it is open.
     */
    public static MassMsgActivity mContext;

    private ImageView mBackImg;
    private ImageView mSettingImg;
    private TextView mTitleTv;
    private PullToRefreshListView listView;
    private ChatContentAdapter mAdapter;

    private ListView mListView;
    private EditText mContentEd;
    private Button sendBtn;
    private ImageView picImg;
    /**
     * Recorded duration as a string, set by the recorder finish listener. sendMessageRy copies it
     * into the message only when MSG_TYPE is 3.
     */
    public String voice_time;
    private ImageView videoImg;
    private LinearLayout mXGLayout;
    private TextView mTimeTv;
    private LinearLayout mXgTimeLayout;
    private LinearLayout mBottomLayout;
    private LinearLayout xiaoguoLayout;
    private MyGridView gridView;
    private AudioRecorderButton mVoiceImg;

    private List<ChatModel> list = new ArrayList<>();
    private UserAccount userAccount;


    /**
     * Messages shown by mAdapter. Entries are added only after a successful send or through
     * msgToModel.
     */
    private List<io.rong.imlib.model.Message> msgList = new ArrayList<>();
    private int oldestMessageId = -1;
    private int count = 20;
    private TextView mXiaoguoTv;
    private Conversation model;
    private MediaPlayer player;
    private Core mCore;
    /**
     * Stays null until ossHandler receives a reply with what 10012. Until then putFile returns
     * without uploading.
     */
    private OssModel ossmodel;
    /**
     * Replaced in onCreate by the serializable intent extra "data". It supplies both the
     * recipients of each broadcast and the tab row built by updateTabs.
     */
    private List<MemberModel> memList = new ArrayList<>();
    private TabAdapter mTabAdapter;
    private LinearLayout container;
    /**
     * Position in memList of the next recipient. It is reset to 0 before each broadcast and
     * advanced by one in both the success and the error send callbacks.
     */
    private int index = 0;
    /**
     * Wheel of the labels "0" to "60". Through setTv it writes the chosen label into mTimeTv,
     * whose text is later sent as the burn time.
     */
    private CycleWheelView xiaoguoTimeLayout;
    /**
     * Used both to build content Uris for files this screen creates and to recognise such Uris
     * later, in cropImage and showImage.
     */
    public final static String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    private Uri mUriForFile;
    /**
     * Request codes for startActivityForResult. onActivityResult routes on these values, so each
     * must stay distinct from the others and from RECORD_CUSTOM_VIDEO and 2000.
     */
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int PICK_IMAGE_REQUEST = 817;
    private static final int CROP_IMAGE_REQUEST = 819;
    private static final int VIDEO_REQUEST = 820;
    private static final int PERMISSIONS_REQUEST = 1;
    public static final int RECORD_CUSTOM_VIDEO = 2;
    /**
     * Folder for camera and crop output files. createImageFile creates it on first use when
     * external storage is mounted.
     */
    public final static String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/";
    /**
     * Path of the last file named by createImageFile. showImage uploads this path rather than the
     * Uri it decoded.
     */
    private String picturePath;
    public String user_id;
    /**
     * Kind of message in progress: 1 text, 2 image, 3 voice, 4 video, set when the user starts an
     * action. It is read again when the upload names its file and when each send builds its
     * message, rather than being kept per upload.
     */
    public int MSG_TYPE;
    /**
     * Payload of the current broadcast. A text send clears fileUrl, and an upload success clears
     * content, so exactly one of them carries data.
     */
    private String content;
    private String fileUrl;
    /**
     * Single-chat target id from the intent extra "userid". The adapter, read receipts and the
     * one-to-one senders use it; broadcasts use the ids in memList instead.
     */
    private String userid;

    /**
     * Permission checks run before the views are built, and the credential request runs only after
     * initViews.
     */
    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_mass_msg);
        userid = getIntent().getStringExtra("userid");
        memList =(List<MemberModel>)getIntent().getSerializableExtra("data");
        mContext = this;
        judgePermission();
        // initViews must come before the credential request below, because it assigns mCore,
        // userAccount and user_id, which that call reads.
        initViews();
        setListener();
        // 拉取OSS对象存储的上传验证参数
        mCore.getOssParams(user_id, userAccount.token, new ossHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Most controls report to this activity's onClick. The voice button gets its own listeners
     * because it records on a long press.
     */
    private void setListener() {
        mBackImg.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        picImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        mXGLayout.setOnClickListener(this);
        mXgTimeLayout.setOnClickListener(this);
        mVoiceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.showToast(util.getText(MassMsgActivity.this, R.string.long_click_send_voice));
            }
        });
        // Reads the time label as the maximum recording length. An empty label gives 0; a label of
        // "15" gives setMaxTime(15). It then marks the button ready and prepares the audio
        // manager. Returning false reports the long press as not consumed.
        mVoiceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String s = mTimeTv.getText().toString();
                int time = 0;
                if (!TextUtils.isEmpty(s)){
                    time = Integer.parseInt(s);
                }
                mVoiceImg.setMaxTime(time);
                mVoiceImg.mReady = true;
                mVoiceImg.mAudioManage.prepareAudio();
                return false;
            }
        });
        // A finished recording is not sent through sendVoiceMessage. It is uploaded like other
        // media, and after the upload succeeds it is broadcast as type 3 with the recorded
        // duration.
        mVoiceImg.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(int time, String path) {
                MSG_TYPE = 3;
                voice_time = time+"";
                putFile(path);
            }
        });

    }

    /**
     * Releases the player. The static handle is cleared only if it still points to this instance,
     * so a newer instance's handle is not wiped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null){
            player.stop();
            player.release();
            player = null;
        }
        if (mContext == this){
            mContext = null;
        }
    }


    /**
     * Rebuilds the tab row from scratch. Every child view is created by the adapter with a null
     * convertView and added in adapter order.
     */
    private void updateTabs() {
        mTabAdapter.setData(memList);
        container.removeAllViews();
        int size = mTabAdapter.getCount();
        for (int i = 0; i < size; i++) {
            View view = mTabAdapter.getView(i, null, container);
            container.addView(view);
        }

    }


    /**
     * Order matters: the account fields are set before anything reads them, the adapter is
     * attached before init configures the loading labels, and mListView is taken from the
     * pull-to-refresh wrapper before the adapter is given it for scrolling.
     */
    @SuppressLint("WrongConstant")
    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        user_id = userAccount.user_id;
        player = new MediaPlayer();
        container = (LinearLayout) findViewById(R.id.tab_container);
        mTabAdapter = new TabAdapter(this,memList);
        updateTabs();
        mAdapter = new ChatContentAdapter(this, msgList,userid);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(util.getText(this, R.string.sendsms));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mSettingImg = (ImageView) findViewById(R.id.title_setting_img);
        mSettingImg.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.listview_chat);
        listView.setAdapter(mAdapter);
        init();

        mListView = listView.getRefreshableView();
        mAdapter.setListView(mListView);
        mContentEd = (EditText) findViewById(R.id.edittext_content);
        sendBtn = (Button) findViewById(R.id.send_btn);

        mVoiceImg = (AudioRecorderButton) findViewById(R.id.chat_voice_img);
        picImg = (ImageView) findViewById(R.id.chat_pic_img);
        videoImg = (ImageView) findViewById(R.id.chat_video_img);
        mXiaoguoTv = (TextView) findViewById(R.id.chat_xiaoguo_tv);
        mXGLayout = (LinearLayout) findViewById(R.id.chat_xiaoguo_layout);
        mXgTimeLayout = (LinearLayout) findViewById(R.id.chat_time_layout);
        mTimeTv = (TextView) findViewById(R.id.chat_time_tv);
        gridView = (MyGridView) findViewById(R.id.xiaoguo_gridview);
        // Six effect labels for the grid. A tapped cell's tag text becomes mXiaoguoTv's text,
        // which is sent as the burn effect, and the tap closes the panel.
        List<String> list = new ArrayList<>();
        list.add(util.getText(this, R.string.xg_hp));
        list.add(util.getText(this, R.string.xg_xp));
        list.add(util.getText(this, R.string.xg_pl));
        list.add(util.getText(this, R.string.xg_hm));
        list.add(util.getText(this, R.string.xg_ss));
        list.add(util.getText(this, R.string.xg_sd));
        XiaoguoAdapter adapter = new XiaoguoAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = (String) view.getTag(R.layout.item_xiaoguo_layout);
                mXiaoguoTv.setText(s);
                xiaoguoLayout.setVisibility(View.GONE);
            }
        });
        mBottomLayout = (LinearLayout) findViewById(R.id.chat_bottome_layout);
        xiaoguoLayout = (LinearLayout) findViewById(R.id.xiaoguo_layout);
        xiaoguoTimeLayout = (CycleWheelView) findViewById(R.id.xiaoguo_time_layout);
        List<String> list1 = new ArrayList<>();
        // Inclusive bound, so the wheel holds 61 labels, "0" through "60".
        for (int i = 0;i <= 60;i++){
            list1.add(i + "");
        }
        xiaoguoTimeLayout.setLabels(list1);
        xiaoguoTimeLayout.setAlphaGradual(1.0f);
        xiaoguoTimeLayout.setCycleEnable(true);
        xiaoguoTimeLayout.setBackgroundResource(R.drawable.blue_bg);
        xiaoguoTimeLayout.setTv(mTimeTv);
        xiaoguoTimeLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String payloadtag = (String) view.getTag(R.layout.item_cyclewheel);
            }
        });
    }



    /**
     * Pauses rather than stops, so playVoice can resume the same URL without reloading it.
     */
    public void stopVoice(){
        if (player != null){
            if (player.isPlaying())
                player.pause();
        }
    }



    /**
     * Sets the same loading string as the pull, refreshing and release label, for both the header
     * (start) proxy and the footer (end) proxy.
     */
    private void init() {
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util
                .getText(this, R.string.listview_header_hint_loading));
        startLabels.setRefreshingLabel(util
                .getText(this, R.string.listview_header_hint_loading));
        startLabels.setReleaseLabel(util
                .getText(this, R.string.listview_header_hint_loading));
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels
                .setPullLabel(util
                        .getText(this, R.string.listview_header_hint_loading));
        endLabels
                .setRefreshingLabel(util
                        .getText(this, R.string.listview_header_hint_loading));
        endLabels.setReleaseLabel(util
                .getText(this, R.string.listview_header_hint_loading));
    }

    /**
     * Dispatches on the view identity. Each media branch sets MSG_TYPE before opening its picker,
     * because the later upload and send read that field.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View ev) {
        super.onClick(ev);
        // Back also finishes the screen held in MassMsgOneActivity.mContext.
        if (ev == mBackImg) {
            // Back also finishes the screen held in MassMsgOneActivity.mContext, so both screens
            // of this flow close together.
            if (MassMsgOneActivity.mContext != null) {
                MassMsgOneActivity.mContext.finish();
            }
            finish();
        } else if (ev == mSettingImg) {
            Intent intent = new Intent(this,SingChatSetActivity.class);
            intent.putExtra("userid",userid);
            startActivity(intent);
        } else if (ev == sendBtn){
            // MSG_TYPE is set even when the trimmed text is empty and the branch returns early.
            // Whitespace-only input counts as empty.
            MSG_TYPE = 1;
            if (TextUtils.isEmpty(mContentEd.getText().toString().trim())){
                util.showToast(util.getText(this, R.string.send_content_empty));
                return;
            }
            // The progress spinner stays up until the send callbacks reach the end of memList.
            // fileUrl is cleared and index reset before the first handler message starts the
            // chain.
            util.showProgress();
            content = mContentEd.getText().toString().trim();
            fileUrl = "";
            index = 0;
            mHandler.sendEmptyMessage(1);
        } else if (ev == mVoiceImg){
            // 语音通过长按录制发送
        } else if (ev == picImg){
            MSG_TYPE = 2;
            choosePic();
        } else if (ev == videoImg){
            MSG_TYPE = 4;
            choosevideo();
        } else if (ev == mXGLayout){
            if (xiaoguoLayout.getVisibility() == View.VISIBLE){
                xiaoguoLayout.setVisibility(View.GONE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_normal_img);
            } else {
                xiaoguoLayout.setVisibility(View.VISIBLE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_pressed_img);
            }

        } else if (ev == mXgTimeLayout){
            // Same toggle for the time wheel, with the time label's background swapped alongside.
            if (xiaoguoTimeLayout.getVisibility() == View.VISIBLE){
                xiaoguoTimeLayout.setVisibility(View.GONE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_normal_img);

            } else {
                xiaoguoTimeLayout.setVisibility(View.VISIBLE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_pressed_img);
            }

        }
    }

    /**
     * Sends a read receipt to the single-chat target, using the given message time as the receipt
     * timestamp.
     */
    public void readMsg(long time){
        RongIMClient.getInstance().sendReadReceiptMessage(Conversation.ConversationType.PRIVATE,userid,time);
    }

    /**
     * Sends to memList one member at a time. The message's what is ignored: each message sends the
     * current content and fileUrl to memList.get(index). The next message is posted only from the
     * send callback, so each send waits for the previous one to end. The handler is created on
     * the main thread, so messages posted from upload or IM callbacks are handled there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (index < memList.size()){
                sendMessageRy(content,fileUrl,memList.get(index).user_id);
            }
        }
    };

    /**
     * Builds one CustomTextMessage from the screen's current state: the time label as burntime,
     * the effect label as burneffect, and MSG_TYPE as mType. The sender's account is attached as
     * user info.
     */
    public void sendMessageRy(String content,String mUrl,String targetId) {
        CustomTextMessage message = new CustomTextMessage();
        message.burntime = mTimeTv.getText().toString();
        message.burneffect = mXiaoguoTv.getText().toString();
        message.mType = MSG_TYPE+"";
        message.content = content;
        // Only voice messages carry a real duration; every other type sends "0".
        if (MSG_TYPE == 3){
            message.voice_time = voice_time;
        } else {
            message.voice_time = "0";
        }
        message.mUrl = mUrl;
        UserInfo userInfo = new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar));
        message.setUserInfo(userInfo);
        // Push text is "来自 <nickname> 的" plus a kind. Non-empty content always picks the text
        // kind, whatever MSG_TYPE is. Otherwise type 2 picks image, type 3 picks voice, and any
        // other value picks video. For example, after a video upload content is "" and MSG_TYPE is
        // 4, which gives the video kind.
        String str = "来自 " + userAccount.nickname + " 的";
        if (!TextUtils.isEmpty(content)){
            str += "文字消息";
        } else {
            if (MSG_TYPE == 2){
                str += "图片消息";
            } else if (MSG_TYPE == 3){
                str += "语音消息";
            } else {
                str += "视频消息";
            }
        }
        // The built push string goes in as push content and the text content as push data. Media
        // sends pass an empty content string there.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, message, str, content, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                // 判断是否已发给所有成员
                index = index + 1;
                // Example with three members: index 0 succeeds and becomes 1, which posts the next
                // send; 1 becomes 2 and posts again; after the third success index is 3 and equals
                // the size. Only then is the input cleared, the spinner dismissed and this last
                // message added to msgList, so the list shows one entry per broadcast.
                if (index < memList.size()){
                    mHandler.sendEmptyMessage(1);
                } else {
                    mContentEd.setText("");
                    fileUrl="";
                    util.dismissProgress();
                    msgList.add(message);
                    mAdapter.setData(msgList);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mAdapter.getCount());
                }

            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                // The failure is shown, and the broadcast goes on with the next member.
                util.showToast(util.getText(MassMsgActivity.this, R.string.wifi_error));
                // If the last member fails, the spinner is dismissed, but nothing is added to the
                // list and the input keeps its text.
                index = index + 1;
                if (index < memList.size()){
                    mHandler.sendEmptyMessage(1);
                } else {
                    util.dismissProgress();
                }
            }
        });
    }


    /**
     * Offers a local video picker, whose result arrives as VIDEO_REQUEST, or the small-video
     * recorder configured below.
     */
    private void choosevideo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(util.getText(this, R.string.photo));
        builder.setPositiveButton(util.getText(this, R.string.local), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent arg1 = new Intent();
                arg1.setType("video/*");
                arg1.setAction(Intent.ACTION_GET_CONTENT);
                arg1.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(arg1,
                        util.getText(MassMsgActivity.this, R.string.photo)), VIDEO_REQUEST);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(this, R.string.record), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 拿到选定的时间值
                String s = mTimeTv.getText().toString();
                int time = 0;
                if (!TextUtils.isEmpty(s)){
                    // The time label is in seconds and the recorder takes milliseconds, so "10"
                    // becomes 10000. An empty label leaves 0 as the maximum, while the minimum
                    // stays 1000 ms.
                    time = Integer.parseInt(s) * 1000;
                }
                MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                        .fullScreen(true)// 是否全屏
                        .smallVideoWidth(0)
                        .smallVideoHeight(480)
                        .recordTimeMax(time)// 最长录制时间
                        .recordTimeMin(1 * 1000)// 最短录制时间
                        .maxFrameRate(20)
                        .videoBitrate(580000)
                        .captureThumbnailsTime(1)
                        .build();

                // The recorder is given this class name as the place to return. onActivityResult
                // uploads a recorded path in two cases: RECORD_CUSTOM_VIDEO, which reads
                // "videoPath", and 2000 with result 1000, which reads "video_uri".
                MediaRecorderActivity.goSmallVideoRecorder(MassMsgActivity.this, MassMsgActivity.class.getName(), config);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Marks the message read in its status and in the IM store (with no callback), then appends it
     * to the list and scrolls to the end.
     */
    public void msgToModel(io.rong.imlib.model.Message message, boolean flag) {
        message.getReceivedStatus().setRead();
        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(),message.getReceivedStatus(),null);
        msgList.add(message);
        mAdapter.setData(msgList);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount());

    }

    // 发送语音消息
    private void sendVoiceMessage(String path,int time){
        // Goes only to the single-chat target. The extra is the effect and time labels joined by a
        // comma, for example "label,5". Errors are ignored.
        VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.parse(path),time);
        voiceMessage.setExtra(mXiaoguoTv.getText().toString() + "," + mTimeTv.getText().toString());

        voiceMessage.setUserInfo(new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar)));
        String str = "来自 " + userAccount.nickname + " 的语音消息";
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userid, voiceMessage, str, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    // 发送图片消息
    public void sendPic(Bitmap sourceBitamp) {
        // 原图和缩略图存到缓存目录
        File mFile = new File(getCacheDir(),"source.jpg");
        // Both cache files have fixed names, so each call overwrites the previous source and
        // thumbnail.
        File mThumb = new File(getCacheDir(), "thumb.jpg");

        // The source image is written as JPEG at quality 100, the thumbnail below at quality 60.
        try {
            mFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(mFile);
            sourceBitamp.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.close();
            Matrix matrix = new Matrix();
            // Fits the image inside 160x160 while keeping its aspect ratio. An 800x600 source
            // scales by 0.2, giving a 160x120 thumbnail.
            matrix.setRectToRect(new RectF(0.0f, 0.0f, sourceBitamp.getWidth(), sourceBitamp.getHeight()), new RectF(0.0f, 0.0f, 160.0f, 160.0f), Matrix.ScaleToFit.CENTER);
            Bitmap mThumbBitmap = Bitmap.createBitmap(sourceBitamp, 0, 0, sourceBitamp.getWidth(), sourceBitamp.getHeight(), matrix, true);
            mThumb.createNewFile();
            FileOutputStream fos1 = new FileOutputStream(mThumb);
            mThumbBitmap.compress(Bitmap.CompressFormat.JPEG,60,fos1);
            fos1.close();
        } catch (IOException e) {
            // An IOException is only printed; the image message is still built from whatever the
            // two files hold.
            e.printStackTrace();
        }

        ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(mThumb), Uri.fromFile(mFile));
        imageMessage.setExtra(mXiaoguoTv.getText().toString() + "," + mTimeTv.getText().toString());
        UserInfo userInfo = new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar));
        imageMessage.setUserInfo(userInfo);
        // Sends to the single-chat target with empty push content and push data. Only a success
        // adds the message to the list.
        RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, userid, imageMessage, "", "", new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
                Log.i("cxl","onAttached" + message.getSenderUserId());
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                Log.i("cxl","onError" + errorCode.getMessage());
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                Log.i("cxl","onSuccess" + message.getSenderUserId());
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {
                Log.i("cxl","onProgress" + i);
            }
        });
    }

    // 发送文件消息
    private void sendFileMessage(FileMessage fileMessage){
        // A null message does nothing. Otherwise it is wrapped in a Message for the single-chat
        // target, and the effect and time extra is set on that wrapper rather than on the content.
        if (fileMessage == null) {
            return;
        }

        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(userid, Conversation.ConversationType.PRIVATE, fileMessage);
        message.setExtra(mXiaoguoTv.getText().toString() + "," + mTimeTv.getText().toString());
        UserInfo ui = new UserInfo(userAccount.user_id, userAccount.nickname, Uri.parse(userAccount.avatar));
        // Sent as a media message. Only a success updates the list; errors, cancels and progress
        // are ignored.
        RongIMClient.getInstance().sendMediaMessage(message,null,null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                msgList.add(message);
                mAdapter.setData(msgList);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mAdapter.getCount());
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onCanceled(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {

            }
        });
    }

    /**
     * Checks camera, write-storage and read-storage permissions, and does nothing if all three are
     * granted.
     */
    private void judgePermission(){
        try {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int checkCallPhonePermission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkCallPhonePermission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED
                    || checkCallPhonePermission1 != PackageManager.PERMISSION_GRANTED
                    || checkCallPhonePermission2 != PackageManager.PERMISSION_GRANTED) {
                boolean permission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                boolean permission1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean permission2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                final int per_request = 1;
                // The Snackbar explanation appears only when the rationale flag is true for all
                // three permissions; otherwise the request is made at once. per_request is 1, the
                // same value as PERMISSIONS_REQUEST, so the results reach
                // onRequestPermissionsResult's handled branch.
                if (permission && permission1 && permission2) {
                    Snackbar.make(getWindow().getDecorView(), util.getText(this, R.string.photo_album_qx), Snackbar.LENGTH_INDEFINITE)
                            .setAction(util.getText(this, R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(
                                            MassMsgActivity.this,
                                            new String[]{
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                            per_request);
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            per_request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void capturePicture() {
        // Nothing happens when no camera app resolves the intent or when createImageFile returns
        // null because storage is not mounted.
        Intent picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 拍照的确认一下
        if (picture.resolveActivity(getPackageManager()) != null){
            // 拿到File对象，高版本需通过FileProvider生成Uri
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (imageFile != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lollipop and later get a FileProvider content Uri; older versions get a
                    // plain file Uri.
                    mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, imageFile);
                } else {
                    mUriForFile = Uri.fromFile(imageFile);
                }

                // With EXTRA_OUTPUT set, the camera writes to that Uri. The Uri is therefore kept
                // in mUriForFile for onActivityResult to read back.
                picture.putExtra(MediaStore.EXTRA_OUTPUT,mUriForFile);
                startActivityForResult(picture,CAPTURE_IMAGE_REQUEST);
            }
        }

    }

    // 选择拍照或者相册
    private void choosePic(){
        // Album leads to pickPicture and photo leads to capturePicture. Both paths end in an
        // upload through putFile.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * The picked image is not cropped: onActivityResult resolves it to an absolute path and
     * uploads that path directly.
     */
    public void pickPicture() {
        // 选择一张图片
        Intent picture = new Intent();
        picture.setType("image/*");
        picture.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(picture, util.getText(this, R.string.select_pic)), PICK_IMAGE_REQUEST);
    }
    /**
     * Returns at once for a null Uri. Otherwise it opens a system crop activity with a 1:1 ratio
     * and 250x250 output written to mUriForFile, with the result arriving as CROP_IMAGE_REQUEST.
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri inputImage) {
        // 裁切图片
        if (inputImage == null) {
            return;
        }

        Uri input = inputImage;
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 使用FileProvider和content，多应用间共享私有目录文件
            if(!input.getAuthority().equals(FILE_PROVIDER_AUTHORITY)){
                // A Uri from another authority is first copied into a file of this app, so the
                // crop app can be granted access to it. If the copy throws, the original Uri is
                // used.
                try {
                    File imageFile = createImageFile();
                    Uri output = FileProvider.getUriForFile(this,FILE_PROVIDER_AUTHORITY, imageFile);

                    FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), input, output);
                    input = output;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        intent.setDataAndType(input, "image/*");

        //添加额外的标记
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//读权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//写权限

        //设置为可裁切
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);

        // 传入false，不直接返回bitmap，结果写入 MediaStore.EXTRA_OUTPUT 指定的Uri
        intent.putExtra("return-data", false);

        // On Lollipop and later each crop gets a fresh output file. Every activity that resolves
        // the crop intent is granted read and write access to both the input and the output Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (imageFile != null) {
                mUriForFile = FileProvider.getUriForFile(this,FILE_PROVIDER_AUTHORITY, imageFile);

                // 借助FileProvider生成的Uri来指定目录，授予权限
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    //授予目录临时共享权限
                    grantUriPermission(packageName, input, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

        } else {
            // 低版本由createImageFile设置mUriForFile
            try {
                createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The crop app writes its result to this Uri, and the CROP_IMAGE_REQUEST case passes the
        // same field to showImage.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent,CROP_IMAGE_REQUEST);

    }


    /**
     * 生成jpg格式的图片文件
     *
     * @return 图片文件，Sdcard不存在时为null
     * @throws IOException 生成失败时异常
     */
    private File createImageFile() throws IOException {
        // Returns null when external storage is not mounted; callers then skip their capture or
        // crop output.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(IMAGE_HEAD_FILE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is the current time in milliseconds, giving IMAGE_HEAD_FILE_PATH followed
            // by "<millis>.jpg". Only the File object is made here, not the file itself, and
            // picturePath is set as a side effect.
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".jpg";
            File emptyFile = new File(picturePath);

            // Below Lollipop, this method also sets mUriForFile, which capturePicture and
            // cropImage rely on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(emptyFile);
            }

            return emptyFile;
        } else {
            return null;
        }
    }

    /**
     * Own-authority Uris are decoded through a file descriptor; any other Uri is decoded from its
     * encoded path.
     */
    private void showImage(Uri pictureUri) {
        Bitmap photo = null;
        try {
            if(FILE_PROVIDER_AUTHORITY.equals(pictureUri.getAuthority())){
                ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(pictureUri, "r");

                if (descriptor != null) {
                    FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                    if (fileDescriptor != null) {
                        photo = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                    descriptor.close();
                }
            } else {
                photo = BitmapFactory.decodeFile(pictureUri.getEncodedPath());
            }

            // Re-encodes the decoded bitmap as JPEG at quality 75 into memory.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            baos.toByteArray();

            // 上传图片文件
            if (!TextUtils.isEmpty(picturePath)) {
                // Uploads the path last set by createImageFile, not the decoded Uri. Any
                // exception, including a failed decode, is printed and the upload is skipped. The
                // finally block always recycles a decoded bitmap.
                putFile(picturePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This case does not check resultCode; it uploads whenever data is present.
            case RECORD_CUSTOM_VIDEO:
                // 录制的小视频
                if (data != null) {
                    putFile(data.getStringExtra("videoPath"));
                }
                break;
            case MassMsgActivity.CAPTURE_IMAGE_REQUEST:
                // The camera returns no data when EXTRA_OUTPUT is set, so the saved mUriForFile is
                // used instead.
                if (resultCode == RESULT_OK) {
                    if (mUriForFile != null) {
                        // 拍照结果保存在 mUriForFile 指向的文件
                        showImage(mUriForFile);
                    }
                }
                break;
            case MassMsgActivity.PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri picUri = data.getData();
                        String path = UriUtil.getImageAbsolutePath(MassMsgActivity.this, picUri);
                        putFile(path);

                    }
                }
                break;
            case MassMsgActivity.CROP_IMAGE_REQUEST:
                // 裁切结果保存在 mUriForFile
                MassMsgActivity.this.showImage(mUriForFile);
                break;
            case VIDEO_REQUEST:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    final Uri fileUri = data.getData();
                    // This assigns the shared path field, which playVoice also uses to tell
                    // whether the same voice URL is being played again.
                    path = util.getPathByUri4kitkat(this, fileUri);

                    // A "file" scheme Uri is parsed directly; otherwise the resolved path is used.
                    // When neither gives a file, the length counts as 0 and passes the size check.
                    File file = null;
                    //查看是否是URI格式
                    if (fileUri.toString().indexOf("file")==0){

                        try {
                            file = new File(new URI(fileUri.toString()));
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }else if (path != null){
                        //根据地址创建文件
                        file = new File(path);
                    }
                    // The limit is 1024*1024*150 = 157286400 bytes. A larger file shows a toast
                    // and is neither compressed nor uploaded.
                    long length = file != null ? file.length() : 0;
                    if(length>1024*1024*150){
                        util.showToast(util.getText(this, R.string.file_tip));
                        return;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        AutoVBRMode mode = new AutoVBRMode();
                        final LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                .setVideoPath(path)
                                .captureThumbnailsTime(1)
                                .doH264Compress(mode)// 视频压缩率由这个决定
                                .setFramerate(0)
                                .setScale(1.0f)
                                .build();

                        // Compression blocks, so it runs on a worker thread. The spinner is shown,
                        // then hidden together with the upload of the compressed path, each posted
                        // back to the UI thread. A theme of -1 selects the default dialog.
                        Thread compressThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MassMsgActivity.this.showProgress("",util.getText(MassMsgActivity.this, R.string.ys), -1);
                                    }
                                });
                                final OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MassMsgActivity.this.hideProgress();
                                        putFile(onlyCompressOverBean.getVideoPath());
                                    }
                                });
                            }
                        });
                        compressThread.start();
                    } else {
                        Toast.makeText(this, "No access to video,Please rechoose", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2000:
                if (resultCode == 1000) {
                    // Reached only with result code 1000; the returned "video_uri" string is
                    // uploaded.
                    putFile(data.getStringExtra("video_uri"));

                }
            break;
        }
    }

    private ProgressDialog mProgressDialog;

    /**
     * Creates the dialog once and reuses it. A theme above 0 uses the themed constructor. The
     * dialog cannot be cancelled by touch or back, and a title is set only when non-empty, so an
     * earlier title stays.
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

    /**
     * Safe to call before the dialog exists; it then does nothing.
     */
    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    // 处理Android6.0权限回调
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the request code used by judgePermission. If any permission is denied, a
        // settings hint is shown as a toast.
        if (MassMsgActivity.PERMISSIONS_REQUEST == requestCode){
            try {
                if (verifyPermissions(grantResults)){
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);
                } else {
                    Toast.makeText(this, util.getText(this, R.string.setting_tip), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 检测是否所有的权限都已经授权
     * @param grantResults
     * @return
     */
    public boolean verifyPermissions(int[] grantResults) {
        // An empty result array, which is what a cancelled request returns, counts as not granted.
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
     * The same URL as path toggles between pause and resume, which pairs with stopVoice pausing
     * rather than stopping. A new URL stops and resets the player, then loads and starts it
     * synchronously.
     */
    public void playVoice(final MessageContent content, final io.rong.imlib.model.Message model) {
        CustomTextMessage message = (CustomTextMessage)content;
        if (message.mUrl.equals(path)){
            if (player.isPlaying()){
                player.pause();
            } else {
                player.start();
            }
        } else {
            path = message.mUrl;
            try {
                if (player.isPlaying()){
                    player.stop();
                }
                player.reset();
                player.setDataSource(path);
                player.prepare();
                player.start();
            } catch (IOException e) {
                // Clearing path after a failed load makes the next tap on the same URL try loading
                // again instead of toggling.
                path = null;
                e.printStackTrace();
            }
        }
        // The listener is replaced on every call. When playback ends, the database entry keyed by
        // this message's sent time is updated with status "2" and the current time.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DBService.getInstance(MassMsgActivity.this).updateMsgByTime(Constant.TYPE_SINGLE_CHAT,model.getSentTime()+"","","2",util.getCurrentTime() + "");
            }
        });
    }
    /**
     * Last source handed to the player, or the path resolved for a picked video; null after a
     * failed load.
     */
    private String path = null;



    /**
     * Holds the activity only weakly, so a pending credentials reply does not keep a finished
     * screen in memory.
     */
    static class ossHandler extends Handler {
        private WeakReference<MassMsgActivity> yiref;

        public ossHandler(MassMsgActivity cont) {
            yiref = new WeakReference<MassMsgActivity>(cont);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MassMsgActivity cont = yiref.get();
            // The global spinner is dismissed even when the activity is already gone.
            util.dismissProgress();
            if (cont == null) {
                return;
            }
            // A reply with what 10012 carries the OssModel under the bundle key "data". Any other
            // reply shows msg.obj as a toast.
            if (msg.what == 10012) {
                cont.ossmodel = (OssModel)msg.getData().get("data");
            } else {
                util.showToast((String) msg.obj);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Does nothing until credentials have arrived. Each call builds a new client from the
     * temporary token, with 15 s timeouts, at most 5 concurrent requests and 2 retries.
     */
    public void putFile(String path) {
        if (ossmodel == null || ossmodel.Credentials == null) {
            return;
        }

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, conf);
        // 构造上传请求
        // Each upload keeps its own name, so its callback builds the URL of that upload.
        final String name = getName();
        // The object key is user_id followed directly by the generated name, with no separator:
        // user_id "42" and name "123.png" give "42123.png".
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, user_id + name, path);
        // 异步上传时可以设置进度回调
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
                // The URL host is the bucket, a dot and the endpoint. The path is the same user_id
                // + name key used for the upload.
                fileUrl = "http://" +ossmodel.bucket+"."+ossmodel.endpoint+"/"+user_id+name;
                // An upload success always broadcasts media: content is cleared so the push text
                // picks the media kind, index restarts at 0, and the chain goes through mHandler
                // so the sends run on the main thread.
                content = "";
                index = 0;
                mHandler.sendEmptyMessage(1);
            }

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
                // The failure toast is posted to the UI thread. No broadcast starts, so fileUrl
                // keeps its previous value.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        util.showToast(util.getText(MassMsgActivity.this, R.string.wifi_error));
                    }
                });
            }
        });
    }

    /**
     * The extension follows MSG_TYPE: 2 gives png, 3 gives wav, any other value gives mp4. For
     * example, type 3 at time 1000 ms gives "1000.wav".
     */
    public String getName(){

        if (MSG_TYPE == 2){
            return System.currentTimeMillis() + ".png";
        } else if (MSG_TYPE == 3){
            return System.currentTimeMillis() + ".wav";
        } else {
            return System.currentTimeMillis() + ".mp4";
        }

    }
}
