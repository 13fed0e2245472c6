// Stand-in server: start-up and account requests.
package standin.server;

import org.json.JSONObject;

class AccountApis {

    static void register() {
        Apis.route("api/ad", request -> Apis.ok().put("data", request.store.data.getJSONObject("ad").toString()));
        Apis.route("api/member/login", request -> {
            JSONObject member = request.store.memberByPhone(request.get("member_id"));
            if (member == null || !member.getString("password").equals(request.get("member_passwd"))) {
                return Apis.fail("errorTopic", "手机号或密码错误");
            }
            return Apis.ok().put("userToken", request.store.newSession(member)).put("isEditedInfo", member.getBoolean("edited"));
        });
        Apis.route("api/login/is_usertoken", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.ok().put("errorTopic", "nologin");
            }
            return Apis.ok().put("errorTopic", "login").put("isEditedInfo", member.getBoolean("edited"));
        });
    }
}
