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
import com.fenrinor.youyou.utils.util;

/**
 * One-action menu of a long-pressed message or comment: recall or delete. The caller sets the
 * action on getDeleteTv (and may relabel it).
 */
public class DeletePopWindow extends PopupWindow {
	private TextView deleteTv;

	@SuppressLint("InflateParams")
	public DeletePopWindow(Activity context, boolean isRecall) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_delete_layout, null);
		deleteTv = (TextView) view.findViewById(R.id.pop_delete_tv);
		deleteTv.setText(util.getText(context, isRecall ? R.string.recall : R.string.delete));
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

	public TextView getDeleteTv() {
		return deleteTv;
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
