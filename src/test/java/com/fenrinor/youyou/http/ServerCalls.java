/*
 * Starts StandInServer and ObjectStore on ports the system picks and publishes their addresses in
 * the youyou.server and youyou.oss.endpoint system properties. It then turns Core's Handler-based
 * calls into plain return values. call() passes in a Handler bound to the main looper and runs
 * that looper until a reply arrives, data() unwraps a successful reply, and smsCode() and signUp()
 * chain those calls. start() must run before any call, and stop() after each test.
 */
package com.fenrinor.youyou.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrinor.youyou.model.SeedModel;
import com.fenrinor.youyou.model.UserAccount;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ObjectStore;
import server.StandInServer;

/** Test helper: the stand-in server and object store on free ports, Core's calls to it and their replies. */
public class ServerCalls {
    public static StandInServer server;
    public static ObjectStore objectStore;
    public static final Core core = Core.getInstance();

    public static void start() throws Exception {
        // Port 0 lets the system choose a free port and getPort() reports the one chosen, so no
        // fixed port is needed.
        server = StandInServer.start(0);
        System.setProperty("youyou.server", "http://127.0.0.1:" + server.getPort() + "/youyou_server/");
        objectStore = ObjectStore.start(0);
        System.setProperty("youyou.oss.endpoint", "oss.youyou.test:" + objectStore.getPort());
    }

    public static void stop() {
        server.stop();
        objectStore.stop();
    }

    /** Makes one Core call with a Handler and returns the Message it receives. */
    public static Message call(Consumer<Handler> request) throws InterruptedException {
        final Message[] got = new Message[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        });
        // Runs up to 1000 rounds of a 10 ms sleep plus the due main-looper messages, about ten
        // seconds in all. On timeout it returns null rather than throwing.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    public static <T> T data(Message msg) {
        // Any what other than 10012 is a failure, reported with the server's text from obj.
        if (msg.what != 10012) {
            throw new AssertionError("failed: " + msg.obj);
        }
        @SuppressWarnings("unchecked")
        T data = (T) msg.getData().get("data");
        return data;
    }

    /** The SMS code the server logs after a signed code request for this mobile. */
    public static String smsCode(String mobile, int type) throws Exception {
        int seed = ServerCalls.<SeedModel>data(call(h -> core.getSeed(mobile, h))).seed;
        // Signs the request as the MD5 of the mobile followed by seed*3+45 in decimal. With seed
        // 10 and mobile 13900000001, the digested text is 1390000000175.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((mobile + (seed * 3 + 45)).getBytes("UTF-8"));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is redirected only while the code request runs, because the code is read from
        // what is printed during it. The finally restores the stream even if the call fails.
        System.setOut(new PrintStream(log, true));
        try {
            // BigInteger(1, md5) reads the digest as positive, and %032x pads its hex to 32 digits
            // so leading zero bytes are kept.
            data(call(h -> core.getVeriCode(String.format("%032x", new BigInteger(1, md5)), mobile, type, "", h)));
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile(mobile + ": (\\d+)").matcher(log.toString());
        // Returns null when nothing of the form mobile: digits was printed.
        return m.find() ? m.group(1) : null;
    }

    /** A new user, signed up and logged in as the app does it. */
    public static UserAccount signUp(String mobile) throws Exception {
        String code = smsCode(mobile, 1);
        data(call(h -> core.registersec(mobile, code, "pass123", h)));
        return data(call(h -> core.login(mobile, "pass123", null, h)));
    }
}
