/*
 * Lists groups by the name_in_group value of each GroupResultModel, reusing the group row layout
 * with only its name line visible. setDate swaps the list by reference, so the caller must notify
 * the adapter afterwards. A null list yields zero rows.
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
import com.fenrinor.youyou.model.GroupResultModel;

import java.io.Serializable;
import java.util.List;

public class TransferAdapter extends BaseAdapter 
{

	private Context mContext;
	
	private List<GroupResultModel>  school_list;
	
	
	public TransferAdapter(Context context,List<GroupResultModel>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	public void setDate(List<GroupResultModel>  list)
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
		
		 
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			
			// The group row layout is inflated, so the holder looks up the same ids that
			// SelectZuAdapter and ZuAdapter use.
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
		
		GroupResultModel model = school_list.get(position);
		// The checkbox, time and count views are hidden on every bind, reducing each row to a
		// single name line.
		viewHolder.selectImg.setVisibility(View.GONE);
		viewHolder.timeTv.setVisibility(View.GONE);
		viewHolder.countTv.setVisibility(View.GONE);
		viewHolder.nameTv.setText(model.name_in_group);
		
		// The model is stored under the layout id as a keyed tag, beside the ViewHolder in the
		// plain tag, so a click handler can read it back from the row view.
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
