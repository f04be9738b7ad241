/*
 * Files a complaint about a user, group or post through Core.complaint. onCreate asks for the
 * upload credentials; each tap on the front or back ID image or on the add image opens the picture
 * picker, with that image's code as the request code. The upload reports back to updateHandler
 * under the same code, which stores the URL in the matching field or list. Submit sends whatever
 * has been filled in, and a successful reply closes the screen.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.ComplaintPicAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.UriUtil;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉: a user (extra "type" "1"), a group ("2") or a post ("3"), whose id is the extra "id". The
 * real name, ID number, the two ID card photos and the evidence pictures go with the text; the
 * pictures are uploaded to OSS first and sent as their URLs.
 */
public class ComplaintActivity extends BaseActivity {
	/** Request codes of the picture picker, also the what of the upload results. */
	private static final int PIC_FRONT = 1, PIC_BACK = 2, PIC_EVIDENCE = 3;
	private ImageView mBackImg, frontImg, backImg, addImg;
	private TextView submitTv;
	private EditText nameEd, certEd, contentEd;
	/**
	 * certFront and certBack stay null until their photo is uploaded, and are sent as null if it
	 * never was.
	 */
	private String type, id, certFront, certBack;
	/**
	 * Evidence URLs in the order they were uploaded; nothing removes them.
	 */
	private List<String> picList = new ArrayList<>();
	private ComplaintPicAdapter picAdapter;
	private Core mCore;
	private UserAccount userAccount;
	private OssModel ossmodel;

	/** Upload results on the main thread: what is the picture's request code, obj its URL. */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every result closes the progress dialog; a failed upload arrives as what 0, matches
			// no branch and changes nothing.
			util.dismissProgress();
			String url = (String) msg.obj;
			if (msg.what == PIC_FRONT) {
				certFront = url;
				MyApplication.getInstance().imageLoader.displayImage(url, frontImg);
			} else if (msg.what == PIC_BACK) {
				certBack = url;
				MyApplication.getInstance().imageLoader.displayImage(url, backImg);
			} else if (msg.what == PIC_EVIDENCE) {
				picList.add(url);
				picAdapter.setDate(picList);
				picAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		((TextView) findViewById(R.id.title_tv)).setText(util.getText(this, R.string.complaint));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		submitTv = (TextView) findViewById(R.id.title_edit_tv);
		submitTv.setText(util.getText(this, R.string.complaint_submit));
		submitTv.setVisibility(View.VISIBLE);
		nameEd = (EditText) findViewById(R.id.complaint_name_ed);
		certEd = (EditText) findViewById(R.id.complaint_cert_ed);
		contentEd = (EditText) findViewById(R.id.complaint_content_ed);
		frontImg = (ImageView) findViewById(R.id.complaint_front_img);
		backImg = (ImageView) findViewById(R.id.complaint_back_img);
		addImg = (ImageView) findViewById(R.id.complaint_add_img);
		picAdapter = new ComplaintPicAdapter(this, picList);
		((GridView) findViewById(R.id.complaint_pic_gridview)).setAdapter(picAdapter);
		mBackImg.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		frontImg.setOnClickListener(this);
		backImg.setOnClickListener(this);
		addImg.setOnClickListener(this);
		mCore.getOssParams(userAccount.user_id, userAccount.token, new resultHandler(this, 0));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mBackImg) {
			finish();
		} else if (v == submitTv) {
			String content = contentEd.getText().toString().trim();
			// The text is the only required field; the name, ID number and photos can all be empty
			// when submitting.
			if (TextUtils.isEmpty(content)) {
				util.showToast(util.getText(this, R.string.complaint_content_empty));
				return;
			}
			util.showProgress();
			mCore.complaint(userAccount.user_id, id, userAccount.token, nameEd.getText().toString().trim(),
					certEd.getText().toString().trim(), certFront, certBack, content, type, picList, new resultHandler(this, 1));
		} else {
			// Any other registered view opens the picker: frontImg gives 1, backImg 2, and addImg
			// 3.
			pickPicture(v == frontImg ? PIC_FRONT : v == backImg ? PIC_BACK : PIC_EVIDENCE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked here; it is passed on as the upload's what, so
		// updateHandler knows which picture the upload was for.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			putPicture(ossmodel, userAccount.user_id, UriUtil.getImageAbsolutePath(this, data.getData()), requestCode, updateHandler);
		}
	}

	/**
	 * kind 0: OSS credentials; kind 1: the complaint was sent (toast and close).
	 */
	static class resultHandler extends Handler {
		private WeakReference<ComplaintActivity> yiref;
		private int kind;

		public resultHandler(ComplaintActivity activity, int kind) {
			yiref = new WeakReference<ComplaintActivity>(activity);
			this.kind = kind;
		}

		@Override
		public void handleMessage(Message msg) {
			ComplaintActivity activity = yiref.get();
			util.dismissProgress();
			if (activity == null) return;
			// A failure shows the message and keeps the screen open so the user can send again.
			if (msg.what != 10012) {
				util.showToast((String) msg.obj);
			} else if (kind == 0) {
				activity.ossmodel = (OssModel) msg.getData().get("data");
			} else {
				// Only a successful send closes the screen.
				util.showToast(util.getText(activity, R.string.submit_succ));
				activity.finish();
			}
			super.handleMessage(msg);
		}
	}
}
