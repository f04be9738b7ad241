/*
 * Runs the app's post screens end to end under Robolectric against a test server that ServerCalls
 * starts and stops around each test. Each test first sets up accounts, friendships and posts
 * through direct server calls. It then clicks through the real activities, popups and dialogs, and
 * checks both what the views show and what the server returns. The helpers at the end find list
 * rows by their title text, click inside the latest popup or dialog, and follow started intents.
 * Most of them call step after a click so the UI and pending work catch up before the next check.
 */
package com.fenrinor.youyou.ui;

import static com.fenrinor.youyou.AppRun.step;
import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static com.fenrinor.youyou.http.ServerCalls.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.SecondFragment;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.UpdateDetailsModel;
import com.fenrinor.youyou.model.UpdateModel;
import com.fenrinor.youyou.model.UpdateResultModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.recorder.AudioRecorderButton;
import com.fenrinor.youyou.utils.PreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The post ("update") jobs: feed, publish, details, comment, hot topics, ads, my posts, notices. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * Runs before each test, so every test gets its own server and a fresh AppRun state before any
     * signedIn or signUp call.
     */
    @Before
    public void startServer() throws Exception {
        ServerCalls.start();
        AppRun.reset();
    }

    /**
     * JUnit runs this after every test, failing ones too, so the next test's start never finds the
     * server still running.
     */
    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    /**
     * Bob posts twelve times in all: ten old posts, then his day and my day. Newest first in pages
     * of ten, the first page runs from "My day" down to "Old 2". Bob's like and his opening of my
     * post's details give the counts of 1 checked on the tab, on the likes tile and as the view
     * count.
     */
    @Test
    public void feedShowsFriendsPostsLikesAndDeletesMine() throws Exception {
        MainActivity main = AppRun.signedIn("13800001001");
        UserAccount me = LoginManager.getInstance().getAccount();
        UserAccount bob = friend(me, "13800001002");
        for (int i = 0; i < 10; i++) {
            publish(bob, "Old " + i);
        }
        publish(bob, "Bob's day");
        publish(me, "My day");
        // posts lists newest first, so index 0 is the post just published.
        String mine = posts(me).get(0).publish_id;
        data(call(h -> core.agreeupdate(bob.user_id, mine, bob.token, h)));
        data(call(h -> core.getUpdateDetails(bob.user_id, mine, bob.token, h)));
        AppRun.click(main, R.id.main_update_tab);
        // Looked up only after the tab click, since feed() reaches the list through the view of
        // SecondFragment.mContext.
        ListView feed = feed();
        await(() -> row(feed, "My day") != null);
        assertEquals("1", ((TextView) main.findViewById(R.id.main_update_count_tv)).getText().toString());
        assertEquals("1", ((TextView) SecondFragment.mContext.getView().findViewById(R.id.update_for_tv)).getText().toString());
        // a page holds 10 posts: the oldest comes with the next page, as the list is pulled up at its end
        assertTrue(row(feed, "Old 0") == null);
        pullUp((PullToRefreshListView) SecondFragment.mContext.getView().findViewById(R.id.listview));
        shown(feed, "Old 0");

        // the view count (Bob read it) is shown, then hidden and shown again from the post's menu
        assertEquals("1", text(shown(feed, "My day"), R.id.item_update_read_tv));
        // Each pass opens my post's menu and taps the same row. The first pass expects the view
        // count hidden and the second shown again, so the row toggles it. The menu of my own post
        // must list these four rows in this order.
        for (int shown : new int[] { View.GONE, View.VISIBLE }) {
            click(row(feed, "My day"), R.id.item_update_setting);
            assertEquals(Arrays.asList(R.id.update_jzjnk_tv, R.id.update_tzlcq_tv, R.id.update_xsbckcs_tv, R.id.update_delete_tv), menuRows());
            popupClick(R.id.update_xsbckcs_tv);
            await(() -> row(feed, "My day") != null && row(feed, "My day").findViewById(R.id.item_update_read_tv).getVisibility() == shown);
        }

        // Liking Bob's post must raise its shown like count to 1.
        click(shown(feed, "Bob's day"), R.id.item_update_praise_tv);
        await(() -> "1".equals(text(row(feed, "Bob's day"), R.id.item_update_praise_tv)));

        // The first delete is cancelled in the confirm dialog, so the post must still be there for
        // the second menu. Only tv_save goes on to delete.
        click(shown(feed, "My day"), R.id.item_update_setting);
        popupClick(R.id.update_delete_tv);
        dialogClick(R.id.tv_cancel);
        click(shown(feed, "My day"), R.id.item_update_setting);
        popupClick(R.id.update_delete_tv);
        dialogClick(R.id.tv_save);
        await(() -> row(feed, "My day") == null && row(feed, "Bob's day") != null);
        // A friend's post gets a menu of three other rows. The wait after hiding it also needs the
        // hot-topics row to be in the feed.
        click(row(feed, "Bob's day"), R.id.item_update_setting);
        assertEquals(Arrays.asList(R.id.update_hide_tv, R.id.update_nosee_tv, R.id.update_complaint_tv), menuRows());
        popupClick(R.id.update_hide_tv);
        await(() -> hotRow() != null && row(feed, "Bob's day") == null);
        // Not seeing Bob removes every post of his, so "Old 8" has to leave the feed along with
        // "Old 9", the one tapped.
        click(shown(feed, "Old 9"), R.id.item_update_setting);
        popupClick(R.id.update_nosee_tv);
        await(() -> row(feed, "Old 9") == null && row(feed, "Old 8") == null);

        // on Bob's profile, Like in the menu of his post that can't be shared likes that post
        data(call(h -> core.publicUpdate(bob.user_id, bob.token, "Quiet", "words", null, null, null, "1", "0", "0", "0",
                "0", null, null, h)));
        // The profile screen is started straight from an intent carrying Bob's user_id. The check
        // reads sum_agree from the server, where "Quiet" is Bob's newest post at index 0.
        Activity profile = AppRun.start(new Intent(main, OtherInfoActivity.class).putExtra("user_id", bob.user_id));
        click(shown(profile.findViewById(R.id.listview), "Quiet"), R.id.item_update_setting);
        popupClick(R.id.update_zan_tv);
        await(() -> "1".equals(posts(bob).get(0).sum_agree));
    }

    /**
     * Fills the publish screen with a picture, a voice clip, a video and an effect, and limits the
     * audience to Bob. Afterwards only Bob gets the post from the server, not Ann, who is a friend
     * left unchosen, and not the stranger.
     */
    @Test
    public void publishUploadsMediaAndShowsOnlyToChosenFriends() throws Exception {
        MainActivity main = AppRun.signedIn("13800002001");
        UserAccount me = LoginManager.getInstance().getAccount();
        UserAccount bob = friend(me, "13800002002");
        UserAccount ann = friend(me, "13800002003");
        UserAccount stranger = ServerCalls.signUp("13800002004");
        AppRun.click(main, R.id.main_update_tab);
        SecondFragment.mContext.getView().findViewById(R.id.title_update_img).performClick();
        Activity publish = next();
        // Publishing before any field is filled is refused with the title tip as a toast.
        AppRun.click(publish, R.id.public_btn);
        assertEquals(publish.getString(R.string.publish_title_tip), AppRun.toast());
        AppRun.type(publish, R.id.update_title_ed, "Trip");
        AppRun.type(publish, R.id.update_content_ed, "By the sea");
        assertEquals(publish.getString(R.string.no), text(publish.getWindow().getDecorView(), R.id.item_update_share_tv));

        // The picture button first shows an alert, and accepting it starts the picker. started
        // skips intents until the one carrying the max-count extra, and the result answers it with
        // the path of a file made here.
        AppRun.click(publish, R.id.chat_pic_img);
        alertClick(DialogInterface.BUTTON_POSITIVE);
        Intent pick = started("selector_max_image_number");
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(file(publish, "sea.png").getPath()));
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        await(() -> ((GridView) publish.findViewById(R.id.gridview)).getAdapter().getCount() == 1);

        // A long press starts recording. The test then writes two bytes to the file the recorder
        // set up, reading its path from mAudioManage by reflection, and an ACTION_UP ends the
        // press. The voice row must then appear.
        AudioRecorderButton voice = publish.findViewById(R.id.chat_voice_img);
        voice.performLongClick();
        Files.write(new File((String) ReflectionHelpers.getField(voice.mAudioManage, "mFilePath")).toPath(), new byte[] { 1, 2 });
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> publish.findViewById(R.id.voice_layout).getVisibility() == View.VISIBLE);

        AppRun.click(publish, R.id.chat_video_img);
        alertClick(DialogInterface.BUTTON_POSITIVE);
        // The video pick is matched by Intent.EXTRA_INTENT, the extra a chooser intent carries,
        // and answered with a file Uri as its data.
        Intent video = started(Intent.EXTRA_INTENT);
        shadowOf(publish).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(publish, "sea.mp4"))));
        await(() -> publish.findViewById(R.id.vido_layout).getVisibility() == View.VISIBLE);

        AppRun.click(publish, R.id.chat_xiaoguo_tv);
        // The effects grid lives in the latest popup. Clicking its item at position 1 must set the
        // label to xg_xp.
        GridView effects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.xiaoguo_gridview);
        effects.performItemClick(effects.getAdapter().getView(1, null, effects), 1, 1);
        assertEquals(publish.getString(R.string.xg_xp), text(publish.getWindow().getDecorView(), R.id.chat_xiaoguo_tv));

        // The share choice is set to public, and picking the bfkj audience opens the friend
        // selection screen.
        AppRun.click(publish, R.id.item_update_share_layout);
        dialogClick(R.id.update_dialog_gongkai_tv);
        AppRun.click(publish, R.id.item_update_status_layout);
        dialogClick(R.id.update_dialog_bfkj_tv);
        Activity select = next();
        ListView friends = ((PullToRefreshListView) select.findViewById(R.id.listview)).getRefreshableView();
        await(() -> friends.getAdapter().getCount() > 2);
        // Every row is built fresh from the adapter, and rows without a FriendModel tag are
        // skipped. Only the row whose friend_id is Bob's is clicked, so Ann stays unselected.
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (row.getTag(R.layout.item_contact_layout) != null
                    && bob.user_id.equals(((FriendModel) row.getTag(R.layout.item_contact_layout)).friend_id)) {
                friends.performItemClick(row, i, i);
            }
        }
        AppRun.click(select, R.id.next_btn);
        // The selection screen's result is handed to the publish screen by hand, using the intent
        // that started it, its result code and its result data.
        shadowOf(publish).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        AppRun.click(publish, R.id.public_btn);
        await(publish::isFinishing);
        assertEquals(publish.getString(R.string.cusse), AppRun.toast());
        // The post is read back through Bob's feed, which proves that the chosen friend receives
        // it.
        UpdateResultModel seen = data(call(h -> core.getUpdateList(bob.user_id, bob.token, "", 1, h)));
        UpdateModel post = seen.list.get(0);
        assertEquals("Trip", post.title);
        assertEquals("By the sea", post.text);
        assertEquals("2", post.burn_icon);
        assertEquals("0", post.flag_share);
        // Each stored media URL must keep its kind: picture .png, voice .mp3, video .mp4.
        assertTrue(post.pic1.endsWith(".png") && post.audio.endsWith(".mp3") && post.video.endsWith(".mp4"));
        // A 200 from the picture URL shows the file was really uploaded to the server, not just
        // named.
        assertEquals(200, ((HttpURLConnection) new URL(post.pic1).openConnection()).getResponseCode());
        for (UserAccount other : new UserAccount[] { ann, stranger }) {
            UpdateResultModel none = data(call(h -> core.getUpdateList(other.user_id, other.token, "", 1, h)));
            assertTrue(none.list.isEmpty());
        }
        // my feed names the post's audience as the publish screen did
        AppRun.click(main, R.id.main_update_tab);
        await(() -> publish.getString(R.string.bfkj).equals(text(row(feed(), "Trip"), R.id.item_update_status_tv)));
    }

    /**
     * Bob posts with a voice file and my comment gets Bob's reply. After playing the voice, the
     * details screen must hide the content, and deleting comments must empty the list. Destroying
     * the screen must restore the audio mode and call volume.
     */
    @Test
    public void detailsShowTheContentUntilItBurnsWithLikesRepliesAndDeletes() throws Exception {
        MainActivity main = AppRun.signedIn("13800003001");
        UserAccount me = LoginManager.getInstance().getAccount();
        UserAccount bob = friend(me, "13800003002");
        data(call(h -> core.publicUpdate(bob.user_id, bob.token, "Secret", "It burns", null, "voice.mp3", null, "1", "1",
                "0", "0", "5", null, null, h)));
        String post = posts(bob).get(0).publish_id;
        // A null last argument makes a plain comment.
        data(call(h -> core.comment(me.user_id, post, me.token, "Mine", "", "", "", "0", "0", null, h)));
        UpdateDetailsModel before = data(call(h -> core.getUpdateDetails(bob.user_id, post, bob.token, h)));
        // At this point the post has only my comment, so comment_list index 0 is mine and Bob's
        // comment is attached to it as a reply.
        data(call(h -> core.comment(bob.user_id, post, bob.token, "Bob's reply", "", "", "", "0", "0",
                before.comment_list.get(0).comment_id, h)));
        // The shadow player reports every source as 500 ms long with no preparation delay, so the
        // clip can play through within the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        PreferenceUtils.setPrefBoolean(main, "play", true);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The call volume is set to 2 so the end of the test can check that it is back at 2 after
        // the screen has changed it.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        AppRun.click(main, R.id.main_update_tab);
        await(() -> row(feed(), "Secret") != null);
        click(shown(feed(), "Secret"), R.id.update_content_layout);
        Activity details = next();
        await(() -> "It burns".equals(text(details.getWindow().getDecorView(), R.id.item_update_content_tv)));
        ListView comments = details.findViewById(R.id.listview);
        // Two rows: my comment and Bob's reply to it.
        assertEquals(2, comments.getAdapter().getCount());
        // the voice plays through the earpiece
        AppRun.click(details, R.id.voice_layout);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // Once the clip has played, update_fen_layout appears and the content is no longer shown.
        await(() -> details.findViewById(R.id.update_fen_layout).getVisibility() == View.VISIBLE);
        assertFalse(details.findViewById(R.id.update_content_layout).isShown());

        // Row 1 is Bob's reply. On someone else's comment, pop_delete_tv opens a reply screen
        // instead of deleting.
        comments.getAdapter().getView(1, null, comments).performClick();
        popupClick(R.id.pop_delete_tv);
        Activity reply = next();
        AppRun.type(reply, R.id.edittext_content, "Thanks");
        AppRun.click(reply, R.id.send_btn);
        await(reply::isFinishing);
        AppRun.click(details, R.id.item_update_praise_tv);
        // Three rows are now expected, my "Thanks" being the third, and the like area must be
        // shown.
        await(() -> comments.getAdapter().getCount() == 3 && details.findViewById(R.id.item_praise_layout).isShown());

        // Row 0 is now my own comment, where the same item deletes. The count drops from 3 to 1,
        // so two rows go with that single delete.
        comments.getAdapter().getView(0, null, comments).performClick();
        popupClick(R.id.pop_delete_tv);
        await(() -> comments.getAdapter().getCount() == 1);
        comments.getAdapter().getView(0, null, comments).performClick();
        popupClick(R.id.pop_delete_tv);
        await(() -> comments.getAdapter().getCount() == 0);
        // leaving the screen puts the audio route and the call volume back
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(details);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    /**
     * Covers both kinds of comment: plain text sent with the send button, and a picture sent on
     * its own. Each closes the comment screen. Afterwards the feed row counts two comments and
     * lists both.
     */
    @Test
    public void commentWithTextAndPictureShowsUnderThePost() throws Exception {
        MainActivity main = AppRun.signedIn("13800004001");
        UserAccount me = LoginManager.getInstance().getAccount();
        publish(friend(me, "13800004002"), "Lunch");
        AppRun.click(main, R.id.main_update_tab);
        await(() -> row(feed(), "Lunch") != null);
        click(shown(feed(), "Lunch"), R.id.item_update_comment_tv);
        Activity comment = next();
        // Sending before typing anything must be refused with the empty-content toast.
        AppRun.click(comment, R.id.send_btn);
        assertEquals(comment.getString(R.string.send_content_empty), AppRun.toast());
        AppRun.type(comment, R.id.edittext_content, "Looks good");
        AppRun.click(comment, R.id.send_btn);
        await(comment::isFinishing);

        click(shown(feed(), "Lunch"), R.id.item_update_comment_tv);
        Activity picture = next();
        AppRun.click(picture, R.id.chat_pic_img);
        alertClick(DialogInterface.BUTTON_POSITIVE);
        // The picture comment is sent as soon as the pick returns, with no send click, and the
        // screen finishes.
        shadowOf(picture).receiveResult(started(Intent.EXTRA_INTENT), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file(picture, "lunch.png"))));
        await(picture::isFinishing);

        // The tab is clicked again so the feed reloads and shows the new comments.
        AppRun.click(main, R.id.main_update_tab);
        await(() -> "2".equals(text(row(feed(), "Lunch"), R.id.item_update_comment_tv)));
        assertEquals(2, ((ListView) row(feed(), "Lunch").findViewById(R.id.listview)).getAdapter().getCount());
    }

    /**
     * A post with Bob's own like makes the hot-topics row appear. There my like raises the count
     * from 1 to 2. The details opened from the hot list hide the owner's menu, since the post is
     * Bob's.
     */
    @Test
    public void hotTopicsListLikesAndOpensDetails() throws Exception {
        MainActivity main = AppRun.signedIn("13800005001");
        UserAccount me = LoginManager.getInstance().getAccount();
        UserAccount bob = friend(me, "13800005002");
        publish(bob, "Big news");
        String post = posts(bob).get(0).publish_id;
        data(call(h -> core.agreeupdate(bob.user_id, post, bob.token, h)));
        AppRun.click(main, R.id.main_update_tab);
        await(() -> hotRow() != null);
        click(hotRow(), R.id.update_hot_layout);
        Activity hot = next();
        ListView list = ((PullToRefreshListView) hot.findViewById(R.id.listview)).getRefreshableView();
        await(() -> "1".equals(text(row(list, "Big news"), R.id.item_update_praise_tv)));
        click(shown(list, "Big news"), R.id.item_update_praise_tv);
        await(() -> "2".equals(text(row(list, "Big news"), R.id.item_update_praise_tv)));
        click(shown(list, "Big news"), R.id.update_content_layout);
        Activity details = next();
        await(() -> AppRun.texts(details).contains("Big news"));
        assertFalse(details.findViewById(R.id.item_update_setting).isShown());
        AppRun.click(details, R.id.item_update_praise_tv);
        // The details must show 1 after the tap, one less than the list showed after my like.
        await(() -> "1".equals(text(details.getWindow().getDecorView(), R.id.item_update_praise_tv)));
    }

    /**
     * An advert added straight to the server's store turns up in the feed as a post titled "Sale".
     * Its details take a like and a comment. Tapping its content opens a web screen on the
     * advert's link.
     */
    @Test
    public void adDetailsTakeALikeACommentAndOpenTheLink() throws Exception {
        ServerCalls.server.store().addAdvert("Shop", "", "https://shop.example/sale", "", "Sale", "Half price");
        MainActivity main = AppRun.signedIn("13800006001");
        AppRun.click(main, R.id.main_update_tab);
        await(() -> row(feed(), "Sale") != null);
        click(shown(feed(), "Sale"), R.id.update_content_layout);
        Activity ad = next();
        await(() -> AppRun.texts(ad).contains("Shop") && AppRun.texts(ad).contains("Half price"));
        AppRun.click(ad, R.id.item_update_praise_tv);
        await(() -> "1".equals(text(ad.getWindow().getDecorView(), R.id.item_update_praise_tv)));
        AppRun.click(ad, R.id.item_update_comment_tv);
        Activity comment = next();
        AppRun.type(comment, R.id.edittext_content, "Where?");
        AppRun.click(comment, R.id.send_btn);
        await(comment::isFinishing);
        // The comment list is checked only after a second tap on the like item, and it must then
        // hold exactly the one comment.
        AppRun.click(ad, R.id.item_update_praise_tv);
        await(() -> ((ListView) ad.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        AppRun.click(ad, R.id.content_laout);
        Activity web = next();
        // The web screen must have loaded the link stored with the advert.
        assertEquals("https://shop.example/sale", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Runs the owner's menu on my posts list: the jzjnk row sets the post's flag_private to "1",
     * the tzlcq row sets a lifetime in hours, and delete removes the post. Then it deletes the
     * other post from its details screen, after which the server lists none.
     */
    @Test
    public void myPostsTakeTheOwnersActions() throws Exception {
        MainActivity main = AppRun.signedIn("13800007001");
        UserAccount me = LoginManager.getInstance().getAccount();
        publish(me, "First");
        publish(me, "Second");
        AppRun.click(main, R.id.main_me_tab);
        main.findViewById(R.id.main_updat_layout).performClick();
        Activity mine = next();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
        await(() -> row(list, "First") != null && row(list, "Second") != null);

        click(shown(list, "First"), R.id.item_update_setting);
        popupClick(R.id.update_jzjnk_tv);
        // "First" was published before "Second", so newest first it sits at index 1.
        await(() -> "1".equals(posts(me).get(1).flag_private));
        click(shown(list, "First"), R.id.item_update_setting);
        popupClick(R.id.update_tzlcq_tv);
        ListView hours = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The item at position 1 of the hours list in the latest dialog is the one the following
        // check expects to show as one hour.
        hours.performItemClick(hours.getAdapter().getView(1, null, hours), 1, 1);
        // one hour, or 1.0 once a second of it has passed
        await(() -> String.valueOf(text(row(list, "First"), R.id.item_update_youxiao_tv))
                .matches("1(\\.0)?" + java.util.regex.Pattern.quote(mine.getString(R.string.update_hour))));
        click(shown(list, "First"), R.id.item_update_setting);
        popupClick(R.id.update_delete_tv);
        dialogClick(R.id.tv_save);
        await(() -> row(list, "First") == null && row(list, "Second") != null);

        // The last post is deleted from its details screen instead, and the server's list of my
        // posts must end up empty.
        click(shown(list, "Second"), R.id.update_content_layout);
        Activity details = next();
        await(() -> AppRun.texts(details).contains("Second"));
        AppRun.click(details, R.id.item_update_setting);
        popupClick(R.id.update_delete_tv);
        dialogClick(R.id.tv_save);
        await(() -> posts(me).isEmpty());
    }

    /**
     * Bob's comment and like on my post show up as 1 on each notice tile and as 2 on the tab
     * badge. Opening each notice list and then an entry leads to the post. Once both have been
     * seen and the tab is opened again, the badge is hidden.
     */
    @Test
    public void noticesOnMyPostsAreMarkedAndOpenThePost() throws Exception {
        MainActivity main = AppRun.signedIn("13800008001");
        UserAccount me = LoginManager.getInstance().getAccount();
        UserAccount bob = friend(me, "13800008002");
        publish(me, "Mine");
        String post = posts(me).get(0).publish_id;
        data(call(h -> core.comment(bob.user_id, post, bob.token, "Nice one", "", "", "", "0", "0", null, h)));
        data(call(h -> core.agreeupdate(bob.user_id, post, bob.token, h)));
        AppRun.click(main, R.id.main_update_tab);
        View tiles = SecondFragment.mContext.getView();
        await(() -> "1".equals(text(tiles, R.id.update_mine_tv)) && "1".equals(text(tiles, R.id.update_for_tv)));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.main_update_count_tv));

        tiles.findViewById(R.id.update_mine_layout).performClick();
        Activity comments = next();
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the row at position 1 carries the item_originalupdate_layout tag, and that
        // row is then the one clicked.
        await(() -> list.getAdapter().getCount() > 1 && list.getAdapter().getView(1, null, list).getTag(R.layout.item_originalupdate_layout) != null);
        View notice = list.getAdapter().getView(1, null, list);
        list.performItemClick(notice, 1, 1);
        Activity details = next();
        await(() -> AppRun.texts(details).contains("Mine"));
        ListView onPost = details.findViewById(R.id.listview);
        // On the post's details, this menu item on the first comment row must hide that row's
        // item_update_status_img.
        click(onPost.getAdapter().getView(0, null, onPost), R.id.item_update_setting_tv);
        popupClick(R.id.pop_delete_tv);
        await(() -> onPost.getAdapter().getView(0, null, onPost).findViewById(R.id.item_update_status_img).getVisibility() == View.GONE);

        tiles.findViewById(R.id.update_for_layout).performClick();
        Activity likes = next();
        ListView likeList = ((PullToRefreshListView) likes.findViewById(R.id.listview)).getRefreshableView();
        await(() -> likeList.getAdapter().getCount() > 1 && likeList.getAdapter().getView(1, null, likeList).getTag(R.layout.item_originalupdate_layout) != null);
        likeList.performItemClick(likeList.getAdapter().getView(1, null, likeList), 1, 1);
        Activity liked = next();
        await(() -> AppRun.texts(liked).contains("Mine"));
        AppRun.click(main, R.id.main_update_tab);
        // After both notice lists have been opened, returning to the tab must hide the count
        // badge.
        await(() -> !main.findViewById(R.id.main_update_count_tv).isShown());
    }

    // --- helpers

    /** Waits for the next activity a screen starts (past permission requests), then starts it. */
    private static Activity next() throws Exception {
        // A one-element array carries the found intent out of the lambda. getNextStartedActivity
        // removes each intent it returns, so intents without a component are used up while
        // waiting.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return AppRun.start(next[0]);
    }

    /** The row of the list whose title is this, once the list shows it. */
    private static View shown(ListView list, String title) throws Exception {
        // Waits, then looks the row up again, because each lookup builds new row views and the one
        // found during the wait is not kept.
        await(() -> row(list, title) != null);
        return row(list, title);
    }

    /** AppRun.await, telling the latest toast when it times out. */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Replaces the timeout's AssertionError with one naming the latest toast. The original
        // message is not kept.
        try {
            AppRun.await(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; latest toast: " + AppRun.toast());
        }
    }

    /** The user's own posts, newest first. */
    private static List<UpdateModel> posts(UserAccount u) throws Exception {
        // Reads only page 1 of the user's posts.
        return data(call(h -> core.getmineUpdateList(u.user_id, u.token, 1, h)));
    }

    /** The feed's hot-topics entry row; null when none. */
    private static View hotRow() {
        // Each row is built fresh, and the first one whose update_hot_layout exists and is visible
        // counts as the hot-topics row.
        ListView list = feed();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.update_hot_layout) != null
                    && row.findViewById(R.id.update_hot_layout).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }


    /** The next intent a screen started that carries this extra (others before it are dropped). */
    private static Intent started(String extra) {
        // Each getNextStartedActivity call removes one intent, so skipped intents are gone for
        // later lookups. If the queue runs empty, next is null and hasExtra throws a
        // NullPointerException.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!next.hasExtra(extra));
        return next;
    }

    /** A small file under the app's files, as a picked picture or video. */
    private static File file(Activity activity, String name) throws Exception {
        // Eight bytes are written, replacing any file of the same name from an earlier call.
        File f = new File(activity.getFilesDir(), name);
        Files.write(f.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        return f;
    }

    /** Signs a new user up and makes them the friend of me. */
    private static UserAccount friend(UserAccount me, String mobile) throws Exception {
        // The invite has to come first. The new user then adds me, which completes the friendship
        // before any feed is read.
        UserAccount other = ServerCalls.signUp(mobile);
        data(call(h -> core.friendInvite(me.user_id, me.token, other.user_id, "1", h)));
        data(call(h -> core.addFriend(other.user_id, other.token, me.user_id, h)));
        return other;
    }

    /** Publishes a public, shareable, permanent text post for the user. */
    private static void publish(UserAccount u, String title) throws Exception {
        data(call(h -> core.publicUpdate(u.user_id, u.token, title, "words", null, null, null, "1", "1", "0", "0",
                "0", null, null, h)));
    }


    /**
     * getRefreshableView gives the plain ListView inside the pull-to-refresh wrapper. It needs
     * SecondFragment.mContext to have a view, which is why the tests click the update tab first.
     */
    private static ListView feed() {
        return ((PullToRefreshListView) SecondFragment.mContext.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The row of the list whose title is this, as the list shows it; null when none. */
    private static View row(ListView list, String title) {
        // Rows are built with getView(i, null, list), so they reflect the adapter's current data
        // even if the list never laid them out. A row matches only if its title view holds exactly
        // this text and its update_update_layout is visible, so rows of other kinds are skipped.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.item_update_tip_tv) != null && title.equals(text(row, R.id.item_update_tip_tv))
                    && row.findViewById(R.id.update_update_layout).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    /** Scrolls the list to its end, then drags it up past its footer and lets go. */
    private static void pullUp(PullToRefreshListView list) throws Exception {
        // Thirty scrolls of half the list's height each are used to reach its last row.
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < 30; i++) {
            rows.scrollListBy(rows.getHeight() / 2);
        }
        // y runs from 290 down to 0 in steps of 10. That gives ACTION_DOWN at 290, ACTION_MOVE at
        // 280 down to 10, and ACTION_UP at 0: thirty events for a 290-pixel upward drag at x 100.
        for (int y = 290, action = MotionEvent.ACTION_DOWN; y >= 0; y -= 10, action = MotionEvent.ACTION_MOVE) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_UP : action, 100, y, 0));
        }
        // Lets the load started by the release run before the caller looks for the next page.
        step();
    }

    private static void click(View view, int id) throws Exception {
        // step runs after the click so the work it starts is done before the caller's next check.
        view.findViewById(id).performClick();
        step();
    }

    private static String text(View view, int id) {
        // A null view gives null, so awaits can compare against a row that is not there yet
        // without throwing.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void popupClick(int id) throws Exception {
        // Clicks in the most recently shown popup, so it must run right after the click that
        // opened the menu.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        step();
    }

    /** The ids of the rows the latest post menu shows. */
    private static List<Integer> menuRows() {
        // Only visible children are collected, in layout order, so rows a menu hides are left out
        // of the comparison.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(menu.getChildAt(i).getId());
            }
        }
        return rows;
    }

    /**
     * which is a DialogInterface button constant. The click goes to the most recent dialog, which
     * must be an AlertDialog.
     */
    private static void alertClick(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        step();
    }

    private static void dialogClick(int id) throws Exception {
        // Finds the view by id in the most recent dialog, so it works for custom dialog layouts as
        // well as the confirm dialogs.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        step();
    }
}
