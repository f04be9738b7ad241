/*
 * Binds FriendModel rows to item_add_friend_layout as a list grouped by first letter, with letter
 * headers, an add button driven by each friend's status, and a label naming the matching phone
 * contact. A row's letter comes from util.getFirstChar of its nickname. getView shows the header
 * only on the first row of each letter, which getPositionForSection finds by scanning the list.
 * setPhoneModelList supplies the phone-book entries that are matched against each friend's mobile
 * number.
 */
package com.fenrinor.youyou.Adapter;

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
import com.fenrinor.youyou.fragment.ContactFragment;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.PhoneModel;
import com.fenrinor.youyou.ui.NewFriendsActivity;
import com.fenrinor.youyou.ui.PhoneContactActivity;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PhoneAdapter extends BaseAdapter {

	private Context mContext;
	private List<FriendModel> school_list;
	private List<PhoneModel> phoneModelList;
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.mipmap.img_me_head_bg)
	.showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
	.cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	public PhoneAdapter(Context mContext, List<FriendModel> school_list) {
		this.mContext = mContext;
		this.school_list = school_list;
	}
	/**
	 * May stay null; getView then skips the contact lookup.
	 */
	public void setPhoneModelList(List<PhoneModel> phoneModelList) {
		this.phoneModelList = phoneModelList;
	}
	public void setDate(List<FriendModel> school_list) {
		this.school_list = school_list;
	}

	@Override
	public int getCount() {
		return school_list == null ? 0 : school_list.size();
	}

	@Override
	public Object getItem(int position) {
		return school_list == null ? 0 : school_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.item_add_friend_layout, null);
			holder.abcLayout=(LinearLayout) convertView.findViewById(R.id.item_contact_abc_layout);
			holder.abcTv=(TextView) convertView.findViewById(R.id.item_contact_abc);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_contact_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_contact_time_tv);
			holder.headImg = (ImageView) convertView.findViewById(R.id.item_contact_head_img);
			holder.addImg = (ImageView) convertView.findViewById(R.id.item_add_contact_img);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.item_add_delete_img);
			holder.yiTianTv = (TextView) convertView.findViewById(R.id.add_yet_tv);
			convertView.setTag(holder);
			view = convertView;
		} else {
			view=convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendModel model = school_list.get(position);
		holder.abcTv.setText(String.valueOf(getStrForPosition(position)));
		int section = getSectionForPosition(position);
		int positionForSection = getPositionForSection(section);
		// The header appears only on the first row with this letter; for nicknames A, A, B,
		// headers show at positions 0 and 2.
		if(positionForSection==position){
			holder.abcLayout.setVisibility(View.VISIBLE);
		}else{
			holder.abcLayout.setVisibility(View.GONE);
		}
		// Status "1" shows the tappable add icon, "2" shows the added label instead, and any other
		// value shows a different icon that the click handler ignores.
		if ("1".equals(model.status)) {
			holder.addImg.setImageResource(R.mipmap.bg_add_friend_img);
			holder.addImg.setVisibility(View.VISIBLE);
			holder.yiTianTv.setVisibility(View.GONE);
		} else if ("2".equals(model.status)) {
			holder.addImg.setVisibility(View.GONE);
			holder.yiTianTv.setVisibility(View.VISIBLE);
		} else {
			holder.addImg.setImageResource(R.mipmap.bg_ddz_img);
			holder.addImg.setVisibility(View.VISIBLE);
			holder.yiTianTv.setVisibility(View.GONE);
		}
		// The model is kept on the button, so the listener reads whichever entry the recycled row
		// is bound to at click time.
		holder.addImg.setTag(R.id.item_add_contact_img, model);
		holder.addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				FriendModel model = (FriendModel) clickedView.getTag(R.id.item_add_contact_img);
				if ("1".equals(model.status)) {
					// Routes by host: NewFriendsActivity sends an invite, PhoneContactActivity
					// adds directly, and anything else goes through the static
					// ContactFragment.mContext.
					if (mContext instanceof NewFriendsActivity) {
						((NewFriendsActivity) mContext).friendInvite(model.user_id);
					}else if (mContext instanceof PhoneContactActivity) {
						((PhoneContactActivity) mContext).addFriend(model.user_id);
					} else {
						ContactFragment.mContext.addFriend(model.user_id);
					}

				}
			}
		});

		MyApplication.getInstance().imageLoader.displayImage(model.avatar, holder.headImg,options);
		holder.nameTv.setText(model.nickname);
		// Cleared first so a recycled row shows nothing when no contact matches. When several
		// contacts match, the last one wins and shows its name, or its number when the name is
		// empty.
		holder.timeTv.setText("");
		if(phoneModelList!=null&&phoneModelList.size()>0){
			for(int i=0;i<phoneModelList.size();i++){
				PhoneModel phoneModel = phoneModelList.get(i);
				if(phoneModel!=null && model.mobile.equals(phoneModel.phone)){
					if(!TextUtils.isEmpty(phoneModelList.get(i).name)){
						holder.timeTv.setText(util.getText(mContext, R.string.phone_contact)+"："+phoneModel.name);
					}else{
						holder.timeTv.setText(util.getText(mContext, R.string.phone_contact)+"："+phoneModel.phone);
					}
				}
			}
		}
		holder.deleteImg.setVisibility(View.GONE);
		view.setTag(R.layout.item_contact_layout, model);
		return view;
	}
	public String  getStrForPosition(int postion) {
		return util.getFirstChar(school_list.get(postion).nickname);
	}
	/**
	 * Returns the char code of the row's first letter, so sections compare as plain ints.
	 */
	public int getSectionForPosition(int postion) {
		return util.getFirstChar(school_list.get(postion).nickname).charAt(0);
	}


	/**
	 * Linear scan returning the first index whose letter code equals section, or -1 when none
	 * does; comparing the string forms is the same as comparing the ints. getView calls this for
	 * every row, so the cost of binding a row grows with the length of the list.
	 */
	public int getPositionForSection(int section) {  
		for (int i = 0; i < school_list.size(); i++) {  
			int sectionForPosition = getSectionForPosition(i);
			if((""+section).equals(""+sectionForPosition)){
				return i;
			}
		}  
		return -1;  
	}  
	static class ViewHolder {
		LinearLayout abcLayout;
		TextView abcTv;
		TextView nameTv;
		TextView timeTv;
		ImageView headImg;
		ImageView addImg;
		ImageView deleteImg;
		TextView yiTianTv;
	}
}
