/*
 * Result carrying only BaseBean's error fields, with a helper that tests for success.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class ResultCodeParseBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "ResultCodeParseBean [errcode=" + errcode + ", errmsg=" + errmsg + "]";
    }

    public boolean success() {
        // Treats errcode 0 as success. Any nonzero code returns false.
        return errcode == 0;
    }


}
