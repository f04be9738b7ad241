/*
 * Lists the groups the logged-in user is in and opens GroupChatActivity for a tapped group. Each
 * onResume clears the shown list and asks Core.getCrowdList again. groupHandler passes the reply
 * to setData, or shows the error and the empty text.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.GroupListAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    private ImageView mBackImg;
    private PullToRefreshListView mListView;
    private Core mCore;
    private UserAccount userAccount;
    private GroupListAdapter mAdapter;
    private TextView mNoDataTv;
    /**
     * page and page_size are only reset to their start values here, and no request in this class
     * uses them.
     */
    private int page = 1;
    private int page_size = 20;

    private List<GroupResultModel> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initViews();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears mList, which the adapter was built with, and notifies it before the request, so
        // stale rows vanish while the new list loads.
        page = 1;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        util.showProgress();
        // The progress shown here is dismissed in groupHandler, whatever the result.
        mCore.getCrowdList(userAccount.user_id, userAccount.token, new groupHandler(GroupListActivity.this));
    }

    private void initListener() {
        mBackImg.setOnClickListener(this);
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's GroupResultModel is read from the view tag stored under the item
                // layout id. Both the "groupid" and "title" extras carry group_id.
                GroupResultModel groupModel = (GroupResultModel) view.getTag(R.layout.item_contact_layout);
                Intent intent = new Intent(GroupListActivity.this, GroupChatActivity.class);
                intent.putExtra("groupid", groupModel.group_id);
                intent.putExtra("title", groupModel.group_id);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();

        mAdapter = new GroupListAdapter(this, mList);
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(util.getText(this, R.string.group));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mListView = (PullToRefreshListView) findViewById(R.id.contact_friend_listview);
        // Pull gestures are disabled. The loading labels set in init only take effect if a mode is
        // enabled later.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Must run after the list view is found, since init reads its loading-layout proxies.
        init();
        mListView.setAdapter(mAdapter);
        mNoDataTv = (TextView) findViewById(R.id.no_date_tv);
    }

    /**
     * Sets the same loading string for the pull, refreshing and release states, first on the
     * header proxy (true, false) and then on the footer proxy (false, true).
     */
    private void init() {
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);

        startLabels
                .setPullLabel(util.getText(this, R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabels
                .setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));// 刷新时
        startLabels
                .setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));// 下来达到一定距离时，显示的提示

        // 设置底部标签
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels
                .setPullLabel(util.getText(this, R.string.listview_header_hint_loading));
        endLabels
                .setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));// 刷新时
        endLabels
                .setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        }
    }


    /**
     * On non-empty data it replaces the adapter's data and hides the empty text. On null or empty
     * data it only shows the empty text and leaves the adapter untouched; onResume has already
     * cleared mList.
     */
    public void setData(List<GroupResultModel> data) {

        if (data != null && data.size() > 0) {

            mAdapter.setDate(data);
            mAdapter.notifyDataSetChanged();
            mNoDataTv.setVisibility(View.GONE);
        } else {
            mNoDataTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the activity weakly, so a slow reply cannot keep a finished screen in memory. The
     * progress is dismissed even when the activity has been collected.
     */
    static class groupHandler extends Handler {
        private WeakReference<GroupListActivity> yiref;

        public groupHandler(GroupListActivity activ) {
            this.yiref = new WeakReference<GroupListActivity>(activ);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupListActivity activ = yiref.get();
            util.dismissProgress();
            if (activ == null) {
                return;
            }
            // Called before branching, so any refresh indicator is reset on both success and
            // failure.
            activ.mListView.onRefreshComplete();
            if (msg.what == 10012) {
                List<GroupResultModel> digData = (List<GroupResultModel>) msg.getData().get("data");
                activ.setData(digData);

            } else {
                String err = (String) msg.obj;
                // On failure, passing null takes setData's empty branch, which shows the no-data
                // text, and then the error from msg.obj is shown.
                activ.setData(null);
                util.showToast(err);
            }

            super.handleMessage(msg);
        }
    }
}
