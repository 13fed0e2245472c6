// Stand-in server: topics (focus ads, the topic list, a topic's covers by grade and subject),
// video groups and the player's video.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicApis {

    static void register() {
        Apis.route("api/ad/focuspic", request -> {
            JSONArray ads = new JSONArray();
            JSONArray images = request.store.list("focus_ads");
            for (int i = 0; i < images.length(); i++) {
                ads.put(new JSONObject().put("imgurl", images.getString(i)));
            }
            return Apis.ok().put("content", ads);
        });
        Apis.route("api/subjects/subjectslist", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray topics = Apis.page(request.store.list("topics"), request.get("pn"), request.get("num"));
            JSONArray content = new JSONArray();
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = new JSONObject(topics.getJSONObject(i).toString());
                content.put(topic.put("topic", topic.getString("id")));
            }
            return Apis.ok().put("content", content);
        });
        Apis.route("api/subjects/getonelist", TopicApis::covers);
        Apis.route("api/subjects/getvideolist", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONObject group = Apis.find(request.store.list("groups"), "id", request.get("gid"));
            if (group == null) {
                group = Apis.find(request.store.list("experiments"), "info_id", request.get("gid"));
            }
            if (group == null) {
                return Apis.fail("errorTopic", "专题不存在");
            }
            JSONArray videos = new JSONArray();
            JSONArray ids = group.getJSONArray("videos");
            for (int i = 0; i < ids.length(); i++) {
                videos.put(listed(request.store, Apis.find(request.store.list("videos"), "id", ids.getString(i))));
            }
            return Apis.ok().put("content", Apis.page(videos, request.get("pn"), request.get("num")));
        });
        // The player's video: its stream and other videos of its subject; watching leaves a footprint.
        Apis.route("api/player/getvideo", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Apis.sessionLost();
            }
            JSONObject video = Apis.find(request.store.list("videos"), "id", request.get("info_id"));
            if (video == null) {
                return Apis.fail("errorTopic", "视频不存在");
            }
            JSONArray others = new JSONArray();
            JSONArray same = VideoApis.byClicks(Apis.where(request.store.list("videos"), "subject", video.getString("subject")));
            for (int i = 0; i < same.length() && others.length() < 4; i++) {
                if (!same.getJSONObject(i).getString("id").equals(video.getString("id"))) {
                    others.put(listed(request.store, same.getJSONObject(i)));
                }
            }
            MineApis.leaveFootprint(member, video);
            return Apis.ok().put("content", new JSONObject().put("title", video.getString("title"))
                    .put("clickno", Integer.parseInt(video.getString("clickno"))).put("url", stream(video)).put("other", others));
        });
    }

    static String stream(JSONObject video) throws JSONException {
        return video.optString("stream", "http://www.videoservice.example/videos/" + video.getString("id") + ".mp4");
    }

    /** A video as lists of a topic read it; name is its subject. */
    static JSONObject listed(Store store, JSONObject video) throws JSONException {
        JSONObject subject = Apis.find(store.list("subjects"), "num", video.getString("subject"));
        return new JSONObject().put("info_id", video.getString("id")).put("img_url", video.getString("img_url"))
                .put("title", video.getString("title")).put("clickno", video.getString("clickno")).put("name", subject.getString("subject"));
    }

    /** A grade topic's grades, subjects and covers: video groups, or books when its video_type is not 1. */
    private static JSONObject covers(Request request) throws JSONException {
        if (request.member() == null) {
            return Apis.sessionLost();
        }
        JSONObject topic = Apis.find(request.store.list("topics"), "id", request.get("topic"));
        if (topic == null) {
            return Apis.fail("errorTopic", "专题不存在");
        }
        boolean videos = "1".equals(topic.getString("video_type"));
        JSONArray subjects = new JSONArray();
        JSONArray all = request.store.list("subjects");
        for (int i = 0; i < all.length(); i++) {
            subjects.put(new JSONObject().put("id", all.getJSONObject(i).getString("num")).put("name", all.getJSONObject(i).getString("subject")));
        }
        String subject = request.get("subject").isEmpty() ? subjects.getJSONObject(0).getString("id") : request.get("subject");
        JSONArray grades = new JSONArray().put(new JSONObject().put("name", "全部").put("full_id", ""));
        JSONArray covers = new JSONArray();
        JSONArray items = videos ? Apis.where(request.store.list("groups"), "topic", topic.getString("id")) : request.store.list("books");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String grade = item.optString("grade");
            if (!grade.isEmpty() && Apis.find(grades, "full_id", grade) == null) {
                grades.put(new JSONObject().put("name", request.store.data.getJSONObject("grades").getString(grade)).put("full_id", grade));
            }
            boolean gradeMatches = request.get("grade").isEmpty() || request.get("grade").equals(grade);
            if (gradeMatches && item.getString("subject").equals(subject)) {
                String id = item.optString("id", item.optString("info_id"));
                covers.put(new JSONObject().put("info_id", id).put("all_info_id", id).put("topic", topic.getString("id"))
                        .put("title", item.getString("title")).put("img_url", item.optString("img_url", item.optString("imgurl"))));
            }
        }
        return Apis.ok().put("plate_full_ids", grades).put("subjects", subjects)
                .put("content", Apis.page(covers, request.get("pn"), request.get("num")));
    }
}
