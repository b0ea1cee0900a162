/*
 * Response wrapping the list of BabyClassBean entries for a baby.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

//我的宝宝—班级列表
public class BabyClassListBean extends BaseBean {
    public ArrayList<BabyClassBean> classes; //班级列表
}
