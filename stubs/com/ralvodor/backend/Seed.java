/*
 * Part of the backend stand-in (see BackendServer): the shared seed every part's routes read and
 * grow. One teacher account (phone 13800000000, password 123456), one kindergarten (with live), two classes,
 * three babies and their parents. It is plain in-memory state; reset() puts it back.
 */
package com.ralvodor.backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Seed {

    public static class Teacher {
        public String uid, mobile, name, photo, openid, imid, impwd;
    }

    public static class Kindergarten {
        public int id;
        public String name;
        /** whether its teachers may stream live (the "+" menu's 直播) */
        public boolean live;
    }

    public static class SchoolClass {
        public String classid, checkinid, name;
        public int kindergartenId;
    }

    public static class Baby {
        public String id, name, classid, birthday;
        public int sex;
    }

    public static class Parent {
        public String uid, name, mobile, babyId, relation;
    }

    public static final List<Teacher> teachers = new CopyOnWriteArrayList<>();
    public static final List<Kindergarten> kindergartens = new CopyOnWriteArrayList<>();
    public static final List<SchoolClass> classes = new CopyOnWriteArrayList<>();
    public static final List<Baby> babies = new CopyOnWriteArrayList<>();
    public static final List<Parent> parents = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    public static synchronized void reset() {
        teachers.clear();
        kindergartens.clear();
        classes.clear();
        babies.clear();
        parents.clear();
        Teacher t = new Teacher();
        t.uid = "10001";
        t.mobile = "13800000000";
        t.name = "王老师";
        t.photo = "";
        t.openid = "10001";
        t.imid = "t10001";
        t.impwd = "im-10001";
        teachers.add(t);

        Kindergarten k = new Kindergarten();
        k.id = 2001;
        k.name = "阳光幼儿园";
        k.live = true;
        kindergartens.add(k);

        addClass("3001", "大一班", k.id);
        addClass("3002", "中二班", k.id);

        addBaby("4001", "小明", "3001", 1, "5001", "小明妈妈", "13900000001", "妈妈");
        addBaby("4002", "小红", "3001", 2, "5002", "小红爸爸", "13900000002", "爸爸");
        addBaby("4003", "小刚", "3002", 1, "5003", "小刚妈妈", "13900000003", "妈妈");
    }

    private static void addClass(String id, String name, int kindergartenId) {
        SchoolClass c = new SchoolClass();
        c.classid = id;
        c.checkinid = id;
        c.name = name;
        c.kindergartenId = kindergartenId;
        classes.add(c);
    }

    private static void addBaby(String id, String name, String classid, int sex,
                                String parentUid, String parentName, String mobile, String relation) {
        Baby b = new Baby();
        b.id = id;
        b.name = name;
        b.classid = classid;
        b.sex = sex;
        b.birthday = "2020-05-01";
        babies.add(b);
        Parent p = new Parent();
        p.uid = parentUid;
        p.name = parentName;
        p.mobile = mobile;
        p.babyId = id;
        p.relation = relation;
        parents.add(p);
    }

    /** The teacher whose openid the request carries, or the seed teacher when none is sent. */
    public static Teacher teacher(BackendServer.Request request) {
        String openid = request.param("openid", "");
        for (Teacher t : teachers) {
            if (t.openid.equals(openid)) {
                return t;
            }
        }
        return teachers.get(0);
    }
}
