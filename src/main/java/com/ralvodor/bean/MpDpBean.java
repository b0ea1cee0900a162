package com.ralvodor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公众号图文消息 ("dp"): each entry is read by position as [title, image, content, link]; one entry
 * shows as a picture card, several as a list.
 */
public class MpDpBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<String[]> data;

    public List<String[]> getData() {
        return data;
    }
}
