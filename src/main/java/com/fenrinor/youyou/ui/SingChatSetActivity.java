/*
 * Shows and edits the settings of one private conversation, whose peer id arrives in the "userid"
 * extra: pin and do-not-disturb toggles through RongIMClient, a rename dialog, a complaint screen,
 * clearing the history, and a new avatar for the chat. The avatar path runs choosePic, then
 * pickPicture or capturePicture, then onActivityResult, cropImage, showImage and putFile, which
 * uploads to OSS. The upload result goes to updateHandler, which reports the URL to the server.
 * mUriForFile and picturePath carry the current image between these steps. putFile needs the OSS
 * credentials that ossHandler stores after the request made in onCreate; until then it returns
 * without uploading.
 */
package com.fenrinor.youyou.ui;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.dialog.InputNameDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.PrivateChatInfoModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

//单聊设置
public class SingChatSetActivity extends BaseActivity {

    /**
     * Request code for the single combined camera and storage permission request;
     * onRequestPermissionsResult reacts only to this value.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Authority given to FileProvider.getUriForFile; cropImage and showImage compare a URI's
     * authority with it to tell this app's own content URIs from others.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    /**
     * The three request codes below let onActivityResult tell the album pick, the camera capture
     * and the crop result apart.
     */
    private static final int PICK_IMAGE_REQUEST = 817;
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int CROP_IMAGE_REQUEST = 819;
    /**
     * Folder for every image file createImageFile makes, built from the external storage root when
     * the class loads.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/head/";

    private ImageView mBackImg;//返回
    private ImageView stickImg;//置顶
    private ImageView disturbingImg;//免打扰
    private LinearLayout headLayout;
    private ImageView headImg;//头像
    private LinearLayout nameLayout;
    private TextView mNameTv;//姓名
    private LinearLayout complantLayout;//举报
    private LinearLayout deleteLayout;//删除聊天记录
    /**
     * Peer user id; it is the target id in every RongIMClient call here and the peer argument of
     * every server request.
     */
    public String userid;
    private UserAccount userAccount;
    private Core mCore;//中介
    /**
     * Flipped before the pin request is sent and flipped back in its error callback, so it holds
     * the state the last successful or pending request asked for.
     */
    private boolean isTop = false;//判断是否置顶
    private int isdisturbing = -1;//0是免打扰，1是不免打扰
    private Uri mUriForFile;
    /**
     * Absolute path of the latest file from createImageFile. cropImage makes the crop output file
     * last, so when showImage uploads this path it names the crop output.
     */
    private String picturePath;
    /**
     * Endpoint, bucket and temporary credentials stored by ossHandler; while null putFile returns
     * at once.
     */
    private OssModel ossmodel;
    /**
     * Kept in a field so the success callback builds the URL from the same object name the upload
     * used.
     */
    private String mName;
    private String avatar;
    private Conversation.ConversationType conversationType;

