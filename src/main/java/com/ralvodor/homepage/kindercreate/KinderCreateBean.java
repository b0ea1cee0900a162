/*
 * Serializable data holder for a kindergarten being created: the constructor sets the name,
 * address, manager name and manager phone, while the type, fees and enrolment limit are written to
 * the public fields directly.
 */
package com.ralvodor.homepage.kindercreate;

import java.io.Serializable;

public class KinderCreateBean implements Serializable {
	//幼儿园名称
	public String kindergartenName;
	public String kindergartenAddress;
	public String managerName;
	public String managerPhone;
	//幼儿园性质
	public String kinderType;
	public String kinderFees;
	//招生规模
	public String kinderLimit;

	public KinderCreateBean(String kindergartenName, String kindergartenAddress, String managerName, String managerPhone) {
		this.kindergartenName = kindergartenName;
		this.kindergartenAddress = kindergartenAddress;
		this.managerName = managerName;
		this.managerPhone = managerPhone;
	}
}
