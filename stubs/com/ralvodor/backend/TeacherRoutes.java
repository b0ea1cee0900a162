/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 * Boot ads: the clicks reported on them (AccountRoutes holds the list the splash shows);
 * the teacher's own profile (name, avatar, region) kept on the account of AccountRoutes; one
 * post of the class timeline with its replies (HomeRoutes' posts); a kindergarten's teachers
 * (PeopleRoutes' staff), whom a manager lists, deletes, invites, gives classes and sets an identity
 * (roles) on; the posts a manager syncs to the kindergarten's website; the national community's
 * plates, a plate's topic and essence lists and a member's own topics and replies (DiscoverRoutes'
 * plates and posts); information monitoring per kindergarten (audit switch,
 * notified name and phone, the flagged parents' posts with their shown/hidden state; the seed
 * flags one parent's reply in class 3001); the teacher's time album (entries of text and pictures,
 * newest first; the seed holds one entry with one picture); the check-in machines (one online
 * machine a kindergarten), the day's card swipes of a class (the seed: 小明 in class 3001) and each
 * class's voice broadcast switch.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class TeacherRoutes {

    /** ad clicks as the app reported them (ad_id, bootId) */
    static final List<Map<String, String>> adClicks = new CopyOnWriteArrayList<>();

    /** members invited by a manager who have not joined yet (AddTeacherBean.invite 0) */
    static final java.util.Set<Long> invited = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** the identity (roles joined by commas) a manager set on a teacher (teacher_kindergarten_updateIdentity) */
    static final Map<Long, String> identities = new ConcurrentHashMap<>();

    /** A kindergarten's teachers as AddTeacherBean reads them: groupid 1 the head (post 1), else 4. */
    static JSONArray teachersOf(int kid) throws Exception {
        JSONArray list = new JSONArray();
        for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
            if (s.kindergartenid == kid) {
                JSONArray classes = new JSONArray();
                for (Integer c : s.classids) {
                    classes.put(String.valueOf(c));
                }
                list.put(new JSONObject().put("memberid", String.valueOf(s.memberid)).put("nick", s.name)
                        .put("mobile", s.mobile).put("imid", s.imid).put("photo", s.photo)
                        .put("groupid", s.postid == 1 ? "1" : "4").put("invite", invited.contains(s.memberid) ? "0" : "1")
                        .put("classes", classes).put("identity", identities.getOrDefault(s.memberid, "")));
            }
        }
        return list;
    }

    /** The teacher named by targetid, who must be of the kindergarten kid. */
    static PeopleRoutes.Staff kindergartenTeacher(BackendServer.Request r) throws BackendServer.Failure {
        PeopleRoutes.Staff s = PeopleRoutes.staff.get((long) HomeRoutes.intParam(r, "targetid", 0));
        if (s == null || s.kindergartenid != HomeRoutes.intParam(r, "kid", 0)) {
            throw new BackendServer.Failure(404, "该老师不在本园");
        }
        return s;
    }

    static Object syncToWeb(BackendServer.Request r, boolean synced) throws BackendServer.Failure {
        synchronized (HomeRoutes.class) {
            HomeRoutes.Post p = HomeRoutes.find(r.param("timelineid"));
            if (!p.kindergartenid.equals(r.param("kindergartenid"))) {
                throw new BackendServer.Failure(404, "动态不属于本园");
            }
            p.synced = synced;
            return null;
        }
    }

    /** information monitoring of one kindergarten */
    static class Audit {
        int open = 1;
        String name = "王老师", mobile = "13800000000";
        /** the keywords picked per group (security, health, fare, manage, other), comma-joined */
        final Map<String, String> keywords = new ConcurrentHashMap<>();
        final List<JSONObject> flagged = new CopyOnWriteArrayList<>();
    }

    static final Map<String, Audit> audits = new ConcurrentHashMap<>();

    static synchronized Audit audit(String kid) throws Exception {
        Audit a = audits.get(kid);
        if (a == null) {
            a = new Audit();
            JSONObject reply = new JSONObject().put("replyid", "9001").put("timelineid", "101")
                    .put("nick", "小明妈妈").put("memberid", "5001").put("classid", "3001").put("classname", "大一班")
                    .put("quotename", Seed.teachers.get(0).name).put("quotememberid", Seed.teachers.get(0).uid)
                    .put("content", "想买课程的加我微信私聊").put("status", 1).put("createdatetime", System.currentTimeMillis() / 1000);
            a.flagged.add(new JSONObject().put("id", "1").put("timelineid", "101").put("classid", "3001").put("status", 1)
                    .put("reply", reply).put("calls", new JSONArray().put(new JSONObject()
                            .put("memberid", "5001").put("nick", "小明妈妈").put("mobile", "13900000001"))));
            audits.put(kid, a);
        }
        return a;
    }

    /** time album entries as LifeListParseBean.LifeListItem, newest first */
    static final List<JSONObject> album = new CopyOnWriteArrayList<>();
    static int nextAlbumId = 700;

    static synchronized JSONObject albumEntry(String text, String url, int width, int height, long time) throws Exception {
        int id = ++nextAlbumId;
        JSONObject image = new JSONObject().put("id", String.valueOf(id)).put("type", 1).put("data", url)
                .put("thum", url).put("width", width).put("height", height).put("timeadd", String.valueOf(time));
        JSONObject entry = new JSONObject().put("rid", id).put("rstyle", "1").put("rtext", text).put("rstatus", 1)
                .put("rtime", String.valueOf(time)).put("rtid", String.valueOf(id)).put("rtype", 1)
                .put("list", new JSONArray().put(image));
        album.add(0, entry);
        return entry;
    }

    static {
        try {
            albumEntry("第一次自己穿鞋", "http://127.0.0.1:" + BackendServer.PORT + "/img/shoes.jpg", 640, 480,
                    System.currentTimeMillis() / 1000 - 86400);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** card swipes: classid, name, cardNum, kickTime (ms) */
    static final List<JSONObject> swipes = new CopyOnWriteArrayList<>();
    /** voice broadcast switch of each class */
    static final Map<String, Integer> voiceFlags = new ConcurrentHashMap<>();

    static {
        try {
            swipes.add(new JSONObject().put("classid", "3001").put("name", "小明").put("cardNum", "C4001")
                    .put("kickTime", System.currentTimeMillis() - 600000));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Topics as TopicListParseBean lists them under the key; 10001 when the page is empty. */
    static BackendServer.Top topics(String key, List<DiscoverRoutes.Post> page) throws Exception {
        JSONArray list = new JSONArray();
        for (DiscoverRoutes.Post p : page) {
            list.put(DiscoverRoutes.article(p).put("recommend", p.expertId > 0 ? 1 : 0));
        }
        if (list.length() == 0) {
            throw new BackendServer.Failure(10001, "没有更多话题");
        }
        return new BackendServer.Top(new JSONObject().put(key, list));
    }

    static BackendServer.Top history(BackendServer.Request r, boolean replied) throws Exception {
        int size = Math.max(1, HomeRoutes.intParam(r, "pageSize", 20));
        // targetid "1" is the community's own 浏览记录: the member behind the token
        String target = "1".equals(r.param("targetid")) ? AccountRoutes.byToken(r).openid : r.param("targetid");
        synchronized (DiscoverRoutes.class) {
            List<DiscoverRoutes.Post> mine = new java.util.ArrayList<>();
            for (DiscoverRoutes.Post p : DiscoverRoutes.posts) {
                boolean hit = !replied && String.valueOf(p.memberid).equals(target);
                for (DiscoverRoutes.Reply reply : replied ? p.replies : new java.util.ArrayList<DiscoverRoutes.Reply>()) {
                    hit |= String.valueOf(reply.memberid).equals(target);
                }
                if (hit) {
                    mine.add(p);
                }
            }
            return topics("data", DiscoverRoutes.slice(mine, (DiscoverRoutes.page(r, "page", 1) - 1) * size, size));
        }
    }

    /**
     * My posts in a class (my check-in id here is the class's), or a person's: the posts in the
     * class by the member whose own check-in (as their home card lists it) is asked for; a page is
     * pagesize posts older than lasttime (seconds, 0 the newest), as TeacherTimelineMineParseBean
     * reads them.
     */
    static BackendServer.Top postsOf(BackendServer.Request r, boolean mine) throws Exception {
        AccountRoutes.Account me = AccountRoutes.byToken(r);
        String checkinid = r.param("checkinid", "");
        String author = me.openid;
        if (!mine) {
            String[] his = HomeRoutes.ofMemberCheckin(checkinid);
            checkinid = his == null ? "" : his[0];
            author = his == null ? "" : his[1];
        }
        long before = HomeRoutes.intParam(r, "lasttime", 0);
        JSONArray rows = new JSONArray();
        synchronized (HomeRoutes.class) {
            for (HomeRoutes.Post p : HomeRoutes.posts) {
                if (p.checkinid.equals(checkinid) && author.equals(p.openid) && (before <= 0 || p.created / 1000 < before)
                        && rows.length() < HomeRoutes.intParam(r, "pagesize", 20)) {
                    rows.put(HomeRoutes.row(p, me.openid));
                }
            }
        }
        return new BackendServer.Top(new JSONObject().put("checkinNick", mine ? me.name : "").put("timelines", rows));
    }

    static void register(BackendServer server) {
        server.route("/machine_teacher_queryMachineStatusList", r -> new BackendServer.Top(new JSONObject()
                .put("respCode", 200).put("msg", "")
                .put("data", new JSONArray().put(new JSONObject().put("authCode", "M" + r.param("kid", "")).put("isOnline", true)))));
        server.route("/machine_teacher_queryLeaveKindergartenRecordList", r -> {
            String classId = r.param("classId", "");
            JSONArray data = new JSONArray();
            for (JSONObject swipe : swipes) {
                if (swipe.getString("classid").equals(classId)) {
                    data.put(swipe);
                }
            }
            int babies = 0;
            for (Seed.Baby b : Seed.babies) {
                babies += b.classid.equals(classId) ? 1 : 0;
            }
            return new BackendServer.Top(new JSONObject().put("respCode", 200).put("msg", "")
                    .put("recordCount", data.length()).put("babyCount", babies).put("data", data));
        });
        server.route("/machine_teacher_setVoiceBroadcastFlag", r -> {
            voiceFlags.put(r.param("classId", ""), HomeRoutes.intParam(r, "openFlag", 0));
            return new BackendServer.Top(new JSONObject().put("respCode", 200).put("msg", "")
                    .put("voiceFlag", voiceFlags.get(r.param("classId", ""))));
        });
        // the kindergarten's e-card: its name, address and the id its QR page link ends with
        server.route("/ecard_info", r -> {
            synchronized (PeopleRoutes.class) {
                PeopleRoutes.Kindergarten k = PeopleRoutes.kindergartens.get(HomeRoutes.intParam(r, "kid", 0));
                if (k != null) {
                    return new BackendServer.Top(new JSONObject().put("name", k.name).put("address", "")
                            .put("unique_id", k.uniqueId).put("makeECard", 0));
                }
            }
            throw new BackendServer.Failure(1, "幼儿园不存在");
        });
        // the invitation page link a teacher shares: who invites whom (applyType 1 teacher, 2 parent) to where
        server.route("/teacher_enrollment_invitationurl", r -> new BackendServer.Top(new JSONObject().put("invitationUrl",
                "http://127.0.0.1:" + BackendServer.PORT + "/invite?kid=" + r.param("kid", "") + "&classId=" + r.param("classId", "")
                        + "&applyType=" + r.param("applyType", "") + "&from=" + AccountRoutes.byToken(r).openid)));
        server.route("/teacher_lifetime_info", r -> {
            long before = Long.parseLong(r.param("lasttime", "0"));
            JSONArray list = new JSONArray();
            for (JSONObject entry : album) {
                if ((before == 0 || entry.getLong("rtime") < before) && list.length() < 20) {
                    list.put(entry);
                }
            }
            return new BackendServer.Top(new JSONObject().put("list", list));
        });
        server.route("/teacher_lifetime_rich_add", r -> albumEntry(r.param("text", ""), r.param("url", ""),
                HomeRoutes.intParam(r, "width", 0), HomeRoutes.intParam(r, "height", 0),
                Long.parseLong(r.param("time", String.valueOf(System.currentTimeMillis() / 1000)))));
        // ids (or id, one picture from the photo viewer) are picture ids; an entry left without pictures goes too
        BackendServer.Handler deletePictures = r -> {
            java.util.Set<String> ids = new java.util.HashSet<>(java.util.Arrays.asList(r.param("ids", r.param("id", "")).split(",")));
            for (JSONObject entry : album) {
                JSONArray kept = new JSONArray();
                JSONArray images = entry.getJSONArray("list");
                for (int i = 0; i < images.length(); i++) {
                    if (!ids.contains(images.getJSONObject(i).getString("id"))) {
                        kept.put(images.getJSONObject(i));
                    }
                }
                entry.put("list", kept);
                if (kept.length() == 0) {
                    album.remove(entry);
                }
            }
            return new BackendServer.Top(new JSONObject().put("id", r.param("id", "")));
        };
        server.route("/teacher_lifetime_deletes", deletePictures);
        server.route("/teacher_lifetime_delete", deletePictures);
        // a picture or video of a post kept in the time album (rtype "video" a video, type 3)
        server.route("/teacher_lifetime_pic_add", r -> {
            JSONObject entry = albumEntry("", r.param("url", ""), HomeRoutes.intParam(r, "width", 0),
                    HomeRoutes.intParam(r, "height", 0), System.currentTimeMillis() / 1000);
            entry.getJSONArray("list").getJSONObject(0).put("type", "video".equals(r.param("rtype")) ? 3 : 1);
            return entry;
        });
        server.route("/teacher_inspect_list", r -> {
            Audit a = audit(r.param("kid", ""));
            int hidden = 0;
            for (JSONObject item : a.flagged) {
                hidden += item.getInt("status") == 3 ? 1 : 0;
            }
            JSONObject stats = new JSONObject().put("audit_today", String.valueOf(a.flagged.size()))
                    .put("hide_today", String.valueOf(hidden)).put("hide_total", String.valueOf(hidden))
                    .put("call", "0").put("timeline_today", "0").put("reply_today", String.valueOf(a.flagged.size()));
            return new BackendServer.Top(new JSONObject().put("auditOpen", a.open).put("auditName", a.name)
                    .put("auditMobile", a.mobile).put("count", a.flagged.size()).put("statistic", stats)
                    .put("data", "0".equals(r.param("pageNo", "0")) ? new JSONArray(a.flagged) : new JSONArray()));
        });
        server.route("/teacher_inspect_open", r -> {
            // open=1 shows the flagged post again, open=0 hides it (status 3)
            for (JSONObject item : audit(r.param("kid", "")).flagged) {
                if (item.getString("id").equals(r.param("id"))) {
                    int status = "1".equals(r.param("open")) ? 1 : 3;
                    item.put("status", status);
                    (item.has("reply") ? item.getJSONObject("reply") : item).put("status", status);
                    return null;
                }
            }
            throw new BackendServer.Failure(404, "内容不存在");
        });
        server.route("/teacher_inspect_keyword_info", r -> new BackendServer.Top(new JSONObject(audit(r.param("kid", "")).keywords)));
        server.route("/teacher_inspect_keyword_save", r -> {
            Audit a = audit(r.param("kid", ""));
            for (String group : new String[]{"security", "health", "fare", "manage", "other"}) {
                a.keywords.put(group, r.param(group, ""));
            }
            return null;
        });
        // the audit switch, and the name and phone to notify when they are sent
        server.route("/teacher_inspect_set", r -> {
            Audit a = audit(r.param("kid", ""));
            a.open = HomeRoutes.intParam(r, "auditOpen", a.open);
            a.name = r.param("auditName", a.name);
            a.mobile = r.param("auditMobile", a.mobile);
            return null;
        });
        // the keyword page a report's 编辑关键词 opens: the kindergarten's picked keywords by group
        server.route("/front_kindergarten_keyword", r -> {
            StringBuilder html = new StringBuilder("<html><body><h2>监控关键词</h2>");
            for (Map.Entry<String, String> group : new java.util.TreeMap<>(audit(r.param("kindergartenid", "")).keywords).entrySet()) {
                html.append("<p>").append(group.getKey()).append(": ").append(group.getValue()).append("</p>");
            }
            return new BackendServer.Raw("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes("UTF-8"));
        });
        server.route("/teacher_userupdate", r -> {
            AccountRoutes.Account a = AccountRoutes.byToken(r);
            if (r.param("name") != null) {
                a.name = r.param("name");
            }
            if (r.param("photostring") != null) {
                // the uploaded picture (base64), served back under the answered photo URL
                String key = "avatar/" + a.openid + "/" + System.currentTimeMillis() + "-" + r.param("photoname", "avatar.png");
                CoreRoutes.files.put(key, java.util.Base64.getMimeDecoder().decode(r.param("photostring")));
                a.photo = CoreRoutes.fileUrl(key);
            }
            if (r.param("province") != null) {
                a.province = Integer.parseInt(r.param("province"));
                a.city = Integer.parseInt(r.param("city", "0"));
            }
            return new JSONObject().put("name", a.name).put("photo", a.photo)
                    .put("province", a.province).put("city", a.city);
        });
        server.route("/teacher_addbook_list", r -> {
            synchronized (PeopleRoutes.class) {
                return new BackendServer.Top(new JSONObject().put("members", teachersOf(HomeRoutes.intParam(r, "kindergartenid", 0))));
            }
        });
        server.route("/teacher_kindergarten_teacher_delete", r -> {
            synchronized (PeopleRoutes.class) {
                PeopleRoutes.staff.remove(kindergartenTeacher(r).memberid);
                return null;
            }
        });
        server.route("/teacher_kindergarten_updateIdentity", r -> {
            synchronized (PeopleRoutes.class) {
                identities.put(kindergartenTeacher(r).memberid, r.param("identity", ""));
                return null;
            }
        });
        server.route("/teacher_kindergarten_teacher_set", r -> {
            // classids: the classes the teacher is given from now on (the others are taken away)
            synchronized (PeopleRoutes.class) {
                PeopleRoutes.Staff s = kindergartenTeacher(r);
                JSONArray classids = HomeRoutes.list(r.param("classids"));
                s.classids.clear();
                for (int c = 0; c < classids.length(); c++) {
                    s.classids.add(Integer.parseInt(classids.getString(c)));
                }
                return null;
            }
        });
        server.route("/teacher_kindergarten_teachers_invite", r -> {
            // data: [{mobile, name, classid, identity}]; each becomes an invited teacher (post 4)
            JSONArray data = new JSONArray(r.param("data", "[]"));
            synchronized (PeopleRoutes.class) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject one = data.getJSONObject(i);
                    if (one.optString("mobile").isEmpty() || one.optString("name").isEmpty()) {
                        throw new BackendServer.Failure(1, "请填写手机号和姓名");
                    }
                    PeopleRoutes.Staff s = PeopleRoutes.staff(++PeopleRoutes.nextId, HomeRoutes.intParam(r, "kid", 0),
                            one.getString("name"), one.getString("mobile"), 4);
                    JSONArray classids = HomeRoutes.list(one.optString("classid"));
                    for (int c = 0; c < classids.length(); c++) {
                        s.classids.add(Integer.parseInt(classids.getString(c)));
                    }
                    invited.add(s.memberid);
                    if (!one.optString("identity").isEmpty()) {
                        identities.put(s.memberid, one.getString("identity"));
                    }
                }
            }
            return null;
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
                JSONObject timeline = HomeRoutes.row(p, r.param("openid", "")).getJSONObject("data");
                JSONArray replies = new JSONArray();
                int floor = 0;
                for (HomeRoutes.Reply reply : p.replies) {
                    // status 1 shown, 3 hidden by a teacher (ClassDetailMessageReplyBean.isHidden)
                    replies.put(new JSONObject().put("replyid", String.valueOf(reply.replyid))
                            .put("floor", String.valueOf(++floor)).put("checkinid", reply.checkinid)
                            .put("nick", reply.nick).put("content", reply.content)
                            .put("vpic", reply.vpic).put("size", reply.size)
                            .put("status", reply.hidden ? "3" : "1"));
                }
                // the detail shows fcontent (the text with its links), takes createdatetime in seconds
                // and the website sync as a boolean
                timeline.put("hassync", p.synced).put("reply", replies).put("reply_count", String.valueOf(replies.length()))
                        .put("fcontent", p.content).put("createdatetime", String.valueOf(p.created / 1000));
                JSONObject checkin = new JSONObject().put("id", viewer).put("checkinid", viewer)
                        .put("classid", p.classid).put("kindergartenid", p.kindergartenid).put("roleid", "3");
                // uniqueId: the post's kindergarten e-card (the id /ecard_info answers), the QR code of a long picture
                return new BackendServer.Top(new JSONObject().put("timeline", timeline).put("checkin", checkin)
                        .put("checkinid", viewer).put("roleid", "3").put("uniqueId", PeopleRoutes.uniqueId(p.kindergartenid)));
            }
        });
        // My posts in a class (Mine's 我的动态), and a colleague's (a class row of his card)
        server.route("/teacher_timeline_mine", r -> postsOf(r, true));
        server.route("/teacher_timeline_him", r -> postsOf(r, false));
        // a post of the kindergarten shown on its website, or taken off it
        server.route("/teacher_timeline_syncTimelineWeb", r -> syncToWeb(r, true));
        server.route("/teacher_timeline_cancelSyncTimelineWeb", r -> syncToWeb(r, false));
        // the national community: the banner and every plate with its topic and reply counts
        server.route("/api_teacher_nation_community_trial", r -> {
            synchronized (DiscoverRoutes.class) {
                JSONArray plates = new JSONArray();
                for (Map.Entry<String, String> plate : new java.util.TreeMap<>(DiscoverRoutes.plates).entrySet()) {
                    int topics = 0, replies = 0;
                    for (DiscoverRoutes.Post p : DiscoverRoutes.posts) {
                        topics += plate.getKey().equals(p.plateId) ? 1 : 0;
                        replies += plate.getKey().equals(p.plateId) ? p.replies.size() : 0;
                    }
                    plates.put(new JSONObject().put("plate_id", plate.getKey()).put("name", plate.getValue()).put("desc", "")
                            .put("photo", "").put("post_count", topics).put("reply_count", replies));
                }
                return new BackendServer.Top(new JSONObject().put("channelName", "全国社区")
                        .put("adBars", DiscoverRoutes.adBars()).put("plates", plates));
            }
        });
        // a plate's essence topics: those its experts wrote, 20 a page, newest first
        server.route("/api_teacher_plate_recommends", r -> {
            synchronized (DiscoverRoutes.class) {
                List<DiscoverRoutes.Post> essence = new java.util.ArrayList<>();
                for (DiscoverRoutes.Post p : DiscoverRoutes.posts) {
                    if (p.plateId.equals(r.param("plate_id")) && p.expertId > 0) {
                        essence.add(p);
                    }
                }
                return topics("recommend", DiscoverRoutes.slice(essence, (DiscoverRoutes.page(r, "page", 1) - 1) * 20, 20));
            }
        });
        // a plate's rules page (规则说明 on the plate's page)
        server.route("/api_teacher_plate_instruct", r -> {
            synchronized (DiscoverRoutes.class) {
                String plate = DiscoverRoutes.plates.get(r.param("plate_id", ""));
                if (plate == null) {
                    throw new BackendServer.Failure(404, "版块不存在");
                }
                return new BackendServer.Raw("text/html; charset=utf-8", ("<html><body><h2>" + plate + " 版块规则</h2><p>请围绕"
                        + plate + "发帖，文明交流。</p></body></html>").getBytes("UTF-8"));
            }
        });
        // a member's own topics (type 1) and the topics they replied to (type 2), pageSize a page
        server.route("/api_teacher_post_list_revision", r -> history(r, false));
        server.route("/api_teacher_reply_list_revision", r -> history(r, true));
        // a community plate's page: its info and a page of 20 topics, newest first (DiscoverRoutes' plates and posts)
        server.route("/api_teacher_plate_list_revision", r -> {
            synchronized (DiscoverRoutes.class) {
                String plate = r.param("plate_id", "");
                if (!DiscoverRoutes.plates.containsKey(plate)) {
                    throw new BackendServer.Failure(404, "版块不存在");
                }
                List<DiscoverRoutes.Post> topics = new java.util.ArrayList<>();
                int replies = 0;
                for (DiscoverRoutes.Post p : DiscoverRoutes.posts) {
                    if (plate.equals(p.plateId)) {
                        topics.add(p);
                        replies += p.replies.size();
                    }
                }
                JSONArray main = new JSONArray();
                for (DiscoverRoutes.Post p : DiscoverRoutes.slice(topics, (DiscoverRoutes.page(r, "page", 1) - 1) * 20, 20)) {
                    main.put(DiscoverRoutes.article(p));
                }
                if (main.length() == 0) {
                    throw new BackendServer.Failure(10001, "没有更多话题");
                }
                JSONObject info = new JSONObject().put("plate_id", plate).put("name", DiscoverRoutes.plates.get(plate))
                        .put("photo", "").put("post_count", topics.size()).put("reply_count", replies);
                return new BackendServer.Top(new JSONObject().put("info", info).put("top", new JSONArray()).put("main", main)
                        .put("recommend", new JSONArray()).put("notice", new JSONArray()));
            }
        });
        server.route("/teacher_activityad_click", r -> {
            adClicks.add(new ConcurrentHashMap<>(r.params));
            return null;
        });
    }
}
