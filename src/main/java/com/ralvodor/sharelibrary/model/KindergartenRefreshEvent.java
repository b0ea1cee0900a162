package com.ralvodor.sharelibrary.model;

/**
 * 班级页面数据刷新
 */

public class KindergartenRefreshEvent {
}
