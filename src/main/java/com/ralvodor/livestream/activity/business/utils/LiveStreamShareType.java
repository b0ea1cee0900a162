/*
 * Lists the share targets for a live stream, plus none.
 */
package com.ralvodor.livestream.activity.business.utils;

public enum LiveStreamShareType {
    wechat,
    quan,
    qq,
    none
}
