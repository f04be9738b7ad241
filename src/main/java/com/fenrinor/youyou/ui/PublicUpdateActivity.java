/*
 * Composes and publishes a post: a title, text, up to nine uploaded images, one voice clip, one
 * video, a burn effect and time, a visibility choice, a share flag and a retention deadline.
 * onCreate requests upload credentials through Core.getOssParams, and ossHandler stores them in
 * ossmodel; putFile uploads nothing before that. Each media action sets MSG_TYPE before its upload
 * starts; getName picks the file extension from MSG_TYPE, and the updateHandler field reads it
 * again to decide where the returned URL goes. The publish button validates the form and passes
 * everything to Core.publicUpdate, whose reply is handled by the static updateHandler class.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.Adapter.XiaoguoAdapter;
import com.fenrinor.youyou.Adapter.publicUpdatePicAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.recorder.AudioRecorderButton;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CycleWheelView;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.widget.TimePopWindow;
import com.fenrinor.youyou.widget.XiaoguoPopWindow;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks through onClick, which overrides BaseActivity's, and long clicks on the video and
 * voice layouts through onLongClick, which switches the screen into edit mode.
 */
public class PublicUpdateActivity extends BaseActivity implements View.OnLongClickListener {
    private EditText mUpdateTitleTv;
    private TextView mEditTv;
    private ImageView mBackImg;
    private EditText mContentTv;
    private AudioRecorderButton mVoiceImg;
    private ImageView picImg,videoImg;
    private TextView mXiaoguoTv,mTimeTv;
    private LinearLayout mStatusLayout,mShareLayout,mYouxiaoqiLayout;
    private TextView mStatusTv,mShareTv,mYouxiaoqiTv;
    private Button mPublicBtn;
    private MyGridView gridView;
    private XiaoguoAdapter xgAdapter;
    private XiaoguoPopWindow xiaoguoPopWindow;
    /**
     * Each dialog field is reassigned every time its dialog is opened, so the option listeners
     * inside can dismiss the instance that is currently showing.
     */
    public Dialog wksDialog,shareDialog,validateDialog;
    private TimePopWindow timePopWindow;
    private UserAccount userAccount;
    public String user_id;
    private Core mCore;

    private FrameLayout voidLayout,videoLayout;
    private ImageView videoDeleteImg,voiceDeleteImg;
    private TextView voidTv;

    private publicUpdatePicAdapter picAdapter;
    private OssModel ossmodel;
    /**
     * URLs of uploaded images in upload order; the same list instance is handed to picAdapter. The
     * nine-image cap is enforced by the picImg size check and by the selector maximum of 9 minus
     * the current size.
     */
    public List<String> picUrl = new ArrayList<>();
    private List<TimeModel> timeList;
    /**
     * Visibility code sent on publish: "1" from the first option of the who-can-see dialog, "2"
     * from the second (paired with whitelist), "3" from the third (paired with blacklist).
     */
    public String visibility = "1";
    /**
     * Share flag sent on publish: "1" after choosing the shareable option, "0" otherwise; choosing
     * visibility "2" forces it back to "0".
     */
    public String flag_share = "0";
    /**
     * Retention deadline in seconds, as text. The default 43200 is 12 × 3600, the same value as
     * the 12-hour entry in timeList; the permanent entry stores 0.
     */
    public String deadline = "43200";
    /**
     * Copied from the effect and time labels when publish is pressed, just before the request is
     * built.
     */
    public String burn_icon;
    public String burn_time;
    private LinearLayout mContentLayout;
    /**
     * Kind of the upload in flight: 2 image, 3 voice, 4 video. getName and the updateHandler field
     * treat any value other than 2 or 3 as video.
     */
    public  int MSG_TYPE;
    /**
     * Empty or null means no voice clip: the voice button then records without asking, and publish
     * does not count it as content.
     */
    public String mVoiceUrl; //说说语音
    /**
     * Set to "" by the delete icon, which TextUtils.isEmpty treats the same as null when
     * publishing or choosing a video.
     */
    public String mVideoUrl;

    /**
     * Requested together in permissionCheck when any one of them is missing on API 23 and above.
     */
    private final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int PERMISSIONS_REQUEST = 1;


    /**
     * mName holds the object name from the latest putFile call and is read again in its success
     * callback to build the URL; mSeconds is the recorded voice length shown in voidTv.
     */
    private String mName,mSeconds;
    /**
     * Built once when the class loads; the trailing slash lets createImageFile append a file name
     * directly.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/"; //拍照照片存储位置
    /**
     * Request codes for the image selector, camera and crop; onActivityResult switches on them,
     * while the video recorder and UpdateSelectActivity come back under the literal codes 2000,
     * 3000 and 4000.
     */
    private static final int PICK_IMAGE_REQUEST = 817;
    private static final int CAPTURE_IMAGE_REQUEST = 818;//相机请求码
    private static final int CROP_IMAGE_REQUEST = 819;//裁剪请求码
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider"; //此常量值需要和清单文件中的authorities一致
    /**
     * Request code for the system video picker; its result is compressed before it is uploaded.
     */
    private static final int VIDEO_REQUEST = 820;
    public static final int RECORD_CUSTOM_VIDEO = 2;
    /**
     * Target Uri for the camera or crop output. Set by capturePicture, by cropImage, and below
     * Lollipop also as a side effect of createImageFile; read back when those results return.
     */
    private Uri mUriForFile;
    /**
     * Path of the file most recently named by createImageFile; every successful call replaces it
     * with a new timestamped name.
     */
    private String picturePath;
    /**
     * Member lists returned by UpdateSelectActivity under requests 3000 and 4000; both lists are
     * sent with every publish, whatever the visibility.
     */
    private List<String> whitelist = new ArrayList<>();
    private List<String> blacklist = new ArrayList<>();

    /**
     * Set to false once the user confirms the replace-voice dialog and back to true after the next
     * voice upload succeeds, so each replacement asks once.
     */
    private boolean isTipVoice = true; //是否提示录制语音

