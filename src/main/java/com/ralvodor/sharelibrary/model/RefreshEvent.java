/*
 * An event whose package-private label has no constructor or setter, so it stays null unless
 * same-package code assigns it.
 */
package com.ralvodor.sharelibrary.model;

/**
 * 消息刷新
 */

public class RefreshEvent {

    String label;
}
