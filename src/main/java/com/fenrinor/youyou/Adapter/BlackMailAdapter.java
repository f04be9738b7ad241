/*
 * Shows blocked contacts as rows grouped under a letter header, with an optional checkbox per row
 * in edit mode. Each row's section key is the character code of the first uppercase letter of
 * util.getSpells for the nickname, or of the nickname itself when that result is empty. A header
 * appears only on the first row carrying a given key, so the list must already be ordered by that
 * letter for the groups to stay together. setStatus and setSelect switch edit mode and the checked
 * ids that the next bind uses.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.BlackMailModel;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlackMailAdapter extends BaseAdapter {
	private List<BlackMailModel> school_list;	
	private Context mContext;
	
	private List<String> selectList=new ArrayList<String>();
	private boolean isEdit=false;

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.mipmap.img_me_head_bg) // resource or drawable
    .showImageOnFail(R.mipmap.img_me_head_bg) // resource or drawable
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .build();
	
	public BlackMailAdapter(Context mContext, List<BlackMailModel> school_list) {
		super();
		this.mContext = mContext;
		this.school_list = school_list;
		
	}
	public void setStatus(boolean isEdit){
		this.isEdit=isEdit;
	}
	/**
	 * Holds the ids that mark rows as checked; a row counts as checked when either its friend_id
	 * or its black_id is in the list.
	 */
	public void setSelect(List<String> selectList){
		this.selectList=selectList;
	}
	public void setDate(List<BlackMailModel> school_list){
		this.school_list = school_list;
	}
	@Override
	public int getCount() {
		return school_list == null ? 0 : school_list.size();
	}

	@Override
	public Object getItem(int position) {
		return school_list == null ? 0 : (Serializable) school_list.get(position);
	}

	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View seRowView;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			seRowView = View.inflate(mContext, R.layout.item_contact_layout, null);
			
			viewHolder.abcLayout = (LinearLayout) seRowView.findViewById(R.id.item_contact_abc_layout);
			viewHolder.abcTv = (TextView) seRowView.findViewById(R.id.item_contact_abc);
			viewHolder.contactLayout = (LinearLayout) seRowView.findViewById(R.id.item_contact_layout);
			viewHolder.nameTv = (TextView) seRowView.findViewById(R.id.item_contact_name_tv);
			viewHolder.timeTv = (TextView) seRowView.findViewById(R.id.item_contact_time_tv);
			viewHolder.zuTv = (TextView) seRowView.findViewById(R.id.item_contact_zu_tv);
			viewHolder.lineImg=(ImageView) seRowView.findViewById(R.id.item_contact_img);
			viewHolder.headImg=(ImageView) seRowView.findViewById(R.id.item_contact_head_img);
			viewHolder.selectImg=(ImageView) seRowView.findViewById(R.id.box_img);
			seRowView.setTag(viewHolder);
		} else {
			seRowView = convertView;

			viewHolder = (ViewHolder) seRowView.getTag();
		}
		final BlackMailModel bgm = (BlackMailModel) school_list.get(position);
	
		// The layout's time and group labels are unused here and are hidden on every bind.
		viewHolder.timeTv.setVisibility(View.GONE);
		viewHolder.nameTv.setText(bgm.nickname);
		viewHolder.abcTv.setText(getStrForPosition(position));
		// Example: nicknames "Amy", "Ann", "Bob" give keys 65, 65, 66; the first row found for 65
		// is 0, so row 0 shows the A header, row 1 hides it, and row 2 shows B.
		if (getPositionForSection(getSectionForPosition(position)) == position) {
			viewHolder.abcLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.abcLayout.setVisibility(View.GONE);
		}
		MyApplication.getInstance().imageLoader.displayImage(bgm.avatar,viewHolder.headImg, options);
		
		// In edit mode the box is shown and set to checked or unchecked from the selection; a null
		// selection leaves every box unchecked.
		if(isEdit){
			viewHolder.selectImg.setVisibility(View.VISIBLE);
			if(selectList!=null){
				if(selectList.contains(bgm.friend_id)||selectList.contains(bgm.black_id)){
					viewHolder.selectImg.setImageResource(R.mipmap.icon_box_selected_img);
				}else{
					viewHolder.selectImg.setImageResource(R.mipmap.icon_box_normal_img);
				}
			}else{
				viewHolder.selectImg.setImageResource(R.mipmap.icon_box_normal_img);
			}
		}else{
			viewHolder.selectImg.setVisibility(View.GONE);
		}
		viewHolder.zuTv.setVisibility(View.GONE);
		seRowView.setTag(R.layout.item_contact_layout, bgm);
		return seRowView;
	}
	/**
	 * Returns the header letter as a one-character string, or null for an empty nickname, which
	 * leaves the header text blank.
	 */
	public String getStrForPosition(int position){
		if(!TextUtils.isEmpty(school_list.get(position).nickname)){
			String pinYin = util.getSpells(school_list.get(position).nickname);
			

			if (TextUtils.isEmpty(pinYin)) {
				return String.valueOf(school_list.get(position).nickname.toUpperCase().charAt(0));
			} else {
				return String.valueOf(pinYin.toUpperCase().charAt(0));
			}
		}
		return null;
	}
	
	/**
	 * Returns the character code used to group rows, e.g. 'B' gives 66; an empty or null nickname
	 * gives 0, so all such rows share one group.
	 */
	public int getSectionForPosition(int position) {
		int sectionForPosition;
		if(!TextUtils.isEmpty(school_list.get(position).nickname)){
			String pinYin = util.getSpells(school_list.get(position).nickname);
			

			if (TextUtils.isEmpty(pinYin)) {
				sectionForPosition = school_list.get(position).nickname.toUpperCase().charAt(0);
			} else {
				sectionForPosition = pinYin.toUpperCase().charAt(0);
			}
		}else
			sectionForPosition=0;
		return sectionForPosition;
	}
	
	/**
	 * Scans from the start on every call and returns the first row whose key matches, or -1 when
	 * none does; comparing the decimal strings gives the same result as comparing the ints.
	 * Because getView calls this for each row, every bind costs a pass over the list.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < school_list.size(); i++) {
			int sectionForPosition = getSectionForPosition(i);
			String f = "" + section;
			String f1 = "" + sectionForPosition;
			if (f.equals(f1)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	class ViewHolder {
		LinearLayout abcLayout;
		LinearLayout contactLayout;
		TextView abcTv;
		TextView nameTv; 
		TextView timeTv;
		TextView zuTv;
		ImageView lineImg; 
		ImageView headImg; 
		ImageView selectImg; 
	}
	
}
