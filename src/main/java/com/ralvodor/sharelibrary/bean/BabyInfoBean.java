/*
 * Holds one class summary plus a list of per-baby entries, in the JSON shape given by the field
 * comments. Unlike most beans here it neither extends BaseBean nor is Serializable.
 */
package com.ralvodor.sharelibrary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换角色选择宝宝
 */

public class BabyInfoBean {

    /**
     * info : [{"babyid":1234567,"nick":"小宝宝","photo":"http://xxx.xxx.xx.png","age":"273天","classes":["一班","二班"],"pcount":2},{"babyid":1234577,"nick":"小宝宝","photo":"http://xxx.xxx.xx.png","age":"373天","classes":["一班","二班"],"pcount":2}]
     * classInfo : {"classid":123,"name":"宝宝一班","parentCount":102,"babyCount":50,"photo":"http://xxx.xxx.xx.png"}
     */

    public ClassInfoBean classInfo;
    /**
     * One InfoBean per baby; null if the data has no info array.
     */
    public List<InfoBean> info;

    /**
     * Class summary with its id, name, photo URL and parent and baby counts as integers.
     */
    public static class ClassInfoBean {
        /**
         * classid : 123
         * name : 宝宝一班
         * parentCount : 102
         * babyCount : 50
         * photo : http://xxx.xxx.xx.png
         */

        public int classid;
        public String name;
        public int parentCount;
        public int babyCount;
        public String photo;
    }

    /**
     * Per-baby entry; age is a free-form string carrying its unit as in the sample, not a number.
     */
    public static class InfoBean {
        /**
         * babyid : 1234567
         * nick : 小宝宝
         * photo : http://xxx.xxx.xx.png
         * age : 273天
         * classes : ["一班","二班"]
         * pcount : 2
         */

        public int babyid;
        public String nick;
        public String photo;
        public String age;
        public int pcount;
        /**
         * Declared as ArrayList rather than List, so whatever fills it must supply that concrete
         * type.
         */
        public ArrayList<String> classes;
    }
}
