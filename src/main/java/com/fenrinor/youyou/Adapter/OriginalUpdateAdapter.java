/*
 * Binds a list of OriginalModel update entries to rows of item_originalupdate_layout and runs a
 * once-a-second countdown over the comments those entries carry. getView picks one of three row
 * layouts from model.type. A Handler timer, started by startmHandler and stopped by removeHandler,
 * reads and writes each comment's known_time and status through DBService, and calls updateView to
 * redraw a visible row once that comment is at status "2". playVoice and removeHandler share one
 * MediaPlayer and the current audio path; removeHandler releases the player, and playVoice builds
 * a new one when the field is null.
 */
package com.fenrinor.youyou.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.model.OriginalModel;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.util.List;

public class OriginalUpdateAdapter extends BaseAdapter {

	private Context mContext;
	private List<OriginalModel> school_list;
	private DBService dbService;
	/**
	 * Shared avatar settings: an empty URI or a failed load both fall back to the same
	 * placeholder, and loaded images are cached in memory and on disk.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.mipmap.img_me_head_bg)
	.showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
	.cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	public OriginalUpdateAdapter(Context mContext, List<OriginalModel> school_list) {
		this.mContext = mContext;
		this.school_list = school_list;
		dbService = DBService.getInstance(mContext);
		// Created up front; after removeHandler releases it and nulls the field, playVoice creates
		// a fresh one on its next call.
		player = new MediaPlayer();
	}
	public void setDate(List<OriginalModel> school_list) {
		this.school_list = school_list;
	}

	private MediaPlayer player;
	/**
	 * updateView reads this to find on-screen rows, so it has to be set before the timer first
	 * reaches updateView.
	 */
	private ListView listView; 
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	@Override
	public int getCount() {
		return school_list == null ? 0 : school_list.size();
	}

