/*
 * Holds a user's nick, mobile number and classid as strings, and can be stored or passed with Java
 * serialization.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

public class Info implements Serializable{

	private static final long serialVersionUID = 7343321743480905488L;
	public String nick;
	public String mobile;
	public String classid;
	@Override
	public String toString() {
		return "Info [nick=" + nick + ", mobile=" + mobile + ", classid="
				+ classid + "]";
	}
	
}
