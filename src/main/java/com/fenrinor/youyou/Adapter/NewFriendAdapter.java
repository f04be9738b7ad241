/*
 * Lists incoming friend requests as rows with an avatar, a nickname, a source and an agree button.
 * Rows are inflated once and recycled through a ViewHolder stored as the view tag. On each bind,
 * the row's FriendModel is attached under the key R.id.item_friend_agree_tv to the agree text, the
 * avatar and the settings icon, and each click listener reads the model from the clicked view's
 * tag. Agree and settings clicks call methods on the hosting context, which must be a
 * NewFriendsActivity. Tapping the avatar opens OtherInfoActivity with the user's id.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.ui.NewFriendsActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

/**
 * 类功能描述: 新的朋友列表
 */

public class NewFriendAdapter extends BaseAdapter {
    private List<FriendModel> school_list;
    private Context mContext;
    protected DisplayImageOptions options;

    public NewFriendAdapter(Context context, List<FriendModel> list) {
        this.mContext = context;
        this.school_list = list;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_me_head_bg)
                .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public void setDate(List<FriendModel> list) {
        this.school_list = list;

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
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_newfriends_layout, null);
            holder.nameTv = view.findViewById(R.id.item_friend_name_tv);
            holder.fromTv = view.findViewById(R.id.item_friend_from_tv);
            holder.agreeTv = view.findViewById(R.id.item_friend_agree_tv);
            holder.settingImg = view.findViewById(R.id.item_setting_img);
            holder.headImg = view.findViewById(R.id.item_friend_head_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        FriendModel mModel=school_list.get(position);
        holder.nameTv.setText(mModel.nickname);
        // The avatar URL is passed as is. The shared options show the default head image for an
        // empty URI or a failed load.
        MyApplication.getInstance().imageLoader.displayImage(mModel.avatar, holder.headImg, options);
        // A null or empty source shows the localized "other" label instead.
        if(TextUtils.isEmpty(mModel.source)){
            holder.fromTv.setText(util.getText(mContext,R.string.other));
        }else{
            holder.fromTv.setText(mModel.source);
        }

        // Tagging the view with the current model on every bind keeps recycled rows pointing at
        // the right request, because the listener reads the tag at click time, not at bind time.
        holder.agreeTv.setTag(R.id.item_friend_agree_tv,mModel);
        // 同意
        holder.agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendModel mModel=(FriendModel) v.getTag(R.id.item_friend_agree_tv);
                ((NewFriendsActivity) mContext).addFriend(mModel.user_id);
            }
        });

        // The same key is reused on the avatar and settings views. Each view keeps its own tags,
        // so they do not clash.
        holder.headImg.setTag(R.id.item_friend_agree_tv,mModel);
        // 查看资料
        holder.headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendModel mModel=(FriendModel) v.getTag(R.id.item_friend_agree_tv);
                Intent mIntent = new Intent(mContext, OtherInfoActivity.class);
                // The profile screen receives the requester only through the "user_id" extra.
                mIntent.putExtra("user_id", mModel.user_id);
                mContext.startActivity(mIntent);
            }
        });

        holder.settingImg.setTag(R.id.item_friend_agree_tv,mModel);
        // 设置
        holder.settingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is read back from the tag and then handed, together with the clicked
                // view itself, to the activity's createDialog.
                FriendModel mModel=(FriendModel) v.getTag(R.id.item_friend_agree_tv);
                ((NewFriendsActivity) mContext).createDialog(mModel,v);

            }
        });

        return view;
    }

    /**
     * Plain holder filled by findViewById when a row is first inflated.
     */
    class ViewHolder {
        ImageView headImg;
        TextView nameTv;
        TextView fromTv;
        TextView agreeTv;
        ImageView settingImg;
    }
}
