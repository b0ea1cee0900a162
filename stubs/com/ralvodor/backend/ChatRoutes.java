/*
 * Part of the backend stand-in (see BackendServer): the request paths that the chat part's jobs
 * call. It also plays the Easemob IM server that the Easemob SDK stand-in (stubs/com/easemob)
 * talks to under /im/...: IM accounts and their logins, a mailbox per account that holds what
 * the server relays to it until its device pulls it (messages, read and delivery acks, group
 * changes), chat groups with their members, blacklists and the files of file messages.
 * Beside it, the app's own group API (bm_chat_group_*): the groups a teacher is in, a group's
 * settings and members, and the changes (rename, nickname, mute all, exit, dismiss, add, kick out,
 * hand over), each of which the IM server also tells the members (cmd messages from "admin",
 * group events).
 * And the keyword monitor's catches (monitor_chat_upload_sensitive), kept as the people part's flagged messages.
 * And the smart replies (intelligent_chat_*): a small knowledge base of answers with their
 * keywords; a question or the keywords found in a typed text are matched against it.
 * And the chat home's contacts page (teacher_contacts_kindergarten_list, teacher_userlist), read
 * from the people part's kindergartens, classes, staff and the user's added and blocked members.
 * And the service accounts (teacher_member_short: profile and menu; teacher_member_mb_send: a tapped
 * menu entry, which opens the chat with the IM account it names), and whether a chat partner is a
 * teacher (contacts_member_kindergartens).
 * And the customer service: its IM account "kefu" and the teacher's dedicated agent
 * (teacher_huanxinvip_getCustomer).
 * Seed: the IM accounts of the seed teacher (Seed) and of two colleagues, one group of the three,
 * three answers, two service accounts (18 with a menu, the notice account 6500000), the customer
 * service with the seed teacher's agent 1949.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoutes {

    /** A chat group as the IM server and the group API keep it. */
    static final class Group {
        String id;
        String name;
        String owner;
        String description = "";
        boolean muteAll;
        String photo = "";
        int type = 3;
        int kindergartenid;
        String kindergartenname = "";
        final List<String> members = new ArrayList<>();
        final Map<String, String> nicks = new HashMap<>();

        JSONObject toImJson() throws Exception {
            return new JSONObject().put("groupId", id).put("groupName", name).put("owner", owner)
                    .put("description", description).put("members", new JSONArray(members));
        }
    }

    static final Map<String, String> imPasswords = new HashMap<>();
    static final Map<String, String> names = new HashMap<>();
    static final Map<String, List<JSONObject>> mailboxes = new HashMap<>();
    static final Set<String> online = new HashSet<>();
    static final Map<String, Set<String>> blacklists = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final Map<String, JSONObject> files = new HashMap<>();
    /** The answers of the smart replies: id, text and the keywords that call it up. */
    static final List<Object[]> answers = new ArrayList<>();
    /** Questions the teachers flagged as "request answer". */
    static final List<String> markedQuestions = new ArrayList<>();
    /** The links opened in service-account messages (teacher_question_click: the MD5 of the link). */
    static final List<String> questionClicks = new ArrayList<>();
    /** The service accounts by id (profile and menu). */
    static final Map<Integer, JSONObject> serviceAccounts = new LinkedHashMap<>();
    /** The customer service (IM account "kefu"): the dedicated agent of a teacher (memberid). */
    static final Map<String, Integer> customerAgents = new HashMap<>();
    static int nextId = 1000;

    static void register(BackendServer server) {
        seed();
        registerContacts(server);
        server.route("/im/login", ChatRoutes::imLogin);
        server.route("/im/logout", r -> {
            synchronized (ChatRoutes.class) {
                online.remove(r.param("username"));
            }
            return null;
        });
        server.route("/im/send", ChatRoutes::imSend);
        server.route("/im/sync", ChatRoutes::imSync);
        server.route("/im/ack", r -> {
            queue(r.param("to"), new JSONObject().put("kind", "ack").put("from", r.param("username"))
                    .put("msgId", r.param("msgId")));
            return null;
        });
        server.route("/im/upload", ChatRoutes::imUpload);
        server.route("/im/download", r -> {
            synchronized (ChatRoutes.class) {
                JSONObject file = files.get(r.param("id"));
                if (file == null) {
                    throw new BackendServer.Failure(404, "no such file");
                }
                return file;
            }
        });
        server.route("/im/groups", r -> {
            synchronized (ChatRoutes.class) {
                JSONArray list = new JSONArray();
                for (Group g : groups.values()) {
                    if (g.members.contains(r.param("username"))) {
                        list.put(g.toImJson());
                    }
                }
                return list;
            }
        });
        server.route("/im/group", r -> group(r.param("groupId")).toImJson());
        server.route("/contacts_member_kindergartens", r -> {
            // A member the IM server knows as a teacher account is a teacher of every seed
            // kindergarten; any other member (a parent) is not a teacher and belongs to none here.
            String imid = "t" + r.param("memberId", "");
            boolean teacher = imPasswords.containsKey(imid) || imid.equals(me(r));
            JSONArray kindergartens = new JSONArray();
            for (Seed.Kindergarten k : teacher ? Seed.kindergartens : new ArrayList<Seed.Kindergarten>()) {
                kindergartens.put(new JSONObject().put("id", k.id).put("leagueId", 0));
            }
            return new BackendServer.Top(new JSONObject().put("teacher", teacher ? 1 : 0).put("kindergartens", kindergartens));
        });
        server.route("/teacher_member_short", r -> new BackendServer.Top(new JSONObject(serviceAccount(r).toString())));
        // a "click" entry whose id is an IM account of this server (联系客服: "kefu") opens the caller's
        // chat with it: that account's first message reaches her through the relay
        server.route("/teacher_member_mb_send", r -> {
            serviceAccount(r);
            String from = r.param("id", "");
            synchronized (ChatRoutes.class) {
                if (imPasswords.containsKey(from)) {
                    AccountRoutes.Account me = AccountRoutes.byToken(r);
                    queue(me.imid, new JSONObject().put("kind", "message").put("message", new JSONObject()
                            .put("msgId", from + "-" + (nextId++)).put("from", from).put("to", me.imid)
                            .put("time", System.currentTimeMillis()).put("type", "TXT").put("chatType", "Chat")
                            .put("body", new JSONObject().put("text", me.name + "您好，" + nameOf(from) + "为您服务，请问有什么可以帮您？"))
                            .put("attrs", new JSONObject().put("hx_openid", from).put("hx_nick", nameOf(from)))));
                }
            }
            return null;
        });
        server.route("/teacher_member_imid", r -> {
            synchronized (ChatRoutes.class) {
                String imid = r.param("imid", "");
                if (imid.isEmpty()) {
                    throw new BackendServer.Failure(400, "imid is missing");
                }
                if (groups.containsKey(imid)) {
                    throw new BackendServer.Failure(404, "no member has this imid");
                }
                return new BackendServer.Top(new JSONObject().put("memberid", String.valueOf(memberId(imid)))
                        .put("imid", imid).put("name", nameOf(imid)).put("photo", ""));
            }
        });
        server.route("/teacher_huanxinvip_getCustomer", r -> {
            synchronized (ChatRoutes.class) {
                Integer agent = customerAgents.get(me(r));
                return new BackendServer.Top(new JSONObject().put("customer", agent == null ? JSONObject.NULL
                        : new JSONObject().put("memberid", agent).put("customer", String.valueOf(agent))));
            }
        });
        server.route("/bm_chat_group_groups", ChatRoutes::groupsOf);
        server.route("/bm_chat_group_info", ChatRoutes::groupInfo);
        server.route("/bm_chat_group_member", ChatRoutes::groupMembers);
        server.route("/bm_chat_group_create", ChatRoutes::groupCreate);
        server.route("/bm_chat_group_update", ChatRoutes::groupUpdate);
        server.route("/bm_chat_group_updateNick", r -> {
            synchronized (ChatRoutes.class) {
                Group g = memberGroup(r);
                g.nicks.put(me(r), r.param("nick", ""));
                notifyMembers(g, "group_member_update_action", null);
                return null;
            }
        });
        server.route("/bm_chat_group_muteAll", r -> setMuteAll(r, true));
        server.route("/bm_chat_group_cancelMute", r -> setMuteAll(r, false));
        server.route("/bm_chat_group_exit", ChatRoutes::groupExit);
        server.route("/bm_chat_group_dismiss", ChatRoutes::groupDismiss);
        server.route("/bm_chat_group_add", ChatRoutes::groupAdd);
        server.route("/bm_chat_group_kickout", ChatRoutes::groupKickout);
        server.route("/bm_chat_group_assign", ChatRoutes::groupAssign);
        server.route("/intelligent_chat_answerKeywords", r -> {
            synchronized (ChatRoutes.class) {
                JSONArray list = new JSONArray();
                for (Object[] a : answers) {
                    for (String k : (String[]) a[2]) {
                        list.put(new JSONObject().put("keyword", k).put("ratio", 1.0));
                    }
                }
                return list;
            }
        });
        server.route("/intelligent_chat_answerMatch", ChatRoutes::answerMatch);
        server.route("/intelligent_chat_findAnswer", ChatRoutes::findAnswer);
        server.route("/intelligent_chat_markQuestion", r -> {
            synchronized (ChatRoutes.class) {
                markedQuestions.add(r.param("content", ""));
                return null;
            }
        });
        // the smart replies' use as the app reports it (nothing reads it back): answered as taken
        server.route("/intelligent_chat_report", r -> null);
        server.route("/teacher_question_click", r -> {
            synchronized (ChatRoutes.class) {
                questionClicks.add(r.param("source", ""));
            }
            return null;
        });
        // the words a kindergarten's group chats are checked for: those its flagged messages were caught by
        server.route("/monitor_chat_keywords_get", r -> {
            Set<String> words = new java.util.LinkedHashSet<>();
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Flag f : PeopleRoutes.flags) {
                    if (String.valueOf(f.kindergartenId).equals(r.param("kindergartenId"))) {
                        words.addAll(f.keywords);
                    }
                }
            }
            return new BackendServer.Top(new JSONObject().put("warnKeywords", new JSONArray())
                    .put("systemKeywords", new JSONArray()).put("kindergartenKeywords", new JSONArray(words)));
        });
        // a group message of the teacher's that the chat's keyword monitor caught (KeywordMonitor.uploadSensitive):
        // kept among its kindergarten's flagged messages (PeopleRoutes.flags, which the monitor screens
        // list) with the group's name and the kindergarten's words it holds; the caller reads no answer
        server.route("/monitor_chat_upload_sensitive", r -> {
            Group g;
            synchronized (ChatRoutes.class) {
                g = group(r.param("groupId"));
            }
            Seed.Teacher t = Seed.teacher(r);
            String content = r.param("content", "");
            synchronized (PeopleRoutes.class) {
                Set<String> words = new java.util.LinkedHashSet<>();
                for (PeopleRoutes.Flag f : PeopleRoutes.flags) {
                    if (String.valueOf(f.kindergartenId).equals(r.param("kindergartenId"))) {
                        f.keywords.stream().filter(content::contains).forEach(words::add);
                    }
                }
                PeopleRoutes.Flag caught = PeopleRoutes.flag(Integer.parseInt(r.param("kindergartenId", "0")), g.id, g.name,
                        Integer.parseInt(t.uid), t.name, content, Long.parseLong(r.param("sendTime", "0")) * 1000, "");
                caught.keywords.clear();
                caught.keywords.addAll(words);
                caught.messageId = r.param("messageId", "");
            }
            return null;
        });
        // the caught message was revoked in the chat: its flag shows as removed
        server.route("/monitor_chat_upload_remove", r -> {
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Flag f : PeopleRoutes.flags) {
                    if (r.param("messageId", "").equals(f.messageId) && String.valueOf(f.kindergartenId).equals(r.param("kindergartenId"))) {
                        f.isRemove = 1;
                    }
                }
            }
            return null;
        });
        server.route("/im/blacklist", r -> {
            synchronized (ChatRoutes.class) {
                Set<String> list = blacklists.computeIfAbsent(r.param("username"), k -> new HashSet<>());
                if ("remove".equals(r.param("op"))) {
                    list.remove(r.param("target"));
                } else {
                    list.add(r.param("target"));
                }
                return null;
            }
        });
    }

    static synchronized void seed() {
        imPasswords.put("t10002", "im10002");
        imPasswords.put("t10003", "im10003");
        names.put("t10002", "李老师");
        names.put("t10003", "张老师");
        imPasswords.put("kefu", "kefu-im");
        names.put("kefu", "在线客服");
        customerAgents.put("t10001", 1949);
        Group g = new Group();
        g.id = "g20001";
        g.name = "大一班老师群";
        g.kindergartenname = "阳光幼儿园";
        g.kindergartenid = 2001;
        g.owner = "t10001";
        g.members.add("t10001");
        g.members.add("t10002");
        g.members.add("t10003");
        groups.put(g.id, g);
        try {
            serviceAccounts.put(18, new JSONObject().put("memberid", 18).put("imid", "mp18").put("name", "贝聊小助手")
                    .put("photo", "").put("mobile", "")
                    .put("menu", new JSONArray()
                            .put(new JSONObject().put("id", "help").put("name", "使用帮助").put("type", "view")
                                    .put("url", "http://127.0.0.1:18080/help"))
                            .put(new JSONObject().put("id", "kefu").put("name", "联系客服").put("type", "click"))));
            serviceAccounts.put(6500000, new JSONObject().put("memberid", 6500000).put("imid", "mp6500000")
                    .put("name", "通知").put("photo", "").put("mobile", ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        answers.add(new Object[]{1L, "孩子发烧请先量体温，超过38.5℃请及时就医，并告诉班主任。", new String[]{"发烧", "体温"}});
        answers.add(new Object[]{2L, "请假可以在班级群里告诉班主任，也可以在App里提交请假。", new String[]{"请假"}});
        answers.add(new Object[]{3L, "每天8:00前入园，16:30离园。", new String[]{"入园", "离园", "几点"}});
    }

    static synchronized JSONObject serviceAccount(BackendServer.Request r) throws BackendServer.Failure {
        JSONObject account = serviceAccounts.get(Integer.valueOf(r.param("targetid", "0")));
        if (account == null) {
            throw new BackendServer.Failure(404, "公众号不存在");
        }
        return account;
    }

    static synchronized Group group(String id) throws BackendServer.Failure {
        Group g = id == null ? null : groups.get(id);
        if (g == null) {
            throw new BackendServer.Failure(600, "群组不存在");
        }
        return g;
    }

    /** Puts an event into the account's mailbox, which its device pulls through /im/sync. */
    static synchronized void queue(String account, JSONObject event) {
        if (account != null) {
            mailboxes.computeIfAbsent(account, k -> new ArrayList<>()).add(event);
        }
    }

    private static Object imLogin(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            String user = r.param("username");
            // The account's IM password as the app learnt it at login: this server's own IM
            // accounts, the shared seed's teachers and the accounts that log in (AccountRoutes).
            List<String> passwords = new ArrayList<>();
            if (imPasswords.containsKey(user)) {
                passwords.add(imPasswords.get(user));
            }
            for (Seed.Teacher t : Seed.teachers) {
                if (user != null && user.equals(t.imid)) {
                    passwords.add(t.impwd);
                }
            }
            for (AccountRoutes.Account a : AccountRoutes.accounts.values()) {
                if (user != null && user.equals(a.imid)) {
                    passwords.add(a.impwd);
                }
            }
            if (passwords.isEmpty()) {
                throw new BackendServer.Failure(204, "user not found");
            }
            if (!passwords.contains(r.param("password"))) {
                throw new BackendServer.Failure(202, "invalid password");
            }
            online.add(user);
            return new JSONObject().put("token", "im-" + user + "-" + (nextId++));
        }
    }

    private static Object imSend(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            String from = r.param("username");
            if (!online.contains(from)) {
                throw new BackendServer.Failure(-1001, "not logged in");
            }
            JSONObject message = new JSONObject(r.param("message"));
            message.put("from", from).put("time", System.currentTimeMillis()).put("direct", "RECEIVE");
            String to = message.getString("to");
            List<String> receivers = new ArrayList<>();
            if ("Chat".equals(message.optString("chatType", "Chat"))) {
                Set<String> theirBlacklist = blacklists.get(to);
                if (theirBlacklist != null && theirBlacklist.contains(from)) {
                    throw new BackendServer.Failure(210, "blocked by the receiver");
                }
                receivers.add(to);
            } else {
                Group g = group(to);
                if (!g.members.contains(from)) {
                    throw new BackendServer.Failure(602, "not a member of the group");
                }
                if (g.muteAll && !from.equals(g.owner) && !"CMD".equals(message.optString("type"))) {
                    throw new BackendServer.Failure(603, "the group is muted");
                }
                for (String member : g.members) {
                    if (!member.equals(from)) {
                        receivers.add(member);
                    }
                }
            }
            for (String receiver : receivers) {
                queue(receiver, new JSONObject().put("kind", "message").put("message", new JSONObject(message.toString())));
            }
            return new JSONObject().put("time", message.getLong("time"));
        }
    }

    private static Object imSync(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            String user = r.param("username");
            if (!online.contains(user)) {
                throw new BackendServer.Failure(-1001, "not logged in");
            }
            List<JSONObject> box = mailboxes.remove(user);
            JSONArray events = new JSONArray();
            if (box != null) {
                for (JSONObject event : box) {
                    events.put(event);
                    if ("message".equals(event.getString("kind"))) {
                        JSONObject message = event.getJSONObject("message");
                        if (!"CMD".equals(message.optString("type"))) {
                            queue(message.getString("from"), new JSONObject().put("kind", "delivery")
                                    .put("from", user).put("msgId", message.getString("msgId")));
                        }
                    }
                }
            }
            return events;
        }
    }

    private static Object imUpload(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            String id = String.valueOf(nextId++);
            files.put(id, new JSONObject().put("name", r.param("name")).put("data", r.param("data")));
            return new JSONObject().put("url", "/im/download?id=" + id);
        }
    }

    // ---- smart replies ----

    /** The answers whose keywords the counts name, best first: score = the summed counts. */
    static List<Object[]> scored(Map<String, Integer> counts, int top) {
        List<Object[]> hits = new ArrayList<>();
        for (Object[] a : answers) {
            int score = 0;
            for (String k : (String[]) a[2]) {
                Integer c = counts.get(k);
                score += c == null ? 0 : c;
            }
            if (score > 0) {
                hits.add(new Object[]{a[0], a[1], a[2], score});
            }
        }
        hits.sort((x, y) -> (Integer) y[3] - (Integer) x[3]);
        return hits.subList(0, Math.min(top, hits.size()));
    }

    private static Object answerMatch(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Map<String, Integer> counts = new HashMap<>();
            JSONArray matches = new JSONArray(r.param("matches", "[]"));
            for (int i = 0; i < matches.length(); i++) {
                counts.put(matches.getJSONObject(i).getString("keyword"), matches.getJSONObject(i).optInt("cnt", 1));
            }
            JSONArray list = new JSONArray();
            for (Object[] a : scored(counts, Integer.parseInt(r.param("top", "3")))) {
                list.put(new JSONObject().put("answerId", a[0]).put("answerText", a[1])
                        .put("keywords", String.join(",", (String[]) a[2])).put("score", a[3]));
            }
            return list;
        }
    }

    private static Object findAnswer(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            JSONArray questions = new JSONArray(r.param("questions", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject q = questions.getJSONObject(i);
                String text = q.optString("questionText");
                Map<String, Integer> counts = new HashMap<>();
                for (Object[] a : answers) {
                    for (String k : (String[]) a[2]) {
                        if (text.contains(k)) {
                            counts.put(k, 1);
                        }
                    }
                }
                JSONArray found = new JSONArray();
                for (Object[] a : scored(counts, q.optInt("top", 3))) {
                    found.put(new JSONObject().put("answerId", a[0]).put("questionId", i + 1).put("answerType", 2)
                            .put("answerContent", a[1]).put("domain", "beiliao").put("score", a[3]));
                }
                data.put(new JSONObject().put("msgId", q.optString("msgId")).put("beiliaoAnswers", found)
                        .put("schoolAnswers", new JSONArray()));
            }
            return data;
        }
    }

    // ---- the app's group API ----

    /** The IM account of the teacher the request comes from. */
    static String me(BackendServer.Request r) {
        return Seed.teacher(r).imid;
    }

    static String nameOf(String imid) {
        for (Seed.Teacher t : Seed.teachers) {
            if (imid.equals(t.imid)) {
                return t.name;
            }
        }
        synchronized (PeopleRoutes.class) {
            for (PeopleRoutes.Baby b : PeopleRoutes.babies.values()) {
                for (PeopleRoutes.Parent p : b.parents) {
                    if (imid.equals(p.imid)) {
                        return p.name;
                    }
                }
            }
        }
        String name = names.get(imid);
        return name == null ? imid : name;
    }

    static long memberId(String imid) {
        String digits = imid.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static String nickIn(Group g, String imid) {
        String nick = g.nicks.get(imid);
        return nick == null || nick.isEmpty() ? nameOf(imid) : nick;
    }

    static Group memberGroup(BackendServer.Request r) throws BackendServer.Failure {
        Group g = group(r.param("groupid"));
        if (!g.members.contains(me(r))) {
            throw new BackendServer.Failure(602, "你不在该群中");
        }
        return g;
    }

    static Group ownedGroup(BackendServer.Request r) throws BackendServer.Failure {
        Group g = memberGroup(r);
        if (!me(r).equals(g.owner)) {
            throw new BackendServer.Failure(601, "只有群主可以这样做");
        }
        return g;
    }

    static List<String> imids(BackendServer.Request r) {
        List<String> list = new ArrayList<>();
        for (String id : r.param("imids", "").split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /** The server tells the group's members of a change: a cmd message from "admin" to the group. */
    static void notifyMembers(Group g, String action, JSONObject attrs) throws Exception {
        JSONObject message = new JSONObject().put("msgId", "admin-" + (nextId++)).put("from", "admin")
                .put("to", g.id).put("time", System.currentTimeMillis()).put("type", "CMD")
                .put("chatType", "GroupChat")
                .put("body", new JSONObject().put("action", action).put("params", new JSONObject()))
                .put("attrs", (attrs == null ? new JSONObject() : attrs).put("group_name", g.name));
        for (String member : g.members) {
            queue(member, new JSONObject().put("kind", "message").put("message", new JSONObject(message.toString())));
        }
    }

    static JSONObject listItem(Group g) throws Exception {
        return new JSONObject().put("kindergartenid", g.kindergartenid).put("kindergartenname", g.kindergartenname)
                .put("type", g.type).put("name", g.name).put("photo", g.photo).put("groupid", g.id)
                .put("verified", g.kindergartenid != 0 ? 1 : 0);
    }

    private static Object groupsOf(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            String me = me(r);
            String asked = r.param("groupids", "");
            JSONArray list = new JSONArray();
            for (Group g : groups.values()) {
                if (g.members.contains(me) && (asked.isEmpty() || ("," + asked + ",").contains("," + g.id + ","))) {
                    list.put(listItem(g));
                }
            }
            return new BackendServer.Top(new JSONObject().put("groups", list));
        }
    }

    private static Object groupInfo(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = memberGroup(r);
            JSONArray members = new JSONArray();
            for (String m : g.members) {
                members.put(new JSONObject().put("nick", nickIn(g, m)).put("photo", "").put("imid", m));
            }
            JSONObject info = new JSONObject().put("name", g.name).put("photo", g.photo).put("type", g.type)
                    .put("capacity", 500).put("myNick", nickIn(g, me(r))).put("count", g.members.size())
                    .put("members", members).put("managerIds", new JSONArray().put(String.valueOf(memberId(g.owner))))
                    .put("muteStatus", g.muteAll ? 0 : 1).put("verified", g.kindergartenid != 0 ? 1 : 0)
                    .put("kindergartenid", g.kindergartenid).put("kindergartenname", g.kindergartenname)
                    .put("ownerId", memberId(g.owner)).put("owner", g.owner)
                    .put("plugins", new JSONArray());
            return new BackendServer.Top(new JSONObject().put("info", info));
        }
    }

    private static Object groupMembers(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = memberGroup(r);
            JSONArray members = new JSONArray();
            for (String m : g.members) {
                String nick = nickIn(g, m);
                members.put(new JSONObject().put("memberid", memberId(m)).put("nick", nick).put("photo", "")
                        .put("imid", m).put("sortKey", nick));
            }
            return new BackendServer.Top(new JSONObject().put("members", members));
        }
    }

    private static Object groupCreate(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = new Group();
            g.id = "g" + (nextId++);
            g.owner = me(r);
            g.members.add(g.owner);
            for (String id : imids(r)) {
                if (!g.members.contains(id)) {
                    g.members.add(id);
                }
            }
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < g.members.size() && i < 3; i++) {
                name.append(i == 0 ? "" : "、").append(nameOf(g.members.get(i)));
            }
            g.name = name.toString();
            g.photo = r.param("avatar", "");
            groups.put(g.id, g);
            for (String m : g.members) {
                if (!m.equals(g.owner)) {
                    queue(m, new JSONObject().put("kind", "group_joined").put("groupId", g.id)
                            .put("groupName", g.name).put("inviter", g.owner));
                }
            }
            notifyMembers(g, "group_create_action", null);
            return new BackendServer.Top(new JSONObject().put("groupid", g.id));
        }
    }

    private static Object groupUpdate(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = memberGroup(r);
            if (r.param("name") != null) {
                g.name = r.param("name");
            }
            if (r.param("avatar") != null) {
                g.photo = r.param("avatar");
            }
            notifyMembers(g, "group_update_action", null);
            return null;
        }
    }

    private static Object setMuteAll(BackendServer.Request r, boolean mute) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = ownedGroup(r);
            g.muteAll = mute;
            notifyMembers(g, mute ? "group_mute_all_action" : "group_unban_all_action", null);
            return null;
        }
    }

    private static Object groupExit(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = memberGroup(r);
            String me = me(r);
            if (me.equals(g.owner)) {
                throw new BackendServer.Failure(603, "群主请先转让群或解散群");
            }
            g.members.remove(me);
            g.nicks.remove(me);
            notifyMembers(g, "group_exit_action", new JSONObject().put("imid", me));
            return null;
        }
    }

    private static Object groupDismiss(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = ownedGroup(r);
            groups.remove(g.id);
            for (String m : g.members) {
                if (!m.equals(g.owner)) {
                    queue(m, new JSONObject().put("kind", "group_destroyed").put("groupId", g.id).put("groupName", g.name));
                }
            }
            return null;
        }
    }

    private static Object groupAdd(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = memberGroup(r);
            for (String id : imids(r)) {
                if (!g.members.contains(id)) {
                    g.members.add(id);
                    queue(id, new JSONObject().put("kind", "group_joined").put("groupId", g.id)
                            .put("groupName", g.name).put("inviter", me(r)));
                }
            }
            notifyMembers(g, "group_invite_action", null);
            return null;
        }
    }

    private static Object groupKickout(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = ownedGroup(r);
            for (String id : imids(r)) {
                if (!id.equals(g.owner) && g.members.remove(id)) {
                    g.nicks.remove(id);
                    queue(id, new JSONObject().put("kind", "group_removed").put("groupId", g.id).put("groupName", g.name));
                }
            }
            notifyMembers(g, "group_kickout_action", null);
            return null;
        }
    }

    private static Object groupAssign(BackendServer.Request r) throws Exception {
        synchronized (ChatRoutes.class) {
            Group g = ownedGroup(r);
            String to = r.param("imid");
            if (to == null || !g.members.contains(to)) {
                throw new BackendServer.Failure(604, "新群主不在群中");
            }
            g.owner = to;
            notifyMembers(g, "group_assign_action", new JSONObject().put("imid", to));
            return null;
        }
    }

    /** What the server holds for an account and its device has not pulled yet (for tests). */
    public static synchronized List<JSONObject> pending(String account) {
        List<JSONObject> box = mailboxes.get(account);
        return box == null ? new ArrayList<JSONObject>() : new ArrayList<>(box);
    }

    // ---- the chat home's contacts page (homepage.contacts) ----

    /**
     * The user's kindergartens with their classes and each class's teachers, and the user's chat
     * contacts: the colleagues of their kindergartens and the members they added (white), the ones
     * they blocked (black). Read from the people part's state (PeopleRoutes), which the contact
     * screens change.
     */
    static void registerContacts(BackendServer server) {
        server.route("/teacher_contacts_kindergarten_list", r -> {
            long me = Long.parseLong(Seed.teacher(r).uid);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Kindergarten k : PeopleRoutes.kindergartens.values()) {
                    PeopleRoutes.Staff self = staffIn(k.id, me);
                    if (self == null) {
                        continue;
                    }
                    JSONArray checkins = new JSONArray();
                    for (PeopleRoutes.KidClass c : PeopleRoutes.classes.values()) {
                        if (c.kindergartenid != k.id) {
                            continue;
                        }
                        JSONArray teachers = new JSONArray();
                        for (PeopleRoutes.Staff t : PeopleRoutes.staff.values()) {
                            if (t.kindergartenid == k.id && t.classids.contains(c.classid)) {
                                teachers.put(new JSONObject().put("checkinid", c.classid).put("memberid", t.memberid)
                                        .put("identity", postName(t.postid)).put("imid", t.imid).put("nick", t.name)
                                        .put("photo", t.photo).put("mobile", t.mobile));
                            }
                        }
                        checkins.put(new JSONObject().put("checkinid", c.classid).put("classid", c.classid)
                                .put("classname", c.classname).put("teachers", teachers));
                    }
                    list.put(new JSONObject().put("kindergartenid", k.id).put("kindergartenname", k.name)
                            .put("ismanager", self.postid == 1 ? 1 : 0).put("verified", 1).put("openCard", 1)
                            .put("checkins", checkins));
                }
            }
            return new BackendServer.Top(new JSONObject().put("kindergartens", list));
        });
        server.route("/teacher_userlist", r -> {
            long me = Long.parseLong(Seed.teacher(r).uid);
            Map<Long, PeopleRoutes.Staff> people = new LinkedHashMap<>();
            synchronized (PeopleRoutes.class) {
                for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
                    if (s.memberid != me && staffIn(s.kindergartenid, me) != null) {
                        people.put(s.memberid, s);
                    }
                }
                for (Map.Entry<Long, Integer> e : PeopleRoutes.relations.entrySet()) {
                    PeopleRoutes.Staff s = PeopleRoutes.staff.get(e.getKey());
                    if (s != null && e.getValue() == 1) {
                        people.put(s.memberid, s);
                    }
                }
                JSONArray white = new JSONArray();
                JSONArray black = new JSONArray();
                for (PeopleRoutes.Staff s : people.values()) {
                    Integer relation = PeopleRoutes.relations.get(s.memberid);
                    (relation != null && relation == 2 ? black : white).put(new JSONObject()
                            .put("memberid", String.valueOf(s.memberid)).put("nick", s.name).put("photo", s.photo)
                            .put("imid", s.imid).put("timeupdate", "0"));
                }
                return new BackendServer.Top(new JSONObject().put("list", new JSONObject().put("white", white).put("black", black))
                        .put("recom", new JSONArray()));
            }
        });
    }

    /** The user's own staff record in a kindergarten, or null when they don't work there. */
    private static PeopleRoutes.Staff staffIn(int kindergartenid, long memberid) {
        for (PeopleRoutes.Staff s : PeopleRoutes.staff.values()) {
            if (s.kindergartenid == kindergartenid && s.memberid == memberid) {
                return s;
            }
        }
        return null;
    }

    private static String postName(int postid) {
        for (PeopleRoutes.Post p : PeopleRoutes.posts) {
            if (p.postid == postid) {
                return p.identity;
            }
        }
        return "";
    }
}
