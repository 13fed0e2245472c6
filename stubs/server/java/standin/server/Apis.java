// Stand-in server: the replies every api shares, and the table of api paths.
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

public class Apis {

    static void register() {
        AccountApis.register();
        HomeApis.register();
    }

    static void route(String path, StandInServer.Api api) {
        StandInServer.ROUTES.put(path, api);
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
