/*
 * Result of updating class settings. It adds one check-in record to the fields of
 * ResultCodeParseBean and reads a notification flag from it.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.UpdateUserBean;

public class UpdateClassInfoParseBean extends ResultCodeParseBean {
	private static final long serialVersionUID = 1L;
	public UpdateUserBean checkin;

	/**
	 * Trims getnotification and returns true only when it equals "1", so " 1 " counts as true. A
	 * null checkin, a null value or a blank value returns false.
	 */
	public boolean isAcceptNotify() {
		if (checkin != null && checkin.getnotification != null && !checkin.getnotification.trim().equals("")) {
			return checkin.getnotification.trim().equals("1");
		}
		return false;
	}
}
