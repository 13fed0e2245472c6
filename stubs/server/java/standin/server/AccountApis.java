// Stand-in server: start-up and account requests.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

class AccountApis {

    static void register() {
        Apis.route("api/ad", request -> Apis.ok().put("data", request.store.data.getJSONObject("ad").toString()));
        Apis.route("api/login/is_usertoken", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.ok().put("errorTopic", "nologin");
            }
            return Apis.ok().put("errorTopic", "login").put("isEditedInfo", member.getBoolean("edited"));
        });
        Apis.route("api/member/login", request -> {
            JSONObject member = request.store.memberByPhone(request.get("member_id"));
            if (member == null || !member.getString("password").equals(request.get("member_passwd"))) {
                return Apis.fail("errorTopic", "手机号或密码错误");
            }
            return Apis.ok().put("userToken", request.store.newSession(member)).put("isEditedInfo", member.getBoolean("edited"));
        });
        // The code is made by the app; the server only sends the text message, written to the log.
        Apis.route("api/sms/send", request -> {
            if (!request.get("mb").matches("\\d{11}") || !request.get("txt").matches("\\d{4}")) {
                return Apis.fail("errorTopic", "发送失败");
            }
            String purpose = "zc".equals(request.get("type")) ? "注册" : "找回密码";
            StandInServer.log("SMS to " + request.get("mb") + ": 【学习助手】" + purpose + "验证码：" + request.get("txt"));
            return Apis.ok();
        });
        Apis.route("api/member/register", request -> {
            String phone = request.get("mobile");
            if (request.store.memberByPhone(phone) != null) {
                return Apis.fail("errorTopic", "该手机号已注册");
            }
            JSONObject member = new JSONObject().put("phone", phone).put("password", request.get("member_passwd"))
                    .put("nickname", phone).put("sex", 0).put("grade", "").put("school", "").put("photo", "").put("edited", false);
            request.store.data.getJSONArray("members").put(member);
            return Apis.ok().put("userToken", request.store.newSession(member));
        });
        Apis.route("api/member/findresetpwd", request -> {
            JSONObject member = request.store.memberByPhone(request.get("phone"));
            if (member == null) {
                return Apis.fail("errorTopic", "该手机号未注册");
            }
            member.put("password", request.get("newpassword"));
            return Apis.ok();
        });
        Apis.route("api/member/editinfo", AccountApis::editInfo);
    }

    /** Changes the fields sent (grade code, sex, nickname, school); the profile is filled once sex and grade are. */
    private static JSONObject editInfo(Request request) throws JSONException {
        JSONObject member = request.member();
        if (member == null) {
            return Apis.sessionLost();
        }
        JSONObject grades = request.store.data.getJSONObject("grades");
        if (request.has("grade") && !grades.has(request.get("grade"))) {
            return Apis.fail("errorTopic", "请选择年级");
        }
        if (request.has("sex") && !request.get("sex").matches("[12]")) {
            return Apis.fail("errorTopic", "请选择性别");
        }
        for (String field : new String[] {"grade", "nickname", "school"}) {
            if (request.has(field)) {
                member.put(field, request.get(field));
            }
        }
        if (request.has("sex")) {
            member.put("sex", Integer.parseInt(request.get("sex")));
        }
        member.put("edited", member.getInt("sex") != 0 && grades.has(member.getString("grade")));
        return Apis.ok().put("content", new JSONObject().put("sex", member.getInt("sex"))
                .put("grade", grades.optString(member.getString("grade")))).put("myinfo", new JSONObject().put("grade", member.getString("grade")));
    }
}
