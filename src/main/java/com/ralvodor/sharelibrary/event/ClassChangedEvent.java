package com.ralvodor.sharelibrary.event;

/**
 * Posted when the current kindergarten or class has changed.
 */
public class ClassChangedEvent {

    public String kindergartenId;
    public String classId;
    public String className;

    public ClassChangedEvent(String kindergartenId, String classId, String className) {
        this.kindergartenId = kindergartenId;
        this.classId = classId;
        this.className = className;
    }
}
