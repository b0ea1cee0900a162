package com.ralvodor.sharelibrary.bean.semantic;

import java.io.Serializable;

/**
 * 语义回复
 */
public class SemanticAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    public long answerId;// 答案ID
    public long questionId;// 问题ID
    public long ownerId;// 所有者ID
    public int answerType;// 答案类型 1：超链接 2：纯文本 3：视频
    public String answerContent;// 答案内容
    public String domain;// 答案所有者域
    public float score;// 匹配分值
    public long expireTime;// 缓存过期时间
    public String longAnswerTitle;// 超链接模版标题
    public String longAnswerUrl;// 超链接模版url
    public String answerCoverUrl;// 视频模版封面url

    /**
     * answerType 1 has no helper here; values outside 1 to 3, including the default 0, match
     * neither check.
     */
    public boolean isPlainText() {
        return answerType == 2;
    }

    public boolean isVideo() {
        return answerType == 3;
    }
}