    /**
     * True while the delete icons are showing; mirrored into picAdapter and toggled by the
     * long-click handlers and mEditTv.
     */
    private boolean isEdit = false; //是否是编辑状态

    /**
     * Created with the activity, so it runs on the main thread. It receives what == 1 from
     * putFile's success callback with the public URL in obj, and MSG_TYPE decides whether the URL
     * joins picUrl, becomes the voice URL or becomes the video URL.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                String url = (String) msg.obj;
                if(MSG_TYPE == 2){//图片
                    // Images picked as a batch upload one at a time, each success starting the
                    // next. With three paths, index 0 starts in onActivityResult, successes move
                    // it to 1 and then 2, and the third success makes index 3, which is not below
                    // 3, so the list is cleared and index reset.
                    if(paths != null && paths.size() > 0){
                        index++;
                        if(index < paths.size()) {
                            putFile(paths.get(index));
                        }else{
                            paths.clear();
                            index = 0; //重置为0
                        }
                    }
                    // Because the next image starts only after this one succeeds, picUrl keeps the
                    // order of the selection. Camera and crop uploads reach this point with paths
                    // empty or null and are simply appended.
                    picUrl.add(url);
                    picAdapter.setDate(picUrl);
                    picAdapter.notifyDataSetChanged();
                    gridView.setVisibility(View.VISIBLE);
                }else if(MSG_TYPE == 3){//语音
                    isTipVoice = true;
                    // mSeconds was stored by the recorder's onFinish before this upload began.
                    mVoiceUrl = url;
                    voidTv.setText(mSeconds);
                    voidLayout.setVisibility(View.VISIBLE);
                }else{
                    // Any MSG_TYPE other than 2 or 3 lands here, which is 4 for videos.
                    mVideoUrl = url;
                    videoLayout.setVisibility(View.VISIBLE);
                    // getNetVideoBitmap reads the uploaded video over the network on a background
                    // thread, and the thumbnail is set on the main thread once it is ready.
                    final String videoUrl = mVideoUrl;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = getNetVideoBitmap(videoUrl);
                            PublicUpdateActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the thumbnail if mVideoUrl was replaced or cleared
                                    // while the frame was being read, so an older video's frame
                                    // does not overwrite the current one.
                                    if (videoUrl.equals(mVideoUrl)) {
                                        showVideoImg.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    };
    /**
     * Position in paths of the image upload currently in flight.
     */
    private int index = 0 ;
    /**
     * Checked before the voice, picture and video actions; setSupportCameraSize is the only place
     * that changes it.
     */
    private boolean Permission = true; //相机等权限是否可用
    /**
     * Local file paths from the image selector, consumed in order by the handler field's upload
     * chain.
     */
    private List<String> paths;
    private ArrayList<String> mResults = new ArrayList<>();
    private ImageView showVideoImg;
    /**
     * File path resolved from the picked video's Uri; an empty result stops the upload with a
     * toast.
     */
    private String path = null;

