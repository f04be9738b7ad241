package com.fenrinor.youyou.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;

/**
 * Press and hold to record a voice message. The screen starts a recording from its long-click
 * listener (setMaxTime, mReady = true, mAudioManage.prepareAudio()); lifting the finger, or
 * reaching the maximum time, ends it and reports onFinish(seconds, file path), with "" as the path
 * when nothing was recorded.
 */
public class AudioRecorderButton extends ImageView {
	/** Without a limit set, a recording stops after a minute. */
	private static final int DEFAULT_MAX_TIME = 60;
	/** Set by the screen right before it starts a recording; the end of the press finishes it. */
	public boolean mReady;
	public AudioManager mAudioManage;
	private int mMaxTime;
	private boolean mRecordingTouch;
	private AudioFinishRecorderListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTimeUp = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	public interface AudioFinishRecorderListener {
		void onFinish(int seconds, String filePath);
	}

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAudioManage = new AudioManager(new File(context.getCacheDir(), "voice"), new Runnable() {
			@Override
			public void run() {
				mRecordingTouch = true;
				mHandler.removeCallbacks(mTimeUp);
				mHandler.postDelayed(mTimeUp, maxTime() * 1000L);
			}
		});
	}

	/** The longest recording in seconds (0: the default minute). */
	public void setMaxTime(int seconds) {
		mMaxTime = seconds;
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (mRecordingTouch && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// the press was a recording: no click follows it
			mRecordingTouch = false;
			setPressed(false);
			cancelLongPress();
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int maxTime() {
		return mMaxTime > 0 ? mMaxTime : DEFAULT_MAX_TIME;
	}

	private void finish() {
		mHandler.removeCallbacks(mTimeUp);
		if (!mReady) {
			return;
		}
		mReady = false;
		long ms = SystemClock.elapsedRealtime() - mAudioManage.getStartTime();
		String path = mAudioManage.stop();
		int seconds = (int) Math.max(1, Math.min(maxTime(), Math.round(ms / 1000.0)));
		if (mListener != null) {
			mListener.onFinish(path == null ? 0 : seconds, path == null ? "" : path);
		}
	}
}
