/*
 * Part of the backend stand-in (see BackendServer): the request paths that the chat part's jobs
 * call. It also plays the Easemob IM server that the Easemob SDK stand-in (stubs/com/easemob)
 * talks to under /im/...: IM accounts and their logins, a mailbox per account that holds what
 * the server relays to it until its device pulls it (messages, read and delivery acks, group
 * changes), chat groups with their members, blacklists and the files of file messages.
 * Seed: the IM accounts of the seed teacher and of two colleagues, and one group of the three.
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
        final List<String> members = new ArrayList<>();
        final Map<String, String> nicks = new HashMap<>();

        JSONObject toImJson() throws Exception {
            return new JSONObject().put("groupId", id).put("groupName", name).put("owner", owner)
                    .put("description", description).put("members", new JSONArray(members));
        }
    }

    static final Map<String, String> imPasswords = new HashMap<>();
    static final Map<String, List<JSONObject>> mailboxes = new HashMap<>();
    static final Set<String> online = new HashSet<>();
    static final Map<String, Set<String>> blacklists = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final Map<String, JSONObject> files = new HashMap<>();
    static int nextId = 1000;

    static void register(BackendServer server) {
        seed();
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
        imPasswords.put("t10001", "im10001");
        imPasswords.put("t10002", "im10002");
        imPasswords.put("t10003", "im10003");
        Group g = new Group();
        g.id = "g20001";
        g.name = "大一班老师群";
        g.owner = "t10001";
        g.members.add("t10001");
        g.members.add("t10002");
        g.members.add("t10003");
        groups.put(g.id, g);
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
            String password = imPasswords.get(user);
            if (password == null) {
                throw new BackendServer.Failure(204, "user not found");
            }
            if (!password.equals(r.param("password"))) {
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

    /** What the server holds for an account and its device has not pulled yet (for tests). */
    public static synchronized List<JSONObject> pending(String account) {
        List<JSONObject> box = mailboxes.get(account);
        return box == null ? new ArrayList<JSONObject>() : new ArrayList<>(box);
    }
}
