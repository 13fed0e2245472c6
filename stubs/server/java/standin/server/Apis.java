// Stand-in server: the replies every api shares, and the table of api paths.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apis {

    static void register() {
        AccountApis.register();
        HomeApis.register();
        BookApis.register();
        VideoApis.register();
        PracticeApis.register();
        TopicApis.register();
        MineApis.register();
        ExperimentApis.register();
        MessageApis.register();
        SettingApis.register();
        DownloadApis.register();
    }

    static void route(String path, StandInServer.Api api) {
        StandInServer.ROUTES.put(path, api);
    }

    /** The items whose field has the value. */
    public static JSONArray where(JSONArray items, String field, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equals(value)) {
                found.put(items.getJSONObject(i));
            }
        }
        return found;
    }

    /** The first item whose field has the value, or null. */
    public static JSONObject find(JSONArray items, String field, String value) throws JSONException {
        JSONArray found = where(items, field, value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    /** Page number page (from 1) of the items, size a page. */
    public static JSONArray page(JSONArray items, String page, String size) throws JSONException {
        int length = Integer.parseInt(size);
        JSONArray part = new JSONArray();
        for (int i = (page.isEmpty() ? 0 : Math.max(1, Integer.parseInt(page)) - 1) * length; i < items.length() && part.length() < length; i++) {
            part.put(items.get(i));
        }
        return part;
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 1);
    }

    /** A refusal with the message in the field the screen reads (errorTopic or messinfo). */
    public static JSONObject fail(String field, String message) throws JSONException {
        return new JSONObject().put("status", 0).put(field, message);
    }

    /** The userToken is unknown: the app offers to log in again. */
    public static JSONObject sessionLost() throws JSONException {
        return new JSONObject().put("status", 2).put("errorTopic", "login elsewhere").put("messinfo", "login elsewhere");
    }
}
