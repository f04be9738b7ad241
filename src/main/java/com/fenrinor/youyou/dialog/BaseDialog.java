package com.fenrinor.youyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenrinor.youyou.R;

/**
 * Base of the app's dialogs, on the CustomDialog style unless a theme is given.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * @param size    window width as a share of the screen width, e.g. 0.8f
	 * @param gravity where the window sits, e.g. Gravity.BOTTOM
	 */
	public BaseDialog(Context context, float size, int gravity) {
		super(context, R.style.CustomDialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * size);
		lp.gravity = gravity;
		getWindow().setAttributes(lp);
	}

	/** Called after show(): the window takes the whole screen width. */
	public void setFullScreenWidth() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}
}
