/*
 * Holds the viewer's state, taken from the launching Intent, and mediates between the BigImageView
 * screen and a BigImageService that does the network and file work. readIntent must run first. It
 * fills pics from the "pics" extra, from a BabyMemoryBean, or from the remote URLs of chat beans,
 * sets the title and adapter through the view, and decides which buttons show and whether saving
 * and sharing are allowed. The other methods act on the picture at the public position field,
 * which this class never assigns. onLifetimeDeleted, onSaveComplete and showWarningToast only
 * forward results to the view.
 */
package com.ralvodor.bigimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;

import easemob.ext.bean.ImageShowBean;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BigImagePresenter {

    BigImageView view;
    BigImageService downloader;
    Context context;
    public String title;
    public ArrayList<String> pics;
    public int position;
    public String uniqueId;
    public BabyMemoryBean memoryBean;
    public String content;
    public String picUrl;
    public boolean isClassChatList;
    public String chatRid;
    public String rid;
    public String replyType;//评论班级圈或者回复聊天内容,1班级圈，2聊天
    public String postId;
    public boolean isHuati = false;
    /**
     * 是否来自宝宝记忆
     */
    public boolean fromBabyMemory = false;

    /* 用于传递过来评论回复的id */
    public String replyId = "";
    public String communityShareId;
    public static final int VIEW_MODE_SINGLE = 1;
    public static final int VIEW_MODE_MULTI = 2;
    public int viewMode = VIEW_MODE_SINGLE;
    /**
     * 是否来自于班级聊天图片集
     */
    public boolean fromChat;
    public boolean fromSource = false;
    public ArrayList<ImageShowBean> chatPics;

    /**
     * 宝宝记忆接口传递过来的ids
     */
    public ArrayList<String> memoryIds = new ArrayList<>();
    public boolean allowSave = true;
    public boolean allowShare = true;
    public String communityShareUrl;
    public String communityShareContent;
    public boolean communityJsClick;
    /**
     * Set once the add tip has been shown by this presenter, so showAddTip pops it at most once
     * per instance.
     */
    public boolean tipShown = false;
    /**
     * 视频相关
     */
    public String videoPath = "";
    public String videoFileName = "";

    /**
     * The view is also cast to Context, so the BigImageView implementation must be a Context; the
     * service receives this presenter to report back to.
     */
    public BigImagePresenter(BigImageView view) {
        this.view = view;
        this.context = (Context) view;
        downloader = new BigImageService(this);
    }

    public void readIntent(Intent from) {
        pics = (ArrayList<String>) from.getSerializableExtra("pics");
        // A local variable shadows the field; it only picks the adapter's starting page and the
        // memory text, and leaves the position field unchanged.
        int position = from.getIntExtra("position", 0);
        memoryIds.clear();
        memoryIds = from.getStringArrayListExtra("BabyMemoryID");
        if (pics != null && pics.size() > 0) {
            // The title starts at "1/" plus the count whatever the starting page is, e.g. "1/5"
            // for five pictures.
            view.setTextViewTitle("1/" + pics.size());
            view.initAdapter(position);

            fromSource = from.getBooleanExtra("from", false);
            uniqueId = from.getStringExtra("unique_id");
            content = from.getStringExtra("content");
            isHuati = from.getBooleanExtra("ishuati", false);
            if (isHuati) {
                communityShareId = from.getStringExtra("COMMUNITY_SHARE_ID");
                communityShareContent = from.getStringExtra("COMMUNITY_SHARE_CONTENT");
                communityShareUrl = from.getStringExtra("COMMUNITY_SHARE_URL");
                communityJsClick = from.getBooleanExtra("COMMUNITY_JS_CLICK", false);
            }
            replyId = from.getStringExtra("replyid");
            postId = from.getStringExtra("post_id");
        }
        // Falls back to the default share text when the extra is absent or empty, which includes
        // every case where isHuati is false.
        if (TextUtils.isEmpty(communityShareContent)) {
            communityShareContent = context.getString(R.string.share_img_text);
        }
        // 是否来自班级聊天列表
        isClassChatList = from.getBooleanExtra("isClassChatList", false);
        if (isClassChatList) {
            chatRid = from.getStringExtra("rid");
        }
        // rid is read in every case; chatRid only for class chat lists.
        rid = from.getStringExtra("rid");
        /* 宝宝记忆数据对象 */
        memoryBean = (BabyMemoryBean) from.getSerializableExtra("BabyMemoryBean");
        fromBabyMemory = from.getBooleanExtra("ATY_BABYMEMORY", false);
        // A memory bean replaces pics with its own list and re-initialises the adapter, so its
        // pictures take precedence over the "pics" extra.
        if (memoryBean != null) {
            AppLogger.logInfo((Object) "memoryBean.unique_id");
            // 来自宝宝记忆列表,隐藏“添加”按钮
            view.setTextAddBtnStatus(View.GONE);
            pics = memoryBean.pics;
            AppLogger.logVerbose("memoryBean=" + memoryBean);
            view.setTextViewTitle("1/" + pics.size());
            view.initAdapter(position);
            uniqueId = memoryBean.unique_id;

            view.setTextContentStatus(View.VISIBLE);

            if (memoryBean.texts != null && memoryBean.texts.size() > 0) {
                // Uses the text for the starting page, indexed by the same position as pics.
                view.setTextContent(memoryBean.texts.get(position));
            }
        } else {
            view.setTextContentStatus(View.GONE);
            // 帖子、分享或话题不显示“添加”按钮
            if (TextUtils.isEmpty(postId) && TextUtils.isEmpty(communityShareId) && !isHuati) {
                view.setTextAddBtnStatus(View.VISIBLE);
            } else {
                view.setTextAddBtnStatus(View.GONE);
            }

        }
        view.setExpression();
        // Source views disable save and share; the chat block below runs later and re-enables
        // saving for chat lists.
        if (fromSource) {
            view.initImageloaderOption();
            allowSave = false;
            allowShare = false;
        } else {
            allowSave = true;
            allowShare = true;
        }
        fromChat = from.getBooleanExtra("fromChat", false);
        if (fromChat) {// 来自班级图片列表
            chatPics = (ArrayList<ImageShowBean>) from.getSerializableExtra("chatpics");
            // Chat beans rebuild pics from their remote URLs only when no pictures arrived
            // earlier; otherwise the existing pics stay and an error is logged.
            if ((pics == null || pics.size() == 0) && chatPics != null) { // 从平级图片集进入
                pics = new ArrayList<>();
                for (ImageShowBean item : chatPics) {
                    AppLogger.logInfo((Object) ("" + item.remoteUrl));
                    pics.add(item.remoteUrl);
                }
                view.initAdapter(position);
            } else {
                AppLogger.logError("pics should not be null, pics=" + pics);
            }
            // pics must be non-null by this point, so a chat launch needs either pictures or chat
            // beans.
            view.setTextViewTitle("1/" + pics.size());
            view.btnTopMoreStatus(View.VISIBLE);
            allowSave = true;
            allowShare = false;
        } else {
            view.btnTopMoreStatus(View.GONE);
        }
    }

    public void handleReply(BigImagePagerAdapter adapter) {
        EventTracker.getInstance().trackViewPic(context, 1);
        // An account state of 0 or below means not logged in: the login dialog is shown and
        // nothing else happens.
        if (LoginStateHelper.getAccountState() <= 0) {
            LoginStateHelper.showLoginDialog(context);
            return;
        }

        if (position < pics.size()) {
            picUrl = pics.get(position);
        }
        // A null replyId marks a class-circle comment (type 1); any other value, even an empty
        // one, marks a chat reply (type 2).
        if (replyId == null) {
            replyType = "1";
        } else {
            replyType = "2";
        }
        // A non-null replyId other than "0" replaces rid as the reply target; for example replyid
        // "37" makes rid "37".
        if (replyId != null && !"0".equals(replyId)) {
            rid = replyId;
        }
        // Memory pictures take rid from ridList and only show toast type 1 instead of sending a
        // reply.
        if (memoryBean != null && position < memoryBean.ridList.size()) {// 大图来自宝宝记忆显示跳转，不显示评论回复
            rid = memoryBean.ridList.get(position) + "";
            view.showDefaultToastCenter(1);
        } else {
            // A reply is sent only once the adapter holds a bitmap for this page, so the real
            // width and height travel with the URL.
            if (rid != null && adapter != null && adapter.isLoaded(position))
                sendReply(adapter.getBitmapWidth(position), adapter.getBitmapHeight(position));
            AppLogger.logDebug(BigImagePresenter.class.getSimpleName(), "paramrid=" + rid + ",replyid=" + replyId + ",paramurl=" + picUrl);
        }
    }

    /**
     * Passes the memory id for the current page to loadImage, which calls the service's
     * deleteLifetime with it; a missing list or out-of-range position does nothing.
     */
    public void openMemoryDetail(){
        if (memoryIds != null && !memoryIds.isEmpty() && position < memoryIds.size()) {
            loadImage(memoryIds.get(position));
        }
    }

    public void openChatDetail(){
        if (memoryBean == null) {
            return;
        }
        Intent intent = new Intent();
        // Both lists are read at the current position, so they must be as long as pics.
        String style = memoryBean.rstyleList.get(position);
        String tid = memoryBean.rtidList.get(position);

        // Style "5" opens startHuatiClassChatDetailActivity with the tid as "id"; any other style
        // opens class chat detail with the tid as timelineid in a CheckinClassBean.
        if ("5".equals(style)) {// 班级聊天
            intent.putExtra("id", tid);
            view.startHuatiClassChatDetailActivity(intent);
        } else {
            CheckinClassBean classBean = new CheckinClassBean();
            classBean.timelineid = tid;
            intent.putExtra("classInfo", classBean);
            view.startClassChatDetailActivity(intent);
        }
    }

    public void loadImage(String id){
        downloader.deleteLifetime(id);
    }

    public void savePicture() {
        // 点击如果是视频，点击下载视频
        if (memoryBean != null && memoryBean.videoMap != null
                && memoryBean.videoMap.get(pics.get(position)) != null) {
            // Video entries are downloaded through playVideo instead of being saved as an image.
            playVideo(true);
            return;
        }

        UmengUtils.onEvent(context, "CLK_PICDOWNLOAD");
        // Get the file name
        String imgKey = md5Hex(pics.get(position));
        AppLogger.logInfo("IMGMD5", "imgKey----" + imgKey);
        // Create the file
        String savedFileName;
        // A timestamp name is used only when md5Hex returns an empty string.
        if (TextUtils.isEmpty(imgKey)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            savedFileName = String.format("%s.jpg", sdf.format(new Date()));
        } else {
            savedFileName = String.format("%s.jpg", imgKey);
        }
        File outFile = new File(FileUtils.getCameraDir(), savedFileName);
        // This path is used only in the toast text; the actual file goes to
        // FileUtils.getCameraDir().
        String dirPath = "/sdcard/" + Environment.DIRECTORY_DCIM + "/Camera";
        // An existing non-empty file counts as already saved: only the success toast is shown and
        // nothing is downloaded.
        if (outFile != null && outFile.exists() && outFile.length() > 0) {
            ToastUtils.showCenterToastWithDuration(context.getApplicationContext(),
                    context.getString(R.string.bigimage_save_success, dirPath + "/"), 1);
            AppLogger.logInfo("IMGMD5", "outFile----" + outFile.getAbsolutePath());
        } else {
            // The downloading toast needs a connection, but the download is requested either way.
            if (context != null && UiUtils.isNetworkConnected(context)) {
                ToastUtils.showCenterToastWithDuration(context.getApplicationContext(),
                        context.getString(R.string.bigimage_downloading), 0);
            }
            downloader.uploadFile(pics.get(position), outFile);
        }
    }

    /**
     * Hex-encodes the MD5 of the UTF-8 bytes as 32 lowercase digits; each byte is masked to 0..255
     * and padded to two digits, so 0x0a becomes "0a", not "a".
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(message.getBytes("UTF-8"));
            byte[] md5Bytes = md.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = ((int) md5Bytes[i]) & 0xff;
                if (val < 16) {
                    hexValue.append("0").append(Integer.toHexString(val));
                } else {
                    hexValue.append(Integer.toHexString(val));
                }
            }
            return hexValue.toString();
        } catch (Exception error) {
            try {
                String[] temp = message.split("/");
                String[] temp2 = temp[temp.length - 1].split("\\.");
                return temp2[0];
            } catch (Throwable throwable) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String savedFileName = String.format("%s.jpg", sdf.format(new Date()));
                return savedFileName;
            }

        }
    }

    public void showAddTip(final View visibleView) {
        final int MAX_SHOW_TIME = 1;// 引导最大显示次数
        final String PREF_TAG = "addto_babymemory_first";// 引导已经显示的标记
        // 判断“添加 ”标记是否需要显示
        int clickCount = PrefsHelper.getInt(PREF_TAG, 0);
        if (!tipShown && clickCount < MAX_SHOW_TIME && !fromSource && !fromChat) {
            tipShown = true;
            Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.addtomemory_tiptext);
            PopupWindow window = PublicUtils.showBitmapPopup(context, bp, bp.getWidth(), bp.getHeight() * 2,
                    visibleView, -0.1f, -0.8f);
            // Moves the content from -10% to +10% of its own height and back, 550 ms each way; a
            // repeat count of -1 keeps it going indefinitely.
            Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
            trans.setRepeatMode(Animation.REVERSE);
            trans.setRepeatCount(-1);
            trans.setDuration(550);
            if (window != null) {
                View layout = window.getContentView();
                if (layout != null) {
                    layout.startAnimation(trans);
                    // The count is stored only when the popup actually started animating, so a
                    // failed popup leaves the tip available to a later presenter.
                    PrefsHelper.putIntSync(PREF_TAG, ++clickCount);
                }
            }
        }
    }

    public void onImageClick(){
        view.onViewClick();
    }

    /**
     * Uses picUrl, rid and replyType as handleReply set them just before calling this.
     */
    public void sendReply(int bitmapWidth, int bitmapHeight) {
        downloader.addLifetimePic(bitmapWidth, bitmapHeight, picUrl, rid, replyType);
    }

    /**
     * 播放宝宝记忆中的视频，本地没有时跳转到下载页面
     */
    public void playVideo(boolean isDownLoad) {
        if (memoryBean == null || memoryBean.videoMap == null) {
            return;
        }
        LifeListParseBean.VideoInfo info = memoryBean.videoMap.get(pics
                .get(position));
        String original_definition = "";
        if (info != null) {
            String videoid = info.data;
            // The local file name is the last 20 characters of the video data string, or all of it
            // when shorter; a 25-character value keeps characters 5 through 24.
            int len = videoid.length();
            if (len > 20) {
                videoFileName = videoid.substring(len - 20, len);
            } else {
                videoFileName = videoid.substring(0, len);
            }
            videoPath = FileUtils.getVideoCacheDir() + "/"
                    + videoFileName;
            original_definition = info.original_definition;
        }
        // Three outcomes: play the local copy; show message 2 when a download is asked for but the
        // file exists; otherwise open the download screen, which also covers play requests without
        // a local copy.
        if (!isDownLoad && FileUtils.fileExists(videoPath)) {
            // 本地有了原生high版本直接进入播放
            Intent intent = new Intent();
            intent.putExtra("pathVideo", videoPath);
            intent.putExtra("isOnLine", false);
            // 有了本地版本直接使用离线播放
            intent.putExtra("path", videoPath);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("canshare", false);// 朋友圈不允许分享
            intent.putExtra("autostart", true);
            intent.putExtra("video_definition", original_definition);
            view.startVideoPlay(intent);
        } else if (isDownLoad && FileUtils.fileExists(videoPath)) {
            // 如果是下载但是本地已经有了给个toast提示
            view.sendHandlerMessage(2);
        } else {
            // 跳转到下载页面进行下载
            Intent intent = new Intent();
            intent.putExtra("from", 3);
            intent.putExtra("ishuati", true);
            intent.putExtra("canshare", true);
            intent.putExtra("download", isDownLoad);
            intent.putExtra("isBigImageAct", true);
            // memoryIds must hold an entry for the current position here.
            intent.putExtra("memoryId", memoryIds.get(position));
            ClassChatDetailBean detailBean = new ClassChatDetailBean();
            detailBean.timelineid = memoryBean.rtid;
            detailBean.unique_id = memoryBean.unique_id;
            detailBean.style = memoryBean.rstyle;
            detailBean.content = memoryBean.rtext;
            detailBean.video_thum = pics.get(position);
            if (info != null) {
                detailBean.video_url = info.data;
                detailBean.video_size = info.size;
                detailBean.video_length = info.length;
                detailBean.video_status = info.status;
            }
            intent.putExtra("video_definition", original_definition);
            intent.putExtra("bean", detailBean);
            view.startVideoDownloadAct(intent);
        }
    }

    public void showBubble(RelativeLayout tip, String original_definition) {
        // Does nothing for an empty definition; the cast needs an Activity context.
        if(!TextUtils.isEmpty(original_definition)) {
            PublicUtils.setVideoLayoutSize((Activity) context, tip, original_definition);
        }
    }


    public void onLifetimeDeleted(MemoryBabyDeleteParseBean bean){
        view.responseLifetimeDelete(bean);
    }

    public void onSaveComplete(File outFile) {
        // Registers the saved file with the media scanner before showing toast type 2.
        FileUtils.scanMediaFile(outFile.getAbsolutePath(), context);
        view.showDefaultToastCenter(2);
    }

    public void showWarningToast(int what){
        // Shows toast type 3 whatever value is passed.
        view.showDefaultToastCenter(3);

    }

    public void addToLifetime(){
        view.lifetimePicAdd();
    }
}
