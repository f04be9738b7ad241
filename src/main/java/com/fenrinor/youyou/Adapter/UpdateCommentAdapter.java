/*
 * Feeds a ListView with one row per string, using the comment row layout. getView looks up eleven
 * child views into the ViewHolder. On each bind it only hides the two icons yueImg and fireImg and
 * attaches the string to the row as a keyed tag. setDate replaces the strings by reference without
 * notifying, and a null list gives zero rows.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.R;

import java.io.Serializable;
import java.util.List;

public class UpdateCommentAdapter extends BaseAdapter 
{

	private Context mContext;
	
	private List<String>  school_list;
	
	
	public UpdateCommentAdapter(Context context,List<String>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	public void setDate(List<String>  list)
	{
		school_list = list;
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
		
		 
		// Child lookups run only when a row is first inflated; recycled rows reuse the ViewHolder
		// stored in their plain tag.
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_update_comment_layout, null);
			viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.comment_name_tv);
			viewHolder.mXiaoguoTv = (TextView) convertView.findViewById(R.id.item_comment_vanish_tv);
			viewHolder.mCountDownTv = (TextView) convertView.findViewById(R.id.item_comment_countdown_tv);
			viewHolder.yueImg = (ImageView) convertView.findViewById(R.id.item_comment_yue_tv);
			viewHolder.fireImg = (ImageView) convertView.findViewById(R.id.item_comment_fire_tv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_comment_content_tv);
			viewHolder.contentTypeImg = (ImageView) convertView.findViewById(R.id.item_comment_type_tv);
			viewHolder.lookTv = (TextView) convertView.findViewById(R.id.item_comment_look_tv);
			viewHolder.statusImg = (ImageView) convertView.findViewById(R.id.item_comment_status_img);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_comment_time_tv);
			viewHolder.setting = (ImageView) convertView.findViewById(R.id.item_comment_setting_img);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String model = school_list.get(position);
		
		// Hidden on every bind, so neither icon shows in any row this adapter builds.
		viewHolder.yueImg.setVisibility(View.GONE);
		viewHolder.fireImg.setVisibility(View.GONE);
		
		
		// The string goes under the layout id as a keyed tag. This can coexist with the ViewHolder
		// in the plain tag because a keyed tag takes a resource id as its key.
		convertView.setTag(R.layout.item_update_comment_layout,model);
		return convertView;
	}
	

	/**
	 * Holds the row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	class ViewHolder
	{
		TextView mNameTv;
		TextView mXiaoguoTv;
		TextView mCountDownTv;
		ImageView yueImg;
		ImageView fireImg;
		
		TextView contentTv;
		ImageView contentTypeImg;
		TextView lookTv;
		ImageView statusImg;
		TextView timeTv;
		ImageView setting;
		
	}
	

}
