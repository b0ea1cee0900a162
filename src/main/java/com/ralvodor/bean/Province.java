/*
 * Province record with two nested list items, Country and City, that build a pinyin-based sortKey
 * from their name and order themselves by it. Calling setName stores the name and rebuilds sortKey
 * through PinyinUtil.toPinyin. compareTo then sorts null keys first and keys starting with an
 * ASCII letter next. Keys that do not start with a letter get a leading '#' and go last. Country
 * and City run the same key and comparison code, but only Country is Serializable and only City
 * carries a SparseArray field.
 */
package com.ralvodor.bean;

import android.util.SparseArray;

import com.ralvodor.util.PinyinUtil;

import java.io.Serializable;

/**
 * 省市区bean
 * 
 */
public class Province {

    // 省id
    public int id;
    // 省名称
    public String name;

    /**
     * Comparable by sortKey, so a list of Country can go straight to Collections.sort. sortKey is
     * set only inside setName, so an item whose public name field is assigned directly keeps a
     * null key and sorts first.
     */
    public static class Country implements Serializable, Comparable<Country> {

        private static final long serialVersionUID = 1L;
        // 市id
        public int id;
        // 城市名
        public String name;
        // 省id（父id）
        public int cid;
        private static char DEFAULT_KEY = '#';

        /**
         * Null until setName runs; after that it is the pinyin text itself, a lone '#', or '#'
         * followed by the pinyin.
         */
        private String sortKey;

        /**
         * Keeps name and key in step; writing the public name field directly skips the key rebuild
         * and leaves the old sortKey in place.
         */
        public void setName(String name) {
            this.name = name;
            setSortKey(name);
        }

        /*
         * 设置首字母拼音
         */
        private void setSortKey(String source) {
            // 为空或全空白 key为#
            if (source == null || source.length() == 0 || source.trim().length() == 0) {
                sortKey = String.valueOf(DEFAULT_KEY);
                return;
            }
            // Non-blank input: if the pinyin starts with a letter, such as 'b', that text is the
            // key; if it starts with something else, such as '1', the key becomes '#' plus the
            // text, which puts it in the trailing group.
            String targetKey = PinyinUtil.toPinyin(source);
            if (targetKey.length() > 0) {
                char keyChar = targetKey.charAt(0);
                if (isLetter(keyChar)) {
                    sortKey = targetKey;
                } else {
                    // 非字母 key为#
                    sortKey = String.valueOf(DEFAULT_KEY) + targetKey;
                }
            } else {
                // An empty pinyin result falls back to a lone '#', the same as blank input.
                sortKey = String.valueOf(DEFAULT_KEY);
            }
        }

        public String getSortKey() {
            return sortKey;
        }

        /**
         * ASCII-only test, so accented or full-width letters count as non-letters and get the '#'
         * prefix.
         */
        private boolean isLetter(char c) {

            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        }

        /**
         * '#' 排在后面
         */
        @Override
        public int compareTo(Country another) {
            // The explicit -1/1 returns below keep '#' keys at the end; in plain char order '#'
            // would sort before every letter.
            String otherSortKey = another.getSortKey();
            String thisKey = this.getSortKey();
            // 如果为null则此在前面
            if (thisKey == null && otherSortKey != null) {
                return -1;
            } else if (thisKey != null && otherSortKey == null) {
                // 如果null在前面 otherkey在前面
                return 1;
            } else if (thisKey == null && otherSortKey == null) {
                // 都为null相同
                return 0;
            } else {
                // Both keys are non-null here, and setSortKey never produces an empty key because
                // every branch yields at least one character, so charAt(0) is in range.
                char thisChar = thisKey.charAt(0);
                char otherChar = otherSortKey.charAt(0);
                if (thisChar == DEFAULT_KEY && otherChar != DEFAULT_KEY) {
                    return 1;
                } else if (thisChar != DEFAULT_KEY && otherChar == DEFAULT_KEY) {
                    return -1;
                } else if (thisChar == DEFAULT_KEY && otherChar == DEFAULT_KEY) {
                    // Both keys start with '#', so the prefix is dropped and the rest is compared
                    // ignoring case. For example, '#1a' vs '#2' compares '1a' with '2' and returns
                    // a negative value. A lone '#' leaves an empty string, which sorts before any
                    // other '#' key.
                    char[] cArray = thisKey.toCharArray();
                    String sub = String.copyValueOf(cArray, 1, cArray.length - 1);
                    char[] cArrayOther = otherSortKey.toCharArray();
                    String subOther = String.copyValueOf(cArrayOther, 1, cArrayOther.length - 1);
                    return sub.compareToIgnoreCase(subOther);
                }
                // Both keys start with a letter and are compared whole, ignoring case. For
                // example, 'Beijing' vs 'anhui' gives a positive value, so 'anhui' comes first.
                return this.sortKey.compareToIgnoreCase(another.sortKey);
            }
        }
    }

    /**
     * Same key building and ordering as Country; the parent id field here is pid rather than cid,
     * and the class is not Serializable.
     */
    public static class City implements Comparable<City> {

        // 市id
        public int id;
        // 城市名
        public String name;
        // 省id（父id）
        public int pid;
        private static char DEFAULT_KEY = '#';

        private String sortKey;

        public SparseArray<String> mSparseArray;

        public void setName(String name) {
            this.name = name;
            setSortKey(name);
        }

        /*
         * 设置首字母拼音
         */
        private void setSortKey(String source) {
            // 为空或全空白 key为#
            if (source == null || source.length() == 0 || source.trim().length() == 0) {
                sortKey = String.valueOf(DEFAULT_KEY);
                return;
            }
            String targetKey = PinyinUtil.toPinyin(source);
            if (targetKey.length() > 0) {
                char keyChar = targetKey.charAt(0);
                if (isLetter(keyChar)) {
                    sortKey = targetKey;
                } else {
                    // 非字母 key为#
                    sortKey = String.valueOf(DEFAULT_KEY) + targetKey;
                }
            } else {
                sortKey = String.valueOf(DEFAULT_KEY);
            }
        }

        public String getSortKey() {
            return sortKey;
        }

        private boolean isLetter(char c) {

            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        }

        /**
         * '#' 排在后面
         */
        @Override
        public int compareTo(City another) {
            // Same ordering as Country.compareTo: null keys, then lettered keys, then '#' keys
            // compared without their prefix.
            String otherSortKey = another.getSortKey();
            String thisKey = this.getSortKey();
            // 如果为null则此在前面
            if (thisKey == null && otherSortKey != null) {
                return -1;
            } else if (thisKey != null && otherSortKey == null) {
                // 如果null在前面 otherkey在前面
                return 1;
            } else if (thisKey == null && otherSortKey == null) {
                // 都为null相同
                return 0;
            } else {
                char thisChar = thisKey.charAt(0);
                char otherChar = otherSortKey.charAt(0);
                if (thisChar == DEFAULT_KEY && otherChar != DEFAULT_KEY) {
                    return 1;
                } else if (thisChar != DEFAULT_KEY && otherChar == DEFAULT_KEY) {
                    return -1;
                } else if (thisChar == DEFAULT_KEY && otherChar == DEFAULT_KEY) {
                    char[] cArray = thisKey.toCharArray();
                    String sub = String.copyValueOf(cArray, 1, cArray.length - 1);
                    char[] cArrayOther = otherSortKey.toCharArray();
                    String subOther = String.copyValueOf(cArrayOther, 1, cArrayOther.length - 1);
                    return sub.compareToIgnoreCase(subOther);
                }
                return this.sortKey.compareToIgnoreCase(another.sortKey);
            }
        }
    }
}
