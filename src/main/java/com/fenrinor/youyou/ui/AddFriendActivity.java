/*
 * Looks up another user from the typed search text and, depending on the result, either opens
 * their profile or asks for one more identifying value first. Trimmed text that
 * PhoneUtils.isMobilePhone accepts is sent to Core.addFriendBysearch as a phone number, and any
 * other text is sent as a nickname. addHandler stores the returned SearchFriendModel in mModel and
 * calls setDate. setDate either opens OtherInfoActivity directly or shows an AddFriendDialog whose
 * input goes to findFriendByNickname. nicknameHandler then opens the profile and closes this
 * screen.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.AddFriendDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.SearchFriendModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PhoneUtils;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;

/**
 * 添加朋友页面
 */
public class AddFriendActivity extends BaseActivity {
	private ImageView mBackImg;//返回
	private EditText mSearchEd;//账号、姓名、昵称输入框
	private LinearLayout mPhoneLayout;//手机通讯录
	private TextView nofindTv;
	/**
	 * Logged-in account taken from LoginManager in initViews; its user_id and token are passed
	 * with every request made here.
	 */
	private UserAccount userAccount;
	private Core mCore;
	/**
	 * Latest search result, written by addHandler just before it calls setDate; setDate and the
	 * dialog's confirm listener both read it, so it must be set first.
	 */
	private SearchFriendModel mModel;
	private String friend_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initViews();
		setListener();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mBackImg.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		// Only the keyboard search action is consumed (returns true); other actions return false
		// so default handling still runs. Text is trimmed before the check, so input of only
		// spaces counts as empty and shows the tip toast instead of sending a request.
		mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					if(!TextUtils.isEmpty(mSearchEd.getText().toString().trim())){
						String phoneNumber=null;
						String nickName=null;
						// Exactly one of phoneNumber and nickName ends up non-null: input accepted
						// as a mobile number goes as the phone number, anything else as the
						// nickname.
						if(PhoneUtils.isMobilePhone(mSearchEd.getText().toString().trim())){
							phoneNumber=mSearchEd.getText().toString().trim();
						}else{
							nickName=mSearchEd.getText().toString().trim();
						}
						// The progress shown here is dismissed by addHandler on both its branches.
						util.showProgress();
						mCore.addFriendBysearch(userAccount.user_id,userAccount.token,phoneNumber,nickName,new addHandler(AddFriendActivity.this));
					}else{
						util.showToast(util.getText(AddFriendActivity.this,R.string.add_friend_tip));
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText(util.getText(this,R.string.add_friend));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		mSearchEd = (EditText) findViewById(R.id.add_search_ed);
		mPhoneLayout = (LinearLayout) findViewById(R.id.add_phone_layout);
		nofindTv= (TextView) findViewById(R.id.add_nofind_tv);
	}

