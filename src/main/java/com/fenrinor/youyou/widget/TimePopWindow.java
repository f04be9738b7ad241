/*
 * Shows a CycleWheelView filled with the given label strings inside a focusable popup that drops
 * down below an anchor view and closes when touched outside. The constructor builds the whole
 * popup. Callers reach the wheel through getGridview and call showPopupWindow on each tap of the
 * anchor, which opens the popup if it is closed and dismisses it if it is open.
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
import com.fenrinor.youyou.view.CycleWheelView;

import java.util.List;

public class TimePopWindow extends PopupWindow  {
	private Context mContext;
	private final CycleWheelView wheelView;
	@SuppressLint({ "InflateParams", "WrongConstant" })
	public TimePopWindow(Activity context,List<String> lables) {
		this.mContext=context;
		LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(R.layout.popwindow_time_layout, null);
		wheelView=(CycleWheelView) view.findViewById(R.id.xiaoguo_time_layout);
		 wheelView.setLabels(lables);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A color of 0 is fully transparent ARGB, so only the inflated layout's own background
		// shows.
		ColorDrawable drawable= new ColorDrawable(0000000000);
		this.setBackgroundDrawable(drawable);
		
	
	}
	/**
	 * Returns the wheel created in the constructor, the same instance on every call.
	 */
	public CycleWheelView getGridview(){
		return wheelView;
	}
	
	/**
	 * Acts as a toggle: the first call anchors the popup at the parent's bottom-left with zero
	 * offset, and the next call closes it.
	 */
	public void showPopupWindow(View parent) {  
        if (!this.isShowing()) {  
            // 以下拉方式显示popupwindow  
        	this.showAsDropDown(parent, 0, 0);  
        	// The wheel is made visible again each time the popup opens.
        	wheelView.setVisibility(View.VISIBLE);
        } else {  
            this.dismiss();  
        }  
    }  

}
