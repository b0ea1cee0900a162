/*
 * Serializable subclass of BasisBean that adds no fields of its own.
 */
package com.ralvodor.parseBean.base;

import java.io.Serializable;

public class BaseBean extends BasisBean implements Serializable {
	private static final long serialVersionUID = 7863857090469538703L;

	public BaseBean() {
		super();
	}
}
