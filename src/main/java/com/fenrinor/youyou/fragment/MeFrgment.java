/*
 * Shows the signed-in user's profile page, with a header of avatar, nickname and ID above rows
 * that open other screens. onCreateView reads the account from LoginManager, finds the views and
 * registers this fragment as the click listener of six rows and two ID texts. Each onResume asks
 * Core for fresh user info and passes a getInfoHandler that holds the fragment weakly. When that
 * reply has what 10012, the handler stores the InfoModel and calls setNeiRong, which copies the
 * nickname and avatar into the account and fills the header.
 */
package com.fenrinor.youyou.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.InfoModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.FeedBackActivity;
import com.fenrinor.youyou.ui.InfoActivity;
import com.fenrinor.youyou.ui.MineQlevelActivity;
import com.fenrinor.youyou.ui.MyUpdateActivity;
import com.fenrinor.youyou.ui.PublicUpdateActivity;
import com.fenrinor.youyou.ui.SettingActivity;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;

/**
 * 我的页面
 */
public class MeFrgment extends Fragment implements View.OnClickListener {
    private Core mCore;
    private ImageView mHeadImg;
    private TextView mNameTv, mIdTv, idOneTv;
    private LinearLayout mInfoLayout,
            mQLayout,
            mUpdateLayout,
            mPublishLayout,
            mSettingLayout,
            mFeedBackLayout;

    /**
     * Read once in initviews; when it is null, onResume sends no request and the ID text keeps its
     * layout default.
     */
    private UserAccount userAccount;
    /**
     * Set only by getInfoHandler from the reply's "data" bundle entry, then shown by setNeiRong.
     */
    private InfoModel model;

    /**
     * The header falls back to img_me_head_bg when the avatar URI is empty or the load fails, and
     * loaded images are cached in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_frgment, null);

        initviews(view);
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (userAccount != null) {
            // A new handler is created for every request, so each resume has its own reply target.
            mCore.getUserInfoUrl(userAccount.user_id, userAccount.token,
                    new getInfoHandler(MeFrgment.this));
        }
    }

    private void setListener() {
        mInfoLayout.setOnClickListener(this);
        mQLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
        mPublishLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);


        // The two ID texts share this listener so that onClick can swap which one is shown.
        idOneTv.setOnClickListener(this);
        mIdTv.setOnClickListener(this);
    }

    private void initviews(View view) {
        userAccount = LoginManager.getInstance().getAccount();
        mCore = Core.getInstance();

        mHeadImg = (ImageView) view.findViewById(R.id.me_head_img);
        mNameTv = (TextView) view.findViewById(R.id.me_name_tv);
        mIdTv = (TextView) view.findViewById(R.id.me_id_tv);
        if (userAccount != null) {
            // Builds the label as the yyid string, a full-width colon and the account's uuid.
            mIdTv.setText(getResources().getString(R.string.yyid)
                    + "：" + userAccount.uuid);
        }
        mInfoLayout = (LinearLayout) view.findViewById(R.id.main_info_layout);

        mQLayout = (LinearLayout) view.findViewById(R.id.main_q_layout);
        mUpdateLayout = (LinearLayout) view.findViewById(R.id.main_updat_layout);
        mPublishLayout = (LinearLayout) view.findViewById(R.id.main_share_layout);
        mSettingLayout = (LinearLayout) view.findViewById(R.id.main_setting_layout);
        mFeedBackLayout = (LinearLayout) view.findViewById(R.id.main_feedback_layout);

        idOneTv = (TextView) view.findViewById(R.id.me_id_one_tv);
    }

    @Override
    public void onClick(View v) {
        if (v == mInfoLayout) {
            startActivity(new Intent(getActivity(), InfoActivity.class));
        } else if (v == mQLayout) {
            startActivity(new Intent(getActivity(), MineQlevelActivity.class));
        } else if (v == mUpdateLayout) {
            startActivity(new Intent(getActivity(), MyUpdateActivity.class));
        } else if (v == mPublishLayout) {
            startActivity(new Intent(getActivity(), PublicUpdateActivity.class));
        } else if (v == mSettingLayout) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v == mFeedBackLayout) {
            startActivity(new Intent(getActivity(), FeedBackActivity.class));
        } else if (v == mIdTv) {
            // Tapping the visible ID text hides it and shows the other one, so repeated taps
            // switch back and forth.
            idOneTv.setVisibility(View.VISIBLE);
            mIdTv.setVisibility(View.GONE);
        } else if (v == idOneTv) {
            idOneTv.setVisibility(View.GONE);
            mIdTv.setVisibility(View.VISIBLE);
        }
    }

    public void onRefresh() {

    }

    static class getInfoHandler extends Handler {
        /**
         * Weak so a reply that is still pending does not keep a closed fragment in memory.
         */
        private WeakReference<MeFrgment> yiref;

        public getInfoHandler(MeFrgment dn) {
            yiref = new WeakReference<MeFrgment>(dn);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MeFrgment dn = yiref.get();
            // The progress indicator is dismissed before the null check, so it is cleared even
            // when the fragment is already gone.
            util.dismissProgress();
            if (dn == null) {
                return;
            }
            // On 10012 the InfoModel is taken from the bundle key "data"; any other what is shown
            // as a toast with msg.obj cast to String.
            if (msg.what == 10012) {
                dn.model = (InfoModel) msg.getData().get("data");
                dn.setNeiRong();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    public void setNeiRong() {
        if (model != null) {
            // Writes into the UserAccount object returned by LoginManager. It is reached only
            // through a request that onResume sends when the account is non-null.
            userAccount.nickname = model.nickname;
            userAccount.avatar = model.avatar;
            // An empty avatar URL skips loading, so the header keeps whatever image it already
            // shows.
            if (!TextUtils.isEmpty(model.avatar)) {
                MyApplication.getInstance().imageLoader.displayImage(
                        model.avatar, mHeadImg, options);
            }
            mNameTv.setText(model.nickname); // 昵称
        }
    }
}
