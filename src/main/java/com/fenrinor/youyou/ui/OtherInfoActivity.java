/*
 * Shows another user's profile and lets the viewer act on it: add or invite them as a friend, open
 * a chat, lift a block, browse their album and manage their list of updates. onCreate reads the
 * intent extras and binds the views. It then requests upload parameters and the album. onResume
 * requests the profile each time the screen returns, and getInfoHandler stores it in model and
 * calls setNeiRong, which redraws the fields and asks for the update list. Every network reply
 * arrives through a static Handler subclass that holds the activity weakly, dismisses the progress
 * indicator and branches on the 10012 code. Update actions call Core and then reload the list
 * through getUpdateList. A separate pick, capture and crop chain ends in putFile, which uploads to
 * OSS with the credentials that ossHandler stored.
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
import com.fenrinor.youyou.Adapter.InfoAlbumAdapter;
import com.fenrinor.youyou.Adapter.UpdateAdapter;
import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.AddFriendDialog;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.AlbumModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.OtherInfoModel;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.FileUtils;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 别人的资料
 *
 */
public class OtherInfoActivity extends BaseActivity {
    private ImageView mBackImg, mSettingImg;
    private CircleImageView mHeadImg;
    private TextView mNameTv, genderTv, areaTv, thoughts, attenTv, strangeTv;
    /**
     * Profile of the viewed user. It stays null until getInfoHandler stores a reply, and
     * initUpdateDate and the add-button branch of onClick both check it before reading relation
     * fields.
     */
    private OtherInfoModel model;
    private MyGridView albumGridview;
    private LinearLayout albumLayout, infoLayout, infoContentLayout;
    private ImageView infoImg;
    /**
     * Display options for the avatar. An empty or failed URI falls back to the default head image,
     * and loaded images are cached both in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    private Button addBtn, infoMoreBtn;
    private Core mCore;
    /**
     * Signed-in viewer taken from LoginManager in initViews; its user_id and token go into every
     * request below, so it must be non-null before onCreate issues the first calls.
     */
    private UserAccount userAccount;
    /**
     * Id of the profile being viewed, from the user_id extra. It is distinct from
     * userAccount.user_id, which is the viewer; setNeiRong compares the two to hide the settings
     * icon on one's own profile.
     */
    private String user_id;
    private UpdateAdapter updateAdapter;
    private MyListView listView;
    /**
     * List owned by this activity and handed to updateAdapter in initViews. Only the paged path
     * appends to it, in initUpdateMoreDate, and paged getUpdateList clears it; the first-page path
     * gives the adapter model.list instead.
     */
    private List<UpdateModel> mList = new ArrayList<UpdateModel>();
    /**
     * Chooses the add-friend dialog prompt: "1" asks for a uuid, any other value for a phone
     * number. onCreate overwrites this initializer with the tag extra, so the default has to be
     * restored there when the extra is missing.
     */
    public String pre_param = "1";
    /**
     * Read from the needAuth extra and defaulted to "0" in onCreate; the uuid/phone dialog is
     * offered only while it equals "0".
     */
    public String needAuth = "0";
    /**
     * Passed unchanged to friendInvite and addFriendById; it is null when the source extra is
     * absent.
     */
    private String source;
    /**
     * Next page number for getFriendUpdateListMore. It starts at 1, advances only after a
     * non-empty page arrives, and paged getUpdateList resets it to 1.
     */
    private int page = 1;
    private int page_size = 10;// 每页条数
    private boolean isMore = false;

    /**
     * The activity itself receives these clicks, and onClick tells the views apart by identity.
     * This must run after initViews, because before that call these fields are still null.
     */
    private void setListener() {
        mBackImg.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        infoMoreBtn.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);
        // Extras are read before initViews and the requests so that the calls below see them; each
        // one may be null when the caller omitted it.
        user_id = getIntent().getStringExtra("user_id");
        source = getIntent().getStringExtra("source");
        // The tag extra replaces the field initializer, so a missing extra leaves null here until
        // the emptiness check below puts "1" back.
        pre_param = getIntent().getStringExtra("tag");
        needAuth = getIntent().getStringExtra("needAuth");
        if (TextUtils.isEmpty(pre_param)) {
            pre_param = "1";
        }
        if (TextUtils.isEmpty(needAuth)) {
            needAuth = "0";
        }
        // Static pointer to the newest instance of this screen; onDestroy clears it only if it
        // still refers to this object.
        mContext = this;
        initViews();
        setListener();
        // One progress indicator covers both requests below, and whichever handler answers first
        // dismisses it.
        util.showProgress();