    /**
     * Shows the default head image for an empty URI or a failed load, and caches avatars in memory
     * and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg)// 加载失败图片
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * initView must run before getConversationInfo and the two server requests, because they use
     * the views, userAccount and mCore it sets. One progress dialog is shown for two requests, and
     * each handler dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_chat_set);
        userid = getIntent().getStringExtra("userid");
        initView();
        setListener();
        getConversationInfo();
        judgePermission();
        util.showProgress();
        mCore.getOssParams(userAccount.user_id, userAccount.token, new ossHandler(this));
        mCore.getPrivateChatInfo(userAccount.user_id, userid, userAccount.token, new infoHandler(this));
    }


    /**
     * 获取会话信息
     */
    public void getConversationInfo() {
        // Reads the stored conversation to set both checkbox images; a null conversation leaves
        // isTop false and isdisturbing at -1.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userid, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    isTop = conversation.isTop();
                    if (isTop) {
                        stickImg.setImageResource(R.mipmap.icon_box_selected_img);
                    } else {
                        stickImg.setImageResource(R.mipmap.icon_box_normal_img);
                    }
                    // Only value 1 shows the unchecked image (notifications on); any other value
                    // shows it as checked.
                    isdisturbing = conversation.getNotificationStatus().getValue();
                    if (isdisturbing == 1) {
                        disturbingImg.setImageResource(R.mipmap.icon_box_normal_img);
                    } else {
                        disturbingImg.setImageResource(R.mipmap.icon_box_selected_img);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 设置点击事件
     */
    private void setListener() {
        // The activity itself listens to every row; onClick tells them apart by view identity.
        mBackImg.setOnClickListener(this);
        stickImg.setOnClickListener(this);
        disturbingImg.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        complantLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Both requests in onCreate read user_id and token from this account.
        userAccount = LoginManager.getInstance().getAccount();
        mCore = Core.getInstance();

        TextView mTextView = (TextView) findViewById(R.id.title_tv);
        mTextView.setText(util.getText(this, R.string.danliao_setting));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        stickImg = (ImageView) findViewById(R.id.single_chat_stick_img);
        disturbingImg = (ImageView) findViewById(R.id.tip_disturbing_img);
        headLayout = (LinearLayout) findViewById(R.id.single_chat_head_layout);
        headImg = (ImageView) findViewById(R.id.single_chat_head_img);
        nameLayout = (LinearLayout) findViewById(R.id.single_chat_name_layout);
        mNameTv = (TextView) findViewById(R.id.single_chat_name_tv);
        complantLayout = (LinearLayout) findViewById(R.id.single_chat_complaint_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.single_chat_delete_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {//返回
            finish();
        } else if (v == stickImg) {//置顶
            // Flipped first so setConversationTop sends the new wanted state.
            isTop = !isTop;
            setConversationTop();
        } else if (v == disturbingImg) {//免打扰
            // From 0 or from the unknown -1, a click moves to 1 (notify); only 1 moves to 0.
            if (isdisturbing == 1) {
                isdisturbing = 0;
            } else {
                isdisturbing = 1;
            }
            setDisturbStatus();
        } else if (v == headLayout) {//头像
            choosePic();
        } else if (v == nameLayout) {//姓名
            final InputNameDialog nameDialog = new InputNameDialog(this);
            final EditText mNameEd = nameDialog.getEditText();
            mNameEd.setHint(util.getText(this, R.string.shurumingzi));
            nameDialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or whitespace-only name gives a toast and keeps the dialog open.
                    if (TextUtils.isEmpty(mNameEd.getText().toString().trim())) {
                        util.showToast(util.getText(SingChatSetActivity.this, R.string.nameisnotempty));
                        return;
                    }
                    util.showProgress();
                    // The label changes before the server answers; nameHandler clears it if the
                    // reply's what is not 10012.
                    mCore.modifyPrivatename(userAccount.user_id, userid, mNameEd.getText().toString().trim(), userAccount.token, new nameHandler(SingChatSetActivity.this));
                    mNameTv.setText(mNameEd.getText().toString().trim());
                    nameDialog.cancel();
                }
            });
            nameDialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameDialog.cancel();
                }
            });
            nameDialog.show();
        } else if (v == complantLayout) {//举报
            Intent intent = new Intent(this, ComplaintActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("id", userid);
            startActivity(intent);
        } else if (v == deleteLayout) {//删除聊天记录
            final DeleteDialog deleteDialog = new DeleteDialog(this);
            deleteDialog.getTvMember().setText(util.getText(this, R.string.delete_chat_record));
            deleteDialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing and removing run independently. Only a successful
                    // removeConversation closes this screen and the chat screen held in
                    // ChatActivity.mContext; on failure both stay open.
                    RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userid, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userid, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            ChatActivity.mContext.finish();
                            finish();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            });
            deleteDialog.show();
        }
    }


    /**
     * 设置免打扰状态
     */
    public void setDisturbStatus() {
        // isdisturbing 1 maps to NOTIFY; every other value, including -1, maps to DO_NOT_DISTURB.
        Conversation.ConversationNotificationStatus notificationStatus = null;
        if (isdisturbing == 1) {//不免打扰
            notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            notificationStatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }
        RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, userid, notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // The image changes only on success, so after a failure it still shows the
                // previous state.
                if (isdisturbing == 1) {
                    disturbingImg.setImageResource(R.mipmap.icon_box_normal_img);
                } else {
                    disturbingImg.setImageResource(R.mipmap.icon_box_selected_img);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Undoes the click's toggle: 1 goes back to 0 and 0 goes back to 1, matching the
                // unchanged image.
                isdisturbing = (isdisturbing == 1) ? 0 : 1;
            }
        });
    }

    /**
     * 设置置顶
     */
    public void setConversationTop() {
        // Sends isTop, which onClick has already flipped; the image is updated only on success.
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, userid, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (isTop) {
                    stickImg.setImageResource(R.mipmap.icon_box_selected_img);
                } else {
                    stickImg.setImageResource(R.mipmap.icon_box_normal_img);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Restores the state from before the click; the image was never changed.
                isTop = !isTop;
            }
        });
    }

    /**
     * 初始化资料
     */
    private void initInfo(PrivateChatInfoModel data) {
        // An empty avatar URL leaves the current image; the nickname is set in every case.
        if (!TextUtils.isEmpty(data.user_avatar)) {
            MyApplication.getInstance().imageLoader.displayImage(data.user_avatar, headImg, options);
        }
        mNameTv.setText(data.user_nickname);
    }

    /**
     * 判断权限
     */
    private void judgePermission() {
        // If any of the three permissions is missing, all three are requested together. The
        // rationale snackbar appears only when the rationale check is true for all three;
        // otherwise the request goes out at once.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar.make(getWindow().getDecorView(), util.getText(this, R.string.photo_album_qx), Snackbar.LENGTH_INDEFINITE).setAction(util.getText(this, R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(SingChatSetActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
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

    private void capturePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                            photoFile);
                } else {
                    mUriForFile = Uri.fromFile(photoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
            }
        }
    }

    private void choosePic() {
        // The positive button opens the album and the negative button opens the camera; tapping
        // outside dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(util.getText(this, R.string.upload_pic));
        dialog.setPositiveButton(util.getText(this, R.string.album), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPicture();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(util.getText(this, R.string.photo), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                capturePicture();
                dialog.dismiss();
            }
        });
        AlertDialog show = dialog.create();
        show.setCanceledOnTouchOutside(true);
        show.show();
    }

    /**
     * 相册选择照片
     */
    public void pickPicture() {
        // ACTION_GET_CONTENT for any image type, behind a chooser; the picked URI comes back as
        // data.getData() under PICK_IMAGE_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                util.getText(this, R.string.select_pic)), PICK_IMAGE_REQUEST);
    }

    @SuppressLint("WrongConstant")
    private void cropImage(Uri sourceUri) {
        // Both callers already check for null; this also guards direct calls.
        if (sourceUri == null) {
            return;
        }
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        Uri newUri = sourceUri;
        // On API 21+ a URI from another authority is copied into a new file under this app's
        // provider, so the grant loop below covers a URI this app owns. If the copy throws, the
        // original URI is used.
        if (Build.VERSION.SDK_INT >= 21) {//5.0以上的处理，先复制到自己的FileProvider
            if (!sourceUri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {
                File cropFile = null;
                try {
                    cropFile = createImageFile();
                    Uri copyUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cropFile);
                    FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), sourceUri, copyUri);
                    newUri = copyUri;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cropIntent.setDataAndType(newUri, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //支持裁剪
        cropIntent.putExtra("crop", "true");
        //设置宽高比例
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        //设置图片高度宽度
        cropIntent.putExtra("outputX", 250);
        cropIntent.putExtra("outputY", 250);
        //支持缩放
        cropIntent.putExtra("scale", true);
        //不是返回数据
        cropIntent.putExtra("return-data", false);
        // On API 21+ the output is a provider URI, and every activity matching the crop intent
        // gets read and write grants on both the input and the output URI. Below 21
        // createImageFile sets mUriForFile itself, so its return value is not needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上
            File outputFile = null;
            try {
                outputFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputFile != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, outputFile);
                //给能处理裁剪的应用授予输入和输出URI的读写权限
                PackageManager pm = getPackageManager();
                List<ResolveInfo> resList = pm.queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            try {
                createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the output file could not be made on API 21+, mUriForFile still holds its earlier
        // value, such as the camera URI.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//返回格式
        startActivityForResult(cropIntent, CROP_IMAGE_REQUEST);
    }

    /**
     * Returns null when external storage isn't mounted. Otherwise it makes the folder if needed
     * and names the file <current millis>.jpg. As side effects it updates picturePath and, below
     * API 21, mUriForFile.
     */
    private File createImageFile() throws IOException {
        File image = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(IMAGE_HEAD_FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".jpg";
            image = new File(picturePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(image);
            }
        }
        return image;
    }

    /**
     * 展示剪切完成的图片
     */
    private void showImage(Uri uri) {
        Bitmap selectedBitmap = null;
        try {
            try {
                if (FILE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        if (fileDescriptor != null) {
                            selectedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        }
                        parcelFileDescriptor.close();
                    }
                } else {
                    selectedBitmap = BitmapFactory.decodeFile(uri.getEncodedPath());
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                stream.toByteArray();
                if (!TextUtils.isEmpty(picturePath)) {
                    putFile(picturePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                    selectedBitmap.recycle();
                }
            }
        } finally {
            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                selectedBitmap.recycle();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pick and capture results go to cropImage only on RESULT_OK; the crop branch reads
        // whatever mUriForFile holds without checking resultCode.
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
                break;
            case CAPTURE_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && mUriForFile != null) {
                    cropImage(mUriForFile);
                }
                break;
            case CROP_IMAGE_REQUEST:
                showImage(mUriForFile);
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // When every permission is granted, only an empty runnable is posted; any denial shows a
        // short toast (duration 0 is LENGTH_SHORT).
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                if (verifyPermissions(grantResults)) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        public void run() {

                        }
                    }, 2000);
                } else {
                    Toast.makeText(this, util.getText(this, R.string.setting_tip), 0).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty array, as in a cancelled request, counts as not granted; otherwise true only when
     * each entry is PERMISSION_GRANTED.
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
     * Builds a new client for each upload from the stored temporary credentials: 15-second
     * timeouts, 5 concurrent requests, 2 retries. The object key joins user_id and getName() with
     * no separator: user "42" and a name of "5000.png" give the key "425000.png".
     */
    public void putFile(String picturePath) {
        if (ossmodel == null || ossmodel.Credentials == null) {
            return;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSS mOSSclient = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, conf);
        mName = getName();
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, userAccount.user_id + mName, picturePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The callback hands the URL to updateHandler, which runs on the thread that created it
        // (the activity's), so the view change and the server request happen there.
        mOSSclient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                avatar = "http://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + userAccount.user_id + mName;
                Message message = new Message();
                message.obj = avatar;
                message.what = 1;
                updateHandler.sendMessage(message);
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
            }
        });
    }


    /**
     * 获取名称
     */
    public String getName() {
        // Current milliseconds plus ".png"; each call gives a new value, so putFile saves it in
        // mName for later reuse.
        return Long.toString(System.currentTimeMillis()) + ".png";
    }

    /**
     * Holds the activity weakly, so a pending reply does not keep a finished activity alive; the
     * progress dialog is dismissed even when the activity is gone.
     */
    static class ossHandler extends Handler {
        private WeakReference<SingChatSetActivity> activityRef;

        public ossHandler(SingChatSetActivity activity) {
            this.activityRef = new WeakReference<SingChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SingChatSetActivity theActivity = activityRef.get();
            util.dismissProgress();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 10012: {
                    // The OSS settings arrive in the bundle under "data". Until this runs, a
                    // finished crop does not upload.
                    theActivity.ossmodel = (OssModel) msg.getData().get("data");
                    break;
                }
                default: {
                    // For any other what value, msg.obj is read as a message string and shown as a
                    // toast.
                    String msgStr = (String) msg.obj;
                    util.showToast(msgStr);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Same weak-reference pattern as ossHandler; what 10012 passes the bundle's "data" model to
     * initInfo.
     */
    static class infoHandler extends Handler {
        private WeakReference<SingChatSetActivity> activityRef;

        public infoHandler(SingChatSetActivity activity) {
            this.activityRef = new WeakReference<SingChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SingChatSetActivity theActivity = activityRef.get();
            util.dismissProgress();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 10012: {
                    theActivity.initInfo((PrivateChatInfoModel) msg.getData().get("data"));
                    break;
                }
                default: {
                    String msgStr = (String) msg.obj;
                    util.showToast(msgStr);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Not static, so it reaches the activity's fields directly. For what 1 with a non-empty URL,
     * it reports the avatar to the server and shows the uploaded image at once, without waiting
     * for headHandler.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    String imgUrlPath = (String) msg.obj;
                    if (!TextUtils.isEmpty(imgUrlPath)) {
                        util.showProgress();
                        mCore.setPrivateAvatar(userAccount.user_id, userid, imgUrlPath, userAccount.token, new headHandler(SingChatSetActivity.this));
                        MyApplication.getInstance().imageLoader.displayImage(imgUrlPath, headImg, options);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the avatar report: what 10012 does nothing, and any other value shows msg.obj as a
     * toast. The image shown earlier stays as it is.
     */
    static class headHandler extends Handler {
        private WeakReference<SingChatSetActivity> activityRef;

        public headHandler(SingChatSetActivity activity) {
            this.activityRef = new WeakReference<SingChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SingChatSetActivity theActivity = activityRef.get();
            util.dismissProgress();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 10012: {
                    break;
                }
                default: {
                    String msgStr = (String) msg.obj;
                    util.showToast(msgStr);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the rename reply; what 10012 keeps the name onClick already showed.
     */
    static class nameHandler extends Handler {
        private WeakReference<SingChatSetActivity> activityRef;

        public nameHandler(SingChatSetActivity activity) {
            this.activityRef = new WeakReference<SingChatSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SingChatSetActivity theActivity = activityRef.get();
            util.dismissProgress();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 10012: {
                    break;
                }
                default: {
                    // Clears the label that onClick set before the request, so a failed rename no
                    // longer shows the new name.
                    theActivity.mNameTv.setText("");
                    String msgStr = (String) msg.obj;
                    util.showToast(msgStr);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
