/*
 * Shows the chat conversation list from RongIMClient and labels each entry with names and avatars
 * from the server's friend and group lists. onResume, onRefresh and any message posted to mHandler
 * each reset isFriend and isCrowd, then start two asynchronous requests through Core. Whichever
 * reply arrives first only raises its own flag, and the second one calls getConversation. The list
 * is therefore rebuilt once per round, after both replies are in, whether they succeeded or not.
 * Tapping a row opens the private or group chat screen, and a long press offers to delete the
 * conversation.
 */
package com.fenrinor.youyou.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.ChatAdapter;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteConversationDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.ChatActivity;
import com.fenrinor.youyou.ui.GroupChatActivity;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.widget.MorePopWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClFragment extends Fragment implements View.OnClickListener {

	private Core mCore;
	private UserAccount userAccount;
	/**
	 * Set in onCreateView to the current instance, so other code can reach the fragment through
	 * this static field.
	 */
	public static ClFragment mContext;
	private ImageView mAddImg;
	private PullToRefreshListView listView;
	private ChatAdapter mAdapter;
	private TextView noDateTv;
	/**
	 * The same instance is handed to ChatAdapter in initviews and passed again through setData.
	 * Clearing it and refilling it here is what changes the rows on screen.
	 */
	private List<Conversation> list = new ArrayList<>();
	private List<GroupResultModel> crowdList = new ArrayList<>();
	/**
	 * The content of the message is ignored: any message starts the same two-request round as
	 * onResume.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isFriend = false;
			isCrowd = false;
			// 第二步
			mCore.getFriendList(userAccount.user_id, userAccount.token, "100", "1", "", new friendHandler(ClFragment.this));
			mCore.getCrowdList(userAccount.user_id, userAccount.token, new crowdListHandler(ClFragment.this));
		};
	};
	private List<FriendModel> friendlist;
	/**
	 * Each flag means that its reply arrived while the other request was still pending. Both are
	 * reset before every round, so a reply left over from an earlier round cannot trigger a
	 * rebuild on its own.
	 */
	private boolean isFriend = false;
	private boolean isCrowd = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_cl, null);
		mContext = ClFragment.this;
		initviews(contentView);
		setListener();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		isFriend = false;
		isCrowd = false;
		// userAccount comes from LoginManager in initviews. If no account is logged in, nothing is
		// requested and the list stays as it is.
		if (userAccount != null) {
			// 第一步
			mCore.getFriendList(userAccount.user_id, userAccount.token, "100", "1", "", new friendHandler(ClFragment.this));
			mCore.getCrowdList(userAccount.user_id, userAccount.token, new crowdListHandler(ClFragment.this));
		}
	}
	/**
	 * Allows one retry when the SDK returns a null list. After that, a null result only updates
	 * the empty-state text.
	 */
	private boolean isFirst = true;
	public void getConversation(){
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@SuppressLint("WrongConstant")
			@Override
			public void onSuccess(final List<Conversation> conversations) {
				// 获取到会话列表；
				// 对conversations中的对象进行处理。
				if(conversations == null){
					if(isFirst){
						getConversation();
						isFirst = false;
					}else {
						if(list.size() > 0){
							noDateTv.setVisibility(View.GONE);
						}else{
							noDateTv.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// The list is rebuilt from scratch, so conversations dropped in this pass
					// disappear from the adapter.
					list.clear();
					if (conversations != null && conversations.size() > 0) {

						for(int i=0;i<conversations.size();i++){
							String otherId = null;
							Conversation mConversation = conversations.get(i);
							boolean isClean = false;
							if(mConversation.getConversationType() == Conversation.ConversationType.PRIVATE){
								// The other party is the target id when the sender is empty or is
								// the logged-in user, and the sender id otherwise.
								if(TextUtils.isEmpty(mConversation.getSenderUserId()) || userAccount.user_id.equals(mConversation.getSenderUserId()))
									otherId = mConversation.getTargetId();
								else
									otherId = mConversation.getSenderUserId();
								// A private conversation starts out marked for clearing. A friend
								// match, an empty friend list, or the id check below keeps it.
								isClean = true;//是否要删除聊天记录
								// A null or empty friend list, for example after a failed request,
								// keeps every private conversation instead of clearing them all.
								if(friendlist != null && friendlist.size() > 0){
									for(int j=0;j<friendlist.size();j++){
										FriendModel model = friendlist.get(j);
										// On a match, the nickname and avatar are copied onto the
										// conversation and also stored through the SDK. The result
										// of that update is ignored.
										if(otherId.equals(model.friend_id)){
											mConversation.setConversationTitle(model.friend_nickname);
											mConversation.setPortraitUrl(model.friend_avatar);
											RongIMClient.getInstance().updateConversationInfo(mConversation.getConversationType(), otherId,model.friend_nickname, model.friend_avatar, new RongIMClient.ResultCallback() {
												@Override
												public void onSuccess(Object o) {

												}

												@Override
												public void onError(RongIMClient.ErrorCode errorCode) {

												}
											});
											isClean = false;
										}
									}
								}else{
									isClean = false;
								}
								// Ids "1" and "2" are kept without a friend match, as long as they
								// have a latest message.
								if((otherId.equals("1") || otherId.equals("2")) && mConversation.getLatestMessage() != null){
									isClean = false;
								}
							}else{
								// Every non-private type is treated as a group: its target id is
								// matched against group_id in crowdList, using the same
								// keep-or-clear rule as friends.
								otherId = mConversation.getTargetId();
								isClean = true;
								if(crowdList != null && crowdList.size() > 0){
									for(int j=0;j<crowdList.size();j++){
										GroupResultModel model = crowdList.get(j);
										if(otherId.equals(model.group_id)){
											mConversation.setConversationTitle(model.group_name);
											mConversation.setPortraitUrl(model.group_avatar);
											RongIMClient.getInstance().updateConversationInfo(mConversation.getConversationType(), otherId,model.group_name, model.group_avatar, new RongIMClient.ResultCallback() {
												@Override
												public void onSuccess(Object o) {

												}

												@Override
												public void onError(RongIMClient.ErrorCode errorCode) {

												}
											});
											isClean = false;
										}
									}
								}else{
									isClean = false;
								}
							}
							// Example: a private conversation with other party "57", checked
							// against a non-empty friend list without "57", ends with isClean
							// true. Its messages are cleared, it is left out of the list, and
							// after the clear succeeds MainActivity refreshes its unread count.
							if(isClean){
								RongIMClient.getInstance().clearMessages(mConversation.getConversationType(), mConversation.getTargetId(),new RongIMClient.ResultCallback<Boolean>() {
									@Override
									public void onSuccess(Boolean aBoolean) {
										MainActivity.mContext.getUnreadCount();
									}

									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {

									}
								});
							}else{
								// Pinned conversations are inserted at index 0, ahead of all
								// others. Among themselves they come out in reverse order: pinned
								// A and then pinned B give [B, A, ...].
								if(mConversation.isTop()){
									list.add(0, mConversation);
								}else{
									list.add(mConversation);
								}
							}

						}
					}

					if(list.size() > 0){
						noDateTv.setVisibility(View.GONE);
					}else{
						noDateTv.setVisibility(View.VISIBLE);
					}
					// The adapter receives the group list as well as the conversations.
					mAdapter.setCrowdList(crowdList);
					mAdapter.setData(list);
					mAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				//获取失败。
			}
		});
	}
	private void setListener() {
		mAddImg.setOnClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
										   int position, long id) {

				// The Conversation is read from the row view's tag stored under the
				// layout_chat_item key, not from the position.
				final Conversation model = (Conversation) itemView.getTag(R.layout.layout_chat_item);


				final DeleteConversationDialog dialog = new DeleteConversationDialog(getActivity());
				dialog.getTvCancel().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});


				dialog.getTvSure().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message clear and the conversation removal are started
						// independently. Only a successful removal reloads the list, through
						// getConversation.
						io.rong.imlib.RongIMClient.getInstance().clearMessages(model.getConversationType(), model.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {

							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {

							}
						});

						io.rong.imlib.RongIMClient.getInstance().removeConversation(model.getConversationType(), model.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {
								getConversation();
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {

							}
						});

						dialog.dismiss();
					}
				});

				dialog.show();

				return true;
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				Intent intent;
				String title = "";
				Conversation conversation = (Conversation)itemView.getTag(R.layout.layout_chat_item);
				// Clearing the unread status is asynchronous. The unread count passed below is
				// read from this Conversation object as it is at tap time.
				cleanMsgStatus(conversation);
				if(conversation.getConversationType() == Conversation.ConversationType.PRIVATE){
					if(TextUtils.isEmpty(conversation.getConversationTitle())){
						// With no stored title, the other party's id is used, chosen by the same
						// sender/target rule as in getConversation.
						if(TextUtils.isEmpty(conversation.getSenderUserId()) || LoginManager.getInstance().getAccount().user_id.equals(conversation.getSenderUserId()))
							title = conversation.getTargetId();
						else
							title = conversation.getSenderUserId();

						// The target id must parse as an integer here, or parseInt throws. For ids
						// up to 2, the title becomes the name in the user info of the latest text
						// message.
						if(Integer.parseInt(conversation.getTargetId()) <= 2){
							MessageContent data = conversation.getLatestMessage();
							if(data instanceof TextMessage){
								TextMessage message=(TextMessage)data;
								title = message.getUserInfo().getName();
							}
						}
					}else{
						title = conversation.getConversationTitle();
					}

					intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userid",conversation.getTargetId());
					intent.putExtra("msg",conversation.getUnreadMessageCount());
					intent.putExtra("title",title);

				}else{
					title = conversation.getConversationTitle();
					intent = new Intent(getActivity(), GroupChatActivity.class);
					intent.putExtra("groupid", conversation.getTargetId());
					intent.putExtra("msg", conversation.getUnreadMessageCount());
					intent.putExtra("title", title);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Clears the unread status of the conversation in the SDK. The callback result is ignored.
	 */
	public void cleanMsgStatus(Conversation mConversation){
		RongIMClient.getInstance().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});
	}

	@SuppressLint("WrongConstant")
	private void initviews(View v) {
		// mCore and userAccount are assigned here, during onCreateView, which runs before onResume
		// or onRefresh uses them.
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		mAdapter = new ChatAdapter(getActivity(),list);
		TextView tv_title = (TextView) v.findViewById(R.id.title_tv);
		tv_title.setText(getResources().getString(R.string.chat));
		ImageView back = (ImageView) v.findViewById(R.id.title_back_img);
		back.setVisibility(View.GONE);
		mAddImg = (ImageView) v.findViewById(R.id.title_add_img);
		mAddImg.setVisibility(View.VISIBLE);
		listView = (PullToRefreshListView) v.findViewById(R.id.listview);
		// Pull-to-refresh is disabled, so reloads happen only through onResume, onRefresh,
		// mHandler or a deletion.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		init();
		listView.setAdapter(mAdapter);
		noDateTv = (TextView) v.findViewById(R.id.no_date_tv);
	}


	/**
	 * Holds the fragment weakly, so a pending request does not keep it alive. The progress
	 * indicator is dismissed even when the fragment is already gone.
	 */
	static class friendHandler extends Handler {

		private WeakReference<ClFragment> fragmentRef;
		public friendHandler(ClFragment mFragment){
			fragmentRef = new WeakReference<ClFragment>(mFragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ClFragment fragment = fragmentRef.get();
			util.dismissProgress();
			if(fragment == null){
				return;
			}
			switch (msg.what) {
			// On what 10012, the bundle's "data" list replaces friendlist. Any other code leaves
			// the previous friendlist in place but still counts as an arrival.
			case 10012:
				fragment.friendlist = (List<FriendModel>) msg.getData().get("data");
				if(fragment.isCrowd){
					fragment.getConversation();
				}else{
					fragment.isFriend = true;
				}
				break;
			default:
				String data = (String) msg.obj;
				if(fragment.isCrowd){
					fragment.getConversation();
				}else{
					fragment.isFriend = true;
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Mirrors friendHandler for the group list: it stores crowdList and coordinates through the
	 * same pair of flags.
	 */
	static class crowdListHandler extends Handler {

		private WeakReference<ClFragment> fragmentRef;
		public crowdListHandler(ClFragment mFragment){
			fragmentRef = new WeakReference<ClFragment>(mFragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ClFragment fragment = fragmentRef.get();
			util.dismissProgress();
			if(fragment == null){
				return;
			}
			switch (msg.what) {
			case 10012:
				// If the bundle has no "data" entry, crowdList becomes null, which getConversation
				// handles as an empty list and keeps every group conversation.
				fragment.crowdList = (List<GroupResultModel>) msg.getData().get("data");
				if(fragment.isFriend){
					fragment.getConversation();
				}else{
					fragment.isCrowd = true;
				}
				break;
			default:
				String data = (String) msg.obj;
				if(fragment.isFriend){
					fragment.getConversation();
				}else{
					fragment.isCrowd = true;
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Same round as onResume, but without the null check, so userAccount must already be set.
	 */
	public void onRefresh() {
		isFriend = false;
		isCrowd = false;
		// 第一步
		mCore.getFriendList(userAccount.user_id, userAccount.token, "100", "1", "", new friendHandler(this));
		mCore.getCrowdList(userAccount.user_id, userAccount.token, new crowdListHandler(this));
	}

	/**
	 * Sets the same loading string as the pull, refreshing and release labels for both the header
	 * and the footer.
	 */
	private void init() {
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(util.getText(getActivity(), R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		startLabels.setReleaseLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		endLabels.setRefreshingLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));// 刷新时
		endLabels.setReleaseLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
	}

	/**
	 * A tap on the add icon opens a MorePopWindow anchored to that icon.
	 */
	@Override
	public void onClick(View v) {
		if (v == mAddImg) {
			MorePopWindow popwindow = new MorePopWindow(getActivity());
			popwindow.showPopupWindow(mAddImg);
		}
	}
}
