/*
 * Shows one posted update with its author, text, pictures, voice, video, likes and comments, and
 * lets the viewer like it, comment on it and change its settings. onResume asks Core for the
 * details, DeatailsHandler stores the reply in mModel, and initDate draws it. The other server
 * actions report to handlers that request the details again on success. A burn-after-reading
 * countdown is kept in a local DBService record keyed by publish_id. initDate starts a one-second
 * tick in mHandler, each tick moves the stored count forward, and once the count reaches burn_time
 * the content is hidden, sometimes after a frame animation; onDestroy marks the record burned.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.DetailsCommentAdapter;
import com.fenrinor.youyou.Adapter.UpdateHeadAdapter;
import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.Adapter.publicUpdatePicAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.CommentModel;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.model.UpdateDetailsModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.TimeUtils;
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

/**
 * Clicks on the registered views all arrive in onClick, which calls BaseActivity.onClick first.
 */
public class UpdateDetailsActivity extends BaseActivity {

    private ImageView mBackImg;

    //动态的头象,标题，时间，权限设置，动态内容，阅读次数，分享，赞，评论
    private CircleImageView mHeadImg;
    private TextView mNameTv, mTimeTv, mTipTv, mContentTv, mReadTv, mShareTv, mPraiseTv, mCommentTv;
    private ImageView mSettingImg, mShareImg;
    //动态状态
    private LinearLayout statusLayout;
    private TextView statusTv;
    //阅后即焚  分屏/内容
    private LinearLayout mFenLayout, mContentLayout;
    //动态内容，图片，语音，视频，赞～头像，评论列表
    private MyGridView mContentGridview;
    private LinearLayout voidLayout;
    private ImageView voidImg;
    private FrameLayout videoLayout;
    private ImageView videoImg;
    private LinearLayout mPraiseLayout;
    private MyGridView headGridView;
    private MyListView listview;
    //有效期表情展示
    private TextView mYxqTv, youxiaoqiTv;
    //阅后即焚表情
    private AnimationImageView xiaoguoImg;
    protected DisplayImageOptions options;
    //数据实体类
    private UpdateDetailsModel mModel;
    private publicUpdatePicAdapter picAdapter;
    private DetailsCommentAdapter commentAdapter;
    private DBService dbService;
    private UserAccount userAccount;
    private Core mCore;
    // 播放语音
    private MediaPlayer player; // 媒体播放器
    private SensorManager mSensorManager; // 系统服务之管理器
    private Sensor mSensor; // 系统服务之传感器
    private AudioManager audioManager; // 系统服务之声音管理器
    /**
     * Topic detail id, read from the "detailsid" extra and sent only with the topic-style like
     * when mTag is 1.
     */
    public String detail_id; //话题详情id
    /**
     * Read from the "publishid" extra; it identifies the update for every Core call here and keys
     * the local burn record in DBService.
     */
    public String publish_id; //动态详情id
    private int mTag; //判断是否从话题列表进入的折讯，0代表动态；1代表话题
    /**
     * Loaded from the "play" preference in onCreate. When true, playVoice sends audio to the
     * earpiece at full call volume; when false, it uses the speaker and the music stream.
     */
    private boolean isPlay;
    /**
     * Assigned in createValidateDialog and dismissed by that dialog's row click listener.
     */
    public Dialog validateDialog;
    /**
     * Runs the burn countdown: message 1 is posted again every second while the content stays
     * visible. The handler is built during instance initialization with the default constructor,
     * so it runs on the main thread and can touch views.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The local record is read again on each tick. If there is no record, or its
                // status is "2" (burned), no further message is posted and the chain stops.
                UpdateDbModel dbModel = dbService.findUpdateDbModelByid(publish_id);
                if (dbModel != null && !"2".equals(dbModel.status)) {
                    // Elapsed seconds start from the stored known_time, or from 1 when none is
                    // stored. Example: known_time "3" and burn_time "10" give time 4, which is
                    // below 10, so 4 is stored and another tick is posted. At known_time "9" the
                    // tick computes 10, which is not below 10, so the burn branch runs. Both
                    // strings must be decimal integers or parseInt throws.
                    int time = 1;
                    if (dbModel != null && !TextUtils.isEmpty(dbModel.known_time)) {
                        time = Integer.parseInt(dbModel.known_time);
                    }
                    time++;
                    if (time < Integer.parseInt(mModel.burn_time)) {
                        // The new count is saved with status "1", so a rebuilt activity continues
                        // from this count instead of starting over.
                        dbService.updateUpdateMsgByid(publish_id, time + "", "1");
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // The burn effect label is matched against localized strings. The default
                        // label or an empty one means no animation; each other known label picks
                        // one frame-animation list.
                        String flag = util.getInt2burn(mModel.burn_icon);
                        boolean bool = true;
                        int rsid = 0;
                        if (util.getText(UpdateDetailsActivity.this, R.string.xg_default).equals(flag) || TextUtils.isEmpty(flag)) {
                            bool = false;
                        } else if (util.getText(UpdateDetailsActivity.this, R.string.xg_hp).equals(flag)) {
                            rsid = R.drawable.animation_liest_sp;
                        } else if (util.getText(UpdateDetailsActivity.this, R.string.xg_xp).equals(flag)) {
                            rsid = R.drawable.animation_list_xp;
                        } else if (util.getText(UpdateDetailsActivity.this, R.string.xg_pl).equals(flag)) {
                            rsid = R.drawable.animation_list_pl;
                        } else if (util.getText(UpdateDetailsActivity.this, R.string.xg_hm).equals(flag)) {
                            rsid = R.drawable.animation_list_hm;
                        } else if (util.getText(UpdateDetailsActivity.this, R.string.xg_ss).equals(flag)) {
                            rsid = R.drawable.animation_list_ss;
                        } else if (util.getText(UpdateDetailsActivity.this, R.string.xg_sd).equals(flag)) {
                            rsid = R.drawable.animation_list_sd;
                        }
                        // With no animation, the content is hidden at once, the record is marked
                        // "2" and pending ticks are removed.
                        if (!bool) {
                            dbService.updateUpdateMsgByid(publish_id, "", "2");
                            mFenLayout.setVisibility(View.VISIBLE);
                            mContentLayout.setVisibility(View.GONE);
                            mHandler.removeMessages(1);
                        } else {
                            // The overlay takes the content layout's measured size so the effect
                            // covers exactly the content being burned. The cast requires
                            // xiaoguoImg to sit inside a FrameLayout.
                            int height = mContentLayout.getMeasuredHeight();
                            int widht = mContentLayout.getMeasuredWidth();
                            FrameLayout.LayoutParams layoutPa = (FrameLayout.LayoutParams) xiaoguoImg.getLayoutParams();
                            layoutPa.height = height;
                            layoutPa.width = widht;
                            xiaoguoImg.setLayoutParams(layoutPa);
                            xiaoguoImg.setVisibility(View.VISIBLE);
                            xiaoguoImg.loadAnimation(rsid, new AnimationImageView.OnFrameAnimationListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onEnd() {
                                    // The overlay is hidden and the record marked burned only
                                    // after the last frame, so the content stays visible under the
                                    // animation until then.
                                    xiaoguoImg.setVisibility(View.GONE);
                                    dbService.updateUpdateMsgByid(publish_id, "", "2");
                                    mFenLayout.setVisibility(View.VISIBLE);
                                    mContentLayout.setVisibility(View.GONE);
                                    mHandler.removeMessages(1);
                                }
                            });
                        }
                    }
                }
            }
        }
    };
    /**
     * URL of the clip currently loaded in player. playVoice compares against it to tell a repeat
     * tap, which toggles playback, from a new clip. It is cleared to null when loading fails.
     */
    private String path = null;

