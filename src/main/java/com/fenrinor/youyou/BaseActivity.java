package com.fenrinor.youyou;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.utils.AudioState;
import com.fenrinor.youyou.utils.util;

/**
 * Base of every screen: a support FragmentActivity (the tabs and pagers are support Fragments)
 * that takes the clicks of the views its subclasses register with setOnClickListener(this).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** Kept before a voice is routed to the earpiece; the screen puts it back at destroy. */
	protected final AudioState audioState = new AudioState();

	/**
	 * Subclasses override it and call super first; nothing is shared, so it does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	public void showProgress() {
		util.showProgress();
	}

	public void dismissProgress() {
		util.dismissProgress();
	}

	/** Opens the system's picture chooser; the picked picture comes back to onActivityResult under requestCode. */
	protected void pickPicture(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, util.getText(this, R.string.select_pic)), requestCode);
	}

	/**
	 * Uploads a picture to the object store the credentials name, keyed user id + millis + ".png"
	 * as InfoActivity keys its own; handler then gets what with the picture's URL, or 0 on failure.
	 * Nothing happens before the credentials have come or without a file.
	 */
	protected void putPicture(final OssModel ossmodel, String userId, String filePath, final int what, final Handler handler) {
		if (ossmodel == null || ossmodel.Credentials == null || TextUtils.isEmpty(filePath)) {
			return;
		}
		OSSClient oss = new OSSClient(getApplicationContext(), ossmodel.endpoint, new OSSStsTokenCredentialProvider(
				ossmodel.Credentials.AccessKeyId, ossmodel.Credentials.AccessKeySecret, ossmodel.Credentials.SecurityToken));
		final String key = userId + System.currentTimeMillis() + ".png";
		util.showProgress();
		oss.asyncPutObject(new PutObjectRequest(ossmodel.bucket, key, filePath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				handler.obtainMessage(what, "http://" + ossmodel.bucket + "." + ossmodel.endpoint + "/" + key).sendToTarget();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				handler.obtainMessage(0).sendToTarget();
			}
		});
	}
}
