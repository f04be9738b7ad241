package com.fenrinor.youyou.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * What the menus share, as TimePopWindow does it: a drop-down of its content's size that an
 * outside touch dismisses, shown and hidden by showPopupWindow.
 */
public class MenuPopWindow extends PopupWindow {

	public MenuPopWindow(View contentView) {
		super(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		this.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0));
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
