/*
 * Serializable model of one reply on a post, with author, text, optional picture and like state.
 */
package com.ralvodor.sharelibrary.bean.community;

import java.io.Serializable;

public class PostReply implements Serializable {

    private static final long serialVersionUID = 1L;

    public int replyId;

    public String memberid;

    public String nick;

    public String photo;

    public long createTime;

    public String content;

    public String pic;

    public String picSize;

    public int isLike;

    public int likeCount;

    public int floor;

    /**
     * Only the value 1 counts as liked; 0 or any other value reads as not liked.
     */
    public boolean isLike() {
        return isLike == 1;
    }
}
