// Stand-in server: experiments by subject and school level.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class ExperimentApis {

    static void register() {
        Apis.route("api/subjects/experiment", request -> request.member() == null ? Apis.sessionLost()
                : Apis.ok().put("data", request.store.list("experiment_subjects")));
        Apis.route("api/subjects/get_experiment_list", request -> {
            if (request.member() == null) {
                return Apis.sessionLost();
            }
            JSONArray found = new JSONArray();
            JSONArray experiments = Apis.where(request.store.list("experiments"), "edu_level", request.get("edu_level"));
            for (int i = 0; i < experiments.length(); i++) {
                JSONObject experiment = experiments.getJSONObject(i);
                if ("0".equals(request.get("subject")) || experiment.getString("subject").equals(request.get("subject"))) {
                    found.put(new JSONObject(experiment.toString()).put("all_info_id", experiment.getString("info_id")).put("topic", "7"));
                }
            }
            return Apis.ok().put("total", found.length()).put("content", Apis.page(found, request.get("page"), request.get("length")));
        });
    }
}
