/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 *
 * ui-shared: kindergarten skin styles (the style list and the logo/icon images it names) and
 * school notices (the teacher's notice list, the count behind the red dot, and the floating
 * unacknowledged notice). Seed: a style for the seed kindergarten and three notices in it (one in
 * class 3001, one for the whole kindergarten, one expired). Notices are published and acknowledged
 * in the kindergarten's H5 pages, so the app only reads them.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class UiSharedRoutes {

    static final String HOST = "http://127.0.0.1:" + BackendServer.PORT;

    /** A kindergarten's style, as the style list carries it. */
    static class Style {
        int kid;
        String kindergartenName;
        String navColor;
        String navTextColor;
        String leagueId = "";
    }

    /** Puts a kindergarten into a league ("" for none); a league's kindergartens wear its launcher icon. */
    public static void setLeague(int kid, String leagueId) {
        styles.get(kid).leagueId = leagueId;
    }

    static class Notice {
        int id;
        int kid;
        String classId; // null: the whole kindergarten
        String senderUid;
        String title;
        String tag;
        String createTime;
        int sendNum;
        int ackNum;
        boolean expired;
    }

    static final Map<Integer, Style> styles = new ConcurrentHashMap<>();
    static final List<Notice> notices = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    static synchronized void reset() {
        styles.clear();
        notices.clear();
        Seed.Kindergarten k = Seed.kindergartens.get(0);
        Style s = new Style();
        s.kid = k.id;
        s.kindergartenName = k.name;
        s.navColor = "#3F8CFF";
        s.navTextColor = "#FFFFFF";
        styles.put(s.kid, s);
        String teacher = Seed.teachers.get(0).uid;
        addNotice(1, k.id, "3001", teacher, "春游通知", null, "2026-12-10 09:00", 20, 12, false);
        addNotice(2, k.id, null, "10002", "元旦放假通知", "重要", "2026-12-12 08:30", 40, 31, false);
        addNotice(3, k.id, "3001", teacher, "疫苗接种通知", null, "2026-11-02 10:00", 20, 20, true);
    }

    private static void addNotice(int id, int kid, String classId, String sender, String title, String tag,
                                  String time, int sendNum, int ackNum, boolean expired) {
        Notice n = new Notice();
        n.id = id;
        n.kid = kid;
        n.classId = classId;
        n.senderUid = sender;
        n.title = title;
        n.tag = tag;
        n.createTime = time;
        n.sendNum = sendNum;
        n.ackNum = ackNum;
        n.expired = expired;
        notices.add(n);
    }

    static void register(BackendServer server) {
        // Every kindergarten of the teacher that has a style; the image URLs point back here.
        BackendServer.Handler styleList = r -> {
            JSONArray list = new JSONArray();
            for (Seed.Kindergarten k : Seed.kindergartens) {
                Style s = styles.get(k.id);
                if (s == null) {
                    continue;
                }
                String base = HOST + "/ui_style/" + s.kid + "/";
                list.put(new JSONObject()
                        .put("kid", s.kid)
                        .put("kindergartenName", s.kindergartenName)
                        .put("navColor", s.navColor)
                        .put("navTextColor", s.navTextColor)
                        .put("tabIcon", new JSONObject().put("tabIcon2x", base + "tab.png").put("tabIcon3x", base + "tab.png"))
                        .put("tvLogo", base + "tv.png")
                        .put("expressLetterWatermark", base + "brand.png")
                        .put("homeLogo", base + "home.png")
                        .put("leagueId", s.leagueId)
                        .put("openAppIcon", s.leagueId.isEmpty() ? 0 : 1));
            }
            return new BackendServer.Top(new JSONObject().put("styleList", list));
        };
        server.route("/bm_teacher_style_list", styleList);
        server.route("/bm_parent_style_list", styleList);
        // The style's images: a square in the kindergarten's navigation colour.
        server.route("/ui_style/", r -> {
            String[] parts = r.path.split("/");
            Style s = styles.get(Integer.parseInt(parts[2]));
            if (s == null) {
                throw new BackendServer.Failure(404, "no style");
            }
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(s.navColor));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new BackendServer.Raw("image/png", out.toByteArray());
        });

        // The notices of a kindergarten (kid) as a teacher sees them: the whole
        // kindergarten's (isInnerNotify=1) or those of one class and of the whole kindergarten;
        // isMine=1 keeps the ones this teacher sent. Current notices come first, newest first,
        // then the expired ones; paging by pageNo/pageSize, or after the notice "id".
        server.route("/notify_teacher_list", r -> {
            int kid = Integer.parseInt(r.param("kid", "0"));
            boolean inner = "1".equals(r.param("isInnerNotify"));
            String classId = r.param("classId");
            boolean mine = "1".equals(r.param("isMine"));
            String me = Seed.teacher(r).uid;
            List<Notice> matching = new ArrayList<>();
            int expiredCount = 0;
            for (boolean expired : new boolean[]{false, true}) {
                List<Notice> group = new ArrayList<>();
                for (Notice n : notices) {
                    if (n.kid != kid || n.expired != expired) {
                        continue;
                    }
                    if (!inner && classId != null && n.classId != null && !n.classId.equals(classId)) {
                        continue;
                    }
                    if (mine && !me.equals(n.senderUid)) {
                        continue;
                    }
                    group.add(n);
                }
                group.sort((a, b) -> b.id - a.id);
                matching.addAll(group);
                if (expired) {
                    expiredCount = group.size();
                }
            }
            int pageSize = Integer.parseInt(r.param("pageSize", "10"));
            int from = (Integer.parseInt(r.param("pageNo", "1")) - 1) * pageSize;
            String after = r.param("id");
            if (after != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (String.valueOf(matching.get(i).id).equals(after)) {
                        from = i + 1;
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int i = from; i < matching.size() && i < from + pageSize; i++) {
                list.put(noticeJson(matching.get(i)));
            }
            return new JSONObject()
                    .put("kindergartenFromType", 0)
                    .put("expiredCount", expiredCount)
                    .put("releaseUrl", HOST + "/h5/notice/release?kid=" + kid)
                    .put("list", list);
        });
        // The red dot: the caller's current notices (of her kindergartens, or of her classes) still
        // waiting for acknowledgements.
        server.route("/notify_teacher_countInnerNotify", r -> {
            long me = Long.parseLong(AccountRoutes.byToken(r).openid);
            int num = 0;
            for (Notice n : notices) {
                if (!n.expired && n.ackNum < n.sendNum && isCallers(n, me)) {
                    num++;
                }
            }
            return new BackendServer.Top(new JSONObject().put("num", num));
        });
        // The floating notice of a class: its newest current notice (its own, or its kindergarten's)
        // still waiting for acknowledgements, and how many are waiting.
        server.route("/notify_teacher_noack_survey", r -> {
            String classId = r.param("classId");
            PeopleRoutes.KidClass c = PeopleRoutes.classes.get(Integer.parseInt(r.param("classId", "0")));
            Notice newest = null;
            int waiting = 0;
            for (Notice n : notices) {
                if (n.expired || n.ackNum >= n.sendNum || (n.classId != null ? !n.classId.equals(classId) : c == null || c.kindergartenid != n.kid)) {
                    continue;
                }
                waiting++;
                if (newest == null || n.id > newest.id) {
                    newest = n;
                }
            }
            JSONObject data = new JSONObject().put("noAckNum", waiting);
            if (newest != null) {
                data.put("notify", new JSONObject().put("id", newest.id).put("title", newest.title)
                        .put("content", "还有" + (newest.sendNum - newest.ackNum) + "位家长未回执")
                        .put("url", noticeUrl(newest)).put("icon", ""));
            }
            return data;
        });
    }

    /** Whether a notice is the member's: her kindergarten's (she is on its staff or teaches there) or her class's (a head's are all). */
    private static boolean isCallers(Notice n, long me) {
        boolean head = false, inKindergarten = false, inClass = false;
        synchronized (PeopleRoutes.class) {
            for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                if (s.memberid == me && s.kindergartenid == n.kid) {
                    inKindergarten = true;
                    head |= s.postid == 1;
                }
            }
            for (PeopleRoutes.KidClass c : PeopleRoutes.classes.values()) {
                for (List<Long> teachers : c.kindergartenid == n.kid ? c.teachersByPost.values() : new ArrayList<List<Long>>()) {
                    inKindergarten |= teachers.contains(me);
                    inClass |= teachers.contains(me) && String.valueOf(c.classid).equals(n.classId);
                }
            }
        }
        return n.classId == null ? inKindergarten : head || inClass;
    }

    private static String senderName(Notice n) {
        for (Seed.Teacher t : Seed.teachers) {
            if (t.uid.equals(n.senderUid)) {
                return t.name;
            }
        }
        return "园长";
    }

    private static String noticeUrl(Notice n) {
        return HOST + "/h5/notice/detail?id=" + n.id;
    }

    private static JSONObject noticeJson(Notice n) throws Exception {
        return new JSONObject()
                .put("id", String.valueOf(n.id))
                .put("title", n.title)
                .put("url", noticeUrl(n))
                .put("createTime", n.createTime)
                .put("sendNum", n.sendNum)
                .put("ackNum", n.ackNum)
                .put("expriedStatus", n.expired ? 4 : 0)
                .put("tag", n.tag == null ? "" : n.tag)
                .put("icon", "")
                .put("item", new JSONArray().put(new JSONObject().put("key", "发布人：").put("value", senderName(n))));
    }
}
