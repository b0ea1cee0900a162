/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 * Boot ads: the list the splash screen shows (empty in the seed) and the clicks reported on them.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class TeacherRoutes {

    /** boot ads: media_type, countdown, width, height, cover, title, url, ad_id */
    static final List<JSONObject> bootAds = new CopyOnWriteArrayList<>();
    /** ad clicks as the app reported them (ad_id, bootId) */
    static final List<Map<String, String>> adClicks = new CopyOnWriteArrayList<>();

    static void register(BackendServer server) {
        server.route("/teacher_activityad_bootimg", r -> {
            JSONObject reply = new JSONObject().put("bootId", bootAds.isEmpty() ? "" : "1");
            reply.put("bootimg", new JSONArray(bootAds));
            return reply;
        });
        server.route("/teacher_activityad_click", r -> {
            adClicks.add(new ConcurrentHashMap<>(r.params));
            return null;
        });
    }
}
