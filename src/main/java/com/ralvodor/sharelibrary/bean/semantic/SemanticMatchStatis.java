/*
 * A serializable statistic record that ties an answer id and a question id to an operation type
 * and a score.
 */
package com.ralvodor.sharelibrary.bean.semantic;

import java.io.Serializable;

/**
 * 匹配统计
 */

public class SemanticMatchStatis implements Serializable {

    private static final long serialVersionUID = 1L;

    public long answerId;// 答案ID
    public long questionId;// 问题ID
    public int opType;// 1：阅读 2：点赞 3：反馈
    public float score;// 分值

    /**
     * This is the only constructor, so every field must be supplied at creation; the fields remain
     * public and mutable afterwards.
     */
    public SemanticMatchStatis(long answerId, long questionId, int opType, float score) {
        this.answerId = answerId;
        this.questionId = questionId;
        this.opType = opType;
        this.score = score;
    }
}
