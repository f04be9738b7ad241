/*
 * Shows a set of images in a pager for a limited time, with the elapsed count kept in the database
 * record under the intent's "id". Once per second the handler reloads that record, and
 * panduanUpdate adds one to known_time and writes it back with status "1" until it reaches the
 * intent's "time". At that point the screen closes, either at once or after the frame animation
 * named by "effect". Pausing writes status "2", and a later resume closes the screen. FLAG_SECURE
 * keeps the images out of screenshots.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.db.DBService;
import com.fenrinor.youyou.fragment.ImageDetailFragment;
import com.fenrinor.youyou.model.UpdateDbModel;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.AnimationImageView;
import com.fenrinor.youyou.view.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	private String mId;
	private String mEffect;
	private String mTime;
	private DBService dbService;
	private AnimationImageView xiaoguoImg;
	/**
	 * Becomes true in onPause, so onResume can tell a return to the screen apart from the first
	 * resume after onCreate.
	 */
	private boolean mPaused;

	/**
	 * Message 1 is the one-second tick: each tick reloads the record and passes it to
	 * panduanUpdate, which decides whether to schedule the next tick.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				UpdateDbModel model = dbService.findUpdateDbModelByid(mId);
				panduanUpdate(model);
			}
		}
	};

    @SuppressLint("WrongConstant")
  public void panduanUpdate(UpdateDbModel model){
        // A missing record or status "2" schedules no further tick, so the countdown stops there.
        if (model != null && !"2".equals(model.status) ) {
        	// Counting starts from 1 when known_time is empty. Example: known_time "3" and mTime
        	// "5" give known 4, which is below 5, so "4" is written and another tick is queued; on
        	// the next tick 5 is not below 5, so the time is up.
        	int known = 1;
        	if(model != null && !TextUtils.isEmpty(model.known_time)){
        		known = Integer.parseInt(model.known_time);
        	}
        	known = known + 1;
        	// mTime must be a decimal integer string, since it is parsed on every tick.
        	if(known < Integer.parseInt(mTime)){
				dbService.updateUpdateMsgByid(mId, "" + known,"1");
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}else{
				// The default effect name, or no effect, closes the screen at once without an
				// animation.
				if(util.getText(ImagePagerActivity.this, R.string.xg_default).equals(mEffect) || TextUtils.isEmpty(mEffect)){
					mHandler.removeMessages(1);
					finish();
				}else{
					// Each known effect name maps to its frame-animation drawable; the screen
					// closes in onEnd, after the animation has played.
					int xiaoguoId = 0;
					if(util.getText(ImagePagerActivity.this, R.string.xg_hp).equals(mEffect)){
						xiaoguoId = R.drawable.animation_liest_sp;
					}else if(util.getText(ImagePagerActivity.this, R.string.xg_xp).equals(mEffect)){
						xiaoguoId = R.drawable.animation_list_xp;
					}else if(util.getText(ImagePagerActivity.this, R.string.xg_pl).equals(mEffect)){
						xiaoguoId = R.drawable.animation_list_pl;
					}else if(util.getText(ImagePagerActivity.this, R.string.xg_hm).equals(mEffect)){
						xiaoguoId = R.drawable.animation_list_hm;
					}else if(util.getText(ImagePagerActivity.this, R.string.xg_ss).equals(mEffect)){
						xiaoguoId = R.drawable.animation_list_ss;
					}else if(util.getText(ImagePagerActivity.this, R.string.xg_sd).equals(mEffect)){
						xiaoguoId = R.drawable.animation_list_sd;
					}
					xiaoguoImg.loadAnimation(xiaoguoId, new AnimationImageView.OnFrameAnimationListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onEnd() {
							finish();
						}
					});

				}
				// Clears any queued tick so nothing runs after the time has run out.
				mHandler.removeMessages(1);
			}
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and display on non-secure screens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_image_pager);
		mId = getIntent().getStringExtra("id");
		mTime = getIntent().getStringExtra("time");
		mEffect = getIntent().getStringExtra("effect");
		dbService = DBService.getInstance(this);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		xiaoguoImg = (AnimationImageView) findViewById(R.id.xiaoguo_imageview);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
		mPager.setAdapter(adapter);
		indicator = (TextView) findViewById(R.id.indicator);
		// The starting text always shows page 1; onPageSelected keeps it current after that.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based: selecting index 2 of 5 shows page 3 of 5.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// A saved position replaces the index extra when the activity is recreated.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
		// Starts the countdown; the first tick comes one second after creation.
		mHandler.sendEmptyMessageDelayed(1,1000);
	}

    @SuppressLint("MissingSuperCall")
  @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current page so onCreate can restore it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		// Writes an empty count with status "2". Nothing in this class schedules ticks again after
		// this; a return to the screen closes it in onResume.
		mPaused = true;
		dbService.updateUpdateMsgByid(mId, "", "2");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Pictures burned by leaving the screen are not shown again.
    	UpdateDbModel model = dbService.findUpdateDbModelByid(mId);
    	// mPaused stops the first onResume after onCreate from closing a screen whose record
    	// already holds status "2".
    	if (mPaused && model != null && "2".equals(model.status)) {
    		mHandler.removeMessages(1);
    		finish();
    	}
    }
    
    /**
     * Creates one ImageDetailFragment per URL; a null list gives zero pages.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so this lookup stays in range.
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }
}
