package com.fenrinor.youyou.messagetype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ImDirectory;
import server.ImRelay;

/** The first commit's two message types, carried from one user to another through the IM relay. */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageTypesTest {
    private HttpServer server;

    @Before
    public void startRelay() throws Exception {
        final Map<String, String> users = new HashMap<>();
        users.put("token-a", "1001");
        users.put("token-b", "1002");
        ImDirectory directory = new ImDirectory() {
            @Override
            public String userIdForImToken(String token) {
                return users.get(token);
            }

            @Override
            public List<String> groupMemberIds(String groupId) {
                return Arrays.asList("1001", "1002");
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/im/", new ImRelay(directory));
        server.start();
        System.setProperty("youyou.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/youyou_server/");
    }

    @After
    public void stopRelay() {
        server.stop(0);
        System.clearProperty("youyou.server");
    }

    @Test
    public void customTextAndNotificationArriveWithTheirFields() throws Exception {
        RongIMClient.init(RuntimeEnvironment.getApplication());
        RongIMClient.registerMessageType(CustomTextMessage.class);
        RongIMClient.registerMessageType(CustomNotificationMessage.class);
        final List<Message> received = new ArrayList<>();
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            return received.add(message);
        });

        connect("token-a");
        CustomTextMessage text = new CustomTextMessage("你好");
        text.burntime = "10";
        text.burneffect = "烟花";
        text.mType = "1";
        text.setUserInfo(new UserInfo("1001", "阿明", Uri.parse("http://127.0.0.1/a.png")));
        send(text);
        CustomNotificationMessage notice = new CustomNotificationMessage();
        notice.operation_name = "阿明";
        notice.operation_id = "1001";
        notice.bg_operation_id = "1002";
        notice.target_id = "1001";
        notice.mTag = "1";
        send(notice);

        connect("token-b");
        await(() -> received.size() == 2);
        Message first = received.get(0);
        assertEquals("1001", first.getSenderUserId());
        assertEquals("1001", first.getTargetId());
        assertEquals(Conversation.ConversationType.PRIVATE, first.getConversationType());
        CustomTextMessage gotText = (CustomTextMessage) first.getContent();
        assertEquals("你好", gotText.getContent());
        assertEquals("10", gotText.burntime);
        assertEquals("烟花", gotText.burneffect);
        assertEquals("1", gotText.mType);
        assertEquals("阿明", gotText.getUserInfo().getName());
        CustomNotificationMessage gotNotice = (CustomNotificationMessage) received.get(1).getContent();
        assertEquals("阿明", gotNotice.operation_name);
        assertEquals("1001", gotNotice.operation_id);
        assertEquals("1002", gotNotice.bg_operation_id);
        assertEquals("1001", gotNotice.target_id);
        assertEquals("1", gotNotice.mTag);
    }

    private void connect(String token) throws Exception {
        final String[] userId = new String[1];
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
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
        await(() -> userId[0] != null);
    }

    private void send(io.rong.imlib.model.MessageContent content) throws Exception {
        final Message[] sent = new Message[1];
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "1002", content, "", "",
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
        await(() -> sent[0] != null);
    }

    /** Runs the main looper (paused under Robolectric) until the condition holds, for up to ten seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
