/*
 * Shows a read-only list of OriginalModel entries fetched once through Core.getPraiseList with the
 * logged-in user's id and token. intiViews builds the adapter over an empty list, and onCreate
 * then starts the request with a resultHandler. That handler passes the fetched list to initDate,
 * which hands it to the adapter and redraws. Tapping a row opens UpdateDetailsActivity for that
 * entry's publish_id.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.OriginalUpdateAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OriginalModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForPraiseUpdateActivity extends BaseActivity{

    private ImageView mBackImg;
    private Core mCore;
    private PullToRefreshListView listView;
    private OriginalUpdateAdapter mAdapter;
    /**
     * Starts empty when it is given to the adapter; the rows arrive later through initDate.
     */
    private List<OriginalModel> mList;
    private UpdateResultModel model;
    private UserAccount userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_praise_update);
        intiViews();
        initListener();
        util.showProgress();
        // Loading starts right after the views are built, so intiViews must already have set
        // mCore, userAccount and mAdapter.
        mCore.getPraiseList(userAccount.user_id,userAccount.token,new resultHandler(this));
    }

    private void initListener(){
        mBackImg.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on each row view carrying its OriginalModel as a tag keyed by
                // R.layout.item_originalupdate_layout; the model's publish_id is passed on under
                // the "publishid" extra.
                OriginalModel tag = (OriginalModel) view.getTag(R.layout.item_originalupdate_layout);
                Intent intent = new Intent(ForPraiseUpdateActivity.this,UpdateDetailsActivity.class);
                intent.putExtra("publishid",tag.publish_id);
                startActivity(intent);
            }
        });
    }

    private void intiViews(){
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mList = new ArrayList<>();
        ((TextView)findViewById(R.id.title_tv)).setText(util.getText(this,R.string.for_praise));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull gestures are turned off, so the list is filled only by the single request made in
        // onCreate.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Must run after listView is found, because it configures that view's loading layouts.
        init();
        mAdapter = new OriginalUpdateAdapter(this, mList);
        mAdapter.setListView(listView.getRefreshableView());
        listView.setAdapter(mAdapter);
    }

    private void init(){
        // getLoadingLayoutProxy(true,false) targets the header layout and (false,true) the footer;
        // both get the same loading text for the pull, refreshing and release states.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(true,false);
        proxy.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));
        proxy.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));
        proxy.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));

        ILoadingLayout proxy2 = listView.getLoadingLayoutProxy(false, true);
        proxy2.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));
        proxy2.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));
        proxy2.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back image registers this activity as its click listener, so any click that
        // arrives here closes the screen.
        finish();
    }

    @SuppressLint("WrongConstant")
    public void initDate(List<OriginalModel> list){
        // A null result leaves the current rows untouched; otherwise the adapter receives the list
        // and is told to redraw.
        if(list != null){
            mAdapter.setDate(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    static class resultHandler extends Handler {
        private WeakReference<ForPraiseUpdateActivity> yiref;

        public resultHandler(ForPraiseUpdateActivity activity) {
            yiref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForPraiseUpdateActivity activity = yiref.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // When what is 10012, the list is read from the message's Bundle under the key
                // "data" with an unchecked cast; any other value shows msg.obj as a String.
                activity.initDate((List<OriginalModel>) msg.getData().get("data"));
            } else {
                util.showToast((String)msg.obj);
            }

            super.handleMessage(msg);
        }
    }

}
