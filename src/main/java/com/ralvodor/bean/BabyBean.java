/*
 * Response whose info list holds one entry per baby: id, nick, photo, pcount and the names of its
 * classes.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;
import java.util.List;

public class BabyBean extends BasisBean {
	public List<InfoBean> info;

	public static  class InfoBean {
		public int babyid;
		public String nick;
		public String photo;
		public int pcount;
		public ArrayList<String> classes;
	}
}
