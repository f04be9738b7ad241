/*
 * Feeds a ListView of groups, each row showing the group name, its member count, its creation time
 * and a checkbox icon. setDate replaces the groups and the list of chosen set_id values together.
 * getView marks a row checked when its set_id appears in that list.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.GroupModel;

import java.io.Serializable;
import java.util.List;

public class SelectZuAdapter extends BaseAdapter 
{

	private Context mContext;
	
	private List<GroupModel>  school_list;
	
	public List<String> selectList;
	
	public SelectZuAdapter(Context context,List<GroupModel>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	/**
	 * Only swaps references, so call notifyDataSetChanged afterwards. A null select list leaves
	 * every box unchecked.
	 */
	public void setDate(List<GroupModel>  list,List<String> select)
	{
		school_list = list;
		selectList = select;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		 
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_zu_layout, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.zu_name_tv);
			viewHolder.countTv = (TextView) convertView.findViewById(R.id.zu_count_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.zu_time_tv);
			viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.item_contact_select_img);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GroupModel model = school_list.get(position);
		
		// Both branches set an image, so a recycled row drops the previous group's checked state.
		if(selectList!=null && selectList.contains(model.set_id))
	  	{
			viewHolder.selectImg.setImageResource(R.mipmap.icon_box_selected_img);	
	  	} else 
	  	{
			viewHolder.selectImg.setImageResource(R.mipmap.icon_box_normal_img);
		}
		// Made visible on every bind; TransferAdapter inflates the same layout and hides this same
		// view.
		viewHolder.selectImg.setVisibility(View.VISIBLE);
		viewHolder.nameTv.setText(model.name);
		// A member count of 5 renders as "(5)", and create_at is shown exactly as stored.
		viewHolder.countTv.setText("("+model.num_member+")");
		viewHolder.timeTv.setText(model.create_at);
		// The model goes under the layout id as a keyed tag, beside the ViewHolder kept in the
		// plain tag.
		convertView.setTag(R.layout.item_zu_layout,model);
		return convertView;
	}
	

	class ViewHolder
	{
		TextView nameTv;
		TextView countTv;
		TextView timeTv;
		ImageView selectImg;
	}
	
	
}
