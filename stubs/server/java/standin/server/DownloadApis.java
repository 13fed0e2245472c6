// Stand-in server: a question video's download addresses, one per definition.
package standin.server;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

class DownloadApis {

    static void register() {
        Apis.route("api/player/getdlurl", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONObject video = Apis.find(request.store.list("videos"), "id", request.get("info_id"));
            if (video == null) {
                return Apis.fail("errorTopic", "视频不存在");
            }
            JSONArray files = new JSONArray();
            String[][] definitions = {{"标清", "sd"}, {"高清", "hd"}};
            for (String[] definition : definitions) {
                long size = new File(StandInServer.DIR, "files/videos/" + definition[1] + ".mp4").length();
                files.put(new JSONObject().put("definition", definition[0]).put("size", String.valueOf(size))
                        .put("url", "http://www.video-host.example/videos/" + video.getString("id") + "-" + definition[1] + ".mp4"));
            }
            return Apis.ok().put("content", new JSONObject().put("booktitle", video.getString("title")).put("videoinfo", files));
        });
    }
}
