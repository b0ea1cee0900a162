/*
 * Holds the insurance products on offer and builds the text each one shows. getShowSpan formats
 * the name and price once and keeps the result for later calls.
 */
package com.ralvodor.parseBean;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class InsuranceParseBean extends BaseBean {

    /**
     * data : [{"id":1,"insuranceName":"探索者保险","insuranceUrl":"temp","imageUrl":"http://b.hiphotos.baidu.com/baike/w%3D268/sign=164ef9d7f6246b605144fb43e1fa4a25/4b90f603738da9770f67d06fb251f8198618e322.jpg","insuranceContent":"专属你的小保险，不大，但是有用","price":123}]
     */


    public List<DataBean> data;

    public static class DataBean implements Serializable {
        /**
         * Builds an item with only type and selection set, leaving the product fields at their
         * defaults.
         */
        public DataBean(int type, boolean isSelect) {
            this.type = type;
            this.isSelect = isSelect;
        }
        public DataBean() {
        }

        /**
         * id : 1
         * insuranceName : 探索者保险
         * insuranceUrl : temp
         * imageUrl : http://b.hiphotos.baidu.com/baike/w%3D268/sign=164ef9d7f6246b605144fb43e1fa4a25/4b90f603738da9770f67d06fb251f8198618e322.jpg
         * insuranceContent : 专属你的小保险，不大，但是有用
         * price : 123
         */

        public boolean isSelect;  //自用的,，与后台无关

        //1是可选的
        public int type;

        public int id;
        public String insuranceName;
        public String insuranceUrl;
        public String imageUrl;
        public String insuranceContent;
        public int price;
        private SpannableStringBuilder showSpan;

        /**
         * Built on the first call and cached, so later changes to insuranceName or price are not
         * reflected. Example: name "Care" and price 12345 give "Care  | ￥123/人". The integer
         * division drops the last two digits, and the four-character separator, from index 4 to 8,
         * is drawn in light grey. A null name becomes empty text and the span then starts at 0.
         * Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
         */
        public CharSequence getShowSpan() {
            if (showSpan == null) {
                String format = String.format("￥%d/人", price / 100);
                showSpan = new SpannableStringBuilder((insuranceName == null ? "" : insuranceName) + "  | " + format);
                int from = insuranceName != null ? insuranceName.length() : 0;
                int to = from + "  | ".length();

                showSpan.setSpan(new ForegroundColorSpan(0xffD8D8D8), from, to, 33);
            }
            return showSpan;
        }

    }
}
