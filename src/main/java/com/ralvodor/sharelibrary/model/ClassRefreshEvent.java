package com.ralvodor.sharelibrary.model;

/**
 * 班级数据刷新
 */

public class ClassRefreshEvent {
}
