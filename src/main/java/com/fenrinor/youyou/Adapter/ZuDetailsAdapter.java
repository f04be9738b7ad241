/*
 * Binds a list of FriendModel entries to rows that show an avatar, a nickname and a date. getView
 * inflates item_contact_layout only when no recycled row is offered. It keeps the row's child
 * views in a ViewHolder stored as the row's plain tag, so later binds skip the lookups. Avatars go
 * through the application's shared image loader with the options defined below. setDate only swaps
 * the list reference, so the caller has to call notifyDataSetChanged for the widget to redraw.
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
import java.util.List;

public class ZuDetailsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null; getCount then reports zero rows, so getView is never asked for a position.
	 */
	private List<FriendModel> school_list;
	
	//显示图片ImageLoader配置 
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.mipmap.img_me_head_bg)
	.showImageOnFail(R.mipmap.img_me_head_bg)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();
	
	public ZuDetailsAdapter(Context context,List<FriendModel> list){
		mContext = context;
		school_list = list;
	}
	
	public void setDate(List<FriendModel> list){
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
		// Ids are just positions, so the same id can name a different friend after setDate.
		return position;
	}

	@Override
	@SuppressLint("WrongConstant") public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// A null convertView means there is no row to reuse. Only then is the layout inflated and
		// its views cached in a fresh holder.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.item_contact_layout, null);
			
			hold.abcLayout = (LinearLayout)convertView.findViewById(R.id.item_contact_abc_layout);
			hold.abcTv = (TextView)convertView.findViewById(R.id.item_contact_abc);
			hold.contactLayout = (LinearLayout)convertView.findViewById(R.id.item_contact_layout);
			hold.nameTv = (TextView)convertView.findViewById(R.id.item_contact_name_tv);
			hold.timeTv = (TextView)convertView.findViewById(R.id.item_contact_time_tv);
			hold.zuTv = (TextView)convertView.findViewById(R.id.item_contact_zu_tv);
			hold.lineImg = (ImageView)convertView.findViewById(R.id.item_contact_img);
			hold.headImg = (ImageView)convertView.findViewById(R.id.item_contact_head_img);
			
			// The holder uses the untyped tag; the keyed tag set at the end of getView is stored
			// separately, so the two do not overwrite each other.
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		// Empty avatars go to the loader as null. The options fall back to img_me_head_bg for empty URIs
		// passed in and for failed loads.
		if (!TextUtils.isEmpty(school_list.get(position).avatar)) {
			MyApplication.getInstance().imageLoader.displayImage(school_list.get(position).avatar, hold.headImg, options);
		} else {
			MyApplication.getInstance().imageLoader.displayImage(null, hold.headImg, options);
		}
		// create_at is turned into display text by util.getyearmothday; the format is decided
		// there.
		hold.timeTv.setText(util.getyearmothday(school_list.get(position).create_at));
		hold.nameTv.setText(school_list.get(position).nickname);
		// Both views are set to GONE on every bind, not just at inflation, so every row in this
		// list hides the letter header and the zu label.
		hold.abcLayout.setVisibility(View.GONE);
		hold.zuTv.setVisibility(View.GONE);
		// Stores this row's FriendModel under the layout id used as a tag key. Code holding the
		// row view can read the friend back with getTag(R.layout.item_contact_layout) without
		// knowing the position.
		convertView.setTag(R.layout.item_contact_layout, school_list.get(position));
				
		return convertView;
	}

	class ViewHolder {
		LinearLayout abcLayout;
		TextView abcTv;
		LinearLayout contactLayout;
		ImageView headImg;
		TextView nameTv;
		TextView timeTv;
		ImageView lineImg;
		TextView zuTv;
    }

}
