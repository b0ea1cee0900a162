/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 * Boot ads: the list the splash screen shows (empty in the seed) and the clicks reported on them;
 * the teacher's own profile (name, avatar, region) kept on the account of AccountRoutes; one
 * post of the class timeline with its replies (HomeRoutes' posts).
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
        server.route("/teacher_timeline_detail", r -> {
            synchronized (HomeRoutes.class) {
                HomeRoutes.Post p = null;
                for (HomeRoutes.Post each : HomeRoutes.posts) {
                    if (String.valueOf(each.timelineid).equals(r.param("timelineid"))) {
                        p = each;
                    }
                }
                if (p == null) {
                    throw new BackendServer.Failure(1010, "该动态已被删除");
                }
                String viewer = r.param("checkinid", HomeRoutes.SEED_CHECKIN);
                JSONObject timeline = HomeRoutes.row(p, viewer).getJSONObject("data");
                JSONArray replies = new JSONArray();
                int floor = 0;
                for (HomeRoutes.Reply reply : p.replies) {
                    // status 1 shown, 3 hidden by a teacher (ClassDetailMessageReplyBean.isHidden)
                    replies.put(new JSONObject().put("replyid", String.valueOf(reply.replyid))
                            .put("floor", String.valueOf(++floor)).put("checkinid", reply.checkinid)
                            .put("nick", reply.nick).put("content", reply.content)
                            .put("status", reply.hidden ? "3" : "1"));
                }
                timeline.put("reply", replies).put("reply_count", String.valueOf(replies.length()));
                JSONObject checkin = new JSONObject().put("id", viewer).put("checkinid", viewer)
                        .put("classid", p.classid).put("kindergartenid", p.kindergartenid).put("roleid", "3");
                return new BackendServer.Top(new JSONObject().put("timeline", timeline).put("checkin", checkin)
                        .put("checkinid", viewer).put("roleid", "3"));
            }
        });
        server.route("/teacher_activityad_click", r -> {
            adClicks.add(new ConcurrentHashMap<>(r.params));
            return null;
        });
    }
}
