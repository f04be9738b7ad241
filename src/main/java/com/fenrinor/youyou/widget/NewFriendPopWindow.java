package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrinor.youyou.R;

/**
 * Menu of a friend request: block or ignore. The caller sets the actions.
 */
public class NewFriendPopWindow extends PopupWindow {
	private TextView pbTv, hlTv;

	@SuppressLint("InflateParams")
	public NewFriendPopWindow(Activity context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_newfriend_layout, null);
		pbTv = (TextView) view.findViewById(R.id.pop_pb_tv);
		hlTv = (TextView) view.findViewById(R.id.pop_hl_tv);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

	public TextView getPbTv() {
		return pbTv;
	}

	public TextView getHlTv() {
		return hlTv;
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
