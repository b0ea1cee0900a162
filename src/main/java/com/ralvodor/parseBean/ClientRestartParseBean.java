/*
 * Holds the settings returned when the app is reopened and turns the raw numeric and text flags
 * into decisions. The update, intelliChat and groupVersion checks count a flag as on only when it
 * equals 1. uploadtype and videotype pick an upload service: 3 means Aliyun and every other value
 * means Qiniu. Data carries notification markers and push switches, where only the text "2" turns
 * a push kind off.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.VersionBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.uploadvideo.VideoUploader;

import java.io.Serializable;

/**
 * 软件重新打开接口数据
 */
public class ClientRestartParseBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 3991032943273753875L;
    public Data data;
    public VersionBean version;
    public NoticeBean notice;
    public ContactBean contact;
    public String[] domain;
    public String[] schemas;// app可响应的scheme类型
    public long time;
    public int update;
    public int uploadtype;
    public int template;// 模板信息 0 旧版本 1 升级后的版本
    public int groupVersion;// 班级主页信息 0 旧版本 1 新版本4.0
    public int videotype;
    public int intelliChat = 0; // 是否需要智能聊天 智能聊天接口是否开启验证

    public boolean needCheckUpdate() {
        return update == 1;
    }

    /**
     * 是否需要接入智能聊天
     * @return  true 需要 false 不需要
     */
    public boolean needIntelliChat() {
        return intelliChat == 1;
    }

    /**
     * 是否班级信息启用新版V2
     */
    public boolean useVersion4_0() {
        return groupVersion == 1;
    }

    public String ttf;// 新字体地址

    public static class SpButton implements Serializable {
        public String imageUrl;
        public String text;
        public String url;

        @Override
        public String toString() {
            return "SpButton{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", text='" + text + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * 获取图片类型
     */
    public BaseUploader.UploadType getImageType() {
        // Example: uploadtype 3 returns Aliyun; 0, 1 or a missing value, which leaves the int at
        // 0, falls through to Qiniu.
        switch (this.uploadtype) {
            case 3:
                return BaseUploader.UploadType.Aliyun;
            default:
                return BaseUploader.UploadType.Qiniu;
        }
    }

    /**
     * 获取视频类型
     */
    public VideoUploader.UploadType getVideoType() {
        // Uses the same mapping as getImageType, but reads videotype and returns VideoUploader's
        // own enum.
        switch (this.videotype) {
            case 3:
                return VideoUploader.UploadType.Aliyun;
            default:
                return VideoUploader.UploadType.Qiniu;
        }
    }

    @Override
    public String toString() {
        // Only data, version, notice, contact and time appear; the flags and arrays are left out.
        return "ClientRestartParseBean [data=" + data + ", version="
                + version + ", notice=" + notice + ", contact=" + contact
                + ", time=" + time + "]";
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = -8356380366380482657L;
        public int ncn;// 微信 好友 新通知标志
        public int nsn;
        public int nbn;

        public String cn;// 联系人
        public String sn;// 亲友 新通知标志
        public long tcn;// 联系人 更新时间
        public long tsn;

        public String ca; // 推送开关 1开启推送，2不开启推送(微信推送设置)
        public String sa;
        public String ta;

        /**
         * Pushing is allowed unless ca is exactly "2", so a null ca or "1" both return true.
         */
        public boolean canPushClass() {
            return !"2".equals(ca);
        }

        /**
         * Same rule as canPushClass, applied to sa.
         */
        public boolean canPushSocial() {
            return !"2".equals(sa);
        }

        /**
         * Same rule as canPushClass, applied to ta.
         */
        public boolean canPushChat() {
            return !"2".equals(ta);
        }

        @Override
        public String toString() {
            return "Data [ncn=" + ncn + ", nsn=" + nsn + ", nbn=" + nbn
                    + ", cn=" + cn + ", sn=" + sn + ", tcn=" + tcn + ", tsn="
                    + tsn + ", ca=" + ca + ", sa=" + sa + ", ta=" + ta + "]";
        }

    }
}
