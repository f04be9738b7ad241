/*
 * Shows two lists: pending friend invitations fetched from the server, and people matched from the
 * phone's address book who can be added. Each network call through Core gets a new static Handler
 * that holds the activity only weakly. A reply with what 10012 counts as success; any other reply
 * carries a String in msg.obj, which is toasted. Successful actions lead back into reloads:
 * blocking or ignoring refetches invitations, inviting or deleting a contact friend reruns the
 * address-book search, and setting visibility after an accepted request closes the screen. mCore
 * and userAccount are set in initViews and must exist before any request method runs.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.AddFriendAdapter;
import com.fenrinor.youyou.Adapter.NewFriendAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.PhoneModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.GetContactList;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.MyListView;
import com.fenrinor.youyou.widget.NewFriendPopWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewFriendsActivity extends BaseActivity {
	
	private ImageView mBackImg;

	private MyListView mListView;
	
	private NewFriendAdapter mAdapter;
	
	/**
	 * Given to mAdapter at construction; initViews later points this field at a new list for the
	 * contact adapter, so after start-up it is not the list object passed to mAdapter.
	 */
	private List<FriendModel> mList = new ArrayList<FriendModel>();
	
	private PullToRefreshScrollView mScroll;
	
	private Core mCore;
	
	private AddFriendAdapter mAddFriendAdapter;
	
	private MyListView mAddLisstView;
	
	/**
	 * Singleton obtained in initViews together with mHandler; it supplies the address-book numbers
	 * and the PhoneModel entries later handed to the contact adapter.
	 */
	private GetContactList getContactList;
	/**
	 * Set by createQxDialog; the dialog's button listeners dismiss through this field, so they act
	 * on the most recently built dialog.
	 */
	public Dialog shareDialog;
	private UserAccount userAccount;
	/**
	 * Filled by TestContact with one entry per contact.
	 */
	public List<PhoneModel> phoneModelList = new ArrayList<PhoneModel>();
	//通讯录所有联系人
	private List<String> phoneList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		initViews();
		// Must follow initViews, because the request reads mCore and userAccount, which are
		// assigned there.
		getNewFriendList();
		
		mAddLisstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// The row view is expected to carry its FriendModel as a tag keyed by the item
				// layout id; a row without that tag yields null, and reading user_id then throws.
				FriendModel model = (FriendModel) v.getTag(R.layout.item_contact_layout);
				Intent intent = new Intent(NewFriendsActivity.this, OtherInfoActivity.class);
				intent.putExtra("user_id", model.user_id);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取新的朋友请求
	 */
	public void getNewFriendList(){
		util.showProgress();
		// inviteFriendHandler receives the reply and either fills or clears the invitation list.
		mCore.getFriendInviteList(userAccount.user_id, userAccount.token, new inviteFriendHandler(this));
	}
	
	static class inviteFriendHandler extends Handler{
		
		 private WeakReference<NewFriendsActivity> activityRef;
		
		 public inviteFriendHandler(NewFriendsActivity activity){
			 activityRef = new WeakReference<NewFriendsActivity>(activity);
		 }
		
		 @Override
		 public void handleMessage(Message msg) {
			 NewFriendsActivity activity = activityRef.get();
			 // Progress is hidden before the null check, so the spinner goes away even when the
			 // activity has already been collected.
			 util.dismissProgress();
			 if(activity == null){
				 return;
			 }
			if(msg.what == 10012){
				List<FriendModel> list = (List<FriendModel>) msg.getData().get("data");
				activity.setData(list);
			}else{
				String obj = (String) msg.obj;
				// On failure setData receives null, so what the list then shows depends on how
				// NewFriendAdapter.setDate treats null.
				activity.setData(null);
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}	
	}
	
	/**
	 * 加好友操作
	 * @param friend_id
	 */
	public void addFriend(String friend_id){
		util.showProgress();
		// The handler keeps friend_id so that the follow-up visibility dialog knows which friend
		// it applies to.
		mCore.addFriend(userAccount.user_id, userAccount.token, friend_id, new addfriendHandler(this, friend_id));
	}
	
	static class addfriendHandler extends Handler{
		
		private WeakReference<NewFriendsActivity> activityRef;
		String friend_id;
		public addfriendHandler(NewFriendsActivity activity, String friend_id){
			activityRef = new WeakReference<NewFriendsActivity>(activity);
			this.friend_id = friend_id;
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewFriendsActivity activity = activityRef.get();
			util.dismissProgress();
			if(activity == null){
				return;
			}
			if(msg.what == 10012){
				activity.createQxDialog(friend_id);
			}else{
				String obj = (String) msg.obj;
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 屏蔽 忽略
	 * @param model
	 * @param v
	 */
	public void createDialog(FriendModel model, View v){
		// Final copy so that the click listeners below can read the model.
		final FriendModel friendModel = model;
		final NewFriendPopWindow popWindow = new NewFriendPopWindow(this);
		TextView mPbTv = popWindow.getPbTv();
		TextView mHlTv = popWindow.getHlTv();
		
		mPbTv.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				util.showProgress();
				// Blocking shows progress, but ignoring does not; ResultHandler hides progress in
				// both cases and, on success, refetches invitations so the handled entry's new
				// state is shown.
				mCore.setBlack(userAccount.user_id, userAccount.token, friendModel.user_id, new ResultHandler(NewFriendsActivity.this));
				popWindow.dismiss();
			}
		});
		
		mHlTv.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				mCore.ignore(userAccount.user_id, userAccount.token, friendModel.user_id, new ResultHandler(NewFriendsActivity.this));
				popWindow.dismiss();
			}
		});
		
		popWindow.showPopupWindow(v);
	}
	
	static class ResultHandler extends Handler{
		private WeakReference<NewFriendsActivity> activityRef;
		
		public ResultHandler(NewFriendsActivity activity){
			activityRef = new WeakReference<NewFriendsActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewFriendsActivity activity = activityRef.get();
			util.dismissProgress();
			if(activity == null){
				return;
			}
			if(msg.what == 10012){
				activity.getNewFriendList();
			}else{
				String obj = (String) msg.obj;
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}
	}
	
	private void initViews(){
		
		// mHandler is a field initializer, so it already exists when it is passed here.
		getContactList = GetContactList.getInstance(this,mHandler);
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		TextView tv = (TextView) findViewById(R.id.title_tv);
		mCore = Core.getInstance();
		tv.setText(util.getText(this, R.string.new_friend));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		mBackImg.setOnClickListener(this);
		mAdapter = new NewFriendAdapter(this, mList);
		mListView = (MyListView) findViewById(R.id.contact_friend_listview);
		mListView.setAdapter(mAdapter);
		
		mAddLisstView = (MyListView) findViewById(R.id.contact_add_friend_listview);
		
		mScroll = (PullToRefreshScrollView) findViewById(R.id.zixun_myScroll);
		// The requests here take no page, so nothing loads on a pull and pulling is off.
		mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		// Sets the loading labels even though pulling is disabled.
		init();
		// A new list is created here so that the contact adapter does not share the list object
		// given to mAdapter above.
		mList = new ArrayList<FriendModel>();
		mAddFriendAdapter = new AddFriendAdapter(this, mList);
		mAddLisstView.setAdapter(mAddFriendAdapter);
		// The address-book search starts only when util.checkcontact passes and at least one
		// number is found; an empty book sends no request. Exceptions are only printed, so a
		// failed read leaves the add list as built.
		if(util.checkcontact(this)){
		//获取通讯录
		try {
			phoneList = getContactList.getphoneList();
			if(phoneList!=null&&phoneList.size()>0){
				mCore.searchFriend(userAccount.user_id,userAccount.token, phoneList,"1",new searchfriendHandler(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
	}
	
	/**
	 * 设置内容
	 * @param datas
	 */
	public void setData(List<FriendModel> datas){
		mAdapter.setDate(datas);
		mAdapter.notifyDataSetChanged();
	}
	
	private void init() {
		// 设置PullRefreshListView下拉加载时的上下提示语
		ILoadingLayout startLabels = mScroll
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));// 刷新时
		startLabels.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mScroll
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));// 刷新时
		endLabels.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));// 下来达到一定距离时，显示的提示

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click routed to this listener closes the screen; in this class only the back arrow
		// is registered with it.
		finish();
	}
	
	@SuppressLint("WrongConstant")
	public void createQxDialog(final String friend_id){
		View v = LayoutInflater.from(this).inflate(
				R.layout.update_gray_dialog_layout, null);
		
	
		TextView mGongkaiTv = (TextView) v
				.findViewById(R.id.update_dialog_gongkai_tv);
		mGongkaiTv.setText(util.getText(this, R.string.f_set_nolet));
		mGongkaiTv.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				// The string code "1" or "2" selects which option friendnostatus applies;
				// statusResultHandler closes the screen on success.
				mCore.friendnostatus(userAccount.user_id, userAccount.token, friend_id,"1", new statusResultHandler(NewFriendsActivity.this));
				shareDialog.dismiss();
			}
		});
		TextView mbfkj = (TextView) v
				.findViewById(R.id.update_dialog_bfkj_tv);
		mbfkj.setText(util.getText(this, R.string.f_set_nosee));
		mbfkj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCore.friendnostatus(userAccount.user_id, userAccount.token, friend_id,"2", new statusResultHandler(NewFriendsActivity.this));
				shareDialog.dismiss();
			}
		});
		TextView mbgsk = (TextView) v
				.findViewById(R.id.update_dialog_bgsk_tv);
		mbgsk.setText(util.getText(this, R.string.back));
		mbgsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shareDialog.dismiss();
				// Back both dismisses the dialog and closes the activity, without sending any
				// request.
				finish();
			}
		});
		shareDialog = new Dialog(this, R.style.CustomDialog);
		shareDialog.setContentView(v);
		shareDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = shareDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		shareDialog.show();
		// Outside-touch cancel is off while the dialog is set up and switched on after show, so in
		// the end a tap outside closes it without sending a request.
		shareDialog.setCanceledOnTouchOutside(true);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// For a display 1080 pixels wide, this gives (int)(1080 * 0.90) = 972.
		p.width = (int) (d.getWidth() * 0.90); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
		
		

	}
	
	static class statusResultHandler extends Handler{
		private WeakReference<NewFriendsActivity> activityRef;
		
		public statusResultHandler(NewFriendsActivity activity){
			activityRef = new WeakReference<NewFriendsActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewFriendsActivity activity = activityRef.get();
			util.dismissProgress();
			if(activity == null){
				return;
			}
			if(msg.what == 10012){
				// Success closes the whole activity, not just the dialog.
				activity.finish();
			}else{
				String obj = (String) msg.obj;
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}
	}
	
	private Dialog dialog;

	/**
	 * Builds a three-option info dialog whose buttons only dismiss it; its placement and 90% width
	 * follow the same steps as createQxDialog.
	 */
	private void createDialog() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_info_dialog, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		dialog.show();
	
		TextView bmTv = (TextView) v.findViewById(R.id.info_baomi_dialog);
		bmTv.setText("");
		bmTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		TextView gongkaiTv = (TextView) v.findViewById(R.id.info_open_dialog);
		gongkaiTv.setText("");
		gongkaiTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		TextView pyTv = (TextView) v
				.findViewById(R.id.info_only_friend_dialog);
		pyTv.setText("");
		pyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
	}
	
	static class searchfriendHandler extends Handler{
		
		 private WeakReference<NewFriendsActivity> activityRef;
		
		 public searchfriendHandler(NewFriendsActivity activity){
			 activityRef = new WeakReference<NewFriendsActivity>(activity);
		 }
		
		 @SuppressLint("WrongConstant")
		@Override
		 public void handleMessage(Message msg) {
			 NewFriendsActivity activity = activityRef.get();
			 util.dismissProgress();
			 if(activity == null){
				 return;
			 }
			if(msg.what == 10012){
				 // The bundle value must be an ArrayList; any other List type causes a
				 // ClassCastException at this cast.
				 List<FriendModel> list = (ArrayList<FriendModel>) msg.getData().get("data");
				 // A non-empty result also gives the adapter the contact PhoneModel entries from
				 // getContactList; an empty or null result passes only the list.
				 if(list != null && list.size() > 0){
					 activity.mAddFriendAdapter.setDate(list);
					 activity.mAddFriendAdapter.setPhoneModelList(activity.getContactList.getPhoneModelList());
					 activity.mAddFriendAdapter.notifyDataSetChanged();
				 }else{
					 activity.mAddFriendAdapter.setDate(list);
					 activity.mAddFriendAdapter.notifyDataSetChanged();
				 }
			}else{
				// Failure clears the add list to null before the message is toasted.
				activity.mAddFriendAdapter.setDate(null);
				activity.mAddFriendAdapter.notifyDataSetChanged();  
				String obj = (String) msg.obj;
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}
		 
		
		 
	}
	
	/**
	 * 删除手机好友
	 * @param friend_id
	 */
	public void deleteFriend(String friend_id){
		util.showProgress();
		// Deleting shares friendInviteHandler with friendInvite, so both refresh the add list the
		// same way.
		mCore.deleteMobileFriend(userAccount.user_id, userAccount.token, friend_id, new friendInviteHandler(this));
	}
	
	/**
	 * 添加手机好友
	 * @param friend_id
	 */
	public void friendInvite(String friend_id){
		util.showProgress();
		// The from_contact text is sent with the invite.
		mCore.friendInvite(userAccount.user_id, userAccount.token, friend_id,util.getText(this, R.string.from_contact), new friendInviteHandler(this));
	}
	
	static class friendInviteHandler extends Handler{
		
		 private WeakReference<NewFriendsActivity> activityRef;
		
		 public friendInviteHandler(NewFriendsActivity activity){
			 activityRef = new WeakReference<NewFriendsActivity>(activity);
		 }
		
		 @Override
		 public void handleMessage(Message msg) {
			 NewFriendsActivity activity = activityRef.get();
			 util.dismissProgress();
			 if(activity == null){
				 return;
			 }
			if(msg.what == 10012){
				// Success reruns the search with the stored phoneList rather than changing one
				// row, so the add list is rebuilt from the server's answer.
				activity.mCore.searchFriend(activity.userAccount.user_id,activity.userAccount.token, activity.phoneList,"1",new searchfriendHandler(activity));
			}else{
				String obj = (String) msg.obj;
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}
	}
	public void TestContact() throws Exception {

		// Contacts are read on a new thread, so TestContact returns at once; the result arrives
		// later as message 1 on mHandler.
		new Thread(new Runnable() {
	
			@Override
			public void run() {
				// Both lists are cleared first, so each run replaces the results of the previous
				// one.
				phoneList.clear();
				phoneModelList.clear();
				Uri uri = Uri.parse("content://com.android.contacts/contacts");
				ContentResolver resolver = NewFriendsActivity.this.getContentResolver();
				// One query returns every contact id; a second query per contact then reads that
				// contact's data rows.
				Cursor cursor = resolver.query(uri, new String[] { "_id" },
						null, null, null);
				while (cursor.moveToNext()) {
					int contactId = cursor.getInt(0);
					uri = Uri
							.parse("content://com.android.contacts/contacts/"
									+ contactId + "/data");
					Cursor cursor2 = resolver.query(uri, new String[] {
							"mimetype", "data1", "data2" }, null, null, null);
					// There is one PhoneModel per contact; if a contact has several numbers, each
					// goes into phoneList, but phone keeps only the last one read.
					PhoneModel phone = new PhoneModel(); 
					while (cursor2.moveToNext()) {
						String data1 = cursor2.getString(cursor2
								.getColumnIndex("data1"));
						String mimeTypeStr = cursor2.getString(cursor2
								.getColumnIndex("mimetype"));
						if ("vnd.android.cursor.item/phone_v2"
								.equals(mimeTypeStr)) {
							// Example: "+86 123 4567" loses its spaces to become "+861234567",
							// then loses "+86" to become "1234567", which goes into both phoneList
							// and phone.phone.
							data1 = data1.replace(" ", "");
							phoneList.add(data1.replace("+86", ""));
							phone.phone = data1.replace("+86", "");
							// 电话号码处理逻辑
						} 
						if ("vnd.android.cursor.item/name"
								.equals(mimeTypeStr)) {
							phone.name = data1;
							// 名字处理逻辑
						}
					}
					// The entry is added even when the contact had no phone or name row, leaving
					// those fields unset.
					phoneModelList.add(phone);
					cursor2.close();
				}
				cursor.close();
				
				Message msg = new Message();
				msg.what = 1;
				// mHandler was created with the activity on the main thread, so message 1 is
				// handled there.
				mHandler.sendMessage(msg);
			}
		}).start();
	

	}
	//定义Handler对象
		public Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Case 1 reloads phoneList from getContactList and, when it holds numbers, reruns
				// the address-book search; any other what value is ignored.
				switch (msg.what) {
				case 1:
					phoneList = getContactList.getphoneList();
					//获取到所有联系人
					if(phoneList!=null&&phoneList.size()>0){

						mCore.searchFriend(userAccount.user_id,userAccount.token, phoneList,"1",new searchfriendHandler(NewFriendsActivity.this));
					} 
					break;
				}
			    super.handleMessage(msg);
			}
		};

}
