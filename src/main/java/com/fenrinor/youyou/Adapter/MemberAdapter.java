/*
 * Shows group members as contact rows that reuse a contact-item layout, with everything except the
 * avatar and name hidden. The constructor builds one set of image options shared by all rows: a
 * default head image for empty or failed loads, memory and disk caching, and EXIF orientation
 * handling. getView inflates a row once and caches its child views in a ViewHolder stored as the
 * view tag. On every bind it loads the avatar through the application-wide image loader, sets the
 * name and hides the other parts. The bound model is also stored on the row under a separate tag
 * key.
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
import com.fenrinor.youyou.model.GroupResultModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    /**
     * Held by reference. setDate replaces it with the caller's list.
     */
    private List<GroupResultModel> school_list;
    private Context mContext;
    protected DisplayImageOptions options;


    public MemberAdapter(Context context, List<GroupResultModel> list) {
        this.mContext = context;
        this.school_list = list;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_me_head_bg)
                .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public void setDate(List<GroupResultModel> list) {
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

    /**
     * Suppresses the lint check on constant arguments for this method only.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_contact_add_layout, null);
            // Views are looked up once per inflated row. Recycled rows get them back from the tag
            // instead of searching again.
            holder.abcLayout = view.findViewById(R.id.item_contact_abc_layout);
            holder.abcTv = view.findViewById(R.id.item_contact_abc);
            holder.contactLayout = view.findViewById(R.id.item_contact_layout);
            holder.nameTv = view.findViewById(R.id.item_contact_name_tv);
            holder.timeTv = view.findViewById(R.id.item_contact_time_tv);
            holder.zuTv = view.findViewById(R.id.item_contact_zu_tv);
            holder.lineImg = view.findViewById(R.id.item_contact_img);
            holder.headImg = view.findViewById(R.id.item_contact_head_img);
            holder.selectImg = view.findViewById(R.id.item_contact_select_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        GroupResultModel mModel=school_list.get(position);
        // TextUtils.isEmpty also covers null. Without an avatar URL the loader still runs, so it
        // drops any pending load for this view and shows the empty-URI default head image.
        if(!TextUtils.isEmpty(mModel.avatar_in_group)){
            MyApplication.getInstance().imageLoader.displayImage(mModel.avatar_in_group, holder.headImg, options);
        } else {
            MyApplication.getInstance().imageLoader.displayImage(null, holder.headImg, options);
        }
        holder.nameTv.setText(mModel.name_in_group);
        // These parts of the contact layout are not used for members, so each bind hides them.
        // abcTv and contactLayout are looked up but left unchanged here.
        holder.abcLayout.setVisibility(View.GONE);
        holder.zuTv.setVisibility(View.GONE);
        holder.selectImg.setVisibility(View.GONE);
        holder.lineImg.setVisibility(View.GONE);
        holder.timeTv.setVisibility(View.GONE);

        // The key is R.layout.item_contact_layout, not the inflated item_contact_add_layout, so
        // any reader of this tag must use that same key.
        view.setTag(R.layout.item_contact_layout,mModel);
        return view;
    }


    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. Its fields mirror
     * the child views of item_contact_add_layout.
     */
    class ViewHolder {
        LinearLayout abcLayout;
        TextView abcTv;
        LinearLayout contactLayout;
        ImageView headImg;
        TextView nameTv;
        ImageView selectImg;
        TextView zuTv;
        TextView timeTv;
        ImageView lineImg;
    }
}