    {
        // Image options for the author avatar: one placeholder covers both an empty URI and a
        // failed load, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.mipmap.img_me_head_bg).// 设置图片Uri为空或是错误的时候显示的图片
                showImageOnFail(R.mipmap.img_me_head_bg).// 设置图片加载/解码过程中错误时候显示的图片
                cacheInMemory(true).// 设置下载的图片是否缓存在内存中
                cacheOnDisk(true).// 设置下载的图片是否缓存在SD卡中
                considerExifParams(true). //是否考虑JPEG图像EXIF参数（旋转，翻转）
                bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
                .build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of this window and shows it as blank in the recent-apps
        // list and on non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_update_details);
        detail_id = getIntent().getStringExtra("detailsid");
        publish_id = getIntent().getStringExtra("publishid");
        // mTag defaults to 0 (a normal update) when the extra is absent.
        mTag = getIntent().getIntExtra("tag", 0);
        isPlay = PreferenceUtils.getPrefBoolean(this, "play", false);
        // initViews must run before setListener, because setListener attaches listeners to the
        // views that initViews looks up.
        initViews();
        setListener();
    }

    /**
     * Requests the details for publish_id. The reply arrives in DeatailsHandler, which fills
     * mModel and calls initDate. This runs on every resume and after each successful like, setting
     * change, delete or deadline change.
     */
    public void getUpdateDetails() {
        mCore.getUpdateDetails(userAccount.user_id, publish_id, userAccount.token, new DeatailsHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on each resume picks up changes made in screens started from here, such
        // as CommentActivity. DeatailsHandler dismisses the progress indicator whatever the
        // result.
        util.showProgress();
        getUpdateDetails();
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
        voidLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        mPraiseTv.setOnClickListener(this);
        mCommentTv.setOnClickListener(this);
        // Pictures appear in the grid only after initDate has set picAdapter, so mModel is
        // non-null here. The cast requires mModel.pic to be an ArrayList at runtime. The burn time
        // and effect are passed along with the image list.
        mContentGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(UpdateDetailsActivity.this, ImagePagerActivity.class);
                intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mModel.pic);
                intent.putExtra("image_index", i);
                intent.putExtra("id", publish_id);
                intent.putExtra("time", mModel.burn_time);
                intent.putExtra("effect", util.getInt2burn(mModel.burn_icon));
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        // 播放语音
        player = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // 传感器实例
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        List<CommentModel> list = new ArrayList<>();
        // The comment adapter starts with an empty list; initDate fills it once the details
        // arrive.
        commentAdapter = new DetailsCommentAdapter(this, list);
        dbService = DBService.getInstance(this);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(util.getText(this, R.string.update));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        //动态头象时间等
        mHeadImg = (CircleImageView) findViewById(R.id.item_head_img);
        mNameTv = (TextView) findViewById(R.id.item_update_name_tv);
        mTimeTv = (TextView) findViewById(R.id.item_update_time_tv);
        mTipTv = (TextView) findViewById(R.id.item_update_tip_tv);
        //权限设置 下拉框
        mSettingImg = (ImageView) findViewById(R.id.item_update_setting);
        //动态内容控件
        mContentTv = (TextView) findViewById(R.id.item_update_content_tv);
        mReadTv = (TextView) findViewById(R.id.item_update_read_tv);
        mShareImg = (ImageView) findViewById(R.id.item_update_share_tv);
        //赞 和 评论
        mPraiseTv = (TextView) findViewById(R.id.item_update_praise_tv);
        mCommentTv = (TextView) findViewById(R.id.item_update_comment_tv);
        //状态
        statusLayout = (LinearLayout) findViewById(R.id.item_update_status_layout);
        statusTv = (TextView) findViewById(R.id.item_update_status_tv);
        //动态内容控件
        mContentGridview = (MyGridView) findViewById(R.id.item_content_gridview);
        //语音
        voidLayout = (LinearLayout) findViewById(R.id.voice_layout);
        voidImg = (ImageView) findViewById(R.id.voice_img);
        //视频
        videoLayout = (FrameLayout) findViewById(R.id.vido_layout);
        videoImg = (ImageView) findViewById(R.id.vido_img);
        //赞人头象
        mPraiseLayout = (LinearLayout) findViewById(R.id.item_praise_layout);
        headGridView = (MyGridView) findViewById(R.id.item_updte_gridview);
        //评论
        listview = (MyListView) findViewById(R.id.listview);
        listview.setAdapter(commentAdapter);
        //分隔线
        View mLineView = findViewById(R.id.item_update_line);
        //阅后即焚
        mFenLayout = (LinearLayout) findViewById(R.id.update_fen_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.update_content_layout);
        mShareTv = (TextView) findViewById(R.id.item_update_status_share_tv);
        mYxqTv = (TextView) findViewById(R.id.item_update_youxiao_tv);
        youxiaoqiTv = (TextView) findViewById(R.id.item_update_youxiao_tv);
        // Overlay on which the burn frame animation is played above the content.
        xiaoguoImg = (AnimationImageView) findViewById(R.id.xiaoguo_imageview);
    }

