/*
 * Describes one publish (text, images and video) in a chat, including upload progress and status.
 * Fields marked @Expose are the ones a Gson configured to require that annotation will read and
 * write. resetProgress derives the percentage in progress from the byte counts of the Image
 * entries in both image lists.
 */
package com.ralvodor.bean;

import com.ralvodor.util.AppLogger;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ChatdetailPublish<br>
 * 聊天中发布图片所用
 */
public class ChatdetailPublish implements Serializable {
    private static final long serialVersionUID = -3589203507879675491L;

    @Expose
    public ArrayList<Image> images = new ArrayList<Image>();// 显示在界面上的ImageInfo
    @Expose
    public ArrayList<Image> imagesloaded = new ArrayList<>();// 上次上传后的List
    @Expose
    public String classid;
    @Expose
    public String classname;
    @Expose
    public String schoolname;
    @Expose
    public String content;
    @Expose
    public String checkinid;
    @Expose
    public String timelineid;
    @Expose
    public int statu = 0;// 发布状态 0 默认 4 发布中成功 -1 发布中失败
    @Expose
    public String type = "2";// 是否是每日跟帖，1:是, 2:不是( 2普通发布，3强制发布，4在线老师)
    @Expose
    public int uploadPostion = 0;// 当前上传步骤
    @Expose
    public boolean isuploading = false;// 是否正在执行上传任务
    @Expose
    public String errorinfo = "";// 错误信息
    @Expose
    public String publishtype;

    /* ImageInfo Property */
    @Expose
    public long pTempTimeid;// 相当于 imageInfo 的 id
    @Expose
    public String pCheckinid = "";
    @Expose
    public String pContent = "";
    @Expose
    public String pStyle = "";
    @Expose
    public String pTitle = "";
    @Expose
    public String pUploadVpic = "";
    @Expose
    public String pUploadSize = "";
    @Expose
    public String pUploadVideoUrl = "";
    @Expose
    public String pUploadVideoThum = "";
    @Expose
    public String pUploadVideoLength = "";
    @Expose
    public String pUploadOriginalDefinition = "";// 当前的视频原始定义 1 标清 2 高清
    @Expose
    public String sendVideoPath = "";
    @Expose
    public String pKid = "";// 幼儿园ID

    @Expose
    public int progress = 1;

    @Expose
    public String PreventKid = "";
    @Expose
    public int videoStatus = 0;// 视频状态 1:压缩中;2:超过大小，不允许上传;3:压缩数出错，也可以上传;4:需要压缩发送视频;5:不需要压缩发送视频
    @Expose
    public long pUplaodVideoSize;// 发送的视频大小
    @Expose
    public boolean isHasSendVideo;//本次发布的内容是否已经包含了了视频和图片

    @Expose
    public String pInsuranceid = "";
    @Expose
    public long traffic;

    public ConcurrentHashMap<String, String> currFinishUploadMap = new ConcurrentHashMap<>();
    public ArrayList<String> currVerificationImage = new ArrayList<>();// 点击跟帖当前通过审核的图片网络地址

    /**
     * 重置进度
     */
    public void resetProgress() {
        // The total starts at 1, so the division below never divides by zero when there are no
        // images.
        long sizeTotal = 1;
        long sizeUpload = 0;
        if (images != null && images.size() > 0) {
            for (Image i : images) {
                if (i != null) {
                    sizeTotal += i.totalSize;
                    sizeUpload += i.uploadSize;
                }
            }
        }
        if (imagesloaded != null && imagesloaded.size() > 0) {
            for (Image i : imagesloaded) {
                if (i != null) {
                    sizeTotal += i.totalSize;
                    sizeUpload += i.uploadSize;
                }
            }
        }
        // Sums both lists and skips null entries. For example, images totalling 499 bytes with 250
        // uploaded give 250 / 500 * 100 = 50. Empty lists give 0 / 1 = 0.
        progress = (int) ((1.0f * sizeUpload / sizeTotal) * 100);
        AppLogger.logWarn("progress=" + progress + ", sizeUpload=" + sizeUpload + ", sizeTotal=" + sizeTotal);
        // Clamps the value to 1..100, so progress never shows 0, even before any byte is sent.
        if (progress <= 1) {
            progress = 1;
        } else if (progress >= 100) {
            progress = 100;
        }
    }

}
