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
 * Female / male / all choice of the filter screens (also relabelled for the nearby visibility).
 * The caller sets the actions on the three rows.
 */
public class GenderPopWindow extends PopupWindow {
	private TextView woman, man, all;

	@SuppressLint("InflateParams")
	public GenderPopWindow(Activity context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_gender_layout, null);
		woman = (TextView) view.findViewById(R.id.pop_woman_tv);
		man = (TextView) view.findViewById(R.id.pop_man_tv);
		all = (TextView) view.findViewById(R.id.pop_all_tv);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

	public TextView getWoman() {
		return woman;
	}

	public TextView getMan() {
		return man;
	}

	public TextView getAll() {
		return all;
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
