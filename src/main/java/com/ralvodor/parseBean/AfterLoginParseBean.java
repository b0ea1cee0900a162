/*
 * Response fields holding the imid and impwd values returned after login, added to those of
 * BaseBean.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class AfterLoginParseBean extends BaseBean {

	public String imid;
	public String impwd;

	@Override
	public String toString() {
		return "AfterLoginParseBean{" +
				"imid='" + imid + '\'' +
				", impwd='" + impwd + '\'' +
				'}';
	}
}
