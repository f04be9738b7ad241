/*
 * Lets the user switch voice playback between earpiece and speaker, pick a chat background and
 * open the language screen. On start it reads the "play" preference to draw the checkbox and asks
 * Core for OSS parameters, which a kind-0 resultHandler stores in ossmodel. A picked picture's
 * file path goes with ossmodel and updateHandler to putPicture. A what-1 reply carries the picture
 * URL, which is kept in background and sent with Core.setChatBg. Once the server answers 10012, a
 * kind-1 resultHandler copies that URL into the account.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OssModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.UriUtil;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

/**
 * 聊天设置: earpiece mode (the "play" preference the chat and post screens read when they play
 * voice: true = earpiece, false = speaker), the chat background (a picture uploaded to OSS and
 * saved with Core.setChatBg; the chats show UserAccount.background), and the language screen.
 */
public class SettingChatActivity extends BaseActivity {
	/**
	 * onActivityResult checks this code, so only the result of this pick starts an upload.
	 */
	private static final int PICK_IMAGE_REQUEST = 1;
	private ImageView mBackImg, playImg;
	private View playLayout, bgLayout, languageLayout;
	private boolean isPlay = false;
	private Core mCore;
	private UserAccount userAccount;
	private OssModel ossmodel;
	/**
	 * The URL last sent with setChatBg; the kind-1 resultHandler copies it to userAccount only
	 * after the server accepts it, so the account never shows a background that was not saved.
	 */
	private String background;

	/** what 1: the uploaded picture's URL becomes the chat background. */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				background = (String) msg.obj;
				mCore.setChatBg(userAccount.user_id, userAccount.token, background, new resultHandler(SettingChatActivity.this, 1));
			} else {
				// Any other what ends the upload without saving anything, so only the progress
				// dialog is closed.
				util.dismissProgress();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_chat);
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		((TextView) findViewById(R.id.title_tv)).setText(util.getText(this, R.string.setting_chat));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		playLayout = findViewById(R.id.setting_chat_play_layout);
		playImg = (ImageView) findViewById(R.id.setting_chat_play_img);
		bgLayout = findViewById(R.id.setting_chat_bg_layout);
		languageLayout = findViewById(R.id.setting_chat_language_layout);
		mBackImg.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		bgLayout.setOnClickListener(this);
		languageLayout.setOnClickListener(this);
		// Defaults to false (speaker) when the setting was never saved.
		isPlay = PreferenceUtils.getPrefBoolean(this, "play", false);
		setPlayIcon();
		// The kind-0 reply stores the credentials in ossmodel, which onActivityResult later passes
		// to putPicture.
		mCore.getOssParams(userAccount.user_id, userAccount.token, new resultHandler(this, 0));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mBackImg) {
			finish();
		} else if (v == playLayout) {
			// Flipped, saved at once and redrawn, so the chat screens read the new mode the next
			// time they play a voice.
			isPlay = !isPlay;
			PreferenceUtils.setPrefBoolean(this, "play", isPlay);
			setPlayIcon();
		} else if (v == bgLayout) {
			pickPicture(PICK_IMAGE_REQUEST);
		} else if (v == languageLayout) {
			startActivity(new Intent(this, LanguageActivity.class));
		}
	}

	private void setPlayIcon() {
		playImg.setBackgroundResource(isPlay ? R.mipmap.icon_box_selected_img : R.mipmap.icon_box_normal_img);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick for this request that carries a Uri goes on; a cancelled pick
		// returns RESULT_CANCELED and uploads nothing.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			putPicture(ossmodel, userAccount.user_id, UriUtil.getImageAbsolutePath(this, data.getData()), 1, updateHandler);
		}
	}

	/**
	 * kind 0: OSS credentials; kind 1: the background was saved, so the account shows it in chats.
	 */
	static class resultHandler extends Handler {
		/**
		 * Held weakly so that a pending network reply does not keep a closed screen alive; in that
		 * case the handler returns right after closing the dialog.
		 */
		private WeakReference<SettingChatActivity> yiref;
		private int kind;

		public resultHandler(SettingChatActivity activity, int kind) {
			yiref = new WeakReference<SettingChatActivity>(activity);
			this.kind = kind;
		}

		@Override
		public void handleMessage(Message msg) {
			SettingChatActivity activity = yiref.get();
			// Done before the null check, so the dialog closes even when the screen is already
			// gone.
			util.dismissProgress();
			if (activity == null) return;
			// 10012 counts as success; any other what carries an error text in obj, which is shown
			// as a toast.
			if (msg.what != 10012) {
				util.showToast((String) msg.obj);
			} else if (kind == 0) {
				activity.ossmodel = (OssModel) msg.getData().get("data");
			} else {
				activity.userAccount.background = activity.background;
				util.showToast(util.getText(activity, R.string.submit_succ));
			}
			super.handleMessage(msg);
		}
	}
}
