/*
 * Enumerates the two app audiences, teacher and parent.
 */
package com.ralvodor.skinchange;

/**
 * 平台：包含家长端和教师端
 */
public enum Platform {
    TEACHER, PARENT
}
