/*
 * Inflates the menu layout, keeps its three rows and hands them out through getters; the menu
 * attaches no listeners itself, so a row does nothing until the caller sets one.
 */
package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

/**
 * Who may see a profile field: private, public, friends only. The caller sets the actions.
 */
public class InfoPopWindow extends MenuPopWindow {
	/**
	 * Looked up once in the constructor and never reassigned; findViewById gives null if the
	 * layout lacks an id.
	 */
	private TextView baomiTv, openTv, onlyfriendTv;

	@SuppressLint("InflateParams")
	public InfoPopWindow(Activity context) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_info_layout, null));
		View view = getContentView();
		baomiTv = (TextView) view.findViewById(R.id.pop_baomi_tv);
		openTv = (TextView) view.findViewById(R.id.pop_open_tv);
		onlyfriendTv = (TextView) view.findViewById(R.id.pop_onlyfriend_tv);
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
}
