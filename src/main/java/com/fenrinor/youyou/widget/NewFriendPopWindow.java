/*
 * Builds a popup menu from popwindow_newfriend_layout and hands its two text views, pop_pb_tv and
 * pop_hl_tv, to the caller, who attaches the click actions. The views are looked up once, in the
 * constructor, and the getters return those same views.
 */
package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

/**
 * Menu of a friend request: block or ignore. The caller sets the actions.
 */
public class NewFriendPopWindow extends MenuPopWindow {
	private TextView pbTv, hlTv;

	@SuppressLint("InflateParams")
	public NewFriendPopWindow(Activity context) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_newfriend_layout, null));
		View view = getContentView();
		pbTv = (TextView) view.findViewById(R.id.pop_pb_tv);
		hlTv = (TextView) view.findViewById(R.id.pop_hl_tv);
	}

	public TextView getPbTv() {
		return pbTv;
	}

	public TextView getHlTv() {
		return hlTv;
	}
}
