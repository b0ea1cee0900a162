/*
 * Contact row for the free-call screens, holding member, phone and last-call data plus display
 * flags, and sortable by sortKey.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class FreeCallContactBean extends BaseBean implements Comparable<FreeCallContactBean> {

    public int memberid;
    public String name;
    public String mobile;
    public String photo;
    public String last_call;
    public String sortKey;
    public boolean isParent;
    public boolean showTag;
    /**
     * Starts true, while the other two flags start false.
     */
    public boolean showDivider = true;

    /**
     * Compares sortKey ignoring case, so "abc" and "ABC" tie at 0; both beans need a non-null
     * sortKey.
     */
    @Override
    public int compareTo(FreeCallContactBean o) {
        return sortKey.compareToIgnoreCase(o.sortKey);
    }

    @Override
    public String toString() {
        return "FreeCallContactBean{" +
                "memberid=" + memberid +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", photo='" + photo + '\'' +
                ", sortKey='" + sortKey + '\'' +
                '}';
    }
}
