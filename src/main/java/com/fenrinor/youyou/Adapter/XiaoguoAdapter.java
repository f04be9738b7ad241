/*
 * Shows a plain list of strings, one text row each, and stores the same string on the row as a
 * keyed tag for click handlers to read. setDate replaces the list by reference without notifying,
 * and a null list gives zero rows.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.youyou.R;

import java.io.Serializable;
import java.util.List;

public class XiaoguoAdapter extends BaseAdapter 
{
	private List<String>  school_list;
	private Context mContext;
	
	public XiaoguoAdapter(Context context,List<String>  list)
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		
		// Inflation and the view lookup happen only for a new row; recycled rows reuse the
		// ViewHolder from their plain tag.
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_xiaoguo_layout, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name);
			
			convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		String model = school_list.get(position);
		
		viewHolder.nameTv.setText(model);
		
		// The keyed tag uses the layout id, so it does not overwrite the ViewHolder in the plain
		// tag.
		convertView.setTag(R.layout.item_xiaoguo_layout,model);
		return convertView;
	}

	
	class ViewHolder
	{
		TextView nameTv;
	}
	
	
}
