package com.ralvodor.bean;

/**
 * A course shown in the Mine tab: its cover picture, name and the page it opens.
 */
public class CourseInfo {
    public String cover;
    public String name;
    public String link;

    public CourseInfo(String cover, String name, String link) {
        this.cover = cover;
        this.name = name;
        this.link = link;
    }
}
