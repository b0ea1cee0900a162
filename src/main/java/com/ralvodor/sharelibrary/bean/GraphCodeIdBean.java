/*
 * Response bean whose extData carries a captcha id and the URL of its image.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class GraphCodeIdBean extends BaseBean {
    public ExtDataBean extData;

    public static class ExtDataBean {

        public String captchaURL;
        public String captchaId;
    }
}