    /**
     * initViews must run first: setListener attaches to the views it finds, and the credential
     * request uses the user_id and account token it loads. Credentials arrive later in ossHandler,
     * so a media upload started before then is dropped by putFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_update);
        initViews(); //初始化视图
        setListener(); //设置监听事件
        permissionCheck();
        mCore.getOssParams(user_id,userAccount.token,new ossHandler(this));
    }

    /**
     * Most views route clicks to this activity's onClick; the grid, the voice button and the
     * recorder-finish callback get their own listeners below.
     */
    private void setListener(){
        mBackImg.setOnClickListener(this);
        mStatusLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mYouxiaoqiLayout.setOnClickListener(this);
        mPublicBtn.setOnClickListener(this);
        picImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        mXiaoguoTv.setOnClickListener(this);
        mTimeTv.setOnClickListener(this);
        videoDeleteImg.setOnClickListener(this);
        voiceDeleteImg.setOnClickListener(this);
        videoLayout.setOnLongClickListener(this);
        voidLayout.setOnLongClickListener(this);
        mEditTv.setOnClickListener(this);

        // A long press on an image enters the same edit mode as onLongClick.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                isEdit = true;
                videoDeleteImg.setVisibility(View.VISIBLE);
                voiceDeleteImg.setVisibility(View.VISIBLE);
                picAdapter.setEdit(isEdit);
                picAdapter.notifyDataSetChanged();
                setUnEnabled();
                mEditTv.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // Recording is armed only while Permission holds. Without a voice URL it starts directly;
        // with one, the first long press asks for confirmation, and a later long press after
        // confirming records a replacement.
        mVoiceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(Permission) {
                    if (TextUtils.isEmpty(mVoiceUrl)) {//防止重复录音
                        // The maximum recording length follows the burn time in mTimeTv, capped at
                        // 30 seconds: "60" gives 30, "8" gives 8, an empty label gives 0. The
                        // wheel offers only whole numbers from 1 to 180, which parseInt accepts.
                        String s1 = mTimeTv.getText().toString();
                        int seconds;
                        if (!TextUtils.isEmpty(s1)) {
                            seconds = Integer.parseInt(s1);
                        } else {
                            seconds = 0;
                        }
                        if (seconds > 30) { //阅后即焚时间大于30秒
                            seconds = 30;
                        }
                        mVoiceImg.setMaxTime(seconds);
                        // mReady and prepareAudio arm the button's recorder; the blue icon marks
                        // recording, and onFinish restores the plain icon.
                        mVoiceImg.mReady = true;
                        mVoiceImg.mAudioManage.prepareAudio();
                        mVoiceImg.setImageResource(R.mipmap.icon_yuyin_blue_img);
                    }else {
                        if(isTipVoice){
                            final DeleteDialog dialog = new DeleteDialog(PublicUpdateActivity.this);
                            dialog.getTvMember().setText(util.getText(PublicUpdateActivity.this,R.string.publish_update_voice_tip));
                            dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming does not record yet; it only clears the prompt so
                                    // the next long press takes the branch below.
                                    isTipVoice = false;
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }else{
                            String s1 = mTimeTv.getText().toString();
                            int seconds;
                            if (!TextUtils.isEmpty(s1)) {
                                seconds = Integer.parseInt(s1);
                            } else {
                                seconds = 0;
                            }
                            if (seconds > 30) { //阅后即焚时间大于30秒
                                seconds = 30;
                            }
                            mVoiceImg.setMaxTime(seconds); //设置最大阅后即焚时间
                            mVoiceImg.mReady = true;
                            mVoiceImg.mAudioManage.prepareAudio();
                            mVoiceImg.setImageResource(R.mipmap.icon_yuyin_blue_img);
                        }
                    }
                }

                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // Called when recording stops. An empty path produces no upload; otherwise MSG_TYPE 3
        // makes getName use .mp3 and the handler store the result as the voice URL.
        mVoiceImg.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onFinish(int seconds, String voiceFilePath) {
                mVoiceImg.setImageResource(R.mipmap.icon_yuyin_img);
                if(!TextUtils.isEmpty(voiceFilePath)) {
                    MSG_TYPE = 3;
                    mSeconds = seconds + "";
                    putFile(voiceFilePath);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view == mBackImg){
            finish();
        }else if(view == mStatusLayout){
            createWhocanseeDialog();
        }else if(view == mShareLayout){
            createShareDialog();
        }else if(view == mYouxiaoqiLayout){
            createValidateDialog();
        }else if(view == mPublicBtn){
            // A title is required; after that at least one of text, voice, video or an image must
            // be present. Example: a title with empty text and no media shows the content toast
            // and stops, while the same title with one uploaded image passes.
            String title = mUpdateTitleTv.getText().toString().trim();
            if(TextUtils.isEmpty(title)){
                util.showToast(util.getText(PublicUpdateActivity.this,R.string.publish_title_tip));
                return;
            }
            String content = mContentTv.getText().toString().trim();
            boolean isEditString = !TextUtils.isEmpty(content);
            boolean isHasContent = isEditString;
            if(!TextUtils.isEmpty(mVoiceUrl)){ //语音也算作是有说说内容
                isHasContent = true;
            }
            if(!TextUtils.isEmpty(mVideoUrl)){//视频也算作是有说说内容
                isHasContent = true;
            }
            if(picUrl == null || picUrl.size() < 1){
                if(!isHasContent){
                    util.showToast(util.getText(PublicUpdateActivity.this,R.string.publish_content_tip));
                    return;
                }
            }
            // The effect label is turned into a number by util.getBurn2int, while the burn time is
            // sent as the label text. The progress shown here is dismissed by the static
            // updateHandler when the reply arrives.
            burn_icon = mXiaoguoTv.getText().toString();
            burn_time = mTimeTv.getText().toString();
            util.showProgress();
            // new updateHandler(this) names the static class, not the field of the same name;
            // mVideoUrl and mVoiceUrl may still be null or empty when nothing was uploaded.
            mCore.publicUpdate(user_id,userAccount.token,mUpdateTitleTv.getText().toString().trim(),
                    mContentTv.getText().toString().trim(),mVideoUrl,mVoiceUrl,picUrl,visibility,flag_share,
                    deadline,util.getBurn2int(burn_icon),burn_time,whitelist,blacklist,new updateHandler(this));
        }else if (view == picImg){
            if(Permission) {
                // Nine is the image cap; choosePic passes the remaining room on to the selector.
                if (picUrl.size() < 9) {
                    MSG_TYPE = 2;
                    choosePic();
                } else {
                    util.showToast(util.getText(PublicUpdateActivity.this, R.string.publish_pic_tip));
                }
            }
        }else if(view == videoImg){
            if(Permission){
                // One video is kept, so an existing one needs confirmation before a new pick or
                // recording replaces it. MSG_TYPE is set to 4 before choosevideo because the
                // upload itself happens later, in onActivityResult.
                if(!TextUtils.isEmpty(mVideoUrl)){
                    final DeleteDialog dialog = new DeleteDialog(PublicUpdateActivity.this);
                    dialog.getTvMember().setText(util.getText(PublicUpdateActivity.this,R.string.publish_video_tip));
                    dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MSG_TYPE = 4;
                            choosevideo();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    MSG_TYPE = 4;
                    choosevideo();
                }
            }

        }else if(view == mXiaoguoTv){
            xiaoguoPopWindow.showPopupWindow(mXiaoguoTv);
        }else if(view == mTimeTv){
            timePopWindow.showPopupWindow(mTimeTv);
        }else if(view == videoDeleteImg){
            // Clearing to "" removes the video from the post; the delete icons are visible only in
            // edit mode.
            mVideoUrl = "";
            videoDeleteImg.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        }else if(view == voiceDeleteImg){
            mVoiceUrl = "";
            voiceDeleteImg.setVisibility(View.GONE);
            voidLayout.setVisibility(View.GONE);
        }else if(view == mEditTv){
            // Leaves edit mode, undoing what onLongClick did.
            isEdit = false;
            videoDeleteImg.setVisibility(View.GONE);
            voiceDeleteImg.setVisibility(View.GONE);
            picAdapter.setEdit(isEdit);
            picAdapter.notifyDataSetChanged();
            setEnabled();
            mEditTv.setVisibility(View.GONE);
        }
    }

    /**
     * Enters edit mode: shows both delete icons, tells picAdapter to show its edit state, disables
     * the form controls so no new upload or publish can start, and shows mEditTv as the way out.
     * Returns true so the long press is consumed.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onLongClick(View view) {
        isEdit = true;
        videoDeleteImg.setVisibility(View.VISIBLE);
        voiceDeleteImg.setVisibility(View.VISIBLE);
        picAdapter.setEdit(isEdit);
        picAdapter.notifyDataSetChanged();
        setUnEnabled();
        mEditTv.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Re-enables the same eleven controls that setUnEnabled disables; the two lists must be
     * changed together.
     */
    public void setEnabled(){
        mUpdateTitleTv.setEnabled(true);
        mContentTv.setEnabled(true);
        mVoiceImg.setEnabled(true);
        picImg.setEnabled(true);
        videoImg.setEnabled(true);
        mXiaoguoTv.setEnabled(true);
        mTimeTv.setEnabled(true);
        mStatusLayout.setEnabled(true);
        mShareLayout.setEnabled(true);
        mYouxiaoqiLayout.setEnabled(true);
        mPublicBtn.setEnabled(true);
    }

    public void setUnEnabled(){
        mUpdateTitleTv.setEnabled(false);
        mContentTv.setEnabled(false);
        mVoiceImg.setEnabled(false);
        picImg.setEnabled(false);
        videoImg.setEnabled(false);
        mXiaoguoTv.setEnabled(false);
        mTimeTv.setEnabled(false);
        mStatusLayout.setEnabled(false);
        mShareLayout.setEnabled(false);
        mYouxiaoqiLayout.setEnabled(false);
        mPublicBtn.setEnabled(false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // picAdapter starts with the picUrl list instance; later updates also pass the list again
        // through setDate.
        picAdapter = new publicUpdatePicAdapter(PublicUpdateActivity.this,picUrl);

        // Retention choices: half an hour (1800 s), each hour from 1 to 24, then 36, 48, 60 and 72
        // hours, and a last entry with time 0 for permanent, 30 entries in all. For example i = 36
        // gives 129600 seconds, which createValidateDialog writes into deadline.
        timeList = new ArrayList<>();
        TimeModel minute = new TimeModel();
        minute.mName = util.getText(PublicUpdateActivity.this,R.string.half_hour);
        minute.time = 1800;
        timeList.add(minute);
        //1小时到24小时的选择，24小时到3天的选择
        for(int i = 1;i <= 72;i++){
            TimeModel timeModel = new TimeModel();
            timeModel.mName = i + util.getText(PublicUpdateActivity.this,R.string.update_hour);
            timeModel.time = i * 3600;
            if(i <= 24){
                timeList.add(timeModel);
            }else if(i > 24 && i % 12 == 0){
                timeList.add(timeModel);
            }
        }

        TimeModel yongjiu = new TimeModel();
        yongjiu.mName = util.getText(PublicUpdateActivity.this,R.string.yongjiu);
        yongjiu.time = 0;
        timeList.add(yongjiu);

        // The account loaded here supplies the user_id and token used by both Core calls, and
        // user_id also prefixes every uploaded object name.
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        user_id = userAccount.user_id;
        mEditTv = (TextView) findViewById(R.id.title_edit_tv);
        mEditTv.setText(util.getText(PublicUpdateActivity.this,R.string.sure));
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(util.getText(PublicUpdateActivity.this,R.string.publish));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mUpdateTitleTv = (EditText) findViewById(R.id.update_title_ed);
        mContentTv = (EditText) findViewById(R.id.update_content_ed);
        mVoiceImg = (AudioRecorderButton) findViewById(R.id.chat_voice_img);
        picImg = (ImageView) findViewById(R.id.chat_pic_img);
        videoImg = (ImageView) findViewById(R.id.chat_video_img);
        mXiaoguoTv = (TextView) findViewById(R.id.chat_xiaoguo_tv);
        mTimeTv = (TextView) findViewById(R.id.chat_time_tv);
        mStatusLayout = (LinearLayout) findViewById(R.id.item_update_status_layout);
        mStatusTv = (TextView) findViewById(R.id.item_update_status_tv);
        mShareLayout = (LinearLayout) findViewById(R.id.item_update_share_layout);
        mShareTv = (TextView) findViewById(R.id.item_update_share_tv);
        mYouxiaoqiLayout = (LinearLayout) findViewById(R.id.item_update_youxiaoqi_layout);
        mYouxiaoqiTv = (TextView) findViewById(R.id.item_update_youxiaoqi_tv);
        mPublicBtn = (Button) findViewById(R.id.public_btn);
        gridView = (MyGridView) findViewById(R.id.gridview);
        gridView.setAdapter(picAdapter);
        voidLayout = (FrameLayout) findViewById(R.id.voice_layout);
        ImageView voiceImg = (ImageView) findViewById(R.id.voice_img);
        voidTv = (TextView) findViewById(R.id.voice_tv);
        videoLayout = (FrameLayout) findViewById(R.id.vido_layout);
        showVideoImg = (ImageView) findViewById(R.id.vido_img);

        // Six effect labels for the popup grid; tapping one copies its name, read from the item
        // view's tag, into mXiaoguoTv, which publish later converts with util.getBurn2int.
        List<String> xiaoguoList = new ArrayList<>();
        xiaoguoList.add(util.getText(PublicUpdateActivity.this,R.string.xg_hp));
        xiaoguoList.add(util.getText(PublicUpdateActivity.this,R.string.xg_xp));
        xiaoguoList.add(util.getText(PublicUpdateActivity.this,R.string.xg_pl));
        xiaoguoList.add(util.getText(PublicUpdateActivity.this,R.string.xg_hm));
        xiaoguoList.add(util.getText(PublicUpdateActivity.this,R.string.xg_ss));
        xiaoguoList.add(util.getText(PublicUpdateActivity.this,R.string.xg_sd));
        xgAdapter = new XiaoguoAdapter(PublicUpdateActivity.this,xiaoguoList);
        xiaoguoPopWindow = new XiaoguoPopWindow(PublicUpdateActivity.this);
        MyGridView gridview = xiaoguoPopWindow.getGridview();
        gridview.setAdapter(xgAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String mName = (String) view.getTag(R.layout.item_xiaoguo_layout);
                mXiaoguoTv.setText(mName);
                xiaoguoPopWindow.dismiss();
            }
        });

        // Burn-time wheel values in seconds: 4 to 30 in steps of one, 40 to 180 in steps of ten,
        // then 1, 2 and 3 at the end, 45 values in all. With cycling on, 1, 2 and 3 sit between
        // 180 and 4 as the wheel wraps.
        List<String> minuteList = new ArrayList<>();
        for(int i = 4;i <= 180;i++){
            if(i <= 30){ //最小时间为4秒
                minuteList.add(i+"");
            }else{
                if(i % 10 == 0){ //i是10的倍数
                    minuteList.add(i+"");
                }
            }
        }
        minuteList.add(1+"");
        minuteList.add(2+"");
        minuteList.add(3+"");
        timePopWindow = new TimePopWindow(PublicUpdateActivity.this,minuteList);
        CycleWheelView gridview1 = timePopWindow.getGridview();
        gridview1.setAlphaGradual(1.0f);
        gridview1.setCycleEnable(true);
        gridview1.setBackgroundResource(R.drawable.blue_bg);
        // The wheel is given mTimeTv, which voice and video recording read as their length limit.
        gridview1.setTv(mTimeTv);

        videoDeleteImg = (ImageView) findViewById(R.id.vido_delete_img);
        voiceDeleteImg = (ImageView) findViewById(R.id.voice_delete_img);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
    }

