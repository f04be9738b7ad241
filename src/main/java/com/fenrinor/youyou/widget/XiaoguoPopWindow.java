/*
 * Shows the grid layout in a focusable drop-down popup that closes on outside touches. Unlike the
 * wheel popup, it puts no data into the grid itself. Whatever the grid displays must be set
 * through the MyGridView returned by getGridview, and showPopupWindow toggles the popup open or
 * shut against an anchor view.
 */
package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.view.MyGridView;

public class XiaoguoPopWindow extends PopupWindow  {
	private Context mContext;
	private final MyGridView gridview;
	@SuppressLint({ "InflateParams", "WrongConstant" })
	public XiaoguoPopWindow(Activity context) {
		this.mContext=context;
		LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent so the popup's WRAP_CONTENT width and height
		// decide its size.
		View view =inflater.inflate(R.layout.popwindow_xiaoguo_tv, null);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable drawable= new ColorDrawable(0000000000);
		this.setBackgroundDrawable(drawable);
		// Looked up on the inflated view after it became the content. It is the same view tree, so
		// the order does not matter.
		gridview=(MyGridView) view.findViewById(R.id.xiaoguo_gridview);
	
	}
	public MyGridView getGridview(){
		return gridview;
	}
	
	/**
	 * The first call drops the popup below the parent with no offset, and a call while it is
	 * showing dismisses it instead.
	 */
	public void showPopupWindow(View parent) {  
        if (!this.isShowing()) {  
            // 以下拉方式显示popupwindow  
        	this.showAsDropDown(parent, 0, 0);  
        } else {  
            this.dismiss();  
        }  
    }  

}
