/*
 * Drives the app's chat screens end to end under Robolectric against a local server: each test
 * signs "me" in, makes friends through Core calls, and has those friends act by briefly
 * reconnecting the one IM client as them through as(), then asserts on my views. start() sets the
 * shared fields main and me, which friend(), as() and the Core calls read. Every step whose result
 * arrives later is followed by AppRun.await polling for the visible outcome. Views are reached
 * through the static fragment contexts and the pull-to-refresh lists, whose position 0 is a
 * header, so message rows begin at position 1.
 */
package com.fenrinor.youyou.ui;

import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static com.fenrinor.youyou.http.ServerCalls.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import com.fenrinor.youyou.messagetype.CustomNotificationMessage;
import io.rong.imlib.model.Conversation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import java.util.Map;
import org.robolectric.shadows.ShadowActivityManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import com.fenrinor.youyou.recorder.AudioRecorderButton;
import com.fenrinor.youyou.utils.PreferenceUtils;
import android.support.v4.content.FileProvider;
import android.provider.MediaStore;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import java.util.stream.Collectors;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.ClFragment;
import com.fenrinor.youyou.fragment.ContactFragment;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.messagetype.CustomTextMessage;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.GroupModel;
import com.fenrinor.youyou.model.GroupResultModel;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import androidx.test.platform.app.InstrumentationRegistry;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.File;

