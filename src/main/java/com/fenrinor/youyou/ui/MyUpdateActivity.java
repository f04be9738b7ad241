/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, loaded ten per page through
 * Core, and offers actions on them: like, delete, visibility, comment status, hiding and retention
 * time. Each request first shows a progress indicator and passes a static Handler that holds the
 * activity through a WeakReference. Each handler dismisses the indicator first. When the reply's
 * what is 10012, resultHandler appends a page and the other handlers reload the whole list from
 * page one; any other reply shows msg.obj as a toast. onResume always reloads, so coming back to
 * the screen resets paging.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.UpdateAdapter;
import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyUpdateActivity extends BaseActivity {
    private ImageView mBackImg;// 返回图标
    private PullToRefreshListView listView;

    private List<UpdateModel> mList;
    private UpdateAdapter mAdapter;

    /**
     * page is the 1-based page most recently requested; page_size is the row count at which
     * another page is assumed to follow.
     */
    private int page = 1;
    private int page_size = 10;

    private Core mCore;

    private UserAccount userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_update);
        // intiViews must run before initListener, because the listeners are attached to mBackImg
        // and listView, which intiViews finds.
        intiViews();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here fetches the list on first show and again every time the activity returns
        // to the front.
        getUpdateList();
    }

    public void getUpdateList() {
        util.showProgress();
        // Paging restarts at page 1 and the list is emptied before the request, because
        // resultHandler only appends; the notify clears the rows on screen while the load runs.
        page = 1;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        mCore.getmineUpdateList(userAccount.user_id, userAccount.token, page, new resultHandler(this));
    }

    private void initListener() {
        mBackImg.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page; if the reply is not 10012, resultHandler moves page back
                // so that the next pull asks for the same page again.
                page = page + 1;
                util.showProgress();
                mCore.getmineUpdateList(userAccount.user_id, userAccount.token, page, new resultHandler(MyUpdateActivity.this));
            }
        });
    }


    private void intiViews() {
        mList = new ArrayList<UpdateModel>();
        //获得实例对象
        mCore = Core.getInstance();
        //获取登录账号
        userAccount = LoginManager.getInstance().getAccount();
        ((TextView) findViewById(R.id.title_tv)).setText(util.getText(this, R.string.me_update));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pulling stays off until initDate receives a full page.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // init sets the labels on the list's loading layouts, so it has to run after listView is
        // found.
        init();
        mAdapter = new UpdateAdapter(MyUpdateActivity.this, mList);
        listView.setAdapter(mAdapter);

    }

    public void onRefresh() {
        getUpdateList();
    }

    private void init() {
        // The (true, false) proxy targets the header layout and the (false, true) proxy targets
        // the footer; both get the same loading text for pull, refresh and release.
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(MyUpdateActivity.this, R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(util.getText(MyUpdateActivity.this, R.string.listview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(util.getText(MyUpdateActivity.this, R.string.listview_header_hint_loading));

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(util.getText(MyUpdateActivity.this, R.string.listview_header_hint_loading));
        endLabels.setRefreshingLabel(util.getText(MyUpdateActivity.this, R.string.listview_header_hint_loading));// 刷新时
        endLabels.setReleaseLabel(util.getText(MyUpdateActivity.this, R.string.listview_header_hint_loading));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // In this class only mBackImg is given this activity as its click listener, so a click
        // here closes the screen.
        finish();
    }

    static class resultHandler extends Handler {
        private WeakReference<MyUpdateActivity> activityRef;

        public resultHandler(MyUpdateActivity activity) {
            activityRef = new WeakReference<MyUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MyUpdateActivity activity = activityRef.get();

            // The progress indicator is dismissed before the null check, so it closes even after
            // the activity has been collected.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Ends the pull-up refreshing state whatever the reply is.
            activity.listView.onRefreshComplete();
            if (msg.what == 10012) {
                @SuppressWarnings("unchecked")
                ArrayList<UpdateModel> modelList = (ArrayList<UpdateModel>) msg.getData().get("data");
                activity.initDate(modelList);
            } else {
                // The decrement applies only beyond the first page, so a failed first load leaves
                // page at 1.
                if (activity.page > 1) {
                    activity.page = activity.page - 1;
                }
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void initDate(ArrayList<UpdateModel> modelList) {
        // A full page turns pull-up paging on. For example, 10 rows enable it, while 7 rows or a
        // null list disable it and so end paging.
        if (modelList != null && modelList.size() >= page_size) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Rows are appended rather than replaced, which is why getUpdateList clears mList before
        // requesting page 1.
        if (modelList != null && modelList.size() > 0) {
            mList.addAll(modelList);
            mAdapter.setDate(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除某条评论
     *
     * @param comment_id
     */
    public void deleteComment(String comment_id) {
        util.showProgress();
        mCore.delComment(userAccount.user_id, userAccount.token, comment_id, new pariseresultHandler(this));
    }

    /**
     * 赞／取消赞
     *
     * @param publish_id
     */
    public void praise(String publish_id) {
        util.showProgress();
        mCore.agreeupdate(userAccount.user_id, publish_id, userAccount.token, new pariseresultHandler(this));
    }

    /**
     * 设置帖子的可见范围
     *
     * @param secret
     * @param publish_id 帖子id
     */
    public void onlymeSee(String publish_id, String secret) {
        util.showProgress();
        mCore.onlymeSee(userAccount.user_id, publish_id, userAccount.token, secret, new pariseresultHandler(this));
    }

    /**
     * @param visit
     * @param publish_id 帖子id
     */
    public void showVisitUrl(String publish_id, String visit) {
        util.showProgress();
        mCore.updateVisit(userAccount.user_id, publish_id, userAccount.token, visit, new pariseresultHandler(this));
    }

    /**
     * 设置评论的状态值
     *
     * @param id
     * @param status
     */
    public void commentstatus(String id, String status) {
        util.showProgress();
        mCore.setCommentStatus(userAccount.user_id, id, userAccount.token, status, new pariseresultHandler(this));
    }

    public void noSeeHeUpdate(String nosee_id) {
        util.showProgress();
        mCore.friendnostatus(userAccount.user_id, userAccount.token, nosee_id, "2", new pariseresultHandler(this));
    }

    public void hideoneUpdate(String nosee_id) {
        util.showProgress();
        mCore.hideoneUpdate(userAccount.user_id, nosee_id, userAccount.token, new pariseresultHandler(this));
    }

    public void deleteUpdate(final String publish_id) {
        // Nothing is sent until the user confirms; cancel only closes the dialog.
        final DeleteDialog dialog = new DeleteDialog(this);
        TextView tvSure = dialog.getTvSure();
        TextView tvCancel = dialog.getTvCancel();
        dialog.getTvMember().setText(util.getText(this, R.string.scdt));
        dialog.show();
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.showProgress();
                // deleteresultHandler reloads the list from page one when the reply is 10012.
                mCore.deleteupdate(userAccount.user_id, userAccount.token, publish_id, new deleteresultHandler(MyUpdateActivity.this));
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    static class pariseresultHandler extends Handler {
        private WeakReference<MyUpdateActivity> activityRef;

        public pariseresultHandler(MyUpdateActivity activity) {
            activityRef = new WeakReference<MyUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MyUpdateActivity activity = activityRef.get();

            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                // A 10012 reply reloads the whole list from page one so the change appears, and
                // the paging position is lost.
                activity.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class deleteresultHandler extends Handler {
        private WeakReference<MyUpdateActivity> activityRef;

        public deleteresultHandler(MyUpdateActivity activity) {
            activityRef = new WeakReference<MyUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MyUpdateActivity activity = activityRef.get();

            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what == 10012) {
                activity.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置留存时限
     */
    public void setDeadline(String publish_id) {
        createValidateDialog(publish_id);
    }

    /**
     * Kept as a field so that the item click listener, which is created before the dialog, can
     * dismiss it.
     */
    public Dialog validateDialog;

    @SuppressLint("WrongConstant")
    public void createValidateDialog(final String publish_id) {
        View view = LayoutInflater.from(this).inflate(R.layout.update_liucunqi_layout,
                null);
        // Builds 30 choices in seconds: half an hour (1800), every hour from 1 to 24, then 36, 48,
        // 60 and 72 hours, and a last entry with time 0 under the R.string.yongjiu label. For
        // example, i=36 gives 36*3600 = 129600.
        List<TimeModel> modelList=new ArrayList<>();
        TimeModel timeMode_firsthalf=new TimeModel();//半小时
        timeMode_firsthalf.mName=util.getText(this,R.string.half_hour);
        timeMode_firsthalf.time=1800;
        modelList.add(timeMode_firsthalf);
        for(int i=1;i<=72;i++){
            TimeModel timeModel=new TimeModel();
            timeModel.mName=i+util.getText(this,R.string.update_hour);
            timeModel.time=i*3600;
            if(i<=24){
                modelList.add(timeModel);
            }else if(i>24){
                // Past 24 hours only multiples of 12 are added, so 25 to 35 are skipped and 36 is
                // the first one kept.
                if(i%12==0){
                    modelList.add(timeModel);
                }
            }

        }
        TimeModel timeyongjiu=new TimeModel();
        timeyongjiu.mName=util.getText(this,R.string.yongjiu);
        timeyongjiu.time=0;
        modelList.add(timeyongjiu);

        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new ValidateAdapter(this, modelList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen TimeModel is read from the row view's tag under the key
                // R.layout.validate_item_layout rather than from modelList by position, so each
                // row must carry that tag.
                TimeModel model = (TimeModel) view.getTag(R.layout.validate_item_layout);
                util.showProgress();
                // The time is sent as a decimal string of seconds, such as "1800", or "0" for the
                // last entry.
                mCore.setDeadline(userAccount.user_id,publish_id,userAccount.token,model.time+"",new deadlineresultHandler(MyUpdateActivity.this));
                validateDialog.dismiss();
            }
        });
        validateDialog = new Dialog(this, R.style.CustomDialog);
        validateDialog.setContentView(view);
        // The setCanceledOnTouchOutside(true) call after show replaces this setting, so a touch
        // outside the dialog does close it.
        validateDialog.setCanceledOnTouchOutside(false);
        Window window = validateDialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        validateDialog.show();
        validateDialog.setCanceledOnTouchOutside(true);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 90% of the display width, truncated to an int; for example, 1080 px
        // gives 972 px.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(p); // 设置生效
    }


    static class deadlineresultHandler extends Handler {
        private WeakReference<MyUpdateActivity> activityRef;

        public deadlineresultHandler(MyUpdateActivity activity) {
            activityRef = new WeakReference<MyUpdateActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MyUpdateActivity activity = activityRef.get();

            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // A 10012 reply reloads the list from page one so the new retention time shows.
            if (msg.what == 10012) {
                activity.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
