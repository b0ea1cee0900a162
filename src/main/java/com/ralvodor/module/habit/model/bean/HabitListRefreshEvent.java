/*
 * Field-less BaseBean subclass; its type alone serves as the event.
 */
package com.ralvodor.module.habit.model.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class HabitListRefreshEvent extends BaseBean {
}
