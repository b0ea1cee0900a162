/*
 * Event carrying a kindergarten bean and a class bean together, both set at construction and
 * exposed as public fields.
 */
package com.ralvodor.event;

import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;

public class CheckinEvent
{

	public ContactsKindergartenBean kindergarten;
	public ContactsClassBean classInfo;

	public CheckinEvent(ContactsKindergartenBean kindergarten, ContactsClassBean classInfo)
	{
		this.kindergarten = kindergarten;
		this.classInfo = classInfo;
	}
}
