package com.ralvodor.bean;

/**
 * 聊天主页item Bean
 */
public class ChatItemBean extends ChatUser {
    private static final long serialVersionUID = 1L;
    public int itemIconRes;
    public int itemType;//排序用：　０老师；1为全班 2游客　3公共号
    public String itemName;//条目列表上显示的名字：公共号-xx，全班-xx，游客-xx，游客分组名
    /**
     * Hides any photo field of ChatUser with the same name.
     */
    public String photo;//若有聊天记录，通过数据库保存的值来设置图片
    public int itemUnread;
    public long itemTime;
    public String itemMsg;
    public String customType;
    public int cid;

    public boolean isPublic() {
        return itemType == 3;
    }

    public boolean isLeaveMsg() {
		return "leave".equals(this.customType);
	}

    public boolean isFromClass() {
        return itemType == 1;
    }

    public ChatItemBean(int itemType, String itemName) {
        this.itemType = itemType;
        this.itemName = itemName;
    }

    public ChatItemBean() {
    }

    /**
     * Compares only cid; a non-ChatItemBean argument throws ClassCastException and null throws
     * NullPointerException. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        ChatItemBean compare = (ChatItemBean) o;
        return cid == compare.cid;
    }

    @Override
    public String toString() {
        return "ChatItemBean [itemName=" + itemName + ", itemMsg="
                + itemMsg + ", itemIconRes=" + itemIconRes
                + ", itemUnread=" + itemUnread + ", itemTime=" + itemTime + "]";
    }
}
