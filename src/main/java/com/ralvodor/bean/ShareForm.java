package com.ralvodor.bean;

/**
 * One entry of a share menu: the id the click handler switches on, its label and icon.
 */
public class ShareForm {
    private final int id;
    private final String name;
    private final int img;

    public ShareForm(int id, String name, int img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }
}
