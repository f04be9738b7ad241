/*
 * Shows the signed-in user's friends as a paged, selectable list and forwards each tap to the host
 * UpdateSelectActivity as an add or a remove of a member. onCreateView builds the views, wires the
 * listeners and requests page 1. Each reply goes through friendHandler, which ends the spinner,
 * corrects page on failure and passes rows to setData. initviews must run first, because the
 * listeners and getFriendList use the listView, mCore and userAccount it assigns.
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
import com.fenrinor.youyou.ui.UpdateSelectActivity;
import com.fenrinor.youyou.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateContact extends Fragment {
    private PullToRefreshListView listView;
    private SelectAddAdapter mAdapter;
    /**
     * Holds the rows loaded so far across pages. The adapter is built on this same list, and
     * getFriendList clears it before reloading.
     */
    private List<FriendModel> mList = new ArrayList<>();
    private UserAccount userAccount;
    private Core mCore;
    /**
     * Holds the last page requested, starting at 1. A pull raises it before the request, and a
     * failed reply lowers it again, never below 1.
     */
    private int page = 1;
    private int page_size = 20;
    /**
     * Holds the chosen friend ids as last given by onRefresh. A tap checks this list to pick
     * addMember or remove.
     */
    private List<String> selectList = new ArrayList<>();

    public UpdateContact() {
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
        // The mode starts DISABLED, and setData turns on only PULL_FROM_END. So this listener runs
        // when the user pulls past the last row, and it asks for the next page. For example, after
        // a full first page of 20, it requests page 2.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                mCore.getFriendList(userAccount.user_id, userAccount.token
                        , page_size + "", page + "", "1", new friendHandler(UpdateContact.this));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries its FriendModel as a tag keyed by the row layout id.
                FriendModel model = (FriendModel) view.getTag(R.layout.item_contact_layout);
                MemberModel memberModel = new MemberModel();
                memberModel.headUrl = model.friend_avatar;
                memberModel.user_id = model.friend_id;
                // The tap only informs the host activity, which must be an UpdateSelectActivity or
                // the cast fails. selectList itself changes only when onRefresh supplies a new
                // list.
                if (!selectList.contains(model.friend_id)) {
                    ((UpdateSelectActivity) getActivity()).addMember(memberModel);
                } else {
                    ((UpdateSelectActivity) getActivity()).remove(memberModel);
                }
            }
        });
    }

    public void getFriendList() {
        // Resets paging and drops the current rows before requesting page 1, so calling this again
        // starts over instead of appending.
        page = 1;
        mList.clear();
        util.showProgress();
        mCore.getFriendList(userAccount.user_id, userAccount.token
                , page_size + "", page + "", "1", new friendHandler(UpdateContact.this));
    }

    private void initviews(View view) {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mAdapter = new SelectAddAdapter(getActivity(), mList);
        listView = view.findViewById(R.id.listview);
        // Pulling stays off until the first page arrives and setData decides whether more can
        // follow.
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
     * Keeps the given list itself as the selection, with no copy. If onCreateView has not built
     * the adapter yet, it only stores the list.
     */
    public void onRefresh(List<String> list) {
        selectList = list;
        if (mAdapter != null) {
            mAdapter.setDate(mList, list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one page. A page shorter than page_size (for example 7 rows when page_size is 20)
     * means nothing follows, so pulling is disabled; exactly 20 leaves pulling from the end on.
     * An empty page ends paging; null input (a failure) keeps existing rows and only redraws when
     * there are none.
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
     * Handles the reply to one friend-list request. It holds the fragment weakly, so a reply that
     * arrives after the fragment is gone still dismisses the progress indicator and then returns.
     */
    static class friendHandler extends Handler {
        private WeakReference<UpdateContact> yiref;

        public friendHandler(UpdateContact subc) {
            yiref = new WeakReference<UpdateContact>(subc);
        }

        @Override
        public void handleMessage(Message msg) {
            final UpdateContact subc = yiref.get();
            if (subc != null) {
                subc.listView.onRefreshComplete();
            }
            util.dismissProgress();
            if (subc == null) {
                return;
            }
            // A what of 10012 counts as success, with the rows under the data key of the message
            // Bundle. Any other value is a failure whose text is in obj.
            if (msg.what == 10012) {
                subc.setData((List<FriendModel>) msg.getData().get("data"));
            } else {
                String error = (String) msg.obj;
                // Undoes the failed pull's increment so the next pull asks for the same page
                // again. For example, a failure on page 3 sets page to 2, and the next pull
                // requests 3.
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
