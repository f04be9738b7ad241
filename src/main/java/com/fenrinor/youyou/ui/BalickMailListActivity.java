/*
 * Shows one of three server-backed user lists, picked by the "tag" extra ("1", "2" or anything
 * else), pages through it by pulling up, and lets the user select rows in edit mode and delete
 * them. onCreate binds views, titles the screen by tag, wires the listeners and calls getList,
 * which asks Core for the current page. The reply goes through mailListHandler to setData, which
 * appends rows, rebuilds the side letter index and turns paging off after a short page. Item
 * clicks and the title edit button share isEditext and selectList. A successful delete, reported
 * to delListHandler, resets page to 1, reloads and leaves edit mode.
 */
package com.fenrinor.youyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrinor.youyou.Adapter.BlackMailAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.BlackMailModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.MyListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BalickMailListActivity extends BaseActivity {
    /**
     * Kept so onDestroy can release the ButterKnife bindings made in onCreate.
     */
    public Unbinder unbinder;

    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.contact_right_friend_listview)
    MyListView contactRightFriendListview;
    @BindView(R.id.listview_friend)
    PullToRefreshListView listviewFriend;
    @BindView(R.id.title_edit_tv)
    TextView titleEditTv;

    private UserAccount userAccount;
    private BlackMailAdapter mAdapter;
    /**
     * While true, a row tap toggles that row's selection instead of opening a profile, and the
     * title button deletes instead of entering edit mode.
     */
    private boolean isEditext = false;
    private Core mCore;
    /**
     * Sent to the server as a string; pulling up asks for the next page.
     */
    private int page  = 1;
    /**
     * Only compared locally: a reply with fewer rows than this is taken as the last page.
     */
    private int page_size  = 10;

    /**
     * Every row loaded so far, across pages; the same list object is handed to the adapter in
     * onCreate.
     */
    private List<BlackMailModel> mList  =new ArrayList<>();
    /**
     * Ids chosen in edit mode: black_id for tag "1", friend_id otherwise. This list is what the
     * delete calls send.
     */
    private List<String> selectList  =new ArrayList<>();
    /**
     * Null when the extra is absent; every comparison puts the constant first, so a null tag takes
     * the third branch instead of throwing.
     */
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balick_mail_list);
        mTag = getIntent().getStringExtra("tag");
        unbinder = ButterKnife.bind(this);
        if("1".equals(mTag)){
            titleTv.setText(util.getText(this,R.string.pb_list));
        }else if("2".equals(mTag)) {
            titleTv.setText(util.getText(this, R.string.f_set_nolet));
        }else {
            titleTv.setText(util.getText(this, R.string.f_set_nosee));
        }
        titleEditTv.setVisibility(View.VISIBLE);
        init();
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        // Only pulling from the end triggers a refresh, so the list loads further pages but has no
        // pull-down reload.
        listviewFriend.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAdapter = new BlackMailAdapter(BalickMailListActivity.this,mList);
        listviewFriend.setAdapter(mAdapter);
        // Returning true consumes long presses, so they have no effect.
        listviewFriend.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });
        listviewFriend.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's model comes from the clicked view's tag under the key
                // R.layout.item_contact_layout, not from the position argument.
                BlackMailModel mailModel = (BlackMailModel) view.getTag(R.layout.item_contact_layout);
                // Each tap toggles membership: a present id is removed and a missing one is added,
                // so tapping a row twice leaves it unselected.
                if(isEditext){
                    if("1".equals(mTag)) {
                        if (selectList.contains(mailModel.black_id)) {
                            selectList.remove(mailModel.black_id);
                        } else {
                            selectList.add(mailModel.black_id);
                        }
                    }else if("2".equals(mTag)) {
                        if (selectList.contains(mailModel.friend_id)) {
                            selectList.remove(mailModel.friend_id);
                        } else {
                            selectList.add(mailModel.friend_id);
                        }
                    }else {
                        if (selectList.contains(mailModel.friend_id)) {
                            selectList.remove(mailModel.friend_id);
                        } else {
                            selectList.add(mailModel.friend_id);
                        }
                    }
                    // Hands the current selection to the adapter and redraws so the marks match
                    // selectList.
                    mAdapter.setSelect(selectList);
                    mAdapter.notifyDataSetChanged();
                }else {
                    // Outside edit mode, opens OtherInfoActivity with the row's id (black_id for
                    // tag "1", friend_id otherwise) and nickname.
                    Intent intent = new Intent(BalickMailListActivity.this,OtherInfoActivity.class);
                    if("1".equals(mTag)){
                        intent.putExtra("user_id",mailModel.black_id);
                        intent.putExtra("name",mailModel.nickname);
                    }else if("2".equals(mTag)){
                        intent.putExtra("user_id",mailModel.friend_id);
                        intent.putExtra("name",mailModel.nickname);
                    }else {
                        intent.putExtra("user_id",mailModel.friend_id);
                        intent.putExtra("name",mailModel.nickname);
                    }
                    startActivity(intent);
                }
            }
        });
        listviewFriend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; mailListHandler steps it back on
                // failure, so the next pull asks for the same page again.
                page++;
                getList();
            }
        });
        // First load, with page still at 1.
        getList();
    }

    public void getList(){
        // Page 1 clears rows before the request, so setData appends onto an empty list.
        if (page == 1) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }
        // The progress indicator is dismissed by whichever handler receives the reply.
        util.showProgress();
        if("1".equals(mTag)) {
            // Each request gets its own handler, which holds the activity only weakly.
            mCore.getBalkMailList(userAccount.user_id, userAccount.token, page+"", new mailListHandler(this));
        }else if("2".equals(mTag)) {
            mCore.getNotLetList(userAccount.user_id, userAccount.token, page+"", new mailListHandler(this));
        }else {
            mCore.getNotWantList(userAccount.user_id, userAccount.token, page+"", new mailListHandler(this));
        }
    }

    /**
     * Sets one loading string as the pull, refreshing and release label for both the header and
     * the footer.
     */
    private void init() {
        // 顶部下拉
        ILoadingLayout startLabels = listviewFriend
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));// 刚拉动时，显示的提示
        startLabels.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));// 拉到一定距离时，显示的提示
        // 底部上拉加载更多
        ILoadingLayout endLabels = listviewFriend.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(util.getText(this,R.string.listview_header_hint_loading));// 刚拉动时，显示的提示
        endLabels.setRefreshingLabel(util.getText(this,R.string.listview_header_hint_loading));// 刷新时
        endLabels.setReleaseLabel(util.getText(this,R.string.listview_header_hint_loading));// 拉到一定距离时，显示的提示
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    @OnClick({ R.id.title_back_img, R.id.title_edit_tv })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:// 返回
                finish();
                break;
            case R.id.title_edit_tv:
                // The edit button works in two steps. The first tap enters edit mode and relabels
                // it. The next tap sends a delete if anything is selected; with nothing selected,
                // it leaves edit mode and clears the selection.
                if(isEditext){
                    if(selectList.size()>0){
                        if("1".equals(mTag)) {
                            // selectList is cleared only in delListHandler's success branch, so
                            // after a failed delete the selection and edit mode stay for a retry.
                            mCore.delBlackList(userAccount.user_id, userAccount.token, selectList, new delListHandler(this));
                        }else if("2".equals(mTag)) {
                            mCore.delNotLetList(userAccount.user_id, userAccount.token, selectList, new delListHandler(this));
                        }else {
                            mCore.delwantList(userAccount.user_id, userAccount.token, selectList, new delListHandler(this));
                        }
                    }else {
                        isEditext = false;
                        titleEditTv.setText(util.getText(this,R.string.edit));
                        mAdapter.setStatus(isEditext);
                        mAdapter.notifyDataSetChanged();
                        selectList.clear();
                    }
                }else {
                    isEditext = true ;
                    titleEditTv.setText(util.getText(this,R.string.delete));
                    mAdapter.setStatus(isEditext);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
        }
    }

    /**
     * Appends a page and rebuilds the alphabet index. An empty page stops loading; a null page
     * changes nothing unless no rows are loaded, in which case the empty list is shown and loading
     * stops.
     */
    public void setData(List<BlackMailModel> list){
        if(list!=null&&list.size()>0) {
            mList.addAll(list);
            if(mList.size()>0) {
                mAdapter.setDate(mList);
                mAdapter.notifyDataSetChanged();
                // The letter index is rebuilt from all loaded rows, not just the new page.
                AbcSelectAdapter abcSelectAdapter = new AbcSelectAdapter(getSortkeys());
                contactRightFriendListview.setAdapter(abcSelectAdapter);
            }
            // Example: a page of 7 rows (7 < 10) disables pulling. A final page of exactly 10 rows
            // keeps pulling on; the next pull then returns an empty page, which takes the else
            // branch and disables it.
            if (list.size() < page_size) {
                listviewFriend.setMode(PullToRefreshBase.Mode.DISABLED);
            }else {
                listviewFriend.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }else {
            // A null list with rows already loaded changes nothing here, including the pull mode,
            // so after a failed next-page request the user can pull again.
            if(list!=null||mList.size()==0){
                mAdapter.setDate(mList);
                mAdapter.notifyDataSetChanged();
                contactRightFriendListview.setAdapter(new AbcSelectAdapter(getSortkeys()));
                listviewFriend.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Feeds the side index list with one letter per row. getView inflates a fresh item_abc view on
     * every call rather than reusing convertView.
     */
    class AbcSelectAdapter extends BaseAdapter {
        private List<String> sortkeys;

        public AbcSelectAdapter(List<String> sortkeys) {
            this.sortkeys = sortkeys;
        }

        public void setDate(List<String> sortkeys){
            this.sortkeys= sortkeys;
        }

        @Override
        public int getCount() {
            return sortkeys.size();
        }

        @Override
        public Object getItem(int position) {
            return sortkeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = View.inflate(BalickMailListActivity.this,R.layout.item_abc,null);
            TextView tv = (TextView) inflate.findViewById(R.id.abc_tv);
            tv.setText(sortkeys.get(position));
            return inflate;
        }
    }

    /**
     * Uses the first character of util.getSpells(nickname), uppercased, or the nickname's own
     * uppercased first character when that result is empty. Rows with an empty nickname are
     * skipped. The TreeSet removes duplicates and sorts letters in natural String order; for
     * example, keys starting "b" and "B" both give a single "B".
     */
    public List<String> getSortkeys() {
        TreeSet<String> set = new TreeSet<>();
        for (int i = 0; i < mList.size(); i++) {
            if(!TextUtils.isEmpty(mList.get(i).nickname)) {
                String spells = util.getSpells(mList.get(i).nickname);
                if (TextUtils.isEmpty(spells)) {
                    set.add(String.valueOf(mList.get(i).nickname.toUpperCase().charAt(0)));
                } else {
                    set.add(String.valueOf(spells.toUpperCase().charAt(0)));
                }
            }
        }
        return new ArrayList<String>(set);
    }

    /**
     * The WeakReference lets a closed activity be collected while a request is pending. The
     * progress indicator is dismissed even when the activity is already gone.
     */
    static class mailListHandler extends Handler {
        private WeakReference<BalickMailListActivity> yiref;

        public mailListHandler(BalickMailListActivity act){
            yiref = new WeakReference<BalickMailListActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BalickMailListActivity act = yiref.get();
            util.dismissProgress();
            if (act == null) {
                return;
            }
            // Ends the pull-to-refresh animation on success and on failure.
            act.listviewFriend.onRefreshComplete();
            // what 10012 takes the branch that reads the rows from the bundle key "data"; any
            // other value treats obj as a message string to show.
            if(msg.what == 10012){
                List<BlackMailModel> list = (List<BlackMailModel>) msg.getData().get("data");
                act.setData(list);
            }else{
                String ret = (String)msg.obj;
                // Undoes the increment made in onRefresh: a failure on page 3 sets page back to 2,
                // so the next pull asks for 3 again. Page 1 is never lowered.
                if (act.page > 1) {
                    act.page--;
                }
                act.setData(null);
                util.showToast(ret);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the result of a delete request and holds the activity through a WeakReference, like
     * mailListHandler.
     */
    static class delListHandler extends Handler {
        private WeakReference<BalickMailListActivity> yiref;

        public delListHandler(BalickMailListActivity act){
            yiref = new WeakReference<BalickMailListActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BalickMailListActivity act = yiref.get();
            util.dismissProgress();
            if (act == null) {
                return;
            }
            if(msg.what == 10012){
                // Resetting to page 1 makes getList clear mList and reload from the start, so the
                // rows shown reflect the deletion.
                act.page = 1;
                act.getList();
                act.isEditext = false;
                act.titleEditTv.setText(util.getText(act,R.string.edit));
                act.mAdapter.setStatus(act.isEditext);
                act.mAdapter.notifyDataSetChanged();
                act.selectList.clear();
            }else{
                // On failure, setData(null) redraws only when no rows are loaded; edit mode and
                // selectList are left as they were.
                String ret = (String)msg.obj;
                act.setData(null);
                util.showToast(ret);
            }
            super.handleMessage(msg);
        }
    }
}
