/*
 * Robolectric tests that run the app's contacts and friends screens end to end against a local
 * server that is started and stopped around each test. Other users are signed up on that server
 * and act through core calls, while the phone's contacts come from the PhoneBook provider, which
 * is fed from a static list. Tests find rows by their visible text, which the helpers get by
 * redrawing adapter views and walking their text views. signedIn must run before invite, befriend
 * or contactsTab, since these read the signed-in account and the main activity it sets.
 */
package com.fenrinor.youyou.ui;

import static com.fenrinor.youyou.AppRun.await;
import static com.fenrinor.youyou.AppRun.click;
import static com.fenrinor.youyou.AppRun.next;
import static com.fenrinor.youyou.AppRun.step;
import static com.fenrinor.youyou.AppRun.toast;
import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static com.fenrinor.youyou.http.ServerCalls.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.fragment.ContactFragment;
import com.fenrinor.youyou.fragment.MeFrgment;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.manager.LoginManager;
import com.fenrinor.youyou.model.FriendModel;
import com.fenrinor.youyou.model.RongTokenModel;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.dialog.AddFriendDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The contacts and friends jobs, from the start as a person runs them: the contacts tab, adding a
 * friend by search, phone contacts, new friends, someone's profile, friend settings, the privacy
 * lists and friend sets. Other users act through Core; the phone's contacts come from PhoneBook.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	/**
	 * The signed-in account, set by signedIn; invite and befriend use its user_id and token.
	 */
	private UserAccount me;
	/**
	 * Main activity from signedIn; contactsTab and the me-tab test click its tabs.
	 */
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		ServerCalls.start();
		AppRun.reset();
		// PhoneBook entries are static, so they are cleared here or contacts added in one test
		// would still be served in the next.
		PhoneBook.entries.clear();
		// Registers PhoneBook under the contacts authority so the app's contacts queries reach it;
		// the READ_CONTACTS grant lets the app's permission check pass.
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@After
	public void stopServer() {
		ServerCalls.stop();
	}

	@Test
	public void contactsTabPagesFriendsShowsTheBadgeOffersPhoneContactsAndOpensTheMenu() throws Exception {
		// Eve is signed up but is not a friend, and her phone-book number carries a +86 prefix and
		// spaces, yet she is expected to be offered by her nickname with the contact name Eve.
		UserAccount eve = ServerCalls.signUp("13900000131");
		PhoneBook.entries.add(new String[] { "Eve", "+86 139 0000 0131" });
		signedIn("13900000101");
		// 21 friends, mobiles 13900000200 to 13900000220 via the %02d pattern, so the first page
		// shows 20 and pulling up loads the 21st.
		for (int i = 0; i < 21; i++) {
			befriend(String.format("139000002%02d", i));
		}
		// One pending request, so both the main tab badge and the new-friend count read 1.
		invite("13900000130");
		View tab = contactsTab();
		AdapterView<?> friends = tab.findViewById(R.id.contact_friend_listview);
		await(() -> friends.getAdapter().getCount() == 20);
		pullUp(tab.findViewById(R.id.zixun_myScroll));
		await(() -> friends.getAdapter().getCount() == 21);
		// The side index has a single letter, Y, because every friend keeps a default nickname
		// that files under Y.
		assertEquals("Y", ((AdapterView<?>) tab.findViewById(R.id.contact_right_friend_listview)).getAdapter().getItem(0));
		assertEquals("1", ((TextView) main.findViewById(R.id.main_contact_count_tv)).getText().toString());
		assertEquals("1", ((TextView) tab.findViewById(R.id.contact_new_friend_count_tv)).getText().toString());

		AdapterView<?> offered = tab.findViewById(R.id.contact_add_friend_listview);
		await(() -> position(offered, eve.nickname) >= 0);
		assertTrue(texts(row(offered, eve.nickname)).contains(main.getString(R.string.phone_contact) + "：Eve"));
		// Tapping add swaps the icon to bg_ddz_img, and deleting Eve, the only offer, hides the
		// whole offer layout.
		row(offered, eve.nickname).findViewById(R.id.item_add_contact_img).performClick();
		await(() -> imageOf(row(offered, eve.nickname), R.id.item_add_contact_img) == R.mipmap.bg_ddz_img);
		row(offered, eve.nickname).findViewById(R.id.item_add_delete_img).performClick();
		await(() -> tab.findViewById(R.id.contact_add_layout).getVisibility() == View.GONE);

		// The title icon opens a popup, and its contact_zu_tv entry opens the friend-sets screen.
		tab.findViewById(R.id.title_tuanxunlu_img).performClick();
		popup().findViewById(R.id.contact_zu_tv).performClick();
		assertTrue(next() instanceof ZuActivity);
	}

	@Test
	public void addFriendFindsByPhoneOrYyIdAndAsksForTheOtherWhenRequired() throws Exception {
		signedIn("13900000301");
		UserAccount open = ServerCalls.signUp("13900000302");
		UserAccount asks = ServerCalls.signUp("13900000303");
		// asks gets privacy settings on the server, and later in this test searching by asks's
		// uuid prompts for the phone number before the profile opens.
		data(call(h -> core.setPrivacy(asks.user_id, asks.token, 1, 1, 1, 1, h)));
		contactsTab().findViewById(R.id.contact_add_friend_layout).performClick();
		Activity search = next();
		// A blank query shows add_friend_tip as a toast and opens nothing.
		search(search, " ");
		assertEquals(search.getString(R.string.add_friend_tip), toast());

		// Searching by mobile opens the profile at once, and add then shows wait_add.
		search(search, open.mobile);
		Activity profile = next();
		await(() -> AppRun.texts(profile).contains(open.nickname));
		click(profile, R.id.other_info_add_btn);
		await(() -> AppRun.texts(profile).contains(profile.getString(R.string.wait_add)));

		search(search, asks.uuid);
		// A wrong number gets an error toast and the search screen stays; the right one opens
		// asks's profile by user_id and finishes the search screen.
		answer(search.getString(R.string.input_user_phone), "13900000399");
		await(() -> "YY号或手机号不正确".equals(toast()));
		search(search, asks.uuid);
		answer(search.getString(R.string.input_user_phone), asks.mobile);
		Activity found = next();
		assertEquals(asks.user_id, found.getIntent().getStringExtra("user_id"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void phoneContactsListRegisteredContactsAndInviteOne() throws Exception {
		signedIn("13900000401");
		UserAccount bob = befriend("13900000402");
		// Eve and Yan are registered but not friends, and Bob is already a friend.
		UserAccount eve = named("13900000403", "Eve");
		UserAccount yan = named("13900000404", "Yan");
		contactsTab().findViewById(R.id.contact_add_friend_layout).performClick();
		Activity search = next();
		click(search, R.id.add_phone_layout);
		Activity empty = next();
		// With no phone contacts, tip_tv is visible.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tip_tv).getVisibility());

		PhoneBook.entries.add(new String[] { "Bob", bob.mobile });
		PhoneBook.entries.add(new String[] { "Eve", "139 0000 0403" });
		// Nobody's number belongs to no user, so only 3 of the 4 entries are listed, and Eve's
		// spaced number still matches her mobile.
		PhoneBook.entries.add(new String[] { "Nobody", "13900000499" });
		PhoneBook.entries.add(new String[] { "Yan", yan.mobile });
		click(search, R.id.add_phone_layout);
		Activity phones = next();
		AdapterView<?> list = phones.findViewById(R.id.contact_friend_listview);
		await(() -> list.getAdapter().getCount() == 3);
		// A-Z: each initial's header over all its contacts (Bob's default nickname 用户… files under Y)
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Each row is drawn by the adapter with no recycled view, and the header letter is
			// read only when its layout is visible.
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			rows.add((row.findViewById(R.id.item_contact_abc_layout).getVisibility() == View.VISIBLE
					? ((TextView) row.findViewById(R.id.item_contact_abc)).getText() + " " : "") + ((TextView) row.findViewById(R.id.item_contact_name_tv)).getText());
		}
		assertEquals(Arrays.asList("E Eve", "Y " + bob.nickname, "Yan"), rows);
		// Bob's row shows the contact name and added, since he is already a friend.
		assertTrue(texts(row(list, bob.nickname)).contains(phones.getString(R.string.phone_contact) + "：Bob"));
		assertTrue(texts(row(list, bob.nickname)).contains(phones.getString(R.string.added)));
		// Adding Eve swaps her icon, and tapping her row opens her profile with her user_id.
		row(list, eve.nickname).findViewById(R.id.item_add_contact_img).performClick();
		await(() -> imageOf(row(list, eve.nickname), R.id.item_add_contact_img) == R.mipmap.bg_ddz_img);
		tapRow(list, eve.nickname);
		assertEquals(eve.user_id, next().getIntent().getStringExtra("user_id"));
	}

	@Test
	public void newFriendsAcceptWithAFeedChoiceBlockAndIgnore() throws Exception {
		signedIn("13900000501");
		UserAccount bob = invite("13900000502");
		UserAccount carl = invite("13900000503");
		UserAccount dan = invite("13900000504");
		View tab = contactsTab();
		// Three invites, so the badge reads 3.
		await(() -> "3".equals(((TextView) main.findViewById(R.id.main_contact_count_tv)).getText().toString()));
		tab.findViewById(R.id.contact_new_friend_layout).performClick();
		Activity requests = next();
		AdapterView<?> list = requests.findViewById(R.id.contact_friend_listview);
		await(() -> list.getAdapter().getCount() == 3);

		// Dan is ignored through pop_hl_tv and Carl blocked through pop_pb_tv, and each choice
		// drops that row from the list.
		row(list, dan.nickname).findViewById(R.id.item_setting_img).performClick();
		popup().findViewById(R.id.pop_hl_tv).performClick();
		await(() -> list.getAdapter().getCount() == 2 && position(list, dan.nickname) < 0);
		row(list, carl.nickname).findViewById(R.id.item_setting_img).performClick();
		popup().findViewById(R.id.pop_pb_tv).performClick();
		await(() -> list.getAdapter().getCount() == 1 && position(list, carl.nickname) < 0);

		// Accepting Bob asks for a feed choice, and picking the update_dialog_gongkai_tv option
		// finishes the requests screen.
		row(list, bob.nickname).findViewById(R.id.item_friend_agree_tv).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_gongkai_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_gongkai_tv).performClick();
		await(requests::isFinishing);
		// On the server, Bob's first friend is now me, and my not-let list, queried with "1", has
		// one entry.
		List<FriendModel> bobsFriends = data(call(h -> core.getFriendList(bob.user_id, bob.token, "20", "1", "1", h)));
		assertEquals(me.user_id, bobsFriends.get(0).friend_id);
		assertEquals(1, ServerCalls.<List<?>>data(call(h -> core.getNotLetList(me.user_id, me.token, "1", h))).size());
	}

	@Test
	public void profileShowsFieldsByPrivacyAlbumAndPostsAndLeadsToChatAndSettings() throws Exception {
		signedIn("13900000601");
		UserAccount bob = befriend("13900000602");
		// Bob's info fields are sent with a code beside each; the assertions below show which are
		// visible to a friend and which are hidden.
		data(call(h -> core.updateInfo(bob.user_id, bob.token, "1", null, "Hi there", null, "Bob", "1990-01-01", "1",
				"Dev", "2", "Acme", "2", "bob@example.com", "3", "Uni", "3", "Town", "1", "Chess", "1", "2", h)));
		for (String photo : new String[] { "a.png", "b.png" }) {
			// Two album photos; only their count is checked, so the URLs need not load.
			data(call(h -> core.addAlbum(bob.user_id, "http://127.0.0.1:1/" + photo, bob.token, h)));
		}
		data(call(h -> core.publicUpdate(bob.user_id, bob.token, "Hello all", "first post", null, null, null, "1", "1",
				"0", "0", "10", null, null, h)));
		AdapterView<?> friends = contactsTab().findViewById(R.id.contact_friend_listview);
		await(() -> position(friends, "Bob") >= 0);
		tapRow(friends, "Bob");
		Activity profile = next();
		await(() -> AppRun.texts(profile).contains("Hello all"));
		// Opens the detail section so the info fields are drawn as text views.
		click(profile, R.id.other_info_layout);
		List<String> shown = AppRun.texts(profile);
		for (String text : new String[] { "Bob", profile.getString(R.string.female), "Hi there", "Dev", "Acme", "Uni",
				"bob@example.com" }) {
			assertTrue(text, shown.contains(text));
		}
		assertFalse(shown.contains("Chess") || shown.contains("Town") || shown.contains("1990-01-01"));
		assertEquals(2, ((AdapterView<?>) profile.findViewById(R.id.info_album_gridview)).getAdapter().getCount());

		click(profile, R.id.info_album_layout);
		Activity album = next();
		await(() -> ((AdapterView<?>) album.findViewById(R.id.album_gridview)).getAdapter().getCount() == 2);
		// On a friend's profile this button starts a chat; the started Intent is read directly for
		// its class and userid extra.
		click(profile, R.id.other_info_add_btn);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.user_id, chat.getStringExtra("userid"));
		// The title button opens friend settings for Bob's friend_id.
		click(profile, R.id.title_add_img);
		assertEquals(bob.user_id, next().getIntent().getStringExtra("friend_id"));
	}

	@Test
	public void friendSettingsSwitchFeedsBlockComplainAndDeleteWithANotice() throws Exception {
		signedIn("13900000701");
		UserAccount bob = befriend("13900000702");
		AdapterView<?> friends = contactsTab().findViewById(R.id.contact_friend_listview);
		await(() -> position(friends, bob.nickname) >= 0);
		tapRow(friends, bob.nickname);
		Activity profile = next();
		// The settings button is clicked only after it becomes visible.
		await(() -> profile.findViewById(R.id.title_add_img).getVisibility() == View.VISIBLE);
		click(profile, R.id.title_add_img);
		Activity settings = next();
		// Each privacy toggle shows icon_box_selected_img once the change is made.
		click(settings, R.id.not_let_layout);
		await(() -> imageOf(settings.getWindow().getDecorView(), R.id.not_let_img) == R.mipmap.icon_box_selected_img);
		click(settings, R.id.not_see_layout);
		await(() -> imageOf(settings.getWindow().getDecorView(), R.id.not_see_img) == R.mipmap.icon_box_selected_img);
		// Blocking is confirmed in a dialog and flips the button text to jiechu_pb, and the second
		// confirmed tap flips it back to pingbi.
		click(settings, R.id.pinebi_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(() -> AppRun.texts(settings).contains(settings.getString(R.string.jiechu_pb)));
		click(settings, R.id.pinebi_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(() -> AppRun.texts(settings).contains(settings.getString(R.string.pingbi)));
		click(settings, R.id.complaint_layout);
		assertTrue(next() instanceof ComplaintActivity);
		// Bob's IM token lets the test read Bob's IM messages from the local relay, once before
		// the delete and again after it.
		String imToken = ServerCalls.<RongTokenModel>data(call(h -> core.getRongToken(bob.token, bob.user_id, "", "", h))).token;
		fetchIm(imToken);

		click(settings, R.id.delete_btn);
		// Cancel keeps settings open, and sure finishes settings and the profile, shows cusse,
		// sends Bob a custom notice and empties his friend list on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_cancel_tv).performClick();
		assertFalse(settings.isFinishing());
		click(settings, R.id.delete_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(settings::isFinishing);
		assertEquals(settings.getString(R.string.cusse), toast());
		assertTrue(profile.isFinishing());
		await(() -> fetchIm(imToken).contains("RC:CustomNotificationMsg"));
		assertTrue(ServerCalls.<List<?>>data(call(h -> core.getFriendList(bob.user_id, bob.token, "20", "1", "1", h))).isEmpty());
	}

	@Test
	public void privacyListsShowEachKindAndRemoveInEditMode() throws Exception {
		signedIn("13900000801");
		UserAccount bob = befriend("13900000802");
		UserAccount carl = befriend("13900000803");
		UserAccount dan = befriend("13900000804");
		// Bob is blacklisted, and Carl and Dan get friendnostatus "1" and "2", so each shows on
		// one of the three privacy lists in the order of rows.
		data(call(h -> core.setBlack(me.user_id, me.token, bob.user_id, h)));
		data(call(h -> core.friendnostatus(me.user_id, me.token, carl.user_id, "1", h)));
		data(call(h -> core.friendnostatus(me.user_id, me.token, dan.user_id, "2", h)));
		click(main, R.id.main_me_tab);
		// The me tab is taken as fragment index 3 of the support fragment manager.
		MeFrgment meTab = (MeFrgment) main.getSupportFragmentManager().getFragments().get(3);
		meTab.getView().findViewById(R.id.main_setting_layout).performClick();
		Activity setting = next();
		click(setting, R.id.main_private_layout);
		Activity privacy = next();
		int[] rows = { R.id.private_shield_layout, R.id.private_mine_update_layout, R.id.private_his_update_layout };
		String[] names = { bob.nickname, carl.nickname, dan.nickname };
		for (int i = 0; i < 3; i++) {
			click(privacy, rows[i]);
			Activity list = next();
			AdapterView<?> listView = pulled(list, R.id.listview_friend);
			String name = names[i];
			await(() -> position(listView, name) >= 0);
			// The adapter counts two rows besides the one friend, so count minus 2 is the single
			// listed user.
			assertEquals(1, listView.getAdapter().getCount() - 2);
			// Only the shield list is edited: two taps enter and leave edit mode and bring back
			// the edit label, the third enters it, tapping the row selects Bob, and the fourth
			// removes him.
			if (i == 0) {
				click(list, R.id.title_edit_tv);
				click(list, R.id.title_edit_tv);
				assertEquals(list.getString(R.string.edit), ((TextView) list.findViewById(R.id.title_edit_tv)).getText());
				click(list, R.id.title_edit_tv);
				tapRow(listView, name);
				click(list, R.id.title_edit_tv);
				await(() -> position(listView, name) < 0);
			}
		}
		// After the removal, my first friend on the server has is_black "0".
		assertEquals("0", ServerCalls.<List<FriendModel>>data(call(h -> core.getFriendList(me.user_id, me.token, "20", "1", "1", h)))
				.get(0).is_black);
	}

	@Test
	public void friendSetsAreCreatedFilledEmptiedAndDeleted() throws Exception {
		signedIn("13900000901");
		UserAccount bob = befriend("13900000902");
		View tab = contactsTab();
		tab.findViewById(R.id.title_tuanxunlu_img).performClick();
		popup().findViewById(R.id.contact_zu_tv).performClick();
		Activity sets = next();
		// no_date_tv shows while there are no sets.
		await(() -> sets.findViewById(R.id.no_date_tv).getVisibility() == View.VISIBLE);
		click(sets, R.id.zu_add_img);
		Dialog create = ShadowDialog.getLatestDialog();
		((TextView) create.findViewById(R.id.pinglun_editext)).setText("ABCDEFGHIJK");
		create.findViewById(R.id.creategroup_sure_tv).performClick();
		assertEquals("A set name has at most 10 characters", toast());
		((TextView) create.findViewById(R.id.pinglun_editext)).setText("Work");
		create.findViewById(R.id.creategroup_sure_tv).performClick();
		AdapterView<?> list = pulled(sets, R.id.contact_friend_listview);
		await(() -> position(list, "Work") >= 0);

		tapRow(list, "Work");
		Activity members = next();
		TextView name = members.findViewById(R.id.detial_name_tv);
		// The title shows the set name with its member count, Work(0人) while empty.
		await(() -> "Work(0人)".equals(name.getText().toString()));
		click(members, R.id.detail_add_img);
		Activity pick = next();
		AdapterView<?> friends = pulled(pick, R.id.listview);
		await(() -> position(friends, bob.nickname) >= 0);
		tapRow(friends, bob.nickname);
		click(pick, R.id.title_back_img);
		await(pick::isFinishing);
		// After pick finishes, members is resumed by hand, and the count then reads Work(1人).
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(members);
		await(() -> "Work(1人)".equals(name.getText().toString()));
		AdapterView<?> memberList = members.findViewById(R.id.detail_listview);
		// A long press and confirm remove Bob from the set, and then the same on the set deletes
		// it, bringing back the empty tip.
		longPressRow(memberList, bob.nickname);
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(() -> "Work(0人)".equals(name.getText().toString()));

		longPressRow(list, "Work");
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(() -> sets.findViewById(R.id.no_date_tv).getVisibility() == View.VISIBLE);
	}

	private void signedIn(String mobile) throws Exception {
		// Sets main and me together; the other helpers rely on both.
		main = AppRun.signedIn(mobile);
		me = LoginManager.getInstance().getAccount();
	}

	/** Taps the contacts tab: the tab's view. */
	private View contactsTab() throws Exception {
		click(main, R.id.main_contact_tab);
		// The tab's view is taken through ContactFragment's static mContext after the tab is
		// clicked.
		return ContactFragment.mContext.getView();
	}

	/** A new user who asked to be my friend. */
	private UserAccount invite(String mobile) throws Exception {
		UserAccount other = ServerCalls.signUp(mobile);
		// The other user sends me a request, so it appears among my new friends.
		data(call(h -> core.friendInvite(other.user_id, other.token, me.user_id, "from test", h)));
		return other;
	}

	/** A new user with this nickname. */
	private static UserAccount named(String mobile, String nickname) throws Exception {
		UserAccount user = ServerCalls.signUp(mobile);
		// The nickname is set on the server and on the local account, since tests find rows by
		// user.nickname.
		data(call(h -> core.submitInfo(user.user_id, nickname, "2", "", "", h)));
		user.nickname = nickname;
		return user;
	}

	/** A new user whose request I accepted. */
	private UserAccount befriend(String mobile) throws Exception {
		UserAccount other = invite(mobile);
		data(call(h -> core.addFriend(me.user_id, me.token, other.user_id, h)));
		return other;
	}

	/** Types the text into the search field and presses the keyboard's search key. */
	private static void search(Activity search, String text) throws Exception {
		AppRun.type(search, R.id.add_search_ed, text);
		((TextView) search.findViewById(R.id.add_search_ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		step();
	}

	/** Answers the dialog that asks for the other identifier with this prompt. */
	private static void answer(String prompt, String text) throws Exception {
		// Waits until an AddFriendDialog is showing; et_name holds the prompt, et_groupname takes
		// the answer and tv_save submits it.
		await(() -> ShadowDialog.getLatestDialog() instanceof AddFriendDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(prompt, ((TextView) dialog.findViewById(R.id.et_name)).getText().toString());
		((TextView) dialog.findViewById(R.id.et_groupname)).setText(text);
		dialog.findViewById(R.id.tv_save).performClick();
		step();
	}

	/** The popup menu shown last. */
	private static View popup() {
		// The content view of the latest popup window, so its menu entries can be clicked.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Pulls the list up and lets go, as the pull-to-refresh view reports it. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshBase<?> view) throws Exception {
		// Reads the view's private mOnRefreshListener2 by reflection and calls onPullUpToRefresh,
		// as the view does on release; the cast is unchecked because the listener is typed to
		// ScrollView.
		PullToRefreshBase.OnRefreshListener2<ScrollView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		listener.onPullUpToRefresh((PullToRefreshBase<ScrollView>) view);
		step();
	}

	/** The list inside a pull-to-refresh list. */
	private static AdapterView<?> pulled(Activity activity, int id) {
		// getRefreshableView gives the inner list that holds the adapter.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Redraws each row and returns the first index whose visible texts equal the text exactly, or
	 * -1; callers wait for a non-negative result before passing it to row or tapRow.
	 */
	private static int position(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, (ViewGroup) list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row showing the text, as the adapter draws it. */
	private static View row(AdapterView<?> list, String text) {
		return list.getAdapter().getView(position(list, text), null, (ViewGroup) list);
	}

	private static void tapRow(AdapterView<?> list, String text) throws Exception {
		int i = position(list, text);
		// Clicks the freshly drawn row with its position used as both position and id, then steps.
		list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, i);
		step();
	}

	private static void longPressRow(AdapterView<?> list, String text) throws Exception {
		int i = position(list, text);
		// Calls the list's long-click listener directly, since the click is not dispatched through
		// touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, (ViewGroup) list), i, i);
		step();
	}

	private static int imageOf(View row, int id) {
		// The resource id the image's drawable was created from, compared with mipmap ids to tell
		// icon states apart.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The visible texts of a view and its children. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** What the IM relay holds for the user of the IM token, as its JSON text. */
	private static String fetchIm(String imToken) throws Exception {
		// POSTs the token as JSON to /im/fetch on the local server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerCalls.server.getPort() + "/im/fetch")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"token\":\"" + imToken + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter reads the whole response as one token; an empty body makes next
			// throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/** The phone's contacts as the contacts provider serves them: a name and a number each. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Each entry is a name and a number; a contact's id is its index in this list.
		 */
		static final List<String[]> entries = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A one-segment path returns ids 0 to n-1; otherwise the second segment is parsed as
			// an index, so a path like contacts/2/data returns entry 2's name row and phone row,
			// data2 "2" being the mobile type. Projection and selection are ignored, and an index
			// beyond the list throws.
			List<String> path = uri.getPathSegments();
			if (path.size() == 1) {
				MatrixCursor ids = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				for (int i = 0; i < entries.size(); i++) {
					ids.addRow(new Object[] { i });
				}
				return ids;
			}
			String[] entry = entries.get(Integer.parseInt(path.get(1)));
			MatrixCursor data = new MatrixCursor(new String[] { "mimetype", "data1", "data2" });
			data.addRow(new Object[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, entry[0], null });
			data.addRow(new Object[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, entry[1], "2" });
			return data;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up, since entries are static and filled by the tests.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored: nothing is stored and no row is changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
