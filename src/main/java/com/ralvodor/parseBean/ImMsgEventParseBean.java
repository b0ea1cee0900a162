/*
 * Holds an instant-message event result: errcode, errmsg, the message text and the message id, all
 * kept as strings.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

public class ImMsgEventParseBean implements Serializable{

	private static final long serialVersionUID = -740913005137347996L;
	public String errcode;
	public String errmsg;
	public String msg;
	public String msgid;
	@Override
	public String toString() {
		return "ImMsgEventParseBean [errcode=" + errcode + ", errmsg=" + errmsg
				+ ", msg=" + msg + ", msgid=" + msgid + "]";
	}
	
	

}