    /**
     * 选择视频的方式
     */
    private void choosevideo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(util.getText(PublicUpdateActivity.this,R.string.photo));
        builder.setPositiveButton(util.getText(PublicUpdateActivity.this,R.string.local), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent i_pic = new Intent();
                i_pic.setType("video/*");
                i_pic.setAction(Intent.ACTION_GET_CONTENT);
                i_pic.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(i_pic,util.getText(PublicUpdateActivity.this,R.string.photo)), VIDEO_REQUEST);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(PublicUpdateActivity.this,R.string.record), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recording limit in milliseconds from the burn time, capped at 20 seconds: "8"
                // gives 8000, "60" gives 60000 which becomes 20000, an empty label gives 0.
                String s1 = mTimeTv.getText().toString();
                int a;
                if (!TextUtils.isEmpty(s1)) {
                    a = Integer.parseInt(s1)*1000;
                } else {
                    a = 0;
                }
                if (a >= 20000) { //录制视频时间大于20秒
                    a = 20000;
                }
                // Recorder settings: full screen, height 480, at least one second long, up to 20
                // frames per second.
                MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                        .fullScreen(true)
                        .smallVideoWidth(0)
                        .smallVideoHeight(480)
                        .recordTimeMax(a)
                        .recordTimeMin(1000)
                        .maxFrameRate(20)
                        .videoBitrate(580000)
                        .captureThumbnailsTime(1)
                        .build();
                // onActivityResult handles the recording under request 2000, expecting result code
                // 1000 and the file path in the "video_uri" extra.
                MediaRecorderActivity.goSmallVideoRecorder(PublicUpdateActivity.this, PublicUpdateActivity.class.getName(),
                        config);

