/*
 * Lets the user post a comment as typed text, a picture, a voice clip or a video, with an effect
 * choice and a time value attached. Every media flow takes the same path: a click or recorder
 * callback sets MSG_TYPE, a picker, camera, recorder or compressor yields a local file, putFile
 * uploads it to OSS, and the upload callback posts the object URL through updateHandler so
 * comment() can send it with Core. The OSS credentials arrive asynchronously from the getOssParams
 * call in onCreate and are stored by ossHandler; until they arrive, putFile shows an error toast
 * instead of uploading. MSG_TYPE, mName, picturePath and mUriForFile are shared by the click
 * handlers, result callbacks and upload, so each step relies on the one before it having set them.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenrinor.youyou.Adapter.XiaoguoAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.recorder.AudioRecorderButton;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.UriUtil;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CycleWheelView;
import com.fenrinor.youyou.view.MyGridView;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.StringUtils;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the send, picture, video, effect and time views;
 * onClick tells them apart by comparing the clicked view with each field.
 */
public class CommentActivity extends BaseActivity {
    private EditText mContentEd;
    private Button sendBtn;
    /**
     * publish_id comes from the "publishid" extra; user_id is copied from the logged-in account in
     * initViews and also prefixes every uploaded object key.
     */
    public String publish_id, user_id;
    /**
     * Set by each click or recorder callback before its upload; getName picks the file extension
     * from it and comment() picks which argument position receives the uploaded URL.
     */
    public int MSG_TYPE;
    private Core mCore;
    private UserAccount userAccount;
    private AudioRecorderButton mVoiceImg;
    private ImageView picImg;
    private ImageView videoImg;
    private LinearLayout mXGLayout, mXgTimeLayout;
    private TextView mXiaoguoTv, mTimeTv;
    private MyGridView gridView;
    private LinearLayout xiaoguoLayout;
    private CycleWheelView xiaoguoTimeLayout;
    /**
     * Read from the "pid" extra and passed unchanged to every Core comment call.
     */
    public String pid;
    /**
     * Read from the "tag" extra: 1 routes comment() to advcomment, and any other value, including
     * the default 0, routes it to comment.
     */
    public int mTag = 0;

