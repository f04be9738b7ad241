/*
 * Shows the signed-in user's praise counts and lets the user share a screenshot of the screen as a
 * new post. onCreate asks Core for upload credentials and for the counts at the same time. Each
 * reply arrives on its own static handler, which holds the activity weakly and drops the reply
 * once the activity is gone. Tapping share saves the window as a PNG on external storage and
 * uploads it to Alibaba OSS with the stored credentials. On success, updateHandler publishes a
 * post with the image URL through Core, and its reply handler shows a toast and finishes the
 * activity.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.AgreeCountModel;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PraiseCountActivity extends BaseActivity {
	private ImageView mBackImg, shareImg;
	private UserAccount userAccount;
	private Core mCore;
	private TextView praiseCount, publishPraiseCount, publishYear, publishMouth,
			afterPraise, afterpraiseYear, afterPraiseMouth;
	/**
	 * 上传参数存储
	 */
	private OssModel ossmodel;

	/**
	 * 保存可见性
	 */
	public String visibility = "1";
	/**
	 * 是否转发
	 */
	public String flag_share = "0";
	/**
	 * 保存阅后即焚时长
	 */
	public String deadline = "43200";
	/**
	 * 图片的地址array
	 */
	public List<String> picUrl = new ArrayList<String>();

	/**
	 * Written by putFile and read in the upload success callback to rebuild the object key for the
	 * URL.
	 */
	private String mName;

	/**
	 * Output of screenshot, reset to null at the start of every capture.
	 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_count);
		initViews();
		mBackImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		// A single progress dialog covers both requests, and each reply handler dismisses it, so
		// the first reply to arrive hides it.
		util.showProgress();
		mCore.getOssParams(userAccount.user_id, userAccount.token,
				new ossHandler(this));
		mCore.getagreecount(userAccount.user_id, userAccount.token,
				new resultHandler(this));
	}

	private void initViews() {
		userAccount = LoginManager.getInstance().getAccount();
		mCore = Core.getInstance();
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText(util.getText(this, R.string.praise_count));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		shareImg = (ImageView) findViewById(R.id.share_img);
		praiseCount = (TextView) findViewById(R.id.praise_count_tv);
		publishPraiseCount = (TextView) findViewById(R.id.share_prise_count);
		publishYear = (TextView) findViewById(R.id.share_year_count_tv);
		publishMouth = (TextView) findViewById(R.id.share_mouth_count_tv);
		afterPraise = (TextView) findViewById(R.id.share_after_prise_count);
		afterpraiseYear = (TextView) findViewById(R.id.share_after_year_count_tv);
		afterPraiseMouth = (TextView) findViewById(R.id.share_after_mouth_count_tv);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mBackImg) {
			finish();
		} else if (v == shareImg) {
			// screenshot sets filePath synchronously before putFile reads it. If capture fails,
			// filePath is null and nothing is uploaded.
			screenshot();
			if (filePath != null) {
				putFile(filePath);
			}
		}
	}

	public void initData(AgreeCountModel model) {
		praiseCount.setText(model.total_agree);
		publishYear.setText(model.ori_year);
		publishMouth.setText(model.ori_month);
		publishPraiseCount.setText(model.total_ori);
		afterPraise.setText(model.total_res);
		afterpraiseYear.setText(model.res_year);
		afterPraiseMouth.setText(model.res_month);
	}

	/**
	 * Renders the decor view through its drawing cache, so the capture includes the title bar as
	 * drawn. The file name is the current time in milliseconds under a "youyou" folder; any write
	 * failure leaves filePath null.
	 */
	private void screenshot() {

		View decorview = this.getWindow().getDecorView();

		filePath = null;

		decorview.setDrawingCacheEnabled(true);

		decorview.buildDrawingCache();

		Bitmap bitmap = decorview.getDrawingCache();

		if (null != bitmap) {

			try {

				String path = Environment.getExternalStorageDirectory() + "/"
						+ "youyou" + "/";
				new File(path).mkdirs();

				filePath = path + System.currentTimeMillis() + ".png";

				File file = new File(filePath);

				FileOutputStream fos = new FileOutputStream(file);

				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

					fos.flush();
				} finally {
					fos.close();
				}

			} catch (Exception e) {
				filePath = null;
			}

		}

	}

	/**
	 * The client allows 15 s connect and socket timeouts, up to 5 concurrent requests and 2
	 * retries. The object key is user_id joined directly to a random 16-character name, with no
	 * separator; for user "42" it looks like "42" followed by the name and ".png".
	 */
	public void putFile(String File_path) {
		if (ossmodel == null || null == ossmodel.Credentials) {
			return;
		}
		util.showProgress();
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
				ossmodel.Credentials.AccessKeyId,
				ossmodel.Credentials.AccessKeySecret,
				ossmodel.Credentials.SecurityToken);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		OSS oss = new OSSClient(getApplicationContext(), ossmodel.endpoint,
				credentialProvider, conf);

		mName = getName();
		PutObjectRequest put = new PutObjectRequest(ossmodel.bucket,
				userAccount.user_id + mName, File_path);
		// 异步上传时可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request,
					long currentSize, long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize
						+ " totalSize: " + totalSize);
			}
		});
		// The result is passed through updateHandler, so the publish call runs on that handler's
		// thread rather than inside the upload callback.
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						Log.d("PutObject", "UploadSuccess");
						Log.d("ETag", result.getETag());
						Log.d("RequestId", result.getRequestId());
						util.dismissProgress();
						String url = "http://" + ossmodel.bucket + "."
								+ ossmodel.endpoint + "/"
								+ userAccount.user_id + mName;
						Message message = new Message();
						message.obj = url;
						message.what = 1;
						updateHandler.sendMessage(message);
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// 请求异常
						util.dismissProgress();
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						// On failure no message reaches updateHandler, so nothing is published and
						// the screen stays open.
						if (serviceException != null) {
							// 服务异常
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RequestId", serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage",
									serviceException.getRawMessage());
						}
					}
				});
	}

	public String getName() {
		String randomName = random_string();
		return randomName + ".png";

	}

	/**
	 * Builds 16 characters, each drawn uniformly from chars. Math.random is below 1, so
	 * floor(random * maxPos) always falls in 0 to maxPos - 1 and never indexes past the end.
	 */
	public String random_string() {
		String val = "";
		String chars = "ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678";// 默认去掉了容易混淆的字符oOLl9gq,Vv.1,0,I
		int maxPos = chars.length();
		for (int i = 0; i < 16; i++) {
			val += chars.charAt((int) Math.floor(Math.random() * maxPos));
		}
		return val;
	}

	/**
	 * 获取参数的回掉
	 */
	static class ossHandler extends Handler {
		private WeakReference<PraiseCountActivity> yiref;

		public ossHandler(PraiseCountActivity activity) {
			this.yiref = new WeakReference<PraiseCountActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			PraiseCountActivity activity = (PraiseCountActivity) yiref.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			if (msg.what == 10012) {
				OssModel model = (OssModel) msg.getData().get("data");
				activity.ossmodel = model;

			} else {
				util.showToast((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 获取获赞数的回调
	 */
	static class resultHandler extends Handler {
		private WeakReference<PraiseCountActivity> yiref;

		public resultHandler(PraiseCountActivity activity) {
			this.yiref = new WeakReference<PraiseCountActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			PraiseCountActivity activity = (PraiseCountActivity) yiref.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			if (msg.what == 10012) {
				AgreeCountModel model = (AgreeCountModel) msg.getData().get("data");
				activity.initData(model);

			} else {
				util.showToast((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 上传文件的
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {

		@SuppressLint("WrongConstant")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String url = (String) msg.obj;
				// Each publish sends only the image uploaded for it.
				picUrl = new ArrayList<String>();
				picUrl.add(url);
				util.showProgress();
				// The title text, the fixed effect label and "10" are literal arguments to
				// publicUpdate.
				mCore.publicUpdate(userAccount.user_id, userAccount.token,
						"获赞记录", "", "",
						"", picUrl, visibility, flag_share, deadline,
						util.getBurn2int("花屏"), "10", null, null, new updateHandler(
						PraiseCountActivity.this));
			}
		};
	};

	/**
	 * 上传
	 */
	static class updateHandler extends Handler {
		private WeakReference<PraiseCountActivity> yiref;

		public updateHandler(PraiseCountActivity activity) {
			this.yiref = new WeakReference<PraiseCountActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			PraiseCountActivity activity = (PraiseCountActivity) yiref.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			if (msg.what == 10012) {
				util.showToast(util.getText(activity, R.string.cusse));
				activity.finish();
			} else {
				util.showToast((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	}
}
