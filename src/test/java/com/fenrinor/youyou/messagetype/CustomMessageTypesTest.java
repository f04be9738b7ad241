/*
 * Sends a CustomTextMessage and a CustomNotificationMessage from ann to bob over RongIMClient and
 * checks that every custom field survives the trip. ann connects and sends both before bob
 * connects. Then bob connects, and the receive listener collects the messages in order. connect()
 * and send() each block in AppRun.await until their callback fires, so the steps run one after
 * another.
 */
package com.fenrinor.youyou.messagetype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;


import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


/** The first commit's two message types, carried from one user to another through the stand-in server's IM relay. */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageTypesTest {
    private UserAccount ann, bob;

    @Before
    public void signUpTwoUsers() throws Exception {
        ServerCalls.start();
        ann = ServerCalls.signUp("13700000001");
        bob = ServerCalls.signUp("13700000002");
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    @Test
    public void customTextAndNotificationArriveWithTheirFields() throws Exception {
        // init comes first, and then both types are registered, so the payloads that arrive can be
        // read back as the two classes the casts below expect.
        RongIMClient.init(RuntimeEnvironment.getApplication());
        RongIMClient.registerMessageType(CustomTextMessage.class);
        RongIMClient.registerMessageType(CustomNotificationMessage.class);
        final List<Message> received = new ArrayList<>();
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            // Delivery must happen on the main thread, which is also the only thread that touches
            // the list.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            // add() on an ArrayList always returns true, and that becomes the listener's return
            // value.
            return received.add(message);
        });

        connect(ann);
        CustomTextMessage text = new CustomTextMessage("你好");
        // burntime, burneffect and mType are plain fields, checked on arrival to show they travel
        // with the text.
        text.burntime = "10";
        text.burneffect = "烟花";
        text.mType = "1";
        // Attaches the sender's info; its name is checked on bob's side.
        text.setUserInfo(new UserInfo(ann.user_id, "阿明", Uri.parse("http://127.0.0.1/a.png")));
        send(text);
        CustomNotificationMessage notice = new CustomNotificationMessage();
        notice.operation_name = "阿明";
        notice.operation_id = ann.user_id;
        notice.bg_operation_id = bob.user_id;
        notice.target_id = ann.user_id;
        notice.mTag = "1";
        send(notice);

        connect(bob);
        // Both messages must arrive, and await runs the main looper so the listener can fire.
        AppRun.await(() -> received.size() == 2);
        Message first = received.get(0);
        assertEquals(ann.user_id, first.getSenderUserId());
        // For a private message received by bob, the target id is the other party, ann.
        assertEquals(ann.user_id, first.getTargetId());
        assertEquals(Conversation.ConversationType.PRIVATE, first.getConversationType());
        CustomTextMessage gotText = (CustomTextMessage) first.getContent();
        assertEquals("你好", gotText.getContent());
        assertEquals("10", gotText.burntime);
        assertEquals("烟花", gotText.burneffect);
        assertEquals("1", gotText.mType);
        assertEquals("阿明", gotText.getUserInfo().getName());
        CustomNotificationMessage gotNotice = (CustomNotificationMessage) received.get(1).getContent();
        assertEquals("阿明", gotNotice.operation_name);
        assertEquals(ann.user_id, gotNotice.operation_id);
        assertEquals(bob.user_id, gotNotice.bg_operation_id);
        assertEquals(ann.user_id, gotNotice.target_id);
        assertEquals("1", gotNotice.mTag);
    }

    /**
     * Gets an IM token from Core for the user and connects with it. Only onSuccess sets the id, so
     * a bad token or a connection error ends in await's ten-second timeout.
     */
    private void connect(UserAccount user) throws Exception {
        RongTokenModel im = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getRongToken(user.token,
                user.user_id, user.nickname, "", h)));
        final String[] userId = new String[1];
        RongIMClient.connect(im.token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String id) {
                userId[0] = id;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppRun.await(() -> userId[0] != null);
    }

    /**
     * Always sends to bob in a private conversation and waits for onSuccess, so a send error also
     * shows up as await's timeout.
     */
    private void send(io.rong.imlib.model.MessageContent content) throws Exception {
        final Message[] sent = new Message[1];
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, bob.user_id, content, "", "",
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        sent[0] = message;
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
        AppRun.await(() -> sent[0] != null);
    }
}
