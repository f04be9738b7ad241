/*
 * Shows which phone contacts are registered users. onCreate sets up the friend list and an index
 * column of first characters. When util.checkcontact passes, it sends the numbers from
 * GetContactList to Core.searchFriend. mHandler repeats that search on message 1; GetContactList
 * is given mHandler, and TestContact sends message 1 after reading contacts. searchfriendHandler
 * passes the result to initData, which refreshes PhoneAdapter and rebuilds the index. addFriend
 * and deleteFriend reply through addfriendHandler, which on success reruns the search so the list
 * shows the change. phoneList, userAccount and mCore are shared by all these paths.
 */
package com.fenrinor.youyou.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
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

import com.fenrinor.youyou.Adapter.PhoneAdapter;
import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.PhoneModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.GetContactList;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 手机通讯录
 */

public class PhoneContactActivity extends BaseActivity {

    @BindView(R.id.title_back_img)
    ImageView titleBackImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.contact_friend_listview)
    ListView contactFriendListview;
    @BindView(R.id.tip_tv)
    TextView tipTv;
    @BindView(R.id.contact_right_friend_listview)
    MyListView contactRightFriendListview;

    public Unbinder unbinder;
    /**
     * Handed to PhoneAdapter when it is built. Later results reach the adapter through setDate in
     * initData, not through this list.
     */
    private List<FriendModel> mList;
    public List<PhoneModel> phoneModelList = new ArrayList<>();
    private PhoneAdapter mAddFriendAdapter;
    private GetContactList getContactList;
    private UserAccount userAccount;
    private Core mCore;
    /**
     * The numbers sent to searchFriend. addfriendHandler resends this same list to refresh the
     * screen after an invite or a delete.
     */
    private List<String> phoneList = new ArrayList<>();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);
        unbinder = ButterKnife.bind(this);
        titleTv.setText(util.getText(this, R.string.phone_contact));
        getContactList = GetContactList.getInstance(this, mHandler);
        mCore = Core.getInstance();
        userAccount = LoginManager.getInstance().getAccount();
        this.mList = new ArrayList<>();
        mAddFriendAdapter = new PhoneAdapter(this, mList);
        contactFriendListview.setAdapter(mAddFriendAdapter);
        contactFriendListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendModel friendModel = null;
                if (view.getTag(R.layout.item_contact_layout) != null) {
                    friendModel = (FriendModel) view.getTag(R.layout.item_contact_layout);
                }
                Intent intent = new Intent(PhoneContactActivity.this, OtherInfoActivity.class);
                intent.putExtra("user_id", friendModel.user_id);
                startActivity(intent);
            }
        });

        contactRightFriendListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The index column's items are the strings from getSortkeys, so the tapped entry
                // is a single key such as "B". getPositionForSection uses its first character to
                // find where to scroll.
                String letter = (String) parent.getItemAtPosition(position);

                //根据当前的字母去获取集合中第一次出現的首字母下角標
                int section = mAddFriendAdapter.getPositionForSection(letter.charAt(0));

                //再根据角标对listview的定位进行操作
                contactFriendListview.setSelectionFromTop(section, 0);//直接定位

            }
        });

        // When util.checkcontact fails, no numbers are read and no search is sent.
        if (util.checkcontact(this)) {
            try {
                phoneList = getContactList.getphoneList();
                // A null or empty number list shows the tip without asking the server. A null
                // account skips the request with nothing shown.
                if (phoneList != null && phoneList.size() > 0) {

                    if (userAccount != null) {
                        mCore.searchFriend(userAccount.user_id, userAccount.token, phoneList, "2", new searchfriendHandler(this));
                    }

                } else {
                    tipTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception while reading numbers is only logged, and the list stays empty.
                e.printStackTrace();
            }


        }

    }

    /**
     * Reads contacts on a background thread. For each contact id it queries that contact's data
     * rows and takes the structured name as the model's name. Every phone row, with spaces and
     * "+86" removed, goes into both phoneList and the model; "+86 139 1234 5678" becomes
     * "+8613912345678" and then "13912345678". A contact with several numbers adds each to
     * phoneList, but its PhoneModel keeps only the last. The thread ends by sending message 1 to
     * mHandler, so the search starts on the handler's thread.
     */
    public void TestContact() throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both lists are cleared first, so a repeated call starts from empty lists.
                phoneList.clear();
                phoneModelList.clear();

                Uri uri = Uri.parse("content://com.android.contacts/contacts");
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(uri,
                        new String[]{ContactsContract.Contacts._ID}, null,
                        null, null);
                while (cursor.moveToNext()) {
                    int contactId = cursor.getInt(0);
                    uri = Uri
                            .parse("content://com.android.contacts/contacts/"
                                    + contactId + "/data");
                    Cursor cursor2 = resolver
                            .query(uri,
                                    new String[]{"mimetype",
                                            "data1", "data2"}, null,
                                    null, null);
                    PhoneModel phoneModel = new PhoneModel();
                    while (cursor2.moveToNext()) {
                        String data = cursor2.getString(cursor2.getColumnIndex("data1"));
                        String type = cursor2.getString(cursor2.getColumnIndex("mimetype"));
                        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                            phoneModel.name = data;
                        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
                            // e-mail entries are ignored
                        } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                            String dt = data.replace(" ", "");
                            phoneList.add(dt.replace("+86", ""));
                            phoneModel.phone = dt.replace("+86", "");
                        }
                    }
                    phoneModelList.add(phoneModel);
                    // Each per-contact cursor is closed inside the loop, so at most one data
                    // cursor is open at a time.
                    cursor2.close();
                }
                cursor.close();
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Bound to the looper of the thread that builds the activity. On message 1 it replaces
     * phoneList with GetContactList's numbers and searches only when there is at least one number
     * and an account.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                phoneList = getContactList.getphoneList();
                if (phoneList != null && phoneList.size() > 0) {
                    if (userAccount != null) {
                        mCore.searchFriend(userAccount.user_id, userAccount.token, phoneList, "2", new searchfriendHandler(PhoneContactActivity.this));
                    }

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    @OnClick(R.id.title_back_img)
    public void onClick() {
        finish();
    }

    /**
     * Holds the activity weakly so a late reply does not keep it alive. A null tipTv means unbind
     * has already run, and the reply is then dropped.
     */
    static class searchfriendHandler extends Handler {
        private WeakReference<PhoneContactActivity> yiref;

        public searchfriendHandler(PhoneContactActivity yi) {
            yiref = new WeakReference<PhoneContactActivity>(yi);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            PhoneContactActivity yi = yiref.get();
            util.dismissProgress();
            if (null == yi || null == yi.tipTv) {
                return;
            }
            // 10012 marks success and the friends come in the Bundle under "data". Otherwise the
            // reply text in msg.obj is shown as a toast and the tip becomes visible.
            if (msg.what == 10012) {
                ArrayList<FriendModel> list = (ArrayList<FriendModel>) msg.getData().get("data");
                yi.initData(list);

            } else {
                util.showToast((String) msg.obj);
                yi.tipTv.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void initData(ArrayList<FriendModel> list) {
        if (list != null && list.size() > 0) {
            mAddFriendAdapter.setDate(list);
            mAddFriendAdapter.setPhoneModelList(getContactList.getPhoneModelList());
            mAddFriendAdapter.notifyDataSetChanged();
            tipTv.setVisibility(View.GONE);
            //listview右边展示的拼音或汉字
            AbcSelectAdapter abcSelectAdapter = new AbcSelectAdapter(getSortkeys(list));
            contactRightFriendListview.setAdapter(abcSelectAdapter);
        } else {
            tipTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds the index column with the sorted keys. getView inflates a new item_abc row on every
     * call and does not reuse convertView.
     */
    class AbcSelectAdapter extends BaseAdapter {
        private List<String> sortkeys;

        public void setDate(List<String> sortkeys) {
            this.sortkeys = sortkeys;
        }

        public AbcSelectAdapter(List<String> sortkeys) {
            this.sortkeys = sortkeys;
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
            convertView = View.inflate(PhoneContactActivity.this, R.layout.item_abc, null);
            TextView tv = (TextView) convertView.findViewById(R.id.abc_tv);
            tv.setText(sortkeys.get(position));
            return convertView;
        }

    }

    /**
     * Handles the replies to invites and deletes. On 10012 it reruns searchFriend with the same
     * phoneList so the list shows the new state; otherwise it shows msg.obj as a toast. It checks
     * only that the activity still exists, not its views.
     */
    static class addfriendHandler extends Handler {
        private WeakReference<PhoneContactActivity> yiref;

        public addfriendHandler(PhoneContactActivity yi) {
            yiref = new WeakReference<PhoneContactActivity>(yi);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneContactActivity yi = yiref.get();
            util.dismissProgress();
            if (null == yi) {
                return;
            }
            if (msg.what == 10012) {
                yi.mCore.searchFriend(yi.userAccount.user_id, yi.userAccount.token, yi.phoneList, "2", new searchfriendHandler(yi));
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }


    /**
     * The progress shown here is hidden by addfriendHandler when Core replies.
     */
    public void deleteFriend(String friendUserId) {
        util.showProgress();
        mCore.deleteMobileFriend(userAccount.user_id, userAccount.token, friendUserId, new addfriendHandler(this));
    }

    public void addFriend(String userId) {
        util.showProgress();
        // The localized from_contact text is passed with the invite, alongside the sender's id,
        // token and the target user id.
        mCore.friendInvite(userAccount.user_id, userAccount.token, userId, util.getText(this, R.string.from_contact), new addfriendHandler(this));
    }


    /**
     * 对输入的字符串按英文字母A-Z首字母顺序升序排列返回
     */
    public List<String> getSortkeys(ArrayList<FriendModel> output) {
        // The TreeSet removes duplicate keys and sorts the rest in natural String order. If
        // util.getFirstChar returns "B", "A" and "B" for three friends, the result is ["A", "B"].
        TreeSet<String> sorts = new TreeSet<>();
        for (int i = 0; i < output.size(); i++) {
            sorts.add(util.getFirstChar(output.get(i).nickname));
        }
        return new ArrayList<>(sorts);
    }

}
