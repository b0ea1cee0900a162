/*
 * Serializable model of one class in the contacts view, holding its id and linked check-in id.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;

public class ContactsClassBean implements Serializable {

    private static final long serialVersionUID = 7863857090469538703L;
    /**
     * 班级Id
     */
    public String classid;

    /**
     * 班级名
     */
    public String name;

    /**
     * 签到Id
     */
    public String checkinid;

    /**
     * Takes name first, then class id, then check-in id, which is not the order in which the
     * fields are declared.
     */
    public ContactsClassBean(String name, String classid, String checkinid) {
        this.name = name;
        this.classid = classid;
        this.checkinid = checkinid;
    }

}
