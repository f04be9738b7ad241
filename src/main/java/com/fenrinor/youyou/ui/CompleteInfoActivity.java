/*
 * Lets a user who has just signed up set an avatar, name, gender and city, submit them, and then
 * go to the main screen. onCreate asks for camera and storage permissions, then fetches upload
 * parameters and the province list. Each server reply arrives as a Message in a static Handler
 * that holds the activity weakly, and a province reply triggers the first city fetch. The avatar
 * goes through pick or capture, then crop, decode and OSS upload; the resulting URL is stored in
 * avatar and shown through updateHandler. Saving sends name, gender, cityId and avatar, and on
 * success merges the returned nickname and avatar into the stored account before the main screen
 * opens.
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
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fenrinor.youyou.Adapter.LocalAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.LocalDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.CityModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable view is registered in setListener with this activity as listener, so all taps
 * end in the onClick override below.
 */
public class CompleteInfoActivity extends BaseActivity {

    private ImageView mBackImg;
    private Button mRegisterBtn;
    private CircleImageView mHeadImg;
    private EditText mNameEd;
    private TextView mManTv;
    private TextView mWomanTv;
    private TextView mAreaEd;
    private TextView agreetV;
    private Core mCore;
    private String mCode;
    private String mobile;
    private Button mNextBtn;
    private LocalDialog localDialog;
    private ListView proListView;
    private ListView cityListView;
    private LocalAdapter proAdapter;
    private LocalAdapter cityAdapter;
    /**
     * The man option sets 2 and the woman option sets 1; starting at 2 means saving without
     * touching either option sends 2.
     */
    private int gender = 2;
    //上传头像参数
    private static final int PICK_IMAGE_REQUEST = 0x331;//相册选取照片
    private static final int CAPTURE_IMAGE_REQUEST = 0x332;//相机拍摄获取照片
    private static final int CROP_IMAGE_REQUEST = 0x333;//剪裁图片
    /**
     * Folder for camera shots and crop output; createImageFile builds each file name inside it
     * from the current millisecond count.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/";
    /**
     * Must equal the authority of this app's FileProvider; cropImage and showImage compare a Uri's
     * authority with it to tell whether the Uri is served by this app.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    /**
     * Upload credentials, bucket and endpoint, filled by ossHandler after the request in onCreate;
     * putFile does nothing while it is null.
     */
    private OssModel ossmodel;
    private String mName;
    /**
     * URL of the uploaded avatar, set in the upload success callback and sent by the save button;
     * stays null if no upload has finished.
     */
    private String avatar;
    /**
     * Uri shared across the image steps: capture writes to it, cropImage replaces it with the crop
     * output, and the crop result branch decodes it.
     */
    private Uri mUriForFile;
    /**
     * Path of the last file built by createImageFile; after cropping it names the crop output,
     * which is the file putFile uploads.
     */
    private String picturePath;

