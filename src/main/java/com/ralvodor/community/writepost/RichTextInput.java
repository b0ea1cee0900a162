/*
 * Editor operations for inserting image or video paths and reading the content back as ordered
 * rich-text beans.
 */
package com.ralvodor.community.writepost;

import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.List;

public interface RichTextInput
{
    void insertImage(String path);

    void insertVideo(String path);

    void appendEditText();

    void setHint2(CharSequence text);

    List<RichTextBean> getRichTextBeans();
}
