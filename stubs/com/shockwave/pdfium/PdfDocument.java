/*
 * Stand-in for PdfiumAndroid's PdfDocument (com.shockwave.pdfium), which no registry serves: the
 * platform renderer reads no metadata or outline, so the meta values are empty and there are no
 * bookmarks.
 */
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    public static class Meta {
        public String getTitle() { return ""; }
        public String getAuthor() { return ""; }
        public String getSubject() { return ""; }
        public String getKeywords() { return ""; }
        public String getCreator() { return ""; }
        public String getProducer() { return ""; }
        public String getCreationDate() { return ""; }
        public String getModDate() { return ""; }
    }

    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        private String title;
        private long pageIdx;

        public String getTitle() { return title; }
        public long getPageIdx() { return pageIdx; }
        public boolean hasChildren() { return !children.isEmpty(); }
        public List<Bookmark> getChildren() { return children; }
    }
}