	/**
	 * Routes the title back button to finish and the phone-contact row to PhoneContactActivity;
	 * other views get only BaseActivity's handling.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==mBackImg){
			finish();
		}else if(v==mPhoneLayout){
			Intent intent = new Intent(this,PhoneContactActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Acts on mModel by its specify_name_uuid: with 2 it opens OtherInfoActivity at once with the
	 * found friend_id and pre_param as tag; with 1 it asks for one more value in an
	 * AddFriendDialog; any other value, or a null model, does nothing.
	 */
	public void setDate(){
		if(mModel!=null){
			if(mModel.specify_name_uuid==2){
				Intent intent=new Intent(AddFriendActivity.this,OtherInfoActivity.class);
				intent.putExtra("user_id",mModel.friend_id);
				intent.putExtra("tag",mModel.pre_param);
				intent.putExtra("needAuth","1");
				intent.putExtra("source", util.getText(this,R.string.search_user_by_number));
				startActivity(intent);
			}else if(mModel.specify_name_uuid==1){
				final AddFriendDialog dialog=new AddFriendDialog(this);
				TextView nameTv = dialog.getmNameTv();
				final EditText userNum = dialog.getEditText();
				// pre_param "1" selects the uuid prompt; any other value, including null, selects
				// the phone prompt.
				if("1".equals(mModel.pre_param)){
					nameTv.setText(util.getText(this,R.string.input_user_uuid));
					userNum.setHint(util.getText(this,R.string.input_user_uuid));
				}else{
					nameTv.setText(util.getText(this,R.string.input_user_phone));
					userNum.setHint(util.getText(this,R.string.input_user_phone));
				}
				dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed after this check in both branches, so empty
						// input shows a toast and closes the dialog rather than keeping it open.
						if(!TextUtils.isEmpty(userNum.getText().toString().trim())){
							String phoneNumber=null;
							String nickName=null;
							if(PhoneUtils.isMobilePhone(userNum.getText().toString().trim())){
								phoneNumber=userNum.getText().toString().trim();
							}else{
								nickName=userNum.getText().toString().trim();
							}
							// friend_id and pre_param from the earlier search are sent with the
							// new value, so this lookup is tied to that search result.
							mCore.findFriendByNickname(userAccount.user_id,userAccount.token,mModel.friend_id,phoneNumber,nickName,mModel.pre_param,
									new nicknameHandler(AddFriendActivity.this,mModel.friend_id));
						}else{
							util.showToast(util.getText(AddFriendActivity.this,R.string.send_content_empty));
						}
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}
	}

	/**
	 * Receives the findFriendByNickname result; it holds the activity weakly so a pending reply
	 * does not keep a closed screen alive, and keeps the friend_id captured when the request was
	 * sent.
	 */
	static class nicknameHandler extends Handler {
		private WeakReference<AddFriendActivity> yiref;
		private String friend_id;

		public nicknameHandler(AddFriendActivity activity,String friend_id){
			yiref = new WeakReference<AddFriendActivity>(activity);
			this.friend_id=friend_id;
		}

		public void handleMessage(Message msg) {
			AddFriendActivity activity = yiref.get();
			// Progress is dismissed before the null check so it clears even when the activity is
			// already gone.
			util.dismissProgress();
			if(activity==null) return;

			// On 10012 it opens OtherInfoActivity for the stored friend_id and closes this screen;
			// any other code shows msg.obj as a toast, so that object is expected to be a String.
			if(msg.what==10012){
				Intent intent =new Intent(activity,OtherInfoActivity.class);
				intent.putExtra("user_id",friend_id);
				activity.startActivity(intent);
				activity.finish();
			}else{
				String error = (String) msg.obj;
				util.showToast(error);
			}
			super.handleMessage(msg);
		}
	}

	static class addfriendHandler extends Handler{
		private WeakReference<AddFriendActivity> yiref;

		public addfriendHandler(AddFriendActivity activity){
			yiref = new WeakReference<AddFriendActivity>(activity);
		}

		public void handleMessage(Message msg) {
			AddFriendActivity activity = yiref.get();
			util.dismissProgress();
			if(activity==null)return;

			if(msg.what==10012){
				SearchFriendModel mModel=(SearchFriendModel) msg.getData().get("data");
				Intent intent=new Intent(activity,OtherInfoActivity.class);
				intent.putExtra("user_id",mModel.friend_id);
				intent.putExtra("tag",mModel.pre_param);
				intent.putExtra("needAuth","1");
				intent.putExtra("source", util.getText(activity,R.string.search_user_by_number));
				activity.startActivity(intent);
			}else{
				String error = (String) msg.obj;
				util.showToast(error);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Receives the addFriendBysearch result; on 10012 it stores the SearchFriendModel from the
	 * data bundle into mModel before calling setDate, which relies on that order; otherwise it
	 * shows msg.obj as a toast.
	 */
	static class addHandler extends Handler{
		private WeakReference<AddFriendActivity> yiref;

		public addHandler(AddFriendActivity activity){
			yiref = new WeakReference<AddFriendActivity>(activity);
		}

		public void handleMessage(Message msg) {
			AddFriendActivity activity = yiref.get();
			util.dismissProgress();
			if(activity==null)return;

			if(msg.what==10012){
				activity.mModel=(SearchFriendModel) msg.getData().get("data");
				activity.setDate();
			}else{
				String error = (String) msg.obj;
				util.showToast(error);
			}
			super.handleMessage(msg);
		}
	}
}
