// Stand-in server: the home screen's requests (profile header, new-message count, app update).
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApis {

    static void register() {
        Apis.route("api/member/index", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            return Apis.ok().put("content", new JSONObject().put("nickname", member.getString("nickname")).put("photo", member.getString("photo"))
                    .put("grade", request.store.data.getJSONObject("grades").optString(member.getString("grade")))
                    .put("sex", member.getInt("sex")).put("phone", member.optString("bound_phone", member.getString("phone"))));
        });
        Apis.route("api/message/at_new", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            int count = 0;
            JSONArray messages = MessageApis.received(request.store, member);
            for (int i = 0; i < messages.length(); i++) {
                if ("1".equals(messages.getJSONObject(i).getString("read"))) {
                    count++;
                }
            }
            return Apis.ok().put("content", new JSONObject().put("count", count));
        });
        Apis.route("api/version/isnewandriod", request -> {
            JSONObject latest = request.store.data.getJSONObject("version");
            if (!newer(latest.getString("name"), request.get("version_id"))) {
                return Apis.ok().put("errorTopic", "noupdate");
            }
            return Apis.ok().put("errorTopic", "needupdate").put("content", latest);
        });
    }

    /** Whether dotted version a is newer than b, part by part as numbers. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