        // Upload parameters are fetched with the viewer's own id and token, and ossHandler keeps
        // them in ossmodel for putFile.
        mCore.getOssParams(userAccount.user_id, userAccount.token, new ossHandler(OtherInfoActivity.this));
        // The album is requested for the viewed user_id; getAlbumresultHandler passes the list, or
        // null on failure, to initDate.
        mCore.getAlbum(user_id, userAccount.token, new getAlbumresultHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is fetched on every resume, not only once in onCreate, so state changed on
        // screens opened from here, such as friend settings, is redrawn on return through
        // getInfoHandler and setNeiRong.
        mCore.getOtherUserInfoUrl(userAccount.user_id, user_id, userAccount.token, new getInfoHandler(OtherInfoActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, which has already replaced the static field,
        // from being cleared when this older one is destroyed.
        if (mContext == this) {
            mContext = null;
        }
    }

    /**
     * Receives the first-page update list requested by the non-paged branch of getUpdateList. The
     * weak reference lets the activity be collected while a request is pending. Progress is
     * dismissed before the null check, so the indicator closes even when the activity is gone.
     */
    static class resultHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public resultHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null)
                return;
            // With the 10012 code the payload is read from the message Bundle under "data"; with
            // any other code msg.obj is cast to a String and shown.
            if (msg.what == 10012) {
                UpdateResultModel model = (UpdateResultModel) msg.getData().get(
                        "data");
                yi.initUpdateDate(model);

            } else {
                String obj = (String) msg.obj;
                // On failure this handler also hides the load-more button, while most other
                // handlers only show the toast.
                yi.infoMoreBtn.setVisibility(View.GONE);
                util.showToast(obj);

            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void initUpdateDate(UpdateResultModel model) {
        // this.model is the profile, while the parameter named model is the update result.
        if (this.model != null) {
            if (model.list != null && model.list.size() > 0) {
                // The adapter gets model.list itself, not mList, so mList is left unchanged by the
                // first-page path.
                updateAdapter.setDate(model.list);
                updateAdapter.notifyDataSetChanged();

                if (model.list.size() < 3) {// 如果返回的动态小于3条，则无需加载更多。
                    infoMoreBtn.setVisibility(View.GONE);
                } else {
                    if ("0".equals(this.model.is_relation)) {
                        if (this.model.public_last_3 == 1) {
                            infoMoreBtn.setVisibility(View.GONE);
                        } else {
                            infoMoreBtn.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(this.model.is_relation)) {
                        infoMoreBtn.setVisibility(View.VISIBLE);
                    } else if ("2".equals(this.model.is_relation)) {
                        infoMoreBtn.setVisibility(View.GONE);
                    } else if ("3".equals(this.model.is_relation)) {
                        infoMoreBtn.setVisibility(View.GONE);
                    }
                }
            } else {
                infoMoreBtn.setVisibility(View.GONE);
            }
        } else {
            infoMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 相册列表数据返回
     */
    static class getAlbumresultHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public getAlbumresultHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null)
                return;
            if (msg.what == 10012) {
                List<AlbumModel> list = (List<AlbumModel>) msg.getData().get("data");
                yi.initDate(list);
            } else {
                yi.initDate(null);
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void initDate(List<AlbumModel> list) {
        List<AlbumModel> albumList = new ArrayList<AlbumModel>();
        if (list != null && list.size() > 0) {
            if (list.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    albumList.add(list.get(i));
                }
            } else {
                albumList.addAll(list);
            }
            InfoAlbumAdapter adapter = new InfoAlbumAdapter(this, albumList);
            albumGridview.setAdapter(adapter);
        }

    }

    /**
     * Inflates one label/value row into infoContentLayout. setNeiRong clears that layout before
     * adding rows and afterwards hides infoLayout when no row was added.
     */
    public void addView(String name, String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_info_item, null);
        TextView nameTv = (TextView) view.findViewById(R.id.info_name_ed);
        nameTv.setText(name);
        TextView contentTv = (TextView) view.findViewById(R.id.info_content_ed);
        contentTv.setText(content);
        infoContentLayout.addView(view);
    }

    /**
     * Upload parameters stored by ossHandler. While null, or while its Credentials are null,
     * putFile returns without uploading.
     */
    private OssModel ossmodel;

    /*
     * 获取OSS回调结果
     */
    static class ossHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public ossHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null)
                return;
            if (msg.what == 10012) {
                Bundle b = msg.getData();
                OssModel model = (OssModel) b.get("data");
                yi.ossmodel = model;
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 数据返回
     */
    static class getInfoHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public getInfoHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null)
                return;
            if (msg.what == 10012) {
                Bundle b = msg.getData();
                OtherInfoModel model = (OtherInfoModel) b.get("data");
                yi.model = model;
                yi.setNeiRong();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Serves both friendInvite and addFriendById. With the 10012 code it requests the profile
     * again with a fresh getInfoHandler, so the new relation state redraws the add button.
     */
    static class addfriendHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public addfriendHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity contactinfoactivity = yiref.get();
            util.dismissProgress();
            if (contactinfoactivity == null)
                return;
            if (msg.what == 10012) {
                contactinfoactivity.mCore.getOtherUserInfoUrl(contactinfoactivity.userAccount.user_id, contactinfoactivity.user_id, contactinfoactivity.userAccount.token, new getInfoHandler(contactinfoactivity));
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the addFriend reply sent when is_agree is "1"; with the 10012 code it reloads the
     * profile the same way the other relation handlers do.
     */
    static class agreeHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;
        String friend_id;

        public agreeHandler(OtherInfoActivity al, String friend_id) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
            this.friend_id = friend_id;
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity OtherInfoActivity = yiref.get();
            util.dismissProgress();
            if (OtherInfoActivity == null)
                return;
            if (msg.what == 10012) {
                OtherInfoActivity.mCore.getOtherUserInfoUrl(OtherInfoActivity.userAccount.user_id, OtherInfoActivity.user_id, OtherInfoActivity.userAccount.token, new getInfoHandler(OtherInfoActivity));
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the removeBlack reply; reloading the profile lets setNeiRong redraw the send button
     * from the returned is_black value.
     */
    static class statusResultHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public statusResultHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity login = yiref.get();
            util.dismissProgress();
            if (login == null)
                return;
            if (msg.what == 10012) {
                login.mCore.getOtherUserInfoUrl(login.userAccount.user_id, login.user_id, login.userAccount.token, new getInfoHandler(login));
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void setNeiRong() {
        // This runs before the null check, so the list is requested on every profile load. Its
        // reply reaches initUpdateDate, which reads model's relation fields to settle the
        // load-more button.
        getUpdateList();
        if (model != null) {
            // Clearing first keeps each resume's reload from stacking duplicate rows.
            infoContentLayout.removeAllViews();
            if (!TextUtils.isEmpty(model.avatar)) {
                MyApplication.getInstance().imageLoader.displayImage(model.avatar, mHeadImg, options);
            }
            mNameTv.setText(model.nickname);
            if (!TextUtils.isEmpty(model.gender)) {
                // gender must be numeric text here, because parseInt throws on anything else. 1
                // maps to female, 2 to male, and any other number to the unknown text. An empty
                // gender leaves genderTv unchanged.
                int sex = Integer.parseInt(model.gender);

                if (sex == 1) {
                    genderTv.setText(util.getText(this, R.string.female));
                } else if (sex == 2) {
                    genderTv.setText(util.getText(this, R.string.male));
                } else {
                    genderTv.setText(util.getText(this, R.string.weizhi));
                }
            }

            areaTv.setText(model.city_name);
            thoughts.setText(model.signature);
            // 设置为2的资料项直接显示
            if ("2".equals(model.set_album)) {
                albumLayout.setVisibility(View.VISIBLE);
            }
            if ("2".equals(model.set_birthday)) {
                addView(util.getText(this, R.string.birth), model.birthday);
            }
            if ("2".equals(model.set_company)) {
                addView(util.getText(this, R.string.company), model.company);
            }
            if ("2".equals(model.set_occupation)) {
                addView(util.getText(this, R.string.job), model.occupation);
            }
            if ("2".equals(model.set_school)) {
                addView(util.getText(this, R.string.school), model.school);
            }
            if ("2".equals(model.set_hometown)) {
                addView(util.getText(this, R.string.country), model.hometown);
            }
            if ("2".equals(model.set_email)) {
                addView(util.getText(this, R.string.email), model.email);
            }
            if ("2".equals(model.set_hobby)) {
                addView(util.getText(this, R.string.hobby), model.hobby);
            }
            // The button is made visible for every relation first; relations "3" and "4" hide it
            // again below.
            addBtn.setVisibility(View.VISIBLE);
            if ("0".equals(model.is_relation)) {
                // 陌生人
                mSettingImg.setVisibility(View.GONE);
                // For a stranger, public_last_3 == 1 shows load-more and the stranger tip.
                // initUpdateDate runs later, when the list reply arrives, and hides the button in
                // this same case if at least 3 updates return, so the final state depends on that
                // reply.
                if (model.public_last_3 == 1) {
                    infoMoreBtn.setVisibility(View.VISIBLE);
                    strangeTv.setVisibility(View.VISIBLE);
                } else {
                    infoMoreBtn.setVisibility(View.GONE);
                    strangeTv.setVisibility(View.GONE);
                }
                addBtn.setBackgroundResource(R.drawable.blue_bg);
                addBtn.setText(util.getText(this, R.string.add_wei_friend));
                addBtn.setEnabled(true);

            } else if ("1".equals(model.is_relation)) {
                // 好友
                if ("0".equals(model.is_black)) {
                    // 否
                    mSettingImg.setVisibility(View.VISIBLE);
                    strangeTv.setVisibility(View.GONE);
                    infoMoreBtn.setVisibility(View.VISIBLE);
                    addBtn.setBackgroundResource(R.drawable.blue_bg);
                    addBtn.setText(util.getText(this, R.string.send_sms));
                    addBtn.setEnabled(true);
                } else {
                    // 是
                    mSettingImg.setVisibility(View.VISIBLE);
                    strangeTv.setVisibility(View.GONE);
                    infoMoreBtn.setVisibility(View.VISIBLE);
                    addBtn.setBackgroundResource(R.drawable.sidebar_background);
                    addBtn.setText(util.getText(this, R.string.send_sms));
                    addBtn.setEnabled(false);
                }
                // 好友可查看
                if ("3".equals(model.set_album)) {
                    albumLayout.setVisibility(View.VISIBLE);
                }
                if ("3".equals(model.set_birthday)) {
                    addView(util.getText(this, R.string.birth), model.birthday);
                }
                if ("3".equals(model.set_company)) {
                    addView(util.getText(this, R.string.company), model.company);
                }
                if ("3".equals(model.set_occupation)) {
                    addView(util.getText(this, R.string.job), model.occupation);
                }
                if ("3".equals(model.set_school)) {
                    addView(util.getText(this, R.string.school), model.school);
                }
                if ("3".equals(model.set_hometown)) {
                    addView(util.getText(this, R.string.country), model.hometown);
                }
                if ("3".equals(model.set_email)) {
                    addView(util.getText(this, R.string.email), model.email);
                }
                if ("3".equals(model.set_hobby)) {
                    addView(util.getText(this, R.string.hobby), model.hobby);
                }
                // On one's own profile the settings icon is hidden, which overrides the VISIBLE
                // set in both is_black branches above.
                if (userAccount.user_id.equals(user_id)) {
                    mSettingImg.setVisibility(View.GONE);
                } else {
                    mSettingImg.setVisibility(View.VISIBLE);
                }

            } else if ("2".equals(model.is_relation)) {
                // 发起好友但未通过
                mSettingImg.setVisibility(View.GONE);
                strangeTv.setVisibility(View.VISIBLE);
                infoMoreBtn.setVisibility(View.GONE);
                addBtn.setBackgroundResource(R.drawable.sidebar_background);
                addBtn.setText(util.getText(this, R.string.wait_add));
                addBtn.setEnabled(false);

            } else if ("3".equals(model.is_relation)) {
                // 好友等待同意
                mSettingImg.setVisibility(View.GONE);
                strangeTv.setVisibility(View.VISIBLE);
                infoMoreBtn.setVisibility(View.GONE);
                // Relations "3" and "4" hide the add button entirely; "4" changes nothing else, so
                // the icons keep their earlier state.
                addBtn.setVisibility(View.GONE);
                addBtn.setEnabled(false);

            } else if ("4".equals(model.is_relation)) {
                addBtn.setVisibility(View.GONE);
                addBtn.setEnabled(false);
            }
            // infoLayout appears only when at least one field row was added above; the toggle in
            // onClick works on the inner content layout.
            if (infoContentLayout.getChildCount() == 0) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
            }
            // about_num is joined directly in front of the atten_count text, e.g. 12 followed by
            // the suffix. Otherwise the view is hidden, and nothing in this method shows it again.
            if ("1".equals(model.show_subscribed)) {
                attenTv.setText(model.about_num + util.getText(this, R.string.atten_count));
            } else {
                attenTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * File name of the current upload. putFile sets it, and the asynchronous success callback
     * reads it again to build the avatar URL.
     */
    private String mName;

    /**
     * Gets the Core and account singletons before looking up views, so the requests onCreate
     * issues right after can use them. The title's add image is reused as the settings icon.
     * updateAdapter starts over mList, so later changes to that list need notifyDataSetChanged.
     */
    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mSettingImg = (ImageView) findViewById(R.id.title_add_img);
        mSettingImg.setImageResource(R.mipmap.icon_setting_bg);
        mHeadImg = (CircleImageView) findViewById(R.id.info_head_img);
        mNameTv = (TextView) findViewById(R.id.info_name_ed);
        genderTv = (TextView) findViewById(R.id.info_gender_tv);
        areaTv = (TextView) findViewById(R.id.info_area_tv);
        thoughts = (TextView) findViewById(R.id.info_thoughts_tv);
        albumLayout = (LinearLayout) findViewById(R.id.info_album_layout);
        albumGridview = (MyGridView) findViewById(R.id.info_album_gridview);
        infoLayout = (LinearLayout) findViewById(R.id.other_info_layout);
        infoImg = (ImageView) findViewById(R.id.other_info_img);
        infoContentLayout = (LinearLayout) findViewById(R.id.other_info_content_layout);
        addBtn = (Button) findViewById(R.id.other_info_add_btn);
        attenTv = (TextView) findViewById(R.id.other_info_atten_tv);
        listView = (MyListView) findViewById(R.id.listview);
        updateAdapter = new UpdateAdapter(this, mList);
        listView.setAdapter(updateAdapter);
        infoMoreBtn = (Button) findViewById(R.id.other_info_more_btn);
        strangeTv = (TextView) findViewById(R.id.other_info_stranger_tip);
    }

    private String avatar;
    private static final int PERMISSIONS_REQUEST = 1;
    private Uri mUriForFile;
    public static OtherInfoActivity mContext;
    /**
     * Folder on external storage for captured and cropped images; createImageFile creates it when
     * missing.
     */
    public static final String IMAGE_HEAD_FILE_PATH = Environment.getExternalStorageDirectory() + "/youyou/head/";
    private String picturePath;
    /**
     * Request codes routed by onActivityResult: a pick or a capture goes on to crop, and a crop
     * goes on to showImage.
     */
    private static final int CAPTURE_IMAGE_REQUEST = 818;
    private static final int CROP_IMAGE_REQUEST = 819;
    private static final int PICK_IMAGE_REQUEST = 817;
    /**
     * Authority of this app's FileProvider. cropImage does not copy URIs that already carry it,
     * and showImage opens them through a file descriptor instead of a path.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.fenrinor.youyou.fileprovider";

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackImg) {
            finish();
        } else if (view == albumLayout) {
            //相册按钮
            Intent intent = new Intent(OtherInfoActivity.this, OtherInfoAlbumActivity.class);
            intent.putExtra("name", model.nickname);
            intent.putExtra("user_id", user_id);
            startActivity(intent);
        } else if (view == infoLayout) {
            // Collapses or expands the field rows and flips the arrow image to match: down for
            // collapsed, up for expanded.
            if (infoContentLayout.getVisibility() == View.VISIBLE) {
                infoContentLayout.setVisibility(View.GONE);
                infoImg.setImageResource(R.mipmap.img_down_bg);
            } else {
                infoContentLayout.setVisibility(View.VISIBLE);
                infoImg.setImageResource(R.mipmap.img_up_bg);
            }
        } else if (view == addBtn) {
            // Taps that arrive before the first profile reply do nothing.
            if (model != null) {
                if ("0".equals(model.is_relation)) {
                    if ("1".equals(model.is_agree)) {
                        util.showProgress();
                        mCore.addFriend(userAccount.user_id, userAccount.token, user_id, new agreeHandler(OtherInfoActivity.this, user_id));

                    } else if ("1".equals(model.specify_name_uuid) && "0".equals(needAuth)) {
                        final AddFriendDialog dialog = new AddFriendDialog(this);
                        TextView nameTv = dialog.getmNameTv();
                        final EditText editext = dialog.getEditText();
                        if ("1".equals(pre_param)) {
                            nameTv.setText(util.getText(this, R.string.input_user_uuid));
                            editext.setHint(util.getText(this, R.string.input_user_uuid));
                        } else {
                            nameTv.setText(util.getText(this, R.string.input_user_phone));
                            editext.setHint(util.getText(this, R.string.input_user_phone));
                        }
                        dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getTvSure().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Empty or whitespace-only input shows a toast instead of sending,
                                // and the dialog closes in both cases.
                                if (!TextUtils.isEmpty(editext.getText().toString().trim())) {
                                    String mobile = null;
                                    String user_uuid = null;
                                    // Exactly one of mobile and user_uuid is non-null in the
                                    // request; the trimmed text is used both for the test and for
                                    // the value.
                                    if (PhoneUtils.isMobilePhone(editext.getText().toString().trim())) {
                                        mobile = editext.getText().toString().trim();
                                    } else {
                                        user_uuid = editext.getText().toString().trim();
                                    }
                                    mCore.addFriendById(userAccount.user_id, userAccount.token, user_id, user_uuid, mobile, source, new addfriendHandler(OtherInfoActivity.this));
                                } else {
                                    util.showToast(util.getText(OtherInfoActivity.this, R.string.send_content_empty));
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // 允许直接添加
                        addFriend(user_id);

                    }
                } else if ("1".equals(model.is_relation)) {
                    // 好友
                    if ("0".equals(model.is_black)) {
                        // 发短信
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("userid", user_id);
                        intent.putExtra("title", model.nickname);
                        startActivity(intent);
                    } else {
                        // 撤销黑名单
                        util.showProgress();
                        mCore.removeBlack(userAccount.user_id, userAccount.token, user_id, new statusResultHandler(OtherInfoActivity.this));
                    }

                }
            }

        } else if (view == infoMoreBtn) {
            // The current page value is requested. friendUpdateHandler appends the reply and
            // increments page only when the page was non-empty, so an empty or failed reply leaves
            // the same page for the next tap.
            isMore = true;
            util.showProgress();
            mCore.getFriendUpdateListMore(userAccount.user_id, userAccount.token, user_id, page, new friendUpdateHandler(OtherInfoActivity.this));

        } else if (view == mSettingImg) {
            // FriendSettingActivity receives the viewed id as friend_id; onResume reloads the
            // profile on return, so settings changed there show up here.
            Intent intent = new Intent(OtherInfoActivity.this, FriendSettingActivity.class);
            intent.putExtra("friend_id", user_id);
            startActivity(intent);
        }
    }

    /**
     * Reply to setDeadline from the retention picker; with the 10012 code it reloads the update
     * list.
     */
    static class deadlineresultHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public deadlineresultHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity taskinfoactivity = yiref.get();
            util.dismissProgress();
            if (taskinfoactivity == null)
                return;
            if (msg.what == 10012) {
                taskinfoactivity.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Shared by praise, onlymeSee, showVisitUrl, commentstatus, noSeeHeUpdate and hideoneUpdate.
     * Each success reloads the list through getUpdateList, so it follows whichever mode isMore
     * selects.
     */
    static class pariseresultHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public pariseresultHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity taskinfoactivity = yiref.get();
            util.dismissProgress();
            if (taskinfoactivity == null)
                return;
            if (msg.what == 10012) {
                taskinfoactivity.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reply to deleteupdate; the deleted item leaves the list only when the reload started here
     * returns.
     */
    static class deleteresultHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public deleteresultHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity taskinfoactivity = yiref.get();
            util.dismissProgress();
            if (taskinfoactivity == null)
                return;
            if (msg.what == 10012) {
                taskinfoactivity.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 加载更多动态数据
     */
    @SuppressLint("WrongConstant")
    public void initUpdateMoreDate(UpdateResultModel model) {
        if (model != null) {
            if (model.list != null && model.list.size() > 0) {
                mList.addAll(model.list);
                updateAdapter.setDate(mList);
                updateAdapter.notifyDataSetChanged();
                page++;
                if (model.list.size() < 10) {// 如果返回的动态小于10条，则无需加载更多。
                    infoMoreBtn.setVisibility(View.GONE);
                }
            } else {
                infoMoreBtn.setVisibility(View.GONE);
            }
        } else {
            infoMoreBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Reply to getFriendUpdateListMore from both onClick and paged getUpdateList. On failure it
     * only shows a toast, leaving page and the button as they were.
     */
    static class friendUpdateHandler extends Handler {
        private WeakReference<OtherInfoActivity> yiref;

        public friendUpdateHandler(OtherInfoActivity al) {
            this.yiref = new WeakReference<OtherInfoActivity>(al);
        }

        @Override
        public void handleMessage(Message msg) {
            // 刷新内容
            OtherInfoActivity yi = yiref.get();
            util.dismissProgress();
            if (yi == null)
                return;
            if (msg.what == 10012) {
                UpdateResultModel model = (UpdateResultModel) msg.getData().get(
                        "data");
                yi.initUpdateMoreDate(model);

            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends a friend invite that carries source; addfriendHandler reloads the profile when it
     * succeeds.
     */
    public void addFriend(String USER_ID) {
        util.showProgress();
        mCore.friendInvite(userAccount.user_id, userAccount.token, USER_ID, source, new addfriendHandler(OtherInfoActivity.this));
    }

    /**
     * Requests camera and both storage permissions together if any one of them is missing. An
     * explanatory Snackbar, whose action sends the request, comes first only when the rationale
     * flag is true for all three. Otherwise the system request goes out directly, and the answer
     * arrives in onRequestPermissionsResult with PERMISSIONS_REQUEST.
     */
    private void judgePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Snackbar.make(getWindow().getDecorView(),
                            util.getText(this, R.string.photo_album_qx),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(util.getText(this, R.string.sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(OtherInfoActivity.this,
                                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSIONS_REQUEST);
                                }
                            }).show();

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the camera with EXTRA_OUTPUT pointing at mUriForFile; onActivityResult later hands
     * that same URI to cropImage. From Lollipop on, a FileProvider content URI is used so the
     * camera app can write into this app's file.
     */
    private void capturePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no activity handles the capture intent, nothing starts and no result comes back.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (imageFile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY,
                        imageFile);
            } else {
                mUriForFile = Uri.fromFile(imageFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
            startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST);
        }
    }

    /**
     * Album or camera choice: the positive button calls pickPicture and the negative one
     * capturePicture. A touch outside closes the dialog without either.
     */
    private void choosePic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(util.getText(this, R.string.upload_pic));
        builder.setPositiveButton(util.getText(this, R.string.album), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                pickPicture();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(util.getText(this, R.string.photo), new DialogInterface.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                capturePicture();
                dialogInterface.dismiss();
            }
        });
        AlertDialog b = builder.create();
        b.setCanceledOnTouchOutside(true);
        b.show();
    }

    /**
     * Any image type through ACTION_GET_CONTENT, wrapped in a chooser; the picked URI returns
     * under PICK_IMAGE_REQUEST.
     */
    public void pickPicture() {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(pickPhoto, util.getText(this, R.string.select_pic)),
                PICK_IMAGE_REQUEST);
    }

    @SuppressLint("WrongConstant")
    private void cropImage(Uri picUri) {
        if (picUri == null) {
            return;
        }
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        // Only URIs from another authority are copied into a file of this app's provider; camera
        // captures already carry this authority and skip the copy. If the copy throws, picUri
        // stays the original.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !picUri.getAuthority().equals(FILE_PROVIDER_AUTHORITY)) {
            try {
                File cropImageFile = createImageFile();
                Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cropImageFile);
                FileUtils.copyFileFromProviderToSelfProvider(getApplicationContext(), picUri, uri);
                picUri = uri;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // return-data false keeps the image out of the result Intent, so the crop app writes it to
        // EXTRA_OUTPUT instead.
        cropIntent.putExtra("outputX", 250);
        cropIntent.putExtra("outputY", 250);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (imageFile != null) {
                mUriForFile = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, imageFile);
                // Grants are given per package because the crop activity runs in another app and
                // must read picUri and write mUriForFile.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, picUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, mUriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            try {
                // The return value is not kept here because, below Lollipop, createImageFile
                // already stores the file URI in mUriForFile.
                createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForFile);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(cropIntent, CROP_IMAGE_REQUEST);
    }

    /**
     * Builds a new .jpg path named after the current time in milliseconds under
     * IMAGE_HEAD_FILE_PATH, or returns null when external storage is not mounted. The file itself
     * is not created; the camera or crop app writes it. The path is also stored in picturePath,
     * which showImage uploads, so each call moves picturePath to the newest file.
     */
    private File createImageFile() throws IOException {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File myDir = new File(IMAGE_HEAD_FILE_PATH);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // A call at millisecond value N gives IMAGE_HEAD_FILE_PATH + N + ".jpg"; within the
            // crop flow the last call made is for the crop output.
            picturePath = IMAGE_HEAD_FILE_PATH + System.currentTimeMillis() + ".jpg";
            File mFile = new File(picturePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUriForFile = Uri.fromFile(mFile);
            }

            return mFile;
        }
        return null;
    }

    /**
     * Decodes the cropped image and uploads picturePath only if decoding succeeded. URIs with this
     * app's provider authority are read through a file descriptor, and others are decoded as file
     * paths. A null bitmap makes compress throw, and the catch then skips putFile. The bitmap is
     * recycled in finally in every case.
     */
    private void showImage(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            if (FILE_PROVIDER_AUTHORITY.equals(imageUri.getAuthority())) {

                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(imageUri, "r");
                if (parcelFileDescriptor != null) {
                    try {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        if (fileDescriptor != null) {
                            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        }
                    } finally {
                        // The descriptor is closed in finally even when decoding throws.
                        parcelFileDescriptor.close();
                    }
                }

            } else {
                bitmap = BitmapFactory.decodeFile(imageUri.getEncodedPath());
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

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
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

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only this screen's permission request is handled here; denial of any permission shows
        // the setting_tip toast.
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                if (verifyPermissions(grantResults)) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);

                } else {
                    Toast.makeText(this, util.getText(this, R.string.setting_tip),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when at least one result is present and every result is granted; an empty array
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
     * Receives the uploaded avatar URL as a Message with what set to 1, posted by putFile's
     * success callback.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String obj = (String) msg.obj;
            }
        }
    };

    public void putFile(String uploadFile) {
        if (ossmodel == null || ossmodel.Credentials == null) {
            return;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret,
                ossmodel.Credentials.SecurityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次

        // A new client is built for each upload from the stored endpoint, the credentials and the
        // configuration above.
        OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, credentialProvider, conf);
        // 文件名
        mName = getName();
        // mName is kept in a field rather than a local because the success callback reads it later
        // to rebuild the same key.
        PutObjectRequest put = new PutObjectRequest(ossmodel.bucket, userAccount.user_id + mName, uploadFile);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {
                // Progress is only logged; nothing on screen shows it.
                Log.d("PutObject", "currentSize: " + currentSize
                        + " totalSize: " + totalSize);
            }
        });

        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result) {
                        Log.d("PutObject", "UploadSuccess");
                        Log.d("ETag", result.getETag());
                        Log.d("RequestId", result.getRequestId());
                        // The URL repeats the bucket, endpoint and key used in the request, and is
                        // passed on through a Message handled on the thread that created
                        // updateHandler.
                        avatar = "http://" + ossmodel.bucket + "."
                                + ossmodel.endpoint + "/" + userAccount.user_id + mName;
                        Message msg = new Message();
                        msg.obj = avatar;
                        msg.what = 1;
                        updateHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion,
                                          ServiceException serviceException) {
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
                            Log.e("RawMessage",
                                    serviceException.getRawMessage());
                        }
                    }
                });
    }


    public String getName() {
        // Current time in milliseconds plus .png, so two calls in the same millisecond return the
        // same name.
        return System.currentTimeMillis() + ".png";
    }

    // 点赞
    public void praise(String publish_id) {
        // Likes one update; pariseresultHandler reloads the list when it succeeds.
        util.showProgress();
        mCore.agreeupdate(userAccount.user_id, publish_id, userAccount.token, new pariseresultHandler(OtherInfoActivity.this));
    }

    //获取动态列表
    public void getUpdateList() {
        // Both branches show progress, and the handler that answers dismisses it. The non-paged
        // reply goes to initUpdateDate, which replaces the adapter data without touching mList.
        util.showProgress();
        // isMore is set by the load-more button and never reset. After that, every refresh
        // triggered by like, delete, deadline and similar handlers goes through the paged call,
        // restarting from the first page with an emptied mList and the more button shown until a
        // short page hides it.
        if (isMore) {
            page = 1;
            mList.clear();
            updateAdapter.notifyDataSetChanged();
            // The button is shown again here, and initUpdateMoreDate hides it if the first page
            // has fewer than 10 items.
            infoMoreBtn.setVisibility(View.VISIBLE);
            mCore.getFriendUpdateListMore(userAccount.user_id, userAccount.token, user_id, page, new friendUpdateHandler(OtherInfoActivity.this));
        } else {
            mCore.getFriendUpdateList(userAccount.user_id, userAccount.token, user_id, new resultHandler(OtherInfoActivity.this));
        }

    }

    // 是否仅自己可见
    public void onlymeSee(String publish_id, String is_only_me_see) {
        // Sends the is_only_me_see value exactly as the caller gives it; the list reloads when it
        // succeeds.
        util.showProgress();
        mCore.onlymeSee(userAccount.user_id, publish_id, userAccount.token,
                is_only_me_see, new pariseresultHandler(OtherInfoActivity.this));
    }

    // 是否显示链接
    public void showVisitUrl(String publish_id, String is_show_visit_url) {
        // Sends the is_show_visit_url value as given, with the same reload on success.
        util.showProgress();
        mCore.updateVisit(userAccount.user_id, publish_id, userAccount.token,
                is_show_visit_url, new pariseresultHandler(OtherInfoActivity.this));
    }

    // 是否允许评论
    public void commentstatus(String publish_id, String can_comment) {
        // Sends can_comment as given for one update, reloading the list through
        // pariseresultHandler.
        util.showProgress();
        mCore.setCommentStatus(userAccount.user_id, publish_id, userAccount.token, can_comment, new pariseresultHandler(OtherInfoActivity.this));
    }

    // 不看他的
    public void noSeeHeUpdate(String update_user_id) {
        util.showProgress();
        // Sends the fixed status "2" for update_user_id, which is the author passed by the caller
        // and may differ from the viewed user_id.
        mCore.friendnostatus(userAccount.user_id, userAccount.token, update_user_id, "2", new pariseresultHandler(OtherInfoActivity.this));
    }

    // 隐藏记录
    public void hideoneUpdate(String publish_id) {
        // Hides one update by publish_id; the list reloads when it succeeds.
        util.showProgress();
        mCore.hideoneUpdate(userAccount.user_id, publish_id, userAccount.token, new pariseresultHandler(OtherInfoActivity.this));
    }

    //删除动态
    public void deleteUpdate(final String publish_id) {
        // Asks for confirmation first. Only the sure button sends deleteupdate, and both buttons
        // close the dialog; the listeners are attached after show and take effect on the first
        // tap.
        final DeleteDialog dialog = new DeleteDialog(this);
        TextView sureTV = dialog.getTvSure();
        TextView cancleTV = dialog.getTvCancel();
        TextView messageTV = dialog.getTvMember();
        messageTV.setText(util.getText(this, R.string.scdt));
        dialog.show();
        sureTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                util.showProgress();

                mCore.deleteupdate(userAccount.user_id, userAccount.token, publish_id, new deleteresultHandler(OtherInfoActivity.this));
                dialog.dismiss();
            }
        });
        cancleTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // 设置动态留存期
    public void setDeadline(String publish_id) {
        // Only opens the retention picker; the request goes out from the picker's item click.
        createValidateDialog(publish_id);
    }

    /**
     * Kept in a field so the item-click listener can dismiss it; each createValidateDialog call
     * replaces it.
     */
    public Dialog validateDialog;

    @SuppressLint("WrongConstant")
    public void createValidateDialog(final String publish_id) {
        View localView = LayoutInflater.from(OtherInfoActivity.this).inflate(
                R.layout.update_liucunqi_layout, null);
        List<TimeModel> timeList = new ArrayList<>();
        TimeModel model = new TimeModel();// 30分
        model.mName = util.getText(this, R.string.half_hour);
        model.time = 1800;
        timeList.add(model);
        for (int i = 1; i <= 72; i++) {
            TimeModel model1 = new TimeModel();
            model1.mName = i + util.getText(this, R.string.update_hour);
            // For example, i = 36 gives 36 * 3600 = 129600 seconds, and i = 30 is skipped because
            // 30 % 12 is 6.
            model1.time = i * 60 * 60;
            // 一天之内 逐小时
            if (i <= 24) {
                timeList.add(model1);
            } else {
                // 之后每12小时
                if (i > 24 && i % 12 == 0) {
                    timeList.add(model1);
                }
            }
        }
        TimeModel modelT = new TimeModel();
        modelT.mName = "永久";
        modelT.time = 0;
        timeList.add(modelT);

        ListView listv = (ListView) localView.findViewById(R.id.listview);

        ValidateAdapter modelAdapter = new ValidateAdapter(OtherInfoActivity.this, timeList);
        listv.setAdapter(modelAdapter);
        listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The TimeModel is read from the row view's tag under the item layout id, so
                // ValidateAdapter has to store it there for every row.
                TimeModel phoneModel = (TimeModel) view.getTag(R.layout.validate_item_layout);
                util.showProgress();
                mCore.setDeadline(userAccount.user_id, publish_id, userAccount.token, phoneModel.time + "", new deadlineresultHandler(OtherInfoActivity.this));
                validateDialog.dismiss();
            }
        });

        validateDialog = new Dialog(OtherInfoActivity.this, R.style.CustomDialog);
        validateDialog.setContentView(localView);
        validateDialog.setCanceledOnTouchOutside(false);
        Window localWindow = validateDialog.getWindow();
        localWindow.setGravity(Gravity.CENTER);
        localWindow.setWindowAnimations(R.style.mystyle);
        validateDialog.show();
        // Outside touch was turned off before show and is turned on here, and this later setting
        // is the one in effect.
        validateDialog.setCanceledOnTouchOutside(true);
        Display localDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = localWindow.getAttributes();
        // The dialog width is 90% of the display width, e.g. a 1080 px display gives 972 px; the
        // height is left as the layout sets it.
        p.width = ((int) (localDisplay.getWidth() * 0.9D));
        localWindow.setAttributes(p);
    }
}
