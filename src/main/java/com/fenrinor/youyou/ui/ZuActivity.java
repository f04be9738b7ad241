/*
 * Shows the friend groups of the account from LoginManager in a pull-to-refresh list, 20 per page.
 * A tap opens a group's details, a long press asks before deleting it, and the add image opens a
 * dialog for a new group name. Every list load goes through Core.getFriendGroupList with the
 * account's user id and token, and its reply reaches a static handler that holds the activity only
 * through a WeakReference. page and mList are shared state: a fresh load sets page to 1 and clears
 * mList before sending, pull-up increments page first, and setData appends each reply. A reply to
 * an add or a delete in the 10012 branch starts a fresh load from page 1.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.youyou.Adapter.ZuAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.GroupModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZuActivity extends BaseActivity{

    private PullToRefreshListView mListView;
    private ZuAdapter mAdapter;
    /**
     * Backing list handed to ZuAdapter; it is cleared before each load from page 1 and only grown
     * by setData, so its size is the number of groups loaded so far.
     */
    private List<GroupModel> mList = new ArrayList<>();

    private ImageView mBackImg,mAddImg;
    private TextView mNoDataTv,mEditTv;
    private Core mCore;
    private UserAccount userAccount;
    private Dialog dialog,deletedialog;

    /**
     * Page to request next, starting at 1; pull-up increments it before sending, and groupHandler
     * decrements it on a non-10012 reply so the next pull-up asks for the same page again.
     */
    private int page = 1;
    /**
     * Sent as the page size on every request and compared in setData: a reply shorter than 20 rows
     * is taken as the last page and pull-up is switched off.
     */
    private int page_size = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zu);
        initViews();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the activity comes to the front, including the first start
        // after onCreate; emptying the list and notifying the adapter first keeps old rows from
        // showing while the request runs.
        page = 1;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        util.showProgress();
        mCore.getFriendGroupList(userAccount.user_id,userAccount.token, page_size+"",page+"",new groupHandler(this));

    }

    /**
     * 监听
     */
    private void initListener() {
        mBackImg.setOnClickListener(this);
        mAddImg.setOnClickListener(this);
        mEditTv.setOnClickListener(this);

        //长按事件
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The model comes from the row view's tag stored under the key
                // R.layout.item_zu_layout, so this relies on ZuAdapter setting that tag on every
                // row.
                GroupModel model = (GroupModel) view.getTag(R.layout.item_zu_layout);
                createAddGroupDialog(model);
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
        //查看组成员
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupModel model = (GroupModel) view.getTag(R.layout.item_zu_layout);
                Intent intent = new Intent(ZuActivity.this,GroupDetailsActivity.class);
                Bundle bundle =new Bundle();
                // The group travels as a Serializable extra under the key "model", so GroupModel
                // must stay Serializable and the receiving screen must use the same key.
                bundle.putSerializable("model",model);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same reset-and-reload sequence as onResume; this only runs when the list mode
                // allows pulling from the start.
                page = 1;
                mList.clear();
                mAdapter.notifyDataSetChanged();
                util.showProgress();
                mCore.getFriendGroupList(userAccount.user_id,userAccount.token, page_size+"",page+"",new groupHandler(ZuActivity.this));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before the request: after the first page of 20 rows, a pull-up sends
                // "2"; if that reply fails, groupHandler puts page back to 1.
                ++page;
                util.showProgress();
                // The list is not cleared here, so setData appends the new page below the rows
                // already shown.
                mCore.getFriendGroupList(userAccount.user_id,userAccount.token, page_size+"",page+"",new groupHandler(ZuActivity.this));
            }
        });
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();

        mAdapter = new ZuAdapter(this,mList);
        TextView titleTv = (TextView)findViewById(R.id.title_tv);
        titleTv.setText(util.getText(this, R.string.zu));
        mBackImg = (ImageView)findViewById(R.id.title_back_img);
        mAddImg = (ImageView)findViewById(R.id.zu_add_img);
        mEditTv = (TextView)findViewById(R.id.zu_edit_tv);

        mListView = (PullToRefreshListView) findViewById(R.id.contact_friend_listview);
        // Only pulling from the end, which loads more, is enabled at first; setData later switches
        // between this mode and DISABLED.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        mListView.setAdapter(mAdapter);

        mNoDataTv=(TextView)findViewById(R.id.no_date_tv);

    }

    /**
     * Gives the start loading layout (true, false) and the end loading layout (false, true) the
     * same loading hint for the pull, refreshing and release states.
     */
    private void init() {
        ILoadingLayout startLabels = mListView .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));
        startLabels.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));
        startLabels.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false,true);
        endLabels.setPullLabel(util.getText(this, R.string.listview_header_hint_loading));
        endLabels.setRefreshingLabel(util.getText(this, R.string.listview_header_hint_loading));
        endLabels.setReleaseLabel(util.getText(this, R.string.listview_header_hint_loading));
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        //返回事件
        if(view == mBackImg){
            finish();

        }else if(view == mAddImg){  //添加分组
            createAddGroupDialog();

        }else if(view == mEditTv){  //编辑

        }
    }

    /**
     * 设置Listview的值
     *
     */
    @SuppressWarnings("unchecked")
    public void setData(List<GroupModel> changelist) {

        // Non-empty reply: rows are appended, the empty hint is hidden, and pull-up stays on only
        // for a full page, so 20 rows keep it and 7 rows disable it. Null or empty reply with
        // nothing loaded: the empty hint replaces the list and paging is disabled. Null or empty
        // reply after earlier pages: nothing changes.
        if (changelist != null && changelist.size() > 0) {
            mList.addAll(changelist);
            if (mList.size() > 0) {
                mAdapter.setDate(mList);
                mAdapter.notifyDataSetChanged();
            }
            mNoDataTv.setVisibility(View.GONE);
            if (changelist.size() < page_size) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }

            mListView.setVisibility(View.VISIBLE);

        } else if (mList.size() == 0) {
            mNoDataTv.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Each call replaces the dialog field with a new Dialog. Confirm sends the trimmed name to
     * Core.addFriendGroup only when it has 1 to 10 characters: a blank name does nothing, and a
     * longer name only shows a toast and leaves the dialog open.
     */
    public void createAddGroupDialog(){
        final View view =LayoutInflater.from(this).inflate(R.layout.layout_creategroup_dialog, null);

        dialog = new Dialog(ZuActivity.this, R.style.CustomDialog);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);  //添加动画
        dialog.show();

        // 设置宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is set after show() as 90% of the display width; on a 1080-pixel-wide display
        // lp.width becomes 972.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        window.setAttributes(lp);

        final EditText mpinglunEd = (EditText)view.findViewById(R.id.pinglun_editext);

        //主动弹起键盘
        mpinglunEd.setFocusableInTouchMode(true);
        mpinglunEd.requestFocus();
        InputMethodManager imm = (InputMethodManager)mpinglunEd.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mpinglunEd, 0);

        view.findViewById(R.id.creategroup_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means "  abc  " is sent as "abc", and a name made only of spaces
                // counts as empty.
                if(!TextUtils.isEmpty(mpinglunEd.getText().toString().trim())){
                    if(mpinglunEd.getText().toString().trim().length() <= 10) { //最多10个字符
                        // The dialog closes at once without a progress indicator; the outcome
                        // arrives later in addGroupHandler.
                        mCore.addFriendGroup(userAccount.user_id, userAccount.token, mpinglunEd.getText().toString().trim(), new addGroupHandler(ZuActivity.this));
                        mpinglunEd.setText("");
                        if (dialog != null)
                            dialog.dismiss();
                    }else{
                        util.showToast(util.getText(ZuActivity.this, R.string.most_10));
                    }
                }
            }
        });

        view.findViewById(R.id.creategroup_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null)
                dialog.dismiss();
            }
        });



        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window interact
        // with the input method, and SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the
        // window gains focus.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Repeats the focus and keyboard request 300 ms later, once the dialog window has had time
        // to become focused; the first showSoftInput call above runs right after show().
        new Timer().schedule(new TimerTask() {
            public void run() {
                if(mpinglunEd!= null) {
                    mpinglunEd.setFocusable(true);
                    mpinglunEd.setFocusableInTouchMode(true);
                    mpinglunEd.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)mpinglunEd.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mpinglunEd, 0);
                }
            }
        }, 300);

    }


    /**
     * Shows the confirmation dialog for deleting the given group from a long press, using
     * layout_freeze_dialog with the zu_tip_one and zu_tip_two texts. Confirm sends model.set_id to
     * Core.deleteFriendGroup and closes the dialog; the result is handled by deleteGroupHandler.
     */
    public void createAddGroupDialog(final GroupModel model){
        final View view =LayoutInflater.from(this).inflate(R.layout.layout_freeze_dialog, null);

        deletedialog = new Dialog(ZuActivity.this, R.style.CustomDialog);
        deletedialog.setContentView(view);

        Window window = deletedialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);  //添加动画
        deletedialog.show();


        TextView mTextOneTv = (TextView)view.findViewById(R.id.freeze_context_tv);
        TextView mTextTwoTv = (TextView)view.findViewById(R.id.freeze_sure_tv);

        mTextOneTv.setText(util.getText(this, R.string.zu_tip_one));
        // freeze_sure_tv is both the label set here and the confirm button wired below.
        mTextTwoTv.setText(util.getText(this, R.string.zu_tip_two));

        view.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedialog.dismiss();
            }
        });

        view.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.showProgress();
                mCore.deleteFriendGroup(userAccount.user_id,userAccount.token,model.set_id,new deleteGroupHandler(ZuActivity.this));
                deletedialog.dismiss();
            }
        });

        // 设置宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Same 90% width rule as the add dialog, again applied after show().
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        window.setAttributes(lp);

    }


    /**
     * 好友分组列表 操作handler
     */
    static class groupHandler extends Handler {
        /**
         * groupHandler receives each list-page reply; the weak reference lets a closed activity be
         * collected while a request is still pending.
         */
        private WeakReference<ZuActivity> yiref;

        public groupHandler(ZuActivity mYiRef){
            this.yiref = new WeakReference<ZuActivity>(mYiRef);
        }

        @Override
        public void handleMessage(Message msg) {
            ZuActivity mYiRef = yiref.get();
            // The progress indicator is dismissed before the null check, so it is cleared even
            // when the activity is gone.
            util.dismissProgress();
            if (mYiRef == null) return;
            // Ends the pull indicator on both outcomes, so the list does not stay in its
            // refreshing state after a failure.
            mYiRef.mListView.onRefreshComplete();

            int what = msg.what;
            if (what == 10012) {
                // The page of groups is read from the message bundle under the key "data".
                List<GroupModel> arrylist = (List<GroupModel>) msg.getData().get("data");
                mYiRef.setData(arrylist);
            } else {
                String rstr = (String) msg.obj;
                // Undoes the increment from onPullUpToRefresh: a failed request for page 3 sets
                // page back to 2, so the next pull-up asks for 3 again; page never drops below 1.
                if (mYiRef.page > 1) mYiRef.page--;
                // setData(null) changes the screen only when no rows are loaded, and then shows
                // the empty hint.
                mYiRef.setData(null);
                util.showToast(rstr);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 添加好友分组 操作handler
     */
    static class addGroupHandler extends Handler {
        /**
         * addGroupHandler handles the add-group reply: the 10012 branch shows a toast and then
         * repeats the full reload sequence from onResume with a new groupHandler, so the new group
         * appears in a freshly loaded list.
         */
        private WeakReference<ZuActivity> yiref;

        public addGroupHandler(ZuActivity mYiRef){
            this.yiref = new WeakReference<ZuActivity>(mYiRef);
        }

        @Override
        public void handleMessage(Message msg) {
            ZuActivity mYiRef = yiref.get();

            util.dismissProgress();
            if (mYiRef == null) return;

            int what = msg.what;
            if (what == 10012) {
                Toast.makeText(mYiRef, util.getText(mYiRef,R.string.cusse), 0).show();
                mYiRef.page = 1;
                mYiRef.mList.clear();
                mYiRef.mAdapter.notifyDataSetChanged();
                util.showProgress();
                mYiRef.mCore.getFriendGroupList(mYiRef.userAccount.user_id,mYiRef.userAccount.token,mYiRef.page_size+"",mYiRef.page+"", new groupHandler(mYiRef));
            } else {
                String rstr = (String) msg.obj;
                // On any other code, msg.obj is read as the message text, and the empty hint
                // appears only if no rows are loaded.
                mYiRef.setData(null);
                util.showToast(rstr);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 删除好友分组 操作handler
     */
    static class deleteGroupHandler extends Handler {
        /**
         * deleteGroupHandler handles the delete reply with the same steps as addGroupHandler: the
         * 10012 branch toasts and reloads from page 1, and any other code shows msg.obj.
         */
        private WeakReference<ZuActivity> yiref;

        public deleteGroupHandler(ZuActivity mYiRef){
            this.yiref = new WeakReference<ZuActivity>(mYiRef);
        }

        @Override
        public void handleMessage(Message msg) {
            ZuActivity mYiRef = yiref.get();

            // This also clears the progress shown by the delete confirm button, even when the
            // activity is gone.
            util.dismissProgress();
            if (mYiRef == null) return;

            int what = msg.what;
            if (what == 10012) {
                Toast.makeText(mYiRef, util.getText(mYiRef,R.string.cusse), 0).show();
                mYiRef.page = 1;
                mYiRef.mList.clear();
                mYiRef.mAdapter.notifyDataSetChanged();
                util.showProgress();
                mYiRef.mCore.getFriendGroupList(mYiRef.userAccount.user_id,mYiRef.userAccount.token,mYiRef.page_size+"",mYiRef.page+"", new groupHandler(mYiRef));
            } else {
                String rstr = (String) msg.obj;
                mYiRef.setData(null);
                util.showToast(rstr);
            }

            super.handleMessage(msg);
        }
    }
}
