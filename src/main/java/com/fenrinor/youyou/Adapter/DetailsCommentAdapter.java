/*
 * Renders a list of comments into a ListView and hides text and voice comments once they have been
 * viewed for a set number of seconds. Tapping the look label on a row stores a row in DBService
 * with status "1". A one-second Timer then posts ticks to mHandler, which adds one to known_time
 * until it reaches burn_time, sets status "2" and redraws the row through updateView. Both getView
 * and updateView draw each row from the comment plus its stored row: no row shows the look prompt,
 * status "1" shows the content, and status "2" shows the fireImg/yueImg pair, or, for the current
 * account's own comments, deletes the row so the prompt comes back. Voice comments play through
 * one shared MediaPlayer, whose completion listener jumps known_time to burn_time. setListView
 * must be called before any tick or tap reaches updateView, and removeHandler stops the timer,
 * releases the player and restores audio state.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.CommentModel;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.ui.CommentActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.ui.PlayViewActivity;
import com.fenrinor.youyou.ui.SeePicActivity;
import com.fenrinor.youyou.ui.UpdateDetailsActivity;
import com.fenrinor.youyou.utils.AudioState;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.fenrinor.youyou.widget.DeletePopWindow;
import com.fenrinor.youyou.widget.PermissionsSettingsPopWindow;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getView, updateView and the tick loop all index mData by list position, so a new list should
 * come in through setData, which also notifies the ListView.
 */
