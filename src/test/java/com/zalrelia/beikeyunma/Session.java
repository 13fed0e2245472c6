package com.zalrelia.beikeyunma;

import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.Md5;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test setup: a member logged in on the stand-in server, stored as the app stores a session. */
public final class Session {

    public static final String DEMO_PHONE = "13800000000";
    public static final String NEW_PHONE = "13900000000";
    public static final String PASSWORD = "123456";

    public static String logIn(String phone) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_id", phone));
        params.add(new BasicNameValuePair("member_passwd", Md5.getMD5(PASSWORD)));
        String token = new JSONObject(new HttpUtil().postMsg("http://www.app-service.example/api/member/login", params)).getString("userToken");
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", token);
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "member_id", phone);
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "version2_first", "1");
        return token;
    }
}
