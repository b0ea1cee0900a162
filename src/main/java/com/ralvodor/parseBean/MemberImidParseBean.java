package com.ralvodor.parseBean;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * The member behind an IM id (teacher_member_imid): who a chat partner is.
 */
public class MemberImidParseBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String memberid;
    public String imid;
    public String name;
    public String photo;

    /**
     * The member as a chat user row.
     */
    public ChatUser getUserBean() {
        return new ChatUser(memberid, imid, name, photo, 0);
    }
}
