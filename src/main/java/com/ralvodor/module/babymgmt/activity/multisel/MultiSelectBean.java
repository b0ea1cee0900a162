package com.ralvodor.module.babymgmt.activity.multisel;

/**
 * One row of a multi-select list: the bean and whether the user has selected it.
 */
public class MultiSelectBean<B> {

    private B bean;
    private boolean selected;

    public MultiSelectBean(B bean, boolean selected) {
        this.bean = bean;
        this.selected = selected;
    }

    public B getBean() {
        return bean;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
