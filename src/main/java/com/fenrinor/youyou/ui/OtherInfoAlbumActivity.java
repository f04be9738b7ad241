/*
 * Shows another user's photo album. onCreate reads the "name" and "user_id" extras, shows a
 * progress indicator and asks Core for that user's album with the logged-in account's token,
 * passing a resultHandler. The handler hides the progress. On what code 10012 it hands the album
 * list to initDate, which fills mList with URLs, sets the count label and installs the grid
 * adapter. Any other code sets the count to zero and shows the reply text as a toast. Tapping a
 * grid cell opens ImagePagerActivity with every collected URL and the tapped position, so mList
 * has to follow the adapter's item order.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.Adapter.AblumAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.AlbumModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */

public class OtherInfoAlbumActivity extends BaseActivity {

    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.album_name_tv)
    TextView albumNameTv;
    @BindView(R.id.album_count_tv)
    TextView albumCountTv;
    @BindView(R.id.album_gridview)
    GridView albumGridview;
    @BindView(R.id.album_delete_tip_tv)
    TextView albumDeleteTipTv;

    /**
     * Image URLs in the same order as the grid's items; only initDate adds to this list, and the
     * click listener passes it whole to the image pager.
     */
    private List<String> mList = new ArrayList<>();

    private String user_id;
    private String mName;

    public Unbinder unbinder;
    private Core mCore;
    private UserAccount userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info_album);
        unbinder = ButterKnife.bind(this);
        titleTv.setText(util.getText(this,R.string.album));

        mName = getIntent().getStringExtra("name");
        user_id = getIntent().getStringExtra("user_id");

        albumNameTv.setText(mName);
        mCore = Core.getInstance();
        // The token is read from this account two lines below, so a logged-in account has to exist
        // when this screen opens.
        userAccount = LoginManager.getInstance().getAccount();
        // resultHandler.handleMessage hides this indicator, on success and on failure alike.
        util.showProgress();
        mCore.getAlbum(user_id, userAccount.token, new resultHandler(this));

        albumGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumModel albumModel = null;
                if (view.getTag(R.layout.item_album_item) != null) {
                    albumModel = (AlbumModel) view.getTag(R.layout.item_album_item);
                }
                Intent intent = new Intent(OtherInfoAlbumActivity.this, ImagePagerActivity.class);
                // The cast holds because mList is created as an ArrayList. The pager starts at the
                // tapped cell, so tapping the third cell passes index 2.
                intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mList);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    @OnClick(R.id.title_back_img)
    public void onClick() {
        finish();
    }

    /**
     * Static, holding the activity only weakly, so a pending reply does not keep a closed screen
     * alive. A null albumCountTv means unbind has already cleared the views, and the reply is then
     * dropped.
     */
    static class resultHandler extends Handler {
        private WeakReference<OtherInfoAlbumActivity> yiref;

        public resultHandler(OtherInfoAlbumActivity yi) {
            yiref = new WeakReference<OtherInfoAlbumActivity>(yi);
        }

        @Override
        public void handleMessage(Message msg) {
            OtherInfoAlbumActivity yi = yiref.get();
            util.dismissProgress();
            if (null == yi || null == yi.albumCountTv) {
                return;
            }
            // 10012 marks success and the album list sits in the message Bundle under "data"; on
            // failure the text to show comes in msg.obj instead.
            if (msg.what == 10012) {
                List<AlbumModel> albumModels = (List<AlbumModel>) msg.getData().get("data");
                yi.initDate(albumModels);
            } else {
                yi.initDate(null);
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void initDate(List<AlbumModel> albumModels) {
        if (albumModels != null) {
            for (int i = 0; i < albumModels.size(); i++) {
                mList.add(albumModels.get(i).url);
            }
            albumCountTv.setText(albumModels.size() + "P");
            AblumAdapter ablumAdapter = new AblumAdapter(this, albumModels);
            albumGridview.setAdapter(ablumAdapter);
        } else {
            albumCountTv.setText("0P");
        }

    }

}
