/*
 * A response bean holding a list of per-message entries, each pairing a msgId with two lists of
 * SemanticAnswer; both the entry class and SemanticAnswer implement Serializable.
 */
package com.ralvodor.sharelibrary.bean.semantic;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class SemanticAnswerBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        public String msgId;// 消息ID
        public List<SemanticAnswer> beiliaoAnswers;
        public List<SemanticAnswer> schoolAnswers;// 幼儿园答复

    }

}
