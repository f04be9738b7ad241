/*
 * Shows one picture given by URL in the intent and checks it once per second against a view limit
 * kept in a local database record, picked by the tag extra: "1" single chat, "2" group chat, "3" a
 * post, anything else a post comment. The window is marked secure, so the system blocks
 * screenshots and screen recording of it. Glide downloads the file, the zoomable view shows it,
 * and the first check is posted one second later. Each check adds one to the stored known_time and
 * writes it back until it reaches the time extra. Then the screen closes, after a full-screen
 * frame animation if an effect is named. Pausing marks the record stopped, and any return to the
 * screen closes it.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class SeePicActivity extends BaseActivity{

	private DBService dbService;
	private boolean mPaused;
	private SubsamplingScaleImageView mViewPager;
	private AnimationDrawable animationDrawable;
	/**
	 * Decides which table and update method every check and onPause use; null or any value other
	 * than "1", "2" or "3" is handled as a comment.
	 */
	private String mType;					//tag：1:单聊  2:群聊 3:动态		//其他4:动态评论
	private LinearLayout fenLayout;
	private String img;
	private String mId;
	/**
	 * The view limit as a decimal string; it is parsed on every check, so it must be numeric.
	 */
	private String mTime;
	/**
	 * Compared with localized effect names from string resources; null, empty or the default name
	 * means no animation.
	 */
	private String mEffect;							//特效
	private ImageView mBackImg;
	private AnimationImageView xiaoguoImg;
	/**
	 * Set true only when Glide has delivered the file, and the checks start only after that.
	 */
	private boolean loaded ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_pic);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SECURE);
		mType = getIntent().getStringExtra("tag");
		img = getIntent().getStringExtra("img");
		mId = getIntent().getStringExtra("id");
		mTime = getIntent().getStringExtra("time");
		mEffect = getIntent().getStringExtra("effect");
		initviews();
		initClick();
		animationDrawable = (AnimationDrawable) getResources().
				getDrawable(R.drawable.animation_list_sp_full);
	}
	
	@SuppressLint("WrongConstant")
	private void initClick(){
		((TextView)findViewById(R.id.title_tv)).setVisibility(View.GONE);
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initviews() {
		dbService = DBService.getInstance(this);
		mViewPager = (SubsamplingScaleImageView) findViewById(R.id.imageview);
		mViewPager.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
		loaded = false;
		// The spinner stays up until the download completes and is dismissed in onResourceReady.
		util.showProgress();
		Glide.with(this).load(img).downloadOnly(new SimpleTarget<File>() {
			@Override
			public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
				loaded = true;
				util.dismissProgress();
				// Shown from the downloaded file with starting scale 0.1, centred at (0,0),
				// orientation 0.
				mViewPager.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(0.1f, new PointF(0, 0), 0));
				// Starts the once-a-second loop; each later tick is posted by panduanMsg or
				// panduanUpdate, and only while the limit is not reached.
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});

		mViewPager.setZoomEnabled(true);
		xiaoguoImg = (AnimationImageView) findViewById(R.id.xiaoguo_imageview);
		fenLayout = (LinearLayout) findViewById(R.id.fen_layout);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {//每秒检查一次查看次数
				if("1".equals(mType)){//单聊
					DbMsgModel model =  dbService.findDbMsgModelByid(Constant.TYPE_SINGLE_CHAT, mId);
					panduanMsg(model);
				}else if("2".equals(mType)){//群聊
					DbMsgModel model =  dbService.findDbGroupMsgModelByid(Constant.TYPE_GROUP_CHAT, mId);
					panduanMsg(model);
				}else if("3".equals(mType)){//动态
					UpdateDbModel model =  dbService.findUpdateDbModelByid(mId);
					panduanUpdate(model);
				}else{//动态评论
					UpdateDbModel model =  dbService.findCommentByid(mId);
					panduanUpdate(model);
				}
			}
		}
	};
	
	@SuppressLint("WrongConstant")
	public void panduanMsg(DbMsgModel model){
		// Returning here posts no new message, so a missing record or status "2" (written by
		// onPause) stops the loop.
		if(model == null || "2".equals(model.status)){
			return;
		}
		// With no stored known_time, counting starts at 1, so the first tick writes 2.
		int knownTime = 1;
		if(model != null&&!TextUtils.isEmpty(model.known_time)){
			knownTime =Integer.parseInt(model.known_time);
		}
		if(loaded){
			knownTime++;
		}
		// Example: known_time "3" and time "5" gives 4 < 5, so "4" is written and another tick is
		// posted; the next tick reads 4, makes 5, which is not below 5, so the screen closes.
		// Starting empty with time "5", it closes on the fourth tick.
		if(knownTime < Integer.parseInt(mTime)){
			if("1".equals(mType)){
				// Single chat writes through updateMsgByTime and group chat through updateMsgByid,
				// both with status "1" and an empty last argument, where onPause passes the
				// current time.
				dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, mId, knownTime+"", "1", "");
			}else{
				dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, mId, knownTime+"", "1", "");
			}	
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}else{
			// The effect name picks one of six frame animations, and when the animation ends the
			// activity finishes.
			if(!util.getText(this, R.string.xg_default).equals(mEffect)&&!TextUtils.isEmpty(mEffect)){
				int drawable = 0;
				if(util.getText(this, R.string.xg_hp).equals(mEffect)){
					drawable = R.drawable.animation_list_sp_full;
				}else if(util.getText(this, R.string.xg_xp).equals(mEffect)){
					drawable = R.drawable.animation_list_xp_full;
				}else if(util.getText(this, R.string.xg_pl).equals(mEffect)){
					drawable = R.drawable.animation_list_pl_full;
				}else if(util.getText(this, R.string.xg_hm).equals(mEffect)){
					drawable = R.drawable.animation_list_hm_full;
				}else if(util.getText(this, R.string.xg_ss).equals(mEffect)){
					drawable = R.drawable.animation_list_ss_full;
				}else if(util.getText(this, R.string.xg_sd).equals(mEffect)){
					drawable = R.drawable.animation_list_sd_full;
				}
				xiaoguoImg.loadAnimation(drawable, new AnimationImageView.OnFrameAnimationListener() {
		            @Override
		            public void onStart() {
		            }

		            @Override
		            public void onEnd() {
		            	SeePicActivity.this.finish();
		            }
		        });
			}else{
				// Without an effect, the pending tick is removed before finishing.
				mHandler.removeMessages(1);
				finish();
			}
			
			// Clears any queued tick in both branches, so no further check runs while the
			// animation plays.
			mHandler.removeMessages(1);
		}
	}
	
	@SuppressLint("WrongConstant")
	public void panduanUpdate(UpdateDbModel model){
		// Same rules as panduanMsg, applied to a post (tag "3") or a post comment (any other tag).
		if(model == null || "2".equals(model.status)){
			return;
		}
		int knownTime = 1;
		if(model != null&&!TextUtils.isEmpty(model.known_time)){
			knownTime =Integer.parseInt(model.known_time);
		}
		if(loaded){
			knownTime++;
		}
		if(knownTime < Integer.parseInt(mTime)){
			// Posts and comments take no time argument, only the count and status "1".
			if("3".equals(mType)){
				dbService.updateUpdateMsgByid(mId, knownTime+"", "1");
			}else{
				dbService.updateCommentMsgByid(mId, knownTime+"", "1");
			}	
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}else{
			if(!util.getText(this, R.string.xg_default).equals(mEffect) && !TextUtils.isEmpty(mEffect)){
				int drawable = 0;
				if(util.getText(this, R.string.xg_hp).equals(mEffect)){
					drawable = R.drawable.animation_list_sp_full;
				}else if(util.getText(this, R.string.xg_xp).equals(mEffect)){
					drawable = R.drawable.animation_list_xp_full;
				}else if(util.getText(this, R.string.xg_pl).equals(mEffect)){
					drawable = R.drawable.animation_list_pl_full;
				}else if(util.getText(this, R.string.xg_hm).equals(mEffect)){
					drawable = R.drawable.animation_list_hm_full;
				}else if(util.getText(this, R.string.xg_ss).equals(mEffect)){
					drawable = R.drawable.animation_list_ss_full;
				}else if(util.getText(this, R.string.xg_sd).equals(mEffect)){
					drawable = R.drawable.animation_list_sd_full;
				}
				xiaoguoImg.loadAnimation(drawable, new AnimationImageView.OnFrameAnimationListener() {
		            @Override
		            public void onStart() {
		            }

		            @Override
		            public void onEnd() {
		            	SeePicActivity.this.finish();
		            }
		        });
			}else{
				mHandler.removeMessages(1);
				finish();
			}
			
			mHandler.removeMessages(1);
		}
	}
	
	/**
	 * Every pause writes status "2", the value the checks treat as stop, so counting does not
	 * resume after returning to this screen, and onResume closes it. Chat records also get the
	 * current time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		if("1".equals(mType)){
			dbService.updateMsgByTime(Constant.TYPE_SINGLE_CHAT, mId, "", "2", util.getCurrentTime()+"");
		}else if("2".equals(mType)){
			dbService.updateMsgByid(Constant.TYPE_GROUP_CHAT, mId, "", "2", util.getCurrentTime()+"");
		}else if("3".equals(mType)){
			dbService.updateUpdateMsgByid(mId, "", "2");
		}else{
			dbService.updateCommentMsgByid(mId, "", "2");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The picture burned by leaving the screen is not shown again.
		if (mPaused) {
			mHandler.removeMessages(1);
			finish();
		}
	}
}
