/*
 * Lets the user pick friends from a paged friend list and then, depending on the tag extra, add
 * them to a group, add them to a crowd, or post a join request into the group chat. onCreate reads
 * the intent extras, builds the views, then loads page one through Core.getFriendList;
 * friendHandler appends each page through setData. Item taps toggle ids in selectList, and also in
 * idList under tag 2, and the add and back buttons read these lists. Server replies arrive on
 * static Handlers that hold the activity weakly; on the crowd path, success also posts a group
 * notification through RongIMClient.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.Adapter.SelectAddAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表页
 */
public class AddSelectActivity extends BaseActivity{
    private PullToRefreshListView listView;
    private SelectAddAdapter mAdapter;
    private UserAccount userAccount;
    private Core mCore;
    private ImageView mBackImg;
    private Button mAddBtn;
    private List<FriendModel> mList;
    /**
     * Page number of the last friend-list request, starting at 1; pull-up increments it before the
     * request and friendHandler steps it back on failure.
     */
    private int page=1;
    /**
     * Items requested per page; setData compares each returned count against it to decide whether
     * another page may exist.
     */
    private int page_size=20;
    private String group_id;
    /**
     * Friend ids the user has toggled on; the adapter uses it to mark rows, and the add button
     * requires it to be non-empty before any request.
     */
    private List<String> selectList=new ArrayList<>();
    /**
     * Ids already in the group, from the "data" extra; it may be null when the extra is absent,
     * and under tag 2 rows whose id it contains cannot be toggled.
     */
    private List<String> nameList=new ArrayList<>();
    /**
     * Under tag 2 it mirrors selectList in the same toggle order; it is what addCrowdNumber
     * receives and what the join request and notification are built from.
     */
    private List<String> idList=new ArrayList<>();
    private int mTag=0;//1群聊人数/2增加人群/3群发信息
    private boolean isOwer=false;
    private String ower_id;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_select);
        // Extras are read before initViws because initViws picks the title, button state and
        // adapter defaults from mTag and nameList; tag defaults to 2 when absent.
        group_id=getIntent().getStringExtra("group_id");
        mTag=getIntent().getIntExtra("tag",2);
        flag= getIntent().getStringExtra("flag");
        isOwer=getIntent().getBooleanExtra("ower",false);
        ower_id=getIntent().getStringExtra("ower_id");
        nameList=getIntent().getStringArrayListExtra("data");
        initViws();
        initListener();
        getFriendList();
    }

    /**
     * Restarts paging: resets page to 1 and empties mList before the request, so setData's append
     * starts from nothing.
     */
    public void getFriendList(){
        page=1;
        mList.clear();
        util.showProgress();
        mCore.getFriendList(userAccount.user_id,userAccount.token,""+page_size,""+page,"1",new friendHandler(this));
    }

    /**
     * 设置listview条目点击监听
     */
    private void initListener(){
        mBackImg.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the call; if the request fails, friendHandler decrements it
                // again so the next pull retries the same page.
                page++;
                mCore.getFriendList(userAccount.user_id,userAccount.token,""+page_size,""+page,"1",new friendHandler(AddSelectActivity.this));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view carries its FriendModel as a view tag keyed by the item layout id.
                FriendModel model=(FriendModel) view.getTag(R.layout.item_contact_layout);

                // A row is toggled only when nameList is null or does not contain its id, so
                // existing members are ignored. With picks, the button is enabled and shows the
                // count (three picks give the label followed by "(3)"); when the count falls back
                // to 0 it is greyed out and disabled.
                if(mTag==2){//判断方法为已经有的群成员数据
                    if(nameList!=null&&!(nameList.contains(model.friend_id))){
                        if(!idList.contains(model.friend_id)){
                            selectList.add(model.friend_id);
                            idList.add(model.friend_id);
                        }else{
                            selectList.remove(model.friend_id);
                            idList.remove(model.friend_id);
                        }
                        if(idList.size()>0){
                            mAddBtn.setBackgroundColor(getResources().getColor(R.color.color19a8b1));
                            mAddBtn.setEnabled(true);
                            mAddBtn.setText(util.getText(AddSelectActivity.this,R.string.add_select_group)+"("+idList.size()+")");
                        }else{
                            mAddBtn.setBackgroundColor(getResources().getColor(R.color.colorb3bfc3));
                            mAddBtn.setEnabled(false);
                            mAddBtn.setText(util.getText(AddSelectActivity.this,R.string.add_select_group));
                        }
                        mAdapter.setDate(mList,selectList);
                        mAdapter.notifyDataSetChanged();
                    }else if(nameList==null){
                        if(!idList.contains(model.friend_id)){
                            selectList.add(model.friend_id);
                            idList.add(model.friend_id);
                        }else{
                            selectList.remove(model.friend_id);
                            idList.remove(model.friend_id);
                        }
                        if(idList.size()>0){
                            mAddBtn.setBackgroundColor(getResources().getColor(R.color.color19a8b1));
                            mAddBtn.setEnabled(true);
                            mAddBtn.setText(util.getText(AddSelectActivity.this,R.string.add_select_group)+"("+idList.size()+")");
                        }else{
                            mAddBtn.setBackgroundColor(getResources().getColor(R.color.colorb3bfc3));
                            mAddBtn.setEnabled(false);
                            mAddBtn.setText(util.getText(AddSelectActivity.this,R.string.add_select_group));
                        }
                        mAdapter.setDate(mList,selectList);
                        mAdapter.notifyDataSetChanged();
                    }
                }else{//群发信息，不需要做判断
                    // Other tags toggle only selectList; idList stays empty and the button state
                    // is left as it is.
                    if(!selectList.contains(model.friend_id)){
                        selectList.add(model.friend_id);
                    }else{
                        selectList.remove(model.friend_id);
                    }
                    mAdapter.setDate(mList,selectList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initViws() {
        userAccount= LoginManager.getInstance().getAccount();
        mCore = Core.getInstance();
        mList=new ArrayList<>();
        mAdapter =  new SelectAddAdapter(this,mList);
        TextView title=(TextView) findViewById(R.id.title_tv);
        mBackImg=(ImageView)findViewById(R.id.title_back_img);
        listView=(PullToRefreshListView) findViewById(R.id.listview);
        // Paging starts disabled; setData turns on pull-from-end only once a full page comes back.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);//不能上拉加载下拉刷新
        init();
        listView.setAdapter(mAdapter);
        mAddBtn=(Button)findViewById(R.id.select_add_btn);
        if(mTag==3){//群发消息
            title.setText(util.getText(this,R.string.sendsms));
            mAddBtn.setText(util.getText(this,R.string.send));
        }else if(mTag==2){//增加人群
            // Passes the existing members to the adapter; the add button starts disabled because
            // nothing is picked yet.
            mAdapter.setDefaltList(nameList);//将群组已经有的成员转化为adpater
            title.setText(util.getText(this,R.string.add_contact));
            mAddBtn.setText(util.getText(this,R.string.add_select_group));
            mAddBtn.setBackgroundColor(getResources().getColor(R.color.colorb3bfc3));
            mAddBtn.setEnabled(false);
        }else{//自己联系人
            title.setText(util.getText(this,R.string.contact));
            mAddBtn.setText(util.getText(this,R.string.add));
            // Any tag other than 2 or 3 hides the add button, so under tag 1 the selection reaches
            // the server only through the back button.
            mAddBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With tag 1 the back button does not simply close: it sends selectList to addGroupNumber, and
     * addGroupfriendHandler closes the screen on 10012. The add button first requires a non-empty
     * selectList, then branches on the tag.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==mBackImg){
            if(mTag==1){//群聊
                util.showProgress();
                mCore.addGroupNumber(userAccount.user_id,userAccount.token,group_id,selectList,new addGroupfriendHandler(this));
            }else{
                finish();
            }
        }else if(v==mAddBtn){
            if(selectList!=null&&selectList.size()>0){
                if(mTag==1){//群聊
                    util.showProgress();
                    mCore.addGroupNumber(userAccount.user_id,userAccount.token,group_id,selectList,new addGroupfriendHandler(this));
                }else if(mTag==2){//增加人群
                    // With flag "1" or isOwer, idList goes straight to addCrowdNumber; otherwise
                    // setTipAddMsg posts a request message in the group chat instead of calling
                    // the server.
                    if("1".equals(flag)){
                        util.showProgress();
                        mCore.addCrowdNumber(userAccount.user_id,group_id,idList,userAccount.token,new addCrowdHandler(this));
                    }else{
                        if(isOwer){//直接邀请人
                            util.showProgress();
                            mCore.addCrowdNumber(userAccount.user_id,group_id,idList,userAccount.token,new addCrowdHandler(this));
                        }else{//需要申请
                            setTipAddMsg();
                        }
                    }
                }else if(mTag==3){//群发信息,返回操作
                }
            }else{
                util.showToast(util.getText(this,R.string.addselect_tip));
            }
        }
    }

    /**
     * Sets the same loading text for every state of both the header and the footer loading
     * layouts.
     */
    private void init(){
        // 下拉刷新（头部）
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));// 下拉达到一定距离时，显示的提示

        // 上拉加载更多（尾部）
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));// 加载时
        endLabels.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));// 上拉达到一定距离时，显示的提示
    }

    /**
     * Appends one page to mList. A page shorter than page_size disables pull-up: with page_size
     * 20, a page of 7 items stops paging, while a full page of 20 turns on PULL_FROM_END for the
     * next one.
     */
    public void setData(List<FriendModel> list) {
        //数据是追加
        if(list!=null&&list.size()>0){
            mList.addAll(list);
            if(mList.size()>0){
                mAdapter.setDate(mList,selectList);
                mAdapter.notifyDataSetChanged();
            }
            if(list.size()< page_size ){//不满足一页
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }else{
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }else{//没数据
            // An empty list, or null with nothing loaded, refreshes the adapter and disables
            // paging; null after earlier pages leaves the loaded rows and the current mode
            // untouched.
            if(list!=null||mList.size()==0){
                mAdapter.setDate(mList,selectList);
                mAdapter.notifyDataSetChanged();
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Does nothing unless both idList and selectList are non-empty. Ids are joined with commas in
     * selection order, so ids a and b become "a,b"; nicknames are joined in mList order for rows
     * whose id is in selectList, so rows not yet loaded add no name.
     */
    public void setTipAddMsg(){//申请加群
        if(idList.size()>0&&selectList.size()>0){
            String bg_operation_id=null;
            String be_operation_name=null;
            for(int i=0;i<idList.size();i++){
                if(i==0){
                    bg_operation_id=idList.get(i);
                }else{
                    bg_operation_id=bg_operation_id+","+idList.get(i);
                }
            }
            for(int j=0;j<mList.size();j++){
                if(selectList.contains(mList.get(j).friend_id)){
                    if(TextUtils.isEmpty(be_operation_name)){
                        be_operation_name=mList.get(j).friend_nickname;
                    }else{
                        be_operation_name=be_operation_name+","+mList.get(j).friend_nickname;
                    }
                }
            }
            // The notification names the current user as the operator and carries ower_id and tag
            // "5"; it is sent to the group conversation with empty push content.
            CustomNotificationMessage notificationMessage=new CustomNotificationMessage();
            notificationMessage.target_id=group_id;
            notificationMessage.operation_name=userAccount.nickname;
            notificationMessage.operation_id=userAccount.user_id;
            notificationMessage.be_operation_name=be_operation_name;
            notificationMessage.bg_operation_id=bg_operation_id;
            notificationMessage.ower_id=ower_id;
            notificationMessage.mTag="5";
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, group_id, notificationMessage, null, "", new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                    util.dismissProgress();
                }

                @Override
                public void onSuccess(Message message) {
                    // The screen closes only on success; on error it stays open so the user can
                    // try again.
                    util.dismissProgress();
                    finish();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    util.dismissProgress();
                }
            });
        }
    }

    /**
     * 有成员进群
     */
    public void sendMsg(){
        // Joins, in mList order, the nicknames of loaded rows whose id is in idList; two matching
        // rows give "A,B". It then posts them with tag "2" to the group conversation, and its
        // callbacks only dismiss progress.
        String be_operation_name=null;
        for(int i=0;i<mList.size();i++){
            if(idList.contains(mList.get(i).friend_id)){
                if(TextUtils.isEmpty(be_operation_name)){
                    be_operation_name=mList.get(i).friend_nickname;
                }else{
                    be_operation_name=be_operation_name+","+mList.get(i).friend_nickname;
                }
            }
        }
        CustomNotificationMessage notificationMessage=new CustomNotificationMessage();
        notificationMessage.target_id=group_id;
        notificationMessage.operation_name=userAccount.nickname;
        notificationMessage.operation_id=userAccount.user_id;
        notificationMessage.be_operation_name=be_operation_name;
        notificationMessage.mTag="2";
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, group_id, notificationMessage, null, "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                util.dismissProgress();
            }

            @Override
            public void onSuccess(Message message) {
                util.dismissProgress();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                util.dismissProgress();
            }
        });
    }

    /**
     * Handles addCrowdNumber replies: on 10012 it posts the join notification and closes the
     * screen straight after, without waiting for the send to finish; otherwise msg.obj is shown as
     * a toast.
     */
    static class addCrowdHandler extends Handler {
        private WeakReference<AddSelectActivity> yiref;

        public addCrowdHandler(AddSelectActivity activity){
            yiref = new WeakReference<AddSelectActivity>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            AddSelectActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null)return;

            if(msg.what==10012){
                activity.sendMsg();//发送通知到群聊聊天
                activity.finish();
            }else{
                String error = (String) msg.obj;
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles addGroupNumber replies: closes the screen on 10012, otherwise shows msg.obj and
     * stays open.
     */
    static class addGroupfriendHandler extends Handler {
        private WeakReference<AddSelectActivity> yiref;

        public addGroupfriendHandler(AddSelectActivity activity){
            yiref = new WeakReference<AddSelectActivity>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            AddSelectActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null)return;

            if(msg.what==10012){
                activity.finish();
            }else{
                String error = (String) msg.obj;
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles each friend-list page; like the other handlers here, it holds the activity weakly
     * and dismisses progress before the null check, so a late reply neither keeps the activity
     * alive nor leaves the progress showing.
     */
    static class friendHandler extends Handler {
        private WeakReference<AddSelectActivity> yiref;

        public friendHandler(AddSelectActivity activity){
            yiref = new WeakReference<AddSelectActivity>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            AddSelectActivity activity = yiref.get();
            util.dismissProgress();
            if(activity==null)return;
            // Ends any running pull-to-refresh animation before either branch, so a failed page
            // does not leave the footer spinning.
            activity.listView.onRefreshComplete();

            if(msg.what==10012){
                // The page arrives in the data bundle under "data", and setData appends it.
                List<FriendModel> mList=(List<FriendModel>)msg.getData().get("data");
                activity.setData(mList);
            }else{
                String error = (String) msg.obj;
                // Page is stepped back only when above 1; setData(null) then keeps rows already
                // loaded, and it stops paging when nothing has been loaded yet.
                if(activity.page>1)activity.page--;
                activity.setData(null);
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }
}
