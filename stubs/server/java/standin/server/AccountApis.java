// Stand-in server: start-up and account requests.
package standin.server;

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
    }
}
