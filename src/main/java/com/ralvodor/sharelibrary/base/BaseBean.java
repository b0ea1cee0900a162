/*
 * Serializable base for the beans in this package, adding a fixed serialVersionUID on top of
 * BasisBean.
 */
package com.ralvodor.sharelibrary.base;

import com.ralvodor.parseBean.base.BasisBean;

import java.io.Serializable;

public class BaseBean extends BasisBean implements Serializable {
    private static final long serialVersionUID = 7863857090469538703L;
}
