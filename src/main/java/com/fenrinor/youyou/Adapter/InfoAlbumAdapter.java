/*
 * Displays album pictures from AlbumModel items, one ImageView per cell, and loads each url
 * through the app-wide image loader. Cells are inflated once and reused through a ViewHolder tag.
 * Empty and failed loads both show the default head image configured in the shared options.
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

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.AlbumModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class InfoAlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<AlbumModel> school_list;

    public InfoAlbumAdapter(Context mContext, List<AlbumModel> lists) {
        super();
        this.mContext = mContext;
        this.school_list = lists;
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the grid
     * to redraw.
     */
    public void setDate(List<AlbumModel> lists) {
        this.school_list = lists;
    }

    /**
     * A null list counts as empty, so nothing is shown until setDate supplies data and the adapter
     * is notified.
     */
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
            convertView = View.inflate(mContext, R.layout.item_info_album_layout, null);
            holder.picImg = convertView.findViewById(R.id.album_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumModel model = school_list.get(position);
        //设置图片
        if (!TextUtils.isEmpty(model.url)) {
            MyApplication.getInstance().imageLoader .displayImage(model.url, holder.picImg,options);
        } else {
            // 空地址：取消旧任务并显示默认图片
            MyApplication.getInstance().imageLoader .displayImage(null, holder.picImg,options);
        }
        // Keeps the bound AlbumModel under the layout-id key so click handlers can read the
        // picture's model back from the cell.
        convertView.setTag(R.layout.item_info_album_layout, model);
        return convertView;
    }

    /**
     * Uses img_me_head_bg as the empty-URI and failure image here too. The options are built once
     * per adapter at construction and shared by every cell.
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