public class DetailsCommentAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0 and the tick loop does nothing. getItem and
     * getView index it without a null check.
     */
    private List<CommentModel> mData;
    /**
     * Used for resources and startActivity. It must be an Activity for the row tap, which casts it
     * to build the DeletePopWindow.
     */
    private Context mContext;
    /**
     * Read on every bind to show or hide settingImg. Set through setbool.
     */
    private boolean isMe;
    private DBService dbService;
    /**
     * updateView needs this to find the on-screen child for a position. It stays null until
     * setListView is called.
     */
    private ListView listView;
    /**
     * One player is shared by every voice comment, so starting one comment replaces the previous
     * one. removeHandler releases it and sets it to null.
     */
    private MediaPlayer player;
    private AudioManager audioManager;
    /**
     * Loaded once in the constructor from the "play" preference. When true, playVoice routes audio
     * to the earpiece, and when false, to the speaker.
     */
    private boolean isPlay = false;
    /**
     * playVoice calls keep only in the earpiece branch, before it changes AudioManager settings.
     * restore is called from the completion listener and from removeHandler.
     */
    private final AudioState audioState = new AudioState();
    /**
     * Created and scheduled in the constructor. Once removeHandler cancels it, it cannot be
     * scheduled again, so a new adapter is needed to restart ticks.
     */
    private final Timer timer;
    /**
     * Runs on the Timer's own thread. It only posts a what=1 message, so the database and view
     * work runs on mHandler's thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    };
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the adapter.
     * updateView touches views, so that thread must be the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null or empty list makes a tick do nothing.
                    if (mData != null && mData.size() > 0) {
                        for (int i = 0; i < mData.size(); i++) {
                            CommentModel comment = mData.get(i);
                            // A comment with neither text nor audio is a video or picture comment,
                            // and it is never counted down here.
                            if (TextUtils.isEmpty(comment.text) && TextUtils.isEmpty(comment.audio)) {

                            } else {
                                UpdateDbModel commentDb = dbService.findCommentByid(comment.comment_id);
                                // No stored row means the comment was never looked at, and status
                                // "2" means it has already burned. Either way this tick leaves the
                                // comment alone.
                                if (commentDb == null || "2".equals(commentDb.status)) {

                                } else {
                                    // An empty known_time counts as 0. A row saved by the look tap
                                    // therefore reaches 1 on its first tick.
                                    int knownTime = 0;
                                    if (commentDb != null && !TextUtils.isEmpty(commentDb.known_time)) {
                                        // A non-empty known_time must be an integer string, or
                                        // parseInt throws out of handleMessage.
                                        knownTime = Integer.parseInt(commentDb.known_time);
                                    }
                                    Log.i("cxl", comment.comment_id + "-----" + commentDb.known_time);
                                    // One tick is one second of viewing. Example: with burn_time
                                    // "5", ticks store 1 to 4 with status "1", and the fifth tick
                                    // computes 5, which is not below 5, so the comment burns.
                                    knownTime = knownTime + 1;
                                    String burn_time = comment.burn_time;
                                    if (TextUtils.isEmpty(burn_time)) {
                                        // This skips only this comment, so later comments in mData
                                        // are still counted on this tick.
                                        continue;
                                    }
                                    // A non-empty burn_time must also parse as an int here.
                                    int burnTime = Integer.parseInt(burn_time);
                                    if (knownTime < burnTime) {
                                        // The count is written back every tick, so it survives the
                                        // adapter being rebuilt while the row keeps status "1".
                                        dbService.updateCommentMsgByid(comment.comment_id, knownTime + "", "1");
                                        Log.i("cxl", comment.comment_id + "status-----" + "1");
                                    } else {
                                        //只阅后即焚
                                        dbService.updateCommentMsgByid(comment.comment_id, "", "2");
                                        updateView(i);
                                        Log.i("cxl", comment.comment_id + "status-----" + "2");
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    public DetailsCommentAdapter(Context mContext, List<CommentModel> mData) {
        // Read only here, so a later change to the preference reaches playback only through a new
        // adapter.
        isPlay = PreferenceUtils.getPrefBoolean(mContext, "play", false);
        this.mData = mData;
        this.mContext = mContext;
        // getInstance is called with this context. The same lookup, save, update and delete calls
        // on it drive every state change in this adapter.
        dbService=DBService.getInstance(mContext);
        player =new MediaPlayer();

        // Timer(true) runs on a daemon thread. The first tick comes after 1000 ms and then every
        // 1000 ms until removeHandler.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
        audioManager =(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only rows bound after this call pick up the new value, since it does not notify the list.
     */
    public void setbool(boolean bool) {
        isMe = bool;
    }

    /**
     * The tick loop reads mData fresh on each tick, so the new list is counted from the next tick
     * on.
     */
    public void setData(List<CommentModel> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    /**
     * removeMessages drops any pending what=1 message, including one the timer task queued but the
     * handler has not run yet. A single extra tick then arrives a second later. The timer keeps
     * sending its own ticks separately.
     */
    public void startmHandler() {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Stops future timer ticks, stops and frees the MediaPlayer, and restores audio state. After
     * this player is null, so playVoice and stopVoice must not be used with this adapter again.
     */
    public void removeHandler() {
        timer.cancel();
        if(player!=null){
            player.stop();
            player.release();
            player=null;
        }
        audioState.restore(audioManager);
    }

    /**
     * Must be the ListView this adapter feeds, because updateView maps positions to its children.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Null counts as an empty list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Assumes mData is non-null and arg0 is in range.
        return mData.get(arg0);
    }

    /**
     * Redraws one row in place when its stored state changes, without going through
     * notifyDataSetChanged. It handles the burn effect animation that getView never plays. It runs
     * from the tick handler on burn and from the look tap, and it reads the stored row fresh, so
     * callers must write the database first.
     */
    @SuppressLint("WrongConstant")
    private void updateView(int sponsorPos) {
        int firstVisPos = listView.getFirstVisiblePosition();
        int lastVisPos = listView.getLastVisiblePosition();
        // Rows off screen are not touched. getView draws them from the stored state when they are
        // next bound.
        if (sponsorPos < firstVisPos || sponsorPos > lastVisPos) {
            // 如果sponsorPos不在第一个可见的item之后, 最后一个可见的item之前,
            // convertView会为null
            return;
        }

        // Children are indexed from the first visible row. Example: if the first visible position
        // is 5, position 7 is child 2.
        View view = listView.getChildAt(sponsorPos - firstVisPos);
        CommentModel comment = mData.get(sponsorPos);

        // Builds a holder from the row's own views instead of reading the tag. fuifuTv and
        // replyNameTv are not filled, so the reply part of the row is left as getView drew it.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameTv = view.findViewById(R.id.item_update_name_tv);
        viewHolder.xiaoguoTv = view.findViewById(R.id.item_update_xiaoguo_tv);
        viewHolder.timeTv = view.findViewById(R.id.item_update_xiaoguo_time_tv);
        viewHolder.yueImg = view.findViewById(R.id.item_update_yue_tv);
        viewHolder.fireImg = view.findViewById(R.id.item_update_fire_tv);
        viewHolder.contentTv = view.findViewById(R.id.item_update_content_tv);//显示文字或提示
        viewHolder.picImg = view.findViewById(R.id.iitem_update_pic_img);//显示图片图标,语音动画,视频图标
        viewHolder.lookTv = view.findViewById(R.id.item_update_look_tv); //查看,提示文字
        viewHolder.statusImg = view.findViewById(R.id.item_update_status_img);
        viewHolder.commentTimeTv = view.findViewById(R.id.item_update_comment_time_tv);
        viewHolder.settingImg = view.findViewById(R.id.item_update_setting_tv);
        viewHolder.frameLayout = view.findViewById(R.id.left_frame_layout);
        viewHolder.xiaoguoImg = view.findViewById(R.id.xiaoguo_img);

        // Read after the caller's database write, so a burned comment shows status "2" here.
        UpdateDbModel commentD = dbService.findCommentByid(comment.comment_id);
        // Unlike getView, the nickname is written in full, followed by ":".
        viewHolder.nameTv.setText(comment.comment_nickname + ":");
        if ("blue".equals(comment.show_color)) {
            viewHolder.nameTv.setTextColor(0xFF19A8D1);
        } else {
            viewHolder.nameTv.setTextColor(0xFF181D21);
        }
        // Empty text means a media comment: audio is checked first, then video, and anything else
        // is treated as a picture.
        if (TextUtils.isEmpty(comment.text)) {
            //区分语音视频添加图片
            if (!TextUtils.isEmpty(comment.audio)) {
                // xiaoguoTv and timeTv are shown only on the current account's own comments.
                // getView wrote their text already.
                if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                    viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                    viewHolder.timeTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                }
                // No stored row means the comment has not been looked at, so the voice prompt and
                // look label are shown.
                if (commentD == null) {
                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_voice));
                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);
                    viewHolder.lookTv.setVisibility(View.VISIBLE);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                } else if ("2".equals(commentD.status)) {
                    //暂停正在播放的语音
                    stopVoice();
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                    //特效
                    String effect = comment.burn_icon;
                    // The label from util.getInt2burn is matched against the xg_ string resources
                    // to pick an animation-list drawable. Without a match, animRid stays 0.
                    String icon = util.getInt2burn(effect);
                    int animRid = 0;
                    if (mContext.getResources().getString(R.string.xg_hp).equals(icon)) {
                        animRid = R.drawable.animation_liest_sp;
                    } else if (mContext.getResources().getString(R.string.xg_xp).equals(icon)) {
                        animRid = R.drawable.animation_list_xp;
                    } else if (mContext.getResources().getString(R.string.xg_pl).equals(icon)) {
                        animRid = R.drawable.animation_list_pl;
                    } else if (mContext.getResources().getString(R.string.xg_hm).equals(icon)) {
                        animRid = R.drawable.animation_list_hm;
                    } else if (mContext.getResources().getString(R.string.xg_ss).equals(icon)) {
                        animRid = R.drawable.animation_list_ss;
                    } else if (mContext.getResources().getString(R.string.xg_sd).equals(icon)) {
                        animRid = R.drawable.animation_list_sd;
                    }
                    // With no matching animation, the final burned state is drawn right away.
                    if (animRid == 0) {
                        if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                            // Deleting the row on the owner's device returns the comment to the
                            // not-viewed state, so the owner sees the prompt again. The look tap
                            // can then save a new row.
                            dbService.delteCommentMsgByid(comment.comment_id);

                            viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_voice));
                            viewHolder.contentTv.setVisibility(View.VISIBLE);
                            viewHolder.picImg.setVisibility(View.VISIBLE);
                            viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);
                            viewHolder.lookTv.setVisibility(View.VISIBLE);
                            viewHolder.fireImg.setVisibility(View.GONE);
                            viewHolder.yueImg.setVisibility(View.GONE);
                            viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                            viewHolder.timeTv.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.xiaoguoTv.setVisibility(View.GONE);
                            viewHolder.timeTv.setVisibility(View.GONE);
                            //关闭音频动画.是图片换成最后一贴
                            viewHolder.picImg.setImageResource(R.drawable.voice_left_img);
                            AnimationDrawable animationDrawable1 = (AnimationDrawable) viewHolder.picImg.getDrawable();
                            animationDrawable1.stop();
                            viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);

                            viewHolder.contentTv.setVisibility(View.GONE);
                            viewHolder.picImg.setVisibility(View.GONE);
                            viewHolder.lookTv.setVisibility(View.GONE);
                            viewHolder.fireImg.setVisibility(View.VISIBLE);
                            viewHolder.yueImg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The row is on screen and laid out, so its measured size is available.
                        // The overlay is stretched to cover the whole frame.
                        int height = viewHolder.frameLayout.getMeasuredHeight();//获取View的高度
                        int width = viewHolder.frameLayout.getMeasuredWidth();//获取View的宽度
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.xiaoguoImg.getLayoutParams();
                        layoutParams.height = height;//设置图片的高度
                        layoutParams.width = width;//设置图片的宽度
                        viewHolder.xiaoguoImg.setLayoutParams(layoutParams);
                        viewHolder.xiaoguoImg.setVisibility(View.VISIBLE);
                        // The final state is drawn only in onEnd, so during the animation the row
                        // still shows its earlier content under the overlay.
                        viewHolder.xiaoguoImg.loadAnimation(animRid, new AnimationImageView.OnFrameAnimationListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onEnd() {
                                // Hides the overlay first, then draws the same two outcomes as the
                                // no-animation branch above.
                                viewHolder.xiaoguoImg.setVisibility(View.GONE);
                                //判断是否等于自己的id
                                if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                                    dbService.delteCommentMsgByid(comment.comment_id);

                                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_voice));
                                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                                    viewHolder.picImg.setVisibility(View.VISIBLE);
                                    viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);
                                    viewHolder.lookTv.setVisibility(View.VISIBLE);
                                    viewHolder.fireImg.setVisibility(View.GONE);
                                    viewHolder.yueImg.setVisibility(View.GONE);
                                    viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                                    viewHolder.timeTv.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                                    viewHolder.timeTv.setVisibility(View.GONE);
                                    //关闭音频动画.是图片换成最后一贴
                                    viewHolder.picImg.setImageResource(R.drawable.voice_left_img);
                                    AnimationDrawable animationDrawable1 = (AnimationDrawable) viewHolder.picImg.getDrawable();
                                    animationDrawable1.stop();
                                    viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);

                                    viewHolder.contentTv.setVisibility(View.GONE);
                                    viewHolder.picImg.setVisibility(View.GONE);
                                    viewHolder.lookTv.setVisibility(View.GONE);
                                    viewHolder.fireImg.setVisibility(View.VISIBLE);
                                    viewHolder.yueImg.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    // Any other stored status (the counting state "1") shows the voice animation
                    // in place of the prompt.
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.drawable.voice_left_img);
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.picImg.getDrawable();
                    // Looping keeps the animation running for the whole count instead of stopping
                    // after one pass.
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                    viewHolder.contentTv.setVisibility(View.GONE);
                    viewHolder.lookTv.setVisibility(View.GONE);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(comment.video)) {
                // Video uses the same owner rule for xiaoguoTv and timeTv as audio.
                if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                    viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                    viewHolder.timeTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                }
                // For video any stored row, whatever its status, counts as viewed, so there is no
                // counting state with content shown.
                if (commentD == null) {
                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_video));
                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.mipmap.icon_video_img);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                } else {
                    //判断是否等于自己的id
                    if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                        // On the owner's device the row is deleted and the prompt returns, as for
                        // burned audio.
                        dbService.delteCommentMsgByid(comment.comment_id);

                        viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_video));
                        viewHolder.contentTv.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setImageResource(R.mipmap.icon_video_img);
                        viewHolder.lookTv.setVisibility(View.VISIBLE);
                        viewHolder.fireImg.setVisibility(View.GONE);
                        viewHolder.yueImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentTv.setVisibility(View.GONE);
                        viewHolder.picImg.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.GONE);
                        viewHolder.fireImg.setVisibility(View.VISIBLE);
                        viewHolder.yueImg.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The remaining case is a picture comment, drawn like video but with the picture
                // icon and text.
                if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                    viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                    viewHolder.timeTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                }
                // As with video, any stored row counts as viewed.
                if (commentD == null) {
                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_pic));
                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.mipmap.icon_pic_img);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                } else {
                    //判断是否等于自己的id
                    if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                        dbService.delteCommentMsgByid(comment.comment_id);

                        viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_pic));
                        viewHolder.contentTv.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setImageResource(R.mipmap.icon_pic_img);
                        viewHolder.lookTv.setVisibility(View.VISIBLE);
                        viewHolder.fireImg.setVisibility(View.GONE);
                        viewHolder.yueImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentTv.setVisibility(View.GONE);
                        viewHolder.picImg.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.GONE);
                        viewHolder.fireImg.setVisibility(View.VISIBLE);
                        viewHolder.yueImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Text comments follow the same owner rule for xiaoguoTv and timeTv.
            if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                viewHolder.timeTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.xiaoguoTv.setVisibility(View.GONE);
                viewHolder.timeTv.setVisibility(View.GONE);
            }
            // Not looked at yet: the text prompt and look label are shown in place of the message.
            if (commentD == null) {
                viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_text));
                viewHolder.contentTv.setVisibility(View.VISIBLE);
                viewHolder.picImg.setVisibility(View.GONE);
                viewHolder.lookTv.setVisibility(View.VISIBLE);
                viewHolder.fireImg.setVisibility(View.GONE);
                viewHolder.yueImg.setVisibility(View.GONE);
            } else {
                // Burned text may play an effect animation first, picked the same way as for
                // audio.
                if ("2".equals(commentD.status)) {
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                    //阅后即焚显示特效
                    String effect = comment.burn_icon;

                    String icon = util.getInt2burn(effect);

                    int animRid = 0;
                    // xg_default is matched explicitly so it can skip the animation in the check
                    // below.
                    if (mContext.getResources().getString(R.string.xg_default).equals(icon)) {
                        animRid = 0;
                    } else if (mContext.getResources().getString(R.string.xg_hp).equals(icon)) {
                        animRid = R.drawable.animation_liest_sp;
                    } else if (mContext.getResources().getString(R.string.xg_xp).equals(icon)) {
                        animRid = R.drawable.animation_list_xp;
                    } else if (mContext.getResources().getString(R.string.xg_pl).equals(icon)) {
                        animRid = R.drawable.animation_list_pl;
                    } else if (mContext.getResources().getString(R.string.xg_hm).equals(icon)) {
                        animRid = R.drawable.animation_list_hm;
                    } else if (mContext.getResources().getString(R.string.xg_ss).equals(icon)) {
                        animRid = R.drawable.animation_list_ss;
                    } else if (mContext.getResources().getString(R.string.xg_sd).equals(icon)) {
                        animRid = R.drawable.animation_list_sd;
                    }
                    // An empty label or the default label skips the animation, and the final state
                    // is drawn at once.
                    if (TextUtils.isEmpty(icon) || mContext.getResources().getString(R.string.xg_default).equals(icon)) {
                        //判断是否等于自己的id
                        if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                            // The owner's row is deleted so the prompt comes back, and xiaoguoTv
                            // and timeTv are shown again.
                            dbService.delteCommentMsgByid(comment.comment_id);

                            viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_text));
                            viewHolder.contentTv.setVisibility(View.VISIBLE);
                            viewHolder.picImg.setVisibility(View.GONE);
                            viewHolder.lookTv.setVisibility(View.VISIBLE);
                            viewHolder.fireImg.setVisibility(View.GONE);
                            viewHolder.yueImg.setVisibility(View.GONE);
                            viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                            viewHolder.timeTv.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.contentTv.setVisibility(View.GONE);
                            viewHolder.picImg.setVisibility(View.GONE);
                            viewHolder.lookTv.setVisibility(View.GONE);
                            viewHolder.fireImg.setVisibility(View.VISIBLE);
                            viewHolder.yueImg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Sizes the overlay to the frame, as in the audio branch.
                        int height = viewHolder.frameLayout.getMeasuredHeight();//获取View的高度
                        int width = viewHolder.frameLayout.getMeasuredWidth();//获取View的宽度
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.xiaoguoImg.getLayoutParams();
                        layoutParams.height = height;//设置图片的高度
                        layoutParams.width = width;//设置图片的宽度
                        viewHolder.xiaoguoImg.setLayoutParams(layoutParams);
                        viewHolder.xiaoguoImg.setVisibility(View.VISIBLE);
                        // onEnd draws the same owner and non-owner outcomes as the branch without
                        // animation.
                        viewHolder.xiaoguoImg.loadAnimation(animRid, new AnimationImageView.OnFrameAnimationListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onEnd() {
                                viewHolder.xiaoguoImg.setVisibility(View.GONE);
                                //判断是否等于自己的id
                                if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                                    dbService.delteCommentMsgByid(comment.comment_id);

                                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_text));
                                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                                    viewHolder.picImg.setVisibility(View.GONE);
                                    viewHolder.lookTv.setVisibility(View.VISIBLE);
                                    viewHolder.fireImg.setVisibility(View.GONE);
                                    viewHolder.yueImg.setVisibility(View.GONE);
                                    viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
                                    viewHolder.timeTv.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.fireImg.setVisibility(View.VISIBLE);
                                    viewHolder.yueImg.setVisibility(View.VISIBLE);
                                    viewHolder.contentTv.setVisibility(View.GONE);
                                    viewHolder.picImg.setVisibility(View.GONE);
                                    viewHolder.lookTv.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    // Counting state: the real text is shown until the tick handler burns it.
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                    viewHolder.xiaoguoTv.setVisibility(View.GONE);
                    viewHolder.timeTv.setVisibility(View.GONE);
                    // The text goes into contentTv, which the prompt state had already made
                    // visible.
                    viewHolder.contentTv.setText(comment.text);
                    viewHolder.picImg.setVisibility(View.GONE);
                    viewHolder.lookTv.setVisibility(View.GONE);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                }
            }

        }
        // The comment's create_at is formatted with util.longToDate.
        viewHolder.commentTimeTv.setText(util.longToDate(comment.create_at));


        // Same rule as getView: settingImg follows isMe.
        if (isMe) {
            viewHolder.settingImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.settingImg.setVisibility(View.GONE);
        }

    }


    /**
     * Binds a row from the comment at position i and its stored row, reusing the holder kept in
     * the view's plain tag. It also wires the look, settings, row and name taps. Binding has a
     * side effect: for the owner's own burned or viewed comments, it deletes the stored row.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int i, View itemView, ViewGroup parent) {
        View view = null;
        final ViewHolder viewHolder;
        // A new row is inflated and its views are found once, and a recycled row reuses the holder
        // stored in its tag.
        if (itemView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.comment_layout_item, null);

            viewHolder.nameTv =  view.findViewById(R.id.item_update_name_tv);
            viewHolder.xiaoguoTv =  view.findViewById(R.id.item_update_xiaoguo_tv);
            viewHolder.timeTv =  view.findViewById(R.id.item_update_xiaoguo_time_tv);
            viewHolder.yueImg =  view.findViewById(R.id.item_update_yue_tv);
            viewHolder.fireImg =  view.findViewById(R.id.item_update_fire_tv);
            viewHolder.contentTv =  view.findViewById(R.id.item_update_content_tv);
            viewHolder.picImg = view.findViewById(R.id.iitem_update_pic_img);
            viewHolder.lookTv =  view.findViewById(R.id.item_update_look_tv);
            viewHolder.statusImg =  view.findViewById(R.id.item_update_status_img);
            viewHolder.commentTimeTv =  view.findViewById(R.id.item_update_comment_time_tv);
            viewHolder.settingImg =  view.findViewById(R.id.item_update_setting_tv);
            viewHolder.frameLayout = view.findViewById(R.id.left_frame_layout);
            viewHolder.xiaoguoImg = view.findViewById(R.id.xiaoguo_img);
            viewHolder.fuifuTv  =view.findViewById(R.id.item_update_huifu_tv);
            viewHolder.replyNameTv  = view.findViewById(R.id.item_update_reply_name_tv);
            // The plain tag holds the holder, so the tapped comment is stored under a keyed tag
            // further down.
            view.setTag(viewHolder);
        } else {
            view = itemView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final CommentModel comment = mData.get(i);

        // Looked up on every bind. This result decides prompt, content or burned state below.
        final UpdateDbModel commentD = dbService.findCommentByid(comment.comment_id);
        // A reply row shows fuifuTv and the reply name, and shortens both names to make room.
        if(!TextUtils.isEmpty(comment.reply_nickname)){
            viewHolder.fuifuTv.setVisibility(View.VISIBLE);
            viewHolder.replyNameTv.setVisibility(View.VISIBLE);
            if ("blue".equals(comment.reply_color)) {
                viewHolder.replyNameTv.setTextColor(0xFF19A8D1);
            } else {
                viewHolder.replyNameTv.setTextColor(0xFF181D21);
            }
            // With a reply, a commenter name longer than 3 characters is cut to 3 plus "…".
            // Example: "Alexander" replying to "Bob" shows "Ale…" and "Bob:".
            if(!TextUtils.isEmpty(comment.comment_nickname)&&comment.comment_nickname.length()>3){
                viewHolder.nameTv.setText(comment.comment_nickname.substring(0,3)+"…");
                if(!TextUtils.isEmpty(comment.reply_nickname)&&comment.reply_nickname.length()>3){
                    viewHolder.replyNameTv.setText(comment.reply_nickname.substring(0,3)+":");
                }else{
                    viewHolder.replyNameTv.setText(comment.reply_nickname+":");
                }
            }else{
                viewHolder.nameTv.setText(comment.comment_nickname);
                if(!TextUtils.isEmpty(comment.reply_nickname)&&comment.reply_nickname.length()>3){
                    viewHolder.replyNameTv.setText(comment.reply_nickname.substring(0,3)+":");
                }else{
                    viewHolder.replyNameTv.setText(comment.reply_nickname+":");
                }
            }
        }else{
            viewHolder.fuifuTv.setVisibility(View.GONE);
            viewHolder.replyNameTv.setVisibility(View.GONE);
            // Without a reply the limit is 7 characters. Example: "Christopher" becomes
            // "Christo…:", while "Anna" becomes "Anna:".
            if(!TextUtils.isEmpty(comment.comment_nickname)&&comment.comment_nickname.length()>7){
                viewHolder.nameTv.setText(comment.comment_nickname.substring(0,7)+"…:");
            }else{
                viewHolder.nameTv.setText(comment.comment_nickname+":");
            }
        }

        // Set after both name branches, so the colour applies whichever text was chosen.
        if ("blue".equals(comment.show_color)) {
            viewHolder.nameTv.setTextColor(0xFF19A8D1);
        } else {
            viewHolder.nameTv.setTextColor(0xFF181D21);
        }

        // Only the owner sees xiaoguoTv and timeTv, filled from util.getInt2burn(burn_icon) and
        // burn_time.
        if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
            viewHolder.xiaoguoTv.setVisibility(View.VISIBLE);
            viewHolder.timeTv.setVisibility(View.VISIBLE);
            viewHolder.xiaoguoTv.setText(util.getInt2burn(comment.burn_icon));
            viewHolder.timeTv.setText(comment.burn_time);
        } else {
            viewHolder.xiaoguoTv.setVisibility(View.GONE);
            viewHolder.timeTv.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(comment.text)) {
            //区分语音视频添加图片
            if (!TextUtils.isEmpty(comment.audio)) {
                // Not looked at yet: the voice prompt with its static icon and the look label are
                // shown.
                if (commentD == null) {
                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_voice));

                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);
                    viewHolder.lookTv.setVisibility(View.VISIBLE);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                } else {
                    // Burned voice: the owner's row is deleted so the prompt returns. Other
                    // viewers see only the fireImg/yueImg pair.
                    if ("2".equals(commentD.status)) {
                        //判断是否等于自己的id
                        if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                            dbService.delteCommentMsgByid(comment.comment_id);

                            viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_voice));

                            viewHolder.contentTv.setVisibility(View.VISIBLE);
                            viewHolder.picImg.setVisibility(View.VISIBLE);
                            viewHolder.picImg.setImageResource(R.mipmap.icon_left_three);
                            viewHolder.lookTv.setVisibility(View.VISIBLE);
                            viewHolder.fireImg.setVisibility(View.GONE);
                            viewHolder.yueImg.setVisibility(View.GONE);
                        } else {
                            // As in updateView, voice_left_img must be an animation-list for this
                            // cast. It is stopped and replaced by a static icon before the image
                            // view is hidden.
                            viewHolder.picImg.setImageResource(R.drawable.voice_left_img);
                            AnimationDrawable animationDrawable1 = (AnimationDrawable) viewHolder.picImg.getDrawable();
                            animationDrawable1.stop();
                            viewHolder.picImg.setImageResource(R.mipmap.icon_right_three);

                            viewHolder.contentTv.setVisibility(View.GONE);
                            viewHolder.picImg.setVisibility(View.GONE);
                            viewHolder.lookTv.setVisibility(View.GONE);
                            viewHolder.fireImg.setVisibility(View.VISIBLE);
                            viewHolder.yueImg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Counting state: the looping voice animation replaces the prompt.
                        viewHolder.picImg.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setImageResource(R.drawable.voice_left_img);
                        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.picImg.getDrawable();
                        animationDrawable.setOneShot(false);
                        animationDrawable.start();
                        viewHolder.contentTv.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.GONE);
                        viewHolder.fireImg.setVisibility(View.GONE);
                        viewHolder.yueImg.setVisibility(View.GONE);
                    }

                }
            } else if (!TextUtils.isEmpty(comment.video)) {
                // For video any stored row counts as viewed, the same rule as in updateView.
                if (commentD == null) {
                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_video));
                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.mipmap.icon_video_img);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                } else {
                    if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                        // Deleting here resets the owner's own viewed video to the prompt each
                        // time the row is bound.
                        dbService.delteCommentMsgByid(comment.comment_id);

                        viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_video));
                        viewHolder.contentTv.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setImageResource(R.mipmap.icon_video_img);
                        viewHolder.lookTv.setVisibility(View.VISIBLE);
                        viewHolder.fireImg.setVisibility(View.GONE);
                        viewHolder.yueImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentTv.setVisibility(View.GONE);
                        viewHolder.picImg.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.GONE);
                        viewHolder.fireImg.setVisibility(View.VISIBLE);
                        viewHolder.yueImg.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Picture comments follow the same rules as video, with the picture icon and text.
                if (commentD == null) {
                    viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_pic));
                    viewHolder.contentTv.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setVisibility(View.VISIBLE);
                    viewHolder.picImg.setImageResource(R.mipmap.icon_pic_img);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                } else {
                    if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                        dbService.delteCommentMsgByid(comment.comment_id);

                        viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_pic));
                        viewHolder.contentTv.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setImageResource(R.mipmap.icon_pic_img);
                        viewHolder.lookTv.setVisibility(View.VISIBLE);
                        viewHolder.fireImg.setVisibility(View.GONE);
                        viewHolder.yueImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentTv.setVisibility(View.GONE);
                        viewHolder.picImg.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.GONE);
                        viewHolder.fireImg.setVisibility(View.VISIBLE);
                        viewHolder.yueImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Text not looked at yet shows the text prompt and look label.
            if (commentD == null) {
                viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_text));

                viewHolder.contentTv.setVisibility(View.VISIBLE);
                viewHolder.picImg.setVisibility(View.GONE);
                viewHolder.lookTv.setVisibility(View.VISIBLE);
                viewHolder.fireImg.setVisibility(View.GONE);
                viewHolder.yueImg.setVisibility(View.GONE);
            } else {
                // Burned text: prompt again for the owner (with the row deleted), fireImg/yueImg
                // for everyone else.
                if ("2".equals(commentD.status)) {
                    //判断是否等于自己的id
                    if (LoginManager.getInstance().getAccount().user_id.equals(comment.user_id)) {
                        dbService.delteCommentMsgByid(comment.comment_id);

                        viewHolder.contentTv.setText(mContext.getResources().getString(R.string.msg_text));
                        viewHolder.contentTv.setVisibility(View.VISIBLE);
                        viewHolder.picImg.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.VISIBLE);
                        viewHolder.fireImg.setVisibility(View.GONE);
                        viewHolder.yueImg.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentTv.setVisibility(View.GONE);
                        viewHolder.picImg.setVisibility(View.GONE);
                        viewHolder.lookTv.setVisibility(View.GONE);
                        viewHolder.fireImg.setVisibility(View.VISIBLE);
                        viewHolder.yueImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Counting state: the real message is shown.
                    viewHolder.contentTv.setText(comment.text);
                    viewHolder.picImg.setVisibility(View.GONE);
                    viewHolder.lookTv.setVisibility(View.GONE);
                    viewHolder.fireImg.setVisibility(View.GONE);
                    viewHolder.yueImg.setVisibility(View.GONE);
                }
            }

        }

        // The bottom label always shows create_at through util.longToDate.
        viewHolder.commentTimeTv.setText(util.longToDate(comment.create_at));


        if (isMe) {
            viewHolder.settingImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.settingImg.setVisibility(View.GONE);
        }

        // state picks the look label text. The look, settings and row taps below act only when
        // state is 0. The two name taps ignore state.
        if (comment.state == 0) {
            viewHolder.lookTv.setText(mContext.getResources().getString(R.string.click_look));
        } else {
            viewHolder.lookTv.setText(mContext.getResources().getString(R.string.fengjin));
        }
        // Listeners read the comment from the view's tag at tap time, so a recycled row acts on
        // the comment it was last bound to.
        viewHolder.lookTv.setTag(comment);
        viewHolder.lookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentModel updateModel = (CommentModel) view.getTag();
                // A stored row means this comment was already looked at on this device, so a
                // second tap does nothing. For the owner the row is deleted on bind, which allows
                // looking again.
                if (updateModel.state == 0) {
                    UpdateDbModel commentD = dbService.findCommentByid(updateModel.comment_id);
                    if (commentD != null) {

                        return;
                    }
                    // Saved before any redraw, so updateView finds status "1" and shows the
                    // content. The tick handler also starts counting from this row on its next
                    // tick.
                    dbService.saveCommentMsg("1", updateModel.comment_id);
                    if (TextUtils.isEmpty(updateModel.text)) {
                        if (!TextUtils.isEmpty(updateModel.audio)) {
                            // Redraws every list position holding this comment id. updateView
                            // skips any that are off screen.
                            for (int i = 0; i < mData.size(); i++) {
                                if (updateModel.comment_id == mData.get(i).comment_id) {
                                    updateView(i);
                                }
                            }
                            // Playback starts after the redraw has switched the row to its voice
                            // animation.
                            playVoice(updateModel);
                        } else if (!TextUtils.isEmpty(updateModel.video)) {
                            // Video and picture open a separate screen, passing the path, id, tag
                            // "4", burn_time and the util.getInt2burn label. The tick handler
                            // never counts these comments.
                            Intent intent = new Intent(mContext, PlayViewActivity.class);
                            intent.putExtra("videoPath", updateModel.video);
                            intent.putExtra("id", updateModel.comment_id);
                            intent.putExtra("tag", "4");
                            intent.putExtra("time", updateModel.burn_time);
                            intent.putExtra("effect", util.getInt2burn(updateModel.burn_icon));
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, SeePicActivity.class);
                            intent.putExtra("img", updateModel.pic);
                            intent.putExtra("id", updateModel.comment_id);
                            intent.putExtra("tag", "4");
                            intent.putExtra("time", updateModel.burn_time);
                            intent.putExtra("effect", util.getInt2burn(updateModel.burn_icon));
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Text needs no new screen: redrawing the row reveals the message, and the
                        // tick handler counts it down from here.
                        for (int i = 0; i < mData.size(); i++) {
                            if (updateModel.comment_id == mData.get(i).comment_id) {
                                updateView(i);
                            }
                        }
                    }
                }

            }
        });

        // Reads the comment from the tag at tap time, as the look label does.
        viewHolder.settingImg.setTag(comment);
        viewHolder.settingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentModel Details = (CommentModel) view.getTag();
                // showTag is "2" when visibility is "1" and "1" otherwise. The pop window receives
                // it with the comment id.
                if (Details.state == 0) {
                    String showTag = "1";
                    String visbility = Details.visibility;
                    if ("1".equals(visbility)) {
                        showTag = "2";
                    } else {
                        showTag = "1";
                    }
                    new PermissionsSettingsPopWindow(mContext, Details.comment_id, showTag)
                            .showPopupWindow(view);
                }
            }
        });

        // statusImg is shown only when visibility is "1", the same value the settings tap checks.
        if ("1".equals(comment.visibility)) {
            viewHolder.statusImg.setVisibility(View.VISIBLE);

        } else {
            viewHolder.statusImg.setVisibility(View.GONE);

        }

        // Stored under the layout id as key, because the plain tag already holds the ViewHolder.
        view.setTag(R.layout.comment_layout_item, comment);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CommentModel model = (CommentModel) view.getTag(R.layout.comment_layout_item);
                if (model.state == 0) {
                    // Requires mContext to be an Activity, or this cast throws on tap.
                    final DeletePopWindow typePopWindow = new DeletePopWindow((Activity) mContext, false);
                    final TextView deleteTv = typePopWindow.getDeleteTv();

                    // Compared with LoginManager's getUserid. The single button reads as delete
                    // for the owner and reply for anyone else.
                    if (model.user_id.equals(LoginManager.getInstance().getUserid())) {
                        deleteTv.setText(mContext.getResources().getString(R.string.delete_comment));
                    } else {
                        deleteTv.setText(mContext.getResources().getString(R.string.reply_comment));
                    }
                    deleteTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (model.user_id.equals(LoginManager.getInstance().getUserid())) {
                                if (model.user_id.equals(LoginManager.getInstance().getUserid())) {
                                    // Deleting goes through the hosting UpdateDetailsActivity.
                                    // From any other host the tap only dismisses the window.
                                    if (mContext instanceof UpdateDetailsActivity) {
                                        ((UpdateDetailsActivity) mContext).deleteComment(model.comment_id);
                                    }
                                }
                            } else {
                                // Replying opens CommentActivity with the comment's publish_id as
                                // "publishid" and its comment_id as "pid".
                                Intent intent = new Intent(mContext, CommentActivity.class);
                                intent.putExtra("publishid", model.publish_id);
                                intent.putExtra("pid", model.comment_id);
                                mContext.startActivity(intent);
                            }
                            // Runs after either branch, so the window closes whether the user
                            // deleted or replied.
                            typePopWindow.dismiss();
                        }
                    });
                    typePopWindow.showPopupWindow(view);
                }


            }
        });

        // Stored under the keyed tag and read at tap time. The commenter's user_id is passed to
        // OtherInfoActivity.
        viewHolder.nameTv.setTag(R.layout.comment_layout_item, comment);
        viewHolder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentModel firsthand = (CommentModel) view.getTag(R.layout.comment_layout_item);
                //创建意图
                Intent someInfo = new Intent();
                //传递值
                someInfo.setClass(mContext, OtherInfoActivity.class);
                someInfo.putExtra("user_id", firsthand.user_id);

                //开启activity
                mContext.startActivity(someInfo);
            }
        });

        // Same pattern as the name tap, but it passes reply_id, the user being replied to.
        viewHolder.replyNameTv.setTag(R.layout.comment_layout_item, comment);
        viewHolder.replyNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentModel firsthand = (CommentModel) view.getTag(R.layout.comment_layout_item);
                //创建意图
                Intent someInfo = new Intent();
                //传递值
                someInfo.setClass(mContext, OtherInfoActivity.class);
                someInfo.putExtra("user_id", firsthand.reply_id);

                //开启activity
                mContext.startActivity(someInfo);
            }
        });


        return view;
    }

    /**
     * Pauses rather than stops, so a later playVoice with the same path resumes from this point
     * instead of reloading.
     */
    public void stopVoice() {
        //停止正在播放的音频
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
    /**
     * The audio last loaded into player. playVoice compares against it to choose between toggling
     * and loading.
     */
    private String path=null;
    /**
     * Called from the look tap only after audio was checked non-empty, because equals is called on
     * it here.
     */
    public void playVoice(final CommentModel updateModel) {
        // The same audio as last loaded only toggles pause and start. After playback has
        // completed, start plays it again from the beginning.
        if (updateModel.audio.equals(path)) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else {
            // Recorded before loading, so the next call with this audio takes the toggle branch.
            path=updateModel.audio;

            try {
                // Any voice still playing is stopped before the player is reset for the new
                // source.
                if (player.isPlaying()) {
                    player.stop();
                }
                    // isPlay selects earpiece playback: in-call mode, speaker off, and the
                    // voice-call stream at its maximum volume. Otherwise the speaker and the music
                    // stream are used. setMode, setSpeakerphoneOn and setStreamVolume change
                    // device-wide audio state; the earpiece settings are put back on completion
                    // or in removeHandler.
                    if (isPlay) {
                        audioState.keep(audioManager);
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(false);
                        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                    }


                // reset puts the MediaPlayer back in its idle state, which setDataSource requires.
                // Without it, loading a second source would throw IllegalStateException.
                player.reset();
                player.setDataSource(path);
                // prepareAsync() returns at once, and playback starts when the source is ready.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // The prepared listener is already set, so start runs as soon as preparation
                // finishes.
                player.prepareAsync();

                // On completion, burn_time is stored as known_time with status "1". The next tick
                // adds one, reaches at least burn_time and switches the row to status "2".
                // Example: burn_time "10" stores 10, and the next tick computes 11, which is not
                // below 10. A non-empty burn_time must parse as an int here. Each newly loaded audio replaces
                // this listener.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Audio state is restored as soon as playback ends, before the burn count
                        // is changed.
                        audioState.restore(audioManager);
                        String burn_time = updateModel.burn_time;
                        if (TextUtils.isEmpty(burn_time)) {
                            return;
                        }

                        dbService.updateCommentMsgByid(updateModel.comment_id, Integer.parseInt(burn_time) + "", "1");
                    }
                });

            } catch (IOException e) {
                // An IOException from setDataSource is only logged, and nothing starts playing.
                e.printStackTrace();
            }
        }
    }


    /**
     * The position doubles as the id, so ids are not stable across setData.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Caches a row's views so getView does not search the layout on every bind. updateView builds
     * its own instance instead of reading the tag.
     */
    class ViewHolder {
        TextView nameTv;
        TextView contentTv;
        TextView commentTimeTv;
        TextView lookTv;
        TextView timeTv;
        TextView xiaoguoTv;
        /**
         * fuifuTv and replyNameTv are filled only by getView, for reply rows.
         */
        TextView fuifuTv;
        TextView replyNameTv;
        ImageView fireImg;
        ImageView yueImg;
        ImageView statusImg;
        ImageView picImg;
        ImageView settingImg;

        /**
         * Overlay that plays the burn animation. updateView sizes it to frameLayout's measured
         * size.
         */
        AnimationImageView xiaoguoImg;
        FrameLayout frameLayout;
    }

}
