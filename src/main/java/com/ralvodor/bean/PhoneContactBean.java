package com.ralvodor.bean;

import java.io.Serializable;

/**
 * One contact of the phone's address book; sortKey is the pinyin of the name, used to sort and
 * index the list; selected is 1 while the contact is picked in a list.
 */
public class PhoneContactBean implements Serializable, Comparable<PhoneContactBean> {
    private static final long serialVersionUID = 1L;

    public String contactId;
    public String displayName;
    public String phoneNum;
    public String sortKey;
    public String photoId;
    public String lookUpKey;
    public String email;
    public int selected;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    /**
     * Contacts sort by sortKey (the pinyin of the name), case-insensitively; no key sorts last.
     */
    @Override
    public int compareTo(PhoneContactBean other) {
        if (sortKey == null || other.sortKey == null) {
            return sortKey == null ? (other.sortKey == null ? 0 : 1) : -1;
        }
        return sortKey.compareToIgnoreCase(other.sortKey);
    }
}
