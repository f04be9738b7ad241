/*
 * Shows a list of TimeModel names and colours the one row whose position equals the selected index
 * differently from the rest. setSelectId and setDate only store their argument, so the caller must
 * call notifyDataSetChanged for a change to appear.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.TimeModel;

import java.io.Serializable;
import java.util.List;

public class ValidateAdapter extends BaseAdapter{

	private List<TimeModel>  school_list;
	
	
	
	private Context mContext;
	
	/**
	 * Holds a list position, not a model id; the starting -1 highlights no row, since positions
	 * start at 0.
	 */
	private int mSelectId = -1;
	
	public ValidateAdapter(Context context,List<TimeModel>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	public void setDate(List<TimeModel>  list)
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

	public void setSelectId(int selectId)
	{
		mSelectId = selectId;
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
			convertView = View.inflate(mContext, R.layout.validate_item_layout, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_tv);
			
			convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		TimeModel model = school_list.get(position);
		
		viewHolder.nameTv.setText(model.mName);
		
		// Both branches set a colour because a recycled row keeps the colour of the row it last
		// showed.
		if (mSelectId == position) {
			viewHolder.nameTv.setTextColor(0xff19a8d1);
		}else{
			viewHolder.nameTv.setTextColor(0xff7f898e);
		}
		
		
		// The model is kept as a keyed tag beside the ViewHolder, so click code can read it back
		// from the row.
		convertView.setTag(R.layout.validate_item_layout,model);
		return convertView;
	}

	
	class ViewHolder
	{
		TextView nameTv;
	}
	
	
}
