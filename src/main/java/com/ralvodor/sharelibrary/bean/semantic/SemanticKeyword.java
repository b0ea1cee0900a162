/*
 * A serializable pair of an extracted keyword and its double ratio; the fixed serialVersionUID
 * stays the same when the class is recompiled.
 */
package com.ralvodor.sharelibrary.bean.semantic;

import java.io.Serializable;

/**
 * 提取关键字
 */

public class SemanticKeyword implements Serializable {

    private static final long serialVersionUID = 7863857090469538703L;

    public String keyword;
    public double ratio;
}
