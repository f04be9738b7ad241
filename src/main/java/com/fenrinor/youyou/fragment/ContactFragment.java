/*
 * Shows the logged-in user's friends with an alphabetical side index, a badge for pending
 * invitations and friend suggestions from the phone book, and handles inviting and deleting
 * friends. onResume and onRefresh send three requests through Core: a paged friend list, the
 * invitation count and, when util.checkcontact allows, a search using phone numbers from
 * GetContactList. Each request gets its own static Handler that holds the fragment only weakly. A
 * reply with what 10012 takes the success branch, and any other reply shows msg.obj as a toast.
 * The friend list, the page counter and the pull-to-refresh mode are shared state that setData and
 * the handlers update together.
 */
package com.fenrinor.youyou.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.AddFriendAdapter;
import com.fenrinor.youyou.Adapter.ContactAdapter;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.PhoneModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.AddFriendActivity;
import com.fenrinor.youyou.ui.NewFriendsActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.utils.GetContactList;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.MyListView;
import com.fenrinor.youyou.widget.ContactPopWindow;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class ContactFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set to this fragment in onCreateView; the list item click listeners start activities through
	 * this field.
	 */
	public static ContactFragment mContext;
	/**
	 * Holds every page of friends loaded since the last reset; both adapters are built over this
	 * same list instance.
	 */
	private List<FriendModel> mList;
	private MyListView mFriendListview;
	private MyListView mAddListView;
	private PullToRefreshScrollView mScroll;
	private ListView mRightListView;
	private ContactAdapter mAdapter;
	private AddFriendAdapter mAddFriendAdapter;
	private Core mCore;
	private UserAccount userAccount;
	private LinearLayout newFriendLayout, addFriendLayout;
	/**
	 * Page number sent with the next friend request; reset to 1 on a full reload, raised on
	 * pull-up and lowered again by friendHandler when that page fails.
	 */
	private int page = 1;
	/**
	 * Page length sent to the server; setData treats a reply with fewer entries as the last page.
	 */
	private int page_size = 20;
	private ImageView mAddImg;
	public List<PhoneModel> phoneModelList = new ArrayList<PhoneModel>();
	private GetContactList getContactList;
	/**
	 * Phone numbers last read from GetContactList; addfriendHandler reuses them to repeat the
	 * search after an invite.
	 */
	private List<String> phoneList = new ArrayList<String>();
	private LinearLayout mLayout, mAddLayout;
	private TextView mNoDataTv;
	private Dialog dialog;
	private List<FriendModel> friendList;
	private TextView mNewFriendCountTv;
	private boolean isfirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this;
		View mView = inflater.inflate(R.layout.fragment_contact, null);
		initviews(mView);
		onListener();
		return mView;
	}

	/**
	 * Reloads from page 1: the list view is hidden and mList emptied before the request, and
	 * setData shows the view again when friendHandler delivers the reply. Does nothing when no
	 * account is logged in.
	 */
	@SuppressLint("WrongConstant")
	public void getFriendList() {
		if (userAccount != null) {
			mFriendListview.setVisibility(View.GONE);
			page = 1;
			mList.clear();
			util.showProgress();
			mCore.getFriendList(userAccount.user_id, userAccount.token,
					page_size + "", page + "", "1", new friendHandler(this));
		}
	}

	/**
	 * Receives friend-list replies; because the fragment is held weakly it can be collected while
	 * a request is pending, and the reply is then dropped.
	 */
	static class friendHandler extends Handler {
		private WeakReference<ContactFragment> yiref;

		public friendHandler(ContactFragment contactFragment) {
			yiref = new WeakReference<ContactFragment>(contactFragment);
		}

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			ContactFragment contactFragment = yiref.get();
			if (contactFragment == null) {
				return;
			}
			// Ends the pull-to-refresh indicator on both success and failure.
			contactFragment.mScroll.onRefreshComplete();
			String msgString = null;
			// On success the page arrives as a List under bundle key "data" and setData appends
			// it.
			if (msg.what == 10012) {
				@SuppressWarnings("unchecked")
				List<FriendModel> list = (List<FriendModel>) msg.getData().get(
						"data");
				contactFragment.setData(list);
			} else {
				msgString = (String) msg.obj;
				// Rolls the counter back so the next pull-up asks for the failed page again, e.g.
				// page 3 fails, page becomes 2, and the next pull-up requests 3 again.
				if (contactFragment.page > 1) {
					contactFragment.page = contactFragment.page - 1;
				}
				// With null, setData keeps whatever is already in mList and only refreshes the
				// adapter when mList is empty.
				contactFragment.setData(null);
				util.showToast(msgString);
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Requests the number of pending friend invitations; inviteFriendHandler updates both the
	 * badge on MainActivity and this fragment's counter.
	 */
	public void getNewFriendList() {
		mCore.getInventNum(userAccount.user_id, userAccount.token,
				new inviteFriendHandler(this));
	}

	static class inviteFriendHandler extends Handler {
		@SuppressWarnings("unused")
		private WeakReference<ContactFragment> yiref;

		public inviteFriendHandler(ContactFragment contactFragment) {
			yiref = new WeakReference<ContactFragment>(contactFragment);
		}

		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(Message msg) {
			ContactFragment contactFragment = yiref.get();
			if (contactFragment == null) {
				return;
			}
			String msgString = null;
			if (msg.what == 10012) {
				// The count arrives as a string. A positive value is shown in both badges, while
				// zero, a negative value or an empty string sets the MainActivity badge to 0 and
				// hides the local one.
				String count = msg.getData().getString("data");
				if (!TextUtils.isEmpty(count)) {
					if (Integer.parseInt(count) > 0) {
						MainActivity.mContext.setFriendCountTv(Integer
								.parseInt(count));
						contactFragment.mNewFriendCountTv
								.setVisibility(View.VISIBLE);
						contactFragment.mNewFriendCountTv.setText(""
								+ Integer.parseInt(count));
					} else {
						MainActivity.mContext.setFriendCountTv(0);
						contactFragment.mNewFriendCountTv
								.setVisibility(View.GONE);
					}

				} else {
					MainActivity.mContext.setFriendCountTv(0);
					contactFragment.mNewFriendCountTv.setVisibility(View.GONE);
				}
			} else {
				msgString = (String) msg.obj;
				util.showToast(msgString);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list, the invitation count and the contact
		// suggestions are fetched again each time.
		getFriendList();
		getNewFriendList();
		// The phone-book search runs only when util.checkcontact approves; any exception while
		// reading contacts is printed and the search is skipped.
		if (util.checkcontact(getActivity())) {

			try {
				phoneList = getContactList.getphoneList();
				if (phoneList != null && phoneList.size() > 0) {
					mCore.searchFriend(userAccount.user_id, userAccount.token,
							phoneList, "1", new searchfriendHandler(this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passed to GetContactList in initviews; a message with what 1 reads the phone numbers again
	 * and repeats the friend search, the same steps onResume takes.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				phoneList = getContactList.getphoneList();
				if (phoneList != null && phoneList.size() > 0) {
					mCore.searchFriend(userAccount.user_id, userAccount.token,
							phoneList, "1", new searchfriendHandler(
									ContactFragment.this));
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Wires the click, item and refresh listeners; it reads the fields that initviews sets, so it
	 * must run after initviews.
	 */
	private void onListener() {
		mAddImg.setOnClickListener(this);
		addFriendLayout.setOnClickListener(this);
		newFriendLayout.setOnClickListener(this);
		mLayout.setOnClickListener(this);
		mAddListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Each row carries its FriendModel as a view tag keyed by the row layout id; a
				// suggestion row opens the profile by user_id.
				FriendModel model = (FriendModel) paramView
						.getTag(R.layout.item_contact_layout);
				Intent mIntent = new Intent(getActivity(),
						OtherInfoActivity.class);
				mIntent.putExtra("user_id", model.user_id);
				mContext.startActivity(mIntent);
			}
		});
		mFriendListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				FriendModel model = (FriendModel) paramView
						.getTag(R.layout.item_contact_layout);
				Intent mIntent = new Intent(getActivity(),
						OtherInfoActivity.class);
				// A friend row opens the profile by friend_id instead.
				mIntent.putExtra("user_id", model.friend_id);
				mContext.startActivity(mIntent);
			}
		});
		mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// The index rows hold the keys from getSortkeys; ContactAdapter maps the key's
				// first char to the position of the first friend row in that section.
				String key = (String) paramAdapterView
						.getItemAtPosition(paramInt);
				int jumpPos = mAdapter.getPositionForSection(key.charAt(0));
				mFriendListview.setSelectionFromTop(jumpPos, 0);
				// Scroll target in pixels derived from the row index, e.g. jumpPos 3 gives 350 + 3
				// * 220 = 1010. The outer ScrollView does the visible scrolling, and it is posted
				// so it runs after the current click has been handled.
				final int tagePositon = 350 + (jumpPos * 220);
				mScroll.post(new Runnable() {

					@Override
					public void run() {
						((ScrollView) mScroll.getRefreshableView())
								.smoothScrollTo(0, tagePositon);
					}
				});
			}
		});
		mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> arg0) {
				// Pull-down restarts paging at page 1 without hiding the list, unlike
				// getFriendList.
				page = 1;
				mList.clear();
				util.showProgress();
				mCore.getFriendList(userAccount.user_id, userAccount.token,
						page_size + "", page + "", "1", new friendHandler(
								ContactFragment.this));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> arg0) {
				// Pull-up moves to the next page and appends it; friendHandler undoes the
				// increment if the request fails.
				page = page + 1;
				util.showProgress();
				mCore.getFriendList(userAccount.user_id, userAccount.token,
						page_size + "", page + "", "1", new friendHandler(
								ContactFragment.this));
			}
		});
	}

	/**
	 * Gets the singletons and the account, builds the adapters and finds the views. mScroll must
	 * be found before init() sets its labels, and each adapter exists before it is attached.
	 */
	@SuppressLint("WrongConstant")
	private void initviews(View mView) {
		mCore = Core.getInstance();
		userAccount = LoginManager.getInstance().getAccount();
		getContactList = GetContactList.getInstance(getActivity(), mHandler);
		mList = new ArrayList<FriendModel>();
		friendList = new ArrayList<FriendModel>();
		mAdapter = new ContactAdapter(getActivity(), mList);
		mAddFriendAdapter = new AddFriendAdapter(getActivity(), mList);
		((TextView) mView.findViewById(R.id.title_tv)).setText(getResources()
				.getString(R.string.contact));
		((ImageView) mView.findViewById(R.id.title_back_img))
				.setVisibility(View.GONE);
		mAddImg = (ImageView) mView.findViewById(R.id.title_tuanxunlu_img);
		mAddImg.setVisibility(View.VISIBLE);
		addFriendLayout = (LinearLayout) mView
				.findViewById(R.id.contact_add_friend_layout);
		mScroll = (PullToRefreshScrollView) mView
				.findViewById(R.id.zixun_myScroll);
		// Starts in pull-up-only mode; setData later switches the mode after each reply.
		mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		init();
		newFriendLayout = (LinearLayout) mView
				.findViewById(R.id.contact_new_friend_layout);
		mNewFriendCountTv = (TextView) mView
				.findViewById(R.id.contact_new_friend_count_tv);
		mFriendListview = (MyListView) mView
				.findViewById(R.id.contact_friend_listview);
		mFriendListview.setAdapter(mAdapter);
		mRightListView = (MyListView) mView
				.findViewById(R.id.contact_right_friend_listview);
		mLayout = (LinearLayout) mView.findViewById(R.id.layout);
		mAddLayout = (LinearLayout) mView.findViewById(R.id.contact_add_layout);
		mAddListView = (MyListView) mView
				.findViewById(R.id.contact_add_friend_listview);
		mAddListView.setAdapter(mAddFriendAdapter);
	}

	/**
	 * Public entry that repeats the same requests onResume makes.
	 */
	public void onRefresh() {
		getFriendList();
		getNewFriendList();
		if (util.checkcontact(getActivity())) {
			try {
				phoneList = getContactList.getphoneList();
				if (phoneList != null && phoneList.size() > 0) {
					mCore.searchFriend(userAccount.user_id, userAccount.token,
							phoneList, "1", new searchfriendHandler(this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the same loading text for the pull, refreshing and release states on both the start
	 * (true, false) and end (false, true) indicators.
	 */
	private void init() {
		ILoadingLayout startLabels = mScroll.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		startLabels.setRefreshingLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		startLabels.setReleaseLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		ILoadingLayout endLabels = mScroll.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		endLabels.setRefreshingLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
		endLabels.setReleaseLabel(util.getText(getActivity(),
				R.string.listview_header_hint_loading));
	}

	@Override
	public void onClick(View paramView) {
		// Dispatches by comparing identity against the stored views; a tap on mLayout is taken
		// with no action.
		if (paramView == mAddImg) {
			new ContactPopWindow(getActivity()).showPopupWindow(mAddImg);
		} else if (paramView == newFriendLayout) {
			startActivity(new Intent(getActivity(), NewFriendsActivity.class));
		} else if (paramView == mLayout) {
			;
		} else if (paramView == addFriendLayout) {
			startActivity(new Intent(getActivity(), AddFriendActivity.class));
		}
	}

	/**
	 * 获取好友昵称首字母（按abc排序）
	 * 
	 * @return
	 */
	public List<String> getSortkeys() {
		// TreeSet drops duplicates and orders the keys by natural String order, e.g. first
		// characters B, A, B give [A, B].
		TreeSet<String> sortStrings = new TreeSet<String>();
		for (int i = 0; i < mList.size(); i++) {
			sortStrings.add(util.getFirstChar(mList.get(i).friend_nickname));
		}
		return new ArrayList<String>(sortStrings);
	}

	@SuppressLint("WrongConstant")
	public void setData(List<FriendModel> list) {
		if (list != null && list.size() > 0) {
			Collections.sort(list);
			mList.addAll(list);
			if (mList.size() > 0) {
				mAdapter.setDate(mList);
				mAdapter.notifyDataSetChanged();
				// The index adapter is rebuilt from all of mList after every page, so first
				// letters from the new page appear.
				AbcSelectAdapter mAbcSelectAdapter = new AbcSelectAdapter(
						getSortkeys());
				mRightListView.setAdapter(mAbcSelectAdapter);
			}
			// A short page marks the end, e.g. with page_size 20 a reply of 12 disables further
			// pull-up, while a reply of exactly 20 keeps it enabled.
			if (list.size() < page_size) {
				mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		} else if (list != null || mList.size() == 0) {
			mAdapter.setDate(mList);
			mAdapter.notifyDataSetChanged();
			mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// Shows the list again in every case and closes the progress dialog that the request
		// opened.
		mFriendListview.setVisibility(View.VISIBLE);
		util.dismissProgress();
	}

	/**
	 * Feeds the side index with the keys from getSortkeys; getView inflates a new row each time
	 * and does not reuse convertView.
	 */
	class AbcSelectAdapter extends BaseAdapter {
		private List<String> sortkeys;

		public AbcSelectAdapter(List<String> sortkeys) {
			this.sortkeys = sortkeys;
		}

		public void setDate(List<String> sortkeys) {
			this.sortkeys = sortkeys;
		}

		@Override
		public int getCount() {
			return sortkeys.size();
		}

		@Override
		public Object getItem(int position) {
			return sortkeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View abc_view = View.inflate(getActivity(), R.layout.item_abc, null);
			((TextView) abc_view.findViewById(R.id.abc_tv)).setText(sortkeys
					.get(position));
			return abc_view;
		}

	}

	/**
	 * 查找好友回调
	 * 
	 */
	static class searchfriendHandler extends Handler {
		private WeakReference<ContactFragment> yiref;

		public searchfriendHandler(ContactFragment contactFragment) {
			yiref = new WeakReference<ContactFragment>(contactFragment);
		}

		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(Message msg) {
			ContactFragment contactFragment = yiref.get();
			if (contactFragment == null) {
				return;
			}
			String msgString = null;
			// A non-empty match list shows the suggestion section and gives the adapter the phone
			// entries from GetContactList; an empty list or a failure hides the section.
			if (msg.what == 10012) {
				ArrayList<FriendModel> friendList = (ArrayList<FriendModel>) msg
						.getData().get("data");
				if (friendList != null && friendList.size() > 0) {
					contactFragment.mAddLayout.setVisibility(View.VISIBLE);
					contactFragment.mAddFriendAdapter.setDate(friendList);
					contactFragment.mAddFriendAdapter
							.setPhoneModelList(contactFragment.getContactList
									.getPhoneModelList());
					contactFragment.mAddFriendAdapter.notifyDataSetChanged();
				} else {
					contactFragment.mAddLayout.setVisibility(View.GONE);
				}
			} else {
				contactFragment.mAddLayout.setVisibility(View.GONE);
				msgString = (String) msg.obj;
				util.showToast(msgString);
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 添加好友
	 * 
	 * @param mobile
	 */
	public void addFriend(String mobile) {
		// Sends an invitation to the mobile number with a fixed "from contact" note; on success
		// addfriendHandler refreshes the suggestions.
		util.showProgress();
		mCore.friendInvite(userAccount.user_id, userAccount.token, mobile,
				util.getText(getActivity(), R.string.from_contact),
				new addfriendHandler(this));
	}

	/**
	 * 删除好友
	 * @param mobile
	 */
	public void deleteFriend(String mobile){
		util.showProgress();
		// Uses addfriendHandler as well, so a successful removal also repeats the phone-book
		// search.
		mCore.deleteMobileFriend(userAccount.user_id, userAccount.token, mobile, new addfriendHandler(this));
	}
	/**
	 * 删除好友确认对话框
	 * 
	 * @param model
	 */
	public void createAddGroupDialog(final FriendModel model) {
		// Builds a confirmation dialog whose confirm button sends a delete for model.friend_id; on
		// success deleteHandler reloads the list. Both buttons dismiss the dialog stored in the
		// field.
		View localView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_freeze_dialog, null);
		dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.setContentView(localView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		dialog.show();
		((TextView) localView.findViewById(R.id.freeze_context_tv))
				.setText(util.getText(getActivity(), R.string.dywd));
		localView.findViewById(R.id.freeze_cancel_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						dialog.dismiss();
					}
				});
		localView.findViewById(R.id.freeze_sure_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						util.showProgress();
						mCore.deleteFriend(userAccount.user_id,
								userAccount.token, model.friend_id,
								new deleteHandler(ContactFragment.this));
						dialog.dismiss();
					}
				});
		// The width is applied after show() by writing the window attributes back, e.g. a display
		// 1080 pixels wide gives a dialog 972 pixels wide.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
	}

	static class deleteHandler extends Handler {
		private WeakReference<ContactFragment> yiref;

		public deleteHandler(ContactFragment contactFragment) {
			yiref = new WeakReference<ContactFragment>(contactFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactFragment contactFragment = yiref.get();
			// Progress is dismissed before the null check so the dialog closes even when the
			// fragment is gone.
			util.dismissProgress();
			if (contactFragment == null) {
				return;
			}
			String msgString = null;
			if (msg.what == 10012) {
				// A successful delete reloads the whole list from page 1.
				contactFragment.getFriendList();
			} else {
				msgString = (String) msg.obj;
				util.showToast(msgString);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 添加好友回调
	 * 
	 */
	static class addfriendHandler extends Handler {
		private WeakReference<ContactFragment> yiref;

		public addfriendHandler(ContactFragment contactFragment) {
			yiref = new WeakReference<ContactFragment>(contactFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactFragment contactFragment = yiref.get();
			util.dismissProgress();
			if (contactFragment == null) {
				return;
			}
			String msgString = null;
			if (msg.what == 10012) {
				// After a successful invite the search runs again with the stored phoneList to
				// refresh the suggestions.
				contactFragment.mCore.searchFriend(
						contactFragment.userAccount.user_id,
						contactFragment.userAccount.token,
						contactFragment.phoneList, "1",
						new searchfriendHandler(contactFragment));
			} else {
				msgString = (String) msg.obj;
				util.showToast(msgString);
			}
			super.handleMessage(msg);
		}

	}
}
