package com.fenrinor.youyou;

import static org.junit.Assert.assertTrue;

import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.ui.FrozenActivity;
import com.fenrinor.youyou.ui.LoginActivity;
import com.fenrinor.youyou.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start, as the manifest launches the app: LoadingActivity leads to the login, or with a saved
 * login to the main screen or, for a frozen account, to FrozenActivity. Also the README's start
 * command: it prints each screen reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void withoutSavedLoginTheLoginOpens() throws Exception {
        assertTrue(AppRun.launch() instanceof LoginActivity);
    }

    @Test
    public void savedLoginOpensTheMainScreenWithItsFourTabs() throws Exception {
        MainActivity main = AppRun.signedIn("13800000001");
        List<String> texts = AppRun.texts(main);
        for (int tab : new int[] { R.string.chat, R.string.contact, R.string.update, R.string.tab_me }) {
            assertTrue(texts.contains(main.getString(tab)));
        }
    }

    @Test
    public void savedLoginOfAFrozenAccountOpensFrozenActivity() throws Exception {
        UserAccount user = ServerCalls.signUp("13800000002");
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.frozen(user.user_id, user.token, "2", h)));
        PreferenceUtils.setLoginInfo(RuntimeEnvironment.getApplication(), "13800000002", "pass123");
        assertTrue(AppRun.launch() instanceof FrozenActivity);
    }
}
