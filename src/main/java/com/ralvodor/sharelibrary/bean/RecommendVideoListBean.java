/*
 * Response bean whose data field lists StoryDetailBean.StoryDetail entries.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.community.StoryDetailBean;

import java.util.List;

public class RecommendVideoListBean extends BaseBean {

    public List<StoryDetailBean.StoryDetail> data;
}
