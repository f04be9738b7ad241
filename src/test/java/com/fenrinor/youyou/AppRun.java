package com.fenrinor.youyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrinor.youyou.http.HttpRequest;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import io.rong.imlib.RongIMClient;

/**
 * Test helper: the app as a person runs it under Robolectric, from the manifest's launcher, with
 * the activities each screen starts followed one by one. Requests run on real threads against the
 * stand-in server, so waiting means running the (paused) main looper while real time passes; the
 * looper's clock moves 100 ms per step, so delayed messages come in a few real seconds.
 */
public class AppRun {
    /** Set to print each screen reached with its visible texts. */
    public static boolean print = true;

    /** Forgets what an earlier test in this JVM left in the app's singletons. */
    public static void reset() {
        LoginManager.instance = null;
        ReflectionHelpers.setStaticField(com.fenrinor.youyou.db.DBService.class, "dbservice", null);
        ReflectionHelpers.setField(RongIMClient.getInstance(), "poller", null);
        ReflectionHelpers.setField(RongIMClient.getInstance(), "store", null);
        ((Map<?, ?>) ReflectionHelpers.getField(RongIMClient.getInstance(), "stores")).clear();
    }

    /** Starts the activity the manifest launches and follows the screens it leads to. */
    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(launcher), 3000);
    }

    /**
     * Signs the mobile up (through Core, as the register screen does), saves its login as the login
     * screen does, and starts the app: the main screen it reaches.
     */
    public static MainActivity signedIn(String mobile) throws Exception {
        ServerCalls.signUp(mobile);
        PreferenceUtils.setLoginInfo(RuntimeEnvironment.getApplication(), mobile, "pass123");
        return (MainActivity) launch();
    }

    /** Waits for the next activity a screen starts, then starts it. */
    public static Activity next() throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Clicks the view with this id, as a tap does. */
    public static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Types the text into the field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Follows the activities started from now on until none is started for waitMillis of real time. */
    public static Activity follow(Activity current, long waitMillis) throws Exception {
        long quiet = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < quiet) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                current = start(next);
                quiet = System.currentTimeMillis() + waitMillis;
            }
        }
        return current;
    }

    /** Creates, starts and resumes the activity of the intent, and prints it. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        if (print) {
            System.out.println("== " + type.getSimpleName() + " " + texts(activity));
        }
        return activity;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); step()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /**
     * Steps until the app has no request under way and the main looper nothing due, twice in a row:
     * what a screen loads when it opens or after a tap has arrived.
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpRequest.class, "sExecutor");
        int[] quiet = { 0 };
        await(() -> {
            step();
            quiet[0] = requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] == 2;
        });
    }

    /** One step: a little real time for the request threads, 100 ms on the looper's clock. */
    public static void step() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
