package com.ralvodor.fragment.tab1.life_headview;

import com.ralvodor.parseBean.PlateListParseBean;

/**
 * A grid tile. itemType 100 is a manager tile using title and iconRes; 101 is a remote plate using
 * the plate fields.
 */
public class LifeHeadItem {
    public String title;
    public int titleRes;
    public int iconRes;

    public int itemType = 100;
    public String plateName;
    public String plateIcon;
    public String plateUrl;
    public String eventId;

    public LifeHeadItem() {
    }

    public LifeHeadItem(PlateListParseBean.DataBean dataBean) {
        this.itemType = 101;
        this.plateName = dataBean.plate_name;
        this.plateIcon = dataBean.plate_photo;
        this.plateUrl = dataBean.plate_url;
        this.eventId = dataBean.event_id;
    }
}
