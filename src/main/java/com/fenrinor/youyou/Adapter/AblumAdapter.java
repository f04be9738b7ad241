/*
 * Backs a grid or list of album photos: each row loads the AlbumModel's url into an image with a
 * placeholder and, in edit mode, shows a delete marker on photos whose photo_id is in the
 * selection list. Callers swap the data, edit flag and selection together through setDate, and
 * rows only rebind once the adapter is refreshed through notifyDataSetChanged.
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
import com.fenrinor.youyou.model.AlbumModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AblumAdapter extends BaseAdapter {
	private List<AlbumModel> school_list;
	private Context mContext;
	private boolean isEdit=false;
	private List<String> selectList=new ArrayList<String>();

	/**
	 * Shared image options: the complain icon stands in when the url is empty or the load fails,
	 * and loaded images are cached both in memory and on disk.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.mipmap.complain_icon) // resource or drawable
    .showImageOnFail(R.mipmap.complain_icon) // resource or drawable
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .build();
	
	public AblumAdapter(Context mContext, List<AlbumModel> school_list) {
		super();
		this.mContext = mContext;
		this.school_list = school_list;
	}
	/**
	 * Replaces the list, edit flag and selection in one call; a null selection is accepted because
	 * getView checks it before use.
	 */
	public void setDate(List<AlbumModel> school_list,boolean isEdit,List<String> selectList){
		this.school_list = school_list;
		this.isEdit=isEdit;
		this.selectList=selectList;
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

	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View seRowView;
		// Only new rows are inflated and have their two image lookups cached in the holder;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			seRowView = View.inflate(mContext, R.layout.item_album_item, null);
			
			viewHolder.picImg = (ImageView) seRowView.findViewById(R.id.album_item_img);
			viewHolder.deleteImg = (ImageView) seRowView.findViewById(R.id.album_item_delete_img);
			
			seRowView.setTag(viewHolder);
		} else {
			seRowView = convertView;

			viewHolder = (ViewHolder) seRowView.getTag();
		}
		final AlbumModel bgm = (AlbumModel) school_list.get(position);
		
		// Resets to the placeholder first so a recycled row does not show its previous photo while
		// the new one loads.
		viewHolder.picImg.setImageResource(R.mipmap.complain_icon);
		MyApplication.getInstance().imageLoader.displayImage(bgm.url, viewHolder.picImg, options);
		
		// The marker is hidden outside edit mode; in edit mode it shows only when selectList
		// contains this photo_id.
		if(isEdit){
			if(selectList!=null&&selectList.contains(bgm.photo_id)){
				viewHolder.deleteImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.deleteImg.setVisibility(View.GONE);
			}
		}else{
			viewHolder.deleteImg.setVisibility(View.GONE);
		}
		seRowView.setTag(R.layout.item_album_item, bgm);
		return seRowView;
	}
	class ViewHolder {

		ImageView picImg; 
		ImageView deleteImg; 
	}
	
}
