package com.zalrelia.yunma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void postGivesTheBodyOfA200AndNothingForA404() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject reply = new JSONObject(new HttpUtil().postMsg("https://www.app-service.example/api/ad", params));
        assertEquals(1, reply.getInt("status"));
        assertTrue(new JSONObject(reply.getString("data")).has("img_url"));

        assertEquals("", new HttpUtil().postMsg("http://www.school-api.example/api/no/such/path", params));
    }
}
