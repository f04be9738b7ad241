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
 * Who may see a profile field: private, public, friends only. The caller sets the actions.
 */
public class InfoPopWindow extends PopupWindow {
	private TextView baomiTv, openTv, onlyfriendTv;

	@SuppressLint("InflateParams")
	public InfoPopWindow(Activity context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_info_layout, null);
		baomiTv = (TextView) view.findViewById(R.id.pop_baomi_tv);
		openTv = (TextView) view.findViewById(R.id.pop_open_tv);
		onlyfriendTv = (TextView) view.findViewById(R.id.pop_onlyfriend_tv);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

	public TextView getBaomiTv() {
		return baomiTv;
	}

	public TextView getOpenTv() {
		return openTv;
	}

	public TextView getOnlyfriendTv() {
		return onlyfriendTv;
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
