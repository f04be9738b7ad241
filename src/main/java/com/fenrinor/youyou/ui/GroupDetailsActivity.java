/*
 * Shows the members of one friend group, passed in as a GroupModel under "model", and lets the
 * user add or remove members. Each onResume asks Core for the member list, and numberListHandler
 * passes the reply to setData, which fills the adapter, the header count and idList. A long press
 * opens a confirm dialog, and confirming sends a delete request. deleteGroupfriendHandler then
 * fetches the list again through a new numberListHandler. The add button opens AddSelectActivity
 * with the current member ids from idList, so setData has to run first for that list to be
 * current.
 */
package com.fenrinor.youyou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.fenrinor.youyou.Adapter.ZuDetailsAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.GroupModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupDetailsActivity extends BaseActivity {

    private List<FriendModel> mList = new ArrayList<>();
    private GroupModel groupModel;
    private UserAccount userAccount;
    private Core mCore;
    private ZuDetailsAdapter mAdapter;
    private Dialog deletedialog;

    private ImageView mBackImg;
    private TextView mNameTv;
    private ImageView mAddImg;
    private TextView mEditTv;
    private ListView mListView;
    private TextView mNoDataTv;
    /**
     * The member user_ids from the last successful load. setData rebuilds it and onClick passes it
     * on. It starts empty until the first reply arrives.
     */
    private List<String> idList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        // groupModel is dereferenced in initViews, onResume and both handlers, so the extra must
        // be present.
        groupModel = (GroupModel) getIntent().getSerializableExtra("model");

        // initViews must run first: it sets mCore, userAccount and the views that initListener and
        // onResume use.
        initViews();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        util.showProgress();
        // Runs on every resume, so coming back from another screen, such as the add screen,
        // reloads the members. The progress shown here is dismissed by numberListHandler.
        mCore.getFriendGroupNumber(userAccount.user_id, userAccount.token, groupModel.set_id, new numberListHandler(this));

    }

    private void initListener() {
        mBackImg.setOnClickListener(this);
        mAddImg.setOnClickListener(this);
        mEditTv.setOnClickListener(this);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's FriendModel is read from the view tag stored under the item layout id.
                // The position argument is not used.
                FriendModel model = (FriendModel) view.getTag(R.layout.item_contact_layout);
                createAddGroupDialog(model);
                // Returning true consumes the long press, so the item click that opens the profile
                // does not also fire.
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendModel model = (FriendModel) view.getTag(R.layout.item_contact_layout);
                Intent intent = new Intent(GroupDetailsActivity.this, OtherInfoActivity.class);
                intent.putExtra("user_id", model.user_id);
                startActivity(intent);

            }
        });
    }

    private void initViews() {
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();

        mAdapter = new ZuDetailsAdapter(this, mList);

        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(util.getText(this, R.string.pop_zu) + "/" + groupModel.name);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mNameTv = (TextView) findViewById(R.id.detial_name_tv);
        mAddImg = (ImageView) findViewById(R.id.detail_add_img);
        mEditTv = (TextView) findViewById(R.id.detail_edit_tv);
        mListView = (ListView) findViewById(R.id.detail_listview);
        mListView.setAdapter(mAdapter);
        mNoDataTv = (TextView) findViewById(R.id.no_date_tv);
    }

    /**
     * Builds and shows a confirmation dialog for removing the given member from this group. The
     * parameter is a FriendModel, and its user_id is used.
     */
    public void createAddGroupDialog(final FriendModel id) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_freeze_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        // Kept in a field because the button handlers dismiss it through the field. Opening
        // another dialog replaces the reference.
        deletedialog = dialog;
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();

        TextView contextTv = (TextView) view.findViewById(R.id.freeze_context_tv);
        contextTv.setText(util.getText(this, R.string.delete_member));
        TextView suerTv = (TextView) view.findViewById(R.id.freeze_sure_tv);
        suerTv.setText(util.getText(this, R.string.delete_memeber_from_zu));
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
                // Sends the group's set_id and the member's user_id. The dialog closes straight
                // away, and the result is handled later by deleteGroupfriendHandler.
                mCore.deleteGroupNumber(userAccount.user_id, userAccount.token, groupModel.set_id, id.user_id, new deleteGroupfriendHandler(GroupDetailsActivity.this));
                deletedialog.dismiss();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sets the dialog to 90% of the screen width, truncated. For example, a 1080-pixel display
        // gives (int) 972.0 = 972 pixels.
        lp.width = (int) (display.getWidth() * 0.9);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mAddImg) {
            //跳转到可以添加好友列表的界面
            Intent intent = new Intent(this, AddSelectActivity.class);
            intent.putExtra("group_id", groupModel.set_id);
            Bundle bundle = new Bundle();
            // The cast works because idList is created as an ArrayList and is only cleared and
            // added to afterwards.
            bundle.putStringArrayList("data", (ArrayList<String>) idList);
            intent.putExtras(bundle);
            intent.putExtra("tag", 1);
            startActivity(intent);
        } else if (v == mEditTv) {

        }
    }

    /**
     * When data is non-empty, it collects each member's user_id into idList, hands the list to the
     * adapter, hides the empty text and writes a header such as "name(3人)" for three members. When
     * data is null or empty, idList stays cleared, the adapter gets mList instead, which nothing
     * in this class fills, and the header shows "(0人)".
     */
    public void setData(List<FriendModel> data) {

        idList.clear();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                idList.add(data.get(i).user_id);
            }
            mAdapter.setDate(data);
            mAdapter.notifyDataSetChanged();
            mNoDataTv.setVisibility(View.GONE);
            mNameTv.setText(groupModel.name + "(" + data.size() + "人)");
        } else {
            mAdapter.setDate(mList);
            mAdapter.notifyDataSetChanged();
            mNoDataTv.setVisibility(View.VISIBLE);
            mNameTv.setText(groupModel.name + "(" + 0 + "人)");
        }
    }

    /**
     * Receives the member-list reply. It holds the activity only weakly, so a pending reply does
     * not keep a closed screen alive.
     */
    static class numberListHandler extends Handler {
        private WeakReference<GroupDetailsActivity> yiref;

        public numberListHandler(GroupDetailsActivity activ) {
            this.yiref = new WeakReference<GroupDetailsActivity>(activ);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupDetailsActivity activ = yiref.get();
            // The progress is dismissed before the null check, so the spinner is cleared even when
            // the activity is already gone.
            util.dismissProgress();
            if (activ == null) {
                return;
            }
            // A what of 10012 takes the success path, with the list under the bundle key "data".
            // Any other value is treated as an error, and msg.obj is read as the message text.
            if (msg.what == 10012) {
                List<FriendModel> data = (List<FriendModel>) msg.getData().get("data");
                activ.setData(data);
            } else {
                String err = (String) msg.obj;
                util.showToast(err);
            }

            super.handleMessage(msg);
        }
    }


    /**
     * Receives the delete reply, also through a weak reference, so the activity can be collected
     * while a request is pending.
     */
    static class deleteGroupfriendHandler extends Handler {
        private WeakReference<GroupDetailsActivity> yiref;

        public deleteGroupfriendHandler(GroupDetailsActivity activ) {
            this.yiref = new WeakReference<GroupDetailsActivity>(activ);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupDetailsActivity activ = yiref.get();
            util.dismissProgress();
            if (activ == null) {
                return;
            }
            if (msg.what == 10012) {

                // On success the spinner is shown again right after it was dismissed, and the
                // member list is fetched anew. That way the header, the rows and idList reflect
                // the removal.
                util.showProgress();
                activ.mCore.getFriendGroupNumber(activ.userAccount.user_id, activ.userAccount.token, activ.groupModel.set_id, new numberListHandler(activ));
            } else {
                String err = (String) msg.obj;

                // When the delete fails, the error is shown and the member list stays as it is.
                util.showToast(err);

            }

            super.handleMessage(msg);
        }
    }
}
