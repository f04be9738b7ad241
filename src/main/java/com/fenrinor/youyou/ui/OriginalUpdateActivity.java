/*
 * Shows a read-only list of original-update entries fetched from the server once in onCreate, and
 * opens UpdateDetailsActivity for a tapped entry. The request goes through Core with a static
 * resultHandler that holds the activity weakly. On what 10012 the list is passed to initDate; any
 * other reply toasts the String in msg.obj. Pull-to-refresh is disabled, so the list loads only
 * when the screen is created.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.OriginalUpdateAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OriginalModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OriginalUpdateActivity extends BaseActivity {
	
	private PullToRefreshListView listView;
	private List<OriginalModel> mList;
	private OriginalUpdateAdapter mAdapter;
	private UpdateResultModel model;
	private ImageView mBackImg;
	private Core mCore;
	private UserAccount userAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_original_update);
		intiViews();
		// Runs after intiViews, because it uses mBackImg and listView, which are assigned there.
		initListener();
		// resultHandler hides this progress on any reply.
		util.showProgress();
		mCore.getOriginalList(userAccount.user_id, userAccount.token, new resultHandler(this));
	}
		
	private void initListener() {
		mBackImg.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// The row is expected to carry its OriginalModel as a tag keyed by the item layout
				// id; its publish_id is passed under "publishid".
				OriginalModel publish = (OriginalModel) v.getTag(R.layout.item_originalupdate_layout);
				Intent intent = new Intent(OriginalUpdateActivity.this, UpdateDetailsActivity.class);
				intent.putExtra("publishid", publish.publish_id);
				startActivity(intent);
			}
		});
	}
	
	private void intiViews() {
		
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		mList = new ArrayList<OriginalModel>();
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText(util.getText(this, R.string.update_msg));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pulling is disabled; init still sets the loading labels.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		init();
		mAdapter = new OriginalUpdateAdapter(this, mList);
		// The adapter is given the inner ListView that PullToRefreshListView wraps.
		mAdapter.setListView(listView.getRefreshableView());
		listView.setAdapter(mAdapter);
		
	}
	
	private void init() {
		// 设置PullRefreshListView下拉加载时的上下提示语
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(util.getText(
		this, R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(util.getText(
			this, R.string.listview_header_hint_loading));// 刷新时
		startLabels.setReleaseLabel(util.getText(
		this, R.string.listview_header_hint_loading));

		ILoadingLayout endLabels = listView 
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(util.getText(
			this, R.string.listview_header_hint_loading));
		endLabels.setRefreshingLabel(util.getText(
			this, R.string.listview_header_hint_loading));
		endLabels.setReleaseLabel(util.getText(
			this, R.string.listview_header_hint_loading));

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}
	
	@SuppressLint("WrongConstant")
	public void initDate(List<OriginalModel> lists) {
		// A null list is ignored, so the entries already shown stay; any other list, including an
		// empty one, replaces them.
		if (lists != null) {
			mAdapter.setDate(lists);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	static class resultHandler extends Handler{
		
		 private WeakReference<OriginalUpdateActivity> activityRef;
		
		 public resultHandler(OriginalUpdateActivity activity){
			 activityRef = new WeakReference<OriginalUpdateActivity>(activity);
		 }
		
		 @Override
		 public void handleMessage(Message msg) {
			 OriginalUpdateActivity activity = activityRef.get();
			 // Progress is hidden before the null check, so it goes away even when the activity
			 // has already been collected.
			 util.dismissProgress();
			 if(activity == null){
				 return;
			 }
			if(msg.what == 10012){
				List<OriginalModel> list = (List<OriginalModel>) msg.getData().get("data");
				activity.initDate(list);
			}else{
				String obj = (String) msg.obj;
				// On failure the message is only toasted and the list is left unchanged.
				util.showToast(obj);
			}
			super.handleMessage(msg);
		}
	}
}
