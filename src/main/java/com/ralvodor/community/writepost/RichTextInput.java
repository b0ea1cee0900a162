package com.ralvodor.community.writepost;

import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.List;

/**
 * Editor for a post's title and body, including inserted images.
 */
public interface RichTextInput
{
    void clear();

    void showContent(CharSequence text);

    void showTitle(String text);

    void insertImage(String path);

    List<RichTextBean> getContentBeans();
}
