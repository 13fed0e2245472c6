// Stand-in server: practice: answer records, hot and favourite knowledge points, practice search.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PracticeApis {

    static void register() {
        Apis.route("api/test/get_answer_record", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONObject answer = member.has("answers") ? member.getJSONObject("answers").optJSONObject(request.get("subject")) : null;
            if (answer == null) {
                return Apis.fail("messinfo", "没有答题记录");
            }
            JSONObject point = Apis.find(request.store.list("knowledge_points"), "id", answer.getString("point"));
            return Apis.ok().put("content", new JSONArray().put(row(point).put("right_percent", answer.getString("right_percent"))));
        });
        Apis.route("api/test/get_hot_knowledge_recommend", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray points = Apis.page(request.store.list("knowledge_points"), request.get("page"), request.get("length"));
            if (points.length() == 0) {
                return Apis.fail("messinfo", "没有相关数据");
            }
            return Apis.ok().put("content", rows(points));
        });
        Apis.route("api/test/get_fav_knowledge", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONArray ids = VideoApis.history(member, "fav_points");
            JSONArray favourites = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject point = Apis.find(request.store.list("knowledge_points"), "id", ids.getString(i));
                if (point != null && point.getString("subject").equals(request.get("subject"))) {
                    favourites.put(point);
                }
            }
            return Apis.ok().put("content", rows(Apis.page(favourites, request.get("page"), request.get("length"))));
        });
        Apis.route("api/test/get_history_search", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONArray keywords = Apis.page(VideoApis.history(member, "test_searches"), "1", request.get("length"));
            if (keywords.length() == 0) {
                return Apis.fail("messinfo", "没有搜索记录");
            }
            JSONArray rows = new JSONArray();
            for (int i = 0; i < keywords.length(); i++) {
                rows.put(new JSONObject().put("knowledge", keywords.getString(i))
                        .put("url", "http://www.learning-site.example/index.php/search/result?keywords=" + keywords.getString(i)));
            }
            return Apis.ok().put("content", rows);
        });
        Apis.route("api/test/del_history_search_record", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            member.put("test_searches", new JSONArray());
            return Apis.ok();
        });
        Apis.route("api/knowledge/search", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            String keyword = request.get("keyword").trim();
            VideoApis.remember(member, "test_searches", keyword);
            JSONArray found = new JSONArray();
            JSONArray points = request.store.list("knowledge_points");
            for (int i = 0; i < points.length(); i++) {
                if (points.getJSONObject(i).getString("knowledge").contains(keyword)) {
                    found.put(row(points.getJSONObject(i)).put("name", points.getJSONObject(i).getString("knowledge")));
                }
            }
            return found.length() == 0 ? Apis.fail("messinfo", "没有相关数据") : Apis.ok().put("content", found);
        });
    }

    /** A knowledge point as the practice screens read it: its name, question count and practice page. */
    static JSONObject row(JSONObject point) throws JSONException {
        return new JSONObject().put("knowledge", point.getString("knowledge")).put("count", point.getString("questions"))
                .put("url", "http://www.app-host.example/index.php/exam/practice/" + point.getString("id") + "?fm=ios");
    }

    static JSONArray rows(JSONArray points) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            rows.put(row(points.getJSONObject(i)));
        }
        return rows;
    }
}
