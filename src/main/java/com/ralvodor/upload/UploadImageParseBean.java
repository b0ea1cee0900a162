package com.ralvodor.upload;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * The reply of an image upload: the image's URL, the store's key and content hash.
 */
public class UploadImageParseBean extends BaseBean {

    public String imageurl;
    public String url;
    public String key;
    public String hash;
}
