/*
 * Builds the action menu for one post, identified by publishid, and sends each chosen action back
 * to the screen that opened it. The constructor uses isOwner and isFriend_post to decide which
 * rows to show, and uses flag_private and flag_show_visit to label the two toggle rows. Each row's
 * listener checks the Context against MyUpdateActivity, UpdateDetailsActivity and
 * OtherInfoActivity in that order. If none match, it falls back to the static
 * SecondFragment.mContext. The complaint and comment rows start an activity with the post id
 * instead.
 */
package com.fenrinor.youyou.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.SecondFragment;
import com.fenrinor.youyou.ui.CommentActivity;
import com.fenrinor.youyou.ui.ComplaintActivity;
import com.fenrinor.youyou.ui.MyUpdateActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.ui.UpdateDetailsActivity;

public class updatePopWindow extends PopupWindow {
	private Context mContext;
	@SuppressLint({ "WrongConstant", "InflateParams" })
	public updatePopWindow(final Context context,boolean isOwner,boolean isFriend_post,final String publishid,final String flag_show_visit,
			final String friend_id,final String flag_private) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_update_pop, null);
		TextView update_hide_tv = (TextView) view.findViewById(R.id.update_hide_tv);
		TextView update_nosee_tv = (TextView) view.findViewById(R.id.update_nosee_tv);
		TextView update_complaint_tv = (TextView) view.findViewById(R.id.update_complaint_tv);
		TextView update_zan_tv = (TextView) view.findViewById(R.id.update_zan_tv);
		TextView update_comment_tv = (TextView) view.findViewById(R.id.update_comment_tv);
		TextView update_jzjnk_tv = (TextView) view.findViewById(R.id.update_jzjnk_tv);
		TextView update_tzlcq_tv = (TextView) view.findViewById(R.id.update_tzlcq_tv);
		TextView update_xsbckcs_tv = (TextView) view.findViewById(R.id.update_xsbckcs_tv);
		TextView update_delete_tv = (TextView) view.findViewById(R.id.update_delete_tv);
		
		update_hide_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call goes to the first activity type that matches the context. Any other
				// context uses the static SecondFragment.mContext, which must already be non-null
				// or the call throws.
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).hideoneUpdate(publishid);
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).hideoneUpdate(publishid);
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).hideoneUpdate(publishid);
				}else{
					SecondFragment.mContext.hideoneUpdate(publishid);
				}
				dismiss();
			}
		});
		// Unlike the other rows, this action passes the poster's friend_id rather than the post
		// id.
		update_nosee_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).noSeeHeUpdate(friend_id);
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).noSeeHeUpdate(friend_id);
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).noSeeHeUpdate(friend_id);
				}else{
					SecondFragment.mContext.noSeeHeUpdate(friend_id);
				}
				dismiss();
			}
		});
		update_complaint_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the complaint screen with a fixed type string and the post id. This row
				// does not call dismiss, so the popup stays open behind the new screen.
				Intent intent=new Intent(context,ComplaintActivity.class);
				intent.putExtra("type","3");
				intent.putExtra("id", publishid);
				context.startActivity(intent);
			}
		});
		update_zan_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).praise(publishid);
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).praise(publishid);
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).praise(publishid);
				}else{
					SecondFragment.mContext.praise(publishid);
				}
				dismiss();
			}
		});
		update_comment_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the post id under the key "publishid", then closes the popup.
				Intent intent=new Intent(context,CommentActivity.class);
				intent.putExtra("publishid", publishid);
				context.startActivity(intent);
				dismiss();
			}
		});
		update_jzjnk_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inverts the current privacy flag. For example, "0" sends "1", while "1" or null
				// sends "0". The row label set further down always offers the opposite of the
				// current state.
				String isSee;
				if("0".equals(flag_private)){
					isSee="1";
				}else{
					isSee="0";
				}
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).onlymeSee(publishid,isSee);
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).onlymeSee(publishid,isSee);
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).onlymeSee(publishid,isSee);
				}else{
					SecondFragment.mContext.onlymeSee(publishid,isSee);
				}			
				dismiss();
			}
		});
		update_tzlcq_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).setDeadline(publishid);
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).setDeadline(publishid);
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).setDeadline(publishid);
				}else{
					SecondFragment.mContext.setDeadline(publishid);
				}
				dismiss();
			}
		});
		update_xsbckcs_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inverts flag_show_visit: "1" sends "0", and any other value sends "1". The int
				// is turned into a string by concatenation.
				int i;
				if("1".equals(flag_show_visit)){
					i=0;
				}else{
					i=1;
				}
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).showVisitUrl(publishid, i+"");
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).showVisitUrl(publishid, i+"");
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).showVisitUrl(publishid, i+"");
				}else{
					SecondFragment.mContext.showVisitUrl(publishid, i+"");
				}
				
				dismiss();
			}
		});
		update_delete_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row calls the matched screen's deleteUpdate directly. This popup shows no
				// confirmation step.
				if(context instanceof MyUpdateActivity){
					((MyUpdateActivity)context).deleteUpdate(publishid);
				}else if(context instanceof UpdateDetailsActivity){
					((UpdateDetailsActivity)context).deleteUpdate(publishid);
				}else if(context instanceof OtherInfoActivity){
					((OtherInfoActivity)context).deleteUpdate(publishid);
				}else{
					SecondFragment.mContext.deleteUpdate(publishid);
				}
				
				dismiss();
			}
		});
		// The label offers the opposite of the current state. Flag "0" reads as making the post
		// visible only to me, and any other value offers to cancel that.
		if("0".equals(flag_private)){
			update_jzjnk_tv.setText("仅自己能看");
		}else{
			update_jzjnk_tv.setText("取消仅自己能看");
		}
		if(isOwner){
			// The same inversion as the click handler: flag "1" offers to stop showing the view
			// count, and any other value offers to show it.
			if("1".equals(flag_show_visit)){
				update_xsbckcs_tv.setText("不显示被查看次数");
			}else{
				update_xsbckcs_tv.setText("显示被查看次数");
			}
			// Owners get the hide row removed and the edit rows shown. Rows that neither branch
			// sets keep whatever visibility the layout gives them.
			update_hide_tv.setVisibility(View.GONE);
			update_jzjnk_tv.setVisibility(View.VISIBLE);
			update_tzlcq_tv.setVisibility(View.VISIBLE);
			update_xsbckcs_tv.setVisibility(View.VISIBLE);
			update_delete_tv.setVisibility(View.VISIBLE);
			// This overrides the VISIBLE set just above, so the view-count row appears only when
			// isFriend_post is true.
			if(isFriend_post){
				update_xsbckcs_tv.setVisibility(View.VISIBLE);
			}else{
				update_xsbckcs_tv.setVisibility(View.GONE);
			}
			
		}else{
			// For non-owners, a friend's post adds the hide, stop-seeing and complaint rows.
			// Otherwise it adds the like and comment rows.
			if(isFriend_post){
				update_hide_tv.setVisibility(View.VISIBLE);
				update_nosee_tv.setVisibility(View.VISIBLE);
				update_complaint_tv.setVisibility(View.VISIBLE);
			}else{
				update_zan_tv.setVisibility(View.VISIBLE);
				update_comment_tv.setVisibility(View.VISIBLE);
			}
			
		}
		// Window settings are applied only after all rows are configured. They are the same
		// settings as the other popups: wrap-content size, focus, outside-touch dismissal and a
		// transparent background.
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable drawable = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(drawable);
	}
	/**
	 * Acts as a toggle against the anchor: it shows the popup below the parent with zero offset,
	 * or dismisses it if it is already showing.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}


}
