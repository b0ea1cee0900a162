/*
 * Holds a list of reward products next to BaseBean's fields. Each product is a ProductInfo with
 * ids, name, cost, benifit, status, sort order and image.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class RewardProductBean extends BaseBean {
    public ArrayList<ProductInfo> products;

    /**
     * This is a non-static inner class, so every ProductInfo is bound to an enclosing
     * RewardProductBean and can only be created through an outer instance.
     */
    public class ProductInfo {
        public int id;
        public String name;
        public int categoryId;
        public int cost;
        public int benifit;
        public long createTime;
        public int status;
        public int sort;
        public String image;

        @Override
        public String toString() {
            return "ProductInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", categoryId=" + categoryId +
                    ", cost=" + cost +
                    ", benifit=" + benifit +
                    ", createTime=" + createTime +
                    ", status=" + status +
                    ", sort=" + sort +
                    ", image='" + image + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Concatenating the list calls ProductInfo.toString on each element, and prints null when
        // products is null.
        return "RewardProductBean{" +
                "products=" + products +
                '}';
    }
}
