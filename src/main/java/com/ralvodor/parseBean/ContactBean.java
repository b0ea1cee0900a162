/*
 * Holds a contact list with its ctime value, split into ContactItem groups; each group has a type
 * code, a title and its contacts as a list of string lists.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ctime;
    public ArrayList<ContactItem> contact;

    public static class ContactItem implements Serializable {

        private static final long serialVersionUID = 1L;
        // i：info，联系人类型 1 : 老师 2：园长 3: 本班家长 4:非本班家长
        public int i;
        //a：app，联系人类型标题，例如“老师”、“园长”、“本班家长”
        public String a;
        //c：contacts，联系人数组
        public ArrayList<ArrayList<String>> c;

        @Override
        public String toString() {
            return "ContactItem [i=" + i + ", a=" + a
                    + ", c=" + c + "]";
        }


    }

    @Override
    public String toString() {
        return "ContactBean [ctime=" + ctime + ", contact=" + contact + "]";
    }

}
