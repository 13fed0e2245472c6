// Stand-in server's store: everything the server knows, in memory, seeded from data.json.
// Members, their sessions (userToken -> phone) and their own lists live here, beside the
// content (subjects, books, videos, topics, ads, the latest version).
package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public final JSONObject data;

    Store(File file) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        if (!data.has("sessions")) {
            data.put("sessions", new JSONObject());
        }
    }

    public JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    public JSONObject memberByPhone(String phone) throws JSONException {
        JSONArray members = list("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("phone").equals(phone)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject memberByToken(String token) throws JSONException {
        String phone = data.getJSONObject("sessions").optString(token, null);
        return phone == null ? null : memberByPhone(phone);
    }

    /** Opens a session for the member and gives its userToken. */
    public String newSession(JSONObject member) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        data.getJSONObject("sessions").put(token, member.getString("phone"));
        return token;
    }
}
