/*
 * Stand-in for small-video-record2's MediaRecorderActivity (com.mabeijianxi.smallvideorecord2), a
 * camera recorder that no registry serves; the camera is a device, not here. The screen hands back
 * the newest video of the device's gallery (MediaStore) as the recording, the way the app reads a
 * recording: request code 2000, result code 1000, the file path in "video_uri". With no video in
 * the gallery it is cancelled.
 */
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

public class MediaRecorderActivity extends Activity {
	public static final int REQUEST_CODE = 2000;
	public static final int RESULT_RECORDED = 1000;

	/** Opens the recorder for a result; overActivityClassName is the screen the recording is for. */
	public static void goSmallVideoRecorder(Activity activity, String overActivityClassName, MediaRecorderConfig config) {
		activity.startActivityForResult(new Intent(activity, MediaRecorderActivity.class)
				.putExtra("over_activity_name", overActivityClassName), REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = null;
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		if (path != null) {
			setResult(RESULT_RECORDED, new Intent().putExtra("video_uri", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
