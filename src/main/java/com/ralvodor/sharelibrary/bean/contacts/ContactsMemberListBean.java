/*
 * Response model for a member list whose entries sort by a pinyin key built from the nickname.
 * getSortKey builds the key the first time it is called, through setSortKey, and caches it in the
 * member. compareTo uses the key to put names that start with a letter first, compared without
 * regard to case. Names that start with anything else get a '#' prefix and sort after them.
 * Because the key is cached, changing nick after the first call does not change the sort order.
 */
package com.ralvodor.sharelibrary.bean.contacts;

import android.support.annotation.NonNull;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.util.PinyinUtil;

import java.io.Serializable;
import java.util.List;

public class ContactsMemberListBean extends BaseBean {

    public static class MemberBean implements Serializable, Comparable<MemberBean> {

        private static final long serialVersionUID = 7863857090469538703L;

        /**
         * 用户id
         */
        public long memberid;

        /**
         * 昵称
         */
        public String nick;

        /**
         * 用户头像
         */
        public String photo;

        /**
         * 环信Id
         */
        public String imid;

        /**
         * 0自定义  1老师   2 普通成员   3管理员   4家长
         */
        public String role;

        /**
         * 是否是项目内用户   1是 0否
         */
        public int userInvite;

        /**
         * Cached sort key; null until getSortKey first runs, and set nowhere else.
         */
        private String sortKey;

        public String mobile;//联系方式

        /**
         * Never returns null, because setSortKey always assigns at least the one-character "#".
         * That gives compareTo's charAt(0) a character to read.
         */
        public String getSortKey() {
            if (sortKey == null) {
                setSortKey(getNick());
            }
            return sortKey;
        }

        public String getNick() {
            return nick;
        }

        /**
         * 通过nick获取汉字拼音形成的sortkey，非字母开头时加上默认前缀
         *
         * @param nick 昵称
         */
        private void setSortKey(String nick) {
            // A null, empty or whitespace-only nick gets the bare "#" key, so it sorts among the
            // non-letter names.
            if (nick != null && nick.length() != 0 && nick.trim().length() != 0) {
                String pinyin = PinyinUtil.toPinyin(nick);
                // If toPinyin returned "3ban", the first character is not a letter, so the key
                // becomes "#3ban". A pinyin of "zhang" is kept as is.
                if (pinyin.length() > 0 && isLetter(pinyin.charAt(0))) {
                    sortKey = pinyin;
                } else {
                    sortKey = String.valueOf(DEFAULT_KEY) + pinyin;
                }
            } else {
                sortKey = String.valueOf(DEFAULT_KEY);
            }
        }

        /**
         * 判断字符是否是英文字母
         */
        private boolean isLetter(char ch) {
            // Only ASCII letters pass; accented and other non-ASCII letters count as non-letters.
            return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
        }

        @Override
        public int compareTo(@NonNull MemberBean another) {
            int compareResult = -1;
            String thisKey = this.getSortKey();
            String anotherKey = another.getSortKey();

            if (thisKey == null && anotherKey != null) {
                compareResult = -1;
            } else if (thisKey != null && anotherKey == null) {
                compareResult = 1;
            } else if (thisKey == null && anotherKey == null) {
                compareResult = 0;
            } else {
                char ch1 = thisKey.charAt(0);
                char ch2 = anotherKey.charAt(0);
                // A key starting with '#' always sorts after a letter key, so "#3ban" comes after
                // "zhang".
                if (ch1 == DEFAULT_KEY && ch2 != DEFAULT_KEY) {
                    compareResult = 1;
                } else if (ch1 != DEFAULT_KEY && ch2 == DEFAULT_KEY) {
                    compareResult = -1;
                } else if (ch1 == DEFAULT_KEY && ch2 == DEFAULT_KEY) {
                    // When both keys start with '#', one prefix character is stripped and the rest
                    // compared without regard to case. For example "#3ban" against "#1ban"
                    // compares "3ban" with "1ban". A bare "#" becomes an empty string and sorts
                    // first.
                    thisKey = String.copyValueOf(thisKey.toCharArray(), 1, thisKey.length() - 1);
                    anotherKey = String.copyValueOf(anotherKey.toCharArray(), 1, anotherKey.length() - 1);
                    compareResult = thisKey.compareToIgnoreCase(anotherKey);
                } else {
                    // Both keys start with letters here. Reading the fields directly works because
                    // getSortKey has already filled them above.
                    compareResult = this.sortKey.compareToIgnoreCase(another.sortKey);
                }
            }
            return compareResult;
        }
    }

    public List<MemberBean> memberList;

    /**
     * Marks keys that do not start with a letter; compareTo uses it to push those keys to the end.
     */
    private static char DEFAULT_KEY = '#';
}
