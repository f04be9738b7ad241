/*
 * Drives Core's requests against StandInServer through ServerCalls, which hands each call a
 * Handler and waits for its Message. The first test walks sign-up with an SMS code, login and the
 * IM token. The second walks an invitation, the friendship it leads to, and a post that reaches
 * the friend's feed but not a third user's. Each test starts fresh servers before it runs and
 * stops them afterwards.
 */
package com.fenrinor.youyou.http;

import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static com.fenrinor.youyou.http.ServerCalls.data;
import static com.fenrinor.youyou.http.ServerCalls.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Message;

import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in server's rules that the jobs rest on, through Core. */
@RunWith(RobolectricTestRunner.class)
public class CoreServerTest {

    @Before
    public void startServer() throws Exception {
        ServerCalls.start();
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    @Test
    public void signUpWithSmsCodeThenLogIn() throws Exception {
        String code = ServerCalls.smsCode("13900000001", 1);
        // Picks a code that differs from the real one: "111111" if the logged code is "000000",
        // otherwise "000000".
        Message wrongCode = call(h -> core.registersec("13900000001", "000000".equals(code) ? "111111" : "000000",
                "pass123", h));
        // A failed call carries the server's error text in msg.obj, so the text is compared
        // directly instead of going through data().
        assertEquals("验证码错误", wrongCode.obj);
        data(call(h -> core.registersec("13900000001", code, "pass123", h)));

        Message wrongPassword = call(h -> core.login("13900000001", "nope", null, h));
        assertEquals("密码错误", wrongPassword.obj);
        UserAccount account = data(call(h -> core.login("13900000001", "pass123", null, h)));
        assertEquals("1", account.state);

        RongTokenModel im = data(call(h -> core.getRongToken(account.token, account.user_id, "", "", h)));
        // The IM token issued must map back to the same user in the server's store. A forged token
        // gets what 10013, the code data() treats as failure.
        assertEquals(account.user_id, ServerCalls.server.store().userIdForImToken(im.token));
        Message badToken = call(h -> core.getRongToken("forged", account.user_id, "", "", h));
        assertEquals(10013, badToken.what);
    }

    @Test
    public void invitationAcceptedMakesFriendsAndPostsReachFriendsOnly() throws Exception {
        UserAccount ann = signUp("13900000011");
        UserAccount bob = signUp("13900000012");
        UserAccount eve = signUp("13900000013");

        // Before any invitation addFriend is refused with 10013, so a friendship needs an
        // invitation from the other user first.
        Message notInvited = call(h -> core.addFriend(bob.user_id, bob.token, ann.user_id, h));
        assertEquals(10013, notInvited.what);
        data(call(h -> core.friendInvite(ann.user_id, ann.token, bob.user_id, "search", h)));
        assertEquals("1", data(call(h -> core.getInventNum(bob.user_id, bob.token, h))));
        ArrayList<FriendModel> invites = data(call(h -> core.getFriendInviteList(bob.user_id, bob.token, h)));
        assertEquals(ann.user_id, invites.get(0).user_id);
        data(call(h -> core.addFriend(bob.user_id, bob.token, ann.user_id, h)));
        ArrayList<FriendModel> friends = data(call(h -> core.getFriendList(ann.user_id, ann.token, "20", "1", "1", h)));
        assertEquals(bob.user_id, friends.get(0).friend_id);

        // The post's arguments are positional; only the text "hello" is checked later, in bob's
        // feed.
        data(call(h -> core.publicUpdate(ann.user_id, ann.token, "hello", "text", null, null,
                Collections.<String>emptyList(), "1", "1", "0", "0", "10", null, null, h)));
        UpdateResultModel bobFeed = data(call(h -> core.getUpdateList(bob.user_id, bob.token, "", 1, h)));
        assertEquals("hello", bobFeed.list.get(0).title);
        assertNotNull(bobFeed.list.get(0).publish_id);
        // eve is not ann's friend, so page 1 of eve's feed is empty.
        UpdateResultModel eveFeed = data(call(h -> core.getUpdateList(eve.user_id, eve.token, "", 1, h)));
        assertEquals(0, eveFeed.list.size());
    }
}
