/*
 * Shows the settings menu and routes each row's click to its own screen; the help row opens
 * WebViewActivity with the string tag "3". The logout row opens a confirmation dialog built from
 * the same layout as the freeze dialog. Confirming clears the saved login info, logs out through
 * LoginManager and starts LoginActivity in a new task that replaces the existing activities, so
 * back cannot return to the logged-in screens.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.fenrinor.youyou.utils.util;

public class SettingActivity extends BaseActivity{
	
	private ImageView mBackImg;
	private LinearLayout mChatLayout;				//聊天设置
	private LinearLayout mAccountLayout;			//账户设置
	private LinearLayout mPrivateLayout;			//隐私设置
	private LinearLayout mGeneralLayout;			//通用设置
	private LinearLayout mTipLayout;				//消息通知
	private LinearLayout mWuRaoLayout;				//免打扰
	private LinearLayout mHelpLayout;				//帮助与反馈
	private LinearLayout mAboutLaout;				//关于悠悠
	private LinearLayout mLogoutLayout;				//退出登录
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting);
		initViews();
		// setListener relies on initViews having filled every field; called first, it would throw
		// on null views.
		setListener();
	}

	private void setListener() {
		mBackImg.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mAccountLayout.setOnClickListener(this);
		mPrivateLayout.setOnClickListener(this);
		mGeneralLayout.setOnClickListener(this);
		mTipLayout.setOnClickListener(this);
		mWuRaoLayout.setOnClickListener(this);
		mHelpLayout.setOnClickListener(this);
		mAboutLaout.setOnClickListener(this);
		mLogoutLayout.setOnClickListener(this);
	}



	private void initViews() {
		((TextView)findViewById(R.id.title_tv)).setText(util.getText(this, R.string.set));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		mChatLayout = (LinearLayout) findViewById(R.id.setting_chat_layout);
		mAccountLayout = (LinearLayout) findViewById(R.id.main_account_layout);
		mPrivateLayout = (LinearLayout) findViewById(R.id.main_private_layout);
		mGeneralLayout = (LinearLayout) findViewById(R.id.main_general_layout);
		mTipLayout = (LinearLayout) findViewById(R.id.main_tip_layout);
		mWuRaoLayout = (LinearLayout) findViewById(R.id.main_wurao_layout);
		mHelpLayout = (LinearLayout) findViewById(R.id.main_help_layout);
		mAboutLaout = (LinearLayout) findViewById(R.id.main_about_layout);
		mLogoutLayout = (LinearLayout) findViewById(R.id.setting_logout_layout);
	}



	@Override
	public void onClick(View arg0) {
		// Clicks are matched by view identity; a view that is none of these fields gets no
		// handling here beyond the BaseActivity call.
		super.onClick(arg0);
		if(arg0 == mBackImg){
			finish();
		}else if(arg0 == mChatLayout){
			startActivity(new Intent(this, SettingChatActivity.class));
		}else if(arg0 == mAccountLayout){
			startActivity(new Intent(this, AccounntActivity.class));
		}else if(arg0 == mPrivateLayout){
			startActivity(new Intent(this, PrivateActivity.class));
		}else if(arg0 == mGeneralLayout){
			startActivity(new Intent(this, GeneralActivity.class));
		}else if(arg0 == mTipLayout){
			startActivity(new Intent(this, TipActivity.class));
		}else if(arg0 == mWuRaoLayout){
			startActivity(new Intent(this, WuRaoActivity.class));
		}else if(arg0 == mHelpLayout){
			Intent intent = new Intent(this, WebViewActivity.class);
			// The tag is put as a String, so it must be read with getStringExtra; an int read
			// would get the default value.
			intent.putExtra("tag", "3");
			startActivity(intent);
		}else if(arg0 == mAboutLaout){
			startActivity(new Intent(this, AboutActivity.class));
		}else if(arg0 == mLogoutLayout){
			createAddGroupDialog();
		}
	}
	
	
	private Dialog dialog;
	/**
	 * Builds a new dialog on each call and stores it in the field that both button listeners
	 * dismiss.
	 */
	public void createAddGroupDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.layout_freeze_dialog, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(v);
		
		
		TextView tipTv = (TextView) v.findViewById(R.id.freeze_context_tv);
		// Only the prompt text differs from the freeze dialog, and cancel just dismisses.
		tipTv.setText(util.getText(this, R.string.logout_tip));
		
		v.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		v.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved login info is overwritten with empty strings and the session ended
				// before the login screen starts.
				PreferenceUtils.setLoginInfo(SettingActivity.this,"","");
				LoginManager.getInstance().logout();
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				// NEW_TASK with CLEAR_TASK removes the activities of the existing task, this one
				// included; finish() and dismiss() still run in the same click.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				SettingActivity.this.finish();
				dialog.dismiss();
			}
		});
		
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle); 
		// The width is set after show(): 90% of the display width, e.g. 720 px gives 648 px.
		dialog.show();
		
		Display display =this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		p.width = (int) (display.getWidth() * 0.9);    
		window.setAttributes(p); 
	}
}
