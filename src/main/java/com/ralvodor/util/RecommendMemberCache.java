package com.ralvodor.util;

import com.ralvodor.parseBean.ImUserListParseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The members the server recommends to chat with, as the last user-list sync gave them.
 */
public class RecommendMemberCache {
    private static final List<ImUserListParseBean.Member> members = new ArrayList<ImUserListParseBean.Member>();

    public static synchronized void saveRecommendMembers(List<ImUserListParseBean.Member> recommended) {
        members.clear();
        if (recommended != null) {
            members.addAll(recommended);
        }
    }

    public static synchronized List<ImUserListParseBean.Member> getRecommendMembers() {
        return new ArrayList<ImUserListParseBean.Member>(members);
    }
}
