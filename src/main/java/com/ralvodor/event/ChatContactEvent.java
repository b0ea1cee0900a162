/*
 * Serializable event carrying one member's parsed info, readable only through getMemberInfo; the
 * no-argument constructor leaves it null.
 */
package com.ralvodor.event;

import com.ralvodor.parseBean.MemberInfoParseBean;

import java.io.Serializable;

public class ChatContactEvent implements Serializable {

    private MemberInfoParseBean memberInfo;

    public ChatContactEvent() {
    }

    public ChatContactEvent(MemberInfoParseBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public MemberInfoParseBean getMemberInfo() {
        return memberInfo;
    }

}
