/*
 * Lists users as moment rows with an avatar, a nickname and a detail line. The tag passed to the
 * constructor picks the detail: 1 shows gender with the city name, and any other value shows
 * gender with distance. Rows are inflated once and recycled through a ButterKnife-bound ViewHolder
 * kept in the view tag. Avatars go through the application's shared image loader, using one
 * options set built in the constructor. The bound model is also stored on the row with the layout
 * id as its key.
 */
package com.fenrinor.youyou.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.MomentModel;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

public class MomentAdapter extends BaseAdapter {
    private List<MomentModel> school_list;
    private Context mContext;
    protected DisplayImageOptions options;
    /**
     * Fixed at construction. Only the value 1 is treated specially.
     */
    private int mTag;
    public MomentAdapter(Context context, List<MomentModel> list,int tag) {
        this.mContext = context;
        this.school_list = list;
        this.mTag=tag;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_me_head_bg)
                .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public void setDate(List<MomentModel> list) {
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
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_moment_layout, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }

        MomentModel mModel=school_list.get(position);
        vh.itemMomentNameTv.setText(mModel.nickname);
        // Gender codes are strings. "1" maps to the female label, "2" to the male label, and
        // anything else, including null, to the unknown label. Putting the constant first in
        // equals keeps a null gender from throwing.
        String sex="";
        if("1".equals(mModel.gender)){
            sex=util.getText(mContext,R.string.female);
        }else if("2".equals(mModel.gender)){
            sex=util.getText(mContext,R.string.male);
        }else{
            sex=util.getText(mContext,R.string.weizhi);
        }
        if(mTag==1){
            // Builds the gender label, then " |  " with two spaces after the bar, then the city.
            // If city_name is null or empty, the next step overwrites this with the gender label
            // alone, so no dangling separator or literal "null" is shown.
            vh.itemMomentDTv.setText(sex+" |  "+mModel.city_name);
            if(TextUtils.isEmpty(mModel.city_name)){
                vh.itemMomentDTv.setText(sex);
            }
        }else{
            // Any tag other than 1 shows gender and distance, joined by the same separator.
            vh.itemMomentDTv.setText(sex+" |  "+mModel.distance);
        }
        // A null or empty avatar URL goes to the loader as null, which shows the empty-URI image.
        if(!TextUtils.isEmpty(mModel.avatar)){
            MyApplication.getInstance().imageLoader.displayImage(mModel.avatar, vh.itemMomentHeadImg, options);
        }else{
            MyApplication.getInstance().imageLoader.displayImage(null, vh.itemMomentHeadImg, options);
        }
        convertView.setTag(R.layout.item_moment_layout,mModel);
        return convertView;
    }

    /**
     * Inner holder whose three view fields ButterKnife fills from the row at construction.
     */
    class ViewHolder {
        @BindView(R.id.item_moment_head_img)
        CircleImageView itemMomentHeadImg;
        @BindView(R.id.item_moment_name_tv)
        TextView itemMomentNameTv;
        @BindView(R.id.item_moment_d_tv)
        TextView itemMomentDTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
