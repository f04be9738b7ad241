/*
 * Shows the user's friend groups in a paged pull-up list and lets each tap toggle a group's
 * selection, turning that group's members into members of the host MassMsgOneActivity. Group pages
 * come from Core.getFriendGroupList and reach setData through groupHandler. A tap flips the
 * group's set_id in selectList at once and asks Core.getFriendGroupNumber for its members;
 * numberListHandler then passes them to setmemData, or undoes the flip on failure. Both handlers
 * hold the fragment weakly, so a reply arriving after the fragment is gone only hides the progress
 * dialog.
 */
package com.fenrinor.youyou.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fenrinor.youyou.Adapter.SelectZuAdapter;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.GroupModel;
import com.fenrinor.youyou.model.MemberModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.MassMsgOneActivity;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class subZuFragment extends Fragment {
	private PullToRefreshListView mListView;
	private SelectZuAdapter mAdapter;
	private UserAccount userAccount;
	/**
	 * Handed to the adapter in initviews and passed again through setDate after each change, so
	 * rows shown follow this list.
	 */
	private List<GroupModel> mList = new ArrayList<GroupModel>();
	private Core mCore;
	/**
	 * Page numbers start at 1 and are sent as strings. A pull-up increments page before the
	 * request, and groupHandler decrements it on failure.
	 */
	private int page = 1,page_size = 20;
	/**
	 * The set_id of every group currently toggled on. It is changed before the member request
	 * returns and restored by numberListHandler if that request fails.
	 */
	private List<String> selectList = new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_contact, null);
		// initviews must run first, since it assigns mCore, userAccount and mListView, which the
		// listeners and the request below use.
		initviews(view);
		setListener();
		// Fields outlive a recreated fragment view, so without this reset the first page would be
		// appended again after the old rows.
		page = 1;
		mList.clear();
		util.showProgress();
		mCore.getFriendGroupList(userAccount.user_id, userAccount.token, page_size+"",page+"", new groupHandler(this));
		return view;
	}
	private void setListener(){
	    mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
									long arg3) {
				// The group comes from the row view's tag stored under key
				// R.layout.item_zu_layout, not from the click position.
				GroupModel model = (GroupModel) v.getTag(R.layout.item_zu_layout);
				util.showProgress();
				// Example: the first tap on a group with set_id "7" adds "7" and asks for its
				// members to be added; the next tap removes "7" and asks for them to be removed.
				if(!selectList.contains(model.set_id)){
					selectList.add(model.set_id);
					mCore.getFriendGroupNumber(userAccount.user_id, userAccount.token, model.set_id, new numberListHandler(subZuFragment.this,true,model.set_id));
				}else{
					selectList.remove(model.set_id);
					mCore.getFriendGroupNumber(userAccount.user_id, userAccount.token, model.set_id, new numberListHandler(subZuFragment.this,false,model.set_id));
				}
				// The adapter is refreshed before the reply so the selection mark changes at once.
				mAdapter.setDate(mList,selectList);
				mAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				mList.clear();
				mAdapter.notifyDataSetChanged();
				util.showProgress();
				mCore.getFriendGroupList(userAccount.user_id, userAccount.token, page_size+"",page+"", new groupHandler(subZuFragment.this));
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request; a failed load takes it back in groupHandler.
				page ++;
				util.showProgress();
				mCore.getFriendGroupList(userAccount.user_id, userAccount.token, page_size+"",page+"", new groupHandler(subZuFragment.this));

			}
		});
	}
	public void onRefresh(){
		
	}
	@SuppressLint("WrongConstant")
	private void initviews( View view) {
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		mAdapter = new SelectZuAdapter(getActivity(), mList);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// Only pull-from-end is enabled here, so further pages load by pulling up; setData later
		// switches it off when a page comes back short.
		mListView.setMode(Mode.PULL_FROM_END);
		init();
		mListView.setAdapter(mAdapter);
		view.findViewById(R.id.line).setVisibility(View.VISIBLE);
	}

	private void init(){
		// 设置下拉刷新文本
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 释放时
        
        // 设置上拉加载文本
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 刷新时
        endLabels.setReleaseLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 释放时
	
	}

	static class groupHandler extends Handler
	{
	    private WeakReference<subZuFragment> yiref;
	    public groupHandler(subZuFragment fragment)
	    {
	    	yiref = new WeakReference<subZuFragment>(fragment);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	    	subZuFragment fragment = yiref.get();
	    	// Dismissed before the null check so the progress dialog closes even when the fragment
	    	// is gone.
	    	util.dismissProgress();
	        if(fragment == null){
	            return;
	        }
	        // Ends the pull indicator whatever the result.
	        fragment.mListView.onRefreshComplete();
	        // A what of 10012 is handled as success, with the page in the Bundle under "data"; any
	        // other value is an error, with its text in obj.
	        if(msg.what == 10012){
	           List<GroupModel> accounts = (List<GroupModel>) msg.getData().get("data");
	           fragment.setData(accounts);
	        } else {
	            String errorMsg = (String)msg.obj;
	            // Example: a pull-up moved page from 1 to 2 and the load failed; page goes back to
	            // 1, so the next pull-up asks for page 2 again.
	            if(fragment.page > 1){
	                fragment.page --;
	            }
	            fragment.setData(null);
	            util.showToast(errorMsg);
	        }
	        super.handleMessage(msg);
	    }
	}
	@SuppressLint("WrongConstant")
	public void setData(List<GroupModel> list){
		// Appends the page. A null or empty page leaves loaded rows alone and hides the list only
		// when nothing was ever loaded; an empty page ends paging.
		if(list != null && list.size() > 0){
			mList.addAll(list);
			if(mList.size() > 0){
				mAdapter.setDate(mList,selectList);
				mAdapter.notifyDataSetChanged();
			}
			// With page_size 20, a page of 13 is the last one and pulling stops. A full page of 20
			// keeps pulling on, and the next page then comes back empty and stops it.
			if(list.size() < page_size){
				mListView.setMode(Mode.DISABLED);
			}else{
				mListView.setMode(Mode.PULL_FROM_END);
			}
			mListView.setVisibility(View.VISIBLE);
		}else if(mList.size() == 0){
			mListView.setVisibility(View.GONE);
			mListView.setMode(Mode.DISABLED);
		}else if(list != null){
			mListView.setMode(Mode.DISABLED);
		}
	}
	@SuppressLint("WrongConstant")
	public void setmemData(List<FriendModel> list,boolean bool){
		if(bool)
		{
		if(list != null && list.size() > 0){
			for(int i = 0;i<list.size();i++){
				FriendModel model = list.get(i);
				MemberModel memModel = new MemberModel();
				memModel.headUrl = model.avatar;
				memModel.user_id = model.user_id;
				((MassMsgOneActivity)getActivity()).addMember(memModel);
			}
		}
	}else{
		if(list != null && list.size() > 0){
			for(int i = 0;i<list.size();i++){
				FriendModel model = list.get(i);
				MemberModel memModel = new MemberModel();
				memModel.headUrl = model.avatar;
				memModel.user_id = model.user_id;
				((MassMsgOneActivity)getActivity()).remove(memModel);
			}
		}
	}
	}

	/**
	 * Carries the toggle direction and set_id of one tap so that a failed reply can undo that
	 * tap's change to selectList.
	 */
	static class numberListHandler extends Handler
	{
	    private WeakReference<subZuFragment> yiref;
		private boolean bool;
		private String setId;
	    public numberListHandler(subZuFragment fragment,boolean bool,String setId)
	    {
	    	yiref = new WeakReference<subZuFragment>(fragment);
			this.bool =bool;
			this.setId = setId;
	    }
		@Override
		public void handleMessage(Message msg){
	    	subZuFragment fragment = yiref.get();
	    	util.dismissProgress();
			if(fragment == null){
				return;
			}
			if(msg.what == 10012){
				List<FriendModel> accounts = (List<FriendModel>) msg.getData().get("data");
				fragment.setmemData(accounts,bool);
			} else {
				String errorMsg = (String)msg.obj;
				// The tap's flip is taken back, as no member was added or removed.
				if(bool){
					fragment.selectList.remove(setId);
				}else if(!fragment.selectList.contains(setId)){
					// Re-added only if absent, since a later tap on the same group may have put it
					// back already.
					fragment.selectList.add(setId);
				}
				fragment.mAdapter.setDate(fragment.mList,fragment.selectList);
				fragment.mAdapter.notifyDataSetChanged();
				util.showToast(errorMsg);
			}
			super.handleMessage(msg);
		}
	}
}
