/*
 * Plays the video named in the launching intent on a window that blocks screenshots, and counts
 * the seconds watched in a local database record chosen by the "tag" and "id" extras. Once the
 * player is prepared, mHandler ticks once a second. Each tick rereads the record, raises its
 * known_time by one and writes it back, until the count reaches the "time" extra or the record
 * shows status "2". For chat records, a tick also stops when the video is near its end. Every stop
 * goes through closeWithEffect, which may play a frame animation before finishing. Pausing marks
 * the record with status "2", and a later resume closes the screen.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;

public class PlayViewActivity extends BaseActivity {
	/**
	 * Only message 1 is acted on. Tag "1" picks a single-chat record, "2" a group-chat record, "3"
	 * an update record, and any other tag a comment record. The record is read fresh on each tick,
	 * so a status written by onPause is seen on the next one.
	 */
	@SuppressLint("WrongConstant")
	private Handler mHandler = new Handler() {

		@SuppressLint("WrongConstant")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if ("1".equals(mType)) {
					DbMsgModel msgModel = dbService.findDbMsgModelByid(
							Constant.TYPE_SINGLE_CHAT, mId);
					panduanMsg(msgModel);
				} else if ("2".equals(mType)) {
					DbMsgModel msgModel = dbService.findDbMsgModelByid(
							Constant.TYPE_GROUP_CHAT, mId);
					panduanMsg(msgModel);
				} else if ("3".equals(mType)) {
					UpdateDbModel updateModel = dbService
							.findUpdateDbModelByid(mId);
					panduanUpdate(updateModel);
				} else {
					UpdateDbModel updateModel = dbService.findCommentByid(mId);
					panduanUpdate(updateModel);
				}
			}
		};
	};
	/**
	 * Record kind from the "tag" extra; it selects both the lookup table and the update call in
	 * every method below.
	 */
	private String mType;
	private String mId;
	private DBService dbService;
	/**
	 * Set by onPause and read by onResume; it is never cleared, so any return after a pause closes
	 * the screen.
	 */
	private boolean mPaused;
	private VideoView mVideoview;
	private AnimationDrawable animationDrawable;
	private String mVideoPath;
	/**
	 * Watch limit in seconds as a decimal string. Each tick parses it with Integer.parseInt, so it
	 * must be numeric.
	 */
	private String mTime;
	/**
	 * Effect label compared against localized string resources in closeWithEffect.
	 */
	private String mEffect;
	private LinearLayout fenLayout;
	private AnimationImageView xiaoguoImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 禁止截屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_play_view);
		mVideoPath = getIntent().getExtras().getString("videoPath");
		mType = getIntent().getStringExtra("tag");
		mId = getIntent().getStringExtra("id");
		mTime = getIntent().getStringExtra("time");
		mEffect = getIntent().getStringExtra("effect");
		initVIews();
		playMethod();
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.animation_list_sp_full);
	}

	private void initVIews() {
		dbService = DBService.getInstance(PlayViewActivity.this);
		TextView title = (TextView) findViewById(R.id.title_tv);
		ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
		fenLayout = (LinearLayout) findViewById(R.id.fen_layout);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xiaoguoImg = (AnimationImageView) findViewById(R.id.xiaoguo_imageview);

		mVideoview = (VideoView) findViewById(R.id.videoview);
	}

	/**
	 * The polling thread only waits. It exits when buffering reaches 100 percent, when the
	 * activity is finishing, or when it is interrupted.
	 */
	private void playMethod() {
		util.showProgress();
		new Thread() {
			public void run() {
				while (mVideoview.getBufferPercentage() < 100
						&& !PlayViewActivity.this.isFinishing()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			};
		}.start();
		mVideoview.setVideoURI(Uri.parse(mVideoPath));
		mVideoview.requestFocus();
		// The first tick is scheduled one second after preparation, so counting starts only once
		// the video can actually play.
		mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				util.dismissProgress();
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});
		mVideoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {

				case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
					System.out
							.println("VideoPlayer Error====>MEDIA_ERROR_SERVER_DIED");
					break;
				}
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
					System.out
							.println("VideoPlayer Error====>MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
					break;
				}
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					System.out
							.println("VideoPlayer Error====>MEDIA_ERROR_UNKNOWN");
					break;
				}
				util.dismissProgress();
				// Returning false reports the error as unhandled, which under the MediaPlayer
				// contract leads to the completion listener and so to closeWithEffect.
				return false;
			}
		});

		mVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Seeking to one millisecond before the end keeps the final frame on screen while
				// the close effect runs.
				mVideoview.seekTo(mVideoview.getDuration() - 1);
				mVideoview.pause();
				closeWithEffect();
				mHandler.removeMessages(1);
			}
		});
		mVideoview.start();
		mVideoview.seekTo(0);
	}

	// 判断消息
	@SuppressLint("WrongConstant")
	public void panduanUpdate(UpdateDbModel model) {
		// Status "2" means the record was already closed by a pause; nothing is written and no
		// tick is queued, so the chain ends.
		if (model != null && !"2".equals(model.status)) {
			int time = 1;
			if (model != null && !TextUtils.isEmpty(model.known_time)) {
				time = Integer.parseInt(model.known_time);
			}
			// An empty known_time counts as 1, so the first stored value is 2. For example,
			// known_time "4" with mTime "10" stores "5" and ticks again; at known_time "9" the
			// time becomes 10, which is not below 10, so the screen closes.
			time++;

			if (time < Integer.parseInt(mTime)) {
				if ("3".equals(mType)) {
					dbService.updateUpdateMsgByid(mId, time + "", "1");
				} else {
					dbService.updateCommentMsgByid(mId, time + "", "1");
				}
				mHandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				mVideoview.pause();
				closeWithEffect();
				// Stops ticking while the screen closes.
				mHandler.removeMessages(1);
			}
		}
	}

	// 判断消息
	@SuppressLint("WrongConstant")
	public void panduanMsg(DbMsgModel model) {
		if (model != null && !"2".equals(model.status)) {
			int time = 1;
			if (model != null && !TextUtils.isEmpty(model.known_time)) {
				time = Integer.parseInt(model.known_time);
			}
			time++;
			// getDuration is in milliseconds and the division truncates. For example, an 8500 ms
			// video gives 8; at time 7 the gap is 1, so the screen closes before anything is
			// written.
			if ((mVideoview.getDuration() / 1000 - time) <= 1) {
				mVideoview.pause();
				closeWithEffect();
				mHandler.removeMessages(1);
				return;
			}

			if (time < Integer.parseInt(mTime)) {
				if ("1".equals(mType)) {
					dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, mId,
							time + "", "1", "");
				} else {
					dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, mId, time
							+ "", "1", "");
				}
				mHandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				mVideoview.pause();
				closeWithEffect();
				mHandler.removeMessages(1);
			}
		}

	}

	/**
	 * Closes the screen with the effect animation chosen for the post or message. A default or
	 * empty effect closes at once; an unknown one gives no animation and closes when it ends.
	 */
	private void closeWithEffect() {
		// Stays 0 when mEffect matches none of the known labels.
		int imgId = 0;
		if (util.getText(PlayViewActivity.this, R.string.xg_default)
				.equals(mEffect)
				|| TextUtils.isEmpty(mEffect)) {
			mHandler.removeMessages(1);
			finish();
		} else {
			if (util.getText(PlayViewActivity.this,
					R.string.xg_hp).equals(mEffect)) {
				imgId = R.drawable.animation_list_sp_full;
			} else if (util.getText(PlayViewActivity.this,
					R.string.xg_xp).equals(mEffect)) {
				imgId = R.drawable.animation_list_xp_full;
			} else if (util.getText(PlayViewActivity.this,
					R.string.xg_pl).equals(mEffect)) {
				imgId = R.drawable.animation_list_pl_full;
			} else if (util.getText(PlayViewActivity.this,
					R.string.xg_hm).equals(mEffect)) {
				imgId = R.drawable.animation_list_hm_full;
			} else if (util.getText(PlayViewActivity.this,
					R.string.xg_ss).equals(mEffect)) {
				imgId = R.drawable.animation_list_ss_full;
			} else if (util.getText(PlayViewActivity.this,
					R.string.xg_sd).equals(mEffect)) {
				imgId = R.drawable.animation_list_sd_full;
			}
			// finish runs only from onEnd, so the screen stays open until the animation reports
			// its end.
			xiaoguoImg.loadAnimation(imgId,
					new AnimationImageView.OnFrameAnimationListener() {
						@Override
						public void onStart() {
						}
		
						@Override
						public void onEnd() {
							finish();
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, not only on finishing, and marks the record with status "2"; later
		// ticks then stop, and onResume closes the screen. Chat records also get the current time.
		mPaused = true;
		if ("1".equals(mType)) {
			dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, mId, "", "2",
					util.getCurrentTime() + "");
		} else if ("2".equals(mType)) {
			dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, mId, "", "2",
					util.getCurrentTime() + "");
		} else if ("3".equals(mType)) {
			dbService.updateUpdateMsgByid(mId, "", "2");
		} else {
			dbService.updateCommentMsgByid(mId, "", "2");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The video burned by leaving the screen is not shown again.
		if (mPaused) {
			mHandler.removeMessages(1);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
