// Stand-in server: the member's own lists (footprints).
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MineApis {

    static void register() {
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
