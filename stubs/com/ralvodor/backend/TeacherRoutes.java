/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 * Boot ads: the list the splash screen shows (empty in the seed) and the clicks reported on them;
 * the teacher's own profile (name, avatar, region) kept on the account of AccountRoutes.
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
        server.route("/teacher_userupdate", r -> {
            AccountRoutes.Account a = AccountRoutes.byToken(r);
            if (r.param("name") != null) {
                a.name = r.param("name");
            }
            if (r.param("photostring") != null) {
                a.photo = "/avatar/" + a.openid + "/" + r.param("photoname", "avatar.png");
            }
            if (r.param("province") != null) {
                a.province = Integer.parseInt(r.param("province"));
                a.city = Integer.parseInt(r.param("city", "0"));
            }
            return new JSONObject().put("name", a.name).put("photo", a.photo)
                    .put("province", a.province).put("city", a.city);
        });
        server.route("/teacher_activityad_click", r -> {
            adClicks.add(new ConcurrentHashMap<>(r.params));
            return null;
        });
    }
}
