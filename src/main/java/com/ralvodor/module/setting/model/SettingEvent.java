/*
 * Event type declaring no members; SettingAty.onEvent clears local data whenever one arrives.
 */
package com.ralvodor.module.setting.model;

import com.ralvodor.parseBean.base.BaseBean;

public class SettingEvent extends BaseBean {
}
