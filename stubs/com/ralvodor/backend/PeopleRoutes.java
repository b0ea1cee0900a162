/*
 * Part of the backend stand-in (see BackendServer): the request paths that the people part's jobs
 * call (kindergartens, staff and posts, classes, babies and their parents, message-monitor
 * settings and flagged messages, class address books). All is kept in memory as the app sends it,
 * starting from a small seed: one kindergarten run by the seed teacher, two classes, their babies
 * and parents, and a few flagged group-chat messages.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PeopleRoutes {

    static final long DAY = 24L * 3600 * 1000;

    static class Kindergarten {
        int id;
        String name, address, leader, leaderPhone, province, city;
        int natureType, chargeStandard, babyNumber;
        int auditOpen = 1;
    }

    static class Post {
        int postid;
        String identity;
        int classFlag;

        Post(int postid, String identity, int classFlag) {
            this.postid = postid;
            this.identity = identity;
            this.classFlag = classFlag;
        }
    }

    static class Staff {
        long memberid;
        int kindergartenid, postid;
        String name, mobile, imid, photo = "";
        List<Integer> classids = new ArrayList<>();
    }

    static class KidClass {
        int classid, kindergartenid, year;
        String classname, photo = "";
        Map<Integer, List<Long>> teachersByPost = new LinkedHashMap<>();
    }

    static class Parent {
        int memberid, title, status;
        String name, role, mobile, photo = "", imid;
    }

    static class Baby {
        int babyid, classid, kid;
        String nick, photo = "";
        List<Parent> parents = new ArrayList<>();
    }

    static class Flag {
        int id, kindergartenId, senderId, isRemove;
        String groupId, groupName, groupAvatar = "", senderName, senderPhoto = "", content, mobile;
        long sendTime;
        List<String> keywords = new ArrayList<>();
    }

    static final Map<Integer, Kindergarten> kindergartens = new LinkedHashMap<>();
    static final List<Post> posts = new ArrayList<>();
    static final Map<Long, Staff> staff = new LinkedHashMap<>();
    static final Map<Integer, KidClass> classes = new LinkedHashMap<>();
    static final Map<Integer, Baby> babies = new LinkedHashMap<>();
    static final List<Flag> flags = new ArrayList<>();
    static int nextId = 5000;

    static synchronized void seed() {
        kindergartens.clear();
        posts.clear();
        staff.clear();
        classes.clear();
        babies.clear();
        flags.clear();
        posts.add(new Post(1, "园长", 0));
        posts.add(new Post(2, "班主任", 1));
        posts.add(new Post(3, "配班老师", 1));
        posts.add(new Post(4, "保育员", 1));
        Kindergarten k = new Kindergarten();
        k.id = 1001;
        k.name = "阳光幼儿园";
        k.address = "解放路1号";
        k.province = "浙江省";
        k.city = "杭州市";
        k.leader = "王老师";
        k.leaderPhone = "13800000001";
        kindergartens.put(k.id, k);
        KidClass c1 = kidClass(2001, k.id, "大一班", 2016);
        KidClass c2 = kidClass(2002, k.id, "小二班", 2018);
        Staff teacher = staff(1, k.id, "王老师", "13800000001", 1);
        Staff li = staff(2, k.id, "李老师", "13800000002", 2);
        li.classids.add(c1.classid);
        c1.teachersByPost.put(2, new ArrayList<>(java.util.Collections.singletonList(li.memberid)));
        Baby b1 = baby(3001, c1, "小明");
        parent(b1, 4001, "小明妈妈", "妈妈", 2, "13900000001", 1);
        Baby b2 = baby(3002, c1, "小红");
        parent(b2, 4002, "小红爸爸", "爸爸", 1, "13900000002", 0);
        baby(3003, c2, "小刚");
        long now = System.currentTimeMillis();
        flag(k.id, "group-2001", "大一班家长群", 4001, "小明妈妈", "这家店的饭菜不干净，孩子吃了拉肚子", now - 3600 * 1000, "不干净");
        flag(k.id, "group-2001", "大一班家长群", 4002, "小红爸爸", "学费又要涨了？", now - 2 * DAY, "学费");
        flag(k.id, "group-2002", "小二班家长群", 4001, "小明妈妈", "老师批评孩子太凶了", now - 600 * 1000, "批评");
    }

    static KidClass kidClass(int id, int kid, String name, int year) {
        KidClass c = new KidClass();
        c.classid = id;
        c.kindergartenid = kid;
        c.classname = name;
        c.year = year;
        classes.put(id, c);
        return c;
    }

    static Staff staff(long memberid, int kid, String name, String mobile, int postid) {
        Staff s = new Staff();
        s.memberid = memberid;
        s.kindergartenid = kid;
        s.name = name;
        s.mobile = mobile;
        s.postid = postid;
        s.imid = "t" + memberid;
        staff.put(memberid, s);
        return s;
    }

    static Baby baby(int id, KidClass c, String nick) {
        Baby b = new Baby();
        b.babyid = id;
        b.classid = c.classid;
        b.kid = c.kindergartenid;
        b.nick = nick;
        babies.put(id, b);
        return b;
    }

    static Parent parent(Baby b, int memberid, String name, String role, int title, String mobile, int status) {
        Parent p = new Parent();
        p.memberid = memberid;
        p.name = name;
        p.role = role;
        p.title = title;
        p.mobile = mobile;
        p.status = status;
        p.imid = "p" + memberid;
        b.parents.add(p);
        return p;
    }

    static Flag flag(int kid, String groupId, String groupName, int senderId, String sender, String content, long time, String keyword) {
        Flag f = new Flag();
        f.id = flags.size() + 1;
        f.kindergartenId = kid;
        f.groupId = groupId;
        f.groupName = groupName;
        f.senderId = senderId;
        f.senderName = sender;
        f.content = content;
        f.sendTime = time;
        f.keywords.add(keyword);
        flags.add(f);
        return f;
    }

    static void register(BackendServer server) {
        seed();

        // J53: create a kindergarten, run by the user; message auditing state
        server.route("/bm_teacher_kindergarten_create", r -> {
            synchronized (PeopleRoutes.class) {
                String name = r.param("name", "");
                if (name.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "请输入幼儿园名称");
                }
                Kindergarten k = new Kindergarten();
                k.id = ++nextId;
                k.name = name;
                k.address = r.param("address");
                k.leader = r.param("leader");
                k.leaderPhone = r.param("leaderPhone");
                k.province = r.param("province");
                k.city = r.param("city");
                k.natureType = intParam(r, "natureType", -1);
                k.chargeStandard = intParam(r, "chargeStandard", -1);
                k.babyNumber = intParam(r, "babyNumber", -1);
                kindergartens.put(k.id, k);
                staff(++nextId, k.id, k.leader, k.leaderPhone, 1);
                return new JSONObject().put("kindergartenid", k.id);
            }
        });
        BackendServer.Handler auditState = r -> new JSONObject().put("auditOpen", kindergarten(r, "kindergartenId").auditOpen);
        server.route("/bm_contact_teacher_kindergarten_getAuditOpen", auditState);
        server.route("/bm_api_monitor_teacher_kindergarten_getAuditOpen", auditState);
        server.route("/bm_api_monitor_setting", r -> {
            kindergarten(r, "kid").auditOpen = intParam(r, "auditOpen", 0) == 1 ? 1 : 0;
            return null;
        });

        // J54: staff and posts
        server.route("/bm_contact_teacher_contacts_post_list", r -> {
            JSONArray list = new JSONArray();
            for (Post p : posts) {
                list.put(new JSONObject().put("postid", p.postid).put("identity", p.identity).put("classFlag", p.classFlag));
            }
            return new JSONObject().put("posts", list);
        });
        server.route("/bm_contact_teacher_contacts_staff", r -> {
            Kindergarten k = kindergarten(r, "kindergartenid");
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Staff s : staff.values()) {
                    if (s.kindergartenid == k.id) {
                        list.put(staffJson(s));
                    }
                }
            }
            return new JSONObject().put("staff", list).put("classes", classesJson(k.id));
        });
        server.route("/bm_contact_teacher_contacts_staff_add", r -> {
            synchronized (PeopleRoutes.class) {
                Kindergarten k = kindergarten(r, "kindergartenid");
                String mobile = r.param("mobile", "");
                if (!mobile.matches("1\\d{10}")) {
                    throw new BackendServer.Failure(1, "手机号码不正确");
                }
                for (Staff s : staff.values()) {
                    if (s.kindergartenid == k.id && mobile.equals(s.mobile)) {
                        throw new BackendServer.Failure(2, "该手机号已是本园教职工");
                    }
                }
                Staff s = staff(++nextId, k.id, r.param("name"), mobile, intParam(r, "postid", 0));
                s.classids.addAll(ids(r.param("classids")));
                return staffJson(s);
            }
        });
        server.route("/bm_contact_teacher_contacts_staff_update", r -> {
            synchronized (PeopleRoutes.class) {
                Staff s = staffOf(r);
                if (r.param("postid") != null) {
                    s.postid = intParam(r, "postid", s.postid);
                }
                if (r.param("classids") != null) {
                    s.classids.clear();
                    s.classids.addAll(ids(r.param("classids")));
                }
                return staffJson(s);
            }
        });
        server.route("/bm_contact_teacher_contacts_staff_delete", r -> {
            synchronized (PeopleRoutes.class) {
                staff.remove(staffOf(r).memberid);
                return null;
            }
        });

        // J55: classes
        server.route("/bm_teacher_checkin_class_list", r -> {
            Kindergarten k = kindergarten(r, "kindergartenid");
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (KidClass c : classes.values()) {
                    if (c.kindergartenid == k.id) {
                        list.put(new JSONObject().put("checkinid", c.classid).put("classid", c.classid)
                                .put("classname", c.classname).put("photo", c.photo));
                    }
                }
            }
            return new JSONObject().put("classes", list);
        });
        server.route("/bm_contact_teacher_class_create", r -> {
            synchronized (PeopleRoutes.class) {
                Kindergarten k = kindergarten(r, "kindergartenid");
                String name = r.param("classname", "");
                if (name.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "请输入班级名称");
                }
                KidClass c = kidClass(++nextId, k.id, name, intParam(r, "year", 0));
                setTeachers(c, r.param("teachers"));
                return new JSONObject().put("classid", c.classid);
            }
        });
        server.route("/bm_contact_teacher_class_info", r -> {
            KidClass c = kidClassOf(r);
            JSONArray postList = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Post p : posts) {
                    if (p.classFlag != 1) {
                        continue;
                    }
                    JSONArray teachers = new JSONArray();
                    List<Long> ids = c.teachersByPost.get(p.postid);
                    if (ids != null) {
                        for (Long id : ids) {
                            Staff s = staff.get(id);
                            if (s != null) {
                                teachers.put(new JSONObject().put("memberid", s.memberid).put("name", s.name)
                                        .put("identity", p.identity).put("imid", s.imid).put("postid", p.postid));
                            }
                        }
                    }
                    postList.put(new JSONObject().put("postid", p.postid).put("name", p.identity).put("classFlag", 1).put("teachers", teachers));
                }
            }
            JSONObject info = new JSONObject().put("classid", c.classid).put("classname", c.classname).put("photo", c.photo).put("year", c.year);
            return new JSONObject().put("info", info).put("posts", postList);
        });
        server.route("/bm_contact_teacher_class_update", r -> {
            synchronized (PeopleRoutes.class) {
                KidClass c = kidClassOf(r);
                if (r.param("name") != null && !r.param("name").trim().isEmpty()) {
                    c.classname = r.param("name");
                }
                if (r.param("year") != null) {
                    c.year = intParam(r, "year", c.year);
                }
                if (r.param("teachers") != null) {
                    setTeachers(c, r.param("teachers"));
                }
                return null;
            }
        });

        // J56: flagged chat messages
        server.route("/bm_api_monitor_chat_all_sensitiveInfo", r -> {
            Kindergarten k = kindergarten(r, "kindergartenId");
            JSONObject out = new JSONObject().put("kindergartenId", k.id).put("kindergartenName", k.name)
                    .put("helpLink", "").put("todayNumber", count(k.id, null, true)).put("totalNumber", count(k.id, null, false));
            JSONArray groups = new JSONArray();
            List<String> seen = new ArrayList<>();
            synchronized (PeopleRoutes.class) {
                for (Flag f : flags) {
                    if (f.kindergartenId == k.id && !seen.contains(f.groupId)) {
                        seen.add(f.groupId);
                        groups.put(new JSONObject().put("groupId", f.groupId).put("groupName", f.groupName).put("groupAvatar", f.groupAvatar));
                    }
                }
            }
            return out.put("groups", groups);
        });
        server.route("/bm_api_monitor_chat_group_sensitiveInfo", r -> {
            Kindergarten k = kindergarten(r, "kindergartenId");
            String groupId = r.param("groupId");
            JSONObject out = new JSONObject().put("groupId", groupId).put("helpLink", "")
                    .put("todayNumber", count(k.id, groupId, true)).put("totalNumber", count(k.id, groupId, false));
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Flag f : flags) {
                    if (f.kindergartenId == k.id && f.groupId.equals(groupId)) {
                        out.put("groupName", f.groupName);
                        list.put(new JSONObject().put("senderName", f.senderName).put("sendTime", f.sendTime)
                                .put("content", f.content).put("keywordItems", new JSONArray(f.keywords)));
                    }
                }
            }
            return out.put("sensitives", list);
        });
        server.route("/bm_api_monitor_chat_sensitive_list", r -> {
            Kindergarten k = kindergarten(r, "kindergartenId");
            String groupId = r.param("groupId");
            boolean today = "true".equals(r.param("isToday")) || "1".equals(r.param("isToday"));
            int page = Math.max(1, intParam(r, "page", 1));
            int size = Math.max(1, intParam(r, "pageSize", 20));
            List<Flag> hits = new ArrayList<>();
            synchronized (PeopleRoutes.class) {
                for (Flag f : flags) {
                    if (f.kindergartenId == k.id && (groupId == null || groupId.isEmpty() || f.groupId.equals(groupId))
                            && (!today || isToday(f.sendTime))) {
                        hits.add(f);
                    }
                }
            }
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                Flag f = hits.get(i);
                items.put(new JSONObject().put("id", f.id).put("groupId", f.groupId).put("groupName", f.groupName)
                        .put("mobile", f.mobile).put("senderId", f.senderId).put("senderName", f.senderName)
                        .put("senderPhoto", f.senderPhoto).put("sendTime", f.sendTime).put("content", f.content)
                        .put("keywordItems", new JSONArray(f.keywords)).put("isRemove", f.isRemove));
            }
            return new JSONObject().put("items", items);
        });

        // J61: class roster, babies and their parents
        server.route("/teacher_baby_list", r -> {
            KidClass c = kidClassOf(r);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Baby b : babies.values()) {
                    if (b.classid == c.classid) {
                        list.put(new JSONObject().put("babyid", b.babyid).put("nick", b.nick).put("photo", b.photo)
                                .put("pcount", b.parents.size()).put("classes", new JSONArray().put(c.classname)));
                    }
                }
            }
            return new JSONObject().put("info", list);
        });
        server.route("/teacher_baby_addBaby", r -> {
            synchronized (PeopleRoutes.class) {
                KidClass c = kidClassOf(r);
                String name = r.param("name", "");
                if (name.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "请输入宝贝姓名");
                }
                Baby b = baby(++nextId, c, name);
                addParent(b, r);
                return new JSONObject().put("babyid", b.babyid);
            }
        });
        server.route("/teacher_baby_updateBaby", r -> {
            synchronized (PeopleRoutes.class) {
                Baby b = babyOf(r);
                String nick = r.param("nick", "");
                if (nick.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "请输入宝贝姓名");
                }
                b.nick = nick;
                return null;
            }
        });
        server.route("/teacher_baby_listClasses", r -> {
            Baby b = babyOf(r);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (KidClass c : classes.values()) {
                    if (c.kindergartenid == b.kid) {
                        list.put(new JSONObject().put("classid", c.classid).put("name", c.classname).put("nowclass", c.classid == b.classid ? 1 : 0));
                    }
                }
            }
            return new JSONObject().put("classes", list);
        });
        server.route("/teacher_baby_transClass", r -> {
            synchronized (PeopleRoutes.class) {
                Baby b = babyOf(r);
                KidClass to = classes.get(intParam(r, "classid", 0));
                if (to == null || to.kindergartenid != b.kid) {
                    throw new BackendServer.Failure(1, "班级不存在");
                }
                b.classid = to.classid;
                return null;
            }
        });
        server.route("/teacher_baby_removeBaby", r -> {
            synchronized (PeopleRoutes.class) {
                babies.remove(babyOf(r).babyid);
                return null;
            }
        });
        server.route("/teacher_baby_getParents", r -> {
            Baby b = babyOf(r);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Parent p : b.parents) {
                    list.put(new JSONObject().put("name", p.name).put("photo", p.photo).put("mobile", p.mobile)
                            .put("title", p.role).put("status", p.status).put("memberid", p.memberid)
                            .put("statusStr", p.status == 1 ? "" : "未登录"));
                }
            }
            return new JSONObject().put("info", list);
        });
        server.route("/teacher_baby_addParents", r -> {
            synchronized (PeopleRoutes.class) {
                Baby b = babyOf(r);
                for (Parent p : b.parents) {
                    if (p.mobile.equals(r.param("mobile"))) {
                        throw new BackendServer.Failure(2, "该家长已添加");
                    }
                }
                addParent(b, r);
                return null;
            }
        });
        BackendServer.Handler removeParents = r -> {
            synchronized (PeopleRoutes.class) {
                Baby b = babyOf(r);
                List<Integer> gone = ids(r.param("memberids", r.param("memberid")));
                b.parents.removeIf(p -> gone.contains(p.memberid));
                return null;
            }
        };
        server.route("/teacher_baby_removeParent", removeParents);
        server.route("/teacher_baby_removeParents", removeParents);
    }

    // ---- helpers

    static int intParam(BackendServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split("[,\\s]+")) {
                try {
                    out.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return out;
    }

    static Kindergarten kindergarten(BackendServer.Request r, String name) throws BackendServer.Failure {
        Kindergarten k = kindergartens.get(intParam(r, name, 0));
        if (k == null) {
            throw new BackendServer.Failure(404, "幼儿园不存在");
        }
        return k;
    }

    static Staff staffOf(BackendServer.Request r) throws BackendServer.Failure {
        Staff s = staff.get((long) intParam(r, "targetid", 0));
        if (s == null || s.kindergartenid != intParam(r, "kindergartenid", s.kindergartenid)) {
            throw new BackendServer.Failure(404, "教职工不存在");
        }
        return s;
    }

    static KidClass kidClassOf(BackendServer.Request r) throws BackendServer.Failure {
        KidClass c = classes.get(intParam(r, "classid", 0));
        if (c == null) {
            throw new BackendServer.Failure(404, "班级不存在");
        }
        return c;
    }

    static Baby babyOf(BackendServer.Request r) throws BackendServer.Failure {
        Baby b = babies.get(intParam(r, "babyid", 0));
        if (b == null) {
            throw new BackendServer.Failure(404, "宝贝不存在");
        }
        return b;
    }

    static void addParent(Baby b, BackendServer.Request r) throws BackendServer.Failure {
        String mobile = r.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendServer.Failure(1, "手机号码不正确");
        }
        String role = r.param("role", "家长");
        parent(b, ++nextId, b.nick + role, role, intParam(r, "title", 0), mobile, 0);
    }

    /** teachers: "memberid:postid,..." as ClassSettingsActivity and AddClassActivity join them. */
    static void setTeachers(KidClass c, String teachers) {
        c.teachersByPost.clear();
        if (teachers == null) {
            return;
        }
        for (String one : teachers.split(",")) {
            String[] pair = one.split(":");
            try {
                long member = Long.parseLong(pair[0].trim());
                int post = pair.length > 1 ? Integer.parseInt(pair[1].trim()) : staff.containsKey(member) ? staff.get(member).postid : 0;
                c.teachersByPost.computeIfAbsent(post, p -> new ArrayList<>()).add(member);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    static JSONArray classesJson(int kid) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (PeopleRoutes.class) {
            for (KidClass c : classes.values()) {
                if (c.kindergartenid == kid) {
                    list.put(new JSONObject().put("classid", c.classid).put("classname", c.classname));
                }
            }
        }
        return list;
    }

    static JSONObject staffJson(Staff s) throws Exception {
        Post post = null;
        for (Post p : posts) {
            if (p.postid == s.postid) {
                post = p;
            }
        }
        JSONArray cls = new JSONArray();
        for (Integer id : s.classids) {
            KidClass c = classes.get(id);
            if (c != null) {
                cls.put(new JSONObject().put("classid", c.classid).put("classname", c.classname));
            }
        }
        return new JSONObject().put("checkinid", s.memberid).put("memberid", s.memberid).put("name", s.name)
                .put("photo", s.photo).put("identity", post == null ? "" : post.identity).put("roleid", s.postid)
                .put("postid", s.postid).put("imid", s.imid).put("mobile", s.mobile).put("classes", cls)
                .put("classFlag", post == null ? 0 : post.classFlag);
    }

    static boolean isToday(long time) {
        java.util.Calendar a = java.util.Calendar.getInstance();
        java.util.Calendar b = java.util.Calendar.getInstance();
        b.setTimeInMillis(time);
        return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR)
                && a.get(java.util.Calendar.DAY_OF_YEAR) == b.get(java.util.Calendar.DAY_OF_YEAR);
    }

    static synchronized int count(int kid, String groupId, boolean today) {
        int n = 0;
        for (Flag f : flags) {
            if (f.kindergartenId == kid && (groupId == null || f.groupId.equals(groupId)) && (!today || isToday(f.sendTime))) {
                n++;
            }
        }
        return n;
    }
}
