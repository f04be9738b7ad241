/*
 * Drives the account screens through AppRun as taps and typing against StandInServer, checking
 * toasts, dialogs and the screen each step opens. Every test starts with a fresh server and
 * AppRun.reset(), then begins at launch(), directly or through signedIn() or
 * registerUpToPassword(). Deeper screens are reached with next(), which takes the activity the
 * last tap started. SMS codes are read from what is printed while the send button is handled.
 * Confirm dialogs are checked by their text before one of their buttons is tapped.
 */
package com.fenrinor.youyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The account jobs as a person runs them from the app's start: log in, register, complete the
 * profile, forgotten password, frozen account, account settings and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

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
    public void logInByPhoneOrYyIdAndTheNextStartLogsInByItself() throws Exception {
        // The account exists on the server but no login is saved, so launch() lands on the login
        // screen.
        UserAccount user = ServerCalls.signUp("13800000011");
        Activity login = AppRun.launch();
        // With empty fields the screen refuses before sending any request, so the toast can be
        // read right after the click.
        AppRun.click(login, R.id.login_btn);
        assertEquals("账号不能为空", AppRun.toast());
        AppRun.type(login, R.id.login_account_ed, "13800000011");
        AppRun.type(login, R.id.login_password_ed, "wrong1");
        AppRun.click(login, R.id.login_btn);
        // A wrong password needs a round trip to the server, so the toast is awaited rather than
        // read at once.
        AppRun.await(() -> "密码错误".equals(AppRun.toast()));
        // The second attempt logs in with the account's uuid instead of its mobile.
        AppRun.type(login, R.id.login_account_ed, user.uuid);
        AppRun.type(login, R.id.login_password_ed, "pass123");
        AppRun.click(login, R.id.login_btn);
        assertTrue(AppRun.next() instanceof MainActivity);
        // reset() clears the app's singletons but not the saved login, so the next launch logs in
        // by itself.
        AppRun.reset();
        assertTrue(AppRun.launch() instanceof MainActivity);
    }

    @Test
    public void registerWithTheSmsCodeAndItsCountdown() throws Exception {
        Activity register = registerUpToPassword("13800000021");
        TextView send = register.findViewById(R.id.register_veri_btn);
        // Right after sending, the button shows a countdown of digits followed by s and is
        // disabled.
        assertTrue(send.getText().toString().matches("\\d+s") && !send.isEnabled());
        // Sixty seconds on the looper's clock run the countdown out, which restores the button's
        // text and enables it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(register.getString(R.string.click_send), send.getText().toString());
        assertTrue(send.isEnabled());
        // Five characters are refused with pw_tip; pass123, with seven, is then accepted.
        AppRun.type(register, R.id.info_password_ed, "12345");
        AppRun.click(register, R.id.next_btn);
        assertEquals(register.getString(R.string.pw_tip), AppRun.toast());
        AppRun.type(register, R.id.info_password_ed, "pass123");
        AppRun.click(register, R.id.next_btn);
        assertTrue(AppRun.next() instanceof CompleteInfoActivity);
        // Registration saves the login, so getLoginInfo returns the new phone.
        assertEquals("13800000021", PreferenceUtils.getLoginInfo(register).phone);
    }

    @Test
    public void completeTheProfileWithAvatarNicknameGenderAndCity() throws Exception {
        Activity register = registerUpToPassword("13800000031");
        AppRun.type(register, R.id.info_password_ed, "pass123");
        AppRun.click(register, R.id.next_btn);
        CompleteInfoActivity info = (CompleteInfoActivity) AppRun.next();
        // The app and FileProvider keep the storage path in static fields, as on a device, where it
        // never changes; here each test has its own, so the storage is put where they point.
        ShadowEnvironment.setExternalStorageDirectory(new File(CompleteInfoActivity.IMAGE_HEAD_FILE_PATH).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Marks external storage as mounted before the avatar tap starts the pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.click(info, R.id.info_head_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One step lets the positive button's action start the chooser.
        AppRun.step();
        // Skips the permission request started ahead of the chooser; see startedForResult.
        Intent pick = startedForResult(info, Intent.ACTION_CHOOSER);
        File picked = new File(Environment.getExternalStorageDirectory(), "youyou/picked.png");
        picked.getParentFile().mkdirs();
        // Writes a 300 by 300 PNG at the file the picker result will point to.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picked);
        Uri uri = FileProvider.getUriForFile(info, CompleteInfoActivity.FILE_PROVIDER_AUTHORITY, picked);
        // Returns the file's FileProvider uri as the chooser's result, which makes the screen
        // start the crop.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = startedForResult(info, "com.android.camera.action.CROP");
        // The crop intent names its output uri. A 250 by 250 PNG is written at that path under
        // external storage, and success is then reported with no data, so the screen reads the
        // output file.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB), "png",
                new File(Environment.getExternalStorageDirectory(), cropped.getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // Waits until the avatar shows the cropped picture rather than the placeholder.
        awaitPicture(info.findViewById(R.id.info_head_img));
        AppRun.type(info, R.id.info_name_ed, "小悠");
        AppRun.click(info, R.id.info_woman_tv);
        // The area tap opens a dialog with a province list and a city list. The second province is
        // picked, then its first city, after which the dialog must be closed and the field must
        // hold the city.
        AppRun.click(info, R.id.info_area_tv);
        Dialog local = ShadowDialog.getLatestDialog();
        pickRow(local.findViewById(R.id.pro_listview), 1);
        pickRow(local.findViewById(R.id.city_listview), 0);
        String city = ((TextView) info.findViewById(R.id.info_area_tv)).getText().toString();
        assertFalse(city.isEmpty() || local.isShowing());
        // Saving the profile opens the main screen, whose Me tab then shows the new name and an
        // avatar loaded from the server.
        AppRun.click(info, R.id.save_btn);
        MainActivity main = (MainActivity) AppRun.next();
        AppRun.click(main, R.id.main_me_tab);
        AppRun.await(() -> "小悠".equals(((TextView) main.findViewById(R.id.me_name_tv)).getText().toString()));
        awaitPicture(main.findViewById(R.id.me_head_img));
    }

    @Test
    public void forgottenPasswordIsReplacedByACodeFromTheLoginScreen() throws Exception {
        ServerCalls.signUp("13800000041");
        Activity login = AppRun.launch();
        AppRun.click(login, R.id.login_forget_tv);
        Activity forget = AppRun.next();
        // The phone is checked first, so an empty form gives phone_not_empty.
        AppRun.click(forget, R.id.next_btn);
        assertEquals(forget.getString(R.string.phone_not_empty), AppRun.toast());
        AppRun.type(forget, R.id.foret_pw_phone_ed, "13800000041");
        // The code typed is the one printed while the send button's request ran.
        AppRun.type(forget, R.id.foret_pw_veri_ed, sentCode(forget, R.id.foret_pw_veri_btn, "13800000041"));
        AppRun.type(forget, R.id.foret_pw_ed, "newpass1");
        AppRun.click(forget, R.id.next_btn);
        // The screen finishes once the change is accepted, and only then is the success toast
        // checked.
        AppRun.await(forget::isFinishing);
        assertEquals(forget.getString(R.string.cusse), AppRun.toast());
        // The login screen still lies under the finished one. There the old password is now
        // refused and the new one works.
        AppRun.type(login, R.id.login_account_ed, "13800000041");
        AppRun.type(login, R.id.login_password_ed, "pass123");
        AppRun.click(login, R.id.login_btn);
        AppRun.await(() -> "密码错误".equals(AppRun.toast()));
        AppRun.type(login, R.id.login_password_ed, "newpass1");
        AppRun.click(login, R.id.login_btn);
        assertTrue(AppRun.next() instanceof MainActivity);
    }

    @Test
    public void freezeFromTheSecurityScreenThenLogInAndUnfreeze() throws Exception {
        // The path runs Me tab, settings, account, then security.
        Activity setting = settings(AppRun.signedIn("13800000051"));
        AppRun.click(setting, R.id.main_account_layout);
        AppRun.click(AppRun.next(), R.id.account_safety_layout);
        Activity safety = AppRun.next();
        // The password row of the security screen opens the forgotten-password screen with the
        // find_pw title.
        AppRun.click(safety, R.id.saftey_pw_layout);
        Activity forget = AppRun.next();
        assertEquals(forget.getString(R.string.find_pw), ((TextView) forget.findViewById(R.id.title_tv)).getText().toString());
        // The first tap cancels, so the dialog just closes; the second tap confirms.
        AppRun.click(safety, R.id.saftey_freeze_layout);
        confirm(R.string.is_dj_account, R.id.freeze_cancel_tv);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppRun.click(safety, R.id.saftey_freeze_layout);
        confirm(R.string.is_dj_account, R.id.freeze_sure_tv);
        // Freezing clears the saved login and leads to the login screen. Logging in then opens
        // FrozenActivity instead of the main screen.
        Activity login = AppRun.next();
        assertNull(PreferenceUtils.getLoginInfo(login));
        AppRun.type(login, R.id.login_account_ed, "13800000051");
        AppRun.type(login, R.id.login_password_ed, "pass123");
        AppRun.click(login, R.id.login_btn);
        Activity frozen = AppRun.next();
        assertTrue(frozen instanceof FrozenActivity);
        // Unfreezing there, after the is_jd_account confirm, opens the main screen.
        AppRun.click(frozen, R.id.saftey_unfreeze_layout);
        confirm(R.string.is_jd_account, R.id.freeze_sure_tv);
        assertTrue(AppRun.next() instanceof MainActivity);
    }

    @Test
    public void changeEmailPhoneAndPasswordInTheAccountSettings() throws Exception {
        Activity setting = settings(AppRun.signedIn("13800000061"));
        AppRun.click(setting, R.id.main_account_layout);
        Activity account = AppRun.next();
        AppRun.click(account, R.id.account_email_layout);
        Dialog email = ShadowDialog.getLatestDialog();
        ((TextView) email.findViewById(R.id.et_groupname)).setText("not-an-email");
        // An invalid address is refused with email_error before any request is sent.
        email.findViewById(R.id.tv_save).performClick();
        assertEquals(account.getString(R.string.email_error), AppRun.toast());
        ((TextView) email.findViewById(R.id.et_groupname)).setText("me@youyou.test");
        email.findViewById(R.id.tv_save).performClick();
        // The save goes through the server, so the new address is awaited among the account
        // screen's visible texts.
        AppRun.await(() -> AppRun.texts(account).contains("me@youyou.test"));
        AppRun.click(account, R.id.account_phone_layout);
        Activity phone = AppRun.next();
        // The phone change needs the current password, the new number and a code sent to that new
        // number.
        AppRun.type(phone, R.id.register_pw_ed, "pass123");
        AppRun.type(phone, R.id.register_phone_ed, "13900000061");
        AppRun.type(phone, R.id.register_veri_ed, sentCode(phone, R.id.register_veri_btn, "13900000061"));
        AppRun.click(phone, R.id.next_btn);
        AppRun.await(phone::isFinishing);
        AppRun.click(account, R.id.account_pw_layout);
        Activity password = AppRun.next();
        // With only the old password typed, the screen asks for the new one before sending
        // anything.
        AppRun.type(password, R.id.modify_pw_ed, "pass123");
        AppRun.click(password, R.id.next_btn);
        assertEquals(password.getString(R.string.new_pw_not_empty), AppRun.toast());
        AppRun.type(password, R.id.modify_pw_two_ed, "newpass1");
        AppRun.click(password, R.id.next_btn);
        AppRun.await(password::isFinishing);
        // The account screen is opened anew, so its texts show the number the server now holds.
        AppRun.click(setting, R.id.main_account_layout);
        assertTrue(AppRun.texts(AppRun.next()).contains("13900000061"));
        // The new number and the new password must log in together; data() fails the test
        // otherwise.
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.login("13900000061", "newpass1", null, h)));
    }

    @Test
    public void logOutAfterConfirmingForgetsTheSavedLogin() throws Exception {
        Activity setting = settings(AppRun.signedIn("13800000071"));
        // Cancelling the logout tip leaves settings open. Confirming opens LoginActivity with no
        // saved login.
        AppRun.click(setting, R.id.setting_logout_layout);
        confirm(R.string.logout_tip, R.id.freeze_cancel_tv);
        assertFalse(setting.isFinishing());
        AppRun.click(setting, R.id.setting_logout_layout);
        confirm(R.string.logout_tip, R.id.freeze_sure_tv);
        Activity login = AppRun.next();
        assertTrue(login instanceof LoginActivity);
        assertNull(PreferenceUtils.getLoginInfo(login));
    }

    /** From the start to the register screen, with the phone typed and the SMS code sent and typed. */
    private static Activity registerUpToPassword(String mobile) throws Exception {
        // Stops short of the password, which callers type themselves. It waits for the
        // code_send_tip toast, so the countdown is running when it returns.
        AppRun.click(AppRun.launch(), R.id.login_register_tv);
        Activity register = AppRun.next();
        AppRun.type(register, R.id.register_phone_ed, mobile);
        AppRun.type(register, R.id.register_veri_ed, sentCode(register, R.id.register_veri_btn, mobile));
        AppRun.await(() -> register.getString(R.string.code_send_tip).equals(AppRun.toast()));
        return register;
    }

    /** Clicks the send button and reads the code the stand-in server logs for the mobile. */
    private static String sentCode(Activity activity, int sendButton, String mobile) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The matcher is made once on an empty string and reset on each check to the output
        // captured so far.
        Matcher code = Pattern.compile(mobile + ": (\\d+)").matcher("");
        // System.out is captured only during the click and the wait, and the finally restores it
        // even on timeout.
        System.setOut(new PrintStream(log, true));
        try {
            AppRun.click(activity, sendButton);
            // find() scans the whole output each time; group(1) below reads the digits of the last
            // successful find.
            AppRun.await(() -> code.reset(log.toString()).find());
        } finally {
            System.setOut(out);
        }
        return code.group(1);
    }

    /** The settings screen, from the Me tab. */
    private static Activity settings(MainActivity main) throws Exception {
        // The settings row sits on the Me tab, so that tab is tapped first.
        AppRun.click(main, R.id.main_me_tab);
        AppRun.click(main, R.id.main_setting_layout);
        return AppRun.next();
    }

    /** Checks the text of the confirm dialog shown and taps one of its buttons. */
    private static void confirm(int text, int button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(text),
                ((TextView) dialog.findViewById(R.id.freeze_context_tv)).getText().toString());
        dialog.findViewById(button).performClick();
        // One step lets the button's action run and start whatever it leads to.
        AppRun.step();
    }

    /** Taps a row of a list, as shown, and waits for what it loads. */
    private static void pickRow(ListView list, int position) throws Exception {
        // Rows appear only once the list's data has loaded, so this waits until the row exists.
        AppRun.await(() -> list.getChildCount() > position);
        // The position is passed again as the row id, the third argument.
        list.performItemClick(list.getChildAt(position), position, position);
        // Ten steps, one second on the looper's clock, give the request started by the row tap
        // time to finish.
        for (int i = 0; i < 10; i++) {
            AppRun.step();
        }
    }

    /** The next intent the activity started for a result with this action (a permission request comes first). */
    private static Intent startedForResult(Activity activity, String action) {
        // Takes the intents started for a result in order, skipping others such as a permission
        // request. Skipped intents are gone from the queue, and if none matches the method throws.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
            if (action.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** Waits until the image view shows a loaded picture instead of the placeholder. */
    private static void awaitPicture(ImageView image) throws Exception {
        // getCreatedFromResId tells which resource a drawable came from. Anything other than
        // img_me_head_bg counts as a loaded picture.
        AppRun.await(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.img_me_head_bg);
    }
}
