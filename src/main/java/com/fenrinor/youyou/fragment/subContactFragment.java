/*
 * Shows the user's friends as a paged, selectable list for the host MassMsgOneActivity and reports
 * each tap to it as an added or removed member. onCreateView prepares the views and listeners and
 * loads page 1. Replies return through friendHandler, which stops the spinner, corrects page on
 * failure and calls setData. The listeners, the handler and onRefresh share page, mList and
 * selectList.
 */
package com.fenrinor.youyou.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrinor.youyou.Adapter.SelectAddAdapter;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.MemberModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.MassMsgOneActivity;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class subContactFragment extends Fragment {
    private PullToRefreshListView listView;
    private SelectAddAdapter mAdapter;
    /**
     * Holds the accumulated rows. The adapter is built on this same list, and getFriendList
     * empties it to reload.
     */
    private List<FriendModel> mList = new ArrayList<>();
    private UserAccount userAccount;
    private Core mCore;
    /**
     * Holds the page most recently requested. It goes up on each pull and back down when that pull
     * fails, but not below 1.
     */
    private int page = 1;
    private int page_size = 20;
    /**
     * Holds the selected friend ids, replaced only through onRefresh. It decides whether a tap
     * adds or removes.
     */
    private List<String> selectList = new ArrayList<>();

    public subContactFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_contact, null);
        initviews(view);
        setListener();
        getFriendList();
        return view;
    }

    private void setListener() {
        // With only PULL_FROM_END ever enabled, this runs on a pull past the last row and requests
        // the following page. For example, after one full page of 20, it requests page 2.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                mCore.getFriendList(userAccount.user_id, userAccount.token
                        , page_size + "", page + "", "1", new subContactFragment.friendHandler(subContactFragment.this));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the FriendModel stored on the row view under the row layout id, and copies
                // its friend_avatar and friend_id into a new MemberModel.
                FriendModel model = (FriendModel) view.getTag(R.layout.item_contact_layout);
                MemberModel memberModel = new MemberModel();
                memberModel.headUrl = model.friend_avatar;
                memberModel.user_id = model.friend_id;
                // The host must be a MassMsgOneActivity or the cast fails. The tap does not edit
                // selectList; the list changes only when onRefresh is called.
                if (!selectList.contains(model.friend_id)) {
                    ((MassMsgOneActivity) getActivity()).addMember(memberModel);
                } else {
                    ((MassMsgOneActivity) getActivity()).remove(memberModel);
                }
            }
        });
    }

    public void getFriendList() {
        // Clears the rows and paging first, so the reply fills the list from page 1 instead of
        // appending to old rows.
        page = 1;
        mList.clear();
        util.showProgress();
        mCore.getFriendList(userAccount.user_id, userAccount.token
                , page_size + "", page + "", "1", new subContactFragment.friendHandler(subContactFragment.this));
    }

    private void initviews(View view) {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mAdapter = new SelectAddAdapter(getActivity(), mList);
        listView = view.findViewById(R.id.listview);
        // Pulling stays off until setData sees the first page.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        init();
        listView.setAdapter(mAdapter);
    }

    private void init() {
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));// 下拉到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        endLabels.setRefreshingLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        endLabels.setReleaseLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
    }

    /**
     * Takes the caller's list as the selection without copying it. Before the adapter exists, the
     * list is only stored.
     */
    public void onRefresh(List<String> list) {
        selectList = list;
        if (mAdapter != null) {
            mAdapter.setDate(mList, list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one page. Fewer rows than page_size (for example 12 of 20) ends paging, and exactly
     * 20 keeps pulling from the end. An empty page ends paging; null input keeps rows and only
     * redraws when there are none.
     */
    public void setData(List<FriendModel> data) {
        if (data != null && data.size() > 0) {
            mList.addAll(data);
            if (mList.size() > 0) {
                mAdapter.setDate(mList, selectList);
                mAdapter.notifyDataSetChanged();
            }
            if (data.size() < page_size) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            if (data != null || mList.size() == 0) {
                mAdapter.setDate(mList, selectList);
                mAdapter.notifyDataSetChanged();
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Handles one friend-list reply with a weak hold on the fragment. Once the fragment is gone,
     * it still dismisses the progress indicator, then stops.
     */
    static class friendHandler extends Handler {
        private WeakReference<subContactFragment> yiref;

        public friendHandler(subContactFragment subc) {
            yiref = new WeakReference<subContactFragment>(subc);
        }

        @Override
        public void handleMessage(Message msg) {
            final subContactFragment subc = yiref.get();
            if (subc != null) {
                subc.listView.onRefreshComplete();
            }
            util.dismissProgress();
            if (subc == null) {
                return;
            }
            // The value 10012 is treated as success, with the rows in the Bundle under data.
            // Anything else is a failure carrying its message in obj.
            if (msg.what == 10012) {
                subc.setData((List<FriendModel>) msg.getData().get("data"));
            } else {
                String error = (String) msg.obj;
                // Reverses the failed pull's increment so the same page is requested next time.
                // For example, a failed page 2 sets page back to 1, and the next pull asks for 2
                // again.
                if (subc.page > 1) {
                    subc.page--;
                }
                subc.setData(null);
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }
}
