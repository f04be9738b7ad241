package com.fenrinor.youyou.recorder;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.util.UUID;

/**
 * Records the microphone into a new file of the given folder (AAC in an MPEG-4 file), for
 * AudioRecorderButton.
 */
public class AudioManager {
	private final File mDir;
	private final Runnable mOnStarted;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;

	/** onStarted runs when a recording has started. */
	public AudioManager(File dir, Runnable onStarted) {
		mDir = dir;
		mOnStarted = onStarted;
	}

	/** Creates the file and starts recording into it (a recording still running is dropped first). */
	public void prepareAudio() {
		stop();
		try {
			mDir.mkdirs();
			mFilePath = new File(mDir, UUID.randomUUID() + ".m4a").getPath();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = SystemClock.elapsedRealtime();
			if (mOnStarted != null) {
				mOnStarted.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	/** When the current recording started (SystemClock.elapsedRealtime()). */
	public long getStartTime() {
		return mStartTime;
	}

	/** Ends the recording: its file's path, or null when none was recording or it failed. */
	public String stop() {
		if (mRecorder == null) {
			return null;
		}
		String path = mFilePath;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped right after the start: no data
			new File(path).delete();
			path = null;
		}
		mRecorder.release();
		mRecorder = null;
		return path;
	}
}
