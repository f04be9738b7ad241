/*
 * Shows the details screen for one advertisement post. It reads the post ids and a tag from the
 * launching intent, then on every resume asks Core for the details and the comment list, and fills
 * the views when the replies arrive. Three static Handler classes receive those replies and hold
 * the activity only through a WeakReference; a reply with what 10012 counts as success and any
 * other reply shows msg.obj as a toast. Praising and deleting a comment share one handler, which
 * reloads everything on success. Voice clips play through one MediaPlayer, which onDestroy
 * releases.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.DetailsCommentAdapter;
import com.fenrinor.youyou.Adapter.UpdateHeadAdapter;
import com.fenrinor.youyou.Adapter.publicUpdatePicAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.CommentModel;
import com.fenrinor.youyou.model.UpdateDetailsModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.fenrinor.youyou.view.CircleImageView;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.view.MyListView;
import com.fenrinor.youyou.widget.updatePopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvDetailsActivity extends BaseActivity {
    /**
     * Shared network client taken in initViews; every request passes the current user's id and
     * token from userAccount.
     */
    private Core mCore;
    private UserAccount userAccount;
    private ImageView mBackImg, mSettingImg, videoImg, advImg, mShareImg;
    private TextView mNameTv, mTimeTv, mTipTv, mContentTv,
            mReadTv, mShareTv, mPraiseTv, mCommentTv;
    private CircleImageView mHeadImg;
    private LinearLayout voidLayout, mPraiseLayout, statusLayout, mFenLayout, mContentLayout, contentLayout;
    private FrameLayout videoLayout;
    private AnimationImageView xiaoguoImg;

    private TextView mYxqTv, youxiaoqiTv;

    private MyGridView headGridView;

    private MyListView listview;
    private DetailsCommentAdapter commentAdapter;
    /**
     * Read from the "detailsid" and "publishid" extras; publish_id is used by every request, while
     * detail_id is sent only by the praise call for tag 1.
     */
    public  String detail_id, publish_id;
    /**
     * Null until the first successful details reply, which is why most click branches in onClick
     * test it before use.
     */
    private UpdateDetailsModel mModel;
    private DBService dbService;
    private publicUpdatePicAdapter picAdapter;

    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    private MyGridView mContentGridview;

    /**
     * 语音
     */
    private AudioManager audioManager;
    private MediaPlayer player;
    /**
     * Loaded once in onCreate from the "play" preference; true sends voice clips to the earpiece
     * on the call stream, false sends them to the loudspeaker on the music stream.
     */
    private boolean isPlay = false;
    /**
     * Taken from the "tag" int extra (default 0); only the value 1 changes behaviour, by selecting
     * a different praise request.
     */
    private int mTag;
    /**
     * The source of the clip last given to the player, compared in playVoice to tell a pause or
     * resume tap from a new clip.
     */
    private String path = null;
    private SensorManager mSensorManager;
    private Sensor mSensor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_update_details);
        detail_id = getIntent().getStringExtra("detailsid");
        publish_id = getIntent().getStringExtra("publishid");
        mTag = getIntent().getIntExtra("tag", 0);
        // The speaker choice is read here only, so a preference change takes effect the next time
        // the screen is opened.
        isPlay = PreferenceUtils.getPrefBoolean(AdvDetailsActivity.this, "play", false);
        // initViews must run before setListener, because setListener uses the view fields that
        // initViews fills.
        initViews();
        setListener();
    }

    /**
     * Starts both requests together; each reply arrives on its own handler, and each handler
     * dismisses the single progress indicator, so the first reply to return hides it.
     */
    public void getUpdateDetails() {
        mCore.getAdvDetails(userAccount.user_id, publish_id, userAccount.token, new DeatailsHandler(this));
        mCore.getAdvCommentList(userAccount.user_id, publish_id, userAccount.token, new commentHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        util.showProgress();
        // Reloading on every resume also refreshes the counts and comments after returning from
        // CommentActivity or the viewer screens.
        getUpdateDetails();
    }

    private ImageView voidImg;

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
        voidLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        mPraiseTv.setOnClickListener(this);
        mCommentTv.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        // Opens the tapped picture in ImagePagerActivity along with the whole picture list, its
        // index, the post id, the burn time and the burn effect value from util.getInt2burn.
        mContentGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(AdvDetailsActivity.this,
                        ImagePagerActivity.class);
                intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mModel.pic);
                intent.putExtra("image_index", position);
                intent.putExtra("id", publish_id);
                intent.putExtra("time", mModel.burn_time);
                intent.putExtra("effect",util.getInt2burn(mModel.burn_icon));
                startActivity(intent);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initViews() {
        // Gets the audio and proximity sensor services and creates the one MediaPlayer that
        // playVoice reuses for every clip.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        /**
         * 获取传感器
         */
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        player = new MediaPlayer();
        // The comment adapter starts with an empty list; rows are filled later by initDate or
        // setComment when a reply carries a list.
        ArrayList<CommentModel> list = new ArrayList<CommentModel>();
        commentAdapter = new DetailsCommentAdapter(AdvDetailsActivity.this,
                list);

        dbService = DBService.getInstance(AdvDetailsActivity.this);
        mCore = Core.getInstance();
        // The account is read once here; a later change of account would not be seen by this
        // screen's requests.
        userAccount = LoginManager.getInstance().getAccount();

        TextView mTitleTv = ((TextView) this.findViewById(R.id.title_tv));
        mTitleTv.setText(util.getText(this, R.string.update));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mHeadImg = (CircleImageView) findViewById(R.id.item_head_img);
        mNameTv = (TextView) findViewById(R.id.item_update_name_tv);
        mTimeTv = (TextView) findViewById(R.id.item_update_time_tv);
        mTipTv = (TextView) findViewById(R.id.item_update_tip_tv);
        mSettingImg = (ImageView) findViewById(R.id.item_update_setting);
        mContentTv = (TextView) findViewById(R.id.item_update_content_tv);
        mReadTv = (TextView) findViewById(R.id.item_update_read_tv);
        mShareImg = (ImageView) findViewById(R.id.item_update_share_tv);
        mPraiseTv = (TextView) findViewById(R.id.item_update_praise_tv);
        mCommentTv = (TextView) findViewById(R.id.item_update_comment_tv);
        statusLayout = (LinearLayout) findViewById(R.id.item_update_status_layout);
        statusLayout.setVisibility(View.GONE);
        statusTv = (TextView) findViewById(R.id.item_update_status_tv);
        mContentGridview = (MyGridView) findViewById(R.id.item_content_gridview);
        voidLayout = (LinearLayout) findViewById(R.id.voice_layout);
        voidImg = (ImageView) findViewById(R.id.voice_img);
        videoLayout = (FrameLayout) findViewById(R.id.vido_layout);
        videoImg = (ImageView) findViewById(R.id.vido_img);
        mPraiseLayout = (LinearLayout) findViewById(R.id.item_praise_layout);
        headGridView = (MyGridView) findViewById(R.id.item_updte_gridview);
        listview = (MyListView) findViewById(R.id.listview);
        listview.setAdapter(commentAdapter);
        findViewById(R.id.item_update_line);
        mFenLayout = (LinearLayout) findViewById(R.id.update_fen_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.update_content_layout);
        mShareTv = (TextView) findViewById(R.id.item_update_status_share_tv);
        mYxqTv = (TextView) findViewById(R.id.item_update_youxiao_tv);
        youxiaoqiTv = (TextView) findViewById(R.id.item_update_youxiao_tv);
        xiaoguoImg = (AnimationImageView) findViewById(R.id.xiaoguo_imageview);
        advImg = (ImageView) findViewById(R.id.adv_img);
        contentLayout = (LinearLayout) findViewById(R.id.content_laout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            this.finish();
        }else if (v == mSettingImg && mModel != null) {
            // bool is true when the viewer is the post's author, and bool2 when flag_share is "1";
            // both change the options shown by updatePopWindow.
            boolean bool = LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id);
            boolean bool2 = "1".equals(mModel.flag_share);
            new updatePopWindow(this, bool, bool2, publish_id, mModel.flag_show_visit, mModel.user_id, mModel.flag_private).showPopupWindow(v);
        } else if (v == videoLayout && mModel != null) {
            Intent intent = new Intent(this, PlayViewActivity.class);
            intent.putExtra("videoPath", mModel.video);
            intent.putExtra("id", publish_id);
            intent.putExtra("tag", "5");
            intent.putExtra("time", mModel.burn_time);
            intent.putExtra("effect",util.getInt2burn(mModel.burn_icon));
            startActivity(intent);
        } else if (v == voidLayout && mModel != null) {
            playVoice(mModel.audio);
        } else if (v == mPraiseTv) {
            // Tag 1 praises through agreehotupdate, which also needs detail_id; any other tag uses
            // agreeadv through praise. Both replies go to pariseresultHandler, which reloads the
            // details on success.
            if (mTag == 1) {
                util.showProgress();
                mCore.agreehotupdate(userAccount.user_id, publish_id, detail_id, userAccount.token, new pariseresultHandler(this));
            } else {
                praise(publish_id);
            }
        } else if (v == mCommentTv) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("publishid", publish_id);
            intent.putExtra("tag", 1);
            startActivity(intent);
        } else if(v == contentLayout && mModel != null){
            // Opens the advert link in WebViewActivity only when advertise_link is non-empty;
            // otherwise the tap does nothing.
            if(!TextUtils.isEmpty(mModel.advertise_link)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", mModel.advertise_link);
                intent.putExtra("tag", "5");
                startActivity(intent);
            }
        }
    }

    /**
     * 播放语音
     */
    public void playVoice(String path) {
        // A tap on the clip already loaded toggles it: while it is playing the tap pauses it,
        // resets the icon and returns early; when it is paused the tap resumes it and goes on to
        // restart the animation below.
        if (path.equals(this.path)) {//同一段语音
            if (player.isPlaying()) {//说明正在播放模式
                player.pause();//暂停
                voidImg.setImageResource(R.mipmap.icon_right_three);
                return;
            } else {
                player.start();
            }
        } else {
            // The new path is stored before preparing, so a later click with this path takes the
            // toggle branch; it is cleared again if preparing fails below.
            this.path = path;
            try {
                // A different clip stops any current playback before the player is reset and
                // prepared again.
                if (player.isPlaying()) {
                    player.stop();
                }
                if (isPlay) {
                    // audioState.keep is called just before the route is switched to call mode,
                    // and onDestroy calls audioState.restore on the same AudioManager.
                    audioState.keep(audioManager);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);//调到最大音量，避免听不见
                } else {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Setting STREAM_MUSIC to its own current volume leaves the loudness
                    // unchanged; only the call branch raises the volume, to the stream maximum.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
                }
                player.reset();
                player.setDataSource(this.path);
                // prepare() is synchronous, so a slow source blocks the UI thread until the data
                // is ready.
                player.prepare();
                player.start();
            } catch (IOException ex) {
                ex.printStackTrace();
                this.path = null;
                return;
            }
        }

        // The listener is set again on each successful tap; when playback ends it stops the frame
        // animation and shows the static icon.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voidImg.setImageResource(R.drawable.voice_right_img);
                AnimationDrawable voiceAnimation = (AnimationDrawable) voidImg.getDrawable();
                voiceAnimation.stop();
                voidImg.setImageResource(R.mipmap.icon_right_three);
            }
        });
        // The animated drawable is set first so the AnimationDrawable cast on the next line works;
        // setOneShot(false) makes it loop until completion or pause replaces it.
        voidImg.setImageResource(R.drawable.voice_right_img);
        AnimationDrawable voiceAnimation = (AnimationDrawable) voidImg.getDrawable();
        voiceAnimation.setOneShot(false);
        voiceAnimation.start();
    }

    /**
     * Gives the full display width in pixels from the resources' DisplayMetrics, which initDate
     * uses to size the advert image.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private TextView statusTv;

    /**
     * Copies mModel into the views; with a null model it only hides the share icon. The settings
     * icon is hidden for every loaded advert, so its branch in onClick is never reached from this
     * screen.
     */
    @SuppressLint("WrongConstant")
    public void initDate() {
        if (mModel != null) {
            mSettingImg.setVisibility(View.GONE);
            mTipTv.setText(mModel.title);
            mNameTv.setText(mModel.advertise_name);
            mTimeTv.setText(util.longtimeToString(mModel.create_at));
            if (!TextUtils.isEmpty(mModel.advertise_avatar)) {
                MyApplication.getInstance().imageLoader.displayImage(mModel.advertise_avatar, mHeadImg, options);
            }
            if (!TextUtils.isEmpty(mModel.pic1)) {
                int width = getScreenWidth(this);//宽度
                ViewGroup.LayoutParams lp = advImg.getLayoutParams();
                // The advert image is made 200 px narrower than the screen with a wrapped height;
                // for example, on a 1080 px wide screen it is 880 px wide, with a maximum width of
                // 1080 and a maximum height of 6480.
                lp.width = width - 200;
              lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                advImg.setLayoutParams(lp);
                advImg.setMaxWidth(width);
                advImg.setMaxHeight(width * 6);
                MyApplication.getInstance().imageLoader.displayImage(mModel.pic1, advImg);
                advImg.setVisibility(View.VISIBLE);
            } else {
                advImg.setVisibility(View.GONE);
            }
            // The liker row is shown only when agree_list has at least one entry; an empty or null
            // list hides the whole praise layout.
            if (mModel.agree_list != null && mModel.agree_list.size() > 0) {
                UpdateHeadAdapter adapter = new UpdateHeadAdapter(AdvDetailsActivity.this, mModel.agree_list);
                headGridView.setAdapter(adapter);
                mPraiseLayout.setVisibility(View.VISIBLE);
            } else {
                mPraiseLayout.setVisibility(View.GONE);
            }
            // Praise and comment are enabled again after each load, since the counts below come
            // from this reply.
            mPraiseTv.setEnabled(true);
            mCommentTv.setEnabled(true);
            // isSelfUpdate tells the comment adapter whether the viewer wrote this post; the value
            // is passed to it through setbool.
            boolean isSelfUpdate = LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id);
            // The comment list is replaced whenever the reply carries one, even an empty one; a
            // null list leaves the previous rows shown.
            if (mModel.comment_list != null) {
                commentAdapter.setListView(listview);
                commentAdapter.setData(mModel.comment_list);
                commentAdapter.setbool(isSelfUpdate);
            }
            // The counts are shown as the strings the server sent.
            mPraiseTv.setText(mModel.sum_agree);
            mCommentTv.setText(mModel.sum_comment);
            mReadTv.setText(mModel.sum_read);
            mReadTv.setVisibility(View.VISIBLE);
            mFenLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            mContentTv.setText(mModel.text);
            statusLayout.setVisibility(View.GONE);
        }
        mShareImg.setVisibility(View.GONE);
    }

    /**
     * Deletion shares pariseresultHandler, so a successful delete reloads the details and comments
     * instead of removing the row locally.
     */
    public void deleteComment(String id) {
        util.showProgress();
        mCore.delComment(userAccount.user_id, userAccount.token, id, new pariseresultHandler(this));
    }

    /**
     * This is called with the separate comment-list reply. Like initDate(), it ignores a null list.
     */
    public void setComment(List<CommentModel> list) {
        if (list != null) {
            commentAdapter.setListView(listview);
            commentAdapter.setData(list);
            // This passes false whatever the post's owner, so whichever of this reply and the
            // details reply arrives last sets the adapter's flag.
            commentAdapter.setbool(false);
        }
    }

    /**
     * 点赞
     */
    public void praise(String id) {
        util.showProgress();
        // Shows the progress indicator before the request; pariseresultHandler hides it whether
        // the call succeeds or fails.
        mCore.agreeadv(userAccount.user_id, id, userAccount.token, new pariseresultHandler(this));
    }

    /**
     * Handles the details reply. On success the model is read from the "data" entry of the message
     * Bundle and passed to initDate; the activity is held weakly so a pending reply does not keep
     * a closed screen alive.
     */
    static class DeatailsHandler extends Handler {
        private WeakReference<AdvDetailsActivity> yiref;

        public DeatailsHandler(AdvDetailsActivity tt) {
            yiref = new WeakReference<AdvDetailsActivity>(tt);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AdvDetailsActivity at = yiref.get();
            // The progress indicator is dismissed before the null check, so it is hidden even when
            // the activity has already been collected.
            util.dismissProgress();
            if (at == null) {
                return;
            }
            if (msg.what == 10012) {
                Bundle b = msg.getData();
                at.mModel = (UpdateDetailsModel) b.get("data");
                at.initDate();
            } else {
                String data = (String) msg.obj;
                util.showToast(data);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles replies to praise and delete requests. Success only triggers a full reload through
     * getUpdateDetails, which starts both requests again.
     */
    static class pariseresultHandler extends Handler {
        private WeakReference<AdvDetailsActivity> yiref;

        public pariseresultHandler(AdvDetailsActivity tt) {
            yiref = new WeakReference<AdvDetailsActivity>(tt);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AdvDetailsActivity at = yiref.get();
            util.dismissProgress();
            if (at == null) {
                return;
            }
            if (msg.what == 10012) {
                at.getUpdateDetails();
            } else {
                String data = (String) msg.obj;
                util.showToast(data);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the comment-list reply; a successful reply's "data" Bundle entry is given to
     * setComment, and a failure shows msg.obj as a toast.
     */
    static class commentHandler extends Handler {
        private WeakReference<AdvDetailsActivity> yiref;

        public commentHandler(AdvDetailsActivity tt) {
            yiref = new WeakReference<AdvDetailsActivity>(tt);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AdvDetailsActivity at = yiref.get();
            util.dismissProgress();
            if (at == null) {
                return;
            }
            if (msg.what == 10012) {
                Bundle b = msg.getData();
                List<CommentModel> list = (List<CommentModel>) b.get("data");
                at.setComment(list);
            } else {
                String data = (String) msg.obj;
                util.showToast(data);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentAdapter != null) {
            commentAdapter.removeHandler();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Runs even when no clip was played; the audio state is restored after the player has been
        // released.
        audioState.restore(audioManager);
    }

    /**
     * 获取网络视频第一帧
     *
     * @param url 网络视频地址
     */
    public static Bitmap getNetVideoBitmap(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map is passed so that a network URL can be used as the data source.
            retriever.setDataSource(url, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
