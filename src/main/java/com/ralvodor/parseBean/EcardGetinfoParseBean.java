/*
 * Holds an e-card's name, address, unique_id and card kind.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class EcardGetinfoParseBean extends BaseBean {
    public String name;
    public String address;
    public String unique_id;

    /**
     * 1 图卡 0 模板卡
     */
    public int makeECard;
}
