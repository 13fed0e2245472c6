package com.zalrelia.beikeyunma;

import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.Md5;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test setup: members and sessions on the stand-in server, and the text messages it sends. */
public final class Session {

    public static final String DEMO_PHONE = "13800000000";
    public static final String NEW_PHONE = "13900000000";
    public static final String PASSWORD = "123456";

    public static JSONObject post(String path, String... namesAndValues) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Names and values alternate. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JSONObject(new HttpUtil().postMsg("http://www.app-host.example/" + path, params));
    }

    /** Logs the member in and stores the session as the app does; the guide counts as seen. */
    public static String logIn(String phone) throws Exception {
        // The server gets the MD5 of PASSWORD, as newMember registers it, not the plain password.
        String token = post("api/member/login", "member_id", phone, "member_passwd", Md5.getMD5(PASSWORD)).getString("userToken");
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", token);
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "member_id", phone);
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "version2_first", "1");
        return token;
    }

    /** A phone number no member has yet. */
    public static String freshPhone() {
        // %08d pads the random part to eight digits, so the number always has 11: 42 gives
        // 15000000042.
        return "150" + String.format("%08d", new Random().nextInt(100000000));
    }

    public static final String FRIEND_PHONE = "13700000000";

    /** The friend sends the member count @-messages about a video, newest last; gives their ids. */
    public static List<String> messagesFromFriend(String phone, int count) throws Exception {
        String friend = post("api/member/login", "member_id", FRIEND_PHONE, "member_passwd", Md5.getMD5(PASSWORD)).getString("userToken");
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            // tid goes empty. The ids come from content.id of each reply, in sending order.
            ids.add(post("api/message/at", "info_id", "201", "message", "第" + i + "条", "remember_id", phone, "tid", "", "userToken", friend)
                    .getJSONObject("content").getString("id"));
        }
        return ids;
    }

    /** Registers a new member (profile not filled) with PASSWORD. */
    public static String newMember() throws Exception {
        String phone = freshPhone();
        post("api/member/register", "mobile", phone, "member_passwd", Md5.getMD5(PASSWORD));
        return phone;
    }

    /** Runs the action and gives the verification code that the server texted to the phone. */
    public static String codeTextedDuring(String phone, Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The server prints its text messages to standard output, so output goes to a buffer while
        // the action runs.
        System.setOut(new PrintStream(log, true));
        try {
            // The code is the four digits after a full-width colon in this phone's message. An
            // ASCII colon would not match.
            Matcher code = Pattern.compile("SMS to " + phone + ": .*：(\\d{4})").matcher("");
            action.run();
            // Each check searches the whole buffer from the start, so group(1) holds the first
            // matching code. The buffer is new, so earlier messages are not in it.
            Wait.until(() -> code.reset(log.toString()).find());
            return code.group(1);
        } finally {
            // Restored even when the wait times out, so later tests print to the console again.
            System.setOut(out);
        }
    }

    /**
     * Cancels the screen's 60-second code countdown, whose ticks would otherwise reach the screens
     * of the next tests while Robolectric sets them up.
     */
    public static void stopCountdown(Object screen) {
        // Reads the screen's private field named timer. It is null when no countdown was started.
        Timer timer = ReflectionHelpers.getField(screen, "timer");
        if (timer != null) {
            timer.cancel();
        }
    }
}
