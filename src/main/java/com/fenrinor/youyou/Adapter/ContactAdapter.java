/*
 * Renders a friend list with alphabetical section headers. Each row shows the nickname, the
 * formatted add time, the avatar, a lock icon for blacklisted friends and the comma-joined group
 * names. getView asks getSectionForPosition for the row's first-character code and
 * getPositionForSection for the first row with that code, and it shows the header only when the
 * two positions match. For each letter to head one contiguous block, the list must be sorted by
 * that character. setDate swaps the list and notifies the view to redraw.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

public class ContactAdapter extends BaseAdapter {
    private Context mContext;
    private List<FriendModel> school_list;

    public ContactAdapter(Context mContext, List<FriendModel> lists) {
        super();
        this.mContext = mContext;
        this.school_list = lists;
    }

    public void setDate(List<FriendModel> lists) {
        this.school_list = lists;
        notifyDataSetChanged();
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
        ImageView suoImg;
        ImageView lineImg;
        ImageView headImg;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 重用 convertView
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_contact_layout, null);
            holder.abcLayout = convertView.findViewById(R.id.item_contact_abc_layout);
            holder.abcTv = convertView.findViewById(R.id.item_contact_abc);
            holder.contactLayout = convertView.findViewById(R.id.item_contact_layout);
            holder.nameTv = convertView.findViewById(R.id.item_contact_name_tv);
            holder.timeTv = convertView.findViewById(R.id.item_contact_time_tv);
            holder.zuTv = convertView.findViewById(R.id.item_contact_zu_tv);
            holder.lineImg = convertView.findViewById(R.id.item_contact_img);
            holder.headImg = convertView.findViewById(R.id.item_contact_head_img);
            holder.suoImg = convertView.findViewById(R.id.black_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendModel model = school_list.get(position);

        // Only the exact string "1" shows the lock, and null or any other value hides it. Both
        // branches set visibility so a recycled row never keeps a stale lock.
        if ("1".equals(model.is_black)) {
            holder.suoImg.setVisibility(View.VISIBLE);
        } else {
            holder.suoImg.setVisibility(View.GONE);
        }

        holder.timeTv.setText(util.getText(mContext, R.string.add_time) + "：" + util.getyearmothday(model.create_at));
        holder.nameTv.setText(model.friend_nickname);
        holder.abcTv.setText(getStrForPosition(position) + "");
        // Example: nicknames whose first characters are A, A, B give sections 65, 65, 66, and
        // getPositionForSection returns 0, 0, 2, so headers show at rows 0 and 2 only.
        int section = getSectionForPosition(position);
        int abcPosition = getPositionForSection(section);
        if (abcPosition == position) {
            holder.abcLayout.setVisibility(View.VISIBLE);
        } else {
            holder.abcLayout.setVisibility(View.GONE);
        }
        // An empty or failed avatar URL falls back to img_me_head_bg through the shared options.
        MyApplication.getInstance().imageLoader .displayImage(model.friend_avatar, holder.headImg,options);
        // Groups named x, y, z yield "x,y,z", because the first name seeds the string and each
        // later one is prefixed with a comma. A null or empty group list hides the label.
        if (model.groups != null && model.groups.size() > 0) {
            holder.zuTv.setVisibility(View.VISIBLE);
            String groupName = null;
            for (int i = 0; i < model.groups.size(); i++) {
                if (i == 0) {
                    groupName = model.groups.get(i).name;
                } else {
                    groupName += "," + model.groups.get(i).name;
                }
            }
            holder.zuTv.setText(groupName);
        } else {
            holder.zuTv.setVisibility(View.GONE);
        }
        // Keeps the bound FriendModel under a layout-id key, apart from the holder tag, so
        // listeners can recover the row's model from the view.
        convertView.setTag(R.layout.item_contact_layout, model);
        return convertView;
    }

    // 根据ListView的当前position获得相应的首字母
    public String getStrForPosition(int position) {
        String nameStr = school_list.get(position).friend_nickname;
        return util.getFirstChar(nameStr);
    }

    // 根据ListView的当前position获得相应的section
    public int getSectionForPosition(int position) {
        String nameStr = school_list.get(position).friend_nickname;
        String firstStr = util.getFirstChar(nameStr);
        // Returns the numeric char code of the first character that util.getFirstChar yields, and
        // that code serves as the section id.
        return firstStr.charAt(0);
    }

    // 根据section的ascii值获取其在ListView中的位置
    public int getPositionForSection(int section) {
        // Linear scan from the top that returns the first row whose section equals the argument,
        // or -1 if none matches. getView calls it for every row, so each bind costs time
        // proportional to the list size.
        for (int i = 0; i < school_list.size(); i++) {
            int indexSection = getSectionForPosition(i);
            // Comparing the decimal strings gives the same result as comparing the two ints
            // directly.
            if (("" + section).equals("" + indexSection)) {
                return i;
            }
        }
        return -1;
    }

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
