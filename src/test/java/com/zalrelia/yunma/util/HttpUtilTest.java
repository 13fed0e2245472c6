/*
 * Checks that HttpUtil.postMsg, given no parameters, returns an empty string when StandInServer
 * answers an unknown path with 404.
 */
package com.zalrelia.yunma.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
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
    public void postGivesNothingForA404() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        assertEquals("", new HttpUtil().postMsg("http://www.school-api.example/api/no/such/path", params));
    }
}
