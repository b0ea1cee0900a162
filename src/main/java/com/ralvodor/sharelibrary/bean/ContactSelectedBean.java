package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

/**
 * A picked phone contact, Serializable so it can be passed between screens.
 */
public class ContactSelectedBean implements Serializable {
    public String mobileNumber;
    public String name;
}