	@Override
	public Object getItem(int position) {
		return school_list == null ? 0 : school_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new row inflates the layout once and caches its child views in a ViewHolder tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.item_originalupdate_layout, null);
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.item_original_head_img);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_original_time_tv);
			holder.praiseImg = (ImageView) convertView.findViewById(R.id.item_original_praise_img);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_original_content_tv);
			holder.picImg = (ImageView) convertView.findViewById(R.id.iitem_original_pic_img);
			holder.lookTv = (TextView) convertView.findViewById(R.id.item_original_look_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_original_name_tv);
			holder.originalImg = (CircleImageView) convertView.findViewById(R.id.item_original_img);
			holder.originalTv = (TextView) convertView.findViewById(R.id.item_original_tv);
			convertView.setTag(holder);
			view = convertView;
		} else {
			view=convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		final OriginalModel model = school_list.get(position);
		holder.timeTv.setText(util.longToDate(model.create_at));
		// Reset on every bind because type 2 rows recolour the name, and a recycled row would
		// otherwise keep that colour.
		holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.color_181d21));
		String  content = null;
		// Type 1 is a comment row: commenter avatar and name, the original's avatar and title, and
		// a summary of which media the comment holds.
		if(model.type==1){
			holder.lookTv.setEnabled(true);
			holder.headImg.setVisibility(View.VISIBLE);
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.lookTv.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(model.commenter_avatar)) {
				MyApplication.getInstance().imageLoader.displayImage(model.commenter_avatar, holder.headImg,options);
			}
			holder.nameTv.setText(model.commenter_nickname);
			if (!TextUtils.isEmpty(model.author_avatar))
				MyApplication.getInstance().imageLoader.displayImage(model.author_avatar,holder.originalImg,options);
			holder.originalTv.setText(model.title);
			// The summary lists the parts present in the order text, picture, voice, video, joined
			// with "、", then appends R.string.msg; for example, text plus audio gives the text
			// label, "、", the voice label, then msg.
			if (!TextUtils.isEmpty(model.comment_text)) {
				content = util.getText(mContext, R.string.text);
			}
			if (!TextUtils.isEmpty(model.pic)) {
				if (TextUtils.isEmpty(content)) {
					content = util.getText(mContext, R.string.pic);
				} else {
					content = content + "、" + util.getText(mContext, R.string.pic);
				}
				holder.picImg.setVisibility(View.VISIBLE);
			} else {
				holder.picImg.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(model.audio)){
				if (TextUtils.isEmpty(content)) {
					content = util.getText(mContext, R.string.voice);
				} else {
					content = content + "、" + util.getText(mContext, R.string.voice);
				}
			}
			if(!TextUtils.isEmpty(model.video)){
				if (TextUtils.isEmpty(content)) {
					content = util.getText(mContext, R.string.video);
				} else {
					content = content + "、" + util.getText(mContext, R.string.video);
				}
			}

			content = content + util.getText(mContext, R.string.msg);
			holder.contentTv.setText(content);
			holder.praiseImg.setVisibility(View.GONE);
		}else if(model.type==2){
			if (!TextUtils.isEmpty(model.author_avatar))
				MyApplication.getInstance().imageLoader.displayImage(model.author_avatar, holder.originalImg,options);
			holder.originalTv.setText(model.title);
			holder.lookTv.setEnabled(false);
			holder.headImg.setVisibility(View.GONE);
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.lookTv.setVisibility(View.VISIBLE);
			holder.nameTv.setText("被设为-公开可见");
			holder.nameTv.setTextColor(mContext.getResources().getColor(R.color.color19a8b1));

			if (!TextUtils.isEmpty(model.comment_text)) {
				content = util.getText(mContext, R.string.text);
			}
			if (!TextUtils.isEmpty(model.pic)) {
				if (TextUtils.isEmpty(content)) {
					content = util.getText(mContext, R.string.pic);
				} else {
					content = content + "、" + util.getText(mContext, R.string.pic);
				}
				holder.picImg.setVisibility(View.VISIBLE);
			} else {
				holder.picImg.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(model.audio)){
				if (TextUtils.isEmpty(content)) {
					content = util.getText(mContext, R.string.voice);
				} else {
					content = content + "、" + util.getText(mContext, R.string.voice);
				}
			}
			if(!TextUtils.isEmpty(model.video)){
				if (TextUtils.isEmpty(content)) {
					content = util.getText(mContext, R.string.video);
				} else {
					content = content + "、" + util.getText(mContext, R.string.video);
				}
			}

			content = model.commenter_nickname+"："+content;
			holder.contentTv.setText(content);
			holder.praiseImg.setVisibility(View.GONE);
		}else{
			holder.lookTv.setEnabled(false);
			holder.headImg.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(model.commenter_avatar)) {
				MyApplication.getInstance().imageLoader.displayImage(model.commenter_avatar, holder.headImg,options);
			}
			holder.nameTv.setText(model.commenter_nickname);
			if (!TextUtils.isEmpty(model.author_avatar))
				MyApplication.getInstance().imageLoader.displayImage(model.author_avatar,holder.originalImg,options);
			holder.originalTv.setText(model.title);
			holder.contentTv.setVisibility(View.GONE);
			holder.lookTv.setVisibility(View.GONE);
			holder.picImg.setVisibility(View.GONE);
			holder.praiseImg.setVisibility(View.VISIBLE);
		}
		// The bound model is stored under the layout id key on both the look label and the row, so
		// code that holds only the view can get back its entry.
		holder.lookTv.setTag(R.layout.item_originalupdate_layout, model);
		view.setTag(R.layout.item_originalupdate_layout,model);
		return view;
	}
	/**
	 * Each message 1 walks the whole list and acts on entries that have comment text or audio. If
	 * the stored record exists and is not at status "2", known_time is incremented, counting from
	 * 1 when it is empty. For example, with burn_time "5" and known_time "4", the count becomes 5
	 * and is saved with status "1". On the next tick 6 exceeds 5, so the record is cleared to
	 * status "2" and the row is redrawn. A missing record, or one already at status "2", only
	 * redraws the row.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				if(school_list!=null && school_list.size()>0){
					for(int i=0;i<school_list.size();i++){
						OriginalModel model = school_list.get(i);
						if(!TextUtils.isEmpty(model.comment_text) || !TextUtils.isEmpty(model.audio)){
							UpdateDbModel updateModel = dbService.findCommentByid(model.comment_id);
							if( updateModel != null && !"2".equals(updateModel.status)){
								int knowTime=1;
								if(updateModel!=null && !TextUtils.isEmpty(updateModel.known_time))
									knowTime= Integer.parseInt(updateModel.known_time);
								knowTime++;
								if(knowTime<=Integer.parseInt(model.burn_time)){
									dbService.updateCommentMsgByid(model.comment_id, knowTime+"","1");
								}else{
									dbService.updateCommentMsgByid(model.comment_id, "","2");
									updateView(i);
								}
							}else{
								updateView(i);
							}
						}
					}
				}
				// Reposts itself, so the timer keeps ticking every second until removeHandler
				// drops the pending message.
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};
	/**
	 * 开始定时器
	 */
	public void startmHandler(){
		// Avoids queuing a second chain of ticks, which would advance known_time twice per second.
		if (!mHandler.hasMessages(1)) {
			mHandler.sendEmptyMessageDelayed(1,1000);
		}
	}
	/**
	 * 移除
	 */
	public void removeHandler(){
		// Stops the tick chain and releases the player; path is cleared so the next playVoice
		// prepares its audio rather than toggling.
		mHandler.removeMessages(1);
		if(player!=null){
			player.stop();
			player.release();
			player=null;
			path = null;
		}
	}

	@SuppressLint("WrongConstant")
	private void updateView(int index){
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		// Data index i is treated as list position i + 1, so one row sits before the data.
		// Off-screen rows are skipped, because getView rebinds them when they scroll in.
		if (index + 1 >= firstVisiblePosition && index + 1 <= lastVisiblePosition) {
			View view = listView.getChildAt(index + 1 - firstVisiblePosition);
			OriginalModel model = school_list.get(index);
			ViewHolder holder = new ViewHolder();
			holder.headImg = (CircleImageView) view.findViewById(R.id.item_original_head_img);
			holder.timeTv = (TextView) view.findViewById(R.id.item_original_time_tv);
			holder.praiseImg = (ImageView) view.findViewById(R.id.item_original_praise_img);
			holder.contentTv = (TextView) view.findViewById(R.id.item_original_content_tv);
			holder.picImg = (ImageView) view.findViewById(R.id.iitem_original_pic_img);
			holder.lookTv = (TextView) view.findViewById(R.id.item_original_look_tv);
			holder.nameTv = (TextView) view.findViewById(R.id.item_original_name_tv);
			holder.originalImg = (CircleImageView) view.findViewById(R.id.item_original_img);
			holder.originalTv = (TextView) view.findViewById(R.id.item_original_tv);
			// Type 1 rows get the full comment text only while its record is missing or not at
			// status "2". Type 2 rows are left unchanged, and other types have the praise layout
			// applied again.
			UpdateDbModel model1 = dbService.findCommentByid(model.comment_id);
			if(model.type==1){
				if(!TextUtils.isEmpty(model.comment_text) && (model1 == null || !"2".equals(model1.status))){
					holder.contentTv.setText(model.comment_text);
				}
			}else  if(model.type!=2){
				if (!TextUtils.isEmpty(model.commenter_avatar)) {
					MyApplication.getInstance().imageLoader.displayImage(model.commenter_avatar, holder.headImg,options);
				}
				holder.nameTv.setText(model.commenter_nickname);
				if (!TextUtils.isEmpty(model.author_avatar))
					MyApplication.getInstance().imageLoader.displayImage(model.author_avatar,holder.originalImg,options);
				holder.originalTv.setText(model.title);
				holder.contentTv.setVisibility(View.GONE);
				holder.lookTv.setVisibility(View.GONE);
				holder.picImg.setVisibility(View.GONE);
				holder.praiseImg.setVisibility(View.VISIBLE);
			}
		}
	}

	static class ViewHolder {
		CircleImageView headImg;
		TextView timeTv;
		ImageView praiseImg;
		TextView contentTv;
		ImageView picImg;
		TextView lookTv;
		TextView nameTv;
		CircleImageView originalImg;
		TextView originalTv;

	}
	private String path = null;
	/**
	 * Repeating the same audio toggles between pause and resume. A new audio stops current
	 * playback, resets the player and prepares it synchronously before starting. On IOException
	 * the path is cleared, so a retry with the same model prepares again.
	 */
	public void playVoice(final OriginalModel model) {
		if (player == null) {
			player = new MediaPlayer();
		}
		if (model.audio.equals(path)) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.start();
			}
		} else {
			path = model.audio;
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				player.setDataSource(path);
				player.prepare();
				player.start();
			} catch (IOException e) {
				path = null;
				e.printStackTrace();
			}
		}
		// Set on every call and replaces the previous listener, so when playback ends only the
		// latest model's comment is marked status "2".
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				dbService.updateCommentMsgByid(model.comment_id, "","2");
			}
		});
	}
}
