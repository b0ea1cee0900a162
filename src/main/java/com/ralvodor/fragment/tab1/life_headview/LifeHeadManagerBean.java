package com.ralvodor.fragment.tab1.life_headview;

import com.ralvodor.parseBean.KindergartenParseBean;

import java.util.List;

/**
 * 园所经理bean
 */
public class LifeHeadManagerBean {

    /**
     * List of manager entries; nothing in this file reads or writes it.
     */
    public List<KindergartenParseBean.Manager> mManagerList;
}
