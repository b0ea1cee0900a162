/*
 * A response bean whose data is a list of SemanticMatchAnswer entries.
 */
package com.ralvodor.sharelibrary.bean.semantic;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class SemanticMatchAnswerBean extends BaseBean {

    public List<SemanticMatchAnswer> data;
}
