/*
 * Shows the signed-in user's profile and lets them edit and save it, including a new avatar and a
 * privacy level for each field. onCreate asks Core for the profile, the upload credentials and the
 * province list; each reply arrives on a static Handler that writes into this activity's fields
 * and refreshes views. The edit button toggles isEdit: the first press unlocks the fields, the
 * second validates and calls submit. A new avatar passes through album or camera, then crop, then
 * showImage and putFile; the uploaded URL lands in avatar, which submit sends. mUriForFile and
 * picturePath carry the current image file between these steps and onActivityResult.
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.fenrinor.youyou.Adapter.InfoAlbumAdapter;
import com.fenrinor.youyou.Adapter.LocalAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.InputNameDialog;
import com.fenrinor.youyou.dialog.LocalDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.AlbumModel;
import com.fenrinor.youyou.model.CityModel;
import com.fenrinor.youyou.model.InfoModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.TimeUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.wheelview.ScreenInfo;
import com.fenrinor.youyou.wheelview.WheelMain;
import com.fenrinor.youyou.widget.InfoPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoActivity extends BaseActivity {

    private FrameLayout mHeaLayout;// 头像布局
    private ImageView mHeadImg;// 头像
    private TextView mNameEd, mAreaEd, mBirthdayEd;
    private EditText mJobEd, mCompanyEd, mEmailEd, mSchoolEd, mThoughtsEd;
    private TextView mManTv, mWomanTv;// 男 女
    private TextView mEditeTv, mIdTv, albumTv;// 编辑 id
    private ImageView mBackImg, mCameraImg, mNameImg;// 返回
    private LinearLayout idOneTv, areaLayout;
    private TextView mBirthdayTv, mJobTv, mCompanyTv, mEmailTv, mSchoolTv, mCountryTv, mHobbyTv;
    private ImageView mBirthdayImg, mJobImg, mCompanyImg, mEmailImg, mSchoolImg, mCountryImg, mHobbyImg, albumImg;
    private LinearLayout mGenderLayout, mAlbumLayout;
    private TextView mGenderTv;// 性别
    private MyGridView mGridview;

    private LocalDialog localDialog;

    private ListView proListView, cityListView;

    private LocalAdapter proAdapter, cityAdapter;

    private Dialog birthdayDialog;
    private LinearLayout yangliLayout;
    private TextView cancelTv, mSureTv;
    WheelMain wheelMain;
    /**
     * False means read-only. The edit button flips it to true, and setNeiRong resets it to false
     * after a profile loads, or to true when the reply has no profile.
     */
    private boolean isEdit = false;

    private UserAccount userAccount;
    private Core mCore;
    /**
     * Request code that judgePermission passes to requestPermissions; onRequestPermissionsResult
     * only acts on this value.
     */
    private final static int PERMISSIONS_REQUEST = 1;
    private static final int PICK_IMAGE_REQUEST = 817;//选择图库
    private static final int CAPTURE_IMAGE_REQUEST = 818;//选择摄像头
    private static final int CROP_IMAGE_REQUEST = 819;// 裁剪图片
    /**
     * Shared between capture and crop: capturePicture stores the camera output URI here, and
     * cropImage then overwrites it with the crop output URI that onActivityResult hands to
     * showImage.
     */
    private Uri mUriForFile;
    /**
     * FileProvider.getUriForFile only maps files for a provider registered under this authority.
     * cropImage and showImage also compare URI authorities against it to tell their own files from
     * other apps' files.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";
    /**
     * Directory under external storage where createImageFile puts the camera, copy and crop files.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/head/";
    /**
     * Object-name suffix from the latest putFile call; the success callback reads it again to
     * build the avatar URL.
     */
    private String mName;
    /**
     * Avatar URL sent by submit; it stays null unless an OSS upload in this activity succeeds.
     */
    private String avatar;
    /**
     * Area id sent by submit, first taken from the loaded profile's district and then replaced
     * when a city is tapped in the area dialog.
     */
    private String cityId;
    /**
     * Absolute path of the last file made by createImageFile; showImage uploads this file, not the
     * decoded bitmap.
     */
    private String picturePath;
    /**
     * STS credentials, endpoint and bucket delivered by ossHandler; putFile returns without
     * uploading while this or its Credentials is null.
     */
    private OssModel ossmodel;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Avatar display options: the head placeholder is shown for an empty or failed URI, results
     * are cached in memory and on disk, and EXIF orientation is applied.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap
            .img_me_head_bg).showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true).cacheOnDisk(true).considerExifParams
            (true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * Profile received by getInfoHandler; setNeiRong reads all of its values from here.
     */
    private InfoModel model;
    /**
     * Province rows; the adapter starts on this empty list, and proResultHandler swaps in the
     * server list and pushes it to the adapter.
     */
    private List<CityModel> prolist = new ArrayList<>();

    /**
     * City rows for the selected province, replaced by cityResultHandler and handed to the adapter
     * through initCity.
     */
    private List<CityModel> cityList = new ArrayList<>();

    /**
     * Gender code sent by submit: 0 until set, 1 for the female option and 2 for the male option,
     * as setNeiRong and the two gender taps assign them.
     */
    private int gender = 0;
    private String path = null;

    private EditText mCountryEd, mHobbyEd;


    /**
     * Receives the avatar URL from the OSS success callback and displays it on the thread that
     * created the activity; what == 1 is the only case, and an empty URL is ignored.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        MyApplication.getInstance().imageLoader.displayImage(result, mHeadImg, options);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setListener and before the requests, because it fills the view
        // fields and also sets mCore and userAccount.
        setContentView(R.layout.activity_info2);
        initViews();
        setListener();
        judgePermission();
        // One progress indicator covers three requests; each of their handlers dismisses it on
        // reply.
        util.showProgress();
        mCore.getUserInfoUrl(userAccount.user_id, userAccount.token, new getInfoHandler(this));// 获取用户信息
        mCore.getOssParams(userAccount.user_id, userAccount.token, new ossHandler(this));
        mCore.getProListUrl(new proResultHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the album grid refreshes after returning from AlbumActivity.
        mCore.getAlbum(userAccount.user_id, userAccount.token, new getAlbumresultHandler(this));
    }

    @SuppressLint("WrongConstant")
    public void initDate(List<AlbumModel> list) {
        // Shows at most the first five albums; for example, eight albums give items 0 to 4. A null
        // list leaves the grid's current adapter in place.
        List<AlbumModel> lists = new ArrayList<>();
        if (list != null) {
            if (list.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    lists.add(list.get(i));
                }
            } else {
                lists.addAll(list);
            }

            InfoAlbumAdapter adapter = new InfoAlbumAdapter(this, lists);
            mGridview.setAdapter(adapter);
        }
    }

    private void setListener() {
        // Every view here is routed to this activity's onClick, which dispatches by comparing the
        // clicked view against each field.
        mBackImg.setOnClickListener(this);
        mEditeTv.setOnClickListener(this);
        mHeaLayout.setOnClickListener(this);

        mManTv.setOnClickListener(this);
        mWomanTv.setOnClickListener(this);

        mBirthdayImg.setOnClickListener(this);
        mJobImg.setOnClickListener(this);
        mCompanyImg.setOnClickListener(this);
        mEmailImg.setOnClickListener(this);
        mSchoolImg.setOnClickListener(this);
        mCountryImg.setOnClickListener(this);
        mHobbyImg.setOnClickListener(this);
        mAlbumLayout.setOnClickListener(this);
        idOneTv.setOnClickListener(this);
        mIdTv.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        mBirthdayEd.setOnClickListener(this);
        albumImg.setOnClickListener(this);
        mNameImg.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the area dialog before the activity goes, so its window is not left attached to a
        // destroyed activity.
        if (localDialog != null) {
            localDialog.dismiss();
        }
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    private void initViews() {
        // The account and Core singleton are read first, because the id label below and all later
        // requests use them.
        userAccount = LoginManager.getInstance().getAccount();
        mCore = Core.getInstance();
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setVisibility(View.GONE);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);// 返回
        mEditeTv = (TextView) findViewById(R.id.title_edit_tv);
        mEditeTv.setVisibility(View.VISIBLE);

        mHeaLayout = (FrameLayout) findViewById(R.id.info_head_layout);
        mHeadImg = (ImageView) findViewById(R.id.info_head_img);// 头像
        mCameraImg = (ImageView) findViewById(R.id.info_camera_img);
        mNameEd = (TextView) findViewById(R.id.info_name_tv);
        mNameImg = (ImageView) findViewById(R.id.info_name_img);
        mIdTv = (TextView) findViewById(R.id.info_id_tv);
        mIdTv.setText(util.getText(this, R.string.yyid) + "：" + userAccount.uuid);
        idOneTv = (LinearLayout) findViewById(R.id.info_id_one_layout);

        mGenderTv = (TextView) findViewById(R.id.info_gender_tv);
        mGenderLayout = (LinearLayout) findViewById(R.id.info_gender_layout);
        mManTv = (TextView) findViewById(R.id.info_man_tv);
        mWomanTv = (TextView) findViewById(R.id.info_woman_tv);

        mAreaEd = (TextView) findViewById(R.id.info_area_tv);
        mThoughtsEd = (EditText) findViewById(R.id.info_thoughts_ed);
        mAlbumLayout = (LinearLayout) findViewById(R.id.info_album_layout);
        mGridview = (MyGridView) findViewById(R.id.info_album_gridview);

        mBirthdayEd = (TextView) findViewById(R.id.info_birthday_ed);
        mBirthdayTv = (TextView) findViewById(R.id.info_birthday_tv);
        mBirthdayImg = (ImageView) findViewById(R.id.info_birthday_img);

        mJobEd = (EditText) findViewById(R.id.info_job_ed);
        mJobTv = (TextView) findViewById(R.id.info_job_tv);
        mJobImg = (ImageView) findViewById(R.id.info_job_img);

        mCompanyEd = (EditText) findViewById(R.id.info_compty_ed);
        mCompanyTv = (TextView) findViewById(R.id.info_compty_tv);
        mCompanyImg = (ImageView) findViewById(R.id.info_compty_img);

        mEmailEd = (EditText) findViewById(R.id.info_email_ed);
        mEmailTv = (TextView) findViewById(R.id.info_email_tv);
        mEmailImg = (ImageView) findViewById(R.id.info_email_img);

        mSchoolEd = (EditText) findViewById(R.id.info_school_ed);
        mSchoolTv = (TextView) findViewById(R.id.info_school_tv);
        mSchoolImg = (ImageView) findViewById(R.id.info_school_img);

        mCountryEd = (EditText) findViewById(R.id.info_country_ed);
        mCountryTv = (TextView) findViewById(R.id.info_country_tv);
        mCountryImg = (ImageView) findViewById(R.id.info_country_img);

        mHobbyEd = (EditText) findViewById(R.id.info_hobby_ed);
        mHobbyTv = (TextView) findViewById(R.id.info_bobby_tv);
        mHobbyImg = (ImageView) findViewById(R.id.info_hobby_img);

        areaLayout = (LinearLayout) findViewById(R.id.info_area_layout);

        albumTv = (TextView) findViewById(R.id.info_album_tv);
        albumImg = (ImageView) findViewById(R.id.info_album_img);
        // The area dialog has two lists: provinces on one side and the cities of the chosen
        // province on the other, each with its own LocalAdapter.
        localDialog = new LocalDialog(this);
        proListView = localDialog.getProListView();
        cityListView = localDialog.getCityListView();
        proAdapter = new LocalAdapter(this, prolist);
        proListView.setAdapter(proAdapter);
        cityAdapter = new LocalAdapter(this, cityList);
        cityListView.setAdapter(cityAdapter);

        // Tapping a province reads the CityModel stored in the row's tag under the item layout
        // key, requests that province's cities and marks the row selected.
        proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel model = (CityModel) view.getTag(R.layout.item_location_layout);
                // This progress indicator is dismissed by cityResultHandler when the city list
                // arrives.
                util.showProgress();
                mCore.getCityListUrl(model.city_id, new cityResultHandler(InfoActivity.this));
                proAdapter.setSelectId(model.city_id);
                proAdapter.notifyDataSetChanged();
            }
        });

        // Tapping a city records its id for submit, closes the dialog and shows its name. Nothing
        // is sent until the profile is saved.
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel model = (CityModel) view.getTag(R.layout.item_location_layout);
                cityAdapter.setSelectId(model.city_id);
                cityId = model.city_id;
                cityAdapter.notifyDataSetChanged();
                localDialog.dismiss();
                mAreaEd.setText(model.name);
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {// 返回
            finish();
        } else if (v == mEditeTv) {
            if (!isEdit) {
                isEdit = !isEdit;
                setEditStatus();
            } else {
                if (mNameEd.getText().toString().trim().length() > 18) {
                    util.showToast(util.getText(this, R.string.name_18_tip));
                    return;
                }
                if (!TextUtils.isEmpty(mEmailEd.getText().toString().trim()) && !PhoneUtils.isEmail(mEmailEd.getText()
                        .toString().trim())) {
                    util.showToast(util.getText(this, R.string.email_error));
                    return;
                }
                submit();
            }
        } else if (v == mHeaLayout) {
            choosePic();
        } else if (v == mManTv) {
            gender = 2;
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_select_bg);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mManTv.setCompoundDrawables(drawable, null, null, null);
            Drawable drawables = getResources().getDrawable(R.mipmap.icon_noraml_img);
            drawables.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mWomanTv.setCompoundDrawables(drawables, null, null, null);
        } else if (v == mWomanTv) {
            gender = 1;
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_select_bg);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mWomanTv.setCompoundDrawables(drawable, null, null, null);
            Drawable drawables = getResources().getDrawable(R.mipmap.icon_noraml_img);
            drawables.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mManTv.setCompoundDrawables(drawables, null, null, null);
        } else if (v == mBirthdayImg) {
            // Each privacy icon opens the same popup; the string tag, "1" to "7" here and "8" for
            // the album, tells createDialog which label to change.
            createDialog("1", mBirthdayImg);
        } else if (v == mJobImg) {
            createDialog("2", mJobImg);
        } else if (v == mCompanyImg) {
            createDialog("3", mCompanyImg);
        } else if (v == mEmailImg) {
            createDialog("4", mEmailImg);
        } else if (v == mSchoolImg) {
            createDialog("5", mSchoolImg);
        } else if (v == mCountryImg) {
            createDialog("6", mCountryImg);
        } else if (v == mHobbyImg) {
            createDialog("7", mHobbyImg);
        } else if (v == mAlbumLayout) {
            // Opens the album page with the extra tag "1".
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("tag", "1");
            startActivity(intent);
        } else if (v == mIdTv) {
            // The id row and its alternate layout swap visibility, so each tap shows one and hides
            // the other.
            idOneTv.setVisibility(View.VISIBLE);
            mIdTv.setVisibility(View.GONE);
        } else if (v == idOneTv) {
            idOneTv.setVisibility(View.GONE);
            mIdTv.setVisibility(View.VISIBLE);
        } else if (v == areaLayout) {
            localDialog.show();
        } else if (v == mBirthdayEd) {
            creatBirthdayDialog();
        } else if (v == albumImg) {
            createDialog("8", albumImg);
        } else if (v == mNameImg) {
            // Name entry: a non-empty trimmed name replaces the shown name, an empty one keeps it
            // and shows a toast, and the dialog closes either way.
            final InputNameDialog dialog = new InputNameDialog(this);
            final EditText nameEd = dialog.getEditText();
            nameEd.setHint(util.getText(this, R.string.input_new_name));
            dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEd.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        mNameEd.setText(name);
                    } else {
                        util.showToast(util.getText(InfoActivity.this, R.string.nameisnotempty));
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void submit() {
        // All values go in one positional call, so the argument order must match Core.updateInfo.
        // Each privacy label is turned into its code by getStatus, and updateInfoHandler dismisses
        // the progress.
        util.showProgress();
        mCore.updateInfo(userAccount.user_id, userAccount.token, "" + gender, cityId, mThoughtsEd.getText()
                .toString().trim(), avatar, mNameEd.getText().toString().trim(), mBirthdayEd.getText()
                .toString().trim(), getStatus(mBirthdayTv.getText().toString().trim()), mJobEd.getText()
                .toString().trim(), getStatus(mJobTv.getText().toString().trim()), mCompanyEd.getText()
                .toString().trim(), getStatus(mCompanyTv.getText().toString().trim()), mEmailEd.getText()
                .toString().trim(), getStatus(mEmailTv.getText().toString().trim()), mSchoolEd.getText()
                .toString().trim(), getStatus(mSchoolTv.getText().toString().trim()), mCountryEd.getText()
                .toString().trim(), getStatus(mCountryTv.getText().toString().trim()), mHobbyEd.getText()
                .toString().trim(), getStatus(mHobbyTv.getText().toString().trim()), getStatus(albumTv.getText()
                .toString().trim()), new updateInfoHandler(this));
    }

    public String getStatus(String string) {
        // Maps a privacy label to its server code: the open text gives "2", the friends-only text
        // gives "3", and anything else, the secret text or an empty label included, gives "1".
        // setNeiRong does the reverse mapping.
        String status = "1";
        if (util.getText(this, R.string.open).equals(string)) {
            status = "2";
        } else if (util.getText(this, R.string.only_friend).equals(string)) {
            status = "3";
        }
        return status;
    }

    public void setEditStatus() {
        // The button text and field state both follow isEdit, so callers change isEdit first and
        // then call this.
        if (isEdit) {
            mEditeTv.setText(util.getText(this, R.string.save));
            removeUnEnable();
        } else {
            mEditeTv.setText(util.getText(this, R.string.edit));
            setUnEnable();
        }
    }

    @SuppressLint("WrongConstant")
    public void setUnEnable() {
        // Read-only state: it hides the camera overlay, the rename icon and every privacy icon,
        // shows the gender text in place of the selector, and disables the inputs.
        mCameraImg.setVisibility(View.GONE);
        mNameImg.setVisibility(View.GONE);
        mGenderTv.setVisibility(View.VISIBLE);
        mGenderLayout.setVisibility(View.GONE);

        mNameEd.setEnabled(false);
        mAreaEd.setEnabled(false);
        mThoughtsEd.setEnabled(false);

        mBirthdayEd.setEnabled(false);
        mJobEd.setEnabled(false);
        mCompanyEd.setEnabled(false);
        mEmailEd.setEnabled(false);
        mSchoolEd.setEnabled(false);
        mCountryEd.setEnabled(false);
        mHobbyEd.setEnabled(false);

        mHeaLayout.setEnabled(false);
        mManTv.setEnabled(false);
        mWomanTv.setEnabled(false);

        mBirthdayImg.setEnabled(false);
        mJobImg.setEnabled(false);
        mCompanyImg.setEnabled(false);
        mEmailImg.setEnabled(false);
        mSchoolImg.setEnabled(false);
        mCountryImg.setEnabled(false);
        mHobbyImg.setEnabled(false);
        areaLayout.setEnabled(false);
        albumImg.setEnabled(false);

        mBirthdayImg.setVisibility(View.GONE);
        mJobImg.setVisibility(View.GONE);
        mCompanyImg.setVisibility(View.GONE);
        mEmailImg.setVisibility(View.GONE);
        mSchoolImg.setVisibility(View.GONE);
        mCountryImg.setVisibility(View.GONE);
        mHobbyImg.setVisibility(View.GONE);
        albumImg.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void removeUnEnable() {
        // Editable state, the reverse of setUnEnable.
        mCameraImg.setVisibility(View.VISIBLE);
        mNameImg.setVisibility(View.VISIBLE);
        mGenderTv.setVisibility(View.GONE);
        mGenderLayout.setVisibility(View.VISIBLE);

        mNameEd.setEnabled(true);
        mAreaEd.setEnabled(true);
        mThoughtsEd.setEnabled(true);

        mBirthdayEd.setEnabled(true);
        mJobEd.setEnabled(true);
        mCompanyEd.setEnabled(true);
        mEmailEd.setEnabled(true);
        mSchoolEd.setEnabled(true);
        mCountryEd.setEnabled(true);
        mHobbyEd.setEnabled(true);

        mHeaLayout.setEnabled(true);
        mManTv.setEnabled(true);
        mWomanTv.setEnabled(true);


        mBirthdayImg.setEnabled(true);
        mJobImg.setEnabled(true);
        mCompanyImg.setEnabled(true);
        mEmailImg.setEnabled(true);
        mSchoolImg.setEnabled(true);
        mCountryImg.setEnabled(true);
        mHobbyImg.setEnabled(true);
        areaLayout.setEnabled(true);
        albumImg.setEnabled(true);

        mBirthdayImg.setVisibility(View.VISIBLE);
        mJobImg.setVisibility(View.VISIBLE);
        mCompanyImg.setVisibility(View.VISIBLE);
        mEmailImg.setVisibility(View.VISIBLE);
        mSchoolImg.setVisibility(View.VISIBLE);
        mCountryImg.setVisibility(View.VISIBLE);
        mHobbyImg.setVisibility(View.VISIBLE);
        albumImg.setVisibility(View.VISIBLE);
    }

    private void createDialog(final String tag, View view) {
        // Each of the three popup options writes its text into the label that the tag selects;
        // submit later reads that text back through getStatus, so the label text is the only place
        // a privacy choice is held. An unknown tag changes nothing but still closes the popup.
        final InfoPopWindow infoPopWindow = new InfoPopWindow(this);
        infoPopWindow.getBaomiTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(tag)) {
                    mBirthdayTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("2".equals(tag)) {
                    mJobTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("3".equals(tag)) {
                    mCompanyTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("4".equals(tag)) {
                    mEmailTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("5".equals(tag)) {
                    mSchoolTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("6".equals(tag)) {
                    mCountryTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("7".equals(tag)) {
                    mHobbyTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                } else if ("8".equals(tag)) {
                    albumTv.setText(util.getText(InfoActivity.this, R.string.baomi));
                }
                infoPopWindow.dismiss();
            }
        });
        infoPopWindow.getOpenTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(tag)) {
                    mBirthdayTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("2".equals(tag)) {
                    mJobTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("3".equals(tag)) {
                    mCompanyTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("4".equals(tag)) {
                    mEmailTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("5".equals(tag)) {
                    mSchoolTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("6".equals(tag)) {
                    mCountryTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("7".equals(tag)) {
                    mHobbyTv.setText(util.getText(InfoActivity.this, R.string.open));
                } else if ("8".equals(tag)) {
                    albumTv.setText(util.getText(InfoActivity.this, R.string.open));
                }
                infoPopWindow.dismiss();
            }
        });
        infoPopWindow.getOnlyfriendTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(tag)) {
                    mBirthdayTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("2".equals(tag)) {
                    mJobTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("3".equals(tag)) {
                    mCompanyTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("4".equals(tag)) {
                    mEmailTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("5".equals(tag)) {
                    mSchoolTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("6".equals(tag)) {
                    mCountryTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("7".equals(tag)) {
                    mHobbyTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                } else if ("8".equals(tag)) {
                    albumTv.setText(util.getText(InfoActivity.this, R.string.only_friend));
                }
                infoPopWindow.dismiss();
            }
        });
        infoPopWindow.showPopupWindow(view);
    }

    public void setNeiRong() {
        // A loaded profile puts the screen in read-only mode and fills it; a null model switches
        // straight to edit mode.
        if (model != null) {
            isEdit = false;
            setEditStatus();
            if (!TextUtils.isEmpty(model.avatar)) {
                MyApplication.getInstance().imageLoader.displayImage(model.avatar, mHeadImg, options);
            }
            mNameEd.setText(model.nickname);
            // An empty gender leaves gender at its current value. A code other than 1 or 2 shows
            // the unknown text and leaves both option icons as they are.
            if (!TextUtils.isEmpty(model.gender)) {
                gender = Integer.parseInt(model.gender);
                if (gender == 1) {
                    mGenderTv.setText(util.getText(this, R.string.female));
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_select_bg);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mWomanTv.setCompoundDrawables(drawable, null, null, null);
                    Drawable drawables = getResources().getDrawable(R.mipmap.icon_noraml_img);
                    drawables.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mManTv.setCompoundDrawables(drawables, null, null, null);
                } else if (gender == 2) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_select_bg);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mManTv.setCompoundDrawables(drawable, null, null, null);
                    Drawable drawables = getResources().getDrawable(R.mipmap.icon_noraml_img);
                    drawables.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mWomanTv.setCompoundDrawables(drawables, null, null, null);
                    mGenderTv.setText(util.getText(this, R.string.male));
                } else {
                    mGenderTv.setText(util.getText(this, R.string.weizhi));
                }
            }
            // Taking the stored district means a save without opening the area dialog sends the
            // existing area back.
            cityId = model.district;
            mAreaEd.setText(model.city_name);
            mThoughtsEd.setText(model.signature);
            // An all-zero date is treated as no birthday and shown empty.
            if ("0000-00-00".equals(model.birthday)) {
                mBirthdayEd.setText("");
            } else {
                mBirthdayEd.setText(model.birthday);
            }

            // Privacy codes: "2" shows the open text, "3" the friends-only text, and any other
            // non-empty code the secret text. An empty code leaves the layout's default label.
            if (!TextUtils.isEmpty(model.set_birthday)) {
                if ("2".equals(model.set_birthday)) {
                    mBirthdayTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_birthday)) {
                    mBirthdayTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mBirthdayTv.setText(util.getText(this, R.string.baomi));
                }
            }

            if (!TextUtils.isEmpty(model.set_album)) {
                if ("2".equals(model.set_album)) {
                    albumTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_album)) {
                    albumTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    albumTv.setText(util.getText(this, R.string.baomi));
                }
            }

            mJobEd.setText(model.occupation);
            if (!TextUtils.isEmpty(model.set_occupation)) {
                if ("2".equals(model.set_occupation)) {
                    mJobTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_occupation)) {
                    mJobTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mJobTv.setText(util.getText(this, R.string.baomi));
                }
            }

            mCompanyEd.setText(model.company);
            if (!TextUtils.isEmpty(model.set_company)) {
                if ("2".equals(model.set_company)) {
                    mCompanyTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_company)) {
                    mCompanyTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mCompanyTv.setText(util.getText(this, R.string.baomi));
                }
            }

            mEmailEd.setText(model.email);
            if (!TextUtils.isEmpty(model.set_email)) {
                if ("2".equals(model.set_email)) {
                    mEmailTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_email)) {
                    mEmailTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mEmailTv.setText(util.getText(this, R.string.baomi));
                }
            }

            mSchoolEd.setText(model.school);
            if (!TextUtils.isEmpty(model.set_school)) {
                if ("2".equals(model.set_school)) {
                    mSchoolTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_school)) {
                    mSchoolTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mSchoolTv.setText(util.getText(this, R.string.baomi));
                }
            }

            mCountryEd.setText(model.hometown);
            if (!TextUtils.isEmpty(model.set_hometown)) {
                if ("2".equals(model.set_hometown)) {
                    mCountryTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_hometown)) {
                    mCountryTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mCountryTv.setText(util.getText(this, R.string.baomi));
                }
            }

            mHobbyEd.setText(model.hobby);
            if (!TextUtils.isEmpty(model.set_hobby)) {
                if ("2".equals(model.set_hobby)) {
                    mHobbyTv.setText(util.getText(this, R.string.open));
                } else if ("3".equals(model.set_hobby)) {
                    mHobbyTv.setText(util.getText(this, R.string.only_friend));
                } else {
                    mHobbyTv.setText(util.getText(this, R.string.baomi));
                }
            }
        } else {
            isEdit = true;
            setEditStatus();
        }
    }

    private void judgePermission() {
        // Asks for camera, read storage and write storage together when any one of them is
        // missing. Only when a rationale is due for all three does it first show an indefinite
        // Snackbar whose action sends the request; either way the result comes back under
        // PERMISSIONS_REQUEST.
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 检查相机和存储权限是否都需要向用户说明
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.CAMERA) &&
                        ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // 需要说明时在Snackbar中提示，用户确认后再请求权限
                    Snackbar.make(getWindow().getDecorView(), util.getText(this, R.string.photo_album_qx), Snackbar
                            .LENGTH_INDEFINITE)
                            .setAction(util.getText(this, R.string.sure),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 请求权限
                                            ActivityCompat.requestPermissions
                                                    (InfoActivity.this,
                                                            new String[]{Manifest.permission.CAMERA, Manifest
                                                                    .permission.READ_EXTERNAL_STORAGE, Manifest
                                                                    .permission.WRITE_EXTERNAL_STORAGE},
                                                            PERMISSIONS_REQUEST);
                                        }
                                    })
                            .show();
                } else {
                    // 直接请求相机和存储权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                }
            }
        } catch (Exception e) {
            // Any exception from the permission checks is printed and the screen carries on
            // without the request.
            e.printStackTrace();
        }
    }

    /**
     * 调用相机照相
     */
    private void capturePicture() {
        // The camera is launched only when an app can handle the capture intent and an output file
        // could be created. If external storage is not mounted, createImageFile returns null and
        // nothing starts.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File savedir = null;
            try {
                savedir = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (savedir != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 5.0及以上通过FileProvider获取Uri
                    mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, savedir);
                } else {
                    mUriForFile = Uri.fromFile(savedir);
                }
                // The camera writes the full image to this URI, and onActivityResult later crops
                // it from mUriForFile.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
            }
        }
    }

    private void choosePic() {
        // The positive button opens the gallery and the negative button opens the camera; tapping
        // outside dismisses the dialog with neither.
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
            @Override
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
     * 调用图库选择图片
     */
    public void pickPicture() {
        // ACTION_GET_CONTENT with an image MIME type through a chooser; the picked URI returns
        // under PICK_IMAGE_REQUEST.
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        String IMAGE_UNSPECIFIED = "image/*";
        intentFromGallery.setType(IMAGE_UNSPECIFIED);
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intentFromGallery, util.getText(this, R.string.select_pic)),
                PICK_IMAGE_REQUEST);
    }

    /**
     * 裁剪图片
     */
    @SuppressLint("WrongConstant")
    private void cropImage(Uri uri) {
        // Sends the image to a crop activity. From Lollipop on, both the source and the output
        // must be content URIs of this app's provider, so read and write access can be granted to
        // the crop app.
        if (uri == null) return;
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !uri.getAuthority().equals
                (FILE_PROVIDER_AUTHORITY)) {
            // 5.0以上先把图片复制到自己的FileProvider下
            try {
                // A failed copy leaves uri pointing at the original source.
                File savedir = createImageFile();
                Uri mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, savedir);
                FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), uri, mUriForFile);
                uri = mUriForFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The crop app asks for a square: aspect 1:1, output 250 by 250, scaled. With return-data
        // false the result is written to EXTRA_OUTPUT rather than returned as a bitmap.
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // A fresh output file is made, and every activity that can handle the crop intent gets
        // read and write access to both the source and the output URI. For gallery images
        // createImageFile runs twice, so picturePath ends on this output file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上输出到FileProvider并授权给裁剪程序
            File savedir = null;
            try {
                savedir = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (savedir != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, savedir);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else {
            try {
                // Below Lollipop createImageFile itself sets mUriForFile to a file URI, so the
                // call only matters for that side effect.
                createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The crop output goes to mUriForFile, which onActivityResult passes to showImage.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        // 关闭人脸检测
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_IMAGE_REQUEST);
    }

    private File createImageFile() throws IOException {
        // Returns null when external storage is not mounted. Otherwise it creates the directory if
        // needed and names the file by the current time in milliseconds, for example
        // 1500000000000.jpg.
        File image = null;
        // 首先检查SD卡是否准备好
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(IMAGE_HEAD_FILE_PATH);
            if (!dir.exists()) dir.mkdirs();// 建立这样的路径
            // 创建照片名
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".jpg";
            image = new File(picturePath);
            // Below Lollipop the file URI is stored right away; newer versions get their content
            // URI from the callers through FileProvider.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(image);
            }
        }
        return image;
    }

    private void showImage(Uri uri) {
        // Checks that the crop output decodes and, if it does, uploads the file at picturePath.
        // Any exception is printed, and the bitmap is always recycled in finally.
        Bitmap bitmap = null;
        try {
            // 自己FileProvider的Uri通过文件描述符读取，其它Uri按路径解码
            if (FILE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                ParcelFileDescriptor parcelFileDescriptor;
                parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null) {
                    @SuppressWarnings("ConstantConditions") FileDescriptor fileDescriptor = parcelFileDescriptor
                            .getFileDescriptor();
                    if (fileDescriptor != null)
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(uri.getEncodedPath());
            }
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                baos.toByteArray();
                // An empty picturePath skips the upload.
                if (!TextUtils.isEmpty(picturePath)) {
                    putFile(picturePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 手动回收
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image flow passes through here twice: a picked or captured image goes to cropImage,
        // and the crop result goes to showImage through mUriForFile.
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:// 选择图库
                // A cancelled pick, or a result with no data URI, ends the flow.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case CAPTURE_IMAGE_REQUEST:// 选择摄像头
                // The camera returns no URI of its own, so the one saved in capturePicture is
                // used.
                if (resultCode == RESULT_OK && mUriForFile != null) {
                    cropImage(mUriForFile);
                }
                break;
            case CROP_IMAGE_REQUEST:
                showImage(mUriForFile);
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 收到请求权限请求的结果
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                if (verifyPermissions(grantResults)) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                } else {
                    // If any of the three permissions is refused, only a toast is shown, and
                    // permissions are asked for again on the next onCreate.
                    Toast.makeText(this, util.getText(this, R.string.setting_tip), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean verifyPermissions(int[] grantResults) {
        // An empty results array, which Android returns when the request is interrupted, counts as
        // refused; otherwise every entry must be granted.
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
     * 上传OSS
     */
    public void putFile(String filePath) {
        // Without credentials the call returns and avatar is left as it was.
        if (ossmodel == null || ossmodel.Credentials == null) {
            return;
        }
        // 使用STS临时凭证初始化OSSClient
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossmodel.Credentials.AccessKeyId,
                ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // Each call builds a new client from the current STS token, so a token from ossHandler is
        // used as delivered.
        OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, conf);
        mName = getName();
        // Object key is the user id followed by the timestamp name; for example, user 42 at
        // 1500000000000 gives 421500000000000.png.
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, userAccount.user_id + mName, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The upload is asynchronous. On success the URL reaches the UI through updateHandler; on
        // failure the errors are only logged and avatar stays unchanged.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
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
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
                    serviceException) {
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

    public String getName() {
        // Current time in milliseconds plus .png, used as the object name suffix.
        return System.currentTimeMillis() + ".png";
    }

    private void initCity() {
        // The adapter was built on the first empty list, so each new cityList has to be passed to
        // it explicitly.
        cityAdapter.setDate(cityList);
        cityAdapter.notifyDataSetChanged();
    }

    @SuppressLint("WrongConstant")
    private void creatBirthdayDialog() {
        // A new dialog and wheel are built on every tap, and the wheel starts at today's date.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_birthday_dialog, null);
        cancelTv = (TextView) view.findViewById(R.id.birdia_cancel_tv);
        yangliLayout = (LinearLayout) view.findViewById(R.id.timePicker1);
        mSureTv = (TextView) view.findViewById(R.id.birdia_sure_tv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog.dismiss();
            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel's date is accepted only when TimeUtils.compareNowTime returns false;
                // otherwise the dayu_current_time toast shows and the dialog stays open.
                String selectTime = wheelMain.getTime();
                if (!new TimeUtils().compareNowTime(selectTime)) {
                    mBirthdayEd.setText(selectTime);
                    birthdayDialog.dismiss();
                } else {
                    Toast.makeText(InfoActivity.this, util.getText(InfoActivity.this, R.string
                            .dayu_current_time), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });

        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(yangliLayout);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months run from 0, so January arrives here as 0.
        int month = calendar.get(Calendar.MONTH);// 从0开始计算
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);

        // Bottom-anchored dialog; its width is set to the screen width after show.
        birthdayDialog = new Dialog(this, R.style.CustomDialog);
        birthdayDialog.setContentView(view);
        Window window = birthdayDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        birthdayDialog.show();
        Display d = getWindowManager().getDefaultDisplay();  //get the window size
        WindowManager.LayoutParams p = window.getAttributes(); //get the dialog size
        p.width = d.getWidth();    //set width to the sceen width
        window.setAttributes(p);    //set width

    }

    /**
     * 获得个人信息
     */
    static class getInfoHandler extends Handler {
        /**
         * Only a weak reference is held, so a late reply does not keep a finished activity in
         * memory; when it has been collected, the handler just dismisses progress.
         */
        private WeakReference<InfoActivity> yiref;

        public getInfoHandler(InfoActivity infoActivity) {
            this.yiref = new WeakReference<>(infoActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // 10012 is the success code, with the result in the data bundle under "data"; any
            // other code carries a message string in obj, shown as a toast.
            switch (msg.what) {
                case 10012:
                    activity.model = (InfoModel) msg.getData().get("data");
                    activity.setNeiRong();
                    break;
                default:
                    util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class ossHandler extends Handler {
        private WeakReference<InfoActivity> yiref;

        public ossHandler(InfoActivity infoActivity) {
            this.yiref = new WeakReference<>(infoActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 10012:
                    // Until this arrives, avatar uploads are skipped by putFile.
                    activity.ossmodel = (OssModel) msg.getData().get("data");
                    break;
                default:
                    util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class proResultHandler extends Handler {
        private WeakReference<InfoActivity> yiref;

        public proResultHandler(InfoActivity activity) {
            this.yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 10012:
                    // A non-empty province list fills the adapter and at once requests the cities
                    // of the first province, so the city column is filled before any tap. A null
                    // or empty list changes neither column.
                    activity.prolist = (List<CityModel>) msg.getData().get("data");
                    if (activity.prolist != null && activity.prolist.size() > 0) {
                        activity.proAdapter.setDate(activity.prolist);
                        activity.proAdapter.notifyDataSetChanged();
                        activity.mCore.getCityListUrl(activity.prolist.get(0).city_id, new cityResultHandler(activity));
                    }
                    break;
                default:
                    util.showToast((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    static class cityResultHandler extends Handler {
        private WeakReference<InfoActivity> yiref;

        public cityResultHandler(InfoActivity activity) {
            this.yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 10012:
                    activity.cityList = (List<CityModel>) msg.getData().get("data");
                    activity.initCity();
                    break;
                default:
                    util.showToast((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    static class updateInfoHandler extends Handler {
        private WeakReference<InfoActivity> yiref;

        public updateInfoHandler(InfoActivity activity) {
            this.yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 10012:
                    util.showToast(util.getText(activity, R.string.submit_succ));
                    // After a successful save, the trimmed email is copied into the stored account
                    // before the screen closes; the other edited values are not copied here.
                    activity.userAccount.email = activity.mEmailEd.getText().toString().trim();
                    LoginManager.getInstance().setAccount(activity.userAccount);
                    activity.finish();
                    break;
                default:
                    util.showToast((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    static class getAlbumresultHandler extends Handler {
        private WeakReference<InfoActivity> yiref;

        public getAlbumresultHandler(InfoActivity activity) {
            this.yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 10012:
                    // On failure initDate receives null, so the grid keeps whatever it showed
                    // before.
                    activity.initDate((List<AlbumModel>) msg.getData().get("data"));
                    break;
                default:
                    activity.initDate(null);
                    util.showToast((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
