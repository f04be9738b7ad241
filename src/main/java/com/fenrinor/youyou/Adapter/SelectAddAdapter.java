/*
 * Feeds a ListView of friends. Each row shows an avatar, a nickname, an added-time line and a
 * checkbox icon, plus a letter header above the first row of each initial-letter group. The caller
 * passes the friends and the chosen friend ids through setDate. It may also pass ids through
 * setDefaltList, which are drawn in a grey checked state that takes priority over the chosen set.
 * getView gets the row's group key from getSectionForPosition and asks getPositionForSection for
 * the first row with that key, so a header appears once per group only when the list already
 * arrives ordered by that key.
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
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectAddAdapter extends BaseAdapter 
{

	private Context mContext;
	
	/**
	 * Friends in display order; a null list makes getCount report 0, so no rows are built.
	 */
	private List<FriendModel>  school_list;
	
	public List<String> selectList;
	
	/**
	 * Ids drawn as checked in grey. The list starts empty, and getView also tolerates it being set
	 * to null.
	 */
	public List<String> defaltList  = new ArrayList<String>();
	
	public SelectAddAdapter(Context context,List<FriendModel>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	/**
	 * Swaps both lists by reference without notifying; the caller must call notifyDataSetChanged
	 * so visible rows redraw. Until this is called, selectList is null and every box that is not
	 * in defaltList shows unchecked.
	 */
	public void setDate(List<FriendModel>  list,List<String> select)
	{
		school_list = list;
		selectList = select;
	}
	
	public void setDefaltList(List<String> list)
	{
		defaltList = list;
	}
	@Override
	public int getCount() 
	{
		return (school_list==null) ? 0 : school_list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return (school_list==null) ? 0 : (Serializable) school_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongConstant") @Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_contact_add_layout, null);
			viewHolder.abcLayout = (LinearLayout) convertView.findViewById(R.id.item_contact_abc_layout);
			viewHolder.abcTv = (TextView) convertView.findViewById(R.id.item_contact_abc);
			viewHolder.contactLayout = (LinearLayout) convertView.findViewById(R.id.item_contact_layout);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_contact_name_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_contact_time_tv);
			viewHolder.zuTv = (TextView) convertView.findViewById(R.id.item_contact_zu_tv);
			viewHolder.lineImg = (ImageView) convertView.findViewById(R.id.item_contact_img);
			viewHolder.headImg = (ImageView) convertView.findViewById(R.id.item_contact_head_img);
			viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.item_contact_select_img);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FriendModel model = school_list.get(position);
		
		viewHolder.timeTv.setText(util.getText(mContext,R.string.add_time)+"："+util.getyearmothday(model.create_at));
		
		// The grey state wins, so an id present in both lists shows the grey icon. Every branch
		// sets an image, so a recycled row never keeps the previous friend's box state.
		if(defaltList!=null && defaltList.contains(model.friend_id))
		{
			viewHolder.selectImg.setImageResource(R.mipmap.icon_box_grey_selected_img);
		}
		else if(selectList!=null && selectList.contains(model.friend_id))
	  	{
			viewHolder.selectImg.setImageResource(R.mipmap.icon_box_selected_img);	
	  	} else 
	  	{
			viewHolder.selectImg.setImageResource(R.mipmap.icon_box_normal_img);
		}
		if (!TextUtils.isEmpty(model.friend_avatar)) 
		{
			MyApplication.getInstance().imageLoader.displayImage(model.friend_avatar, viewHolder.headImg, options);
		}
		else
		{
			// Passing null makes the loader show the empty-URI image from options, which replaces
			// a recycled row's old avatar.
			MyApplication.getInstance().imageLoader.displayImage(null, viewHolder.headImg, options);
		}
		viewHolder.nameTv.setText(model.friend_nickname);
		viewHolder.abcTv.setText(String.valueOf(getStrForPosition(position)));
		// The header shows only on the first row of its group. Example: first letters A, A, B give
		// keys 65, 65, 66. Row 1 finds row 0 as its group start and hides the header, while row 2
		// finds itself and shows it. The scan makes each bind cost time linear in the list size.
		if (getPositionForSection(getSectionForPosition(position)) == position) 
		{
			viewHolder.abcLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.abcLayout.setVisibility(View.GONE);
		}
		
		viewHolder.zuTv.setVisibility(View.GONE);
		// The model sits under a keyed tag so it can live beside the ViewHolder held in the plain
		// tag.
		convertView.setTag(R.layout.item_contact_layout,model);
		return convertView;
	}
	
	/**
	 * Returns the header letter: the upper-cased first char of what util.getSpells returns for the
	 * nickname, else the first char of the nickname itself, else an empty string when the nickname
	 * is empty.
	 */
	public String getStrForPosition(int position) 
	{
		FriendModel list = school_list.get(position);
		String segment = util.getSpells(school_list.get(position).friend_nickname);
		if (!TextUtils.isEmpty(segment)) 
		{
			return String.valueOf(segment.toUpperCase().charAt(0));
		} 
		else 
		{
			return TextUtils.isEmpty(list.friend_nickname) ? "" : String.valueOf(list.friend_nickname.toUpperCase().charAt(0));
		}
	}
	/**
	 * Gives the same letter as getStrForPosition, but as its char code, with 0 when both strings
	 * are empty; this int is the group key.
	 */
	public int getSectionForPosition(int position) {
		String segment = util.getSpells(school_list.get(position).friend_nickname);
		if (!TextUtils.isEmpty(segment)) {
			return segment.toUpperCase().charAt(0);
		} else {
			String name = school_list.get(position).friend_nickname;
			return TextUtils.isEmpty(name) ? 0 : name.toUpperCase().charAt(0);
		}
	}

	/**
	 * Scans from row 0 for the first row whose key equals section, returning -1 when none matches.
	 * Comparing the decimal strings gives the same outcome as comparing the ints.
	 */
	public int getPositionForSection(int section)
	{
		for (int i = 0; i < school_list.size(); i++) 
		{
			int s = getSectionForPosition(i);
			if (("" + section).equals("" + s))
			{
				return i;
			}
		}
		return -1;
	}
	
	class ViewHolder
	{
		TextView abcTv;
		LinearLayout abcLayout;
		LinearLayout contactLayout;
		TextView timeTv;
		TextView nameTv;
		TextView zuTv;
		ImageView lineImg;
		ImageView selectImg;
		ImageView headImg;
	}
	
	/**
	 * Rows with no avatar URI, or whose load fails, show the default head image; loaded bitmaps
	 * are cached in memory and on disk.
	 */
	protected DisplayImageOptions options =  new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.img_me_head_bg)
			.showImageOnFail(R.mipmap.img_me_head_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
}
