/*
 * Rank record with seven int fields. The sample shows date as one six-digit number, such as
 * 201101, not as a date type.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class MemberInfoRankParseBean extends BaseBean {

    /**
     * rank : 1
     * kindergartenid : 1
     * memberid : 1
     * cnt : 5
     * type : 2
     * date : 201101
     * id : 1
     */

    public int rank;
    public int kindergartenid;
    public int memberid;
    public int cnt;
    public int type;
    public int date;
    public int id;

}
