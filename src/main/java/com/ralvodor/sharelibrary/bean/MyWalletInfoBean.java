/*
 * Response bean with a long balance, a list of instruction strings and a list of products.
 * ProductBean, unlike the outer bean, is not Serializable.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class MyWalletInfoBean extends BaseBean {
    public static class ProductBean {
        public int productId;
        public String productName;
        public String productIdentity;
        /**
         * price is an int while balance is a long, so comparing them widens price.
         */
        public int price;
        public String icon;
        public String mark;
        public String description;
        public int seq;
        public int onlineStatus;
        /**
         * Both times are stored as long values.
         */
        public long createTime;
        public long updateTime;
    }

    public long          balance;
    public List<String> instructionList;
    public List<ProductBean> productList;

}
