package com.fenrinor.youyou;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenrinor.youyou.utils.util;

/**
 * Base of every screen: a support FragmentActivity (the tabs and pagers are support Fragments)
 * that takes the clicks of the views its subclasses register with setOnClickListener(this).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Subclasses override it and call super first; nothing is shared, so it does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	public void showProgress() {
		util.showProgress();
	}

	public void dismissProgress() {
		util.dismissProgress();
	}
}
