package com.ralvodor.base;

/**
 * A list screen's states: loading, the header (e.g. an empty or error view) or the footer.
 */
public interface BaseView {

    void setLoading(boolean show);

    void showHeader();

    void showFooter();
}
