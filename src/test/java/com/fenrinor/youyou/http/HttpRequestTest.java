/*
 * Checks how HttpRequest's replies reach Core's Handler. A success arrives as what 10012 with the
 * parsed model under the "data" key. A failure arrives as 10013 with the server's text in obj. A
 * list reply arrives as an ArrayList of models.
 */
package com.fenrinor.youyou.http;

import static com.fenrinor.youyou.http.ServerCalls.call;
import static com.fenrinor.youyou.http.ServerCalls.core;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.fenrinor.youyou.model.CityModel;
import com.fenrinor.youyou.model.SeedModel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpRequest's rules as Core's callers see them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Before
    public void startServer() throws Exception {
        ServerCalls.start();
    }

    @After
    public void stopServer() {
        ServerCalls.stop();
    }

    @Test
    public void successCarriesTheParsedModelAndFailureTheServersText() throws Exception {
        Message ok = call(h -> core.getSeed("13800000001", h));
        assertEquals(10012, ok.what);
        assertTrue(((SeedModel) ok.getData().get("data")).seed > 0);

        // A five-digit mobile fails the server's number check, so the same call comes back in the
        // failure form.
        Message fail = call(h -> core.getSeed("12345", h));
        assertEquals(10013, fail.what);
        assertEquals("请输入正确的手机号", fail.obj);
    }

    @Test
    public void listReplyParsesIntoTheListModel() throws Exception {
        ArrayList<CityModel> provinces = ServerCalls.data(call(h -> core.getProListUrl(h)));
        assertEquals("北京", provinces.get(0).name);
        // The city list is requested with the first province's city_id, so this call relies on the
        // province reply having parsed.
        ArrayList<CityModel> cities = ServerCalls.data(call(h -> core.getCityListUrl(provinces.get(0).city_id, h)));
        assertEquals("东城区", cities.get(0).name);
    }
}
