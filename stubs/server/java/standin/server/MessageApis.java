// Stand-in server: each member's @-messages: the list, a message's thread, replies and deletes.
// A message's read is "1" while it is new; opening its thread marks it "0".
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageApis {

    static void register() {
        Apis.route("api/message/my_at", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONArray mine = newestFirst(received(request.store, member));
            JSONArray rows = new JSONArray();
            JSONArray page = Apis.page(mine, request.get("pn"), "10");
            for (int i = 0; i < page.length(); i++) {
                rows.put(row(request.store, page.getJSONObject(i)));
            }
            return Apis.ok().put("content", new JSONObject().put("count", mine.length()).put("atlist", rows));
        });
        Apis.route("api/message/at_item", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONObject message = Apis.find(request.store.list("messages"), "id", request.get("id"));
            if (message == null) {
                return Apis.fail("errorTopic", "消息不存在");
            }
            message.put("read", "0");
            JSONArray thread = new JSONArray();
            JSONArray all = request.store.list("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getString("id").equals(message.getString("id")) || m.getString("tid").equals(message.getString("id"))) {
                    thread.put(row(request.store, m));
                }
            }
            return Apis.ok().put("content", new JSONObject().put("messageinfo", thread));
        });
        // A reply goes to the member replied to (remember_id), in the thread of the message (tid).
        Apis.route("api/message/at", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            if (request.get("message").trim().isEmpty() || request.store.memberByPhone(request.get("remember_id")) == null) {
                return Apis.fail("errorTopic", "回复失败");
            }
            JSONArray all = request.store.list("messages");
            JSONObject reply = new JSONObject().put("id", String.valueOf(all.length() + 1)).put("to", request.get("remember_id"))
                    .put("member_id", member.getString("phone")).put("info_id", request.get("info_id")).put("tid", request.get("tid"))
                    .put("message", request.get("message")).put("create_time", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("read", "1").put("del", "0");
            all.put(reply);
            return Apis.ok().put("content", row(request.store, reply));
        });
        Apis.route("api/message/at_del", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONObject message = Apis.find(received(request.store, member), "id", request.get("id"));
            if (message == null) {
                return Apis.fail("errorTopic", "消息不存在");
            }
            message.put("del", "1");
            return Apis.ok();
        });
        Apis.route("api/message/at_delall", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONArray mine = received(request.store, member);
            for (int i = 0; i < mine.length(); i++) {
                mine.getJSONObject(i).put("del", "1");
            }
            return Apis.ok();
        });
    }

    /** The messages sent to the member and not deleted. */
    static JSONArray received(Store store, JSONObject member) throws JSONException {
        JSONArray mine = new JSONArray();
        JSONArray all = store.list("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("to").equals(member.getString("phone")) && "0".equals(m.getString("del"))) {
                mine.put(m);
            }
        }
        return mine;
    }

    private static JSONArray newestFirst(JSONArray messages) throws JSONException {
        JSONArray sorted = new JSONArray();
        for (int i = messages.length() - 1; i >= 0; i--) {
            sorted.put(messages.get(i));
        }
        return sorted;
    }

    /** A message as the app reads it, with its sender's nickname and photo. */
    private static JSONObject row(Store store, JSONObject message) throws JSONException {
        JSONObject sender = store.memberByPhone(message.getString("member_id"));
        return new JSONObject(message.toString()).put("remember_id", message.getString("to")).put("state", "1").put("type", "1")
                .put("nickname", sender.getString("nickname")).put("logo", sender.getString("photo"));
    }
}
