/*
 * Drives the me tab of the main screen under Robolectric, with a server started before each test
 * and stopped after it, and checks results both on screen and through direct server calls. Each
 * test signs up and logs in with its own mobile number through meTab, then moves through
 * activities taken with AppRun.next. The helpers stand in for outside apps: picture writes a PNG
 * to the shadow external storage, reply and forResult answer an intent started for a result, pick
 * taps an adapter row, and label chooses from a popup window. Later steps switch the logged-in
 * account through LoginManager to view the profile as another user, so the first account is read
 * before that switch.
 */
package com.fenrinor.youyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.AgreeCountModel;
import com.fenrinor.youyou.model.InfoModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;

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
import java.io.OutputStream;
import java.util.List;

/** The "me" jobs: the me tab, my profile, my album, Q-level and likes, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * Marks storage as mounted and grants camera and storage permissions, so the avatar and album
     * flows can write pictures and start pickers without a permission prompt.
     */
    @Before
    public void startServer() throws Exception {
        ServerCalls.start();
        AppRun.reset();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    @Test
    public void meTabShowsMyNameAndIdAndOpensItsRows() throws Exception {
        MainActivity main = meTab("13811000001");
        UserAccount me = LoginManager.getInstance().getAccount();
        AppRun.await(() -> AppRun.texts(main).contains("用户0001"));
        // The id label and the account's uuid are joined by a full-width colon and must match the
        // shown text exactly.
        assertTrue(AppRun.texts(main).contains(main.getString(R.string.yyid) + "：" + me.uuid));
        // rows and screens are parallel arrays: the row at index i must start the activity at
        // index i, so a new row needs its screen at the same index.
        int[] rows = { R.id.main_info_layout, R.id.main_q_layout, R.id.main_updat_layout, R.id.main_share_layout,
                R.id.main_setting_layout, R.id.main_feedback_layout };
        Class<?>[] screens = { InfoActivity.class, MineQlevelActivity.class, MyUpdateActivity.class,
                PublicUpdateActivity.class, SettingActivity.class, FeedBackActivity.class };
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(main, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start and not an earlier one.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myProfileIsEditedSavedAndShownByItsLabels() throws Exception {
        MainActivity main = meTab("13811000002");
        UserAccount me = LoginManager.getInstance().getAccount();
        AppRun.click(main, R.id.main_info_layout);
        Activity info = AppRun.next();
        // The first click on title_edit_tv enters edit mode; the later clicks try to save.
        AppRun.click(info, R.id.title_edit_tv);
        // avatar: the gallery's picture, then the cropper's output, uploaded
        AppRun.click(info, R.id.info_head_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The PNG goes back as a content Uri from the screen's FileProvider authority, as a
        // gallery returns it, and the screen then starts a crop.
        File picture = picture("youyou/gallery.png");
        reply(info, new Intent().setData(FileProvider.getUriForFile(info, InfoActivity.FILE_PROVIDER_AUTHORITY, picture)));
        ShadowActivity.IntentForResult crop = forResult(info);
        // The test fills the Uri the cropper was given as EXTRA_OUTPUT itself, and only then
        // reports RESULT_OK with no data, so the picture is already there when the screen reads
        // it.
        Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = info.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(picture.toPath(), out);
        }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // nickname, with an empty entry first
        AppRun.click(info, R.id.info_name_img);
        // Saving the dialog untouched must raise the not-empty toast; the dialog is looked up
        // again after reopening because getLatestDialog returns the newest one shown.
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.tv_save).performClick();
        assertEquals(info.getString(R.string.nameisnotempty), AppRun.toast());
        AppRun.click(info, R.id.info_name_img);
        name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.et_groupname)).setText("Lina");
        name.findViewById(R.id.tv_save).performClick();
        AppRun.click(info, R.id.info_woman_tv);
        // area: a province, then its first city
        AppRun.click(info, R.id.info_area_layout);
        Dialog area = ShadowDialog.getLatestDialog();
        // Picks province 1; its city list fills later, hence the wait before picking city 0, whose
        // text is kept for the check on the reopened profile.
        pick((ListView) area.findViewById(R.id.pro_listview), 1);
        AppRun.await(() -> ((ListView) area.findViewById(R.id.city_listview)).getAdapter().getCount() > 0);
        String city = pick((ListView) area.findViewById(R.id.city_listview), 0);
        // birthday on the wheels
        AppRun.click(info, R.id.info_birthday_ed);
        Dialog birthday = ShadowDialog.getLatestDialog();
        // The first three children of the picker are set as year, month and day, and 1990, 5, 17
        // must come back as 1990-05-17.
        android.view.ViewGroup wheels = (android.view.ViewGroup) birthday.findViewById(R.id.timePicker1);
        int[] date = { 1990, 5, 17 };
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(date[i]);
        }
        birthday.findViewById(R.id.birdia_sure_tv).performClick();
        AppRun.type(info, R.id.info_thoughts_ed, "hello");
        AppRun.type(info, R.id.info_job_ed, "pilot");
        AppRun.type(info, R.id.info_compty_ed, "Air Co");
        AppRun.type(info, R.id.info_school_ed, "North School");
        AppRun.type(info, R.id.info_country_ed, "Harbin");
        AppRun.type(info, R.id.info_hobby_ed, "chess");
        // Company is set to friends-only, and email and school to private; the stranger check at
        // the end expects these three fields to be hidden.
        label(info, R.id.info_compty_img, R.id.pop_onlyfriend_tv);
        label(info, R.id.info_email_img, R.id.pop_baomi_tv);
        label(info, R.id.info_school_img, R.id.pop_baomi_tv);
        // An email with nothing after the at sign makes the save click show the email error toast,
        // and the field is then retyped on the same screen.
        AppRun.type(info, R.id.info_email_ed, "lina@");
        AppRun.click(info, R.id.title_edit_tv);
        assertEquals(info.getString(R.string.email_error), AppRun.toast());
        AppRun.type(info, R.id.info_email_ed, "lina@mail.example");
        // Waits until the screen's private avatar field, read by reflection, is non-null, so the
        // save carries the uploaded picture that the later .png check needs.
        AppRun.await(() -> ReflectionHelpers.getField(info, "avatar") != null);
        AppRun.click(info, R.id.title_edit_tv);
        // The screen finishing marks the save as done, after which the success toast is expected.
        AppRun.await(info::isFinishing);
        assertEquals(info.getString(R.string.submit_succ), AppRun.toast());

        AppRun.click(main, R.id.main_info_layout);
        Activity again = AppRun.next();
        // The reopened profile loads from the server, so the test waits for one saved value before
        // it reads all texts.
        AppRun.await(() -> AppRun.texts(again).contains("chess"));
        List<String> shown = AppRun.texts(again);
        for (String text : new String[] { "Lina", info.getString(R.string.female), city, "hello", "1990-05-17",
                "pilot", "Air Co", "lina@mail.example", "North School", "Harbin", "chess" }) {
            assertTrue(text, shown.contains(text));
        }
        // Uses the first account's id and token, which were captured before the account switch
        // below.
        InfoModel saved = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getUserInfoUrl(me.user_id, me.token, h)));
        assertTrue(saved.avatar.endsWith(".png"));
        // a stranger sees the open fields only
        LoginManager.getInstance().setAccount(ServerCalls.signUp("13811000012"));
        Activity stranger = AppRun.start(new Intent(main, OtherInfoActivity.class).putExtra("user_id", me.user_id));
        AppRun.await(() -> AppRun.texts(stranger).contains("Lina"));
        // After the click on other_info_layout, the open fields must appear and the three fields
        // labelled friends-only or private must not.
        AppRun.click(stranger, R.id.other_info_layout);
        List<String> other = AppRun.texts(stranger);
        assertTrue(other.contains("pilot") && other.contains("chess") && other.contains("1990-05-17"));
        assertFalse(other.contains("Air Co") || other.contains("lina@mail.example") || other.contains("North School"));
    }

    @Test
    public void albumPhotosAreAddedDeletedAndSeenByOthers() throws Exception {
        MainActivity main = meTab("13811000003");
        UserAccount me = LoginManager.getInstance().getAccount();
        AppRun.click(main, R.id.main_info_layout);
        Activity info = AppRun.next();
        AppRun.click(info, R.id.info_album_layout);
        Activity album = AppRun.next();
        // Each pass adds one picture through the picker, so the count text reads 1P after a.png
        // and 2P after b.png.
        for (String name : new String[] { "a.png", "b.png" }) {
            AppRun.click(album, R.id.album_add_tv);
            File file = picture("youyou/" + name);
            // reply takes the pending picker intent, so the test waits for it to be started after
            // the add click.
            AppRun.await(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
            reply(album, new Intent().setData(Uri.fromFile(file)));
            int count = name.equals("a.png") ? 1 : 2;
            AppRun.await(() -> ((TextView) album.findViewById(R.id.album_count_tv)).getText().equals(count + "P"));
        }
        // delete the first: edit, mark it, delete
        AppRun.click(album, R.id.title_edit_tv);
        // The delete tip is clicked twice, with grid row 0 marked between the clicks, and the
        // count must then fall to 1P.
        AppRun.click(album, R.id.album_delete_tip_tv);
        pick((AdapterView<?>) album.findViewById(R.id.album_gridview), 0);
        AppRun.click(album, R.id.album_delete_tip_tv);
        AppRun.await(() -> ((TextView) album.findViewById(R.id.album_count_tv)).getText().equals("1P"));
        // another user sees the remaining photo on my profile
        LoginManager.getInstance().setAccount(ServerCalls.signUp("13811000013"));
        Activity other = AppRun.start(new Intent(main, OtherInfoActivity.class).putExtra("user_id", me.user_id));
        AdapterView<?> grid = (AdapterView<?>) other.findViewById(R.id.info_album_gridview);
        AppRun.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertTrue(other.findViewById(R.id.info_album_layout).isShown());
    }

    @Test
    public void qLevelAndLikesAreCountedAndTheLikeRecordIsShared() throws Exception {
        MainActivity main = meTab("13811000004");
        UserAccount me = LoginManager.getInstance().getAccount();
        // The second account likes the post through server calls and not through the UI.
        UserAccount fan = ServerCalls.signUp("13811000014");
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.publicUpdate(me.user_id, me.token, "post", "", "", "",
                null, "1", "0", "0", "1", "10", null, null, h)));
        // The first page of my feed gives the new post's publish_id for the like.
        UpdateResultModel feed = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getUpdateList(me.user_id, me.token, "", 1, h)));
        String post = feed.list.get(0).publish_id;
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.agreeupdate(fan.user_id, post, fan.token, h)));
        AppRun.click(main, R.id.main_q_layout);
        Activity level = AppRun.next();
        // One like from one fan is expected to show as Lv.1 with a like count of 1.
        AppRun.await(() -> AppRun.texts(level).contains("Lv.1"));
        assertEquals("1", ((TextView) level.findViewById(R.id.qlevel_prise_tv)).getText().toString());
        AppRun.click(level, R.id.qlevel_prise_layout);
        Activity likes = AppRun.next();
        AppRun.await(() -> "1".equals(((TextView) likes.findViewById(R.id.praise_count_tv)).getText().toString()));
        assertEquals("1", ((TextView) likes.findViewById(R.id.share_prise_count)).getText().toString());
        // Sharing the like record closes the screen; afterwards the server's total_ori for me
        // reads 2, while the screen showed 1.
        AppRun.click(likes, R.id.share_img);
        AppRun.await(likes::isFinishing);
        AgreeCountModel count = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getagreecount(me.user_id, me.token, h)));
        assertEquals("2", count.total_ori);
    }

    /** Signs up, logs in from the start and opens the me tab. */
    private static MainActivity meTab(String mobile) throws Exception {
        MainActivity main = AppRun.signedIn(mobile);
        AppRun.click(main, R.id.main_me_tab);
        return main;
    }

    /** A small picture in external storage, as the gallery holds one. */
    private static File picture(String path) throws Exception {
        // Writes an 8 by 8 ARGB PNG at quality 100 under the shadow storage root; mkdirs first
        // creates the youyou folder, without which the stream could not open the file.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picker the screen started answers with this picture. */
    private static void reply(Activity activity, Intent result) throws Exception {
        // Answers the next pending intent started for a result with RESULT_OK and the given data,
        // then steps so the screen handles it.
        ShadowActivity.IntentForResult picker = forResult(activity);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        AppRun.step();
    }

    /** The next activity the screen started for a result. */
    private static ShadowActivity.IntentForResult forResult(Activity activity) throws Exception {
        // A one-element array lets the lambda keep what it polled; each non-null poll removes one
        // entry, and an entry with a negative requestCode is dropped while polling goes on.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    /** Taps the row at position; the text of its first TextView. */
    private static String pick(AdapterView<?> list, int position) throws Exception {
        // Builds the row from the adapter with no recycled view and clicks it with the adapter's
        // own item id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        AppRun.step();
        // Descends through each first child until it reaches a view that is not a group; its text
        // is returned, or null when that view is not a TextView.
        while (row instanceof android.view.ViewGroup) {
            row = ((android.view.ViewGroup) row).getChildAt(0);
        }
        return row instanceof TextView ? ((TextView) row).getText().toString() : null;
    }

    /** Chooses a privacy label for a field in its pop window. */
    private static void label(Activity info, int field, int choice) throws Exception {
        AppRun.click(info, field);
        // The field's icon opens a popup window, so the choice is looked up in the application's
        // latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }
}
