package com.fenrinor.youyou.ui;

import static com.fenrinor.youyou.AppRun.await;
import static com.fenrinor.youyou.AppRun.step;
import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static com.fenrinor.youyou.http.ServerCalls.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.SecondFragment;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.UserAccount;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The post ("update") jobs: feed, publish, details, comment, hot topics, ads, my posts, notices. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    @Before
    public void startServer() throws Exception {
        ServerCalls.start();
        AppRun.reset();
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    @Test
    public void feedShowsFriendsPostsLikesAndDeletesMine() throws Exception {
        MainActivity main = AppRun.signedIn("13800001001");
        UserAccount me = LoginManager.getInstance().getAccount();
        UserAccount bob = friend(me, "13800001002");
        publish(bob, "Bob's day");
        publish(me, "My day");
        String mine = myPost(me);
        data(call(h -> core.agreeupdate(bob.user_id, mine, bob.token, h)));
        AppRun.click(main, R.id.main_update_tab);
        ListView feed = feed();
        await(() -> row(feed, "My day") != null);
        assertEquals("1", ((TextView) main.findViewById(R.id.main_update_count_tv)).getText().toString());
        assertEquals("1", ((TextView) SecondFragment.mContext.getView().findViewById(R.id.update_for_tv)).getText().toString());

        click(row(feed, "Bob's day"), R.id.item_update_praise_tv);
        await(() -> "1".equals(text(row(feed, "Bob's day"), R.id.item_update_praise_tv)));

        click(row(feed, "My day"), R.id.item_update_setting);
        popupClick(R.id.update_delete_tv);
        dialogClick(R.id.tv_cancel);
        click(row(feed, "My day"), R.id.item_update_setting);
        popupClick(R.id.update_delete_tv);
        dialogClick(R.id.tv_save);
        await(() -> row(feed, "My day") == null && row(feed, "Bob's day") != null);
    }

    // --- helpers

    /** Signs a new user up and makes them the friend of me. */
    private static UserAccount friend(UserAccount me, String mobile) throws Exception {
        UserAccount other = ServerCalls.signUp(mobile);
        data(call(h -> core.friendInvite(me.user_id, me.token, other.user_id, "1", h)));
        data(call(h -> core.addFriend(other.user_id, other.token, me.user_id, h)));
        return other;
    }

    /** Publishes a public, shareable, permanent text post for the user. */
    private static void publish(UserAccount u, String title) throws Exception {
        data(call(h -> core.publicUpdate(u.user_id, u.token, title, "words", null, null, null, "1", "1", "0", "0",
                "0", null, null, h)));
    }

    private static String myPost(UserAccount me) throws Exception {
        List<com.fenrinor.youyou.model.UpdateModel> mine = data(call(h -> core.getmineUpdateList(me.user_id, me.token, 1, h)));
        return mine.get(0).publish_id;
    }

    private static ListView feed() {
        return ((PullToRefreshListView) SecondFragment.mContext.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The row of the list whose title is this, as the list shows it; null when none. */
    private static View row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.item_update_tip_tv) != null && title.equals(text(row, R.id.item_update_tip_tv))
                    && row.findViewById(R.id.update_update_layout).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    private static void click(View view, int id) throws Exception {
        view.findViewById(id).performClick();
        step();
    }

    private static String text(View view, int id) {
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void popupClick(int id) throws Exception {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        step();
    }

    private static void dialogClick(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        step();
    }
}
