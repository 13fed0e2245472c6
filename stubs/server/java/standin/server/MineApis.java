// Stand-in server: the member's own lists: collected videos and footprints (videos watched).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MineApis {

    static void register() {
        list("mycollected", "collections");
        list("mylooked", "footprints");
        remove("delcollect", "delallcollect", "collections");
        remove("dellook", "delalllook", "footprints");
    }

    /** api/member/<path>: the member's videos in the list, as kept, num a page. */
    private static void list(String path, String name) {
        Apis.route("api/member/" + path, request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONArray entries = VideoApis.history(member, name);
            JSONArray rows = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject video = Apis.find(request.store.list("videos"), "id", entry.getString("video"));
                JSONObject subject = Apis.find(request.store.list("subjects"), "num", video.getString("subject"));
                long time = entry.has("time") ? entry.getLong("time") : System.currentTimeMillis() / 1000 - entry.getLong("days_ago") * 86400;
                rows.put(new JSONObject().put("info_id", video.getString("id")).put("title", video.getString("title"))
                        .put("book", "【" + subject.getString("subject") + "】")
                        .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000))));
            }
            return Apis.ok().put("content", Apis.page(rows, request.get("pn"), request.get("num")));
        });
    }

    /** api/member/<one> removes info_id from the list; api/member/<all> empties it. */
    private static void remove(String one, String all, String name) {
        Apis.route("api/member/" + one, request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONArray kept = new JSONArray();
            JSONArray entries = VideoApis.history(member, name);
            for (int i = 0; i < entries.length(); i++) {
                if (!entries.getJSONObject(i).getString("video").equals(request.get("info_id"))) {
                    kept.put(entries.getJSONObject(i));
                }
            }
            if (kept.length() == entries.length()) {
                return Apis.fail("errorTopic", "删除失败");
            }
            member.put(name, kept);
            return Apis.ok();
        });
        Apis.route("api/member/" + all, request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            member.put(name, new JSONArray());
            return Apis.ok();
        });
    }

    /** Records that the member watched the video now, newest first, once per video. */
    static void leaveFootprint(JSONObject member, JSONObject video) throws JSONException {
        JSONArray old = VideoApis.history(member, "footprints");
        JSONArray updated = new JSONArray().put(new JSONObject().put("video", video.getString("id")).put("time", System.currentTimeMillis() / 1000));
        for (int i = 0; i < old.length(); i++) {
            if (!old.getJSONObject(i).getString("video").equals(video.getString("id"))) {
                updated.put(old.getJSONObject(i));
            }
        }
        member.put("footprints", updated);
    }
}
