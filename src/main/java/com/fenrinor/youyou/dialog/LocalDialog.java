/*
 * Builds a dialog from dialog_local_layout with two ListViews, pro_listview and city_listview.
 * Each constructor forwards to BaseDialog and then calls initView. Neither list gets an adapter or
 * listener here, so the caller fills both lists and links selection between them.
 */
package com.fenrinor.youyou.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.fenrinor.youyou.R;

public class LocalDialog extends BaseDialog {

	private ListView proListView;
	private ListView cityListView;
    public LocalDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public LocalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public LocalDialog(Context context) {
        super(context);
        initView();
    }

    public LocalDialog(Context context, float size, int gravity) {
        super(context, size, gravity);
        initView();
    }

    private void initView() {
        // Inflated without a parent and set as the dialog body.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_local_layout, null);
        proListView = (ListView) view.findViewById(R.id.pro_listview);
        cityListView = (ListView) view.findViewById(R.id.city_listview);
        setContentView(view);
    }


	public ListView getProListView() {
		return proListView;
	}


	/**
	 * Stays empty until the caller sets its adapter.
	 */
	public ListView getCityListView() {
		return cityListView;
	}


}