                dialog.dismiss();
            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.show();
    }

    /**
     * 调用系统的相机
     */
    private void capturePicture() {
        // Does nothing when no camera app can handle the intent, or when createImageFile returns
        // null because storage is not mounted.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                //处理Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the camera gets a content Uri from this app's
                    // FileProvider; earlier versions get a plain file Uri. mUriForFile is kept so
                    // onActivityResult can pass it to showImage.
                    mUriForFile = FileProvider.getUriForFile(this,
                            FILE_PROVIDER_AUTHORITY,
                            photoFile);
                } else {
                    mUriForFile = Uri.fromFile(photoFile);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);

                startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST);
            }
        }
    }

    /**
     * 选择照片的方式
     */
    private void choosePic(){
        // Album opens the multi-image selector limited to the remaining room; camera calls
        // capturePicture. Both results come back through onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(util.getText(PublicUpdateActivity.this,R.string.upload_pic));
        builder.setPositiveButton(util.getText(PublicUpdateActivity.this,R.string.album), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Remaining slots: with four images uploaded, the selector allows up to five more.
                int num = 9 - picUrl.size();
                Intent intent = new Intent(PublicUpdateActivity.this, ImagesSelectorActivity.class);
                intent.putExtra("selector_max_image_number", num);
                intent.putExtra("selector_min_image_size", 100000);
                intent.putExtra("selector_show_camera", false);
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(PublicUpdateActivity.this,R.string.photo), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                capturePicture();
                dialog.dismiss();
            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.show();
    }

    /**
     * 选择图片
     */

    public void pickPicture() {
        // Uses the generic image chooser under PICK_IMAGE_REQUEST; that branch of onActivityResult
        // reads the "selector_results" extra.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, util.getText(PublicUpdateActivity.this,R.string.select_pic)), PICK_IMAGE_REQUEST);
    }

    /**
     * 裁剪图片
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri uri) {

        // Sends the image to a crop activity for a 1:1 crop scaled to 250 by 250, writing the
        // result to a new file whose Uri is kept in mUriForFile. A null Uri does nothing.
        if (uri == null) {
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        //先获取图片的路径，重新使用provider获取对应路径的Uri

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a Uri from another provider is first copied into a file under
            // this app's FileProvider, so that the crop activity can be granted access to it
            // below.
            if (!uri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                    Uri imageUri = FileProvider.getUriForFile(this,
                            FILE_PROVIDER_AUTHORITY,
                            imageFile);//通过FileProvider的方式创建的File的Uri
                    FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), uri, imageUri);

                    uri = imageUri;
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File outFile = null;
            try {
                outFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outFile != null) {
                mUriForFile = FileProvider.getUriForFile(this,
                        FILE_PROVIDER_AUTHORITY,
                        outFile);

                //添加权限
                List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // A FileProvider Uri cannot be opened by other apps without a grant, so both the
                // input and the output Uri are granted to each activity that can handle the crop
                // intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else {
            try {
                // Below Lollipop the return value is not needed: createImageFile itself sets
                // mUriForFile to a file Uri, which becomes the crop output.
                createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        intent.putExtra("noFaceDetection", true);//有人脸时，不使用人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, CROP_IMAGE_REQUEST);
    }

    /**
     * 创建图片文件
     */
    private File createImageFile() throws IOException {
        // Returns null when external storage is not mounted. It only names the file: the folder is
        // created if missing, but the image is written later by the camera, the crop activity or
        // showImage. The name is the current time in milliseconds plus ".png".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File folder = new File(IMAGE_HEAD_FILE_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Create an image file name
            String timeName = System.currentTimeMillis() + "";
            picturePath = IMAGE_HEAD_FILE_PATH + timeName + ".png";
            File image = new File(picturePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(image);
            }
            return image;
        }
        return null;
    }


    /**
     * 显示图片
     */
    private void showImage(Uri uri) {
        // Reads the size of the file at picturePath, decodes the image from the Uri at a reduced
        // size, re-encodes it as PNG into a new file and uploads that file.
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取图片尺寸
        options.inJustDecodeBounds = true;
        // This bounds-only pass must read picturePath before createImageFile below replaces it
        // with a new name.
        bitmap = BitmapFactory.decodeFile(picturePath, options);

        int width = options.outWidth;//原始宽度
        int height = options.outHeight;//原始高度
        // The sample size is the smaller of the two ratios: a 3000 by 4000 image gives min(6, 5) =
        // 5; an image under 480 wide gives 0, which BitmapFactory treats as 1.
        int scale = Math.min(width / 480, height / 800);
        //设置好缩放比例后，加载图片进内容，用来显示
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        try {
            // Uris from this app's provider are opened through the content resolver; other Uris
            // are decoded from their path.
            if (FILE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    if (fd != null) {
                        bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                    }
                    pfd.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(uri.getEncodedPath(), options);
            }
            // A fresh name gives the re-encoded copy its own file. PNG is lossless, so the quality
            // argument 10 has no effect.
            createImageFile();
            FileOutputStream stream = new FileOutputStream(picturePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                stream.flush();
            } finally {
                stream.close();
            }
            if(!TextUtils.isEmpty(picturePath)) {
                // The upload reads the file from disk, so recycling the bitmap in finally does not
                // affect it.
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
     * Routes each returned result to an upload or a list update. Requests 2000, 3000 and 4000 come
     * from the recorder and UpdateSelectActivity, which report success with result code 1000
     * instead of RESULT_OK.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2000: //录制视频返回
                if (resultCode == 1000) {
                    // MSG_TYPE is already 4 from the video button, so this upload is stored as the
                    // video.
                    putFile(data.getStringExtra("video_uri"));
                }
                break;
            case CAPTURE_IMAGE_REQUEST: //照相
                if (resultCode == RESULT_OK){
                    // mUriForFile was set by capturePicture before the camera opened.
                    if (mUriForFile != null) {
                        showImage(mUriForFile);
                    }
                }
                break;
            case PICK_IMAGE_REQUEST: //图片
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The selector returns a list of local file paths. Uploads start from
                        // paths.get(index), which is reset to 0 for each new pick.
                        paths = data.getStringArrayListExtra("selector_results");
                        index = 0;
                    }
                }

                // Starts the first upload; the handler field chains the rest.
                if(paths != null && paths.size() > 0){
                    putFile(paths.get(index));
                }
                break;
            case CROP_IMAGE_REQUEST: //裁剪
                // showImage uses the picturePath and mUriForFile that cropImage prepared.
                showImage(mUriForFile);
                break;
            case VIDEO_REQUEST: //选取视频
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri geturi = data.getData();// 得到uri，后面就是将uri转化成file的过程。

                        path = util.getPathByUri4kitkat(PublicUpdateActivity.this,geturi);


                        File file = null;
                        if(geturi.toString().indexOf("file") == 0){
                            try {
                                file = new File(new URI(geturi.toString()));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }else if(!TextUtils.isEmpty(path)){
                            file = new File(path);
                        }
                        long fileSize = file != null ? file.length() : 0;
                        // The limit is 150 × 1024 × 1024 = 157286400 bytes.
                        if(fileSize > 150 * 1024 * 1024){  //文件大于150M
                            util.showToast(util.getText(PublicUpdateActivity.this,R.string.file_tip));
                            return;
                        }

                        // The compressor works from a file path, so a Uri that could not be mapped
                        // to one ends in the toast below.
                        if (!TextUtils.isEmpty(path)) {
                            //压缩视频
                            AutoVBRMode mode = new AutoVBRMode();
                            // Compression runs on a worker thread; the progress display and the
                            // upload are posted back to the main thread.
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
                                    PublicUpdateActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress();
                                        }
                                    });
                                    // startCompress returns once compression has finished, and the
                                    // compressed file's path, not the original, is uploaded.
                                    final OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                                    PublicUpdateActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            putFile(onlyCompressOverBean.getVideoPath());
                                        }
                                    });
                                }
                            }).start();

                        }else{
                            // Duration 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(PublicUpdateActivity.this,"No access to video,Please rechoose",0).show();
                        }
                    }
                }
                break;
            case 3000: //部分可见
                if(resultCode == 1000){
                    // The returned list replaces the previous selection as a whole.
                    whitelist = data.getStringArrayListExtra("data");
                }
                break;
            case 4000: //不给谁看
                if(resultCode == 1000){
                    blacklist = data.getStringArrayListExtra("data");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only denials are acted on: a denied camera permission runs the camera probe, whose failure
     * turns Permission off. When everything is granted, the probe is not run from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            setSupportCameraSize();
                        }else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            //用户拒绝录音授权
                        }
                    }
                }
                break;
            }
        }
    }


    /**
     * True only when there is at least one result and every result is granted; an empty array
     * returns false.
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
     * 上传文件
     */
    public void putFile(String uploadFilePath) {

        // Uploads one file to the bucket named in ossmodel using its temporary credentials, under
        // the object name user_id followed by getName(). Until the credentials arrive, the call
        // returns without uploading or showing progress.
        if(ossmodel == null || ossmodel.Credentials == null){//oss参数未返回时不上传
            return;
        }
        util.showProgress();

        // A new client is built for every upload from the stored credentials, with 15-second
        // timeouts and up to two retries.
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId,
                ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        //该类中包括了各种超时时长和OKhttp请求的最大并发数等配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, provider, conf);
        //初始化PutObjectRequest
        mName = getName();
        // The object name depends on MSG_TYPE at this moment: for user "42" and an image it is
        // "42", then 16 random characters, then ".png".
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, user_id + mName, uploadFilePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {//进度显示
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // Success is forwarded to the handler field as message 1 so that view updates run on the
        // main thread; the URL is made of the bucket, the endpoint and the object name.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                util.dismissProgress();

                String picUrl = "http://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + user_id + mName;

                Message msg = new Message();
                msg.obj = picUrl;
                msg.what = 1;
                updateHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // On failure, only the progress is dismissed and no message is sent, so in a batch
                // the handler does not move on to the next image.
                util.dismissProgress();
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
     * 获取名字
     */
    public String getName() {
        // Picks the extension by upload kind: 2 gives .png, 3 gives .mp3, anything else .mp4.
        if (MSG_TYPE == 2) {
            return random_string() + ".png";
        } else if (MSG_TYPE == 3) {
            return random_string() + ".mp3";
        } else {
            return random_string() + ".mp4";
        }
    }

    /**
     * 获取随机数方法
     */
    public String random_string() {
        // Builds 16 characters, each picked uniformly from the 48-character set below; Math.random
        // stays below 1, so the index runs from 0 to 47.
        String chars = "ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678";
        String res = "";
        for (int i = 0; i < 16; i++) {
            int id = (int) Math.floor(Math.random() * chars.length());
            res += chars.charAt(id);
        }
        return res;
    }

    //oss
    static class ossHandler extends Handler {
        /**
         * Holds the activity weakly so a late reply does not keep a finished activity alive. Code
         * 10012 carries the OssModel in the Bundle under "data"; any other code carries a message
         * string shown as a toast. Progress is dismissed even when the activity is gone.
         */
        private WeakReference<PublicUpdateActivity> activityRef;

        public ossHandler(PublicUpdateActivity activity) {
            activityRef = new WeakReference<PublicUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {            //handleMessage用于接收分线程传过来的数据
            PublicUpdateActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                Bundle b = msg.getData(); // 得到Bundle对象
                OssModel ossmodel = (OssModel) b.get("data");
                activity.ossmodel = ossmodel;
            }else{
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }


    /**
     * 删除列表图片
     */
    public void deletePic(String uri){
        // Removes the first entry equal to the given URL and redraws the grid; an unknown URL
        // leaves the list unchanged.
        picUrl.remove(uri);
        picAdapter.setDate(picUrl);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 根据视频的URL获取该网络视频的第一帧图
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        // Reads the video from the network; the handler field calls it on a worker thread. Returns
        // null when setDataSource rejects the source with IllegalArgumentException, and the
        // retriever is released in the finally block either way.
        Bitmap bitmap = null;
        //MediaMetadataRetriever 是android中定义好的一个类，提供了统一
        //的接口，用于从输入的媒体文件中取得帧和元数据；
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据（网络）路径初始化对象
            retriever.setDataSource(videoUrl,new HashMap());
            // The no-argument getFrameAtTime lets the platform choose a representative frame.
            bitmap = retriever.getFrameAtTime();//获得视频第一帧的Bitmap对象
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    //创建谁可看dialog
    public void createWhocanseeDialog(){
        // Three options: the first sets "1" and re-enables the share row; the second sets "2",
        // forces sharing off, disables the share row and opens UpdateSelectActivity with the
        // whitelist (tag 1, request 3000); the third sets "3", re-enables the share row and opens
        // it with the blacklist (tag 2, request 4000). Options one and three leave flag_share as
        // it was.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.update_gray_dialog_layout, null);
        dialogView.findViewById(R.id.update_dialog_gongkai_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibility = "1";
                mStatusTv.setText(util.getText(PublicUpdateActivity.this, R.string.open));
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_update_status);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mStatusTv.setCompoundDrawables(drawable, null, null, null);
                mShareLayout.setEnabled(true);
                wksDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.update_dialog_bfkj_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibility = "2";
                flag_share = "0";
                mStatusTv.setText(util.getText(PublicUpdateActivity.this,R.string.bfkj));
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_update_status_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mStatusTv.setCompoundDrawables(drawable, null, null, null);
                Drawable shareDrawable = getResources().getDrawable(R.mipmap.update_share_grey_icon);
                shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
                mShareTv.setCompoundDrawables(shareDrawable, null, null, null);
                mShareTv.setText(util.getText(PublicUpdateActivity.this, R.string.no));

                mShareLayout.setEnabled(false);

                Intent intent = new Intent(PublicUpdateActivity.this, UpdateSelectActivity.class);
                intent.putExtra("data", (ArrayList) whitelist);
                intent.putExtra("tag",1);
                startActivityForResult(intent, 3000);
                wksDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.update_dialog_bgsk_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibility = "3";
                mStatusTv.setText(util.getText(PublicUpdateActivity.this, R.string.bgsk));

                Drawable drawable = getResources().getDrawable(R.mipmap.icon_update_status);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mStatusTv.setCompoundDrawables(drawable, null, null, null);
                mShareLayout.setEnabled(true);
                //屏蔽某人
                Intent intent = new Intent(PublicUpdateActivity.this, UpdateSelectActivity.class);
                intent.putExtra("data", (ArrayList) blacklist);
                intent.putExtra("tag",2);
                startActivityForResult(intent, 4000);
                wksDialog.dismiss();
            }
        });

        // Outside taps are disabled while the dialog is set up and enabled once it is showing.
        wksDialog = new Dialog(this, R.style.CustomDialog);
        wksDialog.setContentView(dialogView);

        wksDialog.setCanceledOnTouchOutside(false);
        Window w = wksDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.mystyle);
        wksDialog.show();
        wksDialog.setCanceledOnTouchOutside(true);//点击外面，取消dialog

        //屏幕的宽度
        WindowManager wm = this.getWindowManager();
        // The width is set after show to 90% of the display width: a 1080-pixel display gives 972.
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = w.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);   //宽度设置为屏幕的0.9
        w.setAttributes(p);  //设置生效
    }


    //创建分享dialog
    @SuppressLint("WrongConstant")
    public void createShareDialog(){
        // Reuses the visibility layout: the first option is relabelled as shareable ("1"), the
        // second as not shareable ("0"), and the third is hidden.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.update_gray_dialog_layout, null);
        TextView tv1 = (TextView) dialogView.findViewById(R.id.update_dialog_gongkai_tv);
        tv1.setText(util.getText(PublicUpdateActivity.this,R.string.fenxiang));
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag_share = "1";
                mShareTv.setText(util.getText(PublicUpdateActivity.this, R.string.yes));
                Drawable drawable = getResources().getDrawable(R.mipmap.update_share_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mShareTv.setCompoundDrawables(drawable, null, null, null);
                shareDialog.dismiss();
            }
        });
        TextView tv2 = (TextView) dialogView.findViewById(R.id.update_dialog_bfkj_tv);
        tv2.setText(util.getText(PublicUpdateActivity.this,R.string.bukefenxiang));
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable drawable = getResources().getDrawable(R.mipmap.update_share_grey_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mShareTv.setCompoundDrawables(drawable, null, null, null);
                flag_share = "0";
                mShareTv.setText(util.getText(PublicUpdateActivity.this, R.string.no));
                shareDialog.dismiss();
            }
        });
        TextView tv3 = (TextView) dialogView.findViewById(R.id.update_dialog_bgsk_tv);
        tv3.setVisibility(View.GONE);

        shareDialog = new Dialog(this, R.style.CustomDialog);
        shareDialog.setContentView(dialogView);

        shareDialog.setCanceledOnTouchOutside(false);
        Window w = shareDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.mystyle);
        shareDialog.show();
        shareDialog.setCanceledOnTouchOutside(true);//点击外面，取消dialog

        //屏幕的宽度
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = w.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);   //宽度设置为屏幕的0.9
        w.setAttributes(p);  //设置生效
    }

    //创建留存期dialog
    @SuppressLint("WrongConstant")
    public void createValidateDialog(){
        // Lists timeList; tapping an entry, read from the item view's tag, stores its seconds in
        // deadline and its name in the row. Example: the 2-hour entry sets deadline to "7200", and
        // the permanent entry sets it to "0".
        View dialogView = LayoutInflater.from(this).inflate(R.layout.update_liucunqi_layout, null);
        ListView listview = (ListView) dialogView.findViewById(R.id.listview);

        ValidateAdapter adapter = new ValidateAdapter(PublicUpdateActivity.this,timeList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TimeModel tm = (TimeModel) view.getTag(R.layout.validate_item_layout);
                deadline = tm.time+"";
                mYouxiaoqiTv.setText(tm.mName);
                validateDialog.dismiss();
            }
        });

        validateDialog = new Dialog(this, R.style.CustomDialog);
        validateDialog.setContentView(dialogView);

        validateDialog.setCanceledOnTouchOutside(false);
        Window w = validateDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(R.style.mystyle);
        validateDialog.show();
        validateDialog.setCanceledOnTouchOutside(true);//点击外面，取消dialog

        //屏幕的宽度
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = w.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);   //宽度设置为屏幕的0.9
        w.setAttributes(p);  //设置生效
    }

    /**
     * Receives the publish reply. Its name matches the handler field: in the activity's methods
     * the plain name means the field, and new updateHandler(...) means this class. Code 10012
     * shows a success toast and finishes the activity; any other code shows the message string in
     * obj.
     */
    static class updateHandler extends Handler {
        private WeakReference<PublicUpdateActivity> activityRef;

        public updateHandler(PublicUpdateActivity activity) {
            activityRef = new WeakReference<PublicUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {            //handleMessage用于接收分线程传过来的数据
            PublicUpdateActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                util.showToast(util.getText(activity,R.string.cusse));
                activity.finish();
            }else{
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /* 检查权限，全部已授权时检测摄像头 */
    private void permissionCheck() {
        // From API 23 on, permissions are checked at runtime: if any of the four is missing, all
        // four are requested at once; otherwise the camera probe runs. Older versions grant them
        // at install, so the probe runs directly.
        boolean per = true;
        /* 判断是否为android6.0系统版本，如果是，需要动态添加权限 */
        if (Build.VERSION.SDK_INT >= 23) {
            for (String per1 : permissionManifest) {
                if (ContextCompat.checkSelfPermission(this, per1)
                        != PackageManager.PERMISSION_GRANTED) {
                    per = false;
                }
            }
            if (!per) {
                ActivityCompat.requestPermissions(this,
                        permissionManifest,
                        PERMISSIONS_REQUEST);
            } else {
                setSupportCameraSize();
            }
        } else {
            setSupportCameraSize();
        }
    }

    /**
     * Probes the back camera (id 0) and then the front camera (id 1), collecting their preview
     * heights into a string. Each camera is released before the next is opened, because an open
     * Camera stays held until it is released.
     */
    private void setSupportCameraSize() {
        try {
            //获取所有支持的视频尺寸
            Camera mCamera = Camera.open(0);
            List<Camera.Size> mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();

            StringBuilder s = new StringBuilder();
            for (Camera.Size size : mSupportedPreviewSizes) {
                s.append(size.height + "、");
            }
            mCamera.release();
            //检测前置摄像头
            try {
                mCamera = Camera.open(1);
                List<Camera.Size> f_mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                for (Camera.Size size : f_mSupportedPreviewSizes) {
                    s.append(size.height + "、");
                }
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Permission is only ever set to false, never back to true, so a failed probe lasts
            // for the life of this activity. Only a failure opening camera 0 counts; a device
            // without a front camera keeps it.
            Permission = false;
        }
    }
}
