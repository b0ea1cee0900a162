/*
 * Part of the backend stand-in (see BackendServer): the request paths that the people part's jobs
 * call (kindergartens, staff and posts, classes, babies and their parents, message-monitor
 * settings and flagged messages, class address books). All is kept in memory as the app sends it,
 * starting from a small seed: one kindergarten run by the seed teacher, two classes, their babies
 * and parents, a second kindergarten where she teaches one class and manages nothing, and a few
 * flagged group-chat messages.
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
        /** the manager modules switched on (the home grid's tiles): the class website, recruiting, information monitoring and the teachers' contacts */
        String[] modules = {"电子名片", "招生", "信息监控", "通讯录"};
        /** the letter id its e-card page (the website preview, the QR code) ends with */
        String uniqueId = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 12);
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
        /** parents invited to the class who have no baby in it yet (status 0) */
        List<Parent> invited = new ArrayList<>();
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
        String groupId, groupName, groupAvatar = "", senderName, senderPhoto = "", content, mobile, messageId;
        long sendTime;
        List<String> keywords = new ArrayList<>();
    }

    static final Map<Integer, Kindergarten> kindergartens = new LinkedHashMap<>();
    static final List<Post> posts = new ArrayList<>();
    static final Map<Long, Staff> staff = new LinkedHashMap<>();
    static final Map<Integer, KidClass> classes = new LinkedHashMap<>();
    static final Map<Integer, Baby> babies = new LinkedHashMap<>();
    static final List<Flag> flags = new ArrayList<>();
    /** The user's relation to each member (1 a contact, 2 blocked), remark names and reports. */
    static final Map<Long, Integer> relations = new LinkedHashMap<>();
    static final Map<Long, String> notes = new LinkedHashMap<>();
    static final List<String> reports = new ArrayList<>();
    static int nextId = 90000;

    /** Builds this part's state from the shared Seed, then adds the posts, a second teacher and some flagged messages. */
    static synchronized void seed() {
        kindergartens.clear();
        posts.clear();
        staff.clear();
        classes.clear();
        babies.clear();
        flags.clear();
        relations.clear();
        notes.clear();
        reports.clear();
        posts.add(new Post(1, "园长", 0));
        posts.add(new Post(2, "主班老师", 1));
        posts.add(new Post(3, "副班老师", 1));
        posts.add(new Post(4, "保育员", 1));
        for (Seed.Kindergarten sk : Seed.kindergartens) {
            Kindergarten k = new Kindergarten();
            k.id = sk.id;
            k.name = sk.name;
            kindergartens.put(k.id, k);
            for (Seed.Teacher t : Seed.teachers) {
                staff(Long.parseLong(t.uid), k.id, t.name, t.mobile, 1).imid = t.imid;
            }
        }
        for (Seed.SchoolClass sc : Seed.classes) {
            kidClass(Integer.parseInt(sc.classid), sc.kindergartenId, sc.name, 2019);
        }
        for (Seed.Baby sb : Seed.babies) {
            KidClass c = classes.get(Integer.parseInt(sb.classid));
            Baby b = new Baby();
            b.babyid = Integer.parseInt(sb.id);
            b.classid = c.classid;
            b.kid = c.kindergartenid;
            b.nick = sb.name;
            babies.put(b.babyid, b);
            for (Seed.Parent sp : Seed.parents) {
                if (sp.babyId.equals(sb.id)) {
                    parent(b, Integer.parseInt(sp.uid), sp.name, sp.relation, 0, sp.mobile, 1);
                }
            }
        }
        Kindergarten k = kindergartens.values().iterator().next();
        KidClass c1 = classes.values().iterator().next();
        Staff li = staff(10002, k.id, "李老师", "13800000002", 2);
        li.classids.add(c1.classid);
        c1.teachersByPost.put(2, new ArrayList<>(java.util.Collections.singletonList(li.memberid)));
        // a second kindergarten, where the seed teacher is no manager: she is its staff and teaches its class 小一班
        Kindergarten rainbow = new Kindergarten();
        rainbow.id = 2002;
        rainbow.name = "彩虹幼儿园";
        kindergartens.put(rainbow.id, rainbow);
        kidClass(3003, rainbow.id, "小一班", 2020).teachersByPost.put(2,
                new ArrayList<>(java.util.Collections.singletonList(Long.parseLong(Seed.teachers.get(0).uid))));
        Seed.Teacher t = Seed.teachers.get(0);
        staff(Long.parseLong(t.uid), rainbow.id, t.name, t.mobile, 2).classids.add(3003);
        baby(4004, classes.get(3003), "乐乐");
        baby(4005, classes.get(3003), "朵朵");
        baby(4006, classes.get(3003), "豆豆");
        long now = System.currentTimeMillis();
        String group1 = "group-" + c1.classid;
        flag(k.id, group1, c1.classname + "家长群", 5001, "小明妈妈", "这家店的饭菜不干净，孩子吃了拉肚子", now - 1000, "不干净");
        flag(k.id, group1, c1.classname + "家长群", 5002, "小红爸爸", "学费又要涨了？", now - 3 * DAY, "学费");
        flag(k.id, "group-all", k.name + "全体家长群", 5003, "小刚妈妈", "老师批评孩子太凶了", now - 2000, "批评");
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
        // a member's further kindergartens are kept under the kindergarten's id, negated
        staff.put(staff.containsKey(memberid) ? -(long) kid : memberid, s);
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
        registerContacts(server);
        registerShare(server);
        registerPickers(server);

        // Create a kindergarten, run by the user; message auditing state
        BackendServer.Handler create = r -> {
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
                Seed.Kindergarten sk = new Seed.Kindergarten();
                sk.id = k.id;
                sk.name = k.name;
                Seed.kindergartens.add(sk);
                AccountRoutes.Account me = AccountRoutes.byToken(r);
                if (!me.mobile.equals(k.leaderPhone)) { // the head she names, unless it is she
                    staff(++nextId, k.id, k.leader, k.leaderPhone, 1);
                }
                staff(Long.parseLong(me.openid), k.id, me.name, me.mobile, 1).imid = me.imid;
                return top(new JSONObject().put("kindergartenid", k.id));
            }
        };
        server.route("/bm_teacher_kindergarten_create", create);
        // Home's 创建幼儿园 and 加入幼儿园 pages (manifest kindergarten_create, kindergarten_entrance):
        // plain forms that send the accesstoken the app hands its own pages (beiliao.getUserInfo)
        server.route("/h5/kindergarten_create", r -> {
            if (r.param("name") == null) {
                return page("<form method='post'>" + TOKEN + "<input name='name' placeholder='幼儿园名称' required> <button>创建幼儿园</button></form>");
            }
            AccountRoutes.Account me = AccountRoutes.byToken(r);
            r.params.put("leader", me.name);
            r.params.put("leaderPhone", me.mobile);
            create.handle(r);
            return page("已创建" + r.param("name") + "，您是园长。" + DONE);
        });
        server.route("/h5/kindergarten_entrance", r -> {
            synchronized (PeopleRoutes.class) {
                if (r.param("kid") == null) {
                    StringBuilder list = new StringBuilder();
                    for (Kindergarten k : kindergartens.values()) {
                        list.append("<form method='post'>").append(TOKEN).append("<input type='hidden' name='kid' value='").append(k.id)
                                .append("'>").append(k.name).append(" <button>加入</button></form>");
                    }
                    return page(list.toString());
                }
                Kindergarten k = kindergarten(r, "kid");
                AccountRoutes.Account me = AccountRoutes.byToken(r);
                staff(Long.parseLong(me.openid), k.id, me.name, me.mobile, 2).imid = me.imid;
                return page("已加入" + k.name + "。" + DONE);
            }
        });
        BackendServer.Handler auditState = r -> top(new JSONObject().put("auditOpen", kindergarten(r, "kindergartenId").auditOpen));
        server.route("/bm_contact_teacher_kindergarten_getAuditOpen", auditState);
        server.route("/bm_api_monitor_teacher_kindergarten_getAuditOpen", auditState);
        server.route("/bm_api_monitor_setting", r -> {
            kindergarten(r, "kid").auditOpen = intParam(r, "auditOpen", 0) == 1 ? 1 : 0;
            return null;
        });

        // Staff and posts
        server.route("/bm_contact_teacher_contacts_post_list", r -> {
            JSONArray list = new JSONArray();
            for (Post p : posts) {
                list.put(new JSONObject().put("postid", p.postid).put("identity", p.identity).put("classFlag", p.classFlag));
            }
            return top(new JSONObject().put("posts", list));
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
            return top(new JSONObject().put("staff", list).put("classes", classesJson(k.id)));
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
                return top(staffJson(s));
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
                return top(staffJson(s));
            }
        });
        server.route("/bm_contact_teacher_contacts_staff_delete", r -> {
            synchronized (PeopleRoutes.class) {
                staff.remove(staffOf(r).memberid);
                return null;
            }
        });

        // Classes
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
            // ClassListBean reads data.classes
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
                Seed.SchoolClass sc = new Seed.SchoolClass();
                sc.classid = sc.checkinid = String.valueOf(c.classid);
                sc.name = name;
                sc.kindergartenId = k.id;
                Seed.classes.add(sc);
                setTeachers(c, r.param("teachers"));
                return top(new JSONObject().put("classid", c.classid));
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
            return top(new JSONObject().put("info", info).put("posts", postList));
        });
        server.route("/bm_contact_teacher_class_update", r -> {
            synchronized (PeopleRoutes.class) {
                KidClass c = kidClassOf(r);
                if (r.param("name") != null && !r.param("name").trim().isEmpty()) {
                    c.classname = r.param("name");
                    for (Seed.SchoolClass sc : Seed.classes) {
                        if (sc.classid.equals(String.valueOf(c.classid))) {
                            sc.name = c.classname;
                        }
                    }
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

        // Flagged chat messages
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
            return top(out.put("groups", groups));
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
            return top(out.put("sensitives", list));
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
            return top(new JSONObject().put("items", items));
        });

        // Class roster, babies and their parents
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
            return top(new JSONObject().put("info", list));
        });
        server.route("/teacher_baby_addBaby", r -> {
            synchronized (PeopleRoutes.class) {
                KidClass c = kidClassOf(r);
                String name = r.param("name", "");
                if (name.trim().isEmpty()) {
                    throw new BackendServer.Failure(1, "请输入宝贝姓名");
                }
                Baby b = baby(++nextId, c, name);
                Parent p = addParent(b, r);
                Seed.Baby sb = new Seed.Baby();
                sb.id = String.valueOf(b.babyid);
                sb.name = name;
                sb.classid = String.valueOf(c.classid);
                Seed.babies.add(sb);
                Seed.Parent sp = new Seed.Parent();
                sp.uid = String.valueOf(p.memberid);
                sp.name = p.name;
                sp.mobile = p.mobile;
                sp.babyId = sb.id;
                sp.relation = p.role;
                Seed.parents.add(sp);
                return top(new JSONObject().put("babyid", b.babyid));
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
                for (Seed.Baby sb : Seed.babies) {
                    if (sb.id.equals(String.valueOf(b.babyid))) {
                        sb.name = nick;
                    }
                }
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
            return top(new JSONObject().put("classes", list));
        });
        server.route("/teacher_baby_transClass", r -> {
            synchronized (PeopleRoutes.class) {
                Baby b = babyOf(r);
                KidClass to = classes.get(intParam(r, "classid", 0));
                if (to == null || to.kindergartenid != b.kid) {
                    throw new BackendServer.Failure(1, "班级不存在");
                }
                b.classid = to.classid;
                for (Seed.Baby sb : Seed.babies) {
                    if (sb.id.equals(String.valueOf(b.babyid))) {
                        sb.classid = String.valueOf(to.classid);
                    }
                }
                return null;
            }
        });
        server.route("/teacher_baby_removeBaby", r -> {
            synchronized (PeopleRoutes.class) {
                final String id = String.valueOf(babies.remove(babyOf(r).babyid).babyid);
                Seed.babies.removeIf(sb -> sb.id.equals(id));
                return null;
            }
        });
        server.route("/teacher_baby_getParents", r -> {
            Baby b = babyOf(r);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Parent p : b.parents) {
                    // status 1: the parent has not logged in yet (BabyParentBean.isLogin), which statusStr says
                    list.put(new JSONObject().put("name", p.name).put("photo", p.photo).put("mobile", p.mobile)
                            .put("title", p.role).put("status", p.status).put("memberid", p.memberid)
                            .put("statusStr", p.status == 1 ? "未登录" : ""));
                }
            }
            return top(new JSONObject().put("info", list));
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

    static void registerContacts(BackendServer server) {
        // A class address book
        server.route("/contacts_teacher_list", r -> {
            KidClass c = kidClassOf(r);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Staff s : staff.values()) {
                    if (s.kindergartenid == c.kindergartenid && (s.postid == 1 || s.classids.contains(c.classid))) {
                        list.put(member(s.memberid, s.name, s.photo, s.mobile, s.imid));
                    }
                }
            }
            return top(new JSONObject().put("memberList", list));
        });
        server.route("/contacts_parent_list", r -> {
            KidClass c = kidClassOf(r);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Baby b : babies.values()) {
                    if (b.classid == c.classid) {
                        for (Parent p : b.parents) {
                            list.put(member(p.memberid, p.name, p.photo, p.mobile, p.imid));
                        }
                    }
                }
            }
            return top(new JSONObject().put("memberList", list));
        });
        server.route("/contacts_teacher_user_glt_list", r -> top(new JSONObject().put("glt_list", new JSONArray())));
        // 选择管理员: the heads (post 1) of the kindergartens the caller works or teaches in, but her
        server.route("/teacher_user_glt_list", r -> {
            long me = Long.parseLong(AccountRoutes.byToken(r).openid);
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                java.util.Set<Integer> mine = new java.util.HashSet<>();
                for (Staff s : staff.values()) {
                    if (s.memberid == me) {
                        mine.add(s.kindergartenid);
                    }
                }
                for (KidClass c : classes.values()) {
                    for (List<Long> teachers : c.teachersByPost.values()) {
                        if (teachers.contains(me)) {
                            mine.add(c.kindergartenid);
                        }
                    }
                }
                for (Staff s : staff.values()) {
                    if (s.postid == 1 && s.memberid != me && mine.contains(s.kindergartenid)) {
                        list.put(new JSONObject().put("id", s.memberid).put("name", s.name).put("photo", s.photo).put("imid", s.imid));
                    }
                }
            }
            return top(new JSONObject().put("glt_list", list));
        });

        // A person's profile and the user's own settings for that person
        server.route("/bm_contact_teacher_contacts_info", r -> {
            long id = intParam(r, "targetid", 0);
            JSONObject info = null;
            JSONArray kinders = new JSONArray();
            JSONArray babys = new JSONArray();
            synchronized (PeopleRoutes.class) {
                Staff s = staff.get(id);
                if (s != null) {
                    info = member(s.memberid, s.name, s.photo, s.mobile, s.imid).put("name", s.name).put("teacher", 1);
                    for (Staff one : staff.values()) {
                        if (one.memberid == id) {
                            kinders.put(new JSONObject().put("kindergartenid", one.kindergartenid)
                                    .put("kindergartenname", kindergartens.get(one.kindergartenid).name)
                                    .put("identity", staffJson(one).getString("identity")));
                        }
                    }
                }
                for (Baby b : babies.values()) {
                    for (Parent p : b.parents) {
                        if (p.memberid == id) {
                            if (info == null) {
                                info = member(p.memberid, p.name, p.photo, p.mobile, p.imid).put("name", p.name).put("teacher", 0);
                            }
                            KidClass c = classes.get(b.classid);
                            Kindergarten k = kindergartens.get(b.kid);
                            JSONObject cls = new JSONObject().put("classid", c.classid).put("classname", c.classname)
                                    .put("kindergartenid", k.id).put("kindergartenname", k.name);
                            babys.put(new JSONObject().put("title", p.title).put("babyid", b.babyid).put("name", b.nick).put("photo", b.photo)
                                    .put("kindergartens", new JSONArray().put(new JSONObject().put("kindergartenid", k.id)
                                            .put("kindergartenname", k.name).put("classes", new JSONArray().put(cls)))));
                        }
                    }
                }
                if (info == null) {
                    throw new BackendServer.Failure(5125, "用户不存在");
                }
                info.put("relation", relations.containsKey(id) ? relations.get(id) : 0).put("note", notes.containsKey(id) ? notes.get(id) : "");
            }
            return top(new JSONObject().put("info", info).put("kindergartens", kinders).put("babys", babys));
        });
        // A person's home card (UserHomeShowAty), read again once the user added them
        server.route("/teacher_userinfo", r -> {
            long id = known(r);
            JSONObject data = null;
            // the history row counts the person's community topics (the history screen's first page)
            long topics;
            synchronized (DiscoverRoutes.class) {
                topics = DiscoverRoutes.posts.stream().filter(p -> p.memberid == id).count();
            }
            JSONArray checkins = new JSONArray();
            synchronized (PeopleRoutes.class) {
                Staff s = staff.get(id);
                if (s != null) {
                    data = member(s.memberid, s.name, s.photo, s.mobile, s.imid).put("name", s.name).put("verified", "2");
                    // a head (post 1) is in every class of her kindergarten
                    for (KidClass c : classes.values()) {
                        if (s.postid == 1 ? c.kindergartenid == s.kindergartenid : s.classids.contains(c.classid)) {
                            checkins.put(checkin(c, staffJson(s).getString("identity"), id));
                        }
                    }
                }
                for (Baby b : babies.values()) {
                    for (Parent p : b.parents) {
                        if (p.memberid == id) {
                            if (data == null) {
                                data = member(p.memberid, p.name, p.photo, p.mobile, p.imid).put("name", p.name).put("verified", "0");
                            }
                            checkins.put(checkin(classes.get(b.classid), p.role, id));
                        }
                    }
                }
                data.put("type", String.valueOf(relations.containsKey(id) ? relations.get(id) : 0))
                        .put("note", notes.containsKey(id) ? notes.get(id) : "").put("checkins", checkins)
                        .put("social_count", topics);
            }
            return top(new JSONObject().put("data", data));
        });
        // also a chat's details: add as contact (type 1) or blacklist (2), report
        // the reply carries the relation now kept, which the card's 更多 reads (1 stays as a contact)
        BackendServer.Handler userAdd = r -> {
            long id = known(r);
            synchronized (PeopleRoutes.class) {
                relations.put(id, intParam(r, "type", 1) == 2 ? 2 : 1);
                return top(new JSONObject().put("type", relations.get(id)));
            }
        };
        server.route("/bm_contact_teacher_user_add", userAdd);
        server.route("/teacher_useradd", userAdd);
        // the app sends unblock and delete here alike (targetid only): a blocked member is unblocked,
        // a contact deleted; either way no longer a contact
        server.route("/bm_contact_teacher_user_delete_from_black_list", r -> {
            long id = known(r);
            synchronized (PeopleRoutes.class) {
                relations.remove(id);
            }
            return null;
        });
        BackendServer.Handler userNote = r -> {
            long id = known(r);
            synchronized (PeopleRoutes.class) {
                notes.put(id, r.param("note", ""));
            }
            return null;
        };
        server.route("/bm_contact_teacher_user_note", userNote);
        server.route("/teacher_changenote", userNote);
        BackendServer.Handler userReport = r -> {
            long id = known(r);
            synchronized (PeopleRoutes.class) {
                reports.add(id + ":" + r.param("reason", ""));
            }
            return null;
        };
        server.route("/bm_contact_teacher_user_report", userReport);
        server.route("/teacher_userreport", userReport);
    }

    static void registerShare(BackendServer server) {
        // Content shared into class timelines (the posts the home part keeps)
        server.route("/teacher_timeline_share", r -> {
            List<Integer> ids = ids(r.param("classids"));
            String text = r.param("text", "");
            if (ids.isEmpty()) {
                throw new BackendServer.Failure(1, "请选择班级");
            }
            Seed.Teacher t = Seed.teacher(r);
            synchronized (HomeRoutes.class) {
                for (Integer id : ids) {
                    KidClass c = classes.get(id);
                    if (c == null) {
                        throw new BackendServer.Failure(404, "班级不存在");
                    }
                    String extra = r.param("extraContent", "");
                    HomeRoutes.Post post = HomeRoutes.post(String.valueOf(c.classid), String.valueOf(c.classid),
                            String.valueOf(c.kindergartenid), t.name, extra.isEmpty() ? text : text + "\n" + extra, System.currentTimeMillis());
                    if (!r.param("image", "").isEmpty()) {
                        post.pics.add(r.param("image"));
                    }
                }
            }
            return null;
        });
    }

    static void registerPickers(BackendServer server) {
        // The user's kindergartens and classes, and a class's parents, for the pickers
        server.route("/bm_contact_kindergarten_list", r -> {
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Kindergarten k : kindergartens.values()) {
                    JSONArray checkins = new JSONArray();
                    for (KidClass c : classes.values()) {
                        if (c.kindergartenid == k.id) {
                            checkins.put(new JSONObject().put("checkinid", c.classid).put("classid", c.classid).put("classname", c.classname));
                        }
                    }
                    list.put(new JSONObject().put("kindergartenid", k.id).put("kindergartenname", k.name)
                            .put("ismanager", 1).put("verified", 1).put("checkins", checkins));
                }
            }
            return top(new JSONObject().put("kindergartens", list));
        });
        // the kindergartens the caller works in: the head (post 1) of one manages all its classes, in
        // another she has the classes she teaches (roleid 3)
        server.route("/teacher_checkin_v2_list", r -> {
            JSONArray list = new JSONArray();
            long me = Long.parseLong(AccountRoutes.byToken(r).openid);
            synchronized (PeopleRoutes.class) {
                for (Kindergarten k : kindergartens.values()) {
                    boolean member = staff.containsKey(me) && staff.get(me).kindergartenid == k.id;
                    boolean manager = member && staff.get(me).postid == 1;
                    JSONArray cls = new JSONArray();
                    for (KidClass c : classes.values()) {
                        boolean teaches = false;
                        for (List<Long> teachers : c.teachersByPost.values()) {
                            teaches |= teachers.contains(me);
                        }
                        if (c.kindergartenid == k.id && (manager || teaches)) {
                            cls.put(new JSONObject().put("classid", c.classid).put("classname", c.classname).put("classphoto", c.photo)
                                    .put("checkinid", c.classid).put("status", 1).put("roleid", manager ? 2 : 3));
                        }
                    }
                    if (!member && cls.length() == 0) {
                        continue;
                    }
                    JSONArray managers = new JSONArray();
                    for (String m : k.modules) {
                        managers.put(new JSONObject().put("type", m).put("value", 1));
                    }
                    list.put(new JSONObject().put("kindergartenid", k.id).put("kindergartenname", k.name)
                            .put("is_manager", manager ? 1 : 0).put("roleid", manager ? 1 : 2).put("audit", k.auditOpen).put("classes", cls).put("managers", managers)
                            .put("unique_id", k.uniqueId));
                }
            }
            return top(new JSONObject().put("kindergartens", list));
        });
        // parents invited to a class by phone: data is "mobile,name,email|" a parent
        server.route("/teacher_kindergarten_parents_invite", r -> {
            synchronized (PeopleRoutes.class) {
                KidClass c = classes.get(intParam(r, "checkinid", 0));
                if (c == null) {
                    throw new BackendServer.Failure(404, "班级不存在");
                }
                for (String one : r.param("data", "").split("\\|")) {
                    String[] f = one.split(",", -1);
                    if (f.length < 2 || f[0].trim().isEmpty() || f[1].trim().isEmpty()) {
                        continue;
                    }
                    Parent p = new Parent();
                    p.memberid = ++nextId;
                    p.mobile = f[0].trim();
                    p.name = f[1].trim();
                    p.imid = "p" + p.memberid;
                    c.invited.add(p);
                }
                return null;
            }
        });
        server.route("/teacher_checkin_class_parents", r -> {
            KidClass c = classes.get(intParam(r, "checkinid", 0));
            if (c == null) {
                throw new BackendServer.Failure(404, "班级不存在");
            }
            JSONArray list = new JSONArray();
            synchronized (PeopleRoutes.class) {
                for (Baby b : babies.values()) {
                    if (b.classid == c.classid) {
                        for (Parent p : b.parents) {
                            list.put(new JSONObject().put("memberid", p.memberid).put("nick", p.name).put("photo", p.photo)
                                    .put("imid", p.imid).put("roleid", p.title).put("mobile", p.mobile).put("checkinid", c.classid));
                        }
                    }
                }
                for (Parent p : c.invited) {
                    list.put(new JSONObject().put("memberid", p.memberid).put("nick", p.name).put("photo", p.photo)
                            .put("imid", p.imid).put("roleid", p.title).put("mobile", p.mobile).put("checkinid", c.classid));
                }
            }
            return top(new JSONObject().put("parents", list));
        });
    }

    static JSONObject member(long memberid, String nick, String photo, String mobile, String imid) throws Exception {
        return new JSONObject().put("memberid", memberid).put("nick", nick).put("photo", photo).put("mobile", mobile).put("imid", imid);
    }

    /** A class as a person's check-in on their home card, with their role in it and their own check-in id (their posts there). */
    static JSONObject checkin(KidClass c, String role, long memberid) throws Exception {
        return new JSONObject().put("checkinid", HomeRoutes.memberCheckin(c.classid, memberid)).put("memberid", String.valueOf(memberid))
                .put("classid", String.valueOf(c.classid))
                .put("classname", c.classname).put("kindergartenid", String.valueOf(c.kindergartenid))
                .put("kindergartenname", kindergartens.get(c.kindergartenid).name).put("role", role);
    }

    /** The member a request names by targetid, who must exist. */
    static synchronized long known(BackendServer.Request r) throws BackendServer.Failure {
        long id = intParam(r, "targetid", 0);
        if (staff.containsKey(id)) {
            return id;
        }
        for (Baby b : babies.values()) {
            for (Parent p : b.parents) {
                if (p.memberid == id) {
                    return id;
                }
            }
        }
        throw new BackendServer.Failure(5125, "用户不存在");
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

    /** A kindergarten's e-card id, "" for one this part doesn't keep. */
    static synchronized String uniqueId(String kindergartenid) {
        Kindergarten k = kindergartens.get(Integer.valueOf(kindergartenid));
        return k == null ? "" : k.uniqueId;
    }

    /** The e-card page that the website preview and the e-card's QR code open: REQUEST_ECARD_LOOK and the unique id. */
    static synchronized BackendServer.Raw ecardPage(String uniqueId) throws BackendServer.Failure {
        for (Kindergarten k : kindergartens.values()) {
            if (k.uniqueId.equals(uniqueId)) {
                return new BackendServer.Raw("text/html; charset=utf-8", ("<html><body><h2>" + k.name + "</h2><p>电子名片</p></body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        throw new BackendServer.Failure(404, "名片不存在");
    }

    /** The recruiting page (the website's 招生) of the kindergarten the kid names. */
    static synchronized BackendServer.Raw recruitPage(BackendServer.Request r) throws BackendServer.Failure {
        return page("<h2>" + kindergarten(r, "kid").name + "</h2><p>招生报名</p>");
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

    static final String TOKEN = "<input type='hidden' name='accesstoken' class='token'>";
    /** the done page gives the app back its home: refreshList(0, 1) reloads the kindergarten list and closes the page */
    static final String DONE = "<script>beiliao.refreshList(0, 1)</script>";

    /** An H5 page; its forms carry the caller's accesstoken. */
    static BackendServer.Raw page(String body) {
        return new BackendServer.Raw("text/html; charset=utf-8", ("<html><head><meta name='viewport' content='width=device-width'></head><body>" + body
                + "<script>for (var f of document.getElementsByClassName('token')) f.value = JSON.parse(beiliao.getUserInfo()).accesstoken</script></body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static BackendServer.Top top(JSONObject fields) {
        return new BackendServer.Top(fields);
    }

    static Parent addParent(Baby b, BackendServer.Request r) throws BackendServer.Failure {
        String mobile = r.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendServer.Failure(1, "手机号码不正确");
        }
        String role = r.param("role", "家长");
        return parent(b, ++nextId, b.nick + role, role, intParam(r, "title", 0), mobile, 0);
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
