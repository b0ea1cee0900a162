/*
 * Plate list response built on the sharelibrary BaseBean, not the parseBean base. Each DataBean
 * holds name, photo path, url and event id as strings, and the sample photo path is relative.
 */
package com.ralvodor.parseBean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class PlateListParseBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean implements Serializable {


        /**
         * plate_name : 宝宝秀
         * plate_photo : userfiles/images/event/0278f6d9f33022c0fb25d04fe181ffcd8cb6cbf2.png
         * event_id : 16011818295064333449
         */

        public String plate_name, plate_photo, plate_url, event_id;
    }


}
