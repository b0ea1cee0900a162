package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

/**
 * Event telling listeners how a class switch happened; -1 is the initial value.
 */
public class ClassSwitchEvent {

    public int type = -1;

    /** The kindergarten and class switched to, when the poster names them; null otherwise. */
    public String kindergartenId;
    public String classId;
    public String className;

    public ClassSwitchEvent() {
    }

    public String getKindergartenId() {
        return kindergartenId;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
