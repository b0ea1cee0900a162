/*
 * Four viewer roles, member or owner, for either an ordinary group or a kindergarten verified
 * group.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import java.io.Serializable;

public enum ShowType implements Serializable {
    //普通群群成员
    NOMAL_GROUP_MEMBER,
    //普通群群主
    NOMAL_GROUP_OWNER,
    //幼儿园认证群群成员
    KINDERGARTEN_GROUP_MEMBER,
    //幼儿园认证群群主
    KINDERGARTEN_GROUP_OWNER
}
