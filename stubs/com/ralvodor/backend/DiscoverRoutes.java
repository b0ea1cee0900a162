/*
 * Part of the backend stand-in (see BackendServer): the request paths of the discover jobs:
 * the discovery index, community topics and their replies, points (balance, tasks,
 * log, products, exchanges), free-call minutes and call history, good-habit tasks with their
 * check-ins, weekly reports and rankings, and newsletters (kuaixin). All of it is kept here as
 * state, changed by what the app sends, over a small seed: two plates with three posts, two
 * experts, three habit templates with a running task and a past cycle in classes 3001 and 3003,
 * 200 points with a short log, three reward products, 100 free-call minutes, two newsletter
 * templates (their pictures stored as files).
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the discover-tab requests from in-memory state held in static fields: reset() runs once
 * from the static initializer and can be called again; it clears and refills the seed data and
 * stores the placeholder pictures in CoreRoutes.files. register() attaches the handlers, and most
 * of them lock on the class object while they read or change that state. One counter, ids, numbers
 * posts, replies, point-log entries, exchanges, tasks, calls and newsletters, so their ids stay
 * distinct. reward() creates a teacher's point balance and log on first use, and addPoints() goes
 * through it so the two stay in step. List endpoints page with page(), which falls back to or
 * clamps up to a minimum, and slice(), which copies the part of a window that lies within the
 * list. Habit routes look a check-in id up among Seed's classes first and fall back to
 * PeopleRoutes' roster.
 */
public class DiscoverRoutes {

    static final String HOST = "http://127.0.0.1:" + BackendServer.PORT;
    static final long DAY = 24L * 3600 * 1000;

    // ---- community -------------------------------------------------------------------------
    public static class Post {
        public String postId, plateId, title, content, nick, photo = "";
        public int memberid, expertId, pv;
        public long createTime;
        public final Set<Integer> likes = new HashSet<>();
        public final List<Reply> replies = new ArrayList<>();
    }

    public static class Reply {
        public String replyId, nick, content, quoteId;
        public int memberid, floor;
        public long createTime;
        public final Set<Integer> likes = new HashSet<>();
    }

    public static final Map<String, String> plates = new HashMap<>();
    public static final List<Post> posts = new ArrayList<>();
    public static final List<JSONObject> reports = new ArrayList<>();
    static final AtomicInteger ids = new AtomicInteger(9000);

    // ---- points ----------------------------------------------------------------------------
    public static class PointLog {
        public int id, delta;
        public long createTime;
        public String name;
    }

    public static class Product {
        public int id, cost, benifit;
        public String name, image = "";
    }

    public static class Exchange {
        public int id, cost, benifit;
        public long createTime;
        public String name, image;
    }

    public static final Map<String, Integer> rewards = new HashMap<>();
    public static final Map<String, List<PointLog>> pointLogs = new HashMap<>();
    public static final Map<String, List<Exchange>> exchanges = new HashMap<>();
    public static final List<Product> products = new ArrayList<>();
    public static final Set<String> creditedTimelines = new HashSet<>();

    // ---- free calls ------------------------------------------------------------------------
    public static class Call {
        public String sid, mobile, name;
        public int memberid;
        public long start, end;
    }

    public static final Map<String, Integer> minutes = new HashMap<>();
    public static final Map<String, Call> activeCalls = new HashMap<>();
    public static final List<Call> calls = new ArrayList<>();
    static final int TOTAL_MINUTES = 100;

    // ---- habits ----------------------------------------------------------------------------
    public static class Template {
        public String id, name, color, icon, banner, publishText;
    }

    public static class Task {
        public String taskId, templateId, checkinId, content;
        /** the teacher who published it (the seed's are the seed teacher's) */
        public String openid = "10001";
        public long start;
        public int days = 21;
        public boolean finished;
        /** babyid -> days checked in, and the day of the last check-in. */
        public final Map<String, Integer> counts = new HashMap<>();
        public final Map<String, Long> lastDay = new HashMap<>();
    }

    public static final List<Template> templates = new ArrayList<>();
    public static final List<Task> tasks = new ArrayList<>();

    // ---- newsletters -----------------------------------------------------------------------
    public static final List<JSONObject> newsletters = new ArrayList<>();

    static {
        reset();
    }

