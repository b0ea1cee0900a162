/*
 * Holds the invitation link, on top of the shared library's base response fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class IntitationUrlParseBean extends BaseBean {

    public String invitationUrl;
}
