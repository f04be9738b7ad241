/*
 * Feeds a list or grid of complaint pictures from a list of image URL strings. Each row is
 * inflated once and reused through a ViewHolder tag, so recycled rows skip the view lookups. Each
 * bind first shows the complaint icon, then hands the row's URL to the app-wide image loader with
 * the shared options, which fall back to that same icon when the URI is empty or loading fails.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class ComplaintPicAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> school_list;

    public ComplaintPicAdapter(Context mContext, List<String> lists) {
        super();
        this.mContext = mContext;
        this.school_list = lists;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must notify
     * the adapter before the view redraws. A null list makes getCount return 0.
     */
    public void setDate(List<String> lists) {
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
        ImageView picImg;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 重用 convertView
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_complaint_pic_layout, null);
            holder.picImg = convertView.findViewById(R.id.update_pic_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String model = school_list.get(position);
        // Resetting to the icon before loading clears whatever bitmap a recycled row still holds,
        // so an old picture does not show while the new URL loads.
        holder.picImg.setImageResource(R.mipmap.complain_icon);
        MyApplication.getInstance().imageLoader .displayImage(model, holder.picImg,options);
        // Stores the URL under a layout-id key, separate from the holder tag set on creation, so
        // click handlers can read the row's URL from its view.
        convertView.setTag(R.layout.item_complaint_pic_layout, model);
        return convertView;
    }

    /**
     * Field initializers run during construction, so these options are ready before the first
     * getView even though they are declared below it.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.complain_icon) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.complain_icon) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
            .build();

    public long getItemId(int position) {
        return position;
    }
}