/**
 * The chat jobs as a user runs them: the app's user ("me") against friends who act through Core and
 * the IM client, which the test connects as the friend for a moment and then as me again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The activity that signing in returns; its chat tab, unread badge and contact tab are reached
     * through it.
     */
    private MainActivity main;
    /**
     * My account as the server returned it at sign-in; its user_id and token go into my Core
     * calls, and as() reconnects the IM client with it after every friend's turn.
     */
    private UserAccount me;

    /**
     * Runs before each test, in this order: server first, then app and IM state wiped, then the
     * sign-in that needs both.
     */
    @Before
    public void start() throws Exception {
        ServerCalls.start();
        AppRun.reset();
        // The IM client is one instance shared across tests, so its reflected "stores" map is
        // emptied here; otherwise one test's conversations and messages would still be listed in
        // the next.
        ReflectionHelpers.<Map<?, ?>>getField(RongIMClient.getInstance(), "stores").clear();
        AppRun.print = false;
        // The device's player and screenshot folder, which the tone, voice playback and the chat's
        // screenshot watcher use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        // Signs in with my number and hands back the main activity shown after sign-in.
        main = AppRun.signedIn("13900000001");
        me = LoginManager.getInstance().getAccount();
    }

    @After
    public void stop() {
        // Stopping the server after each test lets the next start() begin on a fresh one.
        ServerCalls.stop();
    }

    /**
     * A message from Bob raises the tab badge and a row with its unread count; opening the chat
     * clears the badge, and a long press on the row deletes the conversation.
     */
    @Test
    public void conversationListShowsTheFriendsChatWithItsUnreadCountOpensItAndDeletesIt() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        // Bob's message reaches my client while the IM client is connected as Bob; as() reconnects
        // me before the badge is checked.
        as(bob, () -> send(ConversationType.PRIVATE, me.user_id, text(bob, "hi", "5")));
        TextView badge = (TextView) main.findViewById(R.id.main_chat_count_tv);
        // The badge appears only after the message has arrived, so the test waits for both
        // visibility and the count "1".
        AppRun.await(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        ListView list = chatList();
        AppRun.await(() -> row(list, "Bob") != null);
        View row = row(list, "Bob");
        assertEquals("1", ((TextView) row.findViewById(R.id.chat_item_unread_tv)).getText().toString());
        // The row's preview is the generic text label from R.string.msg_text, not the body "hi".
        assertEquals(main.getString(R.string.msg_text), ((TextView) row.findViewById(R.id.chat_item_content_tv)).getText().toString());

        // Position 1 is passed because, as in the other pull-to-refresh lists here, the list's
        // header holds position 0.
        list.performItemClick(row, 1, 0);
        Activity chat = AppRun.next();
        assertTrue(chat instanceof ChatActivity);
        assertTrue(AppRun.texts(chat).contains("Bob"));
        chat.finish();
        // getUnreadCount is called directly so the badge recounts after the chat was opened and
        // read, and must then be hidden.
        main.getUnreadCount();
        assertTrue(!badge.isShown());

        // The long click goes straight to the list's listener; the dialog it opens confirms with
        // its tv_save view.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, "Bob"), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        AppRun.await(() -> row(list, "Bob") == null);
        // Once the only conversation is gone the chat tab shows its empty-list text.
        assertTrue(main.findViewById(R.id.no_date_tv).isShown());
    }

    /**
     * A received text is hidden until tapped and then burns; my own text burns once Bob sends a
     * read receipt for it.
     */
    @Test
    public void singleChatSendsTextAndBurnsWhatWasRead() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        as(bob, () -> send(ConversationType.PRIVATE, me.user_id, text(bob, "hi", "1")));
        ListView list = chatList();
        AppRun.await(() -> row(list, "Bob") != null);
        list.performItemClick(row(list, "Bob"), 1, 0);
        ChatActivity chat = (ChatActivity) AppRun.next();
        ListView bubbles = ((PullToRefreshListView) chat.findViewById(R.id.listview_chat)).getRefreshableView();
        // More than one child means a message row exists beside the header child.
        AppRun.await(() -> bubbles.getChildCount() > 1);
        View received = bubble(bubbles, 1);
        TextView receivedTv = (TextView) received.findViewById(R.id.item_chat_content_left_tv);
        // Before the tap the bubble shows only the generic text label, not the body.
        assertEquals(chat.getString(R.string.msg_text), receivedTv.getText().toString());
        received.findViewById(R.id.left_layout).performClick();
        assertTrue(receivedTv.isShown() && "hi".equals(receivedTv.getText().toString()));
        // The layout with this id shows on a bubble once the message has been read.
        AppRun.await(() -> received.findViewById(R.id.chat_item_fen_layout).isShown());

        AppRun.click(chat, R.id.send_btn);
        // Sending with an empty field is refused with a toast and sends nothing, so the adapter
        // still holds one message afterwards.
        assertEquals(chat.getString(R.string.send_content_empty), AppRun.toast());
        AppRun.type(chat, R.id.edittext_content, "hello");
        AppRun.click(chat, R.id.send_btn);
        // Two adapter items: Bob's "hi" at index 0 and my "hello" at index 1.
        AppRun.await(() -> messages(bubbles).getCount() == 2);
        Message sent = (Message) messages(bubbles).getItem(1);
        assertEquals("hello", ((CustomTextMessage) sent.getContent()).content);
        // The receipt carries the sent time of my message, which is why send waits for and returns
        // the relay's copy elsewhere; here the adapter's copy supplies it.
        as(bob, () -> RongIMClient.getInstance().sendReadReceiptMessage(ConversationType.PRIVATE, me.user_id,
                sent.getSentTime()));
        // My bubble is list position 2: header at 0, Bob's at 1, mine at 2.
        AppRun.await(() -> bubble(bubbles, 2).findViewById(R.id.chat_item_fen_layout).isShown());
    }

    /**
     * A picture is picked, uploaded to the object store and sent; deleting it also takes it from
     * Bob, and deleting Bob's received message empties the chat.
     */
    @Test
    public void singleChatUploadsAPictureRecallsItFromThePeerAndDeletesAReceivedOne() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        ChatActivity chat = openChat(bob, "hi");
        ListView bubbles = bubbles(chat);
        // The picture button checks these permissions first; without them the chooser is never
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRun.click(chat, R.id.chat_pic_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One step lets the activity start the chooser before the test looks for it.
        AppRun.step();
        File picture = new File(chat.getFilesDir(), "cat.png");
        Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        // The picked file's Uri is delivered as the chooser's result, which starts the upload and
        // the send.
        shadowOf(chat).receiveResult(startedForResult(chat, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppRun.await(() -> messages(bubbles).getCount() == 2);
        Message sent = (Message) messages(bubbles).getItem(1);
        String url = ((CustomTextMessage) sent.getContent()).mUrl;
        HttpURLConnection stored = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerCalls.objectStore.getPort()
                + url.substring(url.indexOf('/', 8))).openConnection();
        // A 200 answer shows the upload really stored the file under that path.
        assertEquals(200, stored.getResponseCode());
        AppRun.await(() -> bubble(bubbles, 2) != null && bubble(bubbles, 2).findViewById(R.id.right_layout) != null);
        assertEquals(chat.getString(R.string.msg_pic), ((TextView) bubble(bubbles, 2)
                .findViewById(R.id.item_chat_content_right_tv)).getText().toString());

        // Long-pressing my own picture opens the popup whose delete entry removes it.
        bubble(bubbles, 2).findViewById(R.id.right_layout).performLongClick();
        tapInPopup(R.id.pop_delete_tv);
        // One message left: Bob's "hi".
        AppRun.await(() -> messages(bubbles).getCount() == 1);
        AppRun.await(() -> bubble(bubbles, 1) != null && bubble(bubbles, 1).findViewById(R.id.left_layout) != null);
        // Bob's received message is deleted the same way, leaving the adapter empty.
        bubble(bubbles, 1).findViewById(R.id.left_layout).performLongClick();
        tapInPopup(R.id.pop_delete_tv);
        AppRun.await(() -> messages(bubbles).getCount() == 0);
        // As Bob, the steps give the removal time to reach his client before his history is read.
        as(bob, () -> {
            for (int i = 0; i < 25; i++) {
                AppRun.step();
            }
            // No message with mType "2" may remain in Bob's chat with me.
            assertTrue(history(ConversationType.PRIVATE, me.user_id).stream().noneMatch(m ->
                    m.getContent() instanceof CustomTextMessage && "2".equals(((CustomTextMessage) m.getContent()).mType)));
        });
    }

    /**
     * Twenty-one messages from Bob are paged in with a pull, then a voice is recorded, sent and
     * played, a video is sent, and leaving the chat restores the audio mode.
     */
    @Test
    public void singleChatPullsOlderHistoryRecordsAndPlaysAVoiceAndSendsAVideo() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        as(bob, () -> {
            // The loop runs for i from 0 to 20 inclusive, 21 messages m0 to m20, one more than a
            // page of 20.
            for (int i = 0; i <= 20; i++) {
                send(ConversationType.PRIVATE, me.user_id, text(bob, "m" + i, "5"));
            }
        });
        // Waits until my own client holds Bob's last message, so the chat opens with all of them
        // stored.
        AppRun.await(() -> history(ConversationType.PRIVATE, bob.user_id).stream().anyMatch(m -> "m20".equals(((CustomTextMessage) m.getContent()).content)));
        // voices play through the earpiece
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "play", true);
        ListView list = chatList();
        AppRun.await(() -> row(list, "Bob") != null);
        list.performItemClick(row(list, "Bob"), 1, 0);
        ChatActivity chat = (ChatActivity) AppRun.next();
        ListView bubbles = bubbles(chat);
        // Checks that the first page shows 20 messages and a pull brings the 21st, m0.
        pullOlderHistory(chat);

        // Recording needs the microphone permission; the others cover the camera and storage used
        // later for the video.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioRecorderButton voice = (AudioRecorderButton) chat.findViewById(R.id.chat_voice_img);
        // The long press starts recording into the file path held by the button's audio manager.
        voice.performLongClick();
        // what the microphone records
        Files.write(new File(ReflectionHelpers.<String>getField(voice.mAudioManage, "mFilePath")).toPath(), new byte[] { 1, 2, 3 });
        // The steps between press and release are the recording's length; the sent voice_time is
        // then checked to be "2".
        for (int i = 0; i < 20; i++) {
            AppRun.step();
        }
        // Lifting the finger ends the recording and sends it.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // 22 items: the 21 text messages and the voice.
        AppRun.await(() -> messages(bubbles).getCount() == 22);
        CustomTextMessage recorded = (CustomTextMessage) ((Message) messages(bubbles).getItem(21)).getContent();
        assertEquals("3", recorded.mType);
        assertEquals("2", recorded.voice_time);
        assertTrue(recorded.mUrl, recorded.mUrl.endsWith(".mp3"));
        // The voice is adapter item 21 but list position 22, one further because of the header.
        AppRun.await(() -> bubble(bubbles, 22) != null && bubble(bubbles, 22).findViewById(R.id.right_layout) != null);
        bubble(bubbles, 22).findViewById(R.id.right_layout).performClick();
        // The chat's own player field is read to see that tapping the voice bubble started
        // playback.
        AppRun.await(() -> ReflectionHelpers.<MediaPlayer>getField(chat, "player").isPlaying());

        AppRun.click(chat, R.id.chat_video_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // As with the picture, one step lets the chooser start before its intent is looked up.
        AppRun.step();
        File clip = new File(chat.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        shadowOf(chat).receiveResult(startedForResult(chat, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // 23 items: the voice is followed by the video.
        AppRun.await(() -> messages(bubbles).getCount() == 23);
        CustomTextMessage video = (CustomTextMessage) ((Message) messages(bubbles).getItem(22)).getContent();
        assertEquals("4", video.mType);
        assertTrue(video.mUrl, video.mUrl.endsWith(".mp4"));
        // leaving the chat puts the audio route back
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) chat.getSystemService(Context.AUDIO_SERVICE)).getMode());
    }

    /**
     * Chat settings pin Bob's chat above a newer one, refuse an empty name, open the complaint
     * screen and delete the chat, whose history stays empty until Bob writes again.
     */
    @Test
    public void singleChatSettingsPinTheChatFirstRefuseAnEmptyNameOpenTheComplaintAndDeleteIt() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        UserAccount carol = friend("13900000003", "Carol");
        ChatActivity chat = openChat(bob, "hi");
        // Carol's message arrives after Bob's, so without the pin her chat would be the newer one.
        as(carol, () -> send(ConversationType.PRIVATE, me.user_id, text(carol, "later", "5")));
        AppRun.click(chat, R.id.title_setting_img);
        Activity settings = AppRun.next();
        AppRun.click(settings, R.id.single_chat_stick_img);
        AppRun.click(settings, R.id.tip_disturbing_img);
        // The no-disturb toggle is confirmed by the icon resource its image was last set from.
        AppRun.await(() -> shadowOf(((ImageView) settings.findViewById(R.id.tip_disturbing_img)).getDrawable())
                .getCreatedFromResId() == R.mipmap.icon_box_selected_img);
        AppRun.click(main, R.id.main_chat_tab);
        ListView list = chatList();
        // Bob's row must be the first row after the header, child 1, although Carol wrote later.
        AppRun.await(() -> row(list, "Carol") != null && row(list, "Bob") == list.getChildAt(1));

        AppRun.click(settings, R.id.single_chat_name_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        assertEquals(settings.getString(R.string.nameisnotempty), AppRun.toast());
        // The refused name dialog is dismissed so that the latest dialog later is the delete
        // confirmation.
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.click(settings, R.id.single_chat_complaint_layout);
        assertTrue(AppRun.next() instanceof ComplaintActivity);
        AppRun.click(settings, R.id.single_chat_delete_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        // Deleting closes both the settings and the chat beneath it.
        AppRun.await(() -> settings.isFinishing() && chat.isFinishing());
        AppRun.click(main, R.id.main_chat_tab);
        AppRun.await(() -> row(list, "Bob") == null && row(list, "Carol") != null);
        // the cleared history stays cleared when Bob writes again
        as(bob, () -> send(ConversationType.PRIVATE, me.user_id, text(bob, "again", "5")));
        AppRun.await(() -> row(list, "Bob") != null);
        // Only the new message is in my history with Bob; the deleted ones did not come back.
        assertEquals(Arrays.asList("again"), history(ConversationType.PRIVATE, bob.user_id).stream()
                .map(m -> ((CustomTextMessage) m.getContent()).content).collect(Collectors.toList()));
    }

    /**
     * A group made from the plus menu with one picked friend reaches that friend and shows in my
     * contact group list.
     */
    @Test
    public void groupChatIsCreatedFromThePlusMenuWithAPickedFriendAndListed() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        ClFragment.mContext.getView().findViewById(R.id.title_add_img).performClick();
        tapInPopup(R.id.more_group_tv);
        Activity select = AppRun.next();
        ListView friends = ((PullToRefreshListView) select.findViewById(R.id.listview)).getRefreshableView();
        // Adding with nobody ticked is refused with a toast and does not close the picker.
        AppRun.click(select, R.id.select_add_btn);
        assertEquals(select.getString(R.string.addselect_tip), AppRun.toast());
        AppRun.await(() -> friends.getChildCount() > 1);
        // Child 1 is the first row after the header; Bob is my only friend here.
        friends.performItemClick(friends.getChildAt(1), 1, 0);
        AppRun.click(select, R.id.select_add_btn);
        AppRun.await(select::isFinishing);
        // As Bob, waits for a group conversation whose latest message is a notification with tag
        // "2".
        as(bob, () -> AppRun.await(() -> conversations().stream().anyMatch(c -> c.getConversationType() == ConversationType.GROUP
                && "2".equals(((CustomNotificationMessage) c.getLatestMessage()).mTag))));

        AppRun.click(main, R.id.main_contact_tab);
        ContactFragment.mContext.getView().findViewById(R.id.title_tuanxunlu_img).performClick();
        tapInPopup(R.id.contact_group_tv);
        Activity groups = AppRun.next();
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.contact_friend_listview)).getRefreshableView();
        AppRun.await(() -> groupList.getChildCount() > 1);
        // The new group's listed name ends with the R.string.new_group text.
        assertTrue(((TextView) groupList.getChildAt(1).findViewById(R.id.item_contact_name_tv)).getText().toString()
                .endsWith(main.getString(R.string.new_group)));
        groupList.performItemClick(groupList.getChildAt(1), 1, 0);
        assertTrue(AppRun.next() instanceof GroupChatActivity);
    }

    /**
     * With the app marked as in the background, Bob's message raises a notification while the open
     * chat still adds it; Bob's recall then removes it from the chat.
     */
    @Test
    public void incomingMessagesNotifyInTheBackgroundAndUpdateTheOpenChat() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        ChatActivity chat = openChat(bob, "hi");
        ListView bubbles = bubbles(chat);
        // The process list is replaced by one entry for this app at background importance, which
        // the app reads to decide that it is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                chat.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ShadowActivityManager activities = shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE));
        activities.setProcesses(Collections.singletonList(process));
        // A one-element array carries Bob's sent message out of the lambda for the recall.
        Message[] second = new Message[1];
        as(bob, () -> second[0] = send(ConversationType.PRIVATE, me.user_id, text(bob, "again", "5")));
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1 and its text must name Bob.
        AppRun.await(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals("收到来自 Bob 的文字消息", shadowOf(notifications).getNotification(1).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two items: "hi" from opening the chat and the new "again".
        AppRun.await(() -> messages(bubbles).getCount() == 2);

        // The recall callback's result is not awaited; the adapter shrinking back to one is the
        // check.
        as(bob, () -> RongIMClient.getInstance().recallMessage(second[0], "", result(new ArrayList<>())));
        AppRun.await(() -> messages(bubbles).getCount() == 1);
    }

    /**
     * In a group of me, Bob and Carol, older history is paged in, typing "@" picks Bob from the
     * members, and the sent text reaches both of them.
     */
    @Test
    public void groupChatMessageReachesEveryMemberAndAtMentionsAPickedMember() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        UserAccount carol = friend("13900000003", "Carol");
        // The group is created and filled through Core calls, with me as its creator.
        GroupResultModel group = data(call(h -> core.addGroup(me.user_id, me.token, "Team", "0", h)));
        data(call(h -> core.addCrowdNumber(me.user_id, group.group_id, Arrays.asList(bob.user_id, carol.user_id), me.token, h)));
        as(bob, () -> {
            // 21 group messages from Bob, so pullOlderHistory can find 20 and then 21.
            for (int i = 0; i <= 20; i++) {
                send(ConversationType.GROUP, group.group_id, text(bob, "m" + i, "5"));
            }
        });
        Activity chat = openGroup("Team");
        // Waits for the title to carry the group's name, read once the group's data has loaded.
        AppRun.await(() -> ((TextView) chat.findViewById(R.id.title_tv)).getText().toString().startsWith("Team"));
        pullOlderHistory(chat);

        // Typing "@" opens the member picker.
        AppRun.type(chat, R.id.edittext_content, "@");
        Activity members = AppRun.next();
        ListView memberList = ((PullToRefreshListView) members.findViewById(R.id.listview)).getRefreshableView();
        // More than three children: the header plus the three members.
        AppRun.await(() -> memberList.getChildCount() > 3);
        // Starts at 1 to skip the header; each row's member sits in its tag under the
        // item_contact_layout key.
        for (int i = 1; i < memberList.getChildCount(); i++) {
            GroupResultModel member = (GroupResultModel) memberList.getChildAt(i).getTag(R.layout.item_contact_layout);
            if (member != null && bob.user_id.equals(member.user_id)) {
                memberList.performItemClick(memberList.getChildAt(i), i, 0);
            }
        }
        // Tapping a member finishes the picker at once.
        assertTrue(members.isFinishing());
        // Robolectric does not hand results back by itself, so the picker's result intent is
        // delivered to the chat by hand.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(members).getResultIntent());
        String typed = ((TextView) chat.findViewById(R.id.edittext_content)).getText().toString();
        // The picked member's name is now in the input field.
        assertTrue(typed, typed.contains("Bob"));
        AppRun.type(chat, R.id.edittext_content, typed + " welcome");
        AppRun.click(chat, R.id.send_btn);
        // Each member in turn is connected and must find the text ending in "welcome" in their
        // group history.
        for (UserAccount member : Arrays.asList(bob, carol)) {
            as(member, () -> AppRun.await(() -> history(ConversationType.GROUP, group.group_id).stream().anyMatch(m ->
                    m.getContent() instanceof CustomTextMessage && ((CustomTextMessage) m.getContent()).content.endsWith("welcome"))));
        }
    }

    @Test
    public void groupJoinRequestOfAMemberIsApprovedOrIgnoredByTheOwnerAndABurnGroupCountsDownWithItsAd() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        UserAccount carol = friend("13900000003", "Carol");
        // Bob owns this group and adds me; the setFreeInvite value is passed as the other calls
        // here pass it.
        GroupResultModel team = data(call(h -> core.addGroup(bob.user_id, bob.token, "Team", "0", h)));
        data(call(h -> core.addCrowdNumber(bob.user_id, team.group_id, Arrays.asList(me.user_id), bob.token, h)));
        data(call(h -> core.setFreeInvite(bob.user_id, team.group_id, "0", bob.token, h)));
        // Bob's message makes the group show up in my chat list.
        as(bob, () -> send(ConversationType.GROUP, team.group_id, text(bob, "hi", "5")));
        Activity chat = openGroup("Team");
        AppRun.click(chat, R.id.title_setting_img);
        Activity settings = AppRun.next();
        RecyclerView grid = (RecyclerView) settings.findViewById(R.id.rv_group_member);
        // Three cells in the member grid; the third is the one whose tap opens the friend picker
        // here.
        AppRun.await(() -> grid.getChildCount() == 3);
        grid.getChildAt(2).performClick();
        pickFriend(AppRun.next(), carol);
        // As Bob, waits for a notification in the group naming Carol as its bg_operation_id.
        as(bob, () -> AppRun.await(() -> history(ConversationType.GROUP, team.group_id).stream().anyMatch(m -> m.getContent()
                instanceof CustomNotificationMessage && carol.user_id.equals(((CustomNotificationMessage) m.getContent()).bg_operation_id))));
        chat.finish();
        // Bob hands the group over to me: as its new owner I keep its chat
        as(bob, () -> {
            // Ownership changes on the server first; the notice with tag "3" then tells the
            // group's clients.
            data(call(h -> core.changOwner(bob.user_id, team.group_id, me.user_id, bob.token, h)));
            CustomNotificationMessage transfer = new CustomNotificationMessage();
            transfer.target_id = team.group_id;
            transfer.operation_id = bob.user_id;
            transfer.bg_operation_id = me.user_id;
            transfer.mTag = "3";
            send(ConversationType.GROUP, team.group_id, transfer);
        });
        // Waits until the notice with tag "3" is in my own history of the group.
        AppRun.await(() -> history(ConversationType.GROUP, team.group_id).stream().anyMatch(m -> m.getContent()
                instanceof CustomNotificationMessage && "3".equals(((CustomNotificationMessage) m.getContent()).mTag)));
        // A few steps let the app react to the notice before its effect is checked.
        for (int i = 0; i < 5; i++) {
            AppRun.step();
        }
        // More than one message and a listed conversation show that my chat of the group was kept.
        assertTrue(history(ConversationType.GROUP, team.group_id).size() > 1);
        assertTrue(conversations().stream().anyMatch(c -> team.group_id.equals(c.getTargetId())));

        // Dave is signed up but not made my friend.
        UserAccount dave = ServerCalls.signUp("13900000004");
        GroupResultModel mine = data(call(h -> core.addGroup(me.user_id, me.token, "Mine", "0", h)));
        data(call(h -> core.addCrowdNumber(me.user_id, mine.group_id, Arrays.asList(bob.user_id), me.token, h)));
        data(call(h -> core.setFreeInvite(me.user_id, mine.group_id, "0", me.token, h)));
        as(bob, () -> {
            // Two join requests in my group, asked by Bob for Carol and for Dave, with me as
            // owner.
            for (UserAccount asked : Arrays.asList(carol, dave)) {
                CustomNotificationMessage request = new CustomNotificationMessage();
                request.target_id = mine.group_id;
                request.operation_id = bob.user_id;
                request.bg_operation_id = asked.user_id;
                request.ower_id = me.user_id;
                request.mTag = "5";
                send(ConversationType.GROUP, mine.group_id, request);
            }
        });
        Activity owner = openGroup("Mine");
        ListView rows = bubbles(owner);
        // Both requests show as rows with a visible tip layout.
        AppRun.await(() -> requests(rows).size() == 2);
        // The second shown request is ignored with its tip_hulue_tv view.
        requests(rows).get(1).findViewById(R.id.tip_hulue_tv).performClick();
        AppRun.await(() -> requests(rows).size() == 1);
        // The remaining one is approved; the member list afterwards shows it was Carol's, since
        // Dave is not added.
        requests(rows).get(0).findViewById(R.id.tip_agree_tv).performClick();
        AppRun.await(() -> requests(rows).isEmpty());
        // Members in the order the server lists them: me, Bob, then Carol.
        assertEquals(Arrays.asList(me.user_id, bob.user_id, carol.user_id), ServerCalls.<List<GroupResultModel>>data(call(h ->
                core.getCrowdNumberList(me.user_id, me.token, mine.group_id, h))).stream().map(m -> m.user_id).collect(Collectors.toList()));
        owner.finish();

        // An advert is put straight into the server's store for the burn group to show.
        ServerCalls.server.store().addAdvert("Shop", "", "https://shop.example/sale", "http://127.0.0.1:1/ad.png", "Sale", "Half price");
        // This group is created with "8" where the other groups pass "0".
        GroupResultModel flash = data(call(h -> core.addGroup(me.user_id, me.token, "Flash", "8", h)));
        data(call(h -> core.addCrowdNumber(me.user_id, flash.group_id, Arrays.asList(bob.user_id), me.token, h)));
        as(bob, () -> send(ConversationType.GROUP, flash.group_id, text(bob, "quick", "5")));
        Activity burn = openGroup("Flash");
        // The countdown text must match "0[1-7]", that is from 01 to 07, while the ad image is
        // shown.
        AppRun.await(() -> burn.findViewById(R.id.adv_img).isShown() && text(burn, R.id.time_sec_tv).matches("0[1-7]"));
        AppRun.click(burn, R.id.adv_img);
        // Tapping the ad opens an activity whose "url" extra is the advert's link.
        assertEquals("https://shop.example/sale", AppRun.next().getIntent().getStringExtra("url"));
        // The burn group's chat closes by itself when its countdown ends.
        AppRun.await(burn::isFinishing);

        // alone in my group, I add Bob from the prompt: as the owner, with no request
        GroupResultModel duo = data(call(h -> core.addGroup(me.user_id, me.token, "Duo", "0", h)));
        // Duo has only me as member; sending as me, still connected, makes it appear in my chat
        // list.
        data(call(h -> core.setFreeInvite(me.user_id, duo.group_id, "0", me.token, h)));
        send(ConversationType.GROUP, duo.group_id, text(me, "hello", "5"));
        AppRun.click(main, R.id.main_chat_tab);
        Activity alone = openGroup("Duo");
        AppRun.await(() -> alone.findViewById(R.id.add_friend_tv).isShown());
        AppRun.click(alone, R.id.add_friend_tv);
        pickFriend(AppRun.next(), bob);
        // Bob is a member straight away, with no request to approve.
        assertEquals(Arrays.asList(me.user_id, bob.user_id), ServerCalls.<List<GroupResultModel>>data(call(h ->
                core.getCrowdNumberList(me.user_id, me.token, duo.group_id, h))).stream().map(m -> m.user_id).collect(Collectors.toList()));
    }

    /** The group's chat, opened from the chat list. */
    private Activity openGroup(String name) throws Exception {
        // Waits for the row, taps it as a user would, and returns the activity that the tap
        // started.
        ListView list = chatList();
        AppRun.await(() -> row(list, name) != null);
        list.performItemClick(row(list, name), 1, 0);
        return AppRun.next();
    }

    /** Ticks this one of my two friends in the friend picker and adds them. */
    private static void pickFriend(Activity select, UserAccount friend) throws Exception {
        ListView friends = ((PullToRefreshListView) select.findViewById(R.id.listview)).getRefreshableView();
        // More than two children: the header plus both friends.
        AppRun.await(() -> friends.getChildCount() > 2);
        // With exactly two friends, if child 1's tag is not this friend, child 2 must be.
        int row = ((FriendModel) friends.getChildAt(1).getTag(R.layout.item_contact_layout)).friend_id.equals(friend.user_id) ? 1 : 2;
        friends.performItemClick(friends.getChildAt(row), row, 0);
        AppRun.click(select, R.id.select_add_btn);
        // The picker closes itself once the pick is added.
        AppRun.await(select::isFinishing);
    }

    /** The shown join requests of a group chat. */
    private static List<View> requests(ListView rows) {
        // Only attached children are scanned, so requests scrolled out of view are not counted.
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View tip = rows.getChildAt(i).findViewById(R.id.tip_layout);
            // Rows without a tip layout, or with a hidden one, are not requests.
            if (tip != null && tip.isShown()) {
                shown.add(rows.getChildAt(i));
            }
        }
        return shown;
    }

    @Test
    public void groupSettingsChangeTheGroupRemoveAMemberTransferLeaveAndDissolveWithNoticesToTheOthers() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        UserAccount carol = friend("13900000003", "Carol");
        GroupResultModel group = data(call(h -> core.addGroup(me.user_id, me.token, "Team", "0", h)));
        data(call(h -> core.addCrowdNumber(me.user_id, group.group_id, Arrays.asList(bob.user_id, carol.user_id), me.token, h)));
        as(bob, () -> send(ConversationType.GROUP, group.group_id, text(bob, "hi all", "5")));
        Activity chat = openGroup("Team");
        AppRun.click(chat, R.id.title_setting_img);
        Activity settings = AppRun.next();
        AppRun.click(settings, R.id.rl_group_name);
        // Saving with nothing typed is refused with a toast.
        inDialog(R.id.tv_save, null);
        assertEquals(settings.getString(R.string.nameisnotempty), AppRun.toast());
        // This and the next two dialogs fill the name or the note field and save.
        inDialog(R.id.tv_save, "Crew");
        AppRun.click(settings, R.id.tv_group_note);
        inDialog(R.id.tv_save, "Be kind");
        AppRun.click(settings, R.id.rl_nick);
        inDialog(R.id.tv_save, "Boss");
        AppRun.click(settings, R.id.iv_top);
        AppRun.click(settings, R.id.iv_no_disturb);
        // External storage is pointed at the grandparent of the avatar path, so the app's avatar
        // files fall inside the storage the test writes to.
        ShadowEnvironment.setExternalStorageDirectory(new File(GroupChatSetActivity.IMAGE_HEAD_FILE_PATH).getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The app checks that storage is mounted before writing there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.click(settings, R.id.rl_avatar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.step();
        File picked = new File(Environment.getExternalStorageDirectory(), "youyou/picked.png");
        picked.getParentFile().mkdirs();
        // A 300 by 300 image stands in for the picked picture.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picked);
        // The picture comes back as a content Uri from the app's own FileProvider authority.
        shadowOf(settings).receiveResult(startedForResult(settings, Intent.ACTION_CHOOSER), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(settings, GroupChatSetActivity.FILE_PROVIDER_AUTHORITY, picked)));
        // Receiving the picture makes the settings start a crop, whose output path is read from
        // its intent.
        Intent crop = startedForResult(settings, "com.android.camera.action.CROP");
        // The cropped 250 by 250 image is written at the crop's output path under the storage
        // directory.
        ImageIO.write(new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB), "png", new File(Environment.getExternalStorageDirectory(),
                crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView avatar = (ImageView) settings.findViewById(R.id.rl_avatar_img);
        // The avatar must no longer be the default head image.
        AppRun.await(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.img_me_head_bg);
        // All five changes must show together: the three texts and the two selected toggles.
        AppRun.await(() -> Arrays.asList("Crew", "Be kind", "Boss").equals(Arrays.asList(text(settings, R.id.group_name_tv),
                text(settings, R.id.tv_group_note), text(settings, R.id.group_nickname_tv)))
                && settings.findViewById(R.id.iv_top).isSelected() && settings.findViewById(R.id.iv_no_disturb).isSelected());

        AppRun.click(settings, R.id.tv_edit);
        RecyclerView grid = (RecyclerView) settings.findViewById(R.id.rv_group_member);
        // In edit mode the grid has four cells; only the first three are checked for Carol.
        AppRun.await(() -> grid.getChildCount() == 4);
        for (int i = 0; i < 3; i++) {
            if ("Carol".equals(((TextView) grid.getChildAt(i).findViewById(R.id.iv_name)).getText().toString())) {
                grid.getChildAt(i).findViewById(R.id.iv_delete).performClick();
            }
        }
        // The removal is confirmed in its dialog, after which the grid has three cells.
        inDialog(R.id.tv_save, null);
        AppRun.await(() -> grid.getChildCount() == 3);

        AppRun.click(settings, R.id.tv_delete);
        // Confirming tv_delete as owner opens the manage screen here.
        inDialog(R.id.tv_save, null);
        Activity manage = AppRun.next();
        AppRun.click(manage, R.id.iv_check);
        // Waits for the check view to show as selected.
        AppRun.await(() -> manage.findViewById(R.id.iv_check).isSelected());
        AppRun.click(manage, R.id.rl_transfer);
        Activity transfer = AppRun.next();
        ListView members = ((PullToRefreshListView) transfer.findViewById(R.id.listview)).getRefreshableView();
        AppRun.await(() -> members.getChildCount() > 2);
        // Members here are tagged under the item_zu_layout key; with two members besides me, Bob
        // is child 1 or 2.
        int bobRow = bob.user_id.equals(((GroupResultModel) members.getChildAt(1).getTag(R.layout.item_zu_layout)).user_id) ? 1 : 2;
        members.performItemClick(members.getChildAt(bobRow), bobRow, 0);
        inDialog(R.id.tv_save, null);
        AppRun.await(transfer::isFinishing);
        // As Bob, waits until the group history holds notifications with tags "6", "2" and "3".
        as(bob, () -> AppRun.await(() -> history(ConversationType.GROUP, group.group_id).stream()
                .map(m -> m.getContent() instanceof CustomNotificationMessage ? ((CustomNotificationMessage) m.getContent()).mTag : "")
                .collect(Collectors.toList()).containsAll(Arrays.asList("6", "2", "3"))));
        settings.finish();
        AppRun.click(chat, R.id.title_setting_img);
        Activity again = AppRun.next();
        // Now that Bob is owner, the manager row is hidden for me.
        AppRun.await(() -> !again.findViewById(R.id.rl_group_manager).isShown());
        AppRun.click(again, R.id.tv_delete);
        inDialog(R.id.tv_save, null);
        // Leaving closes both the settings and the chat.
        AppRun.await(() -> again.isFinishing() && chat.isFinishing());
        data(call(h -> core.addGroup(me.user_id, me.token, "Solo", "0", h)));
        AppRun.click(main, R.id.main_contact_tab);
        ContactFragment.mContext.getView().findViewById(R.id.title_tuanxunlu_img).performClick();
        tapInPopup(R.id.contact_group_tv);
        Activity groups = AppRun.next();
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.contact_friend_listview)).getRefreshableView();
        // Waits for three children and opens child 1, the first row after the header.
        AppRun.await(() -> groupList.getChildCount() == 3);
        groupList.performItemClick(groupList.getChildAt(1), 1, 0);
        Activity solo = AppRun.next();
        AppRun.click(solo, R.id.title_setting_img);
        Activity soloSettings = AppRun.next();
        AppRun.await(() -> "Solo".equals(text(soloSettings, R.id.group_name_tv)));
        AppRun.click(soloSettings, R.id.tv_delete);
        inDialog(R.id.tv_save, null);
        AppRun.await(() -> soloSettings.isFinishing() && solo.isFinishing());
        // After dissolving Solo, the server lists no groups for me.
        assertTrue(ServerCalls.<List<?>>data(call(h -> core.getCrowdList(me.user_id, me.token, h))).isEmpty());
        // Team is left with Bob alone: Carol removed, me gone.
        assertEquals(Arrays.asList(bob.user_id), ServerCalls.<List<GroupResultModel>>data(call(h -> core.getCrowdNumberList(
                bob.user_id, bob.token, group.group_id, h))).stream().map(m -> m.user_id).collect(Collectors.toList()));
    }

    /**
     * A mass message to Bob, picked in the friends tab, and to a friend set holding Carol, picked
     * in the sets tab, reaches both.
     */
    @Test
    public void massMessageReachesTheFriendAndTheFriendSetPickedInItsTabs() throws Exception {
        UserAccount bob = friend("13900000002", "Bob");
        UserAccount carol = friend("13900000003", "Carol");
        // A friend set named "Work" is made and Carol put in it; the list call asks for page "1"
        // of up to "20" sets.
        data(call(h -> core.addFriendGroup(me.user_id, me.token, "Work", h)));
        List<GroupModel> sets = data(call(h -> core.getFriendGroupList(me.user_id, me.token, "20", "1", h)));
        data(call(h -> core.addGroupNumber(me.user_id, me.token, sets.get(0).set_id, Arrays.asList(carol.user_id), h)));
        ClFragment.mContext.getView().findViewById(R.id.title_add_img).performClick();
        tapInPopup(R.id.more_mass_tv);
        MassMsgOneActivity pick = (MassMsgOneActivity) AppRun.next();
        // Going on with nobody picked is refused with a toast.
        AppRun.click(pick, R.id.next_btn);
        assertEquals(pick.getString(R.string.sxr), AppRun.toast());
        ViewPager pager = (ViewPager) pick.findViewById(R.id.pager);
        // The pager's first page holds the friends list.
        ListView friends = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.listview)).getRefreshableView();
        AppRun.await(() -> friends.getChildCount() > 2);
        int bobRow = ((FriendModel) friends.getChildAt(1).getTag(R.layout.item_contact_layout)).friend_id.equals(bob.user_id) ? 1 : 2;
        friends.performItemClick(friends.getChildAt(bobRow), bobRow, 0);
        AppRun.click(pick, R.id.mass_zu_layout);
        // The second page holds the friend sets; its child 1 is the only set.
        ListView zu = ((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.listview)).getRefreshableView();
        AppRun.await(() -> zu.getChildCount() > 1);
        zu.performItemClick(zu.getChildAt(1), 1, 0);
        // Two entries: Bob and the set.
        AppRun.await(() -> pick.selectList.size() == 2);
        AppRun.click(pick, R.id.next_btn);
        Activity mass = AppRun.next();
        AppRun.type(mass, R.id.edittext_content, "to all");
        AppRun.click(mass, R.id.send_btn);
        // The mass screen shows its own sent message once.
        AppRun.await(() -> messages(bubbles(mass)).getCount() == 1);
        for (UserAccount member : Arrays.asList(bob, carol)) {
            // Each recipient gets it as a private message from me.
            as(member, () -> AppRun.await(() -> history(ConversationType.PRIVATE, me.user_id).stream().anyMatch(m ->
                    "to all".equals(((CustomTextMessage) m.getContent()).content))));
        }
    }

    /** Bob's message in my chat list, opened as a user taps it. */
    private ChatActivity openChat(UserAccount from, String text) throws Exception {
        // The sender's message makes the conversation appear in my list with their nickname as its
        // title.
        as(from, () -> send(ConversationType.PRIVATE, me.user_id, text(from, text, "5")));
        ListView list = chatList();
        AppRun.await(() -> row(list, from.nickname) != null);
        list.performItemClick(row(list, from.nickname), 1, 0);
        ChatActivity chat = (ChatActivity) AppRun.next();
        // Returns only once a message row beside the header is shown.
        AppRun.await(() -> bubbles(chat).getChildCount() > 1);
        return chat;
    }

    /**
     * The chat shows the newest 20 of 21 burning messages m0 to m20; pulled down from its top, as a finger
     * does, it shows m0 too. Tapped at the top of the screen, the list's header scrolled off, m4 shows its text.
     */
    private static void pullOlderHistory(Activity chat) throws Exception {
        ListView bubbles = bubbles(chat);
        // The first page holds 20 of the 21 messages, m1 to m20.
        AppRun.await(() -> messages(bubbles).getCount() == 20);
        // The pull only starts when the list is scrolled to its top.
        bubbles.setSelection(0);
        AppRun.step();
        // Each pair is an action and a y position: down at 10, moves to 40, 50 and 400, up at 400,
        // a pull of 390 pixels at x 10.
        for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 50 },
                { MotionEvent.ACTION_MOVE, 400 },
                { MotionEvent.ACTION_UP, 400 } }) {
            chat.findViewById(R.id.listview_chat).dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
        }
        // The pull loads the one older message.
        AppRun.await(() -> messages(bubbles).getCount() == 21);
        assertEquals("m0", ((CustomTextMessage) ((Message) messages(bubbles).getItem(0)).getContent()).content);
        bubbles.setSelection(5);
        AppRun.step();
        // Position 5 is adapter item 4, so child 0 of the list is the bubble for m4.
        assertEquals(5, bubbles.getFirstVisiblePosition());
        View top = bubble(bubbles, 5);
        top.findViewById(R.id.left_layout).performClick();
        assertEquals("m4", ((TextView) top.findViewById(R.id.item_chat_content_left_tv)).getText().toString());
    }

    /** Types the text (if any) into the latest dialog's field and taps the view with this id. */
    private static void inDialog(int id, String text) throws Exception {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // With null nothing is typed, for dialogs that only confirm or to test an empty name; the
        // field is the name field when the dialog has one, otherwise the note field.
        if (text != null) {
            ((TextView) dialog.findViewById(dialog.findViewById(R.id.et_groupname) != null ? R.id.et_groupname : R.id.et_groupnote)).setText(text);
        }
        dialog.findViewById(id).performClick();
        // The step lets the app handle the tap before the caller checks its result.
        AppRun.step();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest intent with this action that the activity started for a result. */
    private static Intent startedForResult(Activity activity, String action) {
        // Each call takes the next entry from the shadow's queue, so entries before the match are
        // discarded and later calls see only what remains.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
            if (action.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        // Fails when the queue runs out without this action.
        throw new AssertionError("not started: " + action);
    }

    /** Taps the view with this id in the latest popup window. */
    private static void tapInPopup(int id) {
        // Robolectric keeps the latest shown popup on the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The chat screen's messages, without the list's header and footer. */
    private static ListAdapter messages(ListView bubbles) {
        // The list wraps its adapter for the header and footer; the wrapped one counts only
        // messages, so index 0 is the oldest shown message.
        return ((HeaderViewListAdapter) bubbles.getAdapter()).getWrappedAdapter();
    }

    /** The shown row of this list position (the header is position 0), or null. */
    private static View bubble(ListView bubbles, int position) {
        // Turns a list position into a child index: with first visible position 5, position 5 is
        // child 0; a position off screen gives null.
        return bubbles.getChildAt(position - bubbles.getFirstVisiblePosition());
    }

    private static ListView bubbles(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.listview_chat)).getRefreshableView();
    }

    /** The connected user's messages with the target, newest first. */
    private static List<Message> history(ConversationType type, String targetId) throws Exception {
        List<List<Message>> got = new ArrayList<>();
        // Asks for at most 20 messages starting from the newest, so the oldest of a longer history
        // is not in the list.
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 20, result(got));
        // The list is filled only by the success callback.
        AppRun.await(() -> !got.isEmpty());
        return got.get(0);
    }

    private static List<Conversation> conversations() throws Exception {
        List<List<Conversation>> got = new ArrayList<>();
        RongIMClient.getInstance().getConversationList(result(got));
        AppRun.await(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Collects a result into the list on success; errors add nothing, so a waiting caller sees no
     * result.
     */
    private static <T> RongIMClient.ResultCallback<T> result(List<T> into) {
        return new RongIMClient.ResultCallback<T>() {
            public void onSuccess(T t) {
                into.add(t);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        };
    }

    /** The conversation list of the chat tab. */
    private ListView chatList() {
        // The chat tab's fragment is reached through its static context.
        return ((PullToRefreshListView) ClFragment.mContext.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The shown row whose title is this text, or null. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a title view, such as the header, are skipped.
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.chat_item_title_tv);
            if (tv != null && title.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A new user with this nickname who has become my friend. */
    private UserAccount friend(String mobile, String nickname) throws Exception {
        // The nickname set here is local; submitInfo sets it on the server.
        UserAccount user = ServerCalls.signUp(mobile);
        user.nickname = nickname;
        data(call(h -> core.submitInfo(user.user_id, nickname, "2", "", "", h)));
        data(call(h -> core.friendInvite(user.user_id, user.token, me.user_id, "", h)));
        data(call(h -> core.addFriend(me.user_id, me.token, user.user_id, h)));
        return user;
    }

    /**
     * Lets the lambdas given to as() throw checked exceptions.
     */
    interface Act {
        void run() throws Exception;
    }

    /** Connects the IM client as this user, acts, and connects it as me again. */
    private void as(UserAccount user, Act act) throws Exception {
        // as() always ends connected as me, so an as() inside another would return to me before
        // the outer act finishes.
        connect(user);
        act.run();
        // One step lets the act's messages go out before the connection changes.
        AppRun.step();
        connect(me);
    }

    private void connect(UserAccount user) throws Exception {
        // Each user's IM token comes from Core with that user's own token.
        String token = ServerCalls.<RongTokenModel>data(call(h -> core.getRongToken(user.token, user.user_id, "", "", h))).token;
        boolean[] done = new boolean[1];
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
                // Only success sets the flag; a wrong token or an error leaves the wait
                // unsatisfied.
                done[0] = true;
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppRun.await(() -> done[0]);
    }

    /** Sends as the connected user and waits for the relay's copy. */
    static Message send(ConversationType type, String targetId, MessageContent content) throws Exception {
        Message[] sent = new Message[1];
        // Goes through whoever is connected: a friend inside as(), me otherwise.
        RongIMClient.getInstance().sendMessage(type, targetId, content, "", "", new IRongCallback.ISendMessageCallback() {
            public void onAttached(Message message) {
            }

            public void onSuccess(Message message) {
                // The message from the success callback is the one returned, carrying its sent
                // time.
                sent[0] = message;
            }

            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
        AppRun.await(() -> sent[0] != null);
        return sent[0];
    }

    /** A text as the chat screen sends it, burning burntime seconds after it is read. */
    static CustomTextMessage text(UserAccount from, String content, String burntime) {
        CustomTextMessage message = new CustomTextMessage();
        // mType "1" is the type these texts are sent with, the one the chat screen's texts are
        // compared to.
        message.mType = "1";
        message.content = content;
        message.burntime = burntime;
        message.burneffect = "";
        // Not a voice, so the voice length is "0".
        message.voice_time = "0";
        // The sender's id and nickname travel in the message, from which the receiving chat list
        // takes its row title.
        message.setUserInfo(new UserInfo(from.user_id, from.nickname, Uri.parse("")));
        return message;
    }
}
