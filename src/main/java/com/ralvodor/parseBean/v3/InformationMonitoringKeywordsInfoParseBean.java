/*
 * Response bean that extends BasisBean directly, so it is not Serializable like the BaseBean
 * responses. It holds five string fields, all printed by toString. errcode keeps its default of -1
 * unless it is set, so isSuccess is false by default.
 */
package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BasisBean;

/**
 * 关键词详细解析
 */

public class InformationMonitoringKeywordsInfoParseBean extends BasisBean {
    public String security;
    public String health;
    public String fare;
    public String manage;
    public String other;

    @Override
    public String toString() {
        return "InformationMonitoringKeywordsInfoParseBean{" +
                "security='" + security + '\'' +
                ", health='" + health + '\'' +
                ", fare='" + fare + '\'' +
                ", manage='" + manage + '\'' +
                ", other='" + other + '\'' +
                '}';
    }
}
