package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.utils.util;

/**
 * One-action menu of a long-pressed message or comment: recall or delete. The caller sets the
 * action on getDeleteTv (and may relabel it).
 */
public class DeletePopWindow extends MenuPopWindow {
	private TextView deleteTv;

	@SuppressLint("InflateParams")
	public DeletePopWindow(Activity context, boolean isRecall) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_delete_layout, null));
		View view = getContentView();
		deleteTv = (TextView) view.findViewById(R.id.pop_delete_tv);
		deleteTv.setText(util.getText(context, isRecall ? R.string.recall : R.string.delete));
	}

	public TextView getDeleteTv() {
		return deleteTv;
	}
}
