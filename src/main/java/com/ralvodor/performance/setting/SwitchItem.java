package com.ralvodor.performance.setting;

/**
 * One on/off setting of the performance panel: its label and state.
 */
public class SwitchItem {

    private final String desc;
    private boolean checked;

    public SwitchItem(String desc, boolean checked) {
        this.desc = desc;
        this.checked = checked;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
