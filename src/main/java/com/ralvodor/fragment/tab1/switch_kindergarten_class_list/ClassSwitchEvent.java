/*
 * Event whose integer type, -1 by default, is posted through EventBus.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

public class ClassSwitchEvent {

    public int type = -1;

    public ClassSwitchEvent() {
    }
}
