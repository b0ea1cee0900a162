package com.ralvodor.sharelibrary.model;

/**
 * The current kindergarten and class, posted when they change.
 */
public class ClassInfoEvent {

    public String kindergartenId;
    public String classId;
    public String className;

    public ClassInfoEvent(String kindergartenId, String classId, String className) {
        this.kindergartenId = kindergartenId;
        this.classId = classId;
        this.className = className;
    }
}
