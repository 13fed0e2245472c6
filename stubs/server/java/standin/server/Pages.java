// Stand-in server: the pages the app opens in a WebView (player, book, practice, search, answer
// record, ad and topic pages), each a plain HTML page naming its item. Opening a player page with
// a known userToken leaves a footprint.
package standin.server;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class Pages {

    private static final Pattern PLAYER = Pattern.compile("(?:index\\.php/)?player/(\\d+)");
    private static final Pattern BOOK = Pattern.compile("book/(\\d+)");
    private static final Pattern PRACTICE = Pattern.compile("index\\.php/exam/practice/(\\d+)");
    private static final Pattern TOPIC = Pattern.compile("pages/topic/(\\w+)");

    /** The page at the path, or null when there is none. */
    static String page(Store store, String path, Map<String, String> query) throws JSONException {
        if (store == null) {
            return null;
        }
        synchronized (store) {
            Matcher m;
            if ((m = PLAYER.matcher(path)).matches()) {
                JSONObject video = Apis.find(store.list("videos"), "id", m.group(1));
                JSONObject member = store.memberByToken(String.valueOf(query.get("userToken")));
                if (video != null && member != null) {
                    MineApis.leaveFootprint(member, video);
                }
                return video == null ? null : html(video.getString("title"));
            }
            if ((m = BOOK.matcher(path)).matches()) {
                JSONObject book = Apis.find(store.list("books"), "info_id", m.group(1));
                return book == null ? null : html(book.getString("title") + " 第" + query.getOrDefault("pn", "1") + "页");
            }
            if ((m = PRACTICE.matcher(path)).matches()) {
                JSONObject point = Apis.find(store.list("knowledge_points"), "id", m.group(1));
                return point == null ? null : html(point.getString("knowledge") + " 练习");
            }
            if ((m = TOPIC.matcher(path)).matches()) {
                JSONObject topic = Apis.find(store.list("topics"), "id", m.group(1));
                return topic == null ? null : html(topic.getString("title"));
            }
            if (path.equals("index.php/search/result")) {
                return html("搜索：" + query.getOrDefault("keywords", ""));
            }
            if (path.equals("api/exam/answer_record")) {
                JSONObject member = store.memberByToken(String.valueOf(query.get("userToken")));
                return member == null ? null : html(member.getString("nickname") + "的答题记录");
            }
            if (path.equals("pages/ad")) {
                return html("活动");
            }
            return null;
        }
    }

    private static String html(String title) {
        String text = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>";
    }
}
