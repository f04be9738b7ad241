/*
 * Shows groups as rows of name, bracketed member count and creation time, using the shared group
 * row layout without the checkbox handling that SelectZuAdapter adds. setDate swaps the list by
 * reference and needs a following notifyDataSetChanged.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.GroupModel;

import java.io.Serializable;
import java.util.List;

public class ZuAdapter extends BaseAdapter 
{

	private Context mContext;
	
	private List<GroupModel>  school_list;
	
	
	
	public ZuAdapter(Context context,List<GroupModel>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	public void setDate(List<GroupModel>  list)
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		 
		// Only a new row is inflated and looked up; a recycled row reuses the ViewHolder from its
		// plain tag.
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_zu_layout, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.zu_name_tv);
			viewHolder.countTv = (TextView) convertView.findViewById(R.id.zu_count_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.zu_time_tv);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GroupModel model = school_list.get(position);
		
		
		viewHolder.nameTv.setText(model.name);
		// A member count of 12 renders as "(12)", and create_at is shown as given, with no
		// formatting.
		viewHolder.countTv.setText("("+model.num_member+")");
		viewHolder.timeTv.setText(model.create_at);
		
		// The keyed tag carries the model beside the ViewHolder, for click code to read from the
		// row view.
		convertView.setTag(R.layout.item_zu_layout,model);
		return convertView;
	}
	

	class ViewHolder
	{
		TextView nameTv;
		TextView countTv;
		TextView timeTv;
		
	}
	
	
}
