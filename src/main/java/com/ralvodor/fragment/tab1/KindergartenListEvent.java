/*
 * Event bean carrying a kindergarten list load: the chosen kindergarten and class plus type,
 * layout flag and loading image fields.
 */
package com.ralvodor.fragment.tab1;

import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.parseBean.base.BasisBean;

/**
 * 幼儿园列表加载事件
 */
public class KindergartenListEvent extends BasisBean {

	public int type;

	public Kindergarten kindergarten;

	public Kindergarten.KindergartenClass kindergartenClass;

	public boolean refreshRequired;

	public int drawLayoutFlag;

	public String loadingImage;

	/**
	 * New events default to needing a refresh, with error code 0.
	 */
	public KindergartenListEvent() {
		super();
		this.refreshRequired = true;
		this.errcode = 0;
	}

}
