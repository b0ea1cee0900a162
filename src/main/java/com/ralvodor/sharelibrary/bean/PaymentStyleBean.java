/*
 * Response bean wrapping a list of PaymentBean options.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class PaymentStyleBean extends BaseBean {
	
	public List<PaymentBean> payments;

}
