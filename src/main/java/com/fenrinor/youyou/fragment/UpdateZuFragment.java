/*
 * Lists the user's friend groups in pages and lets a tap select or clear a whole group. The tap
 * fetches that group's members and adds or removes each one through the host UpdateSelectActivity.
 * groupHandler passes group pages to setData, and numberListHandler passes members to setmemData
 * or, on failure, reverts the tapped group's selection. This fragment owns selectList: taps and
 * numberListHandler change it, and the adapter is redrawn after each change. Each request shows
 * the shared progress indicator, and the handler that answers it dismisses it.
 */
package com.fenrinor.youyou.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrinor.youyou.Adapter.SelectZuAdapter;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.GroupModel;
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

public class UpdateZuFragment extends Fragment {
    private PullToRefreshListView mListView;
    private SelectZuAdapter mAdapter;
    /**
     * Holds the groups loaded so far. The adapter is built on this same list.
     */
    private List<GroupModel> mList = new ArrayList<>();
    private Core mCore;
    private UserAccount userAccount;
    /**
     * Holds the set_id values of the selected groups. This fragment keeps the list itself rather
     * than receiving it from the host.
     */
    private List<String> selectList = new ArrayList<>();
    private int page = 1;
    private int page_size = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_contact, null);
        initviews(view);
        setListener();
        // Applies the same reset as a pull down: page 1, no rows, then the first request.
        page = 1;
        mList.clear();
        util.showProgress();
        mCore.getFriendGroupList(userAccount.user_id, userAccount.token, page_size + "", page + "",new UpdateZuFragment.groupHandler(UpdateZuFragment.this));
        return view;
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each group row view carries its GroupModel as a tag keyed by the row layout id.
                GroupModel model = (GroupModel) view.getTag(R.layout.item_zu_layout);
                util.showProgress();
                // The selection flips at tap time, before the member request returns. If that
                // request fails, the member handler flips the group back.
                if (!selectList.contains(model.set_id)) {
                    selectList.add(model.set_id);
                    // The handler remembers the direction and the set_id, so a failed reply knows
                    // what to revert.
                    mCore.getFriendGroupNumber(userAccount.user_id, userAccount.token, model.set_id, new UpdateZuFragment.numberListHandler(UpdateZuFragment.this,true, model.set_id));
                } else {
                    selectList.remove(model.set_id);
                    mCore.getFriendGroupNumber(userAccount.user_id, userAccount.token, model.set_id, new UpdateZuFragment.numberListHandler(UpdateZuFragment.this,false, model.set_id));
                }
                // Redraws at once, so the row shows its new state while the member request is
                // still pending.
                mAdapter.setDate(mList, selectList);
                mAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts over with page 1 and an empty list, so the reply replaces the rows
                // instead of appending to them.
                page = 1;
                mList.clear();
                util.showProgress();
                mCore.getFriendGroupList(userAccount.user_id, userAccount.token, page_size + "", page + "",  new UpdateZuFragment.groupHandler(UpdateZuFragment.this));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page. groupHandler lowers page again if this request fails.
                page++;
                util.showProgress();
                mCore.getFriendGroupList(userAccount.user_id, userAccount.token, page_size + "", page + "", new UpdateZuFragment.groupHandler(UpdateZuFragment.this));
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initviews(View view) {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        mAdapter = new SelectZuAdapter(getActivity(), mList);
        mListView = view.findViewById(R.id.listview);
        // Pulling from the end is on before any data arrives. setData narrows it once the size of
        // a page is known.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        mListView.setAdapter(mAdapter);
        // Shows the view with id line from the shared fragment_sub_contact layout. The contact
        // fragments that inflate the same layout leave it untouched.
        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
    }

    private void init() {
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));// 下拉到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        endLabels.setRefreshingLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
        endLabels.setReleaseLabel(util.getText(getActivity(),
                R.string.listview_header_hint_loading));
    }

    public void onRefresh() {

    }

    @SuppressLint("WrongConstant")
    public void setData(List<GroupModel> data) {
        if (data != null && data.size() > 0) {
            mList.addAll(data);
            if (mList.size() > 0) {
                mAdapter.setDate(mList, selectList);
                mAdapter.notifyDataSetChanged();
            }
            if (data.size() < page_size) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            mListView.setVisibility(View.VISIBLE);
        } else {
            if (mList.size() == 0) {
                mListView.setVisibility(View.GONE);
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (data != null) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void setmemData(List<FriendModel> data, boolean isAdd) {
        if (isAdd) {
            if (data != null) {
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        FriendModel friendModel = data.get(i);
                        MemberModel memberModel = new MemberModel();
                        memberModel.headUrl = friendModel.avatar;
                        memberModel.user_id = friendModel.user_id;
                        ((UpdateSelectActivity) getActivity()).addMember(memberModel);
                    }
                }
            }
        } else {
            if (data != null) {
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        FriendModel friendModel = data.get(i);
                        MemberModel memberModel = new MemberModel();
                        memberModel.headUrl = friendModel.avatar;
                        memberModel.user_id = friendModel.user_id;
                        ((UpdateSelectActivity) getActivity()).remove(memberModel);
                    }
                }
            }
        }
    }

    /**
     * Handles a group-page reply and holds the fragment weakly. It dismisses the progress
     * indicator even when the fragment is gone.
     */
    static class groupHandler extends Handler {
        private WeakReference<UpdateZuFragment> yiref;

        public groupHandler(UpdateZuFragment subc) {
            yiref = new WeakReference<UpdateZuFragment>(subc);
        }

        @Override
        public void handleMessage(Message msg) {
            final UpdateZuFragment subc = yiref.get();
            if (subc != null) {
                subc.mListView.onRefreshComplete();
            }
            util.dismissProgress();
            if (subc == null) {
                return;
            }
            // A what of 10012 means success, with the rows under the data key. Any other value is
            // a failure whose text is in obj.
            if (msg.what == 10012) {
                subc.setData((List<GroupModel>) msg.getData().get("data"));
            } else {
                String error = (String) msg.obj;
                // Restores the page number after a failed next-page request, keeping it at least
                // 1, so the next pull retries that page.
                if (subc.page > 1) {
                    subc.page--;
                }
                subc.setData(null);
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the member reply for one group tap. It leaves the pull animation alone, because this
     * request is not a list refresh.
     */
    static class numberListHandler extends Handler {
        private WeakReference<UpdateZuFragment> yiref;
        private boolean isAdd;
        private String setId;

        public numberListHandler(UpdateZuFragment subc, boolean isAdd, String setId) {
            yiref = new WeakReference<>(subc);
            this.isAdd = isAdd;
            this.setId = setId;
        }

        @Override
        public void handleMessage(Message msg) {
            final UpdateZuFragment subc = yiref.get();
            util.dismissProgress();
            if (subc == null) {
                return;
            }
            if (msg.what == 10012) {
                subc.setmemData((List<FriendModel>) msg.getData().get("data"), isAdd);
            } else {
                String error = (String) msg.obj;
                // Reverting a failed add removes the id. Reverting a failed remove adds the id
                // back only if it is absent, so a tap made in the meantime cannot leave it in the
                // list twice.
                if (isAdd) {
                    subc.selectList.remove(setId);
                } else if (!subc.selectList.contains(setId)) {
                    subc.selectList.add(setId);
                }
                // Redraws so the row shows the restored selection, then shows the error text.
                subc.mAdapter.setDate(subc.mList, subc.selectList);
                subc.mAdapter.notifyDataSetChanged();
                util.showToast(error);
            }
            super.handleMessage(msg);
        }
    }

}
