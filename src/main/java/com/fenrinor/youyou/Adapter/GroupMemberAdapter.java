/*
 * Binds group members in a RecyclerView through BaseQuickAdapter and adds one add-member cell
 * after the last member. getItemCount reports one more than the data size, and getItemViewType
 * marks the position equal to the data size as the add cell. convert switches the avatar and the
 * add icon by that type. Tapping an avatar opens InfoActivity for an owner row and
 * OtherInfoActivity otherwise, passing a source string built from setName. Delete buttons follow
 * delFlag, stay hidden for the owner, and report their taps through the adapter's child-click
 * listener.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.ui.InfoActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GroupMemberAdapter extends BaseQuickAdapter<GroupResultModel, BaseViewHolder> {
    /**
     * Text set through setName and appended to the localized from_group label in the profile
     * intent. Until setName runs it is null, and Java string concatenation then appends "null".
     */
    private String source;

    private int TYPE_ADD = 1;
    private int TYPE_NORAML = 0;
    /**
     * When true, non-owner cells show their delete button. convert reads the flag on each bind, so
     * the caller must refresh the adapter after changing it.
     */
    public boolean delFlag = false;

    public void setName(String source) {
        this.source = source;
    }

    public GroupMemberAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 members getItemCount is 4, position 3 returns TYPE_ADD, and positions 0
        // to 2 return TYPE_NORAML.
        if (this.isShowAddItem(position)) {
            return TYPE_ADD;
        }
        return TYPE_NORAML;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void convert(BaseViewHolder helper, final GroupResultModel item) {
        // The add cell may reach convert with a null item. The null checks below hide the name and
        // give it the empty-URI avatar.
        if (getItemViewType(helper.getLayoutPosition()) == TYPE_NORAML) {
            helper.getView(R.id.fl_avatar).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_add_member).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.fl_avatar).setVisibility(View.GONE);
            helper.getView(R.id.iv_add_member).setVisibility(View.VISIBLE);
        }
        TextView nameText = helper.getView(R.id.iv_name);
        if (item != null) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(item.name_in_group);
        } else {
            nameText.setVisibility(View.GONE);
        }

        CircleImageView headView = helper.getView(R.id.iv_head_img);
        if (item != null && !TextUtils.isEmpty(item.avatar_in_group)) {
            MyApplication.getInstance().imageLoader.displayImage(item.avatar_in_group, headView, options);
        } else {
            MyApplication.getInstance().imageLoader.displayImage(null, headView, options);
        }
        // The owner cell hides its delete button whatever delFlag is, while every other cell shows
        // it exactly when delFlag is true.
        if (item != null && "1".equals(item.is_owner)) {
            helper.getView(R.id.iv_owner).setVisibility(View.VISIBLE);
            helper.setVisible(R.id.iv_delete, false);
        } else {
            helper.setVisible(R.id.iv_delete, delFlag);
            helper.getView(R.id.iv_owner).setVisibility(View.GONE);
        }

        // The item rides on the view's tag, so the listener reads the model bound at click time
        // and not one from an earlier bind of a recycled view.
        headView.setTag(item);
        headView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GroupResultModel model = (GroupResultModel) v.getTag();
                if (model != null && "1".equals(model.is_owner)) {
                    Intent intent = new Intent(mContext, InfoActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, OtherInfoActivity.class);
                    // The source extra is the localized from_group text followed by the value from
                    // setName, and user_id identifies whose profile to open.
                    intent.putExtra("source", util.getText(mContext, R.string.from_group) + source);
                    intent.putExtra("user_id", model.user_id);
                    mContext.startActivity(intent);
                }
            }
        });
        // Registers iv_delete with BaseQuickAdapter's child-click mechanism, and whoever owns the
        // adapter supplies the handler for it.
        helper.addOnClickListener(R.id.iv_delete);
    }

    /**
     * 判断此条目是否为最后一个,因为多一个添加按钮
     */
    private boolean isShowAddItem(int position) {
        int size = getData().size() == 0 ? 0 : getData().size();
        return position == size;
    }

    /**
     * One extra slot holds the add cell. With empty data the count is 1, and position 0 is the add
     * cell.
     */
    public int getItemCount() {
        return getData().size() + 1;
    }

    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_me_head_bg) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
            .build();
}
