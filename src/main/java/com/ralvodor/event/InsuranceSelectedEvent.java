/*
 * Event carrying one insurance DataBean in a final field fixed at construction.
 */
package com.ralvodor.event;

import com.ralvodor.parseBean.InsuranceParseBean;

public class InsuranceSelectedEvent
{

	public final InsuranceParseBean.DataBean insurance;

	public InsuranceSelectedEvent(InsuranceParseBean.DataBean insurance)
	{
		this.insurance = insurance;
	}
}