    /**
     * The window attributes are changed after setContentView so the activity lays out at full
     * width and content height in the middle of the screen. Order matters: initViews sets mCore,
     * userAccount and user_id, which setListener's views and the getOssParams call both need, so
     * neither can move above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mTag = getIntent().getIntExtra("tag",0);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;//要指定，否则显示在底端
        window.setAttributes(lp);
        setFinishOnTouchOutside(true);//点击外部退出
        publish_id = getIntent().getStringExtra("publishid");
        pid = getIntent().getStringExtra("pid");
        judgePermission();
        initViews();
        setListener();
        // Requests the upload credentials right away; ossHandler stores them in ossmodel, and any
        // upload attempted before that message arrives falls into putFile's error branch.
        mCore.getOssParams(user_id, userAccount.token, new ossHandler(this));
    }

    /**
     * Plain clicks go to onClick; the voice button instead gets a long click that arms recording
     * and a finish listener that uploads the result.
     */
    private void setListener() {
        sendBtn.setOnClickListener(this);
        picImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        mXGLayout.setOnClickListener(this);
        mXgTimeLayout.setOnClickListener(this);
        mVoiceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The recording limit comes from the time label: empty text gives 0 seconds and
                // anything above 10 is clamped, so "15" becomes 10 while "5" stays 5.
                String time = mTimeTv.getText().toString();
                int seconds = 0;
                if (!TextUtils.isEmpty(time)) {
                    seconds = Integer.parseInt(time);
                }
                if (seconds > 10)
                    seconds = 10;
                mVoiceImg.setMaxTime(seconds);
                // The button is marked ready and its audio manager prepared before recording
                // starts; the icon switches to the blue variant until onFinish restores the normal
                // one.
                mVoiceImg.mReady = true;
                mVoiceImg.mAudioManage.prepareAudio();
                mVoiceImg.setImageResource(R.mipmap.icon_yuyin_blue_img);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        mVoiceImg.setAudioFinishRecorderListener(new AudioRecorderButton
                .AudioFinishRecorderListener() {
            @Override
            public void onFinish(int seconds, String filePath) {
                mVoiceImg.setImageResource(R.mipmap.icon_yuyin_img);
                // An empty path yields no upload; otherwise MSG_TYPE 3 makes getName use ".mp3"
                // and makes comment() place the URL in the type-3 argument position.
                if (!TextUtils.isEmpty(filePath)) {
                    MSG_TYPE = 3;
                    putFile(filePath);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Besides binding views, it fills the effect grid with six string resources and the time wheel
     * with numeric labels, and links the wheel to mTimeTv through setTv.
     */
    @SuppressLint("WrongConstant")
    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        user_id = userAccount.user_id;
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
        List<String> xg = new ArrayList<>();
        xg.add(util.getText(this, R.string.xg_hp));
        xg.add(util.getText(this, R.string.xg_xp));
        xg.add(util.getText(this, R.string.xg_pl));
        xg.add(util.getText(this, R.string.xg_hm));
        xg.add(util.getText(this, R.string.xg_ss));
        xg.add(util.getText(this, R.string.xg_sd));
        XiaoguoAdapter adapter = new XiaoguoAdapter(this, xg);
        gridView.setAdapter(adapter);
        // The listener uses xiaoguoLayout, which is only assigned a few lines below; that works
        // because no grid item can be clicked before initViews returns.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label shown in mXiaoguoTv is taken from the clicked view's tag under key
                // R.layout.item_xiaoguo_layout; comment() later converts this text with
                // util.getBurn2int.
                String xiaoguo = (String) view.getTag(R.layout.item_xiaoguo_layout);
                mXiaoguoTv.setText(xiaoguo);
                xiaoguoLayout.setVisibility(View.GONE);
            }
        });
        xiaoguoLayout = (LinearLayout) findViewById(R.id.xiaoguo_layout);
        xiaoguoTimeLayout = (CycleWheelView) findViewById(R.id.xiaoguo_time_layout);
        List<String> labels = new ArrayList<>();
        // Builds 20 labels: 1 to 10 one by one, then only multiples of 5, so the list continues
        // 15, 20 and so on up to 60.
        for (int i = 1; i <= 60; i++) {
            if (i <= 10) {
                labels.add(i + "");
            } else if (i > 10 && i <= 60) {
                if (i % 5 == 0) {
                    labels.add(i + "");
                }
            } else {
                if (i % 10 == 0) {
                    labels.add(i + "");
                }
            }
        }
        xiaoguoTimeLayout.setLabels(labels);
        xiaoguoTimeLayout.setAlphaGradual(1f);
        xiaoguoTimeLayout.setCycleEnable(true);
        xiaoguoTimeLayout.setBackgroundResource(R.drawable.blue_bg);
        xiaoguoTimeLayout.setTv(mTimeTv);
        xiaoguoTimeLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String xiaoguo = (String) view.getTag(R.layout.item_cyclewheel);
            }
        });
    }

    /**
     * Each branch records the message kind in MSG_TYPE before starting its flow, because getName
     * and comment() read it later when the asynchronous result comes back.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == sendBtn) {
            MSG_TYPE = 1;
            // Text is trimmed before the empty check, so whitespace-only input shows a toast and
            // returns before any progress indicator appears.
            if (TextUtils.isEmpty(mContentEd.getText().toString().trim())) {
                util.showToast(util.getText(this, R.string.send_content_empty));
                return;
            }
            util.showProgress();
            // Text comments skip the upload: json is empty, so comment() sends only msg.
            comment(mContentEd.getText().toString().trim(), "");
        } else if (view == mVoiceImg) {

        } else if (view == picImg) {
            MSG_TYPE = 2;
            choosePic();
        } else if (view == videoImg) {
            MSG_TYPE = 4;
            choosevideo();
        } else if (view == mXGLayout) {
            // The effect and time panels each toggle between GONE and VISIBLE, swapping their
            // label's background between the normal and pressed images to match.
            if (xiaoguoLayout.getVisibility() == View.VISIBLE) {
                xiaoguoLayout.setVisibility(View.GONE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_normal_img);
            } else {
                xiaoguoLayout.setVisibility(View.VISIBLE);
                mXiaoguoTv.setBackgroundResource(R.mipmap.bg_huaping_pressed_img);
            }
        } else if (view == mXgTimeLayout) {
            if (xiaoguoTimeLayout.getVisibility() == View.VISIBLE) {
                xiaoguoTimeLayout.setVisibility(View.GONE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_normal_img);
            } else {
                xiaoguoTimeLayout.setVisibility(View.VISIBLE);
                mTimeTv.setBackgroundResource(R.mipmap.icon_chat_time_pressed_img);
            }
        }
    }

    /**
     * Offers two sources: the positive button opens a system picker for any video, answered in
     * onActivityResult under VIDEO_REQUEST, and the negative button opens the small-video
     * recorder.
     */
    private void choosevideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
        builder.setMessage(util.getText(this, R.string.video));
        builder.setPositiveButton(util.getText(this, R.string.local), new DialogInterface
                .OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, util.getText(CommentActivity.this, R.string.photo)), VIDEO_REQUEST);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(this, R.string.record), new DialogInterface
                .OnClickListener
                () {
            @SuppressLint("SimpleDateFormat")
            public void onClick(DialogInterface dialog, int which) {
                // The time label is read in seconds, converted to milliseconds and capped at
                // 10000; for example "3" gives 3000, while "20" gives 20000, which is clamped to
                // 10000. Empty text leaves the maximum at 0.
                String time = mTimeTv.getText().toString();
                int seconds = 0;
                if (!TextUtils.isEmpty(time)) {
                    seconds = Integer.parseInt(time) * 1000;
                }
                if (seconds >= 10 * 1000)
                    seconds = 10 * 1000;
                // Recorder limits: at least 1000 ms per clip, at most 20 frames per second and a
                // bitrate of 580000 bits per second, with height set to 480 and width passed as 0.
                MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                        .fullScreen(true)
                        .smallVideoWidth(0)
                        .smallVideoHeight(480)
                        .recordTimeMax(seconds)
                        .recordTimeMin(1000)
                        .maxFrameRate(20)
                        .videoBitrate(580000)//视频码率580k
                        .captureThumbnailsTime(1)
                        .build();
                // The recorder receives this class's name together with the config built above.
                MediaRecorderActivity.goSmallVideoRecorder(
                        CommentActivity.this, CommentActivity.class.getName(), config);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks for camera and both storage permissions in one request with PERMISSIONS_REQUEST when
     * any of the three is missing; if all are already granted nothing happens.
     */
    private void judgePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest
                    .permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest
                    .permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                        .permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                        .permission.READ_EXTERNAL_STORAGE)) {
                    // The Snackbar path is taken only when a rationale should be shown for all
                    // three permissions; it stays up indefinitely and requests the permissions
                    // when its action is tapped, while the other path requests them at once.
                    Snackbar.make(getWindow().getDecorView(), util.getText(this, R.string
                            .photo_album_qx), Snackbar.LENGTH_INDEFINITE).setAction
                            ("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request the permission
                            ActivityCompat.requestPermissions(CommentActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission
                                            .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST);
                        }
                    }).show();
                } else {

                    // Request the permission. The result will be received in onRequestPermissionResult()
                    ActivityCompat.requestPermissions(CommentActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission
                                    .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST);
                }
            }
        } catch (Exception e) {
            // Any exception from the checks is only logged, so onCreate continues to initViews
            // either way.
            e.printStackTrace();
        }

    }

    /**
     * MSG_TYPE: 1 --> 所发信息类型为文字
     * 2  -->  所发信息类型为图片
     * 3  --> 所发信息类型为语音
     * 4  -->所发信息类型为视频
     */
    private static final int PICK_IMAGE_REQUEST = 817;
    /**
     * Request codes for startActivityForResult; they must stay distinct from each other and from
     * the literal 2000 handled in onActivityResult, since the switch routes results by this value
     * alone. PERMISSIONS_REQUEST is matched only in onRequestPermissionsResult.
     */
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int CROP_IMAGE_REQUEST = 819;
    private static final int VIDEO_REQUEST = 820;
    public static final int RECORD_CUSTOM_VIDEO = 2;
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Must equal the authority of the app's FileProvider, since getUriForFile throws
     * IllegalArgumentException when no provider matches; showImage and cropImage also compare URI
     * authorities against it.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";

    /**
     * Output URI for the camera or crop, and the URI showImage later reads; set by capturePicture,
     * cropImage or, below API 21, createImageFile.
     */
    private Uri mUriForFile;
    /**
     * Path of the most recently created image file; each createImageFile call overwrites it, and
     * showImage reads bounds from one value and writes the scaled PNG to the next.
     */
    private String picturePath;

    /**
     * Runs only when some app handles ACTION_IMAGE_CAPTURE and a target file could be made;
     * otherwise nothing is launched. Because EXTRA_OUTPUT is set, the camera writes to mUriForFile
     * and onActivityResult finds the picture through that field rather than the result Intent.
     */
    private void capturePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile != null) {
                // From API 21 the camera gets a content URI from this app's FileProvider, below
                // that a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                            imageFile);
                } else {
                    mUriForFile = Uri.fromFile(imageFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
            }
        }
    }

    /**
     * Built once at class load from the external storage directory; every file from
     * createImageFile lands in this folder.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory()
            + "/" +
            "youyou/";

    /**
     * 选择上传方式
     */
    private void choosePic() {
        // The album button goes to pickPicture, whose result is uploaded as is; the camera button
        // goes to capturePicture, whose result is scaled in showImage before upload.
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
        builder.setMessage(util.getText(this, R.string.upload_pic));
        builder.setPositiveButton(util.getText(this, R.string.album), new DialogInterface
                .OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPicture();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(util.getText(this, R.string.photo), new DialogInterface
                .OnClickListener
                () {
            @SuppressLint("SimpleDateFormat")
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
     * 跳转到系统相册
     */
    public void pickPicture() {
        // ACTION_GET_CONTENT with an image type, wrapped in a chooser; the result comes back under
        // PICK_IMAGE_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, util.getText(this, R.string.select_pic)), PICK_IMAGE_REQUEST);
    }

    /**
     * 裁剪图片
     *
     * @param sourceUri 源文件的Uri
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri sourceUri) {
        // A null source returns without launching anything.
        if (sourceUri == null) return;
        //调用系统裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = sourceUri;
        // On API 21 and later, a URI from another provider is first copied into a new file under
        // this app's own authority so the crop app can be granted access to it; if copying throws,
        // the original URI is kept.
        if (Build.VERSION.SDK_INT >= 21 && !sourceUri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {

            try {
                Uri copyUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                        createImageFile());
                FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), sourceUri,
                        copyUri);
                uri = copyUri;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        // The result is a 250 by 250 image written to mUriForFile instead of being returned in the
        // Intent, since return-data is false.
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        File imageFile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Read and write access to both the source and output URIs is granted to every
            // activity that can handle the crop intent, since any of them may end up handling it.
            if (imageFile != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                        imageFile);
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

        } else {
            // Below API 21 createImageFile itself sets mUriForFile to a file URI, which the
            // EXTRA_OUTPUT line then uses.
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        intent.putExtra("noFaceDetection", true);//关闭人脸检测
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_IMAGE_REQUEST);

    }

    /**
     * Returns null when external storage is not mounted; otherwise returns a File named by the
     * current time in milliseconds with a ".png" suffix inside IMAGE_HEAD_FILE_PATH, creating the
     * folder first. The File is only a path and nothing is written to it here. Each call replaces
     * picturePath and, below API 21, mUriForFile.
     */
    private File createImageFile() throws IOException {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 获取到sdcard文件夹的路径
            File dr = new File(IMAGE_HEAD_FILE_PATH);
            // 判断是否存在，不存在创建
            if (!dr.exists()) {
                dr.mkdirs();
            }
            // 获取到文件的路径+文件名
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".png";
            // 生成文件
            File file = new File(picturePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(file);
            }
            return file;
        }
        return null;
    }

    /**
     * Set from the picked video's URI in onActivityResult and used as the compressor's input path.
     */
    private String path = null;

    /**
     * Decodes the image at uri at reduced size, saves it as a new PNG under a fresh picturePath
     * and uploads that file; the bitmap is recycled in finally whether or not the upload started.
     */
    private void showImage(Uri uri) {
        Bitmap bit = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int size = 1;
        // Sample size is the smaller of width/480 and height/800 in integer division; a 1920x2560
        // image gives min(4, 3) = 3, while an image smaller than 480x800 gives 0, which
        // BitmapFactory treats as 1, meaning no reduction.
        size = Math.min(w / 480, h / 800); // 按480x800计算缩放比例
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = size;
        opts.inPurgeable = true;
        try {
            // Content URIs from this app's provider are opened through the content resolver; any
            // other URI has its encoded path decoded as a file path.
            if (FILE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                ParcelFileDescriptor mInputPFD = getContentResolver().openFileDescriptor(uri, "r");
                if (mInputPFD != null) {
                    FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();
                    if (fileDescriptor != null) {
                        bit = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
                    }
                    mInputPFD.close();
                }

            } else {
                bit = BitmapFactory.decodeFile(uri.getEncodedPath(), opts);
            }
            // A second createImageFile call moves picturePath to a new name, so the scaled copy is
            // written beside the source it was decoded from rather than over it.
            createImageFile();
            FileOutputStream out = new FileOutputStream(picturePath);
            try {
                bit.compress(Bitmap.CompressFormat.PNG, 90, out); //保存为新的PNG文件
                out.flush();
            } finally {
                out.close();
            }
            if (!TextUtils.isEmpty(picturePath)) {
                putFile(picturePath);
            }
        } catch (Exception e) {
            // Any exception in decoding, saving or starting the upload is logged and ends the
            // method without uploading.
            e.printStackTrace();
        } finally {
            if (bit != null && !bit.isRecycled()) bit.recycle();
        }
    }

    /**
     * Routes each returning flow by request code; every branch that yields a local path ends in
     * putFile, which relies on MSG_TYPE still holding the value set when the flow began.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    //选取图片后直接上传
                    if (data != null && data.getData() != null) {
                        // Gallery picks are uploaded directly: UriUtil turns the content URI into
                        // a file path, with no scaling or copy.
                        putFile(UriUtil.getImageAbsolutePath(this, data.getData()));
                    }

                }
                break;
            case CAPTURE_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    //拍摄图片后压缩并上传
                    if (mUriForFile != null) {
                        // The camera returns no image data, so the captured file is located
                        // through mUriForFile.
                        showImage(mUriForFile);
                    }
                }
                break;
            case CROP_IMAGE_REQUEST:
                // The crop case decodes mUriForFile without checking resultCode.
                showImage(mUriForFile);
                break;
            case VIDEO_REQUEST:  // 相册 视频
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        path = util.getPathByUri4kitkat(this, uri);
                        File file = null;
                        // A URI starting with "file" is turned into a File directly; other URIs
                        // use the path resolved by getPathByUri4kitkat.
                        if (uri.toString().indexOf("file") == 0) {
                            try {
                                file = new File(new URI(uri.toString()));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else if (path != null) {
                            file = new File(path);
                        }
                        // Files over 150 * 1024 * 1024 = 157286400 bytes are refused with a toast
                        // before compression; when no File could be resolved this check is
                        // skipped.
                        if (file != null && file.length() > 150 * 1024 * 1024) {
                            util.showToast(util.getText(this, R.string.file_tip));
                            return;
                        }
                        if (!TextUtils.isEmpty(path)) {
                            LocalMediaConfig config = null;
                            AutoVBRMode mode = new AutoVBRMode();
                            // The video is recompressed to H.264 with automatic variable bitrate
                            // at scale 1.0 before upload.
                            config = new LocalMediaConfig.Buidler()
                                    .setVideoPath(path)
                                    .captureThumbnailsTime(1)
                                    .doH264Compress(mode)
                                    .setFramerate(0)
                                    .setScale(1.0f)
                                    .build();
                            final LocalMediaConfig finalConfig = config;
                            // Compression blocks, so it runs on a new thread; the progress dialog
                            // is shown and hidden through runOnUiThread because dialogs must be
                            // touched on the main thread, and putFile runs there too with the
                            // compressed file's path.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress("", util.getText(CommentActivity.this,
                                                    R.string.ys), -1);
                                        }
                                    });
                                    final OnlyCompressOverBean onlyCompressOverBean = new
                                            LocalMediaCompress(finalConfig).startCompress();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            putFile(onlyCompressOverBean.getVideoPath());
                                        }
                                    });

                                }
                            }).start();
                        } else {
                            Toast.makeText(this, "No access to video,Please rechoose", Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Recorder results carry their path as a string extra: "video_uri" when resultCode is
            // 1000 under request 2000, and "videoPath" under RECORD_CUSTOM_VIDEO.
            case 2000:
                if (resultCode == 1000) {
                    String videoPath = data.getStringExtra("video_uri");
                    putFile(videoPath);
                }
                break;
            case RECORD_CUSTOM_VIDEO:
                if (data != null) {
                    String path = data.getStringExtra("videoPath");
                    putFile(path);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A result counts only when it carries PERMISSIONS_REQUEST and verifyPermissions
            // accepts every entry; exceptions are logged.
            if (requestCode == PERMISSIONS_REQUEST && verifyPermissions(grantResults)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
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
     * Created with the no-argument constructor on the main thread, so it runs on the main looper;
     * the upload callback sends the object URL here as what 1, and comment() then starts on the
     * main thread, where it reads the text views.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String json = (String) msg.obj;
                comment("", json);
            }
        }
    };

    /**
     * Spinner used only by showProgress and hideProgress for the video compression step; other
     * steps use util's progress indicator.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Uploads the local file at put under key user_id followed by getName(), using the temporary
     * credentials in ossmodel; without them it dismisses progress and shows the wifi_error string
     * instead. A new client is built on every call.
     */
    public void putFile(String put) {
        util.showProgress();
        if (ossmodel != null && ossmodel.Credentials != null) {
            OSSStsTokenCredentialProvider

                    credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials
                    .AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials
                    .SecurityToken);

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

            OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, conf);
            // mName is kept in a field because onSuccess rebuilds the same key to form the URL.
            mName = getName();
            // 构造上传请求
            PutObjectRequest put1 = new PutObjectRequest(ossmodel.bucket, user_id + mName, put);

            // 异步上传时可以设置进度回调
            put1.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            oss.asyncPutObject(put1, new
                    OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            Log.d("PutObject", "UploadSuccess");

                            Log.d("ETag", result.getETag());
                            Log.d("RequestId", result.getRequestId());

                            util.dismissProgress();
                            // The URL joins the http prefix, bucket, a dot, endpoint, a slash and
                            // the key; bucket b, endpoint e, user_id 42 and mName 123.png give
                            // b.e/42123.png after the prefix.
                            String json = "http://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + user_id + mName;
                            // The URL goes through updateHandler rather than straight to
                            // comment(), so the comment request is made on the main looper
                            // whatever thread runs this callback.
                            Message msg = new Message();
                            msg.obj = json;
                            msg.what = 1;
                            updateHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常
                            util.dismissProgress();
                            // Failures only dismiss the progress indicator and log; no toast is
                            // shown and comment() is not called.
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
        } else {
            util.dismissProgress();
            util.showToast(util.getText(this, R.string.wifi_error));
        }
    }

    /**
     * Names are the current time in milliseconds plus an extension chosen by MSG_TYPE: 2 gives
     * ".png", 3 ".mp3", and every other value, including 4, ".mp4"; for example 123 with type 2
     * gives "123.png".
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

    /**
     * Uses advcomment when mTag is 1 and comment otherwise, with the same arguments. The uploaded
     * URL json fills one of the three positions after msg: the third for MSG_TYPE 2, the first for
     * 3 and the second for any other type, with the other two empty. The effect label goes through
     * util.getBurn2int, the time label is sent as text, and responses go to a new commentHandler.
     */
    public void comment(String msg, String json) {
        util.showProgress();
        if (mTag == 1) {
            if (MSG_TYPE == 2) {
                mCore.advcomment(user_id, publish_id, userAccount.token, msg, "",
                        "", json, util.getBurn2int(mXiaoguoTv.getText().toString()),
                        mTimeTv.getText().toString(),
                        pid, new commentHandler(this));
            } else if (MSG_TYPE == 3) {
                mCore.advcomment(user_id, publish_id, userAccount.token, msg, json, "",
                        "", util.getBurn2int(mXiaoguoTv.getText().toString()),
                        mTimeTv.getText().toString(), pid,
                        new commentHandler(this));
            } else {
                mCore.advcomment(user_id, publish_id, userAccount.token, msg, "", json, "",
                        util.getBurn2int(mXiaoguoTv.getText().toString()),
                        mTimeTv.getText().toString(), pid,
                        new commentHandler(this));
            }
        } else {
            if (MSG_TYPE == 2) {
                mCore.comment(user_id, publish_id, userAccount.token, msg, "",
                        "", json, util.getBurn2int(mXiaoguoTv.getText().toString()),
                        mTimeTv.getText().toString(),
                        pid, new commentHandler(this));
            } else if (MSG_TYPE == 3) {
                mCore.comment(user_id, publish_id, userAccount.token, msg, json, "",
                        "", util.getBurn2int(mXiaoguoTv.getText().toString()),
                        mTimeTv.getText().toString(), pid,
                        new commentHandler(this));
            } else {
                mCore.comment(user_id, publish_id, userAccount.token, msg, "", json, "",
                        util.getBurn2int(mXiaoguoTv.getText().toString()),
                        mTimeTv.getText().toString(), pid,
                        new commentHandler(this));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Holds the activity weakly so a late response does not keep a closed activity alive; it
     * always dismisses progress, then finishes the activity on what 10012 or shows msg.obj as a
     * toast for any other code.
     */
    static class commentHandler extends Handler {
        private WeakReference<CommentActivity> yiref;

        public commentHandler(CommentActivity activity) {
            yiref = new WeakReference<CommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.finish();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Null until ossHandler receives what 10012; putFile checks both this and its Credentials
     * before uploading.
     */
    private OssModel ossmodel;

    /**
     * Same weak-reference pattern as commentHandler; what 10012 stores the OssModel found in the
     * message data under key "data", and any other code shows msg.obj as a toast.
     */
    static class ossHandler extends Handler {
        private WeakReference<CommentActivity> yiref;

        public ossHandler(CommentActivity activity) {
            yiref = new WeakReference<CommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.ossmodel = (OssModel) msg.getData().get("data");
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    private Conversation model;

    private String title, mName;

    /**
     * Creates the spinner dialog once and reuses it, so theme matters only on the first call; a
     * positive theme is passed to the dialog, while 0 or less, such as the -1 used for
     * compression, takes the default. Back and outside touches cannot cancel it, and the title is
     * set only when non-empty.
     */
    private void showProgress(String title, String msg, int theme) {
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
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    private void hideProgress() {
        // Does nothing if no dialog was ever created; the dialog object is kept for reuse by
        // showProgress.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
