/*
 * Holds one member for a member-picker screen, together with the intent keys and type codes
 * callers use to pass checked members in and get the selected members back. The id, imid, nick and
 * photo fields carry Gson's Expose annotation, and id maps to the JSON name memberid. The checked
 * and checkable flags carry no such annotation. Equality and hashing use imid alone, so two beans
 * with the same imid count as one member in sets and maps.
 */
package com.ralvodor.sharelibrary.viewbean.selectgroupmember;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectGroupMemberViewBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 进入选人界面的类型，选定联系人列表后，回调的标志，
	 * 比如1代表发起群聊，则返回群聊需要的list数据
	 */
	public final static String INTENT_SELECT_TYPE = "INTENT_SELECT_TYPE";
	
	/**
	 * 点击选人界面的确定的时候，回调的类型，
	 * 发起群聊
	 */
	public final static int TYPE_SELECT_GROUP_CHAT = 1;
	
	/**
	 * 添加联系人
     */
	public final static int TYPE_SELECT_ADD = 2;

	/**
	 * 移除联系人
	 */
	public final static int TYPE_SELECT_REMOVE = 3;

	/**
	 * 该标志代表外部传入的添加类型
	 */
	public final static String INTENT_ADD_TYPE = "INTENT_ADD_TYPE";

	/**
	 * 【结果】 点击确定筛选好的联系人
	 */
	public final static String INTENT_SELECTED_MEMBER = "INTENT_SELECTED_MEMBER";

	/** 【参数】 选人列表，已经被选择checked的成员 */
	public final static String INTENT_CHECKED_MEMBER = "INTENT_CHECKED_MEMBER";
	
	public final static String INTENT_SELECTED_MEMBER_TITLE = "INTENT_SELECTED_MEMBER_TITLE";
	
	@SerializedName("memberid")
	@Expose
	public String id;
	@Expose
	public String imid;
	@Expose
	public String nick;
	@Expose
	public String photo;
	
	/**
	 * Selection state for the picker.
	 */
	public boolean checked;
	
	/**
	 * Starts true for every new bean.
	 */
	public boolean checkable = true;

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectGroupMemberViewBean that = (SelectGroupMemberViewBean) o;

        // Only imid is compared, so beans that differ in id, nick or photo are still equal. Two
        // beans whose imid is null are also equal.
        return imid != null ? imid.equals(that.imid) : that.imid == null;

    }

    @Override
    public int hashCode() {
        // Hashes imid alone, or uses 0 when it is null. This matches equals, so equal beans land
        // in the same hash bucket.
        return imid != null ? imid.hashCode() : 0;
    }
}
