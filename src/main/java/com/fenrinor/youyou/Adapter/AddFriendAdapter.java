/*
 * Lists FriendModel entries on an add-friend screen, showing avatar, nickname, an add or
 * already-added state taken from status, and, if a phone contact list was supplied, the matching
 * contact name. Add and delete taps go to whichever host owns the adapter: NewFriendsActivity or
 * PhoneContactActivity when mContext is one of them, otherwise the static
 * ContactFragment.mContext. setPhoneModelList has to be called before rows bind for contact labels
 * to appear.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.ContactFragment;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.PhoneModel;
import com.fenrinor.youyou.ui.NewFriendsActivity;
import com.fenrinor.youyou.ui.PhoneContactActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class AddFriendAdapter extends BaseAdapter {
	private List<FriendModel> school_list;	
	private Context mContext;
	
	/**
	 * Optional phone contacts used only to label rows by matching mobile numbers; when null or
	 * empty the labels are skipped.
	 */
	private List<PhoneModel> phoneModelList;

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.mipmap.img_me_head_bg) // resource or drawable
    .showImageOnFail(R.mipmap.img_me_head_bg) // resource or drawable
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .build();
	
	public AddFriendAdapter(Context mContext, List<FriendModel> school_list) {
		super();
		this.mContext = mContext;
		this.school_list = school_list;
		
	}
	public void setPhoneModelList(List<PhoneModel> phoneModelList) {
		this.phoneModelList = phoneModelList;
	}
	/**
	 * Swaps the list without notifying; rows rebind only after notifyDataSetChanged is called.
	 */
	public void setDate(List<FriendModel> school_list){
		this.school_list = school_list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View seRowView;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			seRowView = View.inflate(mContext, R.layout.item_add_friend_layout, null);
			
			viewHolder.nameTv = (TextView) seRowView.findViewById(R.id.item_contact_name_tv);
			viewHolder.timeTv = (TextView) seRowView.findViewById(R.id.item_contact_time_tv);
			viewHolder.headImg=(ImageView) seRowView.findViewById(R.id.item_contact_head_img);
			viewHolder.addImg=(ImageView) seRowView.findViewById(R.id.item_add_contact_img);
			viewHolder.deleteImg=(ImageView) seRowView.findViewById(R.id.item_add_delete_img);
			viewHolder.yiTianTv=(TextView) seRowView.findViewById(R.id.add_yet_tv);
			seRowView.setTag(viewHolder);
		} else {
			seRowView = convertView;

			viewHolder = (ViewHolder) seRowView.getTag();
		}
		final FriendModel bgm = (FriendModel) school_list.get(position);
	
		
		// Status "1" shows the add icon and "2" shows the already-added text; any other value,
		// including null, shows the alternate icon with no text.
		if("1".equals(bgm.status)){
			//1:添加；2：已添加
			viewHolder.addImg.setImageResource(R.mipmap.bg_add_friend_img);
			viewHolder.addImg.setVisibility(View.VISIBLE);
			viewHolder.yiTianTv.setVisibility(View.GONE);
		}else{
			if("2".equals(bgm.status)){
				//1:添加；2：已添加
				viewHolder.addImg.setVisibility(View.GONE);
				viewHolder.yiTianTv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.addImg.setImageResource(R.mipmap.bg_ddz_img);
				viewHolder.addImg.setVisibility(View.VISIBLE);
				viewHolder.yiTianTv.setVisibility(View.GONE);
				
			}
		}
		// The listener reads the model from the clicked view's tag, which is set again on every
		// bind, so a recycled row acts on its current item.
		viewHolder.deleteImg.setTag(R.id.item_add_contact_img,bgm);
		viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendModel friendModel= (FriendModel) v.getTag(R.id.item_add_contact_img);
				if(mContext instanceof NewFriendsActivity){
					((NewFriendsActivity) mContext).deleteFriend(friendModel.user_id);;
				}else if(mContext instanceof PhoneContactActivity){
					((PhoneContactActivity) mContext).deleteFriend(friendModel.user_id);;
				}else{
					// Any context other than the two activities falls back to the static reference
					// held by ContactFragment.
					ContactFragment.mContext.deleteFriend(friendModel.user_id);;
				}
			}
		});
		
		viewHolder.addImg.setTag(R.id.item_add_contact_img,bgm);
		viewHolder.addImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FriendModel friendModel= (FriendModel) v.getTag(R.id.item_add_contact_img);
				// Taps act only for status "1"; inside NewFriendsActivity this sends friendInvite,
				// elsewhere addFriend.
				if("1".equals(friendModel.status)){
					if(mContext instanceof NewFriendsActivity){
						((NewFriendsActivity) mContext).friendInvite(friendModel.user_id);;
					}else if(mContext instanceof PhoneContactActivity){
						((PhoneContactActivity) mContext).addFriend(friendModel.user_id);;
					}else{
						ContactFragment.mContext.addFriend(friendModel.user_id);;
					}
				}
			}
		});
		
		MyApplication.getInstance().imageLoader.displayImage(bgm.avatar,viewHolder.headImg, options);
		viewHolder.nameTv.setText(bgm.nickname);
		// Cleared on every bind so a recycled row does not keep a contact label from its previous
		// item.
		viewHolder.timeTv.setText("");
		if(phoneModelList!=null&&phoneModelList.size()>0){
			// Scans every contact without stopping, so when several entries share the mobile
			// number the last one sets the label; it shows the contact name, or the number when
			// the name is empty.
			for(int i=0;i<phoneModelList.size();i++){
				PhoneModel phoneModel=phoneModelList.get(i);
				if(phoneModel==null){
					continue;
				}else{
					if(bgm.mobile.equals(phoneModel.phone)){
						if(!TextUtils.isEmpty(phoneModelList.get(i).name)){
							viewHolder.timeTv.setText(mContext.getResources().getString(R.string.phone_contact)+"："+phoneModel.name);
						}else{
							viewHolder.timeTv.setText(mContext.getResources().getString(R.string.phone_contact)+"："+phoneModel.phone);
						}
					}
				}
			}
		}
		
		// Keeps the model on the row under the item_contact_layout key, separate from the holder
		// stored in the plain tag.
		seRowView.setTag(R.layout.item_contact_layout, bgm);
		return seRowView;
	}
	class ViewHolder {
		TextView nameTv; 
		TextView timeTv;
		ImageView headImg; 
		ImageView addImg; 
		ImageView deleteImg; 
		TextView yiTianTv; 
	}
	
}