    /**
     * Used when showing the uploaded avatar: an empty or failed load shows the default head image,
     * and EXIF rotation is applied.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
                    // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_me_head_bg)
                    // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)
                    // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)
                    // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
                    // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888)
                    // 设置图片的解码类型
            .build();

    private List<CityModel> prolist = new ArrayList<>();
    private List<CityModel> cityList = new ArrayList<>();
    /**
     * Id of the chosen city, set only by a city tap in the dialog; null until then and passed as
     * is to submitInfo.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // initView must run before setListener because the views must exist, and it also sets
        // mCore, so both network requests come after it. One spinner covers both requests and each
        // reply handler dismisses it.
        judgePermission();//拍照权限
        mCode = getIntent().getStringExtra("code");
        mobile = getIntent().getStringExtra("mobile");
        initView();
        setListener();
        util.showProgress();
        mCore.getOssParams(mobile, "", new ossHandler(this));
        mCore.getProListUrl(new proResultHandler(this));
    }

    /**
     * When msg.what is 10012 stores the upload parameters from the bundle's "data" entry; any
     * other code shows msg.obj as a toast. The weak reference lets a reply that arrives after the
     * activity is gone be dropped, though the spinner is still dismissed first.
     */
    static class ossHandler extends Handler {
        private WeakReference<CompleteInfoActivity> yiref;
        public ossHandler(CompleteInfoActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompleteInfoActivity mActivity = yiref.get();
            util.dismissProgress();
            if(mActivity == null)
                return;
            if(msg.what == 10012){
                mActivity.ossmodel = (OssModel) msg.getData().get("data");
            }
            else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * When msg.what is 10012 and the list is non-empty, rebinds the province adapter and at once
     * requests the cities of the first province, so the city list is filled before the dialog
     * opens. An empty or null list leaves both lists unchanged.
     */
    static class proResultHandler extends Handler {
        private WeakReference<CompleteInfoActivity> yiref;
        public proResultHandler(CompleteInfoActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompleteInfoActivity mActivity = yiref.get();
            util.dismissProgress();
            if(mActivity == null)
                return;
            if(msg.what == 10012){
                mActivity.prolist = (List<CityModel>) msg.getData().get("data");
                if (mActivity.prolist != null && mActivity.prolist.size() > 0){
                    mActivity.proAdapter.setDate(mActivity.prolist);
                    mActivity.proAdapter.notifyDataSetChanged();
                    mActivity.mCore.getCityListUrl(mActivity.prolist.get(0).city_id, new cityResultHandler(mActivity));
                }
            }
            else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Replaces cityList with the reply and rebinds the city adapter through initCity; reached from
     * the first-province fetch and from each province tap.
     */
    static class cityResultHandler extends Handler {
        private WeakReference<CompleteInfoActivity> yiref;
        public cityResultHandler(CompleteInfoActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompleteInfoActivity mActivity = yiref.get();
            util.dismissProgress();
            if(mActivity == null)
                return;
            if(msg.what == 10012){
                mActivity.cityList = (List<CityModel>) msg.getData().get("data");
                mActivity.initCity();
            }
            else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        mManTv.setOnClickListener(this);
        mWomanTv.setOnClickListener(this);
        mAreaEd.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    /**
     * Back and skip both open the main screen without sending anything; save checks the input and
     * submits; the two gender options set gender and swap the selected and unselected icons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            startMainActivity();
        } else if (v == mRegisterBtn) {
            // A trimmed name longer than 18 characters stops here with a toast before any request;
            // for example 19 characters is rejected, while an empty name passes this check.
            if(mNameEd.getText().toString().trim().length() > 18){
                util.showToast(util.getText(CompleteInfoActivity.this, R.string.name_18_tip));
                return;
            }
            if(gender == 0){
                util.showToast(util.getText(CompleteInfoActivity.this, R.string.select_gender));
                return;
            }
            util.showProgress();
            // The user id comes from LoginManager rather than the intent extras; the reply is
            // handled by registerHandler.
            mCore.submitInfo(LoginManager.getInstance().getUserid(), mNameEd.getText().toString().trim(), gender + "", cityId, avatar, new registerHandler(this));
        } else if (v == mHeadImg) {
            choosePic();
        } else if (v == mManTv) {
            gender = 2;
            Drawable drawable= getResources().getDrawable(R.mipmap.icon_select_bg);
            // Compound drawables are drawn only with explicit bounds; each icon is sized to the
            // selected icon's minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mManTv.setCompoundDrawables(drawable, null,null, null);

            Drawable drawable2= getResources().getDrawable(R.mipmap.icon_noraml_img);
            drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mWomanTv.setCompoundDrawables(drawable2, null,null, null);
        } else if (v == mWomanTv) {
            gender = 1;
            Drawable drawable= getResources().getDrawable(R.mipmap.icon_select_bg);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mWomanTv.setCompoundDrawables(drawable, null,null, null);

            Drawable drawable2= getResources().getDrawable(R.mipmap.icon_noraml_img);
            drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mManTv.setCompoundDrawables(drawable2, null,null, null);
        } else if (v == mAreaEd) {
            // The dialog's two lists are already wired in initView, so showing it fetches nothing.
            localDialog.show();
        } else if (v == agreetV){
            Intent agreetIntent = new Intent(this, WebViewActivity.class);
            agreetIntent.putExtra("tag", "1");
            startActivity(agreetIntent);
        } else if (v == mNextBtn){
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        if (localDialog != null) {
            localDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Besides finding the views, builds the location dialog and its two adapters; the adapters
     * start on the empty prolist and cityList and receive new lists later through setDate.
     */
    private void initView() {
        mCore = Core.getInstance();
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(util.getText(CompleteInfoActivity.this, R.string.complete_info));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mHeadImg = (CircleImageView) findViewById(R.id.info_head_img);
        mNameEd = (EditText) findViewById(R.id.info_name_ed);
        mManTv = (TextView) findViewById(R.id.info_man_tv);
        mWomanTv = (TextView) findViewById(R.id.info_woman_tv);
        mAreaEd = (TextView) findViewById(R.id.info_area_tv);
        mRegisterBtn = (Button) findViewById(R.id.save_btn);
        mNextBtn  = (Button) findViewById(R.id.next_btn);
        localDialog = new LocalDialog(this);
        proListView = localDialog.getProListView();
        cityListView = localDialog.getCityListView();
        proAdapter = new LocalAdapter(this, prolist);
        proListView.setAdapter(proAdapter);
        cityAdapter = new LocalAdapter(this, cityList);
        cityListView.setAdapter(cityAdapter);
        proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's CityModel is read from the view tag keyed by the item layout id, not
                // looked up by position.
                CityModel item = (CityModel) view.getTag(R.layout.item_location_layout);
                util.showProgress();
                // A province tap loads that province's cities into the second list and highlights
                // the province; the area text and cityId stay as they were until a city is tapped.
                mCore.getCityListUrl(item.city_id, new cityResultHandler(CompleteInfoActivity.this));
                proAdapter.setSelectId(item.city_id);
                proAdapter.notifyDataSetChanged();
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel item = (CityModel) view.getTag(R.layout.item_location_layout);
                // A city tap highlights it, shows its name in the area field, records cityId for
                // submitInfo and closes the dialog.
                cityAdapter.setSelectId(item.city_id);
                cityAdapter.notifyDataSetChanged();
                mAreaEd.setText(item.name);
                cityId = item.city_id;
                localDialog.dismiss();
            }
        });
    }

    /**
     * When msg.what is 10012 stores the returned account, calls saveAccount and requests a
     * messaging token from the account's token and user id; the chain continues in tokenHandler.
     */
    static class loginHandler extends Handler{
        private WeakReference<CompleteInfoActivity> yiref;
        public loginHandler(CompleteInfoActivity activity) {
            yiref = new WeakReference<CompleteInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompleteInfoActivity mActivity = yiref.get();
            util.dismissProgress();
            if(mActivity == null)
                return;
            if(msg.what == 10012){
                UserAccount account = (UserAccount) msg.getData().get("data");
                LoginManager.getInstance().setAccount(account);
                mActivity.saveAccount();
                mActivity.getRongToken(account.token, account.user_id);
            }
            else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Connects the messaging client with the new token and opens the main screen without waiting
     * for the connection result.
     */
    static class tokenHandler extends Handler{
        private WeakReference<CompleteInfoActivity> yiref;
        public tokenHandler(CompleteInfoActivity activity) {
            yiref = new WeakReference<CompleteInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompleteInfoActivity mActivity = yiref.get();
            util.dismissProgress();
            if(mActivity == null)
                return;
            if(msg.what == 10012){
                RongTokenModel tokenModel = (RongTokenModel) msg.getData().get("data");
                mActivity.connect(tokenModel.token);
                mActivity.startMainActivity();
            }
            else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    //获取融云token
    public void getRongToken(String oldToken, String userId){
        util.showProgress();
        mCore.getRongToken(oldToken, userId,"","", new tokenHandler(this));
    }

    //打开主页面
    private void startMainActivity(){
        // After starting MainActivity, finishes the register and login screens through their
        // static mContext references and then this activity, so Back from the main screen does not
        // return to the sign-up flow.
        Intent mainIntent = new Intent(CompleteInfoActivity.this, MainActivity.class);
        startActivity(mainIntent);
        RegisterActivity.mContext.finish();
        LoginActivity.mContext.finish();
        finish();
    }

    /**
     * Copies only nickname and avatar from the reply into the account LoginManager already holds,
     * keeping its other fields, then opens the main screen.
     */
    static class registerHandler extends Handler{
        private WeakReference<CompleteInfoActivity> yiref;
        public registerHandler(CompleteInfoActivity activity) {
            yiref = new WeakReference<CompleteInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompleteInfoActivity mActivity = yiref.get();
            util.dismissProgress();
            if(mActivity == null)
                return;
            if(msg.what == 10012){
                UserAccount account = (UserAccount) msg.getData().get("data");
                UserAccount oldAccount = LoginManager.getInstance().getAccount();
                oldAccount.nickname = account.nickname;
                oldAccount.avatar = account.avatar;
                LoginManager.getInstance().setAccount(oldAccount);
                mActivity.startMainActivity();
            }
            else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    private void connect(String token) {
        // Connects only in the process whose name equals the package name, so other processes of
        // the app open no connection of their own; the callbacks only log.
        if (getApplicationInfo().packageName.equals(MyApplication.getInstance().getCurProcessName(getApplicationContext()))) {
            /**
             * 建立与服务器的连接
             */
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("cxl", "--onTokenIncorrect");
                }
                @Override
                public void onSuccess(String userId) {
                    Log.d("cxl", "--onSuccess---" + userId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("cxl", "--onError" + errorCode);
                }
            });
        }
    }

    /**
     * The positive button opens the gallery picker and the negative one the camera; a tap outside
     * closes the dialog and does nothing else.
     */
    private void choosePic(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(util.getText(CompleteInfoActivity.this, R.string.upload_pic));
        builder.setPositiveButton(util.getText(CompleteInfoActivity.this, R.string.album), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickPicture();//从相册选择
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(CompleteInfoActivity.this, R.string.photo), new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onClick(DialogInterface dialog, int which) {
                capturePicture();//相机拍照
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private static final int PERMISSIONS_REQUEST = 1;

    //调动系统权限
    private void judgePermission(){
        try {
           // Acts only when at least one of camera, write storage or read storage is missing. If
           // the rationale should be shown for all three, the request waits for the Snackbar
           // action; otherwise it is made at once. The answer arrives in
           // onRequestPermissionsResult under PERMISSIONS_REQUEST.
           if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar.make(this.getWindow().getDecorView(), util.getText(this,R.string.photo_album_qx), Snackbar.LENGTH_INDEFINITE).setAction(util.getText(this,R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(CompleteInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 调用系统相机用来拍照
     */
    private void capturePicture() {
        Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns silently when no camera app can handle the intent, or when createImageFile
        // returns null because external storage is not mounted.
        if (capIntent.resolveActivity(getPackageManager()) != null) {//用于判断是否有能响应 Intent 的组件
            //拍照后的图片存储文件
            File picFile = null;
            try {
                picFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (picFile == null) {
                return;
            }
            // From API 21 the camera gets a content Uri from this app's FileProvider, below that a
            // plain file Uri; mUriForFile keeps it so the capture result can be passed to
            // cropImage.
            if (Build.VERSION.SDK_INT >= 21) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, picFile);
            } else {
                mUriForFile = Uri.fromFile(picFile);
            }
            capIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
            startActivityForResult(capIntent, CAPTURE_IMAGE_REQUEST);
        }
    }
    /**
     * 跳转系统相册选择图片
     */
    public void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser offers every app that can return an image; the data Uri of the reply goes to
        // cropImage.
        startActivityForResult(Intent.createChooser(intent, util.getText(CompleteInfoActivity.this, R.string.select_pic)), PICK_IMAGE_REQUEST);
    }
    /**
     * 裁剪图片
     *
     * @param uri 待裁剪图片的uri
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 an image from another provider is copied into a new file under this
            // app's provider, so the grants below can cover it; on IOException the original Uri is
            // kept.
            if (uri != null && !uri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {
                try {
                    File picFile = createImageFile();
                    Uri newUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, picFile);
                    FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), uri, newUri);
                    uri = newUri;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Asks the crop activity for a 1:1 square scaled to 250 x 250, written to EXTRA_OUTPUT
        // rather than returned in the result intent.
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 250);
        cropIntent.putExtra("outputY", 250);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        // A new output file is made for the crop, and every activity that can handle the crop
        // intent is granted read and write access to both the source and the output Uri.
        if (Build.VERSION.SDK_INT >= 21) {
            File picFile = null;
            try {
                picFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (picFile != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, picFile);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resInfo : resInfoList) {
                    String packageName = resInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            // Below API 21 the call is made for its side effects: it sets mUriForFile to a file
            // Uri and picturePath to the new path, and these become the crop output.
            try {
                createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If createImageFile returned null on API 21 or later, mUriForFile still holds whatever it
        // held before this call.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(cropIntent, CROP_IMAGE_REQUEST);
    }
    /**
     * 创建临时文件，用来存放拍照和裁剪之后的图片
     *
     * @return File 临时文件
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Returns null when external storage is not mounted. Otherwise it creates the folder if
        // needed and returns a File named by the current millisecond count, for example
        // 1234567890123.jpg, without creating the file itself; it also records the path in
        // picturePath and, below API 21, a file Uri in mUriForFile.
        String state = Environment.getExternalStorageState();
        File imgFile = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
             imgFile = new File(IMAGE_HEAD_FILE_PATH);
            if (!imgFile.exists()) {
                imgFile.mkdirs();
            }
            // 创建一个以当前时间为名称的文件
             picturePath = IMAGE_HEAD_FILE_PATH  + System.currentTimeMillis() + ".jpg";
             imgFile = new File(picturePath);
            if (Build.VERSION.SDK_INT < 21) {
                mUriForFile = Uri.fromFile(imgFile);
            }

        }
        return imgFile;
    }

    /**
     * 解码裁剪后的图片并上传
     *
     * @param mUriForFile Uri of image
     */
    private void showImage(Uri mUriForFile) {
        Bitmap b = null;
        try {
            // 外部文件需要用 ContentResolver 对象打开
            if (FILE_PROVIDER_AUTHORITY
                    .equals(mUriForFile.getAuthority())) {
                // 读取裁剪后保存到 mUriForFile 的图片
                ParcelFileDescriptor pfDescriptor = getContentResolver()
                        .openFileDescriptor(mUriForFile, "r");
                if (pfDescriptor != null) {
                    FileDescriptor fileDescriptor = pfDescriptor
                            .getFileDescriptor();
                    if (fileDescriptor != null) {
                        b = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                    pfDescriptor.close();
                }
            } else {
                b = BitmapFactory.decodeFile(mUriForFile.getEncodedPath());
            }
            // The bitmap is compressed to JPEG at quality 75 in memory only; the upload below
            // sends the file at picturePath.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            baos.toByteArray();
            // Uploads only when createImageFile has recorded a path.
            if(!TextUtils.isEmpty(picturePath)){
                putFile(picturePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether decoding or compression succeeded or threw, so a decoded bitmap is
            // always recycled.
            if (b != null) {
                if (!b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pick and capture results go to cropImage only with RESULT_OK; a crop result decodes and
        // uploads mUriForFile whatever its result code.
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        cropImage(uri);
                    }
                }
                break;
            case CAPTURE_IMAGE_REQUEST://拍照
                if (resultCode == RESULT_OK) {//相机拍照
                    if (mUriForFile != null) {
                        cropImage(mUriForFile);
                    }
                }
                break;
            case CROP_IMAGE_REQUEST:
                showImage(mUriForFile);
                break;
            default:
                break;
        }
    }
    /**
     * Requesting permission
     * @param requestCode The request code passed in ActivityCompat.requestPermissions(android.app.Activity, String[], int)
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either PackageManager.PERMISSION_GRANTED
     *     or PackageManager.PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When every requested permission is granted nothing more happens; otherwise a toast
        // points the user to the settings.
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                if (verifyPermissions(grantResults)) {//判断是否获取权限
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                } else {
                    Toast.makeText(this, util.getText(this,R.string.setting_tip), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * check permissions
     * @param grantResults The grant results for the corresponding permissions
     *     which is either PackageManager.PERMISSION_GRANTED
     *     or PackageManager.PERMISSION_DENIED. Never null.
     * @return Permission Granted Or not
     */
    public boolean verifyPermissions(int[] grantResults) {
        // An empty array, which an interrupted request can return, counts as not granted; for
        // example {GRANTED, GRANTED, DENIED} returns false at the third entry.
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
     * 上传图片到oss
     * @param picturePath
     */
    public void putFile(String picturePath){
        // Returns without uploading until ossHandler has stored parameters that include
        // credentials.
        if (ossmodel == null || ossmodel.Credentials == null ){
            return;
        }
        // The temporary key id, secret and security token sent by the server sign the request; a
        // new client is built for each upload.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        ClientConfiguration config = new ClientConfiguration();
        // 15 s connect and socket timeouts, at most 5 parallel requests and 2 retries after a
        // failure.
        config.setConnectionTimeout(15 * 1000); // 连接超时
        config.setSocketTimeout(15 * 1000); // socket超时
        config.setMaxConcurrentRequest(5); // 最大并发请求数
        config.setMaxErrorRetry(2); // 失败后最大重试次数
        OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, config);

        mName = getName();
        // The object key is the mobile number followed by a millisecond-based name, e.g. mobile +
        // "1234567890123.png"; mName is kept in a field so the success callback can rebuild the
        // same key.
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, mobile + mName, picturePath);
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
                avatar = "http://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" +  mobile + mName;
                Message msg = new Message();
                msg.obj = avatar;
                msg.what = 1;
                updateHandler.sendMessage(msg);
            }
            // A failure is only logged; avatar keeps its previous value and the head image is left
            // as it was.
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
     * Created along with the activity and so bound to the main looper; a message with what 1
     * carries the avatar URL, and an empty URL is ignored.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                String avatar = (String) msg.obj;
                if(!TextUtils.isEmpty(avatar)){
                    MyApplication.getInstance().imageLoader.displayImage(avatar, mHeadImg, options);
                }
            }
        }
    };

    /**
     * Returns the current millisecond count with ".png" appended, e.g. 1234567890123.png.
     */
    public String getName(){
        long name = System.currentTimeMillis();
        return name + ".png";
    }

    /**
     * Hands the current cityList to the city adapter and redraws it; cityResultHandler calls this
     * after replacing cityList with a new list object.
     */
    private void initCity(){
        cityAdapter.setDate(cityList);
        cityAdapter.notifyDataSetChanged();
    }

    public void saveAccount(){

    }

}
