/*
 * Response model saying whether the member is a teacher and listing their kindergartens, each with
 * an id and a league id.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class ContactsMemberKindergartenBean extends BaseBean {

    /**
     * 1表示老师
     */
    public int teacher;

    public List<KindergartenListBean> kindergartens;//园所列表


    /**
     * Only 1 means teacher; 0 or any other value does not.
     */
    public boolean isTeacher() {
        return teacher == 1;
    }

    public static class KindergartenListBean {
        public int id;
        public int leagueId;
    }
}
