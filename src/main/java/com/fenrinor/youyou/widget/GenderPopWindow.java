package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.youyou.R;

/**
 * Female / male / all choice of the filter screens (also relabelled for the nearby visibility).
 * The caller sets the actions on the three rows.
 */
public class GenderPopWindow extends MenuPopWindow {
	private TextView woman, man, all;

	@SuppressLint("InflateParams")
	public GenderPopWindow(Activity context) {
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_gender_layout, null));
		View view = getContentView();
		woman = (TextView) view.findViewById(R.id.pop_woman_tv);
		man = (TextView) view.findViewById(R.id.pop_man_tv);
		all = (TextView) view.findViewById(R.id.pop_all_tv);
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
}
