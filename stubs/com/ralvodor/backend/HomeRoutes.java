/*
 * Part of the backend stand-in (see BackendServer): the request paths that the home part's jobs
 * call (the home feed with its live card and activity banners, class and kindergarten timelines,
 * likes, replies, pinning, deleting, publishing a post to one or more classes, a post's read and
 * unread parents, the "Mine" tab's member info (the account's saved profile) and courses, the
 * kindergarten's ranking page). Posts are
 * kept in memory as the app sends them, starting from a small seed: two posts in class 2001 of
 * kindergarten 1001 and the same two in Seed's class 3001 of kindergarten 2001 (a class's
 * check-in id is its class id), one activity banner and one feed ad. A post also keeps whether it is synced to
 * its kindergarten's website (TeacherRoutes serves the sync), and its row names its author (memberid).
 * The feed's first page shows each running habit (DiscoverRoutes' tasks) of its classes as a habit
 * card; a kindergarten report's list carries the caller's check-in there. A member's own check-in
 * in a class (a person's home card lists these) has an id of its own, numbered here.
 *
 * The app's timeline beans read their fields beside errcode (TimelineListV2ParseBean's main/top,
 * TimelineLikeParseBean's like/list, TimeLineAddParseBean's timelineid ...), so those replies are
 * BackendServer.Top; the Mine tab's courses come under "data" (CourseBean.data).
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HomeRoutes {

    static final String SEED_CHECKIN = "2001";
    static final String SEED_CLASS = "2001";
    static final String SEED_KINDERGARTEN = "1001";
    static final String SEED_TEACHER = "1";

    static class Reply {
        long replyid;
        String checkinid, nick, content, quoteid, vpic, size;
        boolean hidden;
    }

    static class Post {
        long timelineid;
        String checkinid, classid, kindergartenid, nick, content, style = "0";
        /** the author's account (the seed's posts are the seed teacher's) */
        String openid = "10001";
        List<String> pics = new ArrayList<>();
        List<String> sizes = new ArrayList<>();
        String videoUrl = "", videoThum = "", videoStatus = "3";
        long created;
        long topTime, remindedAt;
        int pv;
        boolean hidden;
        /** shown on the kindergarten's website (teacher_timeline_syncTimelineWeb) */
        boolean synced;
        final Map<String, String> likes = new LinkedHashMap<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static final String[] HELPER_TEMPLATES = {
            "今天小朋友们在户外做了游戏，玩得很开心。",
            "今天的午餐小朋友们都吃得很香。",
            "今天我们学习了一首新儿歌。",
            "今天小朋友们一起完成了手工作品。",
    };

    /** Newest first. */
    static final List<Post> posts = new ArrayList<>();
    static long nextId = 100;
    /** The feed's activity banners (TeacherBannersParseBean.BannerBean), and the accounts that closed them. */
    static final List<JSONObject> banners = new ArrayList<>();
    static final java.util.Set<String> bannersClosedBy = new java.util.HashSet<>();
    /** The feed's ads (ClassChatListBean rows of type 10, their link under data.links), and the accounts that closed them. */
    static final List<JSONObject> feedAds = new ArrayList<>();
    static final java.util.Set<String> feedAdsClosedBy = new java.util.HashSet<>();

    static synchronized void seed() {
        posts.clear();
        nextId = 100;
        banners.clear();
        bannersClosedBy.clear();
        feedAds.clear();
        feedAdsClosedBy.clear();
        try {
            feedAds.add(new JSONObject().put("listid", "9001").put("type", 10).put("unread", "0")
                    .put("createdatetime", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("data", new JSONObject().put("timelineid", "9001").put("checkinid", "").put("nick", "贝聊亲子课堂")
                            .put("content", "暑期亲子阅读营开始报名").put("style", "0")
                            .put("links", new JSONArray().put("http://127.0.0.1:" + BackendServer.PORT + "/h5/activity?id=2"))));
            banners.add(new JSONObject().put("ad_id", 1).put("title", "亲子运动会报名").put("width", 750).put("height", 300)
                    .put("cover", "http://127.0.0.1:" + BackendServer.PORT + "/img/banner_1.jpg")
                    .put("url", "http://127.0.0.1:" + BackendServer.PORT + "/h5/activity?id=1"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis();
        // The same two posts in class 2001 of kindergarten 1001 (posts 101, 102) and in the shared
        // Seed's first class of its kindergarten (3001 of 2001, the class the seed account's home
        // feed shows).
        String[][] classes = {{SEED_CHECKIN, SEED_CLASS, SEED_KINDERGARTEN},
                {Seed.classes.get(0).checkinid, Seed.classes.get(0).classid, String.valueOf(Seed.classes.get(0).kindergartenId)}};
        for (String[] c : classes) {
            Post first = post(c[0], c[1], c[2], "王老师", "今天的手工课，小朋友们做了灯笼。", now - 2 * 3600 * 1000);
            first.pics.add("http://127.0.0.1:" + BackendServer.PORT + "/img/lantern.jpg");
            first.sizes.add("640x480");
            post(c[0], c[1], c[2], "王老师", "明天上午九点开家长会，请准时参加。", now - 3600 * 1000);
        }
    }

    static Post post(String checkinid, String classid, String kid, String nick, String content, long time) {
        Post p = new Post();
        p.timelineid = ++nextId;
        p.checkinid = checkinid;
        p.classid = classid;
        p.kindergartenid = kid;
        p.nick = nick;
        p.content = content;
        p.created = time;
        posts.add(0, p);
        return p;
    }

    static Post find(String timelineid) throws BackendServer.Failure {
        for (Post p : posts) {
            if (String.valueOf(p.timelineid).equals(timelineid)) {
                return p;
            }
        }
        throw new BackendServer.Failure(404, "动态不存在");
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
    }

    static int intParam(BackendServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JSONArray list(String csv) {
        JSONArray a = new JSONArray();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    a.put(s.trim());
                }
            }
        }
        return a;
    }

    /** One row as ClassChatListBean reads it: listid, type and the post under data. */
    static JSONObject row(Post p, String viewer) throws Exception {
        JSONObject data = new JSONObject()
                .put("timelineid", String.valueOf(p.timelineid))
                .put("scheckinid", p.checkinid)
                .put("checkinid", p.checkinid)
                .put("classid", p.classid)
                .put("kindergartenid", p.kindergartenid)
                .put("nick", p.nick)
                .put("memberid", p.openid)
                .put("photo", AccountRoutes.accounts.values().stream().filter(a -> a.openid.equals(p.openid)).map(a -> a.photo).findFirst().orElse(""))
                .put("content", p.content)
                .put("style", p.style)
                .put("createdatetime", String.valueOf(p.created / 1000))
                .put("pics", new JSONArray(p.pics))
                .put("vpics", new JSONArray(p.pics))
                .put("size", new JSONArray(p.sizes))
                .put("pic_count", String.valueOf(p.pics.size()))
                .put("video_url", p.videoUrl)
                .put("video_thum", p.videoThum)
                .put("video_status", p.videoUrl.isEmpty() ? "" : p.videoStatus)
                .put("topTime", p.topTime)
                .put("status", p.hidden ? "3" : "1")
                .put("hassync", p.synced ? 1 : 0)
                .put("liked", p.likes.containsKey(viewer) ? "1" : "0");
        JSONArray likes = new JSONArray();
        for (Map.Entry<String, String> e : p.likes.entrySet()) {
            likes.put(new JSONObject().put("memberid", e.getKey()).put("nick", e.getValue()));
        }
        data.put("like", likes);
        JSONArray replies = new JSONArray();
        for (Reply r : p.replies) {
            replies.put(new JSONObject().put("replyid", String.valueOf(r.replyid)).put("checkinid", r.checkinid)
                    .put("nick", r.nick).put("content", r.content).put("quoteid", r.quoteid == null ? "" : r.quoteid)
                    .put("status", r.hidden ? "2" : "1"));
        }
        data.put("reply_data", replies).put("reply_data_count", String.valueOf(p.replies.size()));
        return new JSONObject().put("listid", String.valueOf(p.timelineid)).put("type", 0)
                .put("createdatetime", String.valueOf(p.created / 1000)).put("unread", "0").put("data", data);
    }

    /** Rows matching the filter, newest first, after listid (an older page) and at most pagesize. */
    static BackendServer.Top page(BackendServer.Request r, String checkinid, String kid) throws Exception {
        int size = intParam(r, "pagesize", 20);
        long before = intParam(r, "listid", 0);
        int start = intParam(r, "start", 0);
        String viewer = r.param("checkinid", SEED_CHECKIN);
        JSONArray main = new JSONArray();
        JSONArray top = new JSONArray();
        int skipped = 0;
        for (Post p : posts) {
            if (checkinid != null && !checkinid.equals(p.checkinid)) {
                continue;
            }
            if (kid != null && !kid.equals(p.kindergartenid)) {
                continue;
            }
            if (p.topTime > 0) {
                top.put(row(p, r.param("openid", "")));
            }
            if (before > 0 && p.timelineid >= before) {
                continue;
            }
            if (skipped++ < start) {
                continue;
            }
            if (main.length() < size) {
                main.put(row(p, r.param("openid", "")));
            }
        }
        // the class timeline shows three pinned posts; more go to teacher_timeline_getMoreTopTimelines
        return new BackendServer.Top(new JSONObject().put("checkinid", checkinid == null ? viewer : checkinid)
                .put("main", main).put("top", top).put("moretop", top.length() > 3 ? 1 : 0).put("checkin", new JSONArray()));
    }

    /** A page (start, pagesize) of the posts that pass the test, newest first, laid out as page() lays them. */
    static BackendServer.Top rows(BackendServer.Request r, java.util.function.Predicate<Post> keep) throws Exception {
        int start = intParam(r, "start", 0), size = intParam(r, "pagesize", 20), skipped = 0;
        String viewer = r.param("checkinid", SEED_CHECKIN);
        JSONArray main = new JSONArray();
        for (Post p : posts) {
            if (keep.test(p) && skipped++ >= start && main.length() < size) {
                main.put(row(p, r.param("openid", "")));
            }
        }
        JSONArray checkin = new JSONArray();
        String me = r.param("openid", "");
        JSONObject mine = checkinIn(me.isEmpty() ? Seed.teacher(r).openid : me, r.param("kindergartenid", ""));
        if (mine != null) {
            checkin.put(mine);
        }
        return new BackendServer.Top(new JSONObject().put("checkinid", viewer).put("main", main)
                .put("top", new JSONArray()).put("moretop", 0).put("checkin", checkin));
    }

    /**
     * The member's check-in in a kindergarten, as a report's list carries it (its first checkin
     * stands for the caller: the detail of a listed post, its replies and likes go out with it):
     * the first class the member is in there (a head, post 1, is in every class of hers), with the
     * kindergarten and whether the member manages it; null when the member works there in no class.
     */
    static JSONObject checkinIn(String memberid, String kid) throws Exception {
        synchronized (PeopleRoutes.class) {
            for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                if (String.valueOf(s.memberid).equals(memberid) && String.valueOf(s.kindergartenid).equals(kid)) {
                    for (PeopleRoutes.KidClass c : PeopleRoutes.classes.values()) {
                        if (c.kindergartenid == s.kindergartenid && (s.postid == 1 || s.classids.contains(c.classid))) {
                            PeopleRoutes.Kindergarten k = PeopleRoutes.kindergartens.get(c.kindergartenid);
                            return new JSONObject().put("checkinid", String.valueOf(c.classid)).put("mycheckinid", String.valueOf(c.classid))
                                    .put("classid", String.valueOf(c.classid)).put("classname", c.classname)
                                    .put("kindergartenid", kid).put("kindergartenname", k == null ? "" : k.name)
                                    .put("memberid", memberid).put("nick", s.name).put("photo", s.photo).put("roleid", "3")
                                    .put("is_manager", s.postid == 1 ? "1" : "0");
                        }
                    }
                }
            }
        }
        return null;
    }

    /** A member's own check-in in a class (a person's home card lists these), by "classid/memberid"; numbered from 800001. */
    static final Map<String, String> memberCheckins = new java.util.concurrent.ConcurrentHashMap<>();

    static String memberCheckin(int classid, long memberid) {
        synchronized (memberCheckins) {
            return memberCheckins.computeIfAbsent(classid + "/" + memberid, k -> String.valueOf(800001 + memberCheckins.size()));
        }
    }

    /** The class and the member of a member's check-in, or null for any other id. */
    static String[] ofMemberCheckin(String checkinid) {
        for (Map.Entry<String, String> e : memberCheckins.entrySet()) {
            if (e.getValue().equals(checkinid)) {
                return e.getKey().split("/");
            }
        }
        return null;
    }

    /**
     * The running habits (DiscoverRoutes' tasks) of the classes of a kindergarten (of all, for
     * null) as the feed's habit cards (type 8: no likes, no menu): the task under data.ext.task
     * with the class's babies who have checked in, posted by the teacher who published it.
     */
    static List<JSONObject> habitCards(String kid) throws Exception {
        List<JSONObject> cards = new ArrayList<>();
        synchronized (DiscoverRoutes.class) {
            for (DiscoverRoutes.Task t : DiscoverRoutes.tasks) {
                Seed.SchoolClass c = DiscoverRoutes.schoolClass(t.checkinId);
                if (t.finished || (kid != null && !kid.equals(String.valueOf(c.kindergartenId)))) {
                    continue;
                }
                DiscoverRoutes.Template tpl = DiscoverRoutes.template(t.templateId);
                JSONArray joins = new JSONArray();
                for (Seed.Baby b : DiscoverRoutes.babies(t.checkinId)) {
                    if (t.counts.getOrDefault(b.id, 0) > 0) {
                        joins.put(new JSONObject().put("babyid", b.id).put("name", b.name).put("photo", ""));
                    }
                }
                JSONObject task = new JSONObject().put("taskid", t.taskId).put("templateid", t.templateId).put("title", tpl.name)
                        .put("content", joins.length() + "位宝宝已打卡，共" + t.days + "天").put("color", tpl.color)
                        .put("image_url", tpl.icon).put("joins", joins);
                String author = nameOf(t.openid);
                JSONObject data = new JSONObject().put("timelineid", "").put("checkinid", c.checkinid).put("scheckinid", c.checkinid)
                        .put("classid", c.classid).put("classname", c.name).put("kindergartenid", String.valueOf(c.kindergartenId))
                        .put("memberid", t.openid).put("nick", author).put("content", t.content).put("style", "0")
                        .put("createdatetime", String.valueOf(t.start / 1000)).put("ext", new JSONObject().put("task", task));
                cards.add(new JSONObject().put("listid", t.taskId).put("type", 8).put("unread", "0")
                        .put("createdatetime", String.valueOf(t.start / 1000)).put("data", data));
            }
        }
        return cards;
    }

    /** The name of an account (the teacher's own, as last saved), else of a kindergarten's staff member or a baby's parent. */
    static String nameOf(String memberid) {
        for (AccountRoutes.Account a : AccountRoutes.accounts.values()) {
            if (a.openid.equals(memberid)) {
                return a.name;
            }
        }
        synchronized (PeopleRoutes.class) {
            for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                if (String.valueOf(s.memberid).equals(memberid)) {
                    return s.name;
                }
            }
            for (PeopleRoutes.Baby b : PeopleRoutes.babies.values()) {
                for (PeopleRoutes.Parent m : b.parents) {
                    if (String.valueOf(m.memberid).equals(memberid)) {
                        return m.name;
                    }
                }
            }
        }
        return "";
    }

    /** A report's posts can be put on the kindergarten's website (syncOnoff) when the caller manages it (the list's checkin). */
    static BackendServer.Top synced(BackendServer.Top page) throws Exception {
        JSONArray checkin = page.fields.getJSONArray("checkin");
        page.fields.put("syncOnoff", checkin.length() > 0 && "1".equals(checkin.getJSONObject(0).getString("is_manager")));
        return page;
    }

    static void register(BackendServer server) {
        seed();
        server.route("/teacher_timeline_classTimelines", r -> {
            synchronized (HomeRoutes.class) {
                return page(r, r.param("checkinid", SEED_CHECKIN), null);
            }
        });
        server.route("/teacher_timeline_class_style", r -> {
            synchronized (HomeRoutes.class) {
                return page(r, r.param("checkinid", SEED_CHECKIN), null);
            }
        });
        server.route("/teacher_timeline_kindergarten_timelines", r -> {
            synchronized (HomeRoutes.class) {
                // the kindergarten's posts, each of which a manager can sync to its website
                BackendServer.Top page = page(r, null, r.param("kindergartenid", SEED_KINDERGARTEN));
                page.fields.put("syncOnoff", true);
                return page;
            }
        });
        server.route("/teacher_timeline_feed", r -> {
            synchronized (HomeRoutes.class) {
                // The feed is every class the teacher is in: the posts of the kindergarten given
                // as kid, or all when none is given; page counts from 1.
                String kid = r.param("kid");
                int page = Math.max(1, intParam(r, "page", 1));
                r.params.put("start", String.valueOf((page - 1) * intParam(r, "pagesize", 20)));
                BackendServer.Top feed = page(r, null, kid == null || kid.isEmpty() ? null : kid);
                // The first page shows each running habit of those classes as a habit card, among
                // the posts by the time it started.
                if (page == 1) {
                    JSONArray main = feed.fields.getJSONArray("main");
                    for (JSONObject card : habitCards(kid == null || kid.isEmpty() ? null : kid)) {
                        JSONArray merged = new JSONArray();
                        for (int i = 0; i < main.length(); i++) {
                            if (card != null && main.getJSONObject(i).getLong("createdatetime") < card.getLong("createdatetime")) {
                                merged.put(card);
                                card = null;
                            }
                            merged.put(main.get(i));
                        }
                        main = card == null ? merged : merged.put(card);
                    }
                    feed.fields.put("main", main);
                }
                // The first page shows the feed's ads after the newest post, unless the viewer closed them.
                String token = r.param("accesstoken", "");
                if (page == 1 && (token.isEmpty() || !feedAdsClosedBy.contains(AccountRoutes.byToken(r).openid))) {
                    JSONArray main = feed.fields.getJSONArray("main"), withAds = new JSONArray();
                    for (int i = 0; i < main.length(); i++) {
                        withAds.put(main.get(i));
                        if (i == 0) {
                            feedAds.forEach(withAds::put);
                        }
                    }
                    feed.fields.put("main", withAds);
                }
                // The feed's checkin is the viewer's class (one object, TimelineFeedParseBean).
                feed.fields.put("checkin", new JSONObject().put("checkinid", r.param("checkinid", SEED_CHECKIN)));
                // The live card: the newest programme streaming now in that kindergarten (any, without kid).
                synchronized (MediaMoneyRoutes.class) {
                    for (MediaMoneyRoutes.Programme p : MediaMoneyRoutes.programmes.values()) {
                        if (p.status == 1 && (kid == null || kid.isEmpty() || kid.equals(p.kindergartenId))) {
                            feed.fields.put("programme", new JSONObject().put("id", p.id).put("programmeId", p.id)
                                    .put("programmeName", p.name).put("status", p.status).put("pv", p.pv)
                                    .put("commentCount", p.comments.size()).put("picUrl", "")
                                    .put("playUrl", "rtmp://127.0.0.1:1935/live/" + p.id));
                        }
                    }
                }
                return feed;
            }
        });
        // the grid's 园所排名 and Mine's 成长排行榜 (the manifest's kinder_rank page): the kindergarten's staff by the posts they made there
        server.route("/h5/kinder_rank", r -> {
            String kid = r.param("kid", "");
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                    if (kid.equals(String.valueOf(s.kindergartenid))) {
                        counts.put(String.valueOf(s.memberid), 0);
                    }
                }
            }
            synchronized (HomeRoutes.class) {
                for (Post p : posts) {
                    if (kid.equals(p.kindergartenid) && counts.containsKey(p.openid)) {
                        counts.put(p.openid, counts.get(p.openid) + 1);
                    }
                }
            }
            StringBuilder list = new StringBuilder();
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .forEach(e -> list.append("<li>").append(nameOf(e.getKey())).append("：").append(e.getValue()).append("条动态</li>"));
            return PeopleRoutes.page("<h2>园所排名</h2><ol>" + list + "</ol>");
        });
        server.route("/teacher_timelinelike", r -> {
            synchronized (HomeRoutes.class) {
                Post p = find(r.param("timelineid"));
                String who = r.param("openid", "");
                boolean like = "1".equals(r.param("like"));
                if (like) {
                    p.likes.put(who, nameOf(who));
                } else {
                    p.likes.remove(who);
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : p.likes.entrySet()) {
                    list.put(new JSONObject().put("memberid", e.getKey()).put("nick", e.getValue()));
                }
                return new BackendServer.Top(new JSONObject().put("like", like).put("list", list).put("reward", 0).put("delta", 0));
            }
        });
        server.route("/teacher_timelinereply", r -> {
            synchronized (HomeRoutes.class) {
                Post p = find(r.param("timelineid"));
                String content = r.param("content", "");
                if (content.trim().isEmpty() && r.param("vpic", "").isEmpty()) {
                    throw new BackendServer.Failure(1, "回复内容不能为空");
                }
                Reply reply = new Reply();
                reply.replyid = ++nextId;
                reply.checkinid = r.param("checkinid", SEED_CHECKIN);
                reply.nick = nameOf(r.param("openid", ""));
                reply.content = content;
                reply.quoteid = r.param("quoteid");
                reply.vpic = r.param("vpic", "");
                reply.size = r.param("size", "");
                p.replies.add(reply);
                return new BackendServer.Top(new JSONObject().put("timelineid", String.valueOf(p.timelineid))
                        .put("replyid", String.valueOf(reply.replyid)).put("nick", reply.nick).put("status", "1"));
            }
        });
        server.route("/teacher_reply_delete", r -> {
            synchronized (HomeRoutes.class) {
                String replyid = r.param("replyid");
                for (Post p : posts) {
                    for (Iterator<Reply> it = p.replies.iterator(); it.hasNext(); ) {
                        if (String.valueOf(it.next().replyid).equals(replyid)) {
                            it.remove();
                            return new BackendServer.Top(new JSONObject().put("timelineid", String.valueOf(p.timelineid))
                                    .put("replyid", replyid).put("status", "1"));
                        }
                    }
                }
                throw new BackendServer.Failure(404, "回复不存在");
            }
        });
        BackendServer.Handler visibility = r -> {
            synchronized (HomeRoutes.class) {
                String replyid = r.param("replyid");
                for (Post p : posts) {
                    for (Reply reply : p.replies) {
                        if (String.valueOf(reply.replyid).equals(replyid)) {
                            reply.hidden = r.path.endsWith("_hide");
                            return new BackendServer.Top(new JSONObject().put("replyid", replyid).put("status", reply.hidden ? "2" : "1"));
                        }
                    }
                }
                throw new BackendServer.Failure(404, "回复不存在");
            }
        };
        server.route("/teacher_reply_hide", visibility);
        server.route("/teacher_reply_display", visibility);
        server.route("/teacher_timelinetop", r -> {
            synchronized (HomeRoutes.class) {
                Post p = find(r.param("timelineid"));
                p.topTime = "1".equals(r.param("top")) ? System.currentTimeMillis() : 0;
                return new BackendServer.Top(new JSONObject().put("timelineid", String.valueOf(p.timelineid)).put("top", p.topTime > 0 ? 1 : 0));
            }
        });
        server.route("/teacher_timeline_delete", r -> {
            synchronized (HomeRoutes.class) {
                // type 1 deletes (status "0"); type 2 hides a shown post ("3") or shows a hidden
                // one again ("1").
                Post p = find(r.param("timelineid"));
                String status;
                if ("2".equals(r.param("type"))) {
                    p.hidden = !p.hidden;
                    status = p.hidden ? "3" : "1";
                } else {
                    posts.remove(p);
                    status = "0";
                }
                return new BackendServer.Top(new JSONObject().put("timelineid", String.valueOf(p.timelineid)).put("status", status));
            }
        });
        // One post a class: checkinid(s) is a comma list (the "+" menu sends every class of the
        // current kindergarten to teacher_timelineadd).
        BackendServer.Handler addToClasses = r -> {
            synchronized (HomeRoutes.class) {
                BackendServer.Top last = null;
                JSONArray ids = list(r.param(r.path.endsWith("s") ? "checkinids" : "checkinid", SEED_CHECKIN));
                for (int i = 0; i < ids.length(); i++) {
                    last = add(r, ids.getString(i));
                }
                if (last == null) {
                    throw new BackendServer.Failure(1, "请选择班级");
                }
                return last;
            }
        };
        server.route("/teacher_timelineadd", addToClasses);
        server.route("/teacher_timelineadds", addToClasses);
        server.route("/teacher_timeline_helper", r -> {
            synchronized (HomeRoutes.class) {
                // The suggestion of the day (one template a weekday); once a post with its text
                // went out today it is hidden (helperType -1).
                int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
                String content = HELPER_TEMPLATES[day % HELPER_TEMPLATES.length];
                boolean sent = false;
                long today = System.currentTimeMillis() / (24L * 3600 * 1000);
                for (Post p : posts) {
                    if (content.equals(p.content) && p.created / (24L * 3600 * 1000) == today) {
                        sent = true;
                    }
                }
                return new JSONObject().put("helperType", sent ? -1 : 0).put("content", content)
                        .put("pics", new JSONArray()).put("picSize", new JSONArray()).put("jumpUrl", "");
            }
        });
        // the profile of the account asked for (targetid or mTargetId, else the caller), as it was last saved
        server.route("/teacher_memberinfo", r -> {
            AccountRoutes.Account a = AccountRoutes.byToken(r);
            String target = r.param("targetid", r.param("mTargetId", a.openid));
            for (AccountRoutes.Account each : AccountRoutes.accounts.values()) {
                a = each.openid.equals(target) ? each : a;
            }
            synchronized (DiscoverRoutes.class) {
                return new BackendServer.Top(new JSONObject()
                        .put("userInfo", new JSONObject().put("memberid", a.openid).put("name", a.name).put("imid", a.imid)
                                .put("mobile", a.mobile).put("photo", a.photo).put("province", a.province).put("city", a.city))
                        .put("rank", new JSONObject())
                        .put("reward", String.valueOf(DiscoverRoutes.reward(a.openid)))
                        .put("freecall", String.valueOf(DiscoverRoutes.minutesOf(a.openid))));
            }
        });
        server.route("/teacher_course", r -> {
            JSONArray courses = new JSONArray();
            int pageNo = intParam(r, "pageNo", 1);
            if (pageNo == 1) {
                courses.put(new JSONObject().put("name", "幼儿园安全教育").put("cover", "").put("link", "ibeiliao://course/1"));
                courses.put(new JSONObject().put("name", "绘本阅读指导").put("cover", "").put("link", "ibeiliao://course/2"));
            }
            return new JSONObject()
                    .put("helpApply", "http://127.0.0.1:" + BackendServer.PORT + "/course/apply")
                    .put("courseList", courses);
        });
        // The seed posts' pictures (the image host of the seed): a 640x480 picture with its name.
        server.route("/img/", r -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0xF5A623));
            g.fillRect(0, 0, 640, 480);
            g.setColor(java.awt.Color.WHITE);
            g.drawString(r.path.substring("/img/".length()), 20, 460);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return new BackendServer.Raw("image/jpeg", out.toByteArray());
        });
        // The feed's activity banners (750x300), none for an account once it closed them.
        server.route("/teacher_activityad_banners", r -> {
            String me = AccountRoutes.byToken(r).openid;
            synchronized (HomeRoutes.class) {
                return new BackendServer.Top(new JSONObject().put("width", 750).put("height", 300)
                        .put("banner", new JSONArray(bannersClosedBy.contains(me) ? new ArrayList<JSONObject>() : banners)));
            }
        });
        server.route("/teacher_activityad_closefeed", r -> {
            String me = AccountRoutes.byToken(r).openid;
            synchronized (HomeRoutes.class) {
                feedAdsClosedBy.add(me);
            }
            return null;
        });
        server.route("/teacher_activityad_closebanner", r -> {
            String me = AccountRoutes.byToken(r).openid;
            synchronized (HomeRoutes.class) {
                bannersClosedBy.add(me);
            }
            return null;
        });
        // The home frame's start requests (ClassGuideFragmentAty): the device report (acknowledged),
        // the restart settings (push switches as teacher_member_push_set left them, whether a newer
        // release waits, the address book the chat's forward screen lists) and the "+" menu's
        // config per kindergarten the member works in.
        server.route("/teacher_member_updatePlatform", r -> {
            AccountRoutes.byToken(r);
            return null;
        });
        server.route("/teacher_restart", r -> {
            AccountRoutes.Account a = AccountRoutes.byToken(r);
            JSONObject data = new JSONObject();
            for (String key : new String[]{"ca", "sa", "ta"}) {
                data.put(key, a.pushSettings.containsKey(key) ? a.pushSettings.get(key) : "1");
            }
            // intelliChat: the smart replies are served (ChatRoutes); domain: the hosts whose pages the
            // app trusts with its JS bridge: this server's own host and the H5 pages' domain
            String host = r.headers.getOrDefault("host", "127.0.0.1").replaceAll(":\\d+$", "");
            return new BackendServer.Top(new JSONObject().put("data", data).put("time", System.currentTimeMillis() / 1000)
                    .put("intelliChat", 1).put("domain", new JSONArray().put(host).put(".appserver.example"))
                    .put("update", CoreRoutes.releaseCode > intParam(r, "versioncode", 0) ? 1 : 0)
                    .put("contact", contact(Long.parseLong(a.openid))));
        });
        // the plates shown at the front of a kindergarten's grid: the community's plates, each with the app's link to it
        server.route("/teacher_plate_list", r -> {
            JSONArray data = new JSONArray();
            synchronized (DiscoverRoutes.class) {
                for (Map.Entry<String, String> plate : new java.util.TreeMap<>(DiscoverRoutes.plates).entrySet()) {
                    data.put(new JSONObject().put("plate_name", plate.getValue()).put("plate_photo", "")
                            .put("plate_url", "ibeiliao://section?id=" + plate.getKey()).put("event_id", "plate_" + plate.getKey()));
                }
            }
            return data;
        });
        // who of the post's class parents has read it (liked or replied) and who has not
        server.route("/teacher_member_unread", r -> {
            Post p;
            java.util.Set<String> readers = new java.util.HashSet<>();
            synchronized (HomeRoutes.class) {
                p = find(r.param("timelineid"));
                readers.addAll(p.likes.keySet());
                for (Reply reply : p.replies) {
                    readers.add(reply.checkinid);
                }
            }
            JSONArray read = new JSONArray(), unread = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Baby b : PeopleRoutes.babies.values()) {
                    for (PeopleRoutes.Parent m : String.valueOf(b.classid).equals(p.classid) ? b.parents : new ArrayList<PeopleRoutes.Parent>()) {
                        (readers.contains(String.valueOf(m.memberid)) ? read : unread).put(new JSONObject()
                                .put("memberid", String.valueOf(m.memberid)).put("nick", m.name).put("photo", m.photo)
                                .put("role", m.role).put("roleid", String.valueOf(m.title)).put("status", String.valueOf(m.status))
                                .put("checkinid", p.checkinid).put("mobile", m.mobile).put("invite", "1"));
                    }
                }
            }
            return new BackendServer.Top(new JSONObject().put("members", new JSONObject().put("read", read).put("unread", unread)));
        });
        // the kindergarten's posts of one style (4: recipes, which the menu report lists)
        server.route("/teacher_timeline_kindergarten_styles", r -> {
            synchronized (HomeRoutes.class) {
                return synced(rows(r, p -> p.kindergartenid.equals(r.param("kindergartenid")) && p.style.equals(r.param("style", "4"))));
            }
        });
        // the posts that information monitoring flagged in the kindergarten (TeacherRoutes' audit)
        server.route("/teacher_timeline_getInformationMonitor", r -> {
            java.util.Set<String> flagged = new java.util.HashSet<>();
            for (JSONObject item : TeacherRoutes.audit(r.param("kindergartenid", "")).flagged) {
                flagged.add(item.getString("timelineid"));
            }
            synchronized (HomeRoutes.class) {
                return rows(r, p -> flagged.contains(String.valueOf(p.timelineid)));
            }
        });
        // the kindergarten's posts except those of one style (exclude 4: the kindergarten's own news)
        server.route("/teacher_timeline_kindergarten_excludes", r -> {
            synchronized (HomeRoutes.class) {
                return synced(rows(r, p -> p.kindergartenid.equals(r.param("kindergartenid")) && !p.style.equals(r.param("exclude", "4"))));
            }
        });
        // a manager's review of a post in a report: status 2 deletes it, 3 hides it, 1 shows it again
        server.route("/teacher_timelinereview", r -> {
            synchronized (HomeRoutes.class) {
                Post p = find(r.param("id"));
                if ("2".equals(r.param("status"))) {
                    posts.remove(p);
                } else {
                    p.hidden = "3".equals(r.param("status"));
                }
                return null;
            }
        });
        // 提醒家长: the post's unread parents are reminded; the post must exist
        server.route("/teacher_member_remind", r -> {
            synchronized (HomeRoutes.class) {
                find(r.param("timelineid")).remindedAt = System.currentTimeMillis();
                return null;
            }
        });
        // the video's transcoding state as the app learnt it from the video host (2 failed, 3 ready)
        server.route("/teacher_timeline_videostatus", r -> {
            synchronized (HomeRoutes.class) {
                find(r.param("timelineid")).videoStatus = r.param("status", "3");
                return null;
            }
        });
        // all the pinned posts of a class, a page (start, pagesize) at a time
        server.route("/teacher_timeline_getMoreTopTimelines", r -> {
            synchronized (HomeRoutes.class) {
                JSONArray rows = rows(r, p -> p.topTime > 0 && p.checkinid.equals(r.param("checkinid"))).fields.getJSONArray("main");
                JSONArray top = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    top.put(rows.getJSONObject(i).getJSONObject("data"));
                }
                return new BackendServer.Top(new JSONObject().put("top", top).put("checkin", new JSONArray()));
            }
        });
        // a link in a post was opened (its page views)
        server.route("/teacher_timeline_addPv", r -> {
            synchronized (HomeRoutes.class) {
                find(r.param("timelineid")).pv++;
                return null;
            }
        });
        server.route("/teacher_layer_data", r -> {
            long me = Long.parseLong(AccountRoutes.byToken(r).openid);
            JSONObject data = new JSONObject();
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                    boolean live = false;
                    for (Seed.Kindergarten k : Seed.kindergartens) {
                        live |= k.id == s.kindergartenid && k.live;
                    }
                    if (s.memberid == me) {
                        data.put(String.valueOf(s.kindergartenid), new JSONObject().put("notifyLayer", new JSONArray())
                                .put("entrance", new JSONObject().put("plusLive", new JSONObject().put("display", live))));
                    }
                }
            }
            return data;
        });
    }

    /**
     * The restart reply's address book (ContactBean): the colleagues and the parents of the
     * kindergartens the member works in, grouped by type (1 teacher, 2 principal, 3 parent of the
     * member's own class, 4 other parent), each one [userId, phone, nick, IM id, photo].
     */
    static JSONObject contact(long me) throws Exception {
        String[] titles = {"", "老师", "园长", "本班家长", "非本班家长"};
        Map<Integer, Map<Long, JSONArray>> groups = new java.util.TreeMap<>();
        synchronized (PeopleRoutes.class) {
            List<Integer> kindergartens = new ArrayList<>();
            List<Integer> myClasses = new ArrayList<>();
            for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                if (s.memberid == me) {
                    kindergartens.add(s.kindergartenid);
                    myClasses.addAll(s.classids);
                }
            }
            for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                if (s.memberid != me && kindergartens.contains(s.kindergartenid)) {
                    groups.computeIfAbsent(s.postid == 1 ? 2 : 1, k -> new LinkedHashMap<>()).put(s.memberid,
                            new JSONArray().put(String.valueOf(s.memberid)).put(s.mobile).put(s.name).put(s.imid).put(s.photo));
                }
            }
            for (PeopleRoutes.Baby b : PeopleRoutes.babies.values()) {
                for (PeopleRoutes.Parent p : kindergartens.contains(b.kid) ? b.parents : new ArrayList<PeopleRoutes.Parent>()) {
                    groups.computeIfAbsent(myClasses.contains(b.classid) ? 3 : 4, k -> new LinkedHashMap<>()).put((long) p.memberid,
                            new JSONArray().put(String.valueOf(p.memberid)).put(p.mobile).put(p.name).put(p.imid).put(p.photo));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Map<Long, JSONArray>> g : groups.entrySet()) {
            list.put(new JSONObject().put("i", g.getKey()).put("a", titles[g.getKey()]).put("c", new JSONArray(g.getValue().values())));
        }
        return new JSONObject().put("ctime", String.valueOf(System.currentTimeMillis() / 1000)).put("contact", list);
    }

    /** The kindergarten of a Seed class (a single-class post names none), else the home seed's. */
    static String kindergartenOf(String checkinid) {
        for (Seed.SchoolClass c : Seed.classes) {
            if (c.checkinid.equals(checkinid)) {
                return String.valueOf(c.kindergartenId);
            }
        }
        return SEED_KINDERGARTEN;
    }

    static BackendServer.Top add(BackendServer.Request r, String checkinid) throws Exception {
        String content = r.param("content", "");
        JSONArray pics = list(r.param("vipcs"));
        if (content.trim().isEmpty() && pics.length() == 0 && r.param("video_url", "").isEmpty()) {
            throw new BackendServer.Failure(1, "发布内容不能为空");
        }
        String classid = checkinid;
        Post p = post(checkinid, classid, r.param("kid", kindergartenOf(checkinid)), "", content, System.currentTimeMillis());
        p.style = r.param("style", "0");
        p.openid = r.param("openid", p.openid);
        p.nick = nameOf(p.openid);
        for (int i = 0; i < pics.length(); i++) {
            p.pics.add(pics.getString(i));
        }
        JSONArray sizes = list(r.param("sizes"));
        for (int i = 0; i < sizes.length(); i++) {
            p.sizes.add(sizes.getString(i));
        }
        p.videoUrl = r.param("video_url", "");
        p.videoThum = r.param("video_thum", "");
        return new BackendServer.Top(new JSONObject().put("timelineid", String.valueOf(p.timelineid)).put("checkinid", checkinid)
                .put("status", "1").put("time", time(p.created)).put("delta", 0));
    }
}
