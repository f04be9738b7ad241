/*
 * Binds a list of posts into ranked rows ("No.1", "No.2", and so on) for a list view, recycling
 * row views through a per-view ViewHolder. getView picks a layout mode from publish_type: type "3"
 * is a fixed praise card, type "4" a picture card with counters, type "5" a hot-update header, and
 * any other type an ordinary post whose controls depend on whether the logged-in user published
 * it. Ordinary posts are also checked against a locally stored record looked up by publish_id, and
 * that record can hide the content. The isMe field is shared by all rows and is set again during
 * each bind. Click listeners read the bound post back from view tags and open the comment,
 * profile, details or hottest-update screens.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.ui.CommentActivity;
import com.fenrinor.youyou.ui.HottestUpdateActivity;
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

/**
 * BaseAdapter whose row order is the rank shown to the user, so position 0 is labelled "No.1".
 */
public class HoestUpdateAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list reference is stored as given, not copied; it may be null, in which case the adapter
	 * reports no rows.
	 */
	private List<UpdateModel> school_list;
	/**
	 * Overwritten while each row is bound and then passed to that row's comment adapter, so it
	 * holds no lasting per-row state.
	 */
	private boolean isMe;
	private DetailsCommentAdapter commentAdapter;
	/**
	 * Built once per adapter: a missing or failed avatar URL falls back to img_me_head_bg, and
	 * loaded images are cached in memory and on disk.
	 */
	protected DisplayImageOptions options =  new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.mipmap.img_me_head_bg)
			.showImageOnFail(R.mipmap.img_me_head_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
	/**
	 * Local store used to look up, delete and save per-post records keyed by publish_id.
	 */
	private DBService dbService;

	/**
	 * The DBService instance is fetched once here and reused for every row bind and click.
	 */
	public HoestUpdateAdapter (Context mContext, List<UpdateModel> list) {
		this.mContext = mContext;
		school_list = list;
		dbService = DBService.getInstance(mContext);
	}

	/**
	 * Replaces the whole backing list and redraws; passing null leaves the list view with zero
	 * rows.
	 */
	public void setDate(List<UpdateModel> list) {
		this.school_list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never called until a list is set.
		return school_list == null ? 0 : school_list.size();
	}

	@Override
	public Object getItem(int position) {
		return school_list == null ? 0 : school_list.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids are not stable across setDate calls.
		return i;
	}

	/**
	 * Binds one post: it builds or reuses the holder, fills the shared header (rank, author, time,
	 * content summary, avatar), sets visibility for one of four layout modes and then attaches the
	 * click listeners. Every visibility a mode depends on has to be set explicitly, because a
	 * recycled row keeps the state of the post it showed before.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes position is within the current list; getCount guarantees this while the list is
		// not replaced mid-layout.
		final UpdateModel update_model = school_list.get(position);
		ViewHolder holder;
		// Views are looked up only when a new row is inflated; the holder is stored in the row's
		// tag and reused on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_update_layout, null);
			holder.forUpdateLayout = (LinearLayout) convertView.findViewById(R.id.item_for_update_layout);
			holder.mHeadImg = (CircleImageView) convertView.findViewById(R.id.item_head_img);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.item_update_name_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.item_update_time_tv);
			holder.mTipTv = convertView.findViewById(R.id.item_update_tip_tv);
			holder.mSettingImg = (ImageView) convertView.findViewById(R.id.item_update_setting);
			holder.mXiaoguoTv = (TextView) convertView.findViewById(R.id.item_update_xiaoguo_tv);
			holder.mXiaoguoTimeTv = (TextView) convertView.findViewById(R.id.item_update_xiaoguo_time_tv);
			holder.mContentTv = (TextView) convertView.findViewById(R.id.item_update_content_tv);
			holder.mVideoImg = (ImageView) convertView.findViewById(R.id.iitem_update_video_img);
			holder.mPicImg = (ImageView) convertView.findViewById(R.id.iitem_update_pic_img);
			// Keeps the layout's original picture drawable in the image's own tag, so a row reused
			// after a type "3" post (which swaps in a fixed icon) can restore it.
			holder.mPicImg.setTag(holder.mPicImg.getDrawable());

			holder.mlookTv = (TextView) convertView.findViewById(R.id.item_update_look_tv);
			holder.mReadTv = (TextView) convertView.findViewById(R.id.item_update_read_tv);
			holder.listView = convertView.findViewById(R.id.listview);
			holder.mPraiseTv = (TextView) convertView.findViewById(R.id.item_update_praise_tv);
			holder.mCommentTv = (TextView) convertView.findViewById(R.id.item_update_comment_tv);
			holder.gridView = convertView.findViewById(R.id.item_updte_gridview);
			holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.item_update_status_layout);
			holder.statusTv = (TextView) convertView.findViewById(R.id.item_update_status_tv);
			holder.mYouxiaoqiTv = (TextView) convertView.findViewById(R.id.item_update_youxiao_tv);
			holder.mShareTv = (TextView) convertView.findViewById(R.id.item_update_share_tv);
			holder.forPraiseTv = convertView.findViewById(R.id.for_praise_tv);
			holder.line = (View) convertView.findViewById(R.id.item_update_line);
			holder.pariseLayout = (LinearLayout) convertView.findViewById(R.id.item_praise_layout);
			holder.yueImg = (ImageView) convertView.findViewById(R.id.item_update_yue_tv);
			holder.fireImg = (ImageView) convertView.findViewById(R.id.item_update_fire_tv);
			holder.opLayout = (LinearLayout) convertView.findViewById(R.id.item_updte_op_layout);
			holder.q_levelImg = (ImageView) convertView.findViewById(R.id.update_q_level_img);
			holder.fengjinImg = (ImageView) convertView.findViewById(R.id.update_fengjin_img);
			holder.advTv = (TextView) convertView.findViewById(R.id.item_update_adv_tv);
			holder.updateLayout = (LinearLayout) convertView.findViewById(R.id.update_update_layout);
			holder.hotUpdateLayout = (LinearLayout) convertView.findViewById(R.id.update_hot_layout);
			holder.hotUpdateTv = (TextView) convertView.findViewById(R.id.update_hot_tv);
			holder.updateContentLayout = (LinearLayout) convertView.findViewById(R.id.update_content_layout);
			holder.mPraiseTwoTv = (TextView) convertView.findViewById(R.id.item_update_praise_two_tv);
			holder.moreTv = convertView.findViewById(R.id.update_item_more_tv);
			// Each row gets its own comment adapter, created with no data and filled on every bind
			// through setData, so rows never share comment lists.
			holder.commentAdapter = new DetailsCommentAdapter(mContext, null);
			holder.commentAdapter.setListView(holder.listView);
			holder.listView.setAdapter(holder.commentAdapter);
			convertView.setTag(holder);
		} else 	holder = (ViewHolder) convertView.getTag();

		// May return null when the post has no local record; each branch below that reads it
		// checks for null first.
		UpdateDbModel db_updatd_model = dbService.findUpdateDbModelByid(update_model.publish_id);
		holder.forUpdateLayout.setVisibility(View.VISIBLE);
		// The first three ranks use color19a8b1 and the rest color_181d21; for example, position 2
		// shows "No.3" in color19a8b1 and position 3 shows "No.4" in color_181d21.
		if (position + 1 > 3) {
			holder.forPraiseTv.setTextColor(mContext.getResources().getColor(R.color.color_181d21));
		} else {
			holder.forPraiseTv.setTextColor(mContext.getResources().getColor(R.color.color19a8b1));
		}
		holder.forPraiseTv.setText("No." + (position + 1));
		// Only the top entry is bold; the else branch resets a recycled row to normal weight.
		if (position == 0) {
			holder.forPraiseTv.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
		} else {
			holder.forPraiseTv.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.NORMAL));
		}
		holder.mTipTv.setText(update_model.title);
		holder.mNameTv.setText(update_model.author_name);
		holder.mTimeTv.setText(util.longtimeToString(update_model.create_at));
		holder.mXiaoguoTimeTv.setText(update_model.burn_time);
		holder.mXiaoguoTv.setText(util.getInt2burn(update_model.burn_icon));
		// Hidden by default on every bind; only the branch for a type "2" post by the logged-in
		// user shows it again.
		holder.mPraiseTwoTv.setVisibility(View.GONE);
		// Builds a summary from the media present, in the order text, picture, voice, video,
		// joined with "、" and always ending with the msg string; for example, text plus video
		// gives text + "、" + video + msg, and no media at all gives just msg.
		String content = "";
		if (!TextUtils.isEmpty(update_model.text)) {
			content = util.getText(mContext, R.string.text);
		}
		if (!TextUtils.isEmpty(update_model.pic1)) {
			if (TextUtils.isEmpty(content)) {
				content = util.getText(mContext, R.string.pic);
			} else {
				content += "、" + util.getText(mContext, R.string.pic);
			}
			// Picture and video thumbnails follow the presence of pic1 and video here; later
			// branches may hide them again but do not re-show them.
			holder.mPicImg.setVisibility(View.VISIBLE);
		} else {
			holder.mPicImg.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(update_model.audio)) {
			if (TextUtils.isEmpty(content)) {
				content = util.getText(mContext, R.string.voice);
			} else {
				content += "、" + util.getText(mContext, R.string.voice);
			}
		}
		if (!TextUtils.isEmpty(update_model.video)) {
			if (TextUtils.isEmpty(content)) {
				content = util.getText(mContext, R.string.video);
			} else {
				content += "、" + util.getText(mContext, R.string.video);
			}
			holder.mVideoImg.setVisibility(View.VISIBLE);
		} else {
			holder.mVideoImg.setVisibility(View.GONE);
		}
		content += util.getText(mContext, R.string.msg);
		holder.mContentTv.setText(content);
		// Passing null for an empty avatar makes the image loader show the options' empty-URI
		// image instead of leaving the recycled row's old avatar.
		if (!TextUtils.isEmpty(update_model.avatar)) {
			MyApplication.getInstance().imageLoader.displayImage(update_model.avatar, holder.mHeadImg, options);
		} else {
			MyApplication.getInstance().imageLoader.displayImage(null, holder.mHeadImg, options);
		}
		// The "more" link starts hidden and is shown again only in the state "0" branch, when the
		// comment count reaches its threshold.
		holder.moreTv.setVisibility(View.GONE);
		// Restores the original drawable saved at inflation, undoing a type "3" icon left on a
		// recycled row.
		holder.mPicImg.setImageDrawable((Drawable) holder.mPicImg.getTag());
		// Type "3" shows a fixed icon and the hzjl text, with all counters, comments, praise heads
		// and settings hidden.
		if ("3".equals(update_model.publish_type)) {
			holder.hotUpdateLayout.setVisibility(View.GONE);
			holder.updateLayout.setVisibility(View.VISIBLE);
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
		} else if ("4".equals(update_model.publish_type)) {
			holder.hotUpdateLayout.setVisibility(View.GONE);
			holder.updateLayout.setVisibility(View.VISIBLE);
			holder.statusLayout.setVisibility(View.GONE);
			holder.opLayout.setVisibility(View.VISIBLE);
			holder.mContentTv.setVisibility(View.VISIBLE);
			holder.mVideoImg.setVisibility(View.GONE);
			holder.mPicImg.setVisibility(View.VISIBLE);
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
			holder.mContentTv.setText(util.getText(mContext, R.string.msg_pic));
			holder.mPraiseTv.setText("" + update_model.sum_agree);
			holder.mReadTv.setText(update_model.sum_read);
			holder.mReadTv.setVisibility(View.VISIBLE);
			holder.mCommentTv.setText(update_model.sum_comment);
		} else if ("5".equals(update_model.publish_type)) {
			holder.hotUpdateLayout.setVisibility(View.VISIBLE);
			holder.updateLayout.setVisibility(View.GONE);
			holder.hotUpdateTv.setText(util.getText(mContext, R.string.hot_update_title) + update_model.hot_num);
		} else {
			holder.advTv.setVisibility(View.GONE);
			holder.hotUpdateLayout.setVisibility(View.GONE);
			holder.updateLayout.setVisibility(View.VISIBLE);
			if (LoginManager.getInstance().getAccount().user_id.equals(update_model.publisher_id)) {
				// A deadline of "0" shows the yongjiu text, any other non-empty value must parse
				// as a long and is converted with TimeUtils.getHours and suffixed with
				// update_hour, and an empty value clears the text.
				if ("0".equals(update_model.deadline)) {
					holder.mYouxiaoqiTv.setText(util.getText(mContext, R.string.yongjiu));
				} else {
					if (!TextUtils.isEmpty(update_model.deadline)) {
						holder.mYouxiaoqiTv.setText(TimeUtils.getHours(Long.parseLong(update_model.deadline)) + util.getText(mContext, R.string.update_hour));
					} else {
						holder.mYouxiaoqiTv.setText("");
					}
				}
				// The logged-in user's own post of type "1": the status area is shown, and the
				// counters appear only when sharing is on.
				if ("1".equals(update_model.publish_type)) {
					isMe = true;
					holder.statusLayout.setVisibility(View.VISIBLE);
					holder.opLayout.setVisibility(View.GONE);
					// With flag_share "1" the op layout shows the agree and comment counts, and
					// the read count only if flag_show_visit is "1"; the settings icon changes to
					// match the sharing state.
					if ("1".equals(update_model.flag_share)) {
						holder.mShareTv.setVisibility(View.VISIBLE);
						holder.mSettingImg.setImageResource(R.mipmap.icon_permission_blue_img);
						holder.opLayout.setVisibility(View.VISIBLE);
						holder.mPraiseTv.setText("" + update_model.sum_agree);
						if ("1".equals(update_model.flag_show_visit)) {
							holder.mReadTv.setText(update_model.sum_read);
							holder.mReadTv.setVisibility(View.VISIBLE);
						} else {
							holder.mReadTv.setVisibility(View.GONE);
						}
						holder.mCommentTv.setText(update_model.sum_comment);
					} else {
						holder.opLayout.setVisibility(View.GONE);
						holder.mShareTv.setVisibility(View.GONE);
						holder.mSettingImg.setImageResource(R.mipmap.icon_blue_down_arrow_img);
					}
					if ("1".equals(update_model.visibility)) {
						holder.statusTv.setText(util.getText(mContext, R.string.open));
					} else if ("2".equals(update_model.visibility)) {
					} else if ("3".equals(update_model.visibility)) {

					}
					// Binding has a side effect here: for the user's own type "1" post, a local
					// record with status "2" is deleted each time the row is bound.
					if (null != db_updatd_model) {
						if ("2".equals(db_updatd_model.status)) {
							dbService.delteupdateMsgByid(update_model.publish_id);
						}
					}
					// The user's own type "1" posts always show their content and burn fields, and
					// never the fire and yue icons.
					holder.mContentTv.setVisibility(View.VISIBLE);
                    holder.mXiaoguoTv.setVisibility(View.VISIBLE);
                    holder.mXiaoguoTimeTv.setVisibility(View.VISIBLE);
					holder.mlookTv.setVisibility(View.VISIBLE);
					holder.fireImg.setVisibility(View.GONE);
					holder.yueImg.setVisibility(View.GONE);
					holder.mXiaoguoTv.setVisibility(View.VISIBLE);
					holder.mXiaoguoTimeTv.setVisibility(View.VISIBLE);
				} else if ("2".equals(update_model.publish_type)) {
					isMe = false;
					holder.mXiaoguoTv.setVisibility(View.GONE);
					holder.mXiaoguoTimeTv.setVisibility(View.GONE);
					holder.statusLayout.setVisibility(View.GONE);
					holder.mPraiseTwoTv.setVisibility(View.VISIBLE);
					holder.mPraiseTwoTv.setText("(" + update_model.praise_num + ")");
					if ("1".equals(update_model.flag_share)) {
						holder.opLayout.setVisibility(View.VISIBLE);
						// Same deadline formatting as above, applied here only when sharing is on.
						if ("0".equals(update_model.deadline)) {
							holder.mYouxiaoqiTv.setText(util.getText(mContext, R.string.yongjiu));
						} else if (!TextUtils.isEmpty(update_model.deadline)) {
							holder.mYouxiaoqiTv.setText(TimeUtils.getHours(Long.parseLong(update_model.deadline)) + util.getText(mContext, R.string.update_hour));
						} else {
							holder.mYouxiaoqiTv.setText("");
						}
						holder.mPraiseTv.setText("" + update_model.sum_agree);
						if ("1".equals(update_model.flag_show_visit)) {
							holder.mReadTv.setText(update_model.sum_read);
							holder.mReadTv.setVisibility(View.VISIBLE);
						} else {
							holder.mReadTv.setVisibility(View.GONE);
						}
						holder.mCommentTv.setText(update_model.sum_comment);
						holder.mSettingImg.setImageResource(R.mipmap.icon_permission_img);
					} else {
						holder.opLayout.setVisibility(View.GONE);
						holder.mSettingImg.setImageResource(R.mipmap.icon_grey_down_arrow_img);
					}
					if ("1".equals(update_model.visibility)) {
						holder.statusTv.setText(util.getText(mContext, R.string.open));
					} else if ("2".equals(update_model.visibility)) {
					} else if ("3".equals(update_model.visibility)) {

					}
					// flag_read "1", or a local record with status "2", hides the content and
					// shows the fire and yue icons; otherwise the content shows, with the
					// thumbnails left as set from pic1 and video.
					if ("1".equals(update_model.flag_read)) {
						holder.mContentTv.setVisibility(View.GONE);
						holder.mVideoImg.setVisibility(View.GONE);
						holder.mPicImg.setVisibility(View.GONE);
						holder.mlookTv.setVisibility(View.GONE);
						holder.fireImg.setVisibility(View.VISIBLE);
						holder.yueImg.setVisibility(View.VISIBLE);
					} else {
						if (null != db_updatd_model) {
							if ("2".equals(db_updatd_model.status)) {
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
						} else {
							holder.mContentTv.setVisibility(View.VISIBLE);
							holder.mlookTv.setVisibility(View.VISIBLE);
							holder.fireImg.setVisibility(View.GONE);
							holder.yueImg.setVisibility(View.GONE);
						}
					}
				}
			} else {
				isMe = false;
				holder.mXiaoguoTv.setVisibility(View.GONE);
				holder.mXiaoguoTimeTv.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
				if ("1".equals(update_model.flag_share)) {
					holder.opLayout.setVisibility(View.VISIBLE);
					holder.mPraiseTv.setText("" + update_model.sum_agree);
					if ("1".equals(update_model.flag_show_visit)) {
						holder.mReadTv.setText(update_model.sum_read);
						holder.mReadTv.setVisibility(View.VISIBLE);
					} else {
						holder.mReadTv.setVisibility(View.GONE);
					}
					holder.mCommentTv.setText(update_model.sum_comment);
					holder.mSettingImg.setImageResource(R.mipmap.icon_permission_img);
				} else {
					holder.opLayout.setVisibility(View.GONE);
					holder.mSettingImg.setImageResource(R.mipmap.icon_grey_down_arrow_img);
				}
				if ("1".equals(update_model.visibility)) {
					holder.statusTv.setText(util.getText(mContext, R.string.open));
				} else if ("2".equals(update_model.visibility)) {
				} else if ("3".equals(update_model.visibility)) {

				}
				// Same read check as for the user's own type "2" post: either the server flag or a
				// local status of "2" hides the content.
				if ("1".equals(update_model.flag_read)) {
					holder.mContentTv.setVisibility(View.GONE);
					holder.mVideoImg.setVisibility(View.GONE);
					holder.mPicImg.setVisibility(View.GONE);
					holder.mlookTv.setVisibility(View.GONE);
					holder.fireImg.setVisibility(View.VISIBLE);
					holder.yueImg.setVisibility(View.VISIBLE);
				} else {
					if (null != db_updatd_model) {
						if ("2".equals(db_updatd_model.status)) {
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
					} else {
						holder.mContentTv.setVisibility(View.VISIBLE);
						holder.mlookTv.setVisibility(View.VISIBLE);
						holder.fireImg.setVisibility(View.GONE);
						holder.yueImg.setVisibility(View.GONE);
					}
				}
			}
			// State "0" is the normal case; any other state shows fengjinImg and hides the praise
			// heads, comments, settings icon and look label.
			if ("0".equals(update_model.state)) {
				holder.fengjinImg.setVisibility(View.GONE);
				// A new head-grid adapter is created on each bind from agree_list; an empty or
				// null list hides the praise area.
				if (update_model.agree_list != null && update_model.agree_list.size() > 0) {
					UpdateHeadAdapter adapter = new UpdateHeadAdapter(mContext, update_model.agree_list);
					holder.gridView.setAdapter(adapter);
					holder.pariseLayout.setVisibility(View.VISIBLE);
				} else {
					holder.pariseLayout.setVisibility(View.GONE);
				}
				// The "more" link appears only when the comment count equals the threshold
				// exactly: 5 for the user's own type "1" post and 3 otherwise. For example,
				// another user's post with 3 comments shows it, while the user's own type "1" post
				// with 3 comments does not.
				if (update_model.comment_list != null && update_model.comment_list.size() > 0) {
					if (LoginManager.getInstance().getAccount().user_id.equals(update_model.publisher_id)) {
						if ("1".equals(update_model.publish_type)) {
							if (update_model.comment_list.size() == 5) {
								holder.moreTv.setVisibility(View.VISIBLE);
							} else {
								holder.moreTv.setVisibility(View.GONE);
							}
						} else {
							if (update_model.comment_list.size() == 3) {
								holder.moreTv.setVisibility(View.VISIBLE);
							} else {
								holder.moreTv.setVisibility(View.GONE);
							}
						}
					} else {
						if (update_model.comment_list.size() == 3) {
							holder.moreTv.setVisibility(View.VISIBLE);
						} else {
							holder.moreTv.setVisibility(View.GONE);
						}
					}
					holder.listView.setVisibility(View.VISIBLE);
				} else {
					holder.moreTv.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
				}
				// isMe is an adapter field shared by all rows, so it is reassigned for every bound
				// row before being passed to setbool. Without this, a recycled row would get the
				// previous row's value. It is true only for the viewer's own post of publish_type
				// "1".
				if (LoginManager.getInstance().getAccount().user_id.equals(update_model.publisher_id)) {
					if ("1".equals(update_model.publish_type)) {
						isMe = true;
					} else if ("2".equals(update_model.publish_type)) {
						isMe = false;
					} else {
						isMe = false;
					}
				} else {
					isMe = false;
				}
				// The row's own comment adapter receives this post's comment list (possibly null)
				// and the isMe value computed just above.
				holder.commentAdapter.setData(update_model.comment_list);
				holder.commentAdapter.setbool(isMe);
				holder.commentAdapter.notifyDataSetChanged();
				// Makes the comment list visible whatever the comment count.
				holder.listView.setVisibility(View.VISIBLE);
			} else {
				holder.pariseLayout.setVisibility(View.GONE);
				holder.listView.setVisibility(View.GONE);
				holder.fengjinImg.setVisibility(View.VISIBLE);
				holder.mSettingImg.setVisibility(View.GONE);
				holder.mlookTv.setVisibility(View.GONE);
			}
		}
		// The post is stored in the view's tag so the listener reads the model bound at click time
		// rather than one fixed when the listener was created.
		holder.mSettingImg.setTag(update_model);
		holder.mSettingImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateModel information_model = (UpdateModel) view.getTag();
				// The popup treats the post as the user's own only when the logged-in user
				// published it and its type is "1".
				boolean me = false;
				if (LoginManager.getInstance().getAccount().user_id.equals(information_model.publisher_id)) {
					if ("1".equals(information_model.publish_type)) {
						me = true;
					} else if ("2".equals(information_model.publish_type)) {
						me = false;
					}
				} else {
					me = false;
				}
				boolean share = false;
				if ("1".equals(information_model.flag_share)) {
					share = true;
				} else {
					share = false;
				}
				// The popup receives the post's ids and flags directly, and is anchored to the
				// clicked icon.
				updatePopWindow popWindow = new updatePopWindow(mContext, me, share, information_model.publish_id, information_model.flag_show_visit, information_model.publisher_id, information_model.flag_private);
				popWindow.showPopupWindow(view);
			}
		});
		// The settings icon is hidden at the end of every bind, whatever the branches above set.
		holder.mSettingImg.setVisibility(View.GONE);
		holder.mPraiseTv.setTag(update_model);
		holder.mPraiseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateModel info_model = (UpdateModel) view.getTag();
				// Praise is delegated only when the adapter's context is HottestUpdateActivity; in
				// any other context the click does nothing.
				if (mContext instanceof HottestUpdateActivity) {
					((HottestUpdateActivity) mContext).praise(info_model.publish_id, info_model.detail_id);
				}
			}
		});
		// Only the publish_id string is tagged here, and it is passed to CommentActivity under the
		// "publishid" key.
		holder.mCommentTv.setTag(update_model.publish_id);
		holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String publishid = (String) view.getTag();
				Intent intent = new Intent(mContext, CommentActivity.class);
				intent.putExtra("publishid", publishid);
				mContext.startActivity(intent);
			}
		});
		holder.mHeadImg.setTag(update_model);
		holder.mHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateModel info_model = (UpdateModel) view.getTag();
				Intent intent = new Intent(mContext, OtherInfoActivity.class);
				// The profile screen is opened with author_id, not publisher_id.
				intent.putExtra("user_id", info_model.author_id);
				mContext.startActivity(intent);
			}
		});
		// Any visible hot-update header opens HottestUpdateActivity with no extras.
		holder.hotUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, HottestUpdateActivity.class);
				mContext.startActivity(intent);
			}
		});
		// Keyed tags use the layout resource id as the key, which the framework accepts because it
		// is an app resource id, and which keeps the tag separate from the plain tag slot.
		holder.moreTv.setTag(R.layout.item_update_layout, update_model);
		holder.moreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateModel info_model = (UpdateModel) view.getTag(R.layout.item_update_layout);
				// Clicks open the details screen only for posts in state "0" whose type is neither
				// "3" nor "4"; other clicks are ignored.
				if ("0".equals(info_model.state)) {
					if ("3".equals(info_model.publish_type) || "4".equals(info_model.publish_type)) {

					} else {
						// Saves a "0" record for the post in the local store before the details
						// screen starts, with "tag" set to 1.
						dbService.saveUpdateMsg("0", info_model.publish_id);
						Intent intent = new Intent(mContext, UpdateDetailsActivity.class);
						intent.putExtra("publishid", info_model.publish_id);
						intent.putExtra("detailsid", info_model.detail_id);
						intent.putExtra("tag", 1);
						mContext.startActivity(intent);
					}
				}
			}
		});
		// Uses the same keyed tag and the same navigation rule as the "more" link, so tapping the
		// content area behaves the same way.
		holder.updateContentLayout.setTag(R.layout.item_update_layout, update_model);
		holder.updateContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateModel info_model = (UpdateModel) view.getTag(R.layout.item_update_layout);
				if ("0".equals(info_model.state)) {
					if ("3".equals(info_model.publish_type) || "4".equals(info_model.publish_type)) {

					} else {
						dbService.saveUpdateMsg("0", info_model.publish_id);
						Intent intent = new Intent(mContext, UpdateDetailsActivity.class);
						intent.putExtra("publishid", info_model.publish_id);
						intent.putExtra("detailsid", info_model.detail_id);
						intent.putExtra("tag", 1);
						mContext.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches every view looked up in a row, together with the row's own comment adapter, and lives
	 * in the row view's tag.
	 */
	class ViewHolder {
		LinearLayout forUpdateLayout;
		TextView forPraiseTv;
		LinearLayout opLayout;
		CircleImageView mHeadImg;
		TextView mNameTv;
		TextView mTimeTv;
		TextView mTipTv;
		ImageView mSettingImg;
		TextView mXiaoguoTv;
		TextView mXiaoguoTimeTv;
		TextView mContentTv;
		ImageView mVideoImg;
		ImageView mPicImg;
		TextView mPraiseTv;
		TextView mCommentTv;
		TextView mReadTv;
		TextView mShareTv;
		MyListView listView;
		View line;
		DetailsCommentAdapter commentAdapter;
		LinearLayout statusLayout;
		TextView statusTv;
		TextView mYouxiaoqiTv;
		TextView mlookTv;
		MyGridView gridView;
        ImageView yueImg;
        ImageView fireImg;
		LinearLayout pariseLayout;
        ImageView q_levelImg;
        ImageView fengjinImg;
        TextView advTv;
        LinearLayout updateLayout;
        LinearLayout hotUpdateLayout;
        TextView hotUpdateTv;
        LinearLayout updateContentLayout;
		TextView mPraiseTwoTv;
		TextView moreTv;
	}

}
