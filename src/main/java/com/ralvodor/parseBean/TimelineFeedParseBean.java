package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;

import java.util.ArrayList;

public class TimelineFeedParseBean extends BaseBean {

    /**
     * { errcode :0, errmsg: "" count_review:20
     * <p/>
     * main: [ { avatar: "3141535968a3a5629b2cf85958a8.jpg" checkinid: "194" "comment" : { "count" : 51, "data" : [...] }, _id: "94" id: "5201", classgroup: [ "全体" ],
     * like: { - _like : [...] }, message: "", nick: "MM4", pos: { lat: 26.1383, lng: 0, time: "" }, rich: { pic: [...] }, status: "1", time: "", uid: "4"
     * payid:"2802736",
     * }
     * ],types : [{"id":"1","icon":"public/img/babysh.png","num":"1132"}, {"id":"8","icon":"public/img/event/lesson.png","num":"38"} ], top : [ {...},{..} ]
     * <p/>
     * }
     * }
     */

    public int count_review, isDisplay;

    public CheckinClassBean checkin;

    /**
     * Either list may be null when the response omits it.
     */
    public ArrayList<ClassChatListBean> main, top;

    public int moretop;

    /**
     * 是否支持摄像头
     */
    public String camera;

    /**
     * Defaults to -1 so a response without coding can be told apart from one sending 0.
     */
    public int coding = -1;

    public String card, checkinid;

    /**
     * 直播字段
     */
    public LiveProgrammeBean programme;
    public String appointmentPageUrl;

    public String programmeListPageUrl;
}
