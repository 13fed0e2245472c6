// Stand-in server: settings: password change, bound phone and feedback.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class SettingApis {

    static void register() {
        Apis.route("api/member/editpwd", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            if (!member.getString("password").equals(request.get("password"))) {
                return Apis.fail("errorTopic", "oldpwdfail");
            }
            member.put("password", request.get("newpassword"));
            return Apis.ok();
        });
        // The phone bound to the account is shown as the member's phone; the login phone stays.
        Apis.route("api/member/editphone", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            String phone = request.get("phone");
            JSONObject other = request.store.memberByPhone(phone);
            if (!phone.matches("\\d{11}") || (other != null && other != member)) {
                return Apis.fail("errorTopic", "该手机号不能绑定");
            }
            member.put("bound_phone", phone);
            return Apis.ok().put("content", phone);
        });
        Apis.route("api/opinion/add", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            if (!request.store.data.has("opinions")) {
                request.store.data.put("opinions", new JSONArray());
            }
            request.store.data.getJSONArray("opinions").put(new JSONObject().put("phone", member.getString("phone"))
                    .put("content", request.get("content")).put("time", System.currentTimeMillis() / 1000));
            return Apis.ok().put("errorTopic", "感谢您的反馈");
        });
    }
}
