/*
 * A serializable matched answer with id, text, keyword string and score; it declares no
 * serialVersionUID, so Java computes one from the class.
 */
package com.ralvodor.sharelibrary.bean.semantic;

import java.io.Serializable;

/**
 * 匹配答案
 */

public class SemanticMatchAnswer implements Serializable {

    public int answerId;
    public String answerText;
    public String keywords;
    public double score;
}
