/*
 * Each of the two rows opens its own screen from the activity and then closes the menu; which
 * screen opens is decided by comparing the clicked view with the stored group row.
 */
package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.ui.GroupListActivity;
import com.fenrinor.youyou.ui.ZuActivity;

/**
 * The contacts tab's menu: my group chats and my friend sets.
 */
public class ContactPopWindow extends MenuPopWindow implements View.OnClickListener {
	private Activity mContext;
	private View groupTv, zuTv;

	@SuppressLint("InflateParams")
	public ContactPopWindow(Activity context) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_contact_layout, null));
		this.mContext = context;
		View view = getContentView();
		groupTv = view.findViewById(R.id.contact_group_tv);
		zuTv = view.findViewById(R.id.contact_zu_tv);
		groupTv.setOnClickListener(this);
		zuTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than groupTv opens ZuActivity, so only the two rows should get this
		// listener.
		mContext.startActivity(new Intent(mContext, v == groupTv ? GroupListActivity.class : ZuActivity.class));
		dismiss();
	}
}
