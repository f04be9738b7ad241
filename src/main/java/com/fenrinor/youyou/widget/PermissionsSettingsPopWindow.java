package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.SecondFragment;
import com.fenrinor.youyou.ui.HotUpdateDetailsActivity;
import com.fenrinor.youyou.ui.MyUpdateActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.ui.UpdateDetailsActivity;
import com.fenrinor.youyou.utils.util;

/**
 * Visibility of one comment: a single action that sets it to showTag ("1" hides it, "2" shows it
 * again). Like updatePopWindow it hands the action to the screen that opened it (its
 * commentstatus, which calls Core.setCommentStatus and reloads), SecondFragment for any other.
 */
public class PermissionsSettingsPopWindow extends PopupWindow {

	@SuppressLint("InflateParams")
	public PermissionsSettingsPopWindow(final Context context, final String commentId, final String showTag) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_delete_layout, null);
		TextView statusTv = (TextView) view.findViewById(R.id.pop_delete_tv);
		statusTv.setText(util.getText(context, "2".equals(showTag) ? R.string.comment_show : R.string.comment_hide));
		statusTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof UpdateDetailsActivity) {
					((UpdateDetailsActivity) context).commentstatus(commentId, showTag);
				} else if (context instanceof HotUpdateDetailsActivity) {
					((HotUpdateDetailsActivity) context).commentstatus(commentId, showTag);
				} else if (context instanceof MyUpdateActivity) {
					((MyUpdateActivity) context).commentstatus(commentId, showTag);
				} else if (context instanceof OtherInfoActivity) {
					((OtherInfoActivity) context).commentstatus(commentId, showTag);
				} else {
					SecondFragment.mContext.commentstatus(commentId, showTag);
				}
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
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
