/*
 * Search response holding a list of member entries, each with id, name, photo and imid strings.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberSearchParseBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    public ArrayList<Data> data;

    @Override
    public String toString() {
        return "MemberSearchParseBean [data=" + data + "]";
    }


    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id, name, photo,imid;

        @Override
        public String toString() {
            // Leaves imid out, so the printed form does not show it.
            return "Data [id=" + id + ", name=" + name + ", photo=" + photo + "]";
        }

    }

}
