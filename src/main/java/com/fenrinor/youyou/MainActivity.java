package com.fenrinor.youyou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.fragment.ClFragment;
import com.fenrinor.youyou.fragment.ContactFragment;
import com.fenrinor.youyou.fragment.MeFrgment;
import com.fenrinor.youyou.fragment.SecondFragment;
import com.fenrinor.youyou.manager.MyReceiveMessageListener;

import io.rong.imlib.RongIMClient;

/**
 * The main screen: four tabs (chats, contacts, updates, me) above a bottom bar whose first three
 * items carry a count badge. All four fragments are added at once and then shown or hidden, so
 * each exists (and has set its static mContext) before the first IM message arrives.
 */
public class MainActivity extends BaseActivity {
	/** The live instance, read without checks by the fragments and the IM listener. */
	public static MainActivity mContext;
	/** Every incoming IM message sends an empty message here: the chat badge is re-read. */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getUnreadCount();
		}
	};
	private Fragment[] fragments;
	private View[] tabs;
	private TextView[] tabTvs;
	private TextView chatCountTv, friendCountTv, updateCountTv;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		fragments = new Fragment[] { new ClFragment(), new ContactFragment(), new SecondFragment(), new MeFrgment() };
		tabs = new View[] { findViewById(R.id.main_chat_tab), findViewById(R.id.main_contact_tab),
				findViewById(R.id.main_update_tab), findViewById(R.id.main_me_tab) };
		tabTvs = new TextView[] { (TextView) findViewById(R.id.main_chat_tv), (TextView) findViewById(R.id.main_contact_tv),
				(TextView) findViewById(R.id.main_update_tv), (TextView) findViewById(R.id.main_me_tv) };
		chatCountTv = (TextView) findViewById(R.id.main_chat_count_tv);
		friendCountTv = (TextView) findViewById(R.id.main_contact_count_tv);
		updateCountTv = (TextView) findViewById(R.id.main_update_count_tv);
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			transaction.add(R.id.main_content, fragments[i]);
			if (i != current) {
				transaction.hide(fragments[i]);
			}
			tabs[i].setOnClickListener(this);
		}
		transaction.commit();
		setTabColor();
	}

	/**
	 * The fragments' views (and ClFragment.mContext) are made in onStart, so the receive listener,
	 * which reads them unguarded, is set after it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUnreadCount();
	}

	/**
	 * A tap on a tab shows its fragment and refreshes it, also when it is already shown.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				if (i != current) {
					getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[i]).commit();
					current = i;
					setTabColor();
				}
				if (fragments[i] instanceof ClFragment) {
					((ClFragment) fragments[i]).onRefresh();
				} else if (fragments[i] instanceof ContactFragment) {
					((ContactFragment) fragments[i]).onRefresh();
				} else if (fragments[i] instanceof SecondFragment) {
					((SecondFragment) fragments[i]).onRefresh();
				} else {
					((MeFrgment) fragments[i]).onRefresh();
				}
			}
		}
	}

	private void setTabColor() {
		for (int i = 0; i < tabTvs.length; i++) {
			tabTvs[i].setTextColor(getResources().getColor(i == current ? R.color.color19a8b1 : R.color.colorb3bfc3));
		}
	}

	/** Total unread IM messages on the chat tab. */
	public void getUnreadCount() {
		setCount(chatCountTv, RongIMClient.getInstance().getTotalUnreadCount());
	}

	/** Pending friend requests on the contacts tab; 0 hides the badge. */
	public void setFriendCountTv(int count) {
		setCount(friendCountTv, count);
	}

	/** New update messages on the updates tab; 0 hides the badge. */
	public void setUpdateCountTv(int count) {
		setCount(updateCountTv, count);
	}

	@SuppressLint("WrongConstant")
	private void setCount(TextView countTv, int count) {
		countTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		countTv.setText(count > 99 ? "99+" : "" + count);
	}
}