    @Override
    public void onClick(View v) {
        // Branches that need mModel do nothing until the first details reply has arrived.
        super.onClick(v);
        if (v == mBackImg) {
            this.finish();
        } else if (v == mSettingImg && mModel != null) {
            //设置
            String userid = LoginManager.getInstance().getAccount().user_id;
            // The popup is told whether the viewer owns the update and whether it is shared
            // (flag_share "1"), along with the visit and private flags and the owner id.
            boolean bool = userid.equals(mModel.user_id);
            String flagshare = mModel.flag_share;
            updatePopWindow updateWindow = new updatePopWindow(UpdateDetailsActivity.this, bool,
                    "1".equals(flagshare), publish_id, mModel.flag_show_visit, mModel.user_id,
                    mModel.flag_private);
            updateWindow.showPopupWindow(v);
        } else if (v == videoLayout && mModel != null) {

            //视频
            Intent videoIntent = new Intent(this, PlayViewActivity.class);
            videoIntent.putExtra("videoPath", mModel.video);
            videoIntent.putExtra("id", publish_id);
            // The video screen gets the same burn time and effect as the picture pager; the "5"
            // tag is passed unchanged.
            videoIntent.putExtra("tag", "5");
            videoIntent.putExtra("time", mModel.burn_time);
            videoIntent.putExtra("effect", util.getInt2burn(mModel.burn_icon));
            startActivity(videoIntent);
        } else if (v == voidLayout && mModel != null) {
            //播放语音
            playVoice(mModel.audio);
        } else if (v == mPraiseTv) {
            //赞
            if (mTag == 1) {
                util.showProgress();
                mCore.agreehotupdate(userAccount.user_id, publish_id, detail_id, userAccount.token, new pariseresultHandler(UpdateDetailsActivity.this));
            } else {
                praise(publish_id);
            }
        } else if (v == mCommentTv) {
            //评论
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("publishid", publish_id);
            startActivity(intent);
        }
    }

