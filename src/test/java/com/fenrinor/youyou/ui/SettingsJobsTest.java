/*
 * Robolectric tests that drive the settings, feedback and complaint screens against a server
 * started before each test and stopped after it. Each test signs in a fresh phone number, clicks
 * through the screens and checks where a choice ends up: in preferences, in a checkbox icon when
 * the screen is reopened, in the account, in the server's answers or in its store. The helpers do
 * the shared steps: settings() reaches the settings screen, icon() reads a view's background
 * resource so box states compare as ids, and texts() with collect() gather a dialog's text.
 * picture() writes a small PNG to external storage and reply() hands it to the screen's pending
 * pick.
 */
package com.fenrinor.youyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.OtherInfoModel;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The settings jobs, each from the me tab's settings or feedback row, and the complaint from a chat's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void startServer() throws Exception {
        // JUnit runs stopServer after every test, even a failing one, so each test starts against
        // a newly started server.
        ServerCalls.start();
        AppRun.reset();
        // the device's screenshot folder, which a chat watches
        new File(ReflectionHelpers.<String>getStaticField(ChatActivity.class, "PATH")).mkdirs();
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    @Test
    public void privacySwitchesAreSavedReadBackAndApplied() throws Exception {
        // Every test uses its own phone number, so accounts made by one test never meet another's.
        Activity settings = settings("13822000001");
        UserAccount me = LoginManager.getInstance().getAccount();
        AppRun.click(settings, R.id.main_private_layout);
        Activity privacy = AppRun.next();
        int[] rows = { R.id.private_recommend_layout, R.id.private_count_layout, R.id.private_apply_layout,
                R.id.private_update_layout };
        int[] icons = { R.id.private_recommend_img, R.id.private_count_img, R.id.private_apply_img, R.id.private_update_img };
        // The expected icon after one click on each row, in the same order as rows and icons: only
        // the third box ends up selected.
        int[] after = { R.mipmap.icon_box_normal_img, R.mipmap.icon_box_normal_img, R.mipmap.icon_box_selected_img,
                R.mipmap.icon_box_normal_img };
        for (int i = 0; i < rows.length; i++) {
            int icon = icons[i], wanted = after[i];
            AppRun.click(privacy, rows[i]);
            // The test waits for the icon to match instead of reading it once right after the
            // click.
            AppRun.await(() -> icon(privacy, icon) == wanted);
        }
        // Finishing and reopening the screen checks that the states are read back, not just kept
        // in the old screen's views.
        privacy.finish();
        AppRun.click(settings, R.id.main_private_layout);
        Activity again = AppRun.next();
        for (int i = 0; i < icons.length; i++) {
            int icon = icons[i], wanted = after[i];
            AppRun.await(() -> icon(again, icon) == wanted);
        }
        // a stranger: no longer finds me by my phone, must name me to add me, sees none of my posts
        UserAccount other = ServerCalls.signUp("13822000011");
        // Me posts one update first, so what the stranger can see of my posts is tested against a
        // real post.
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.publicUpdate(me.user_id, me.token, "post", "", "", "",
                null, "1", "1", "0", "1", "10", null, null, h)));
        List<?> found = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.searchFriend(other.user_id, other.token,
                Arrays.asList(me.mobile), "1", h)));
        // Both a null list and an empty one count as not found.
        assertTrue(found == null || found.isEmpty());
        OtherInfoModel seen = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getOtherUserInfoUrl(other.user_id,
                me.user_id, other.token, h)));
        assertEquals("1", seen.specify_name_uuid);
        assertEquals(2, seen.public_last_3);
    }

    @Test
    public void generalToneAndDoNotDisturbAreSavedAndReadBack() throws Exception {
        Activity settings = settings("13822000002");
        int[] rows = { R.id.main_general_layout, R.id.main_tip_layout, R.id.main_wurao_layout };
        int[] switches = { R.id.general_load_layout, R.id.tip_news_layout, R.id.wurao_layout };
        int[] icons = { R.id.general_load_img, R.id.tip_news_img, R.id.wurao_img };
        String[] prefs = { "load", "tip", "wurao" };
        // Each value is the preference's state before the click and also the default passed on
        // reading, so an unset preference reads as this value and one click must turn it into its
        // opposite.
        boolean[] was = { false, true, false };
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(settings, rows[i]);
            Activity screen = AppRun.next();
            AppRun.click(screen, switches[i]);
            assertEquals(!was[i], PreferenceUtils.getPrefBoolean(screen, prefs[i], was[i]));
            screen.finish();
            AppRun.click(settings, rows[i]);
            // For example "tip" was true, so after the click it is false and the reopened screen
            // must show the normal box; "load" and "wurao" were false and must show the selected
            // box.
            int wanted = was[i] ? R.mipmap.icon_box_normal_img : R.mipmap.icon_box_selected_img;
            assertEquals(wanted, icon(AppRun.next(), icons[i]));
        }
        // the do-not-disturb start time is chosen, shown, and shown again on the next visit
        AppRun.click(settings, R.id.main_wurao_layout);
        Activity wurao = AppRun.next();
        AppRun.click(wurao, R.id.start_layout);
        Dialog times = ShadowDialog.getLatestDialog();
        int[] lists = { R.id.wurao_hour_layout, R.id.wurao_min_layout };
        int[] picks = { 22, 30 };
        for (int i = 0; i < lists.length; i++) {
            AdapterView<?> list = (AdapterView<?>) times.findViewById(lists[i]);
            // getView builds the row for position 22 (hour list) or 30 (minute list), and that
            // same number is passed as both position and id of the click.
            list.performItemClick(list.getAdapter().getView(picks[i], null, list), picks[i], picks[i]);
        }
        times.findViewById(R.id.title_edit_tv).performClick();
        // The two picks make "22:30" after the dialog's title_edit_tv confirms them.
        assertEquals("22:30", ((TextView) wurao.findViewById(R.id.start_tv)).getText().toString());
        wurao.finish();
        AppRun.click(settings, R.id.main_wurao_layout);
        assertEquals("22:30", ((TextView) AppRun.next().findViewById(R.id.start_tv)).getText().toString());
    }

    @Test
    public void chatSettingsSetTheEarpieceAndTheBackgroundTheChatsShow() throws Exception {
        Activity settings = settings("13822000003");
        UserAccount friend = ServerCalls.signUp("13822000013");
        AppRun.click(settings, R.id.setting_chat_layout);
        Activity chat = AppRun.next();
        AppRun.click(chat, R.id.setting_chat_play_layout);
        assertTrue(PreferenceUtils.getPrefBoolean(chat, "play", false));
        assertEquals(R.mipmap.icon_box_selected_img, icon(chat, R.id.setting_chat_play_img));
        // The background row is clicked only once the screen's ossmodel field, read by reflection,
        // is no longer null.
        AppRun.await(() -> ReflectionHelpers.getField(chat, "ossmodel") != null);
        AppRun.click(chat, R.id.setting_chat_bg_layout);
        reply(chat, picture("youyou/bg.png"));
        AppRun.await(() -> chat.getString(R.string.submit_succ).equals(AppRun.toast()));
        String background = LoginManager.getInstance().getAccount().background;
        // The picture is a PNG, so the background saved on the account must end in ".png".
        assertTrue(background.endsWith(".png"));
        Activity talk = AppRun.start(new Intent(settings, ChatActivity.class).putExtra("userid", friend.user_id)
                .putExtra("title", friend.nickname));
        // A chat with the friend then shows that background in bg_img.
        AppRun.await(() -> ((ImageView) talk.findViewById(R.id.bg_img)).getDrawable() != null);
    }

    @Test
    public void languageIsChosenAndAppliedToTheScreens() throws Exception {
        Activity settings = settings("13822000004");
        AppRun.click(settings, R.id.setting_chat_layout);
        Activity chat = AppRun.next();
        AppRun.click(chat, R.id.setting_chat_language_layout);
        Activity language = AppRun.next();
        AppRun.click(language, R.id.zh_tv);
        AppRun.click(language, R.id.title_edit_tv);
        // Confirming the language finishes the language screen.
        assertTrue(language.isFinishing());
        AppRun.click(settings, R.id.main_about_layout);
        Activity about = AppRun.next();
        List<String> texts = AppRun.texts(about);
        // The list of texts is the failure message, so a failing run shows what the about screen
        // actually showed.
        assertTrue(texts.toString(), texts.contains("关于悠悠") && texts.contains("中文"));
        // back to English in the about screen's dialog
        AppRun.click(about, R.id.about_language_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.english_tv).performClick();
        // Picking English in the dialog updates the about screen's language line at once.
        assertEquals("English", ((TextView) about.findViewById(R.id.about_language_tv)).getText().toString());
        AppRun.click(settings, R.id.main_private_layout);
        // A screen opened after the switch shows English text again.
        assertTrue(AppRun.texts(AppRun.next()).contains("Privacy"));
    }

    @Test
    public void aboutShowsTheVersionPagesAndChecksForUpdates() throws Exception {
        Activity settings = settings("13822000005");
        AppRun.click(settings, R.id.main_about_layout);
        Activity about = AppRun.next();
        // The version line joins the label, a full-width colon and "1.0".
        assertTrue(AppRun.texts(about).contains(about.getString(R.string.current_version) + "：1.0"));
        int[] rows = { R.id.about_introduce_layout, R.id.about_agreemment_layout };
        // The introduction opens WebViewActivity with tag "2" and the agreement with tag "1".
        String[] tags = { "2", "1" };
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(about, rows[i]);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass reads
            // only the one its own click started.
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(tags[i], page.getStringExtra("tag"));
        }
        AppRun.click(about, R.id.about_update_layout);
        // With no server version set, the check reports the newest version.
        AppRun.await(() -> about.getString(R.string.newest_version).equals(AppRun.toast()));
        // These properties make the server offer version 1.2 with a description, which must show
        // up in a dialog.
        System.setProperty("youyou.server.version", "1.2");
        System.setProperty("youyou.server.versionDesc", "faster chats");
        try {
            AppRun.click(about, R.id.about_update_layout);
            AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog()).contains("faster chats"));
        } finally {
            // Clearing them in finally keeps the newer version from leaking into later tests, even
            // when the wait fails.
            System.clearProperty("youyou.server.version");
            System.clearProperty("youyou.server.versionDesc");
        }
    }

    @Test
    public void feedbackNeedsOneTextAndIsStored() throws Exception {
        MainActivity main = AppRun.signedIn("13822000006");
        AppRun.click(main, R.id.main_me_tab);
        AppRun.click(main, R.id.main_feedback_layout);
        Activity feedback = AppRun.next();
        // Submitting with no text only shows the feedback_su toast and leaves the screen open.
        AppRun.click(feedback, R.id.submit_btn);
        assertEquals(feedback.getString(R.string.feedback_su), AppRun.toast());
        AppRun.type(feedback, R.id.feedback_jianyi_ed, "dark mode please");
        AppRun.click(feedback, R.id.submit_btn);
        AppRun.await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), AppRun.toast());
        // The first entry of the server store's "feedback" list, read by reflection, must hold the
        // typed suggestion.
        List<Map<String, String>> stored = ReflectionHelpers.getField(ServerCalls.server.store(), "feedback");
        assertEquals("dark mode please", stored.get(0).get("suggest"));
    }

    @Test
    public void complaintAboutAUserWithAPictureIsStored() throws Exception {
        MainActivity main = AppRun.signedIn("13822000007");
        UserAccount other = ServerCalls.signUp("13822000017");
        Activity chat = AppRun.start(new Intent(main, ChatActivity.class).putExtra("userid", other.user_id)
                .putExtra("title", other.nickname));
        AppRun.click(chat, R.id.title_setting_img);
        Activity chatSettings = AppRun.next();
        AppRun.click(chatSettings, R.id.single_chat_complaint_layout);
        Activity complaint = AppRun.next();
        AppRun.click(complaint, R.id.title_edit_tv);
        // Submitting before any text is typed shows complaint_content_empty.
        assertEquals(complaint.getString(R.string.complaint_content_empty), AppRun.toast());
        AppRun.await(() -> ReflectionHelpers.getField(complaint, "ossmodel") != null);
        AppRun.click(complaint, R.id.complaint_add_img);
        reply(complaint, picture("youyou/proof.png"));
        AdapterView<?> pictures = (AdapterView<?>) complaint.findViewById(R.id.complaint_pic_gridview);
        // One picked picture gives the grid exactly one cell.
        AppRun.await(() -> pictures.getAdapter().getCount() == 1);
        AppRun.type(complaint, R.id.complaint_content_ed, "spam");
        AppRun.click(complaint, R.id.title_edit_tv);
        AppRun.await(complaint::isFinishing);
        List<Map<String, String>> stored = ReflectionHelpers.getField(ServerCalls.server.store(), "complaints");
        // The stored complaint names the chat partner as target and carries the picture's name as
        // its first evidence.
        assertEquals(other.user_id, stored.get(0).get("target_id"));
        assertEquals("1", stored.get(0).get("type"));
        assertTrue(stored.get(0).get("evidence_pic_1").endsWith(".png"));
    }

    /** Signs up, logs in from the start and opens the me tab's settings. */
    private static Activity settings(String mobile) throws Exception {
        // A new account is signed in and the me tab opened before its settings row can be clicked.
        MainActivity main = AppRun.signedIn(mobile);
        AppRun.click(main, R.id.main_me_tab);
        AppRun.click(main, R.id.main_setting_layout);
        return AppRun.next();
    }

    private static int icon(Activity activity, int id) {
        android.graphics.drawable.Drawable background = activity.findViewById(id).getBackground();
        // A view with no background gives 0; otherwise the value is the resource id the drawable
        // was made from, such as R.mipmap.icon_box_selected_img.
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new java.util.ArrayList<>();
        // The walk starts at the dialog window's decor view, so it covers the whole dialog layout.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, List<String> texts) {
        // Subclasses of TextView, such as buttons, add their text too; a TextView is not searched
        // further because it is not a ViewGroup.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            // Children are visited depth first in layout order, so texts come out in that order.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A small picture in external storage, as the gallery holds one. */
    private static Uri picture(String path) throws Exception {
        // The file sits under external storage at the given relative path, such as
        // "youyou/bg.png".
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are made first, so the write does not fail on a missing "youyou" folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap is written as PNG; PNG is lossless, so the quality of 100 has
            // no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The picker the screen started answers with this picture. */
    private static void reply(Activity activity, Uri picture) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found; the wait ends once the
        // screen has started an activity for a result with a request code of 0 or more.
        AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        // The picture comes back as the data Uri of a RESULT_OK answer to that same intent.
        shadowOf(activity).receiveResult(next[0].intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppRun.step();
    }
}
