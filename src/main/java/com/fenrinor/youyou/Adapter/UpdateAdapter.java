/*
 * Binds a list of UpdateModel feed entries to recycled rows of an Android list, choosing which
 * sub-views each row shows from the entry's publish_type, whether the signed-in account is the
 * publisher, its share, visibility, read and state flags, and a record kept in the local DBService
 * store. getView inflates a row only once, caches its child views in a ViewHolder, and then
 * rebinds every field it uses on each call, so a reused row does not keep values from the entry it
 * showed before. Click listeners read the entry back from the clicked view's tag and either start
 * another Activity with the publish id or call praise and visit methods on the hosting screen. The
 * list can be replaced through setDate, and the isMe field is shared state that each bind rewrites
 * before handing it to the row's comment adapter.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.fragment.SecondFragment;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.ui.AdvDetailsActivity;
import com.fenrinor.youyou.ui.CommentActivity;
import com.fenrinor.youyou.ui.HottestUpdateActivity;
import com.fenrinor.youyou.ui.MyUpdateActivity;
import com.fenrinor.youyou.ui.OtherInfoActivity;
import com.fenrinor.youyou.ui.UpdateDetailsActivity;
import com.fenrinor.youyou.utils.TimeUtils;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.fenrinor.youyou.view.MyGridView;
import com.fenrinor.youyou.view.MyListView;
import com.fenrinor.youyou.widget.updatePopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class UpdateAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read string resources and start activities; the praise click also
     * tests it with instanceof to decide which screen receives the praise call.
     */
    private Context mContext;
    /**
     * Backing entries, held by reference rather than copied; it may be null, in which case
     * getCount reports no rows.
     */
    private List<UpdateModel> school_list;
    /**
     * Local store that getView queries once per row for the entry's saved record, and that the
     * click handlers write to before opening a detail screen.
     */
    private DBService dbService;
    /**
     * Rewritten during every bind: true for an original post by the signed-in user and false
     * otherwise. The value last written before setbool is passed to the row's comment adapter, and
     * because this is a field rather than a local, it carries over from one getView call to the
     * next.
     */
    private boolean isMe;
    private DetailsCommentAdapter commentAdapter;

    /**
     * Keeps the given list as it is and fetches the DBService singleton for this context, so every
     * adapter built on the same context shares one store.
     */
    public UpdateAdapter(Context context, List<UpdateModel> team_list) {
        this.mContext = context;
        this.school_list = team_list;
        dbService = DBService.getInstance(mContext);
    }

    /**
     * Swaps in a new list and asks the attached list view to redraw; passing null makes the list
     * show no rows.
     */
    public void setDate(List<UpdateModel> team_list) {
        this.school_list = team_list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing, so the list view simply draws nothing
        // until setDate supplies data.
        return school_list == null ? 0 : school_list.size();
    }

    @Override
    public Object getItem(int position) {
        // When the list is null this returns the boxed Integer 0 instead of an entry; otherwise
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return school_list == null ? 0 : school_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names a different entry once the list is replaced
        // or reordered.
        return position;
    }

    /**
     * Avatar options for the Universal Image Loader: an empty or failed avatar URI falls back to
     * img_me_head_bg, decoded images are cached both in memory and on disk, EXIF orientation is
     * honoured, and bitmaps use 32-bit ARGB_8888.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * Builds or reuses one row, then sets every shown field from the entry at this position. The
     * outer branch picks a layout by publish_type, and inner branches refine it by ownership,
     * share flag, read flag, local record and state. Last, it attaches click listeners that read
     * the entry from view tags.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        // The entry is read straight from the list, so getView assumes the list is non-null
        // whenever getCount has reported rows.
        final UpdateModel item = school_list.get(position);
        // A recycled row already carries its ViewHolder as its tag, so the child views are reused
        // and no findViewById lookup is repeated.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            // First use of a row: inflate the item layout with no parent and cache each child view
            // in a new holder.
            view = View.inflate(mContext, R.layout.item_update_layout, null);
            holder = new ViewHolder();
            holder.forUpdateLayout = (LinearLayout) view.findViewById(R.id.item_for_update_layout);
            holder.mHeadImg = (CircleImageView) view.findViewById(R.id.item_head_img);
            holder.mNameTv = (TextView) view.findViewById(R.id.item_update_name_tv);
            holder.mTimeTv = (TextView) view.findViewById(R.id.item_update_time_tv);
            holder.mTipTv = (TextView) view.findViewById(R.id.item_update_tip_tv);
            holder.mSettingImg = (ImageView) view.findViewById(R.id.item_update_setting);
            holder.mXiaoguoTv = (TextView) view.findViewById(R.id.item_update_xiaoguo_tv);
            holder.mXiaoguoTimeTv = (TextView) view.findViewById(R.id.item_update_xiaoguo_time_tv);
            holder.mContentTv = (TextView) view.findViewById(R.id.item_update_content_tv);
            holder.mVideoImg = (ImageView) view.findViewById(R.id.iitem_update_video_img);
            holder.mPicImg = (ImageView) view.findViewById(R.id.iitem_update_pic_img);
            // The picture view's drawable from the layout is stored in its own tag, so each bind
            // can put it back after a publish_type "3" row has replaced it with
            // icon_update_praise_img.
            holder.mPicImg.setTag(holder.mPicImg.getDrawable());
            holder.mlookTv = (TextView) view.findViewById(R.id.item_update_look_tv);
            holder.mReadTv = (TextView) view.findViewById(R.id.item_update_read_tv);
            holder.listView = (MyListView) view.findViewById(R.id.listview);
            holder.mPraiseTv = (TextView) view.findViewById(R.id.item_update_praise_tv);
            holder.mCommentTv = (TextView) view.findViewById(R.id.item_update_comment_tv);
            holder.gridView = (MyGridView) view.findViewById(R.id.item_updte_gridview);
            holder.statusLayout = (LinearLayout) view.findViewById(R.id.item_update_status_layout);
            holder.statusTv = (TextView) view.findViewById(R.id.item_update_status_tv);
            holder.mYouxiaoqiTv = (TextView) view.findViewById(R.id.item_update_youxiao_tv);
            holder.mShareTv = (TextView) view.findViewById(R.id.item_update_share_tv);
            holder.forPraiseTv = (TextView) view.findViewById(R.id.for_praise_tv);
            holder.line = (View) view.findViewById(R.id.item_update_line);
            holder.pariseLayout = (LinearLayout) view.findViewById(R.id.item_praise_layout);
            holder.yueImg = (ImageView) view.findViewById(R.id.item_update_yue_tv);
            holder.fireImg = (ImageView) view.findViewById(R.id.item_update_fire_tv);
            holder.opLayout = (LinearLayout) view.findViewById(R.id.item_updte_op_layout);
            holder.q_levelImg = (ImageView) view.findViewById(R.id.update_q_level_img);
            holder.fengjinImg = (ImageView) view.findViewById(R.id.update_fengjin_img);
            holder.advTv = (TextView) view.findViewById(R.id.item_update_adv_tv);
            holder.updateLayout = (LinearLayout) view.findViewById(R.id.update_update_layout);
            holder.hotUpdateLayout = (LinearLayout) view.findViewById(R.id.update_hot_layout);
            holder.hotUpdateTv = (TextView) view.findViewById(R.id.update_hot_tv);
            holder.updateContentLayout = (LinearLayout) view.findViewById(R.id.update_content_layout);
            holder.mPraiseTwoTv = (TextView) view.findViewById(R.id.item_update_praise_two_tv);
            holder.moreTv = (TextView) view.findViewById(R.id.update_item_more_tv);
            holder.mCommentTwoTv = (TextView) view.findViewById(R.id.item_update_comment_two_tv);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            holder.advImg = (ImageView) view.findViewById(R.id.adv_img);
            // The ad image is sized from the screen width in pixels: on a 1080 px wide screen it
            // is 880 px wide (1080 - 200), its height wraps its content, and its maximum height is
            // 6480 px (six times the width).
            int screenWidth = getScreenWidth(mContext);
            ViewGroup.LayoutParams lp = holder.advImg.getLayoutParams();
            lp.width = screenWidth - 200;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.advImg.setLayoutParams(lp);
            holder.advImg.setMaxWidth(screenWidth);
            holder.advImg.setMaxHeight(screenWidth * 6);
            // Each row owns one comment adapter attached to its nested list. It starts with null
            // data and is filled through setData only when the entry has comments, so the adapter
            // is created once per inflated row and not once per bind.
            holder.commentAdapter = new DetailsCommentAdapter(mContext, null);
            holder.commentAdapter.setListView(holder.listView);
            holder.listView.setAdapter(holder.commentAdapter);
            // Storing the holder as the row's plain tag is what lets the convertView branch
            // recover it.
            view.setTag(holder);
        }
        // Local record for this entry, or null when there is none. A status of "2" later hides the
        // content for unread entries, and for the user's own original post it causes the record to
        // be deleted.
        UpdateDbModel updateDbModel = dbService.findUpdateDbModelByid(item.publish_id);
        //动态标题
        holder.mTipTv.setText(item.title);
        //用户昵称
        holder.mNameTv.setText(item.author_name);
        //动态发布时间
        holder.mTimeTv.setText(util.longtimeToString(item.create_at));
        //倒计时
        holder.mXiaoguoTimeTv.setText(item.burn_time);
        // The burn label text comes from the entry's burn_icon through util.getInt2burn, beside
        // the burn_time countdown set just above.
        holder.mXiaoguoTv.setText(util.getInt2burn(item.burn_icon));
        // Reset the bracketed secondary counters on each bind, because only the branch for the
        // user's own repost turns them back on.
        holder.mPraiseTwoTv.setVisibility(View.GONE);
        holder.mCommentTwoTv.setVisibility(View.GONE);
        // Builds a summary of the media the entry holds. For example, text, pic1 and video all
        // non-empty give text + "、" + pic + "、" + video + msg, and an entry with no media gives
        // just the msg string. The text label never takes a separator, because it is always first.
        String content = "";
        if (!TextUtils.isEmpty(item.text)) {
            content += util.getText(mContext, R.string.text);
        }
        if (!TextUtils.isEmpty(item.pic1)) {
            if (TextUtils.isEmpty(content)) {
                content += util.getText(mContext, R.string.pic);
            } else {
                content += "、" + util.getText(mContext, R.string.pic);
            }
            // Picture and video icon visibility follow pic1 and video here; several branches below
            // override both.
            holder.mPicImg.setVisibility(View.VISIBLE);
        } else {
            holder.mPicImg.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.audio)) {
            if (TextUtils.isEmpty(content)) {
                content += util.getText(mContext, R.string.voice);
            } else {
                content += "、" + util.getText(mContext, R.string.voice);
            }
        }
        if (!TextUtils.isEmpty(item.video)) {
            if (TextUtils.isEmpty(content)) {
                content += util.getText(mContext, R.string.video);
            } else {
                content += "、" + util.getText(mContext, R.string.video);
            }
            holder.mVideoImg.setVisibility(View.VISIBLE);
        } else {
            holder.mVideoImg.setVisibility(View.GONE);
        }
        // The msg string is always appended, so the summary is never empty.
        content += util.getText(mContext, R.string.msg);
        holder.mContentTv.setText(content);

        // When the signed-in user is the entry's author, flag_read is changed to "0" on the model
        // itself. The read-flag checks below then treat the entry as unread, and the change stays
        // in the shared list for later binds.
        if (LoginManager.getInstance().getAccount().user_id.equals(item.author_id)) {
            item.flag_read = "0";
        }
        // The ad image and the more link are hidden on every bind, and only the branches that need
        // them show them again, so a recycled row never keeps them from an earlier entry.
        holder.advImg.setVisibility(View.GONE);
        holder.moreTv.setVisibility(View.GONE);
        // Restores the layout's default picture drawable that was saved in the tag when the row
        // was inflated.
        holder.mPicImg.setImageDrawable((Drawable) holder.mPicImg.getTag());
        // publish_type "3": regular header with the avatar, the hzjl string as content next to the
        // praise icon image, and no burn labels, operation bar, status, settings icon, ad label,
        // likers or comment list.
        if ("3".equals(item.publish_type)) {
            MyApplication.getInstance().imageLoader.displayImage(item.avatar, holder.mHeadImg, options);
            holder.hotUpdateLayout.setVisibility(View.GONE);
            holder.updateLayout.setVisibility(View.VISIBLE);
            holder.forUpdateLayout.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
            holder.opLayout.setVisibility(View.GONE);

            holder.mContentTv.setVisibility(View.VISIBLE);
            holder.mVideoImg.setVisibility(View.GONE);
            holder.mPicImg.setVisibility(View.VISIBLE);
            holder.mPicImg.setImageResource(R.mipmap.icon_update_praise_img);
            holder.mContentTv.setText(util.getText(mContext, R.string.hzjl));
            holder.mXiaoguoTv.setVisibility(View.GONE);
            holder.mXiaoguoTimeTv.setVisibility(View.GONE);
            holder.mlookTv.setVisibility(View.VISIBLE);
            holder.fireImg.setVisibility(View.GONE);
            holder.yueImg.setVisibility(View.GONE);
            holder.pariseLayout.setVisibility(View.GONE);
            holder.listView.setVisibility(View.GONE);
            holder.mSettingImg.setVisibility(View.GONE);
            holder.advTv.setVisibility(View.GONE);
            holder.fengjinImg.setVisibility(View.GONE);

        } else if ("4".equals(item.publish_type)) {
            //广告
            MyApplication.getInstance().imageLoader.displayImage(item.advertise_avatar, holder.mHeadImg, options);
            // Advertiser header: advertiser avatar and name, the ad label and the operation bar
            // are shown, while burn labels, the settings icon, likers and comments stay hidden.
            holder.hotUpdateLayout.setVisibility(View.GONE);
            holder.updateLayout.setVisibility(View.VISIBLE);
            holder.forUpdateLayout.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
            holder.opLayout.setVisibility(View.VISIBLE);

            holder.mContentTv.setVisibility(View.VISIBLE);
            holder.mVideoImg.setVisibility(View.GONE);
            holder.mPicImg.setVisibility(View.GONE);
            holder.mXiaoguoTv.setVisibility(View.GONE);
            holder.mXiaoguoTimeTv.setVisibility(View.GONE);
            holder.mlookTv.setVisibility(View.VISIBLE);
            holder.fireImg.setVisibility(View.GONE);
            holder.yueImg.setVisibility(View.GONE);
            holder.pariseLayout.setVisibility(View.GONE);
            holder.listView.setVisibility(View.GONE);
            holder.mSettingImg.setVisibility(View.GONE);
            holder.advTv.setVisibility(View.VISIBLE);
            holder.fengjinImg.setVisibility(View.GONE);

            // Counters come from the sum fields. sum_agree is concatenated with "" to make text,
            // and the read count is always shown for ads regardless of flag_show_visit.
            holder.mNameTv.setText(item.advertise_name);
            holder.mPraiseTv.setText(item.sum_agree + "");
            holder.mReadTv.setText(item.sum_read);
            holder.mReadTv.setVisibility(View.VISIBLE);
            holder.mCommentTv.setText(item.sum_comment);
            // advertise_type "2" shows the entry's text and loads pic1 into the large ad image
            // with the look text hidden. An empty pic1 hides the image again. Any other type shows
            // the msg_pic string and no image.
            if ("2".equals(item.advertise_type)) {
                holder.advImg.setVisibility(View.VISIBLE);
                holder.mlookTv.setVisibility(View.GONE);
                holder.mContentTv.setText(item.text);
                if (!TextUtils.isEmpty(item.pic1)) {
                    MyApplication.getInstance().imageLoader.displayImage(item.pic1, holder.advImg);
                } else {
                    holder.advImg.setVisibility(View.GONE);
                }
            } else {
                holder.mContentTv.setText(util.getText(mContext, R.string.msg_pic));
                holder.advImg.setVisibility(View.GONE);
            }
        } else if ("5".equals(item.publish_type)) {
            //最热动态
            holder.hotUpdateLayout.setVisibility(View.VISIBLE);
            // Hottest-entry row: only the hot layout and its title, the hot_update_title string
            // followed by hot_num, are set; the regular update layout is hidden.
            holder.updateLayout.setVisibility(View.GONE);
            holder.hotUpdateTv.setText(util.getText(mContext, R.string.hot_update_title) + item.hot_num);
        } else {
            //头像logo
            MyApplication.getInstance().imageLoader.displayImage(item.avatar, holder.mHeadImg, options);
            // Every publish_type other than "3", "4" and "5" lands here, with the avatar header,
            // ad label hidden and the settings icon shown. Ownership is then checked against
            // publisher_id, not author_id as earlier.
            holder.advTv.setVisibility(View.GONE);
            holder.mSettingImg.setVisibility(View.VISIBLE);
            holder.hotUpdateLayout.setVisibility(View.GONE);
            holder.updateLayout.setVisibility(View.VISIBLE);
            if (LoginManager.getInstance().getAccount().user_id.equals(item.publisher_id)) {
                // The validity text reads deadline: "0" gives the yongjiu string, and any other
                // non-empty value is parsed as a long and converted through TimeUtils.getHours,
                // followed by the update_hour string. An empty or null deadline gives blank text.
                if ("0".equals(item.deadline)) {
                    //有效期
                    holder.mYouxiaoqiTv.setText(util.getText(mContext, R.string.yongjiu));
                } else {
                    if (!TextUtils.isEmpty(item.deadline)) {
                        holder.mYouxiaoqiTv.setText(TimeUtils.getHours(Long.parseLong(item.deadline)) + util.getText(mContext, R.string.update_hour));
                    } else {
                        holder.mYouxiaoqiTv.setText("");
                    }
                }

                if ("1".equals(item.publish_type)) {
                    //我发布的原创动态
                    isMe = true;
                    // The user's own original post shows the status layout and hides the
                    // forwarding header. The operation bar stays hidden unless sharing is allowed.
                    holder.forUpdateLayout.setVisibility(View.GONE);
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.opLayout.setVisibility(View.GONE);
                    // With flag_share "1" the share text, blue permission icon and counters
                    // appear, and the read count is shown only when flag_show_visit is "1".
                    // Otherwise the operation bar and share text are hidden and the blue down
                    // arrow is shown.
                    if ("1".equals(item.flag_share)) {
                        //允许转发
                        holder.mShareTv.setVisibility(View.VISIBLE);
                        holder.mSettingImg.setImageResource(R.mipmap.icon_permission_blue_img);
                        holder.opLayout.setVisibility(View.VISIBLE);
                        //点赞数
                        holder.mPraiseTv.setText(item.sum_agree + "");
                        if ("1".equals(item.flag_show_visit)) {
                            //阅读量
                            holder.mReadTv.setText(item.sum_read);
                            holder.mReadTv.setVisibility(View.VISIBLE);
                        } else {
                            holder.mReadTv.setVisibility(View.GONE);
                        }
                        holder.mCommentTv.setText(item.sum_comment);
                    } else {
                        holder.opLayout.setVisibility(View.GONE);
                        holder.mShareTv.setVisibility(View.GONE);
                        holder.mSettingImg.setImageResource(R.mipmap.icon_blue_down_arrow_img);
                    }
                    ////可见状态(1：公开，2：部分可见，3：不给谁看)
                    if ("1".equals(item.visibility)) {
                        //公开
                        holder.statusTv.setText(util.getText(mContext, R.string.open));
                    } else if ("2".equals(item.visibility)) {
                        //部分可见
                        holder.statusTv.setText(util.getText(mContext, R.string.bfkj));
                    } else if ("3".equals(item.visibility)) {
                        //不给谁看
                        holder.statusTv.setText(util.getText(mContext, R.string.bgsk));
                    }
                    // For the user's own original post, a local record with status "2" is deleted
                    // during the bind. Unlike the other branches, the content is still shown here.
                    if (updateDbModel != null && "2".equals(updateDbModel.status)) {
                        dbService.delteupdateMsgByid(item.publish_id);
                    }
                    // Own original posts always show the content, burn labels and look text, and
                    // never the fire or yue icons, whatever flag_read holds.
                    holder.mContentTv.setVisibility(View.VISIBLE);
                    holder.mXiaoguoTv.setVisibility(View.VISIBLE);
                    holder.mXiaoguoTimeTv.setVisibility(View.VISIBLE);
                    holder.mlookTv.setVisibility(View.VISIBLE);
                    holder.fireImg.setVisibility(View.GONE);
                    holder.yueImg.setVisibility(View.GONE);
                    holder.mXiaoguoTv.setVisibility(View.VISIBLE);
                    holder.mXiaoguoTimeTv.setVisibility(View.VISIBLE);
                } else if ("2".equals(item.publish_type)) {
                    //我发布的转发和评论
                    isMe = false;
                    // The user's own repost: burn labels and status layout are hidden, the
                    // forwarding header shows the self_zl string, and praise_num and comment_num
                    // appear in brackets next to the main counters.
                    holder.mXiaoguoTv.setVisibility(View.GONE);
                    holder.mXiaoguoTimeTv.setVisibility(View.GONE);
                    holder.forUpdateLayout.setVisibility(View.VISIBLE);
                    holder.forPraiseTv.setText(util.getText(mContext, R.string.self_zl));
                    holder.statusLayout.setVisibility(View.GONE);

                    holder.mPraiseTwoTv.setVisibility(View.VISIBLE);
                    holder.mPraiseTwoTv.setText("(" + item.praise_num + ")");
                    holder.mCommentTwoTv.setVisibility(View.VISIBLE);
                    holder.mCommentTwoTv.setText("(" + item.comment_num + ")");
                    if ("1".equals(item.flag_share)) {
                        //允许转发
                        holder.opLayout.setVisibility(View.VISIBLE);
                        // The validity text set above is recomputed the same way here whenever
                        // sharing is allowed.
                        if ("0".equals(item.deadline)) {
                            //有效期
                            holder.mYouxiaoqiTv.setText(util.getText(mContext, R.string.yongjiu));
                        } else if (!TextUtils.isEmpty(item.deadline)) {
                            // As in the branch above, an empty deadline keeps the blank text set there. A
                            // non-empty deadline must be a number, because Long.parseLong throws
                            // NumberFormatException on non-numeric text.
                            holder.mYouxiaoqiTv.setText(TimeUtils.getHours(Long.parseLong(item.deadline)) + util.getText(mContext, R.string.update_hour));

                        }
                        //点赞数
                        holder.mPraiseTv.setText(item.sum_agree + "");
                        if ("1".equals(item.flag_show_visit)) {
                            //阅读量
                            holder.mReadTv.setText(item.sum_read);
                            holder.mReadTv.setVisibility(View.VISIBLE);
                        } else {
                            holder.mReadTv.setVisibility(View.GONE);
                        }
                        holder.mCommentTv.setText(item.sum_comment);
                        // Reposts and other users' entries use the grey permission icon and grey
                        // down arrow, while original posts use the blue ones.
                        holder.mSettingImg.setImageResource(R.mipmap.icon_permission_img);
                    } else {
                        holder.opLayout.setVisibility(View.GONE);
                        holder.mSettingImg.setImageResource(R.mipmap.icon_grey_down_arrow_img);
                    }
                    ////可见状态(1：公开，2：部分可见，3：不给谁看)
                    if ("1".equals(item.visibility)) {
                        //公开
                        holder.statusTv.setText(util.getText(mContext, R.string.open));
                    } else if ("2".equals(item.visibility)) {
                        //部分可见
                        holder.statusTv.setText(util.getText(mContext, R.string.bfkj));
                    } else if ("3".equals(item.visibility)) {
                        //不给谁看
                        holder.statusTv.setText(util.getText(mContext, R.string.bgsk));
                    }
                    // A read entry, flag_read "1", hides content, picture, video and look text and
                    // shows the fire and yue icons. An unread entry whose local record has status
                    // "2" is shown the same way, and any other unread entry shows content and look
                    // text.
                    if ("1".equals(item.flag_read)) {
                        //是否已读(1：已读 0：未读)
                        holder.mContentTv.setVisibility(View.GONE);
                        holder.mVideoImg.setVisibility(View.GONE);
                        holder.mPicImg.setVisibility(View.GONE);
                        holder.mlookTv.setVisibility(View.GONE);
                        holder.fireImg.setVisibility(View.VISIBLE);
                        holder.yueImg.setVisibility(View.VISIBLE);
                    } else {
                        if (updateDbModel != null && "2".equals(updateDbModel.status)) {
                            holder.mContentTv.setVisibility(View.GONE);
                            holder.mVideoImg.setVisibility(View.GONE);
                            holder.mPicImg.setVisibility(View.GONE);
                            holder.mlookTv.setVisibility(View.GONE);
                            holder.fireImg.setVisibility(View.VISIBLE);
                            holder.yueImg.setVisibility(View.VISIBLE);
                        } else {
                            // The picture and video icons are left as the media summary set them
                            // from pic1 and video.
                            holder.mContentTv.setVisibility(View.VISIBLE);
                            holder.mlookTv.setVisibility(View.VISIBLE);
                            holder.fireImg.setVisibility(View.GONE);
                            holder.yueImg.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                //别人发布的动态
                isMe = false;
                // Another user's entry never shows burn labels or the status layout. publish_type
                // "1" hides the forwarding header, and any other type shows it with publisher_name
                // followed by the zl string.
                holder.mXiaoguoTv.setVisibility(View.GONE);
                holder.mXiaoguoTimeTv.setVisibility(View.GONE);
                if ("1".equals(item.publish_type)) {//动态
                    holder.forUpdateLayout.setVisibility(View.GONE);
                } else {//转发
                    holder.forUpdateLayout.setVisibility(View.VISIBLE);
                    holder.forPraiseTv.setText(item.publisher_name + util.getText(mContext, R.string.zl));
                }
                holder.statusLayout.setVisibility(View.GONE);
                // The same share rules as for the user's own repost: counters and grey permission
                // icon when flag_share is "1", otherwise no operation bar and the grey down arrow.
                if ("1".equals(item.flag_share)) {
                    //允许转发
                    holder.opLayout.setVisibility(View.VISIBLE);
                    //点赞数
                    holder.mPraiseTv.setText(item.sum_agree + "");
                    if ("1".equals(item.flag_show_visit)) {
                        //阅读量
                        holder.mReadTv.setText(item.sum_read);
                        holder.mReadTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.mReadTv.setVisibility(View.GONE);
                    }
                    holder.mCommentTv.setText(item.sum_comment);
                    holder.mSettingImg.setImageResource(R.mipmap.icon_permission_img);
                } else {
                    holder.opLayout.setVisibility(View.GONE);
                    holder.mSettingImg.setImageResource(R.mipmap.icon_grey_down_arrow_img);
                }
                ////可见状态(1：公开，2：部分可见，3：不给谁看)
                if ("1".equals(item.visibility)) {
                    //公开
                    holder.statusTv.setText(util.getText(mContext, R.string.open));
                } else if ("2".equals(item.visibility)) {
                    //部分可见
                    holder.statusTv.setText(util.getText(mContext, R.string.bfkj));
                } else if ("3".equals(item.visibility)) {
                    //不给谁看
                    holder.statusTv.setText(util.getText(mContext, R.string.bgsk));
                }
                // The same read rule as for the user's own repost: read, or unread with a local
                // record of status "2", hides the content and shows the fire and yue icons.
                if ("1".equals(item.flag_read)) {
                    //是否已读(1：已读 0：未读)
                    holder.mContentTv.setVisibility(View.GONE);
                    holder.mVideoImg.setVisibility(View.GONE);
                    holder.mPicImg.setVisibility(View.GONE);
                    holder.mlookTv.setVisibility(View.GONE);
                    holder.fireImg.setVisibility(View.VISIBLE);
                    holder.yueImg.setVisibility(View.VISIBLE);
                } else {
                    if (updateDbModel != null && "2".equals(updateDbModel.status)) {
                        holder.mContentTv.setVisibility(View.GONE);
                        holder.mVideoImg.setVisibility(View.GONE);
                        holder.mPicImg.setVisibility(View.GONE);
                        holder.mlookTv.setVisibility(View.GONE);
                        holder.fireImg.setVisibility(View.VISIBLE);
                        holder.yueImg.setVisibility(View.VISIBLE);
                    } else {
                        holder.mContentTv.setVisibility(View.VISIBLE);
                        holder.mlookTv.setVisibility(View.VISIBLE);
                        holder.fireImg.setVisibility(View.GONE);
                        holder.yueImg.setVisibility(View.GONE);
                    }
                }
            }
            // Only state "0" shows likers and comments. Any other state shows the fengjin image
            // and hides the settings icon, look text, likers, comments and more link. The click
            // listeners below likewise act only on state "0".
            if ("0".equals(item.state)) {
                holder.fengjinImg.setVisibility(View.GONE);
                // A new UpdateHeadAdapter is built for the liker grid on every bind, so the grid
                // always shows the current entry's agree_list.
                if (item.agree_list != null && item.agree_list.size() > 0) {
                    //动态点赞人列表
                    UpdateHeadAdapter updateHeadAdapter = new UpdateHeadAdapter(mContext, item.agree_list);
                    holder.gridView.setAdapter(updateHeadAdapter);
                    holder.pariseLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.pariseLayout.setVisibility(View.GONE);
                }
                // More-link threshold: the publisher's own original post needs at least 5
                // comments, and every other entry needs at least 3. For example, 4 comments show
                // the link on a repost but not on the user's own original post.
                if (item.comment_list != null && item.comment_list.size() > 0) {
                    if (LoginManager.getInstance().getAccount().user_id.equals(item.publisher_id)) {
                        if ("1".equals(item.publish_type)) {
                            if (item.comment_list.size() >= 5) {
                                holder.moreTv.setVisibility(View.VISIBLE);
                            } else {
                                holder.moreTv.setVisibility(View.GONE);
                            }
                        } else {
                            if (item.comment_list.size() >= 3) {
                                holder.moreTv.setVisibility(View.VISIBLE);
                            } else {
                                holder.moreTv.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (item.comment_list.size() >= 3) {
                            holder.moreTv.setVisibility(View.VISIBLE);
                        } else {
                            holder.moreTv.setVisibility(View.GONE);
                        }

                    }
                    // isMe is recomputed from the same ownership test: true only for the signed-in
                    // publisher's publish_type "1" entry, false for every other case.
                    if (LoginManager.getInstance().getAccount().user_id.equals(item.publisher_id)) {
                        if ("1".equals(item.publish_type)) {
                            isMe = true;
                        } else if ("2".equals(item.publish_type)) {
                            isMe = false;
                        } else {
                            isMe = false;
                        }
                    } else {
                        isMe = false;
                    }
                    // The row's own comment adapter receives this entry's comments and the isMe
                    // flag, then is redrawn before the nested list is shown.
                    holder.commentAdapter.setData(item.comment_list);
                    holder.commentAdapter.setbool(isMe);
                    holder.commentAdapter.notifyDataSetChanged();
                    holder.listView.setVisibility(View.VISIBLE);
                } else {
                    holder.moreTv.setVisibility(View.GONE);
                    holder.listView.setVisibility(View.GONE);
                }
            } else {
                holder.pariseLayout.setVisibility(View.GONE);
                holder.listView.setVisibility(View.GONE);
                holder.fengjinImg.setVisibility(View.VISIBLE);
                holder.mSettingImg.setVisibility(View.GONE);
                holder.mlookTv.setVisibility(View.GONE);
                holder.moreTv.setVisibility(View.GONE);
            }
        }
        // Every clickable view gets the current entry as its tag and a new listener on each bind.
        // Each listener reads the entry from the tag rather than from the captured variable, so a
        // recycled row acts on the entry it now shows.
        holder.mSettingImg.setTag(item);
        holder.mSettingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateModel item = (UpdateModel) view.getTag();
                // The settings popup opens only for state "0". Its first flag is true only for the
                // signed-in publisher's original post and its second flag follows flag_share; it
                // also gets the publish id, flag_show_visit, author_id and flag_private, and is
                // anchored to the clicked icon.
                if ("0".equals(item.state)) {
                    boolean flag = false;
                    if (LoginManager.getInstance().getAccount().user_id.equals(item.publisher_id)) {
                        if ("1".equals(item.publish_type)) {
                            //我发布的原创动态
                            flag = true;
                        }
                    }
                    boolean flag_update = false;
                    if ("1".equals(item.flag_share)) {
                        flag_update = true;
                    }
                    updatePopWindow pop = new updatePopWindow(mContext, flag, flag_update, item.publish_id, item.flag_show_visit, item.author_id, item.flag_private);
                    pop.showPopupWindow(view);
                }
            }
        });
        holder.mPraiseTv.setTag(item);
        // Praise is routed to the hosting screen: MyUpdateActivity or OtherInfoActivity when the
        // context is one of them, otherwise the static SecondFragment.mContext. For ads only that
        // fragment path acts, calling praiseadv, so inside the two activities an ad praise click
        // does nothing.
        holder.mPraiseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateModel item = (UpdateModel) view.getTag();
                if ("0".equals(item.state)) {
                    if ("3".equals(item.publish_type)) {
                        if (mContext instanceof MyUpdateActivity) {
                            ((MyUpdateActivity) mContext).praise(item.publish_id);
                        } else if (mContext instanceof OtherInfoActivity) {
                            ((OtherInfoActivity) mContext).praise(item.publish_id);
                        } else {
                            SecondFragment.mContext.praise(item.publish_id);
                        }
                    } else if ("4".equals(item.publish_type)) {//广告
                        if (mContext instanceof MyUpdateActivity) {

                        } else if (mContext instanceof OtherInfoActivity) {

                        } else {
                            SecondFragment.mContext.praiseadv(item.publish_id);
                        }
                    } else {
                        if (mContext instanceof MyUpdateActivity) {
                            ((MyUpdateActivity) mContext).praise(item.publish_id);
                        } else if (mContext instanceof OtherInfoActivity) {
                            ((OtherInfoActivity) mContext).praise(item.publish_id);
                        } else {
                            SecondFragment.mContext.praise(item.publish_id);
                        }
                    }
                }
            }
        });
        holder.mCommentTv.setTag(item);
        // Every state-"0" entry opens CommentActivity with its publish id. Ads also pass an int
        // extra "tag" set to 1, while publish_type "3" and the rest pass only the id.
        holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateModel item = (UpdateModel) view.getTag();
                if ("0".equals(item.state)) {
                    if ("3".equals(item.publish_type)) {
                        Intent intent = new Intent(mContext, CommentActivity.class);
                        intent.putExtra("publishid", item.publish_id);
                        mContext.startActivity(intent);
                    } else if ("4".equals(item.publish_type)) {//广告
                        Intent intent = new Intent(mContext, CommentActivity.class);
                        intent.putExtra("publishid", item.publish_id);
                        intent.putExtra("tag", 1);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, CommentActivity.class);
                        intent.putExtra("publishid", item.publish_id);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        holder.mHeadImg.setTag(item);
        // A head click on an ad records a visit through SecondFragment.mContext and then opens
        // AdvDetailsActivity with the publish id. Every other type opens OtherInfoActivity with
        // the author_id as user_id.
        holder.mHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateModel item = (UpdateModel) view.getTag();
                if ("0".equals(item.state)) {
                    if ("3".equals(item.publish_type)) {
                        Intent intent = new Intent(mContext, OtherInfoActivity.class);
                        intent.putExtra("user_id", item.author_id);
                        mContext.startActivity(intent);
                    } else if ("4".equals(item.publish_type)) {//广告
                        SecondFragment.mContext.visit(item.publish_id);
                        Intent intent = new Intent(mContext, AdvDetailsActivity.class);
                        intent.putExtra("publishid", item.publish_id);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, OtherInfoActivity.class);
                        intent.putExtra("user_id", item.author_id);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Opens the hottest-entries screen with no state or type check, since this layout is shown
        // only on publish_type "5" rows.
        holder.hotUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HottestUpdateActivity.class);
                mContext.startActivity(intent);
            }
        });
        // A keyed tag is used here, with the layout resource id as the key because
        // View.setTag(int, Object) rejects keys that are not resource ids, and it does not touch
        // the plain tag.
        holder.moreTv.setTag(R.layout.item_update_layout, item);
        holder.moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateModel item = (UpdateModel) view.getTag(R.layout.item_update_layout);
                if ("0".equals(item.state)) {
                    // The more link ignores publish_type "3" and ads. For the rest, it saves
                    // status "0" for the publish id in the local store before opening
                    // UpdateDetailsActivity.
                    if (!"3".equals(item.publish_type) && !"4".equals(item.publish_type)) {
                        dbService.saveUpdateMsg("0", item.publish_id);
                        Intent intent = new Intent(mContext, UpdateDetailsActivity.class);
                        intent.putExtra("publishid", item.publish_id);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        holder.updateContentLayout.setTag(R.layout.item_update_layout, item);
        // A content click does nothing for publish_type "3". Ads record a visit, save status "0"
        // locally and open AdvDetailsActivity, and every other type saves status "0" and opens
        // UpdateDetailsActivity.
        holder.updateContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateModel item = (UpdateModel) view.getTag(R.layout.item_update_layout);
                if ("0".equals(item.state)) {
                    if (!"3".equals(item.publish_type)) {
                        if ("4".equals(item.publish_type)) {
                            SecondFragment.mContext.visit(item.publish_id);
                            dbService.saveUpdateMsg("0", item.publish_id);
                            Intent intent = new Intent(mContext, AdvDetailsActivity.class);
                            intent.putExtra("publishid", item.publish_id);
                            mContext.startActivity(intent);
                        } else {
                            dbService.saveUpdateMsg("0", item.publish_id);
                            Intent intent = new Intent(mContext, UpdateDetailsActivity.class);
                            intent.putExtra("publishid", item.publish_id);
                            mContext.startActivity(intent);
                        }

                    }
                }
            }
        });
        return view;
    }

    public void startmHandler() {
    }

    /**
     * Returns the width in pixels from the given context's resource display metrics. It is used to
     * size the ad image when a row is inflated.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * Holds the child views of one inflated row together with that row's own comment adapter, so
     * findViewById runs once per row rather than on every bind.
     */
    class ViewHolder {
        MyListView listView;
        DetailsCommentAdapter commentAdapter;
        LinearLayout forUpdateLayout;
        TextView forPraiseTv;
        TextView mTimeTv;
        ImageView yueImg;
        ImageView advImg;
        ImageView fireImg;
        TextView moreTv;
        CircleImageView mHeadImg;
        TextView mNameTv;
        TextView mXiaoguoTv;
        TextView mTipTv;
        TextView mShareTv;
        TextView mReadTv;
        TextView statusTv;
        TextView mYouxiaoqiTv;
        TextView mlookTv;
        TextView mXiaoguoTimeTv;
        TextView mPraiseTv, mPraiseTwoTv;
        TextView mCommentTv, mCommentTwoTv;
        MyGridView gridView;
        ImageView mSettingImg;
        ImageView mPicImg;
        ImageView mVideoImg;
        ImageView q_levelImg;
        TextView mContentTv;
        LinearLayout statusLayout;
        LinearLayout pariseLayout;
        LinearLayout opLayout;
        ImageView fengjinImg;
        TextView advTv;
        LinearLayout updateLayout;
        LinearLayout hotUpdateLayout;
        TextView hotUpdateTv;
        View line;
        LinearLayout contentLayout;
        LinearLayout updateContentLayout;
    }
}