    /**
     * Tapping the same URL again pauses or resumes the loaded clip. Any other URL stops current
     * playback, sets up audio routing from isPlay, then loads and starts the new clip. path must
     * not be null, because equals is called on it.
     */
    public void playVoice(String path) {
        if (path.equals(this.path)) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else {
            // The path is recorded before loading so a failed load can clear it below, and the
            // next tap then retries the load instead of toggling.
            this.path = path;
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                // Earpiece mode: communication mode with the speaker off, the player on the
                // voice-call stream, and that stream raised to its maximum volume.
                if (isPlay) {
                    audioState.keep(audioManager);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false); // 关闭扬声器，即听筒模式
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL); // 获取通话音量的最大值
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0); // 将通话音量设为最大值
                } else {
                    // Speaker mode: normal mode with the speaker on and the music stream. The
                    // volume is written back at its current value, so the level does not change.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true); // 打开扬声器，即扬声器模式
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }
                // reset puts the player back in the idle state so a new data source can be set
                // after an earlier clip. prepare runs synchronously and blocks the main thread
                // until the source is ready.
                player.reset();
                player.setDataSource(path);
                player.prepare();
                player.start();
            } catch (IOException e) {
                this.path = null;
                e.printStackTrace();
                return;
            }
        }
        // The completion listener is set again on each call. When a clip ends, it stops the
        // animation and shows the static voice icon.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                voidImg.setImageResource(R.drawable.voice_right_img);
                ((AnimationDrawable) voidImg.getDrawable()).stop();
                voidImg.setImageResource(R.mipmap.icon_right_three);
            }
        });
        // Sets the animated voice drawable and starts it; setOneShot(false) makes it loop until
        // the completion listener replaces it.
        voidImg.setImageResource(R.drawable.voice_right_img);
        AnimationDrawable btnAnimation = (AnimationDrawable) voidImg.getDrawable();
        btnAnimation.setOneShot(false);
        btnAnimation.start();
    }

    @SuppressLint("WrongConstant")
    public void initDate() {
        if (mModel != null) {
            //设置
            if (mTag == 1) {
                mSettingImg.setVisibility(View.GONE);
            } else {
                mSettingImg.setVisibility(View.VISIBLE);
            }
            //有效期
            if ("0".equals(mModel.deadline)) {
                youxiaoqiTv.setText(util.getText(this, R.string.yongjiu));
            } else {
                youxiaoqiTv.setText(TimeUtils.getHours(Long.parseLong(mModel.deadline)) + util.getText(this, R.string.update_hour));
            }
            mTipTv.setText(mModel.title);
            mNameTv.setText(mModel.nickname);
            mTimeTv.setText(util.longtimeToString(mModel.create_at));

            if (!TextUtils.isEmpty(mModel.avatar)) {
                MyApplication.getInstance().imageLoader.displayImage(mModel.avatar, mHeadImg, options);
            }
            //赞人头象
            if (mModel.agree_list != null && mModel.agree_list.size() > 0) {
                UpdateHeadAdapter headAdapter = new UpdateHeadAdapter(this, mModel.agree_list);
                headGridView.setAdapter(headAdapter);
                mPraiseLayout.setVisibility(View.VISIBLE);
            } else {
                mPraiseLayout.setVisibility(View.GONE);
            }
            mPraiseTv.setEnabled(true);
            mCommentTv.setEnabled(true);
            //评论
            boolean bool = LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id);
            // A null comment list leaves whatever rows the adapter already holds.
            if (mModel.comment_list != null) {
                commentAdapter.setListView(listview);
                commentAdapter.setData(mModel.comment_list);
                commentAdapter.setbool(bool);
            }

            // The author always sees the content: flag_read is set to "0" so the burned branch
            // below is skipped for the owner.
            if (LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id)) {
                mModel.flag_read = "0";
            }
            mPraiseTv.setText(mModel.sum_agree);
            mCommentTv.setText(mModel.sum_comment);

            mReadTv.setText(mModel.sum_read);
            if ("1".equals(mModel.flag_show_visit)) {
                mReadTv.setVisibility(View.VISIBLE);
            } else {
                mReadTv.setVisibility(View.GONE);
            }
            // flag_read "1" shows the burned placeholder without looking at the local record.
            if ("1".equals(mModel.flag_read)) {
                mFenLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.GONE);
            } else {
                // Non-owners see the content only while a local record exists and its status is
                // not "2". The owner reaches the content branch even with no record or a burned
                // one; the countdown then stops on its first tick, when mHandler finds no record
                // or status "2".
                UpdateDbModel dbModel = dbService.findUpdateDbModelByid(publish_id);
                if ((dbModel == null || "2".equals(dbModel.status)) &&
                        !LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id)) {
                    mFenLayout.setVisibility(View.VISIBLE);
                    mContentLayout.setVisibility(View.GONE);
                } else {
                    // Starts the once-a-second burn countdown handled by mHandler. A pending tick
                    // is removed first, so a refresh does not start a second chain.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    mFenLayout.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    mContentTv.setText(mModel.text);
                    //图片
                    if (mModel.pic != null && mModel.pic.size() > 0) {
                        picAdapter = new publicUpdatePicAdapter(this, mModel.pic);
                        mContentGridview.setAdapter(picAdapter);
                    }
                    //语音
                    if (!TextUtils.isEmpty(mModel.audio)) {
                        voidLayout.setVisibility(View.VISIBLE);
                    }
                    //视频
                    if (!TextUtils.isEmpty(mModel.video)) {
                        videoLayout.setVisibility(View.VISIBLE);
                        // Fetches the thumbnail over the network on a background thread and sets
                        // it on the main thread. A null result leaves the video image empty.
                        final String videoUrl = mModel.video;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = getNetVideoBitmap(videoUrl);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoImg.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
            //状态
            statusLayout.setVisibility(View.GONE);

            // Shared updates (flag_share "1") show like, comment and share to everyone. Otherwise
            // only the author keeps like and comment, and the share controls are hidden. The
            // settings icon depends on both sharing and ownership.
            if ("1".equals(mModel.flag_share)) {
                if (LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id)) {
                    mSettingImg.setImageResource(R.mipmap.icon_permission_blue_img);
                } else {
                    mSettingImg.setImageResource(R.mipmap.icon_permission_img);
                }
                mPraiseTv.setVisibility(View.VISIBLE);
                mCommentTv.setVisibility(View.VISIBLE);
                mShareImg.setVisibility(View.VISIBLE);
                mShareTv.setText(util.getText(this, R.string.share));
                mShareTv.setVisibility(View.VISIBLE);
            } else {
                if (LoginManager.getInstance().getAccount().user_id.equals(mModel.user_id)) {
                    mPraiseTv.setVisibility(View.VISIBLE);
                    mCommentTv.setVisibility(View.VISIBLE);
                    mSettingImg.setImageResource(R.mipmap.icon_blue_down_arrow_img);
                } else {
                    mPraiseTv.setVisibility(View.GONE);
                    mCommentTv.setVisibility(View.GONE);
                    mSettingImg.setImageResource(R.mipmap.icon_grey_down_arrow_img);
                }
                mShareImg.setVisibility(View.GONE);
                mShareTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A successful comment delete requests the whole details again, which reloads the comment list
     * through initDate.
     */
    public void deleteComment(String comment_id) {
        util.showProgress();
        mCore.delComment(userAccount.user_id, userAccount.token, comment_id, new pariseresultHandler(UpdateDetailsActivity.this));
    }

    /**
     * Rebinds the comment adapter from mModel.comment_list. The flag it passes comes from
     * comparing the current user id with publish_id. mModel must be non-null when this is called.
     */
    public void setComment(List<CommentModel> list) {

        boolean bool = LoginManager.getInstance().getAccount().user_id.equals(publish_id);
        if (mModel.comment_list != null) {
            commentAdapter.setListView(listview);
            commentAdapter.setData(mModel.comment_list);
            commentAdapter.setbool(bool);
        }
    }

    /**
     * replyid is sent as the update id to the like call; the result is handled by
     * pariseresultHandler, which requests the details again on success.
     */
    public void praise(String replyid) {
        util.showProgress();
        mCore.agreeupdate(userAccount.user_id, replyid, userAccount.token, new pariseresultHandler(UpdateDetailsActivity.this));
    }

    /**
     * This and the following settings calls share one pattern: show progress, call Core with the
     * user id and token, then let pariseresultHandler request the details again on success or show
     * the error text.
     */
    public void onlymeSee(String publish_id, String isprivate) {
        util.showProgress();
        mCore.onlymeSee(userAccount.user_id, publish_id, userAccount.token, isprivate, new pariseresultHandler(UpdateDetailsActivity.this));
    }

    public void showVisitUrl(String publish_id, String isvisit) {
        util.showProgress();
        mCore.updateVisit(userAccount.user_id, publish_id, userAccount.token, isvisit, new pariseresultHandler(UpdateDetailsActivity.this));
    }

    public void commentstatus(String publish_id, String flagcomment) {
        util.showProgress();
        mCore.setCommentStatus(userAccount.user_id, publish_id, userAccount.token, flagcomment, new pariseresultHandler(UpdateDetailsActivity.this));
    }

    public void noSeeHeUpdate(String user_id) {
        util.showProgress();
        // The value "2" is passed to friendnostatus as is.
        mCore.friendnostatus(userAccount.user_id, userAccount.token, user_id, "2", new pariseresultHandler(UpdateDetailsActivity.this));
    }

    public void hideoneUpdate(String user_id) {
        util.showProgress();
        mCore.hideoneUpdate(userAccount.user_id, user_id, userAccount.token, new pariseresultHandler(UpdateDetailsActivity.this));
    }

    /**
     * Asks for confirmation first: only the confirm button sends the delete, whose result goes to
     * deleteresultHandler. Both buttons dismiss the dialog.
     */
    public void deleteUpdate(final String publish_id) {
        final DeleteDialog dialog = new DeleteDialog(this);
        TextView tvSure = dialog.getTvSure();
        TextView cancel = dialog.getTvCancel();
        TextView msgView = dialog.getTvMember();
        msgView.setText(util.getText(this, R.string.scdt));
        dialog.show();
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.showProgress();
                mCore.deleteupdate(userAccount.user_id, userAccount.token, publish_id, new deleteresultHandler(UpdateDetailsActivity.this));
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void setDeadline(String publish_id) {
        //有效期
        createValidateDialog(publish_id);
    }

    /**
     * Builds the retention choices in seconds: half an hour (1800), every hour from 1 to 24, then
     * 36, 48, 60 and 72 hours, then permanent (0), for 30 rows in all. Picking a row sends its
     * seconds to Core.setDeadline and closes the dialog.
     */
    @SuppressLint("WrongConstant")
    public void createValidateDialog(final String publish_id) {
        View v = LayoutInflater.from(this).inflate(R.layout.update_liucunqi_layout, null);
        List<TimeModel> list = new ArrayList<>();
        TimeModel mHM = new TimeModel();
        mHM.mName = util.getText(this, R.string.half_hour);
        mHM.time = 30 * 60;
        list.add(mHM);
        for (int i = 1; i <= 72; i++) {
            TimeModel mTime = new TimeModel();
            mTime.mName = i + util.getText(this, R.string.update_hour);
            mTime.time = i * 60 * 60;
            // Past 24 hours, only multiples of 12 are kept. For example, i = 36 adds "36" plus the
            // hour suffix as 129600 seconds, while 25 to 35 are skipped.
            if (i <= 24) {
                list.add(mTime);
            } else if (i > 24) {
                if (i % 12 == 0)
                    list.add(mTime);
            }
        }
        TimeModel mTM = new TimeModel();
        mTM.mName = util.getText(this, R.string.yongjiu);
        mTM.time = 0;
        list.add(mTM);

        ListView listview = (ListView) v.findViewById(R.id.listview);
        listview.setAdapter(new ValidateAdapter(this, list));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen TimeModel is read from the row's tag under the validate_item_layout
                // key, so ValidateAdapter must store it there. validateDialog is assigned below,
                // before any row can be tapped.
                TimeModel set = (TimeModel) view.getTag(R.layout.validate_item_layout);
                util.showProgress();
                mCore.setDeadline(userAccount.user_id, publish_id, userAccount.token, set.time + "", new deadlineresultHandler(UpdateDetailsActivity.this));
                validateDialog.dismiss();
            }
        });
        validateDialog = new Dialog(this, R.style.CustomDialog);
        validateDialog.setContentView(v);
        // Cancel on outside touch is turned off here and turned back on after show, so the final
        // setting allows it.
        validateDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = validateDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);  //添加动画
        validateDialog.show();
        validateDialog.setCanceledOnTouchOutside(true);
        // The width is set after show, to 90% of the display width in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (display.getWidth() * 0.9); // 宽度设为屏幕宽度的90%
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving marks the local record burned. A non-owner who reopens this update then gets the
        // placeholder, and any tick still queued stops at its status check.
        dbService.updateUpdateMsgByid(publish_id, "", "2");
        if (commentAdapter != null)
            commentAdapter.removeHandler();
        // Stops playback and releases the player's native resources, then clears the field.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        audioState.restore(audioManager);
    }

    //获取网络视频第一帧
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        // Reads a frame from the remote video with MediaMetadataRetriever and an empty header map.
        // This does network I/O, so initDate calls it on a background thread. It returns null when
        // the source is rejected with IllegalArgumentException or no frame can be read.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // release sits in finally so the retriever is freed on both paths; the inner catch
            // handles the IOException that release declares.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //动态详情获取
    static class DeatailsHandler extends Handler {

        /**
         * A weak reference, so a slow network reply does not keep a finished activity alive.
         */
        private WeakReference<UpdateDetailsActivity> activityRef;

        public DeatailsHandler(UpdateDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The progress indicator is dismissed before the null check, so it closes even when
            // the activity is gone.
            UpdateDetailsActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // 10012 is the success code, and the model comes from the bundle key "data". Any other
            // code must carry a String error text in msg.obj, which is shown as a toast.
            if (msg.what == 10012) {
                activity.mModel = (UpdateDetailsModel) msg.getData().get("data");
                activity.initDate();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    //动态 点赞 状态结果
    static class pariseresultHandler extends Handler {

        private WeakReference<UpdateDetailsActivity> activityRef;

        public pariseresultHandler(UpdateDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateDetailsActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Likes and settings changes share this handler. On success it requests the details
            // again instead of patching mModel.
            if (msg.what == 10012) {
                activity.getUpdateDetails();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    //评论的获取完毕
    static class commentHandler extends Handler {

        private WeakReference<UpdateDetailsActivity> activityRef;

        public commentHandler(UpdateDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateDetailsActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // On success, the list from the "data" bundle key is handed to setComment.
                List<CommentModel> list = (List<CommentModel>) msg.getData().get("data");
                activity.setComment(list);
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    //动态 删除后的结果
    static class deleteresultHandler extends Handler {

        private WeakReference<UpdateDetailsActivity> activityRef;

        public deleteresultHandler(UpdateDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateDetailsActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // After a delete, the details are requested again, and whatever the server returns
                // for them is handled by DeatailsHandler.
                activity.getUpdateDetails();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    //动态 修改有效期结果
    static class deadlineresultHandler extends Handler {

        private WeakReference<UpdateDetailsActivity> activityRef;

        public deadlineresultHandler(UpdateDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateDetailsActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // A new deadline shows up by fetching the details again; initDate then redraws the
                // validity text from mModel.deadline.
                activity.getUpdateDetails();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

}
