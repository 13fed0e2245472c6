// Stand-in server: knowledge videos, their search and the member's video search history.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoApis {

    static void register() {
        Apis.route("api/video/knowledge_ranking_list", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray videos = byClicks(Apis.where(request.store.list("videos"), "subject", request.get("subject")));
            return Apis.ok().put("content", Apis.page(withUrls(videos), request.get("page"), request.get("length")));
        });
        Apis.route("api/video/hot_knowledge_search", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray terms = Apis.page(request.store.list("hot_terms"), request.get("page"), request.get("length"));
            if (terms.length() == 0) {
                return Apis.fail("messinfo", "没有相关数据");
            }
            return Apis.ok().put("content", knowledgeRows(terms));
        });
        Apis.route("api/member/video_search_record", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            return Apis.ok().put("content", knowledgeRows(Apis.page(history(member, "video_searches"), request.get("page"), request.get("length"))));
        });
        Apis.route("api/member/del_video_search_record", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            member.put("video_searches", new JSONArray());
            return Apis.ok();
        });
        Apis.route("api/video/search_by_knowledge", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            String keyword = request.get("keyword").trim();
            if ("1".equals(request.get("page")) && !keyword.isEmpty()) {
                remember(member, "video_searches", keyword);
            }
            JSONArray found = matching(request.store.list("videos"), keyword);
            return Apis.ok().put("total", String.valueOf(found.length())).put("content", Apis.page(withUrls(found), request.get("page"), request.get("length")));
        });
        // Other videos of the matches' subjects (the most watched when nothing matches), four at most.
        Apis.route("api/video/related_recommend", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray videos = request.store.list("videos");
            JSONArray found = matching(videos, request.get("keyword").trim());
            JSONArray related = new JSONArray();
            JSONArray ranked = byClicks(videos);
            for (int i = 0; i < ranked.length(); i++) {
                JSONObject v = ranked.getJSONObject(i);
                boolean matched = Apis.find(found, "id", v.getString("id")) != null;
                boolean sameSubject = found.length() == 0 || Apis.find(found, "subject", v.getString("subject")) != null;
                if (!matched && sameSubject && related.length() < 4) {
                    related.put(v);
                }
            }
            return Apis.ok().put("content", withUrls(related));
        });
    }

    /** The player page the app opens for a video. */
    static String playerUrl(JSONObject video) throws JSONException {
        return "http://www.app-host.example/index.php/player/" + video.getString("id");
    }

    static JSONArray withUrls(JSONArray videos) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = new JSONObject(videos.getJSONObject(i).toString());
            out.put(video.put("url", playerUrl(video)).put("info_id", video.getString("id")));
        }
        return out;
    }

    static JSONArray byClicks(JSONArray videos) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < videos.length(); i++) {
            list.add(videos.getJSONObject(i));
        }
        list.sort(Comparator.comparingInt((JSONObject v) -> Integer.parseInt(v.optString("clickno", "0"))).reversed());
        return new JSONArray(list);
    }

    /** Videos whose title or knowledge point contains the keyword (none for an empty one). */
    static JSONArray matching(JSONArray videos, String keyword) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < videos.length() && !keyword.isEmpty(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (video.getString("title").contains(keyword) || video.getString("knowledge").contains(keyword)) {
                found.put(video);
            }
        }
        return found;
    }

    static JSONArray knowledgeRows(JSONArray terms) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < terms.length(); i++) {
            rows.put(new JSONObject().put("knowledge", terms.getString(i)));
        }
        return rows;
    }

    static JSONArray history(JSONObject member, String list) throws JSONException {
        if (!member.has(list)) {
            member.put(list, new JSONArray());
        }
        return member.getJSONArray(list);
    }

    /** Puts the keyword first in the member's search history, once. */
    static void remember(JSONObject member, String list, String keyword) throws JSONException {
        JSONArray old = history(member, list);
        JSONArray updated = new JSONArray().put(keyword);
        for (int i = 0; i < old.length(); i++) {
            if (!old.getString(i).equals(keyword)) {
                updated.put(old.getString(i));
            }
        }
        member.put(list, updated);
    }
}
