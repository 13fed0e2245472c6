// Stand-in server: one api request's form fields, and the member its userToken names.
package standin.server;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public final Store store;
    private final Map<String, String> params;

    Request(Store store, Map<String, String> params) {
        this.store = store;
        this.params = params;
    }

    /** The field's value, "" when it was not sent. */
    public String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The member whose session the userToken names, or null when the token is unknown. */
    public JSONObject member() throws JSONException {
        return store.memberByToken(get("userToken"));
    }
}
