/*
 * Extends BaseBean with today's delta and an Account holding reward, status and time fields.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class MyPointBean extends BaseBean{


    public int todayDelta;
    public Account account;
    public class Account{
        public int reward;
        public int teacher;
        public int status;
        public long updateTime;
        public long createTime;
        public long memberid;
    }
}
