/*
 * Response model holding the id of a newly created group chat.
 */
package com.ralvodor.sharelibrary.bean.groupchat;

import com.ralvodor.sharelibrary.base.BaseBean;

public class CreateGroupChatBean extends BaseBean{
    public String groupid;
}
