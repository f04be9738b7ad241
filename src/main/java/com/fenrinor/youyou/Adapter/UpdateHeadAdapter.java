/*
 * Feeds an AdapterView of circular avatars, one per AgreeModel, loaded through the application's
 * shared image loader. Tapping an avatar opens OtherInfoActivity with that model's user_id. The
 * model travels from getView to the click handler as a keyed tag on the row view, so the key set
 * there and the key read in onClick must stay the same.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.AgreeModel;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class UpdateHeadAdapter extends BaseAdapter 
{

	private Context mContext;
	
	private List<AgreeModel>  school_list;
	
	
	public UpdateHeadAdapter(Context context,List<AgreeModel>  list)
	{
		mContext = context;
		school_list = list;
		
	}
	
	public void setDate(List<AgreeModel>  list)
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
			
			convertView = View.inflate(mContext, R.layout.item_update_head_layout, null);
			// The single child view is found once at inflation and kept in the holder for recycled
			// rows.
			viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.item_update_head_img);
			
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AgreeModel model = school_list.get(position);
		
		// An empty avatar is still passed to the loader, so the empty-URI fallback in options
		// replaces any previous image on a recycled row.
		if (!TextUtils.isEmpty(model.avatar)) 
		{
			MyApplication.getInstance().imageLoader.displayImage(model.avatar, viewHolder.headImg, options);
		}
		else
		{
			MyApplication.getInstance().imageLoader.displayImage(null, viewHolder.headImg, options);
		}
		
		
		// This key must match the one read in onClick below; with a different key, the lookup
		// there returns null.
		convertView.setTag(R.layout.item_update_layout,model);
		
		// A new listener is set on every bind, replacing the one on a recycled row. It reads the
		// model from the tag at click time, so it always uses the row's current model.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgreeModel model = (AgreeModel) v.getTag(R.layout.item_update_layout);
				
				Intent to = new Intent(mContext, OtherInfoActivity.class);
				to.putExtra("user_id", model.user_id);
				mContext.startActivity(to);
			}
		});
		return convertView;
	}
	

	/**
	 * Holds the only child view the row binds, so findViewById runs once per inflated row.
	 */
	class ViewHolder
	{
		
		CircleImageView headImg;
	}
	
	/**
	 * Rows with no avatar URI, or whose load fails, show the default head image; bitmaps are
	 * cached in memory and on disk.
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
