/*
 * Lists groups in the contact row layout. Each row shows the group avatar, the group name, the
 * creation date formatted by util.getyearmothday, and an icon that appears only when is_burn is
 * "1". The header and group-label views of the shared layout are hidden on every bind. Row views
 * are inflated once and reused through a ViewHolder tag, and avatars load through the app-wide
 * image loader with a default head image on an empty URI or a failure.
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
import com.fenrinor.youyou.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupResultModel> school_list;

    public GroupListAdapter(Context mContext, List<GroupResultModel> lists) {
        super();
        this.mContext = mContext;
        this.school_list = lists;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged
     * afterwards. Passing null empties the list view because getCount returns 0.
     */
    public void setDate(List<GroupResultModel> lists) {
        this.school_list = lists;
    }

    public int getCount() {
        if (null == school_list) {
            return 0;
        }
        return school_list.size();
    }

    public Object getItem(int position) {
        if (null == school_list) {
            return 0;
        }
        return (Serializable) school_list.get(position);
    }

    class ViewHolder {
        LinearLayout abcLayout;
        TextView abcTv;
        LinearLayout contactLayout;
        TextView nameTv;
        TextView timeTv;
        TextView zuTv;
        ImageView lineImg;
        ImageView headImg;
        ImageView jifenImg;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 重用 convertView
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_contact_layout, null);
            holder.abcLayout = (LinearLayout) convertView.findViewById(R.id.item_contact_abc_layout);
            holder.abcTv = (TextView) convertView.findViewById(R.id.item_contact_abc);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.item_contact_layout);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_contact_name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_contact_time_tv);
            holder.zuTv = (TextView) convertView.findViewById(R.id.item_contact_zu_tv);
            holder.lineImg = (ImageView) convertView.findViewById(R.id.item_contact_img);
            holder.headImg = (ImageView) convertView.findViewById(R.id.item_contact_head_img);
            holder.jifenImg = (ImageView) convertView.findViewById(R.id.jifen_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only "1" shows the icon. Both branches set visibility so a recycled row that came from a
        // flagged group does not keep the icon visible.
        if ("1".equals(school_list.get(position).is_burn)) {
            holder.jifenImg.setVisibility(View.VISIBLE);
        } else {
            holder.jifenImg.setVisibility(View.GONE);
        }
        // An empty group_avatar still goes through the loader, which shows the empty-uri image.
        if (!TextUtils.isEmpty(school_list.get(position).group_avatar)) {
            MyApplication.getInstance().imageLoader.displayImage(school_list.get(position).group_avatar, holder.headImg,options);
        } else {
            MyApplication.getInstance().imageLoader.displayImage(null, holder.headImg, options);
        }
        // The date is shown bare, with no add-time label in front, unlike the contact list rows.
        holder.timeTv.setText(util.getyearmothday(school_list.get(position).create_at));
        holder.nameTv.setText(school_list.get(position).group_name);
        // Hidden on every bind, because group rows have no alphabetical sections or group labels
        // even though the layout is shared.
        holder.abcLayout.setVisibility(View.GONE);
        holder.zuTv.setVisibility(View.GONE);
        // Keeps the bound GroupResultModel under the layout-id key for handlers that read the
        // row's model from the view.
        convertView.setTag(R.layout.item_contact_layout, school_list.get(position));
        return convertView;
    }

    /**
     * Created at construction, before any getView call, and shared by every row of this adapter.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_me_head_bg) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
            .build();

    public long getItemId(int position) {
        return position;
    }
}
