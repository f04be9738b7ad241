/*
 * Runs the updates tab: a list of UpdateModel items that loads more pages when pulled from the
 * end, and a tip bar with two counters whose sum goes to MainActivity's badge. onResume and
 * onRefresh reload page 1 through getUpdateList, and a pull at the end requests the next page.
 * Each list reply reaches resultHandler, which calls initDate to append the items, set the pull
 * mode and redraw the counters. The public action methods (praise, hide, delete, deadline and
 * others) send a Core request with a handler holding the fragment weakly. Most of those handlers
 * reload from page 1 on what 10012. Constant.isStop is true while the fragment is resumed and
 * false after onPause.
 */
package com.fenrinor.youyou.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.UpdateAdapter;
import com.fenrinor.youyou.Adapter.ValidateAdapter;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.MyApplication;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.DeleteDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.TimeModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.ForPraiseUpdateActivity;
import com.fenrinor.youyou.ui.OriginalUpdateActivity;
import com.fenrinor.youyou.ui.PublicUpdateActivity;
import com.fenrinor.youyou.utils.Constant;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新页面
 */
public class SecondFragment extends Fragment implements View.OnClickListener {
    private Core mCore;
    private ImageView mUpdateImg, mineUpdateImg, forUpdateImg;
    private FrameLayout mineUpdateLayout, forUpdateLayout;

    private TextView mineUpdateTv, forUpdateTv;

    private PullToRefreshListView listView;
    private UpdateAdapter mAdapter;
    private List<UpdateModel> mList;
    /**
     * Set to the current instance in initviews and cleared in onDestroy, so outside code can reach
     * the live fragment only while it exists.
     */
    public static SecondFragment mContext;

    private LinearLayout mTipLayout;

    /**
     * The latest list reply, replaced on each 10012 reply in resultHandler and read by initDate.
     */
    private UpdateResultModel model;
    private UserAccount userAccount;

    /**
     * page is the next page to request, starting at 1. page_size is not sent to Core here;
     * initDate only compares the reply size against it to decide whether more pages exist.
     */
    private int page = 1, page_size = 10;
    public Dialog validateDialog;

