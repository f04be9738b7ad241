/*
 * Checks the nearby-people list and the this-moment list under Robolectric, with a server started
 * before each test and the youyou.location system property cleared after each one. Tests seed
 * other users directly through server calls with person, sign in a new user, open a screen from
 * the chat tab's plus menu with plusMenu, and compare the adapter's MomentModel items before and
 * after filtering. The filter screen is started by hand from the recorded intent, and its result
 * code and intent are fed back to the list screen with receiveResult.
 */
package com.fenrinor.youyou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrinor.youyou.AppRun;
import com.fenrinor.youyou.MainActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.http.ServerCalls;
import com.fenrinor.youyou.model.CityModel;
import com.fenrinor.youyou.model.MomentModel;
import com.fenrinor.youyou.model.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** People nearby and "this moment", both from the chat tab's "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    @Before
    public void startServer() throws Exception {
        ServerCalls.start();
        AppRun.reset();
        // Grants location and phone-state permissions up front so the nearby screen runs without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
        // Removes the position set in the nearby test so it does not carry into later tests.
        System.clearProperty("youyou.location");
    }

    @Test
    public void nearbyListsPeopleByDistanceFilteredByGenderWithoutThoseWhoHide() throws Exception {
        // Relative to the viewer at 39.9,116.4, Near is about 0.0001 degrees off, Hidden 0.0002
        // and Far 0.05, so Near must list before Far; Far and Hidden share gender 1, the gender
        // the women filter later keeps.
        UserAccount far = person("13833000011", "Far", "1", "39.95,116.40");
        UserAccount near = person("13833000012", "Near", "2", "39.9001,116.4001");
        UserAccount hidden = person("13833000013", "Hidden", "1", "39.9002,116.4002");
        // Status 3 for Hidden must keep that user out of the list, which is why two people are
        // expected and not three.
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.setNearByStatus(hidden.user_id, hidden.token, "3", h)));
        System.setProperty("youyou.location", "39.9,116.4");
        Activity nearby = plusMenu("13833000001", R.id.more_nearby_tv);
        AppRun.click(nearby, R.id.neary_info_btn);
        // my position reaches the server: another user now finds me
        AppRun.await(() -> names(ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getnewarByList(near.user_id,
                near.token, "39.9", "116.4", "0", h)))).contains("用户0001"));
        AppRun.click(nearby, R.id.neary_tv);
        AdapterView<?> list = (AdapterView<?>) nearby.findViewById(R.id.neary_listview);
        // Expects two people, Near and then Far, nearest first.
        AppRun.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Near", ((MomentModel) list.getAdapter().getItem(0)).nickname);
        assertEquals("Far", ((MomentModel) list.getAdapter().getItem(1)).nickname);
        // filter: women only; and I hide myself
        AppRun.click(nearby, R.id.title_add_img);
        // The filter screen is started from the captured intent, and its own result is handed back
        // after the back click.
        ShadowActivity.IntentForResult asked = shadowOf(nearby).getNextStartedActivityForResult();
        Activity filter = AppRun.start(asked.intent);
        AppRun.click(filter, R.id.moment_gender_layout);
        popup(R.id.pop_woman_tv);
        AppRun.click(filter, R.id.moment_local_layout);
        popup(R.id.pop_all_tv);
        // Waits until the local label reads the yongbu string, which shows that the popup choice
        // took effect before going back.
        AppRun.await(() -> ((TextView) filter.findViewById(R.id.moment_local_tv)).getText().toString()
                .equals(filter.getString(R.string.yongbu)));
        AppRun.click(filter, R.id.title_back_img);
        shadowOf(nearby).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Far", ((MomentModel) list.getAdapter().getItem(0)).nickname);
        List<String> seen = names(ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getnewarByList(near.user_id,
                near.token, "39.9", "116.4", "0", h))));
        // Near's query must no longer find me but must still find Far; seen.toString() is the
        // failure message.
        assertTrue(seen.toString(), !seen.contains("用户0001") && seen.contains("Far"));
    }

    @Test
    public void thisMomentListsPeopleByGenderAndCity() throws Exception {
        // From the first province's cities, Ann and Bob go in city 0 and Cid in city 1, so men in
        // city 0 leaves only Bob.
        List<CityModel> provinces = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getProListUrl(h)));
        List<CityModel> cities = ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.getCityListUrl(provinces.get(0).city_id, h)));
        person("13833000021", "Ann", "1", cities.get(0).city_id);
        person("13833000022", "Bob", "2", cities.get(0).city_id);
        person("13833000023", "Cid", "2", cities.get(1).city_id);
        Activity moment = plusMenu("13833000002", R.id.more_moment_tv);
        AppRun.click(moment, R.id.moment_info_btn);
        AppRun.click(moment, R.id.moment_tv);
        AdapterView<?> list = (AdapterView<?>) moment.findViewById(R.id.moment_listview);
        AppRun.await(() -> list.getAdapter().getCount() == 3);
        AppRun.click(moment, R.id.title_add_img);
        ShadowActivity.IntentForResult asked = shadowOf(moment).getNextStartedActivityForResult();
        Activity filter = AppRun.start(asked.intent);
        AppRun.click(filter, R.id.moment_gender_layout);
        popup(R.id.pop_man_tv);
        AppRun.click(filter, R.id.moment_local_layout);
        // On this screen the local row opens the area dialog rather than a popup, and province 0
        // then city 0 match the city that Ann and Bob were given.
        android.app.Dialog area = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AdapterView<?> pro = (AdapterView<?>) area.findViewById(R.id.pro_listview);
        AppRun.await(() -> pro.getAdapter().getCount() > 0);
        pick(pro, 0);
        AdapterView<?> city = (AdapterView<?>) area.findViewById(R.id.city_listview);
        AppRun.await(() -> city.getAdapter().getCount() > 0);
        pick(city, 0);
        AppRun.click(filter, R.id.title_back_img);
        shadowOf(moment).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob", ((MomentModel) list.getAdapter().getItem(0)).nickname);
    }

    /** A user with a nickname, a gender and a position ("lat,lng") or else a district. */
    private static UserAccount person(String mobile, String name, String gender, String position) throws Exception {
        UserAccount u = ServerCalls.signUp(mobile);
        // A value with a comma is a lat,lng pair: for example, 39.95,116.40 gives an empty
        // district for submitInfo, and 39.95 and 116.40 go to updatePosition. Any other value is
        // used as the district id.
        String district = position.contains(",") ? "" : position;
        ServerCalls.data(ServerCalls.call(h -> ServerCalls.core.submitInfo(u.user_id, name, gender, district, "", h)));
        if (district.isEmpty()) {
            String[] p = position.split(",");
            // updatePosition gets null where the other calls pass a handler, and nothing waits for
            // its result.
            ServerCalls.core.updatePosition(u.user_id, u.token, p[0], p[1], null);
        }
        return u;
    }

    /** Signs up, logs in from the start and picks this row of the chat tab's "+" menu. */
    private static Activity plusMenu(String mobile, int row) throws Exception {
        MainActivity main = AppRun.signedIn(mobile);
        // title_add_img on the main screen opens the plus popup, and clicking the row starts the
        // screen that AppRun.next returns.
        AppRun.click(main, R.id.title_add_img);
        popup(row);
        return AppRun.next();
    }

    private static void popup(int row) throws Exception {
        // Finds the row in the application's latest popup window and clicks it, then steps so the
        // click takes effect.
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
        view.performClick();
        AppRun.step();
    }

    private static void pick(AdapterView<?> list, int position) throws Exception {
        // Passes the position as the item id and returns nothing, unlike the pick helper in
        // MeJobsTest.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRun.step();
    }

    private static List<String> names(List<MomentModel> people) {
        // Keeps the order of the list, so the names follow the server's order.
        List<String> names = new java.util.ArrayList<>();
        for (MomentModel m : people) {
            names.add(m.nickname);
        }
        return names;
    }
}
