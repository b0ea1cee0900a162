/*
 * Bean whose only constructor takes a name, an account id and an icon resource id; there is no
 * no-argument constructor.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class ServiceAccountBean extends BaseBean {
    public String name;
    public int accountId;
    public int iconResId;

    public ServiceAccountBean(String name,int accountId,int iconResId){
        this.name = name;
        this.accountId = accountId;
        this.iconResId = iconResId;
    }
}
