package com.fenrinor.youyou.ui;

import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static com.fenrinor.youyou.http.ServerCalls.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.ClFragment;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.File;

/**
 * The chat jobs as a user runs them: the app's user ("me") against friends who act through Core and
 * the IM client, which the test connects as the friend for a moment and then as me again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private MainActivity main;
    private UserAccount me;

    @Before
    public void start() throws Exception {
        ServerCalls.start();
        AppRun.reset();
        AppRun.print = false;
        // The device's player and screenshot folder, which the tone, voice playback and the chat's
        // screenshot watcher use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        main = AppRun.signedIn("13900000001");
        me = LoginManager.getInstance().getAccount();
    }

    @After
    public void stop() {
        ServerCalls.stop();
    }

    @Test
    public void conversationListShowsTheFriendsChatWithItsUnreadCountOpensItAndDeletesIt() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        as(bob, () -> send(ConversationType.PRIVATE, me.user_id, text(bob, "hi", "5")));
        TextView badge = (TextView) main.findViewById(R.id.main_chat_count_tv);
        AppRun.await(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        ListView list = chatList();
        AppRun.await(() -> row(list, "Bob") != null);
        View row = row(list, "Bob");
        assertEquals("1", ((TextView) row.findViewById(R.id.chat_item_unread_tv)).getText().toString());
        assertEquals(main.getString(R.string.msg_text), ((TextView) row.findViewById(R.id.chat_item_content_tv)).getText().toString());

        list.performItemClick(row, 1, 0);
        Activity chat = AppRun.next();
        assertTrue(chat instanceof ChatActivity);
        assertTrue(AppRun.texts(chat).contains("Bob"));
        chat.finish();
        main.getUnreadCount();
        assertTrue(!badge.isShown());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, "Bob"), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        AppRun.await(() -> row(list, "Bob") == null);
        assertTrue(main.findViewById(R.id.no_date_tv).isShown());
    }

    @Test
    public void singleChatSendsTextAndBurnsWhatWasRead() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        as(bob, () -> send(ConversationType.PRIVATE, me.user_id, text(bob, "hi", "1")));
        ListView list = chatList();
        AppRun.await(() -> row(list, "Bob") != null);
        list.performItemClick(row(list, "Bob"), 1, 0);
        ChatActivity chat = (ChatActivity) AppRun.next();
        ListView bubbles = ((PullToRefreshListView) chat.findViewById(R.id.listview_chat)).getRefreshableView();
        AppRun.await(() -> bubbles.getChildCount() > 1);
        View received = bubbles.getChildAt(1);
        TextView receivedTv = (TextView) received.findViewById(R.id.item_chat_content_left_tv);
        assertEquals(chat.getString(R.string.msg_text), receivedTv.getText().toString());
        received.findViewById(R.id.left_layout).performClick();
        assertTrue(receivedTv.isShown() && "hi".equals(receivedTv.getText().toString()));
        AppRun.await(() -> received.findViewById(R.id.chat_item_fen_layout).isShown());

        AppRun.click(chat, R.id.send_btn);
        assertEquals(chat.getString(R.string.send_content_empty), AppRun.toast());
        AppRun.type(chat, R.id.edittext_content, "hello");
        AppRun.click(chat, R.id.send_btn);
        AppRun.await(() -> bubbles.getChildCount() > 2);
        Message sent = (Message) bubbles.getAdapter().getItem(2);
        assertEquals("hello", ((CustomTextMessage) sent.getContent()).content);
        as(bob, () -> RongIMClient.getInstance().sendReadReceiptMessage(ConversationType.PRIVATE, me.user_id,
                sent.getSentTime()));
        AppRun.await(() -> bubbles.getChildAt(2).findViewById(R.id.chat_item_fen_layout).isShown());
    }

    /** The conversation list of the chat tab. */
    private ListView chatList() {
        return ((PullToRefreshListView) ClFragment.mContext.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The shown row whose title is this text, or null. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.chat_item_title_tv);
            if (tv != null && title.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A new user with this nickname who has become my friend. */
    private UserAccount friend(String mobile, String nickname) throws Exception {
        UserAccount user = ServerCalls.signUp(mobile);
        user.nickname = nickname;
        data(call(h -> core.submitInfo(user.user_id, nickname, "2", "", "", h)));
        data(call(h -> core.friendInvite(user.user_id, user.token, me.user_id, "", h)));
        data(call(h -> core.addFriend(me.user_id, me.token, user.user_id, h)));
        return user;
    }

    interface Act {
        void run() throws Exception;
    }

    /** Connects the IM client as this user, acts, and connects it as me again. */
    private void as(UserAccount user, Act act) throws Exception {
        connect(user);
        act.run();
        AppRun.step();
        connect(me);
    }

    private void connect(UserAccount user) throws Exception {
        String token = ServerCalls.<RongTokenModel>data(call(h -> core.getRongToken(user.token, user.user_id, "", "", h))).token;
        boolean[] done = new boolean[1];
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
                done[0] = true;
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppRun.await(() -> done[0]);
    }

    /** Sends as the connected user and waits for the relay's copy. */
    static Message send(ConversationType type, String targetId, MessageContent content) throws Exception {
        Message[] sent = new Message[1];
        RongIMClient.getInstance().sendMessage(type, targetId, content, "", "", new IRongCallback.ISendMessageCallback() {
            public void onAttached(Message message) {
            }

            public void onSuccess(Message message) {
                sent[0] = message;
            }

            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
        AppRun.await(() -> sent[0] != null);
        return sent[0];
    }

    /** A text as the chat screen sends it, burning burntime seconds after it is read. */
    static CustomTextMessage text(UserAccount from, String content, String burntime) {
        CustomTextMessage message = new CustomTextMessage();
        message.mType = "1";
        message.content = content;
        message.burntime = burntime;
        message.burneffect = "";
        message.voice_time = "0";
        message.setUserInfo(new UserInfo(from.user_id, from.nickname, Uri.parse("")));
        return message;
    }
}
