/*
 * Patch response: patch starts as an empty string rather than null, and sort defaults to zero.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 补丁包文件对象
 */
public class LoadPatchParseBean extends BaseBean {

    public String patch = "";
    public int sort;

}
