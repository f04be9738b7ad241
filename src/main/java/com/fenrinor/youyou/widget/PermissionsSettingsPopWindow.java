package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
public class PermissionsSettingsPopWindow extends MenuPopWindow {

	@SuppressLint("InflateParams")
	public PermissionsSettingsPopWindow(final Context context, final String commentId, final String showTag) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_delete_layout, null));
		View view = getContentView();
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
	}
}
