/*
 * Makes one avatar view per picked member from that member's headUrl. getView ignores convertView
 * and inflates a new view on every call. The caller adds these views to its tab strip itself.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.MemberModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Avatars of the members picked for a mass message. The screens call getView themselves and add
 * each view to their tab strip, so every call inflates a new view.
 */
public class TabAdapter extends BaseAdapter {
	private Context mContext;
	private List<MemberModel> mList;
	/**
	 * Shows the default head picture when headUrl is empty or the load fails, and caches the
	 * loaded picture.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.img_me_head_bg)
			.showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	public TabAdapter(Context context, List<MemberModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setData(List<MemberModel> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_update_head_layout, null);
		ImageView headImg = (ImageView) view.findViewById(R.id.item_update_head_img);
		// A null headUrl gets the empty-URI placeholder from options.
		MyApplication.getInstance().imageLoader.displayImage(mList.get(position).headUrl, headImg, options);
		return view;
	}
}