    public static synchronized void reset() {
        plates.clear();
        posts.clear();
        reports.clear();
        plates.put("11", "育儿交流");
        plates.put("12", "专家说");
        addPost("11", "孩子午睡总是不肯睡怎么办", "<p>班里有两个孩子每天午睡都很难入睡，大家有什么好办法？</p>", 10001, "王老师", 0, 3 * DAY);
        addPost("12", "如何培养孩子的阅读习惯", "<p>每天固定十分钟的亲子阅读时间，比一次读很久更有效。</p>", 20001, "李专家", 1, 2 * DAY);
        addPost("12", "入园焦虑的三个应对方法", "<p>提前熟悉环境、固定告别仪式、按时接送。</p>", 20002, "赵专家", 2, DAY);
        Post first = posts.get(0);
        addReply(first, 10002, "张老师", "可以午睡前讲一个安静的故事。", null);

        rewards.clear();
        pointLogs.clear();
        exchanges.clear();
        products.clear();
        creditedTimelines.clear();
        addProduct(1, "儿童绘本一套", 150);
        addProduct(2, "免费通话30分钟", 50);
        addProduct(3, "教师定制笔记本", 300);

        minutes.clear();
        activeCalls.clear();
        calls.clear();

        templates.clear();
        tasks.clear();
        addTemplate("1", "按时睡觉", "#87da77");
        addTemplate("2", "饭前洗手", "#5ab8f5");
        addTemplate("3", "自己吃饭", "#f5a623");
        Task running = addTask("1", "3001", "每天晚上九点前上床睡觉", System.currentTimeMillis() - 3 * DAY);
        running.counts.put("4001", 3);
        running.lastDay.put("4001", day(System.currentTimeMillis()));
        running.counts.put("4002", 1);
        running.lastDay.put("4002", day(System.currentTimeMillis() - 2 * DAY));
        Task past = addTask("1", "3001", "每天晚上九点前上床睡觉", System.currentTimeMillis() - 40 * DAY);
        past.finished = true;
        past.counts.put("4001", 21);
        past.counts.put("4002", 15);
        Task wash = addTask("2", "3003", "饭前便后要洗手", System.currentTimeMillis() - DAY);
        wash.counts.put("4004", 2);
        wash.lastDay.put("4004", day(System.currentTimeMillis()));
        wash.counts.put("4005", 1);
        wash.lastDay.put("4005", day(System.currentTimeMillis() - DAY));
        Task washed = addTask("2", "3003", "饭前便后要洗手", System.currentTimeMillis() - 30 * DAY);
        washed.finished = true;
        washed.counts.put("4004", 21);
        washed.counts.put("4005", 12);
        washed.counts.put("4006", 6);

        newsletters.clear();
        // the newsletter templates' and the habits' pictures (a plain dark-blue 96 px PNG each, 48 dp where a view wraps it), served under /files/
        byte[] picture = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgAQMAAADYVuV7AAAAA1BMVEUVZcA+eQETAAAAEklEQVR42mNgGAWjYBSMguEJAATgAAH4jcwqAAAAAElFTkSuQmCC");
        for (String name : new String[]{"kx_1.png", "kx_2.png", "kx_head_1.png", "kx_head_2.png"}) {
            CoreRoutes.files.put(name, picture);
        }
        for (Template t : templates) {
            CoreRoutes.files.put(t.icon.substring(t.icon.lastIndexOf('/') + 1), picture);
            CoreRoutes.files.put(t.banner.substring(t.banner.lastIndexOf('/') + 1), picture);
        }
        // the top ad's picture (adBars): a plain teal PNG of the ad bar's 750x300, which the banner's page wraps
        CoreRoutes.files.put("banner_1.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAu4AAAEsAQMAAACmG6SrAAAAA1BMVEUAiXuK7LZsAAAAMklEQVR42u3BMQEAAADCoPVPbQwfoAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAOBjb1QAATSSlS0AAAAASUVORK5CYII="));
    }

    static long day(long millis) {
        return millis / DAY;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** A call's start and end as the per-contact log reads them (DateUtils.dateTimeFormat). */
    static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static Post addPost(String plateId, String title, String content, int memberid, String nick, int expertId, long age) {
        Post p = new Post();
        p.postId = String.valueOf(ids.incrementAndGet());
        p.plateId = plateId;
        p.title = title;
        p.content = content;
        p.memberid = memberid;
        p.nick = nick;
        p.expertId = expertId;
        p.createTime = System.currentTimeMillis() - age;
        posts.add(0, p);
        return p;
    }

    static Reply addReply(Post post, int memberid, String nick, String content, String quoteId) {
        Reply r = new Reply();
        r.replyId = String.valueOf(ids.incrementAndGet());
        r.memberid = memberid;
        r.nick = nick;
        r.content = content;
        r.quoteId = quoteId;
        r.floor = post.replies.size() + 1;
        r.createTime = System.currentTimeMillis();
        post.replies.add(r);
        return r;
    }

    static void addProduct(int id, String name, int cost) {
        Product p = new Product();
        p.id = id;
        p.name = name;
        p.cost = cost;
        p.benifit = cost;
        products.add(p);
    }

    static void addTemplate(String id, String name, String color) {
        Template t = new Template();
        t.id = id;
        t.name = name;
        t.color = color;
        t.icon = HOST + "/files/habit_" + id + ".png";
        t.banner = HOST + "/files/habit_banner_" + id + ".png";
        t.publishText = "今天开始和孩子一起坚持" + name + "吧";
        templates.add(t);
    }

    static Task addTask(String templateId, String checkinId, String content, long start) {
        Task t = new Task();
        t.taskId = String.valueOf(ids.incrementAndGet());
        t.templateId = templateId;
        t.checkinId = checkinId;
        t.content = content;
        t.start = start;
        tasks.add(t);
        return t;
    }

    static Template template(String id) throws BackendServer.Failure {
        for (Template t : templates) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        throw new BackendServer.Failure(404, "没有这个习惯");
    }

    static Post post(String id) throws BackendServer.Failure {
        for (Post p : posts) {
            if (p.postId.equals(id)) {
                return p;
            }
        }
        throw new BackendServer.Failure(404, "帖子不存在");
    }

    static int memberid(BackendServer.Request request) {
        return Integer.parseInt(Seed.teacher(request).uid);
    }

    static int reward(String openid) {
        Integer r = rewards.get(openid);
        if (r == null) {
            r = 200;
            rewards.put(openid, r);
            List<PointLog> logs = new ArrayList<>();
            logs.add(log(150, "注册奖励", System.currentTimeMillis() - 5 * DAY));
            logs.add(log(50, "发布动态", System.currentTimeMillis() - DAY));
            pointLogs.put(openid, logs);
        }
        return r;
    }

    static PointLog log(int delta, String name, long time) {
        PointLog l = new PointLog();
        l.id = ids.incrementAndGet();
        l.delta = delta;
        l.name = name;
        l.createTime = time;
        return l;
    }

    static void addPoints(String openid, int delta, String name) {
        rewards.put(openid, reward(openid) + delta);
        pointLogs.get(openid).add(0, log(delta, name, System.currentTimeMillis()));
    }

    static int page(BackendServer.Request r, String name, int first) {
        try {
            return Math.max(first, Integer.parseInt(r.param(name, String.valueOf(first))));
        } catch (NumberFormatException e) {
            return first;
        }
    }

    static <T> List<T> slice(List<T> all, int from, int size) {
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    static BackendServer.Top top(JSONObject o) {
        return new BackendServer.Top(o);
    }

    static synchronized void register(BackendServer server) {
        registerCommunity(server);
        registerPoints(server);
        registerFreeCall(server);
        registerHabits(server);
        registerKuaixin(server);
    }

    // ---- discovery and topics --------------------------------------------------------------

    static JSONObject article(Post p) throws Exception {
        return new JSONObject().put("post_id", p.postId).put("plate_id", p.plateId).put("title", p.title)
                .put("create_time", (int) (p.createTime / 1000)).put("createdatetime", (int) (p.createTime / 1000))
                .put("replys", p.replies.size()).put("reply_data_count", p.replies.size())
                .put("likeCount", p.likes.size()).put("pv", p.pv).put("memberid", p.memberid)
                .put("nick", p.nick).put("photo", p.photo).put("cover", new JSONArray()).put("thumbnail", new JSONArray());
    }

    static JSONArray experts() throws Exception {
        JSONArray a = new JSONArray();
        a.put(new JSONObject().put("id", 1).put("name", "李专家").put("photo", "").put("title", "儿童阅读推广人").put("label", "阅读"));
        a.put(new JSONObject().put("id", 2).put("name", "赵专家").put("photo", "").put("title", "学前心理咨询师").put("label", "心理"));
        return a;
    }

    static JSONObject hot(int page, int size) throws Exception {
        JSONArray list = new JSONArray();
        for (Post p : slice(posts, (page - 1) * size, size)) {
            list.put(article(p));
        }
        return new JSONObject().put("plate_id", "11").put("posts", list);
    }

    static JSONArray habitEntries() throws Exception {
        JSONArray a = new JSONArray();
        for (Template t : templates) {
            a.put(new JSONObject().put("name", t.name).put("icon", t.icon).put("large_icon", t.banner)
                    .put("des", t.publishText).put("url", HOST + "/h5/habit?templateid=" + t.id));
        }
        return a;
    }

    static JSONObject adBars() throws Exception {
        return new JSONObject().put("width", 750).put("height", 300).put("ads", new JSONArray()
                .put(new JSONObject().put("id", 1).put("pic", HOST + "/files/banner_1.png").put("url", "ibeiliao://national")
                        .put("width", 750).put("height", 300).put("status", 1).put("weight", 1)));
    }

    static JSONObject topicDetail(Post p, int me) throws Exception {
        JSONObject post = new JSONObject().put("plate_id", p.plateId).put("post_id", p.postId)
                .put("plate_name", plates.get(p.plateId)).put("pv", p.pv).put("content", p.content)
                .put("html", p.content).put("title", p.title).put("post_time", date(p.createTime))
                .put("replys", p.replies.size()).put("nick", p.nick).put("photo", p.photo)
                .put("memberid", p.memberid).put("isLike", p.likes.contains(me) ? 1 : 0)
                .put("likeCount", p.likes.size()).put("canDeletePost", p.memberid == me ? 1 : 0)
                .put("pics", new JSONArray()).put("tags", new JSONArray());
        return new JSONObject().put("post", post)
                .put("plateStr", new JSONObject().put("plate_id", p.plateId).put("name", plates.get(p.plateId)))
                .put("memberStr", new JSONObject().put("memberid", p.memberid).put("nick", p.nick))
                .put("share_url", HOST + "/h5/post?post_id=" + p.postId);
    }

    static JSONObject reply(Reply r, String postId, int me) throws Exception {
        return new JSONObject().put("replyid", r.replyId).put("memberid", String.valueOf(r.memberid))
                .put("nick", r.nick).put("photo", "").put("content", r.content).put("floor", r.floor)
                .put("createdatetime", r.createTime / 1000).put("post_id", postId)
                .put("isLike", r.likes.contains(me) ? 1 : 0).put("likeCount", r.likes.size());
    }

    static JSONObject replies(BackendServer.Request r, Post p) throws Exception {
        int me = memberid(r);
        List<Reply> list = new ArrayList<>(p.replies);
        if ("hot".equals(r.param("type"))) {
            list.sort((a, b) -> b.likes.size() - a.likes.size());
            list.removeIf(x -> x.likes.isEmpty());
        } else if ("desc".equals(r.param("order"))) {
            java.util.Collections.reverse(list);
        }
        int size = page(r, "pagesize", 1);
        int pageNo = page(r, "page", 1);
        JSONArray out = new JSONArray();
        for (Reply x : slice(list, (pageNo - 1) * size, size)) {
            out.put(reply(x, p.postId, me));
        }
        // the post too: the detail's share and its author's 删除 read it from here
        return new JSONObject().put("total_count", list.size()).put("total_page", (list.size() + size - 1) / size)
                .put("replies", out).put("post", new JSONObject().put("post_id", p.postId).put("title", p.title)
                        .put("memberid", String.valueOf(p.memberid)).put("pics", new JSONArray()).put("video_thum", ""));
    }

    static void registerCommunity(BackendServer server) {
        server.route("/api_teacher_discover_discoverIndex", r -> {
            synchronized (DiscoverRoutes.class) {
                int page = page(r, "page", 1);
                JSONObject o = new JSONObject().put("hot", hot(page, page(r, "page_size", 1)));
                if (page == 1) {
                    o.put("adBars", adBars()).put("habit", habitEntries()).put("experts", experts())
                            .put("top", new JSONArray());
                    // the column's card: the newest expert post, with the expert who wrote it
                    Post newest = null;
                    for (Post p : posts) {
                        newest = newest == null && p.expertId > 0 ? p : newest;
                    }
                    JSONArray all = experts();
                    for (int i = 0; newest != null && i < all.length(); i++) {
                        if (all.getJSONObject(i).getInt("id") == newest.expertId) {
                            o.put("expert_post", new JSONObject().put("post_id", newest.postId)
                                    .put("plate_id", newest.plateId).put("title", newest.title)
                                    .put("url", "ibeiliao://community?id=" + newest.postId + "___" + newest.plateId)
                                    .put("expert", all.getJSONObject(i)));
                        }
                    }
                }
                return top(o);
            }
        });
        server.route("/api_teacher_discover_banner", r -> top(new JSONObject().put("adBars", adBars())));
        server.route("/api_teacher_discover_expert", r -> top(new JSONObject().put("experts", experts())));
        server.route("/api_teacher_discover_habit", r -> top(new JSONObject().put("habit", habitEntries())));
        server.route("/api_teacher_discover_posts", r -> {
            synchronized (DiscoverRoutes.class) {
                return top(new JSONObject().put("hot", hot(page(r, "page", 1), page(r, "page_size", 1))));
            }
        });
        server.route("/api_teacher_discover_expert_detail", r -> {
            synchronized (DiscoverRoutes.class) {
                int expert = page(r, "expertid", 0);
                JSONObject who = null;
                JSONArray all = experts();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("id") == expert) {
                        who = all.getJSONObject(i);
                    }
                }
                if (who == null) {
                    throw new BackendServer.Failure(404, "专家不存在");
                }
                List<Post> mine = new ArrayList<>();
                for (Post p : posts) {
                    if (p.expertId == expert) {
                        mine.add(p);
                    }
                }
                int size = page(r, "page_size", 1);
                JSONArray main = new JSONArray();
                for (Post p : slice(mine, (page(r, "page", 1) - 1) * size, size)) {
                    main.put(article(p));
                }
                return top(new JSONObject().put("expert", who).put("main", main));
            }
        });
        BackendServer.Handler detail = r -> {
            synchronized (DiscoverRoutes.class) {
                Post p = post(r.param("post_id", ""));
                p.pv++;
                return top(topicDetail(p, memberid(r)));
            }
        };
        server.route("/api_teacher_post_data", detail);
        server.route("/api_teacher_v1_post_data", detail);
        server.route("/api_teacher_post_replies", r -> {
            synchronized (DiscoverRoutes.class) {
                return top(replies(r, post(r.param("post_id", ""))));
            }
        });
        server.route("/api_teacher_post_old_replies", r -> {
            synchronized (DiscoverRoutes.class) {
                return top(replies(r, post(r.param("post_old_id", ""))));
            }
        });
        server.route("/api_like_post", r -> {
            synchronized (DiscoverRoutes.class) {
                post(r.param("post_id", "")).likes.add(memberid(r));
                return null;
            }
        });
        server.route("/api_like_reply", r -> {
            synchronized (DiscoverRoutes.class) {
                for (Reply x : post(r.param("post_id", "")).replies) {
                    if (x.replyId.equals(r.param("replyid"))) {
                        x.likes.add(memberid(r));
                        return null;
                    }
                }
                throw new BackendServer.Failure(404, "回复不存在");
            }
        });
        server.route("/api_teacher_report", r -> {
            synchronized (DiscoverRoutes.class) {
                reports.add(new JSONObject(r.params));
                return null;
            }
        });
        server.route("/api_teacher_post_delete", r -> {
            synchronized (DiscoverRoutes.class) {
                Post p = post(r.param("post_id", ""));
                if (p.memberid != memberid(r)) {
                    throw new BackendServer.Failure(403, "只能删除自己的帖子");
                }
                posts.remove(p);
                return null;
            }
        });
        server.route("/api_teacher_reply_delete", r -> {
            synchronized (DiscoverRoutes.class) {
                Post p = post(r.param("post_id", ""));
                int me = memberid(r);
                if (!p.replies.removeIf(x -> x.replyId.equals(r.param("replyid")) && (x.memberid == me || p.memberid == me))) {
                    throw new BackendServer.Failure(403, "不能删除这条回复");
                }
                return null;
            }
        });
        server.route("/api_teacher_post_add", r -> {
            synchronized (DiscoverRoutes.class) {
                String title = r.param("title", "");
                String plate = r.param("plate_id", "11");
                if (title.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "标题不能为空");
                }
                if (!plates.containsKey(plate)) {
                    throw new BackendServer.Failure(404, "版块不存在");
                }
                Seed.Teacher t = Seed.teacher(r);
                Post p = addPost(plate, title, r.param("contentRichJson", r.param("content", "")),
                        Integer.parseInt(t.uid), t.name, 0, 0);
                return top(new JSONObject().put("post_id", p.postId).put("plate_id", p.plateId));
            }
        });
        server.route("/api_teacher_reply_add", r -> {
            synchronized (DiscoverRoutes.class) {
                String content = r.param("content", "");
                if (content.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "回复内容不能为空");
                }
                Seed.Teacher t = Seed.teacher(r);
                Post p = post(r.param("post_id", ""));
                Reply x = addReply(p, Integer.parseInt(t.uid), t.name, content, r.param("quoteid"));
                return top(new JSONObject().put("reply", reply(x, p.postId, x.memberid)));
            }
        });
    }

    // ---- points ----------------------------------------------------------------------------

    static void registerPoints(BackendServer server) {
        server.route("/teacher_reward_account", r -> {
            synchronized (DiscoverRoutes.class) {
                Seed.Teacher t = Seed.teacher(r);
                int reward = reward(t.openid);
                int today = 0;
                for (PointLog l : pointLogs.get(t.openid)) {
                    if (l.delta > 0 && day(l.createTime) == day(System.currentTimeMillis())) {
                        today += l.delta;
                    }
                }
                return top(new JSONObject().put("todayDelta", today).put("account", new JSONObject()
                        .put("reward", reward).put("teacher", 1).put("status", 1).put("memberid", Long.parseLong(t.uid))));
            }
        });
        server.route("/teacher_reward_products", r -> {
            synchronized (DiscoverRoutes.class) {
                JSONArray a = new JSONArray();
                for (Product p : products) {
                    a.put(new JSONObject().put("id", p.id).put("name", p.name).put("cost", p.cost)
                            .put("benifit", p.benifit).put("image", p.image).put("status", 1).put("sort", p.id));
                }
                return top(new JSONObject().put("products", a));
            }
        });
        server.route("/teacher_reward_exchange", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                Product product = null;
                for (Product p : products) {
                    if (String.valueOf(p.id).equals(r.param("productId"))) {
                        product = p;
                    }
                }
                if (product == null) {
                    throw new BackendServer.Failure(404, "商品不存在");
                }
                if (reward(openid) < product.cost) {
                    throw new BackendServer.Failure(5001, "积分不足");
                }
                addPoints(openid, -product.cost, "兑换" + product.name);
                Exchange e = new Exchange();
                e.id = ids.incrementAndGet();
                e.name = product.name;
                e.cost = product.cost;
                e.benifit = product.benifit;
                e.image = product.image;
                e.createTime = System.currentTimeMillis();
                exchanges.computeIfAbsent(openid, k -> new ArrayList<>()).add(0, e);
                if (product.name.startsWith("免费通话")) {
                    minutes.put(openid, minutesOf(openid) + 30);
                }
                return top(new JSONObject().put("reward", rewards.get(openid)));
            }
        });
        server.route("/teacher_reward_task", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                reward(openid);
                int posted = 0, shared = 0;
                for (PointLog l : pointLogs.get(openid)) {
                    if (day(l.createTime) == day(System.currentTimeMillis())) {
                        posted += l.name.equals("发布动态") ? 1 : 0;
                        shared += l.name.equals("分享快信") ? 1 : 0;
                    }
                }
                JSONArray a = new JSONArray()
                        .put(new JSONObject().put("name", "发布动态").put("max_times", 3).put("times", posted).put("delta", 50))
                        .put(new JSONObject().put("name", "分享快信").put("max_times", 1).put("times", shared).put("delta", 10));
                return top(new JSONObject().put("task", a));
            }
        });
        server.route("/teacher_reward_history", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                reward(openid);
                List<PointLog> all = pointLogs.get(openid);
                int size = page(r, "size", 1);
                JSONArray a = new JSONArray();
                for (PointLog l : slice(all, (page(r, "pageNo", 1) - 1) * size, size)) {
                    a.put(new JSONObject().put("id", l.id).put("delta", l.delta).put("name", l.name)
                            .put("createTime", l.createTime / 1000));
                }
                return top(new JSONObject().put("count", all.size()).put("logs", a));
            }
        });
        server.route("/teacher_reward_exchange_history", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                List<Exchange> all = exchanges.getOrDefault(openid, new ArrayList<>());
                int size = page(r, "size", 1);
                JSONArray a = new JSONArray();
                for (Exchange e : slice(all, (page(r, "pageNo", 1) - 1) * size, size)) {
                    a.put(new JSONObject().put("id", e.id).put("name", e.name).put("cost", e.cost)
                            .put("benifit", e.benifit).put("image", e.image).put("createTime", e.createTime / 1000));
                }
                return top(new JSONObject().put("count", all.size()).put("reward", reward(openid)).put("logs", a));
            }
        });
        // The credit mall's auto-login page (CREDIT_MALL_ENTRANCE_LOGIN): the balance as a page.
        server.route("/credit/autologin", r -> {
            synchronized (DiscoverRoutes.class) {
                String html = "<html><head><title>积分商城</title></head><body><p>我的积分："
                        + reward(Seed.teacher(r).openid) + "</p></body></html>";
                return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        // The mall's deduct-credits call when the user buys there with points: the credits come off
        // the balance the points screen loads.
        server.route("/credit/consume", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                int credits = Integer.parseInt(r.param("credits", "0"));
                if (credits <= 0 || reward(openid) < credits) {
                    throw new BackendServer.Failure(5001, "积分不足");
                }
                addPoints(openid, -credits, r.param("description", "积分商城兑换"));
                return top(new JSONObject().put("bizId", r.param("orderNum", "")).put("credits", reward(openid)));
            }
        });
    }

    // ---- free calls ------------------------------------------------------------------------

    static int minutesOf(String openid) {
        Integer m = minutes.get(openid);
        return m == null ? TOTAL_MINUTES : m;
    }

    static JSONObject contact(int memberid, String name, String mobile, String lastCall) throws Exception {
        return new JSONObject().put("memberid", memberid).put("name", name).put("mobile", mobile)
                .put("photo", "").put("last_call", lastCall);
    }

    static String lastCall(String mobile) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).mobile.equals(mobile)) {
                return date(calls.get(i).start);
            }
        }
        return "";
    }

    static void registerFreeCall(BackendServer server) {
        server.route("/teacher_freecall_query", r -> {
            synchronized (DiscoverRoutes.class) {
                Seed.Teacher me = Seed.teacher(r);
                JSONArray teachers = new JSONArray();
                for (Seed.Teacher t : Seed.teachers) {
                    if (!t.openid.equals(me.openid)) {
                        teachers.put(contact(Integer.parseInt(t.uid), t.name, t.mobile, lastCall(t.mobile)));
                    }
                }
                teachers.put(contact(10002, "张老师", "13800000002", lastCall("13800000002")));
                JSONArray parents = new JSONArray();
                for (Seed.Parent p : Seed.parents) {
                    parents.put(contact(Integer.parseInt(p.uid), p.name, p.mobile, lastCall(p.mobile)));
                }
                return top(new JSONObject().put("remaining_time", minutesOf(me.openid)).put("total_time", TOTAL_MINUTES)
                        .put("tel", me.mobile).put("teachers", teachers).put("parents", parents));
            }
        });
        server.route("/teacher_freecall_callback", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                String mobile = r.param("mobile", "");
                if (minutesOf(openid) <= 0) {
                    throw new BackendServer.Failure(6001, "本月免费通话时长已用完");
                }
                if (!mobile.matches("1\\d{10}")) {
                    throw new BackendServer.Failure(6002, "呼叫失败");
                }
                Call c = new Call();
                c.sid = "call-" + ids.incrementAndGet();
                c.mobile = mobile;
                c.name = r.param("name", mobile);
                c.memberid = page(r, "called_openid", 0);
                c.start = System.currentTimeMillis();
                activeCalls.put(c.sid, c);
                return top(new JSONObject().put("call_sid", c.sid));
            }
        });
        server.route("/teacher_freecall_hangup", r -> {
            synchronized (DiscoverRoutes.class) {
                Call c = activeCalls.remove(r.param("call_sid", ""));
                if (c == null) {
                    throw new BackendServer.Failure(404, "通话不存在");
                }
                c.end = System.currentTimeMillis();
                calls.add(c);
                String openid = Seed.teacher(r).openid;
                int used = (int) Math.max(1, (c.end - c.start + 59999) / 60000);
                minutes.put(openid, Math.max(0, minutesOf(openid) - used));
                return null;
            }
        });
        server.route("/teacher_freecall_records", r -> {
            synchronized (DiscoverRoutes.class) {
                List<JSONObject> byContact = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = calls.size() - 1; i >= 0; i--) {
                    Call c = calls.get(i);
                    if (seen.add(c.mobile)) {
                        byContact.add(contact(c.memberid, c.name, c.mobile, date(c.start)));
                    }
                }
                JSONArray a = new JSONArray();
                for (JSONObject o : slice(byContact, page(r, "from", 0), page(r, "size", 1))) {
                    a.put(o);
                }
                return top(new JSONObject().put("total", byContact.size()).put("records", a));
            }
        });
        server.route("/teacher_freecall_delete", r -> {
            synchronized (DiscoverRoutes.class) {
                String mobile = r.param("mobile", "");
                if (!calls.removeIf(c -> c.mobile.equals(mobile))) {
                    throw new BackendServer.Failure(404, "没有这条记录");
                }
                return null;
            }
        });
        server.route("/teacher_freecall_detail", r -> {
            synchronized (DiscoverRoutes.class) {
                List<JSONObject> mine = new ArrayList<>();
                for (int i = calls.size() - 1; i >= 0; i--) {
                    Call c = calls.get(i);
                    if (c.mobile.equals(r.param("mobile", ""))) {
                        mine.add(new JSONObject().put("starttime", dateTime(c.start)).put("endtime", dateTime(c.end)));
                    }
                }
                JSONArray a = new JSONArray();
                for (JSONObject o : slice(mine, page(r, "from", 0), page(r, "size", 1))) {
                    a.put(o);
                }
                return top(new JSONObject().put("total", mine.size()).put("records", a));
            }
        });
    }

    // ---- habits ----------------------------------------------------------------------------

    /** A report's medal levels 1 to 3 (all days, half of them, fewer) and how many babies that checked in hold each. */
    static JSONArray medals(int[] levels) throws Exception {
        JSONArray medals = new JSONArray();
        String[] names = {"金牌", "银牌", "铜牌"};
        for (int l = 0; l < levels.length; l++) {
            medals.put(new JSONObject().put("level", String.valueOf(l + 1)).put("name", names[l])
                    .put("count", String.valueOf(levels[l])).put("url", ""));
        }
        return medals;
    }

    static Task running(String checkinId, String templateId) {
        for (Task t : tasks) {
            if (!t.finished && t.checkinId.equals(checkinId) && t.templateId.equals(templateId)) {
                return t;
            }
        }
        return null;
    }

    static int daysDone(Task t) {
        return (int) Math.min(t.days, day(System.currentTimeMillis()) - day(t.start));
    }

    static List<Seed.Baby> babies(String checkinId) {
        List<Seed.Baby> out = new ArrayList<>();
        for (Seed.SchoolClass c : Seed.classes) {
            if (c.checkinid.equals(checkinId)) {
                for (Seed.Baby b : Seed.babies) {
                    if (b.classid.equals(c.classid)) {
                        out.add(b);
                    }
                }
                return out;
            }
        }
        // else the babies of a class only the people part's roster holds (彩虹幼儿园's 小一班)
        for (PeopleRoutes.Baby k : PeopleRoutes.babies.values()) {
            if (String.valueOf(k.classid).equals(checkinId)) {
                Seed.Baby b = new Seed.Baby();
                b.id = String.valueOf(k.babyid);
                b.name = k.nick;
                b.classid = checkinId;
                out.add(b);
            }
        }
        return out;
    }

    static Seed.SchoolClass schoolClass(String checkinId) throws BackendServer.Failure {
        for (Seed.SchoolClass c : Seed.classes) {
            if (c.checkinid.equals(checkinId)) {
                return c;
            }
        }
        // else a class only the people part holds (彩虹幼儿园's 小一班)
        PeopleRoutes.KidClass k = PeopleRoutes.classes.get(checkinId.matches("\\d{1,9}") ? Integer.parseInt(checkinId) : 0);
        if (k != null) {
            Seed.SchoolClass c = new Seed.SchoolClass();
            c.classid = c.checkinid = checkinId;
            c.name = k.classname;
            c.kindergartenId = k.kindergartenid;
            return c;
        }
        throw new BackendServer.Failure(404, "班级不存在");
    }

    static String kindergartenName(int id) {
        for (Seed.Kindergarten k : Seed.kindergartens) {
            if (k.id == id) {
                return k.name;
            }
        }
        PeopleRoutes.Kindergarten k = PeopleRoutes.kindergartens.get(id);
        return k != null ? k.name : "";
    }

    /** Babies of the task's class that checked in on at least one day, and those that never did. */
    static int joined(Task t) {
        int n = 0;
        for (Integer c : t.counts.values()) {
            n += c > 0 ? 1 : 0;
        }
        return n;
    }

    static JSONArray taskIcons(List<Task> list) throws Exception {
        JSONArray a = new JSONArray();
        for (Task t : list) {
            Template tpl = template(t.templateId);
            a.put(new JSONObject().put("taskid", Integer.parseInt(t.taskId)).put("name", tpl.name).put("icon", tpl.icon));
        }
        return a;
    }

    static void registerHabits(BackendServer server) {
        // a habit's page (the discovery's habit entries link here), or every habit's without templateid:
        // its name and call to start
        server.route("/h5/habit", r -> {
            synchronized (DiscoverRoutes.class) {
                StringBuilder html = new StringBuilder("<html><body>");
                String id = r.param("templateid");
                for (Template t : id == null ? templates : java.util.Collections.singletonList(template(id))) {
                    html.append("<h2 style=\"color:").append(t.color).append("\">").append(t.name).append("</h2><p>")
                            .append(t.publishText).append("</p>");
                }
                return new BackendServer.Raw("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.route("/teacher_habit_list", r -> {
            synchronized (DiscoverRoutes.class) {
                String checkin = r.param("checkinid", "");
                schoolClass(checkin);
                JSONArray a = new JSONArray();
                for (Template tpl : templates) {
                    Task t = running(checkin, tpl.id);
                    a.put(new JSONObject().put("templateid", tpl.id).put("name", tpl.name).put("color", tpl.color)
                            .put("icon", tpl.icon).put("banner", tpl.banner).put("publish_text", tpl.publishText)
                            .put("desc_url", HOST + "/h5/habit?templateid=" + tpl.id)
                            .put("taskid", t == null ? "" : t.taskId).put("status", t == null ? 0 : 1)
                            .put("days", t == null ? 21 : t.days).put("count", t == null ? "0" : String.valueOf(joined(t)))
                            .put("showItemType", 0));
                }
                return top(new JSONObject().put("desc_url", HOST + "/h5/habit").put("habits", a));
            }
        });
        server.route("/teacher_habit_publish", r -> {
            synchronized (DiscoverRoutes.class) {
                String checkin = r.param("checkinid", "");
                schoolClass(checkin);
                Template tpl = template(r.param("templateid", ""));
                if (running(checkin, tpl.id) != null) {
                    throw new BackendServer.Failure(7001, "这个好习惯正在进行中");
                }
                Task task = addTask(tpl.id, checkin, r.param("content", tpl.publishText), System.currentTimeMillis());
                task.openid = r.param("openid", Seed.teacher(r).openid);
                return top(new JSONObject().put("reward", String.valueOf(reward(Seed.teacher(r).openid))).put("delta", "0"));
            }
        });
        server.route("/teacher_habit_detail", r -> {
            synchronized (DiscoverRoutes.class) {
                Task task = null;
                for (Task t : tasks) {
                    if (t.taskId.equals(r.param("taskid"))) {
                        task = t;
                    }
                }
                if (task == null) {
                    throw new BackendServer.Failure(404, "任务不存在");
                }
                Template tpl = template(task.templateId);
                JSONArray done = new JSONArray(), fail = new JSONArray();
                long today = day(System.currentTimeMillis());
                for (Seed.Baby b : babies(task.checkinId)) {
                    boolean checkedToday = task.lastDay.containsKey(b.id) && task.lastDay.get(b.id) == today;
                    JSONObject o = new JSONObject().put("babyid", Integer.parseInt(b.id)).put("name", b.name).put("photo", "")
                            .put("count", task.counts.getOrDefault(b.id, 0)).put("done", checkedToday ? 1 : 0);
                    (checkedToday ? done : fail).put(o);
                }
                JSONObject info = new JSONObject().put("id", Integer.parseInt(tpl.id)).put("taskid", Integer.parseInt(task.taskId))
                        .put("name", tpl.name).put("banner", tpl.banner).put("desc", task.content)
                        .put("desc_url", HOST + "/h5/habit?templateid=" + tpl.id).put("color", tpl.color).put("icon", tpl.icon)
                        .put("status", task.finished ? 2 : 1).put("create_time", task.start / 1000).put("days", task.days)
                        .put("done", daysDone(task));
                return top(new JSONObject().put("info", info).put("done", done).put("fail", fail));
            }
        });
        server.route("/teacher_habit_pastRecord", r -> {
            synchronized (DiscoverRoutes.class) {
                JSONArray a = new JSONArray();
                if (page(r, "page", 1) == 1) {
                    for (Task t : tasks) {
                        if (t.finished && t.checkinId.equals(r.param("checkinid", ""))
                                && (r.param("templateid", "").isEmpty() || t.templateId.equals(r.param("templateid")))) {
                            a.put(new JSONObject().put("taskid", t.taskId).put("templateid", t.templateId).put("reportid", t.taskId)
                                    .put("title", template(t.templateId).name + " " + new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(t.start))));
                        }
                    }
                }
                return top(new JSONObject().put("reports", a));
            }
        });
        server.route("/teacher_habit_recordDetail", r -> {
            synchronized (DiscoverRoutes.class) {
                Task task = null;
                for (Task t : tasks) {
                    if (t.taskId.equals(r.param("reportid"))) {
                        task = t;
                    }
                }
                if (task == null) {
                    throw new BackendServer.Failure(404, "报告不存在");
                }
                Template tpl = template(task.templateId);
                Seed.SchoolClass c = schoolClass(task.checkinId);
                JSONArray ranks = new JSONArray();
                int doneAll = 0;
                int[] levels = new int[3];
                for (Seed.Baby b : babies(task.checkinId)) {
                    int n = task.counts.getOrDefault(b.id, 0);
                    doneAll += n >= task.days ? 1 : 0;
                    levels[n >= task.days ? 0 : n >= task.days / 2 ? 1 : 2] += n > 0 ? 1 : 0;
                    ranks.put(new JSONObject().put("babyid", b.id).put("name", b.name).put("photo", "")
                            .put("medal", n >= task.days ? "1" : n >= task.days / 2 ? "2" : n > 0 ? "3" : "")
                            .put("done_count", String.valueOf(n)));
                }
                return top(new JSONObject()
                        .put("task", new JSONObject().put("taskid", task.taskId).put("icon", tpl.icon).put("name", tpl.name))
                        .put("classInfo", new JSONObject().put("kindergartenid", String.valueOf(c.kindergartenId))
                                .put("kindergartenname", kindergartenName(c.kindergartenId)).put("classid", c.classid).put("classname", c.name))
                        .put("medals", medals(levels)).put("ranks", ranks)
                        .put("join_count", String.valueOf(joined(task))).put("done_count", String.valueOf(doneAll))
                        .put("report_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(task.start + task.days * DAY))));
            }
        });
        server.route("/teacher_habit_info", r -> {
            synchronized (DiscoverRoutes.class) {
                int kid = page(r, "kindergartenid", 0);
                int all = 0;
                Set<String> joinedClasses = new HashSet<>();
                for (Seed.SchoolClass c : Seed.classes) {
                    if (c.kindergartenId == kid) {
                        all++;
                    }
                }
                JSONArray habits = new JSONArray();
                for (Template tpl : templates) {
                    int count = 0;
                    for (Seed.SchoolClass c : Seed.classes) {
                        if (c.kindergartenId == kid && running(c.checkinid, tpl.id) != null) {
                            count++;
                            joinedClasses.add(c.classid);
                        }
                    }
                    habits.put(new JSONObject().put("templateid", Integer.parseInt(tpl.id)).put("name", tpl.name)
                            .put("icon", tpl.icon).put("count", count));
                }
                return top(new JSONObject().put("desc_url", HOST + "/h5/habit").put("join_count", joinedClasses.size())
                        .put("all_count", all).put("habits", habits));
            }
        });
        server.route("/teacher_habit_rank", r -> {
            synchronized (DiscoverRoutes.class) {
                int kid = page(r, "kindergartenid", 0);
                Template tpl = template(r.param("templateid", ""));
                List<JSONObject> rank = new ArrayList<>();
                for (Seed.SchoolClass c : Seed.classes) {
                    Task t = running(c.checkinid, tpl.id);
                    if (c.kindergartenId == kid && t != null) {
                        rank.add(new JSONObject().put("classid", Integer.parseInt(c.classid)).put("classname", c.name)
                                .put("join_count", joined(t)).put("all_count", babies(c.checkinid).size()));
                    }
                }
                rank.sort((a, b) -> b.optInt("join_count") - a.optInt("join_count"));
                return top(new JSONObject().put("info", new JSONObject().put("name", tpl.name).put("icon", tpl.icon)
                        .put("color", tpl.color).put("banner", tpl.banner).put("desc_url", HOST + "/h5/habit?templateid=" + tpl.id))
                        .put("rank", new JSONArray(rank)));
            }
        });
        server.route("/teacher_habit_stat", r -> {
            synchronized (DiscoverRoutes.class) {
                int kid = page(r, "kindergartenid", 0);
                JSONArray reports = new JSONArray();
                if (page(r, "page", 1) == 1) {
                    List<Task> active = new ArrayList<>();
                    int babies = 0, classes = 0;
                    for (Seed.SchoolClass c : Seed.classes) {
                        if (c.kindergartenId != kid) {
                            continue;
                        }
                        classes++;
                        babies += babies(c.checkinid).size();
                        for (Task t : tasks) {
                            if (!t.finished && t.checkinId.equals(c.checkinid)) {
                                active.add(t);
                            }
                        }
                    }
                    reports.put(new JSONObject().put("kindergarten", new JSONObject().put("kindergartenid", kid)
                            .put("kindergartenname", kindergartenName(kid))).put("baby_count", babies).put("class_count", classes)
                            .put("month_week", "本周").put("start_end", weekRange()).put("tasks", taskIcons(active)));
                }
                return top(new JSONObject().put("reports", reports));
            }
        });
        server.route("/teacher_habit_report", r -> {
            synchronized (DiscoverRoutes.class) {
                JSONArray reports = new JSONArray();
                if (page(r, "page", 1) == 1) {
                    Seed.SchoolClass c = schoolClass(r.param("checkinid", ""));
                    List<Task> active = new ArrayList<>();
                    int join = 0, done = 0;
                    long today = day(System.currentTimeMillis());
                    for (Task t : tasks) {
                        if (!t.finished && t.checkinId.equals(c.checkinid)) {
                            active.add(t);
                            join += joined(t);
                            for (Long d : t.lastDay.values()) {
                                done += d == today ? 1 : 0;
                            }
                        }
                    }
                    JSONArray babys = new JSONArray();
                    for (Seed.Baby b : babies(c.checkinid)) {
                        babys.put(new JSONObject().put("babyid", Integer.parseInt(b.id)).put("name", b.name).put("photo", ""));
                    }
                    reports.put(new JSONObject().put("start_end", weekRange()).put("month_week", "本周")
                            .put("all_count", babies(c.checkinid).size()).put("join_count", join).put("done_count", done)
                            .put("classInfo", new JSONObject().put("classid", Integer.parseInt(c.classid)).put("classname", c.name)
                                    .put("kindergartenid", c.kindergartenId).put("kindergartenname", kindergartenName(c.kindergartenId)))
                            .put("tasks", taskIcons(active)).put("babys", babys));
                }
                return top(new JSONObject().put("reports", reports));
            }
        });
    }

    static String weekRange() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        SimpleDateFormat f = new SimpleDateFormat("MM.dd", Locale.CHINA);
        String start = f.format(cal.getTime());
        cal.add(java.util.Calendar.DAY_OF_MONTH, 6);
        return start + "-" + f.format(cal.getTime());
    }

    // ---- newsletters -----------------------------------------------------------------------

    static void registerKuaixin(BackendServer server) {
        server.route("/homelandapp_timeline_templatelist", r -> {
            JSONArray templates = new JSONArray()
                    .put(new JSONObject().put("templateId", 1).put("name", "春日").put("background", "#FFF4E0")
                            .put("thumUrl", HOST + "/files/kx_1.png").put("headUrl", HOST + "/files/kx_head_1.png").put("musicUrl", ""))
                    .put(new JSONObject().put("templateId", 2).put("name", "童趣").put("background", "#E0F4FF")
                            .put("thumUrl", HOST + "/files/kx_2.png").put("headUrl", HOST + "/files/kx_head_2.png").put("musicUrl", ""));
            JSONArray stages = new JSONArray()
                    .put(new JSONObject().put("name", "晨间活动").put("icon", ""))
                    .put(new JSONObject().put("name", "集体教学").put("icon", ""))
                    .put(new JSONObject().put("name", "户外游戏").put("icon", ""));
            return top(new JSONObject().put("templates", templates).put("stages", stages)
                    .put("previewUrl", HOST + "/h5_homeland_timeline_preview"));
        });
        server.route("/homelandapp_timeline_publish", r -> {
            synchronized (DiscoverRoutes.class) {
                if (r.param("checkinIds", "").isEmpty()) {
                    throw new BackendServer.Failure(1, "请选择发布的班级");
                }
                if (r.param("title", "").trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "请填写标题");
                }
                String id = String.valueOf(ids.incrementAndGet());
                JSONObject n = new JSONObject(r.params).put("timelineId", id).put("openid", Seed.teacher(r).openid);
                newsletters.add(n);
                return top(new JSONObject().put("timelineId", id).put("delta", 0));
            }
        });
        // The newsletter's share page (h5_homeland_timeline_share, a page path beside the API).
        server.route("/timeline/share", r -> {
            synchronized (DiscoverRoutes.class) {
                for (JSONObject n : newsletters) {
                    if (n.optString("timelineId").equals(r.param("timelineId"))) {
                        String html = "<html><head><title>" + n.optString("title") + "</title></head><body><h1>"
                                + n.optString("title") + "</h1><div>" + n.optString("content") + "</div></body></html>";
                        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    }
                }
                throw new BackendServer.Failure(404, "快信不存在");
            }
        });
        // Opening the app (home frame) earns 5 points once a day.
        server.route("/teacher_reward_openApp", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                int delta = 5;
                for (PointLog l : pointLogs.getOrDefault(openid, new ArrayList<>())) {
                    if (l.name.equals("打开应用") && day(l.createTime) == day(System.currentTimeMillis())) {
                        delta = 0;
                    }
                }
                if (delta > 0) {
                    addPoints(openid, delta, "打开应用");
                }
                return top(new JSONObject().put("delta", delta).put("reward", reward(openid)));
            }
        });
        // Sharing a newsletter earns 10 points once per newsletter.
        server.route("/h5_homeland_timeline_share_add_credit", r -> {
            synchronized (DiscoverRoutes.class) {
                String openid = Seed.teacher(r).openid;
                String key = openid + "/" + r.param("timelineId", r.param("classId", ""));
                int delta = creditedTimelines.add(key) ? 10 : 0;
                if (delta > 0) {
                    addPoints(openid, delta, "分享快信");
                }
                return top(new JSONObject().put("delta", delta).put("reward", reward(openid)));
            }
        });
    }
}
