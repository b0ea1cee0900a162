/*
 * Holds the three keyword lists parsed from the server response: warning, system-wide and
 * kindergarten-level.
 */
package com.ralvodor.module.chatting.liaoliao.monitor;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class MonitorKeywordsParseBean extends BaseBean {

    public List<String> warnKeywords;
    public List<String> systemKeywords;
    public List<String> kindergartenKeywords;

}
