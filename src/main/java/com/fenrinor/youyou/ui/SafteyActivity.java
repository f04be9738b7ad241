/*
 * Shows the account safety screen with three rows: the change password row opens ForgetPwActivity
 * with int tag 1, and the freeze and unfreeze rows open one shared confirmation dialog. Confirming
 * the freeze asks Core.frozen with the logged-in user's id and token and shows a progress spinner.
 * The reply goes to resultHandler, which either logs the user out into a fresh login task or shows
 * the reply text as a toast.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

public class SafteyActivity extends BaseActivity{

	/**
	 * Core and the account are read once in initViews; the freeze request reads user_id and token
	 * from this account, so it must be present when the dialog is confirmed.
	 */
	private Core mCore;
	private UserAccount userAccount;
	
	private ImageView mBackImg;
	private LinearLayout mPasswordLayout;				//修改密码
	private LinearLayout mFreezeLayout;					//冻结账号
	private LinearLayout mUnFreezeLyout;				//解冻账号
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_saftey);
		// initViews must run before setListener, which registers this activity as click listener
		// on the views that initViews finds.
		initViews();
		setListener();
	}
	
	
	
	private void setListener() {
		mBackImg.setOnClickListener(this);
		mPasswordLayout.setOnClickListener(this);
		mFreezeLayout.setOnClickListener(this);
		mUnFreezeLyout.setOnClickListener(this);
	}



	private void initViews() {
		mCore = Core.getInstance();
		userAccount =  LoginManager.getInstance().getAccount();
		((TextView)findViewById(R.id.title_tv)).setText(util.getText(this, R.string.safe));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		mPasswordLayout = (LinearLayout) findViewById(R.id.saftey_pw_layout);
		mFreezeLayout = (LinearLayout) findViewById(R.id.saftey_freeze_layout);
		mUnFreezeLyout = (LinearLayout) findViewById(R.id.saftey_unfreeze_layout);
		
	}



	@Override
	public void onClick(View arg0) {
		// Clicks are matched by view identity against the fields filled in initViews.
		super.onClick(arg0);
		if(arg0 == mBackImg){
			finish();
		}else if(arg0 == mPasswordLayout){
			Intent intent =new Intent(this, ForgetPwActivity.class);
			intent.putExtra("tag", 1);
			startActivity(intent);
		}else if(arg0 == mFreezeLayout){
			createAddGroupDialog(false);
		}else if(arg0 == mUnFreezeLyout){
			createAddGroupDialog(true);
		}
	}
	
	private Dialog dialog;
	/**
	 * isFreeze is true when called from the unfreeze row and false from the freeze row; it picks
	 * the prompt text and whether confirm sends a request.
	 */
	public void createAddGroupDialog(final boolean isFreeze) {
		View v = LayoutInflater.from(this).inflate(R.layout.layout_freeze_dialog, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(v);
		
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle); 
		dialog.show();
		
		TextView tipTv = (TextView) v.findViewById(R.id.freeze_context_tv);
		if(isFreeze){
			tipTv.setText(util.getText(this, R.string.is_jd_account));
		}else{
			tipTv.setText(util.getText(this, R.string.is_dj_account));
		}
		
		v.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		v.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the freeze case (isFreeze false) sends a request, with the fixed value "2";
				// the dialog is dismissed in both cases.
				if(!isFreeze){
					util.showProgress();
					// A new handler is made for each request and holds the activity only weakly,
					// so a reply arriving after the screen is gone does not keep it alive.
					mCore.frozen(userAccount.user_id, userAccount.token, "2", new resultHandler(SafteyActivity.this));
				}
				dialog.dismiss();
			}
		});
		
		Display display =this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		// The dialog gets 90% of the display width, e.g. 1080 px gives 972 px; the cast truncates
		// any fraction.
		p.width = (int) (display.getWidth() * 0.9);    
		window.setAttributes(p); 
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * Built with the no-argument constructor, so replies run on the looper of the thread that
	 * created it, here the main thread handling the click.
	 */
	static class resultHandler extends Handler {
		private WeakReference<SafteyActivity> yiref;
		public resultHandler(SafteyActivity bb) {
			yiref = new WeakReference<SafteyActivity>(bb);
		}
		@Override
		public void handleMessage(Message msg) {
			SafteyActivity ref = yiref.get();
			// The spinner is dismissed before the null check, so it is cleared even when the
			// activity was already collected.
			util.dismissProgress();
			if (ref == null) {
				return;
			}
			// what 10012 clears the saved login info, logs out and starts LoginActivity in a new
			// task that replaces the existing one; any other code shows msg.obj as a toast, so obj
			// must be a String.
			if(msg.what == 10012){
				PreferenceUtils.setLoginInfo(ref,"","");
				LoginManager.getInstance().logout();
				Intent intent = new Intent(ref, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ref.startActivity(intent);
				ref.finish();
			}else{
				util.showToast((String)msg.obj);
			}
			super.handleMessage(msg);
		}
	}
}
