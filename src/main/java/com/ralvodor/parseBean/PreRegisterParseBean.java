/*
 * Pre-registration response carrying impwd, name, headImag and imid strings, each null until set.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class PreRegisterParseBean extends BaseBean {

    public String impwd;// 弃用sha1加密的
    public String name;
    public String headImag;
    public String imid;

}
