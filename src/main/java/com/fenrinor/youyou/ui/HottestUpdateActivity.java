/*
 * Shows a list of hot-update entries fetched from Core, fetched again every time the screen
 * resumes. getUpdateList shows a progress dialog and requests the list; resultHandler hands the
 * reply to initDate, which swaps it into the adapter. praise sends an agree request, and
 * pariseresultHandler reloads the list when it succeeds. Constant.isStop is true while the screen
 * is resumed and false after onPause. Both handlers hold the activity weakly.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.HoestUpdateAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HottestUpdateActivity extends BaseActivity {

	private ImageView mBackImg;

	private PullToRefreshListView listView;
	private HoestUpdateAdapter mAdapter;

	private Core mCore;

	private UserAccount userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hottest_update);
		intiViews();
		initListener();
	}

    /**
     * Called from onResume and after a successful praise; the handler dismisses the dialog opened
     * here.
     */
    public void getUpdateList() {
        util.showProgress();
        mCore.getHotUpdateList(userAccount.user_id, userAccount.token, new resultHandler(HottestUpdateActivity.this));
    }

  @Override
  protected void onResume() {
    super.onResume();
      // Fetching here instead of in onCreate loads the list on first display and again on every
      // return to the screen.
      getUpdateList();
      Constant.isStop = true;
  }

  private void initListener() {
		// Only the back image is registered, so onClick treats every click as back.
		mBackImg.setOnClickListener(this);
	}

	private void intiViews() {
      mCore = Core.getInstance();
      userAccount = LoginManager.getInstance().getAccount();
		TextView textView = (TextView) findViewById(R.id.title_tv);
		textView.setText(util.getText(this, R.string.hot_update_title));
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// With refresh disabled, the list changes only through getUpdateList.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
    	init();
    	// The adapter starts empty; initDate fills it once the reply arrives.
    	ArrayList<UpdateModel> list = new ArrayList<UpdateModel>();
    	mAdapter = new HoestUpdateAdapter(HottestUpdateActivity.this, list);
    	listView.setAdapter(mAdapter);
	}

	/**
	 * 设置刷新提示语
	 */
	private void init() {
		// The (true, false) proxy targets the header loading layout and (false, true) the footer;
		// all six labels get the same loading text.
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));//设置下拉时显示的文字
		startLabels.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));//设置刷新时显示的文字
		startLabels.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));//设置释放时显示的文字

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));
		endLabels.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));
		endLabels.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}

    @SuppressLint("WrongConstant")
  public void initDate(List<UpdateModel> list) {
        // notifyDataSetChanged is needed after setDate so the ListView redraws with the new
        // entries.
        mAdapter.setDate(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * id and type are passed unchanged to the agree request; its reply goes to
     * pariseresultHandler, which also dismisses this dialog.
     */
    public void praise(String id, String type) {
        util.showProgress();
      mCore.agreehotupdate(userAccount.user_id, id, type, userAccount.token, new pariseresultHandler(HottestUpdateActivity.this));
    }

    static class resultHandler extends Handler {

        private WeakReference<HottestUpdateActivity> yiref;

        public resultHandler(HottestUpdateActivity activity) {
            yiref = new WeakReference<HottestUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HottestUpdateActivity activity = yiref.get();
            util.dismissProgress();
            // The dialog is dismissed before the null check so it closes even if the activity has
            // been collected.
            if (activity == null) return;

            // 10012 is the success code; the list comes in the bundle under "data".
            if (msg.what == 10012) {
                List<UpdateModel> list = (List<UpdateModel>) msg.getData().get("data");
                activity.initDate(list);

            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }
    
    static class pariseresultHandler extends Handler {

    	private WeakReference<HottestUpdateActivity> yiref;
    	
    	public pariseresultHandler(HottestUpdateActivity activity) {
    		yiref = new WeakReference<HottestUpdateActivity>(activity);
    	}

    	@Override
    	public void handleMessage(Message msg) {
            HottestUpdateActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) return;
    		
    		if (msg.what == 10012) {
    			// Reloads the whole list so the result of the praise appears.
    			activity.getUpdateList();
    		} else {
    			util.showToast((String) msg.obj);
            }
    		super.handleMessage(msg);
    	}

    }


  @Override
  public void onPause() {
    super.onPause();
      Constant.isStop = false;
  }
}
