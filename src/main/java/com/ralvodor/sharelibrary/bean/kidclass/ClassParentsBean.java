/*
 * Response model listing a class's parents. Each entry has contact details, a pinyin form of the
 * nickname and codes for the family relation.
 */
package com.ralvodor.sharelibrary.bean.kidclass;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class ClassParentsBean extends BaseBean {

    public static class ParentsBean {
        public int memberid;
        public String nick;
        public String photo;
        public String imid;
        public int roleid;        //0:爸妈, 1:爸爸, 2:妈妈, 3:老爸, 4:老妈, 5:爷爷, 6:奶奶,7:外公, 8:外婆
        public String mobile;
        public int mtype;    //0妈妈1爸爸2其他
        /**
         * The pinyin form comes with the data; unlike ContactsMemberListBean, no key is built
         * locally here.
         */
        public String nick_pinyin;
        public int checkinid;
        public int invite;

    }

    public List<ParentsBean> parents;

}
