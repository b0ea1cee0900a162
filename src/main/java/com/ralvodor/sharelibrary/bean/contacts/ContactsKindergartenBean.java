/*
 * Serializable model of a kindergarten in the contacts view, holding its id, its name and its
 * classes.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsKindergartenBean implements Serializable {

    private static final long serialVersionUID = 7863857090469538703L;

    /**
     * 幼儿园Id
     */
    public String id;

    /**
     * 幼儿园名
     */
    public String name;

    /**
     * 班级信息
     */
    public ArrayList<ContactsClassBean> classes;

    /**
     * Takes name before id. The classes list is stored by reference exactly as passed, so later
     * changes to that list show through this bean.
     */
    public ContactsKindergartenBean(String name, String id, ArrayList<ContactsClassBean> classes) {
        this.name = name;
        this.id = id;
        this.classes = classes;
    }

}
