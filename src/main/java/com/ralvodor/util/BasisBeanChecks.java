package com.ralvodor.util;

import com.ralvodor.parseBean.base.BasisBean;

/**
 * Null-safe checks of a parsed reply.
 */
public class BasisBeanChecks {
    /** The name or entry already exists. */
    public static final int ERRCODE_DUPLICATE = 3059;

    public static boolean isSuccess(BasisBean bean) {
        return bean != null && bean.isSuccess();
    }

    public static boolean hasErrCode(BasisBean bean, int errcode) {
        return bean != null && bean.errcode == errcode;
    }

    /**
     * The reply refused a duplicate (the callers then say that the entry already exists).
     */
    public static boolean isSpecialError(BasisBean bean) {
        return hasErrCode(bean, ERRCODE_DUPLICATE);
    }
}