    /**
     * The same fallbacks as the header image, but drawn with rounded corners of radius 80 for the
     * two small avatars in the tip bar.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.img_me_head_bg)
            .showImageOnFail(R.mipmap.img_me_head_bg).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(80))
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second, null);

        initviews(view);
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getUpdateList();

        // Set after the reload request is sent; onPause sets it back to false.
        Constant.isStop = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        Constant.isStop = false;
    }

    public void getUpdateList() {
        // The page is reset and the list cleared first, so the reply is appended to an empty list.
        // The list is cleared even when there is no account and no request is sent.
        page = 1;
        mList.clear();
        if (userAccount != null) {
            mCore.getUpdateList(userAccount.user_id, userAccount.token, "",
                    page, new resultHandler(SecondFragment.this));
        }
    }

    private void setListener() {
        mUpdateImg.setOnClickListener(this);
        mineUpdateLayout.setOnClickListener(this);
        forUpdateLayout.setOnClickListener(this);


        // A pull from the top does nothing. A pull from the end raises page before asking for it,
        // and resultHandler lowers it again if that request fails.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, page goes from 1 to 2 here; a failed reply sets it back to 1, so
                // the next pull asks for page 2 again.
                page += 1;
                util.showProgress();
                mCore.getUpdateList(userAccount.user_id, userAccount.token, "",
                        page, new resultHandler(SecondFragment.this));
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initviews(View view) {
        mContext = this;
        // The adapter is built on the same list object that initDate appends to.
        mList = new ArrayList<UpdateModel>();
        mAdapter = new UpdateAdapter(getActivity(), mList);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();

        TextView mTitleTv = (TextView) view.findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.update));

        ImageView backImg = (ImageView) view.findViewById(R.id.title_back_img);
        backImg.setVisibility(View.GONE);

        mUpdateImg = (ImageView) view.findViewById(R.id.title_update_img);
        mUpdateImg.setVisibility(View.VISIBLE);

        mTipLayout = (LinearLayout) view.findViewById(R.id.tip_layout);

        mineUpdateLayout = (FrameLayout) view
                .findViewById(R.id.update_mine_layout);
        mineUpdateImg = (ImageView) view.findViewById(R.id.update_mine_img);
        mineUpdateTv = (TextView) view.findViewById(R.id.update_mine_tv);

        forUpdateLayout = (FrameLayout) view
                .findViewById(R.id.update_for_layout);
        forUpdateImg = (ImageView) view.findViewById(R.id.update_for_img);
        forUpdateTv = (TextView) view.findViewById(R.id.update_for_tv);

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Only the end of the list can be pulled at first; initDate later disables or re-enables
        // this per reply.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        listView.setAdapter(mAdapter);
    }

    public void onRefresh() {
        getUpdateList();
    }

    private void init() {
        // 下拉刷新
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        // All six header and footer labels use the same loading string.
        startLabels.setPullLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        startLabels.setRefreshingLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        startLabels.setReleaseLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));

        // 上滑加载更多
        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        endLabels.setRefreshingLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        endLabels.setReleaseLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));

    }

    @Override
    public void onClick(View v) {
        if (v == mUpdateImg) { // 发布
            startActivity(new Intent(getActivity(), PublicUpdateActivity.class));
        } else if (v == mineUpdateLayout) { // 我的更新
            startActivity(new Intent(getActivity(), OriginalUpdateActivity.class));
        } else if (v == forUpdateLayout) { // 为我赞
            startActivity(new Intent(getActivity(), ForPraiseUpdateActivity.class));
        }
    }

    @SuppressLint("WrongConstant")
    public void initDate() {
        if (model != null) { // 列表
            if (model.list != null && model.list.size() > 0) {
                // Items from each page are appended after earlier pages, because mList is cleared
                // only by getUpdateList.
                mList.addAll(model.list);
                if (mList.size() > 0) {
                    mAdapter.setDate(mList);
                    mAdapter.notifyDataSetChanged();
                }

                // A short page counts as the last one. For example, 7 items (fewer than 10)
                // disables pulling, while exactly 10 items keeps it on even if no more exist.
                if (model.list.size() < page_size) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            } else {
                // An empty or missing page also turns pulling off.
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        // num takes the count of the first summary (model.ori), count takes the count of the
        // second (model.rea); the badge shows their sum.
        int count = 0, num = 0;

        // With neither summary present the badge is set to 0 and the tip bar is hidden.
        if (model.ori == null && model.rea == null) {
            MainActivity.mContext.setUpdateCountTv(0);
            mTipLayout.setVisibility(View.GONE);
        } else {
            mTipLayout.setVisibility(View.VISIBLE);

            // 我的更新
            if (model.ori != null) {
                if (!TextUtils.isEmpty(model.ori.count)) {
                    // Integer.parseInt throws NumberFormatException if the server sends a
                    // non-numeric count.
                    num = Integer.parseInt(model.ori.count);
                    if (Integer.parseInt(model.ori.count) > 0) { // 数量
                        mineUpdateTv.setText(model.ori.count);
                        mineUpdateTv.setVisibility(View.VISIBLE);
                    } else {
                        mineUpdateTv.setVisibility(View.GONE);
                    }
                    // 如果为空
                } else {
                    mineUpdateTv.setVisibility(View.GONE);
                }
                // A present summary always shows its avatar and makes its layout clickable, even
                // when its count is zero.
                mineUpdateImg.setVisibility(View.VISIBLE);
                MyApplication.getInstance().imageLoader.displayImage(
                        model.ori.avatar, mineUpdateImg, options);
                mineUpdateLayout.setEnabled(true);
            } else {
                // INVISIBLE rather than GONE keeps the slot's size in the tip bar; disabling the
                // layout stops clicks from opening the screen.
                mineUpdateImg.setVisibility(View.INVISIBLE);

                mineUpdateTv.setVisibility(View.GONE);
                mineUpdateLayout.setEnabled(false);
            }

            // 为我赞
            if (model.rea != null) {
                // An empty count here leaves forUpdateTv with the visibility it had before.
                if (!TextUtils.isEmpty(model.rea.count)) {
                    if (Integer.parseInt(model.rea.count) > 0) { // 数量
                        count = Integer.parseInt(model.rea.count);
                        forUpdateTv.setText(model.rea.count);
                        forUpdateTv.setVisibility(View.VISIBLE);
                    } else {
                        forUpdateTv.setVisibility(View.GONE);
                    }
                }
                forUpdateImg.setVisibility(View.VISIBLE);
                MyApplication.getInstance().imageLoader.displayImage(
                        model.rea.avatar, forUpdateImg, options);
                forUpdateLayout.setEnabled(true);
            } else {
                forUpdateImg.setVisibility(View.INVISIBLE);

                forUpdateTv.setVisibility(View.GONE);
                forUpdateLayout.setEnabled(false);
            }

            // For example, 3 in the first summary and 2 in the second gives a badge of 5.
            MainActivity.mContext.setUpdateCountTv(count + num);
        }
    }

    // 点赞
    public void praise(String id) {
        // Like most actions below, this routes the reply to pariseresultHandler, which reloads the
        // list from page 1 on 10012.
        util.showProgress();
        mCore.agreeupdate(userAccount.user_id, id, userAccount.token,
                new pariseresultHandler(SecondFragment.this));
    }

    // 访问
    public void visit(String id) {
        // Shows no progress and uses visitresultHandler, which never reloads the list and only
        // toasts on a what other than 10012.
        mCore.visit(userAccount.user_id, id, userAccount.token,
                new visitresultHandler(SecondFragment.this));
    }

    // 广告点赞
    public void praiseadv(String id) {
        util.showProgress();
        mCore.agreeadv(userAccount.user_id, id, userAccount.token,
                new pariseresultHandler(SecondFragment.this));
    }


    // 仅自己可看
    public void onlymeSee(String id, String status) {
        util.showProgress();
        mCore.onlymeSee(userAccount.user_id, id, userAccount.token, status,
                new pariseresultHandler(SecondFragment.this));
    }

    // 为Ta展示
    public void showVisitUrl(String id, String status) {
        util.showProgress();
        mCore.updateVisit(userAccount.user_id, id, userAccount.token, status,
                new pariseresultHandler(SecondFragment.this));
    }

    // 评论开关
    public void commentstatus(String id, String status) {
        util.showProgress();
        mCore.setCommentStatus(userAccount.user_id, id, userAccount.token,
                status, new pariseresultHandler(SecondFragment.this));
    }

    // 不看他的更新
    public void noSeeHeUpdate(String id) {
        util.showProgress();
        mCore.friendnostatus(userAccount.user_id, userAccount.token, id, "2",
                new pariseresultHandler(SecondFragment.this));
    }

    // 隐藏一条更新
    public void hideoneUpdate(String id) {
        util.showProgress();
        mCore.hideoneUpdate(userAccount.user_id, id, userAccount.token,
                new pariseresultHandler(SecondFragment.this));
    }

    // 删除
    public void deleteUpdate(final String publish_id) {
        // Opens a confirmation dialog. Only the confirm button sends the delete, and the dialog
        // closes right after the request is sent without waiting for the reply.
        final DeleteDialog dialog = new DeleteDialog(getActivity());
        TextView tvSure = dialog.getTvSure();
        TextView tvCancel = dialog.getTvCancel();
        dialog.getTvMember().setText(
                util.getText(getActivity(), R.string.scdt));
        dialog.show();

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.showProgress();
                mCore.deleteupdate(userAccount.user_id, userAccount.token,
                        publish_id, new deleteresultHandler(SecondFragment.this));

                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 删除
    static class deleteresultHandler extends Handler {
        private WeakReference<SecondFragment> yiref;

        public deleteresultHandler(SecondFragment dn) {
            yiref = new WeakReference<SecondFragment>(dn);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Like the other handlers here, it clears the progress indicator first, then does
            // nothing if the fragment is gone.
            final SecondFragment dn = yiref.get();
            util.dismissProgress();
            if (dn == null) {
                return;
            }
            // On 10012 the whole list is reloaded from page 1; otherwise msg.obj is shown as a
            // toast.
            if (msg.what == 10012) {
                dn.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mContext = null;
    }

    // 删除评论
    public void deleteComment(String id) {
        util.showProgress();
        mCore.delComment(userAccount.user_id, userAccount.token, id,
                new pariseresultHandler(SecondFragment.this));
    }

    // 失效时间
    public void setDeadline(final String publish_id) {
        // Only opens the time picker; the request is sent when an entry is picked.
        createValidateDialog(publish_id);
    }

    // 时间dialog
    @SuppressLint("WrongConstant")
    public void createValidateDialog(final String publish_id) {
        View timeview = LayoutInflater.from(getActivity()).inflate(
                R.layout.update_liucunqi_layout, null);

        // Offers 30 choices: half an hour (1800 s), each hour from 1 to 24, then 36, 48, 60 and 72
        // hours, and last a permanent entry with time 0.
        List<TimeModel> valiList = new ArrayList<TimeModel>();
        TimeModel model30 = new TimeModel();
        model30.mName = util.getText(getActivity(), R.string.half_hour);
        model30.time = 1800;
        valiList.add(model30);

        for (int i = 1; i <= 72; i++) {
            TimeModel validateModel = new TimeModel();
            validateModel.mName = i
                    + util.getText(getActivity(), R.string.update_hour);
            // The value is in seconds; for example, i = 36 gives 36 * 3600 = 129600.
            validateModel.time = i * 60 * 60;

            if (i <= 24) {
                valiList.add(validateModel);
            } else if (i > 24 && i % 12 == 0) {
                valiList.add(validateModel);
            }
        }
        TimeModel model = new TimeModel();
        model.mName = util.getText(getActivity(), R.string.yongjiu);
        model.time = 0;
        valiList.add(model);

        ListView listView = (ListView) timeview.findViewById(R.id.listview);
        listView.setAdapter(new ValidateAdapter(getActivity(), valiList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads the row's TimeModel from the view tag stored under the item layout id. The
                // time is sent as a string, for example "3600" for one hour.
                TimeModel mModel = (TimeModel) view
                        .getTag(R.layout.validate_item_layout);
                util.showProgress();
                mCore.setDeadline(userAccount.user_id, publish_id,
                        userAccount.token, mModel.time + "",
                        new deadlineresultHandler(SecondFragment.this));
                // Closes the field's dialog, which by then holds the dialog created below in the
                // same call.
                validateDialog.dismiss();
            }
        });
        // A new dialog is built on each call and replaces the field, so the item listener closes
        // the most recent one.
        validateDialog = new Dialog(getActivity(), R.style.CustomDialog);
        validateDialog.setContentView(timeview);
        validateDialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = validateDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        validateDialog.show();
        // This later call wins over the false above, so a touch outside the shown dialog closes
        // it.
        validateDialog.setCanceledOnTouchOutside(true);

        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sets the width to 90% of the screen, e.g. a 1080 px wide screen gives 972 px.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
    }

    // 时间
    static class deadlineresultHandler extends Handler {
        private WeakReference<SecondFragment> yiref;

        public deadlineresultHandler(SecondFragment dn) {
            yiref = new WeakReference<SecondFragment>(dn);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SecondFragment dn = yiref.get();
            util.dismissProgress();
            if (dn == null) {
                return;
            }
            // On 10012 the list is reloaded so the new deadline is shown; otherwise the text in
            // msg.obj is toasted.
            if (msg.what == 10012) {
                dn.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    // 访问
    static class visitresultHandler extends Handler {
        private WeakReference<SecondFragment> yiref;

        public visitresultHandler(SecondFragment dn) {
            yiref = new WeakReference<SecondFragment>(dn);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SecondFragment dn = yiref.get();
            util.dismissProgress();
            if (dn == null) {
                return;
            }
            // A visit has no visible result, so only a reply whose what is not 10012 produces
            // feedback.
            if (msg.what != 10012) {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    // 点赞
    static class pariseresultHandler extends Handler {
        private WeakReference<SecondFragment> yiref;

        public pariseresultHandler(SecondFragment dn) {
            yiref = new WeakReference<SecondFragment>(dn);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SecondFragment dn = yiref.get();
            util.dismissProgress();
            if (dn == null) {
                return;
            }
            // Shared by praise, ad praise, visibility, comment, hide and comment-delete requests;
            // each of them reloads from page 1 on 10012.
            if (msg.what == 10012) {
                dn.getUpdateList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    // 默认
    static class resultHandler extends Handler {
        private WeakReference<SecondFragment> yiref;

        public resultHandler(SecondFragment dn) {
            yiref = new WeakReference<SecondFragment>(dn);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SecondFragment dn = yiref.get();
            util.dismissProgress();
            if (dn == null) {
                return;
            }
            // Runs before the branch so the end-of-list loading state stops on failure as well as
            // on 10012.
            dn.listView.onRefreshComplete();
            if (msg.what == 10012) {
                dn.model = (UpdateResultModel) msg.getData().get("data");
                dn.initDate();
            } else {
                // Undoes the increment from the pull-up, but never goes below 1; a failed page 3
                // returns page to 2.
                if (dn.page > 1) {
                    dn.page -= 1;
                }
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}
