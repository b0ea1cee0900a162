/*
 * List of babies, each with babyid, photo and name strings. Only the Baby entries declare
 * Serializable.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherBabysParseBean extends BaseBean {

    public ArrayList<Baby> babys;

    public static class Baby implements Serializable {

        public String babyid;
        public String photo;
        public String name;


    }

}
