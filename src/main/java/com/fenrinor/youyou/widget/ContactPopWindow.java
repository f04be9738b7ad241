package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.ui.GroupListActivity;
import com.fenrinor.youyou.ui.ZuActivity;

/**
 * The contacts tab's menu: my group chats and my friend sets.
 */
public class ContactPopWindow extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	private View groupTv, zuTv;

	@SuppressLint("InflateParams")
	public ContactPopWindow(Activity context) {
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_contact_layout, null);
		groupTv = view.findViewById(R.id.contact_group_tv);
		zuTv = view.findViewById(R.id.contact_zu_tv);
		groupTv.setOnClickListener(this);
		zuTv.setOnClickListener(this);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View v) {
		mContext.startActivity(new Intent(mContext, v == groupTv ? GroupListActivity.class : ZuActivity.class));
		dismiss();
	}

	/**
	 * Toggle: a second call while showing dismisses instead of showing again.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
