/*
 * Shows one image per string in a list, each loaded by the application's shared image loader. An
 * isEdit flag decides whether each item shows a delete icon. Clicking the icon reads the item's
 * string back from the icon's tag and passes it to PublicUpdateActivity.deletePic, but only when
 * the adapter's context is that activity. setEdit and setDate change state only, so the caller
 * must call notifyDataSetChanged to redraw visible items.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.ui.PublicUpdateActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class publicUpdatePicAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> school_list;
	/**
	 * Read on every getView call, so toggling it takes effect as rows are rebound.
	 */
	private boolean isEdit = false;
	
	//显示图片ImageLoader配置 
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.mipmap.img_me_head_bg)
	.showImageOnFail(R.mipmap.img_me_head_bg)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();
	
	public publicUpdatePicAdapter(Context context,List<String> list){
		mContext = context;
		school_list = list;
	}
	
	public void setEdit(boolean is){
		isEdit = is;
	}
	
	public void setDate(List<String> list){
		school_list = list;
	}
	
	@Override
	public int getCount() {
		
		return school_list == null ? 0 : school_list.size();
	}

	@Override
	public Object getItem(int position) {
		return school_list == null ? 0 : (Serializable) school_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("WrongConstant") public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.item_update_pic_layout, null);
			
			hold.picImg = (ImageView)convertView.findViewById(R.id.update_pic_img);
			hold.deleteImg = (ImageView)convertView.findViewById(R.id.pic_delete_img);
			
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		// Passed straight to the loader; a null or empty string shows img_me_head_bg because of
		// showImageForEmptyUri.
		String piurlstr = school_list.get(position);
		MyApplication.getInstance().imageLoader.displayImage(piurlstr, hold.picImg, options);
		
		if (isEdit) {
			hold.deleteImg.setVisibility(View.VISIBLE);
		}else{
			hold.deleteImg.setVisibility(View.GONE);
		}
		// item_update_layout serves only as a tag key here. The listener reads the string at click
		// time, so a recycled icon reports the item from its latest bind.
		hold.deleteImg.setTag(R.layout.item_update_layout, piurlstr);
		hold.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = (String) v.getTag(R.layout.item_update_layout);
				// With any other kind of context the click does nothing.
				if (mContext instanceof PublicUpdateActivity) {
					((PublicUpdateActivity)mContext).deletePic(str);
				}
			}
		});
		// The row view carries the same string under the same key as the icon.
		convertView.setTag(R.layout.item_update_layout, piurlstr);
				
		return convertView;
	}

	class ViewHolder {
		ImageView picImg;
		ImageView deleteImg;
    }

}
