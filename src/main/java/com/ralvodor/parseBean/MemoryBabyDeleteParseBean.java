/*
 * Delete response echoing an id, which the constructor sets to an empty string rather than null.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class MemoryBabyDeleteParseBean extends BaseBean {

    /**
     * errcode : 0
     * id : 50
     */

    public String id;

    public MemoryBabyDeleteParseBean() {
        id = "";
    }
}
