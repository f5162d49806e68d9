package com.velrevan.jdlite.networkcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.velrevan.jdlite.Await;
import com.velrevan.jdlite.listener.JsonResultListener;
import com.velrevan.jdlite.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkCallerTest {
    private StandInServer server;
    private JSONObject json;
    private String[] args;

    private final JsonResultListener recorder = new JsonResultListener() {
        @Override
        public void onJsonResult(JSONObject details, String tag, String data1, String data2) {
            json = details;
            args = new String[]{tag, data1, data2};
        }

        @Override
        public void onScriptEvent(String tag, String data1, String data2) {
            args = new String[]{tag, data1, data2};
        }
    };

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    @Test
    public void theCountryAnswerReachesOnJsonResultWithTheTagAndValues() {
        server.countries.put("127.0.0.1", new String[]{"uk", "044", "https://uk.portal.example/"});
        NetworkCaller.getInstance().request(RuntimeEnvironment.getApplication(),
                "http://country.service.example/10aug2016/getCountry.php?wap=2", recorder, "countrydetectionrequesttag", "in", "0091");
        Await.until(() -> args != null);
        assertArrayEquals(new String[]{"countrydetectionrequesttag", "in", "0091"}, args);
        assertEquals("uk", json.optString("geo_country_code"));
        assertEquals("044", json.optString("isdcode"));
    }

    @Test
    public void aRefusedPathOrHostReachesOnScriptEvent() {
        NetworkCaller.getInstance().request(RuntimeEnvironment.getApplication(),
                "http://country.service.example/10aug2016/getCountry.php?wap=2", recorder, "t1", "a", "b");
        Await.until(() -> args != null);
        assertArrayEquals(new String[]{"t1", "a", "b"}, args);
        assertNull(json);
        args = null;
        NetworkCaller.getInstance().request(RuntimeEnvironment.getApplication(),
                "https://unknown.host.example/x.php", recorder, "t2", "c", "d");
        Await.until(() -> args != null);
        assertArrayEquals(new String[]{"t2", "c", "d"}, args);
        assertNull(json);
    }
}
