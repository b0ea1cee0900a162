/*
 * Event carrying one ContactsBeanV2 plus a tag string that starts as the class's own name; both
 * can be replaced through setters.
 */
package com.ralvodor.event;

import com.ralvodor.bean.ContactsBeanV2;

public class ParentDeleteEvent {
    private String tag = "ParentDeleteEvent";
    private ContactsBeanV2 contact;

    public ParentDeleteEvent(ContactsBeanV2 contact) {
        this.contact = contact;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ContactsBeanV2 getContact() {
        return contact;
    }

    public void setContact(ContactsBeanV2 contact) {
        this.contact = contact;
    }
}
