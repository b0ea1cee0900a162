/*
 * Shows one habit-tracking report and can share it as an image. processBiz copies the intent
 * extras into the presenter, shows the loading view and calls loadDetail. The presenter answers
 * through the HabitHistoryDetailView callbacks: showHabitHistoryDetailReportList binds the
 * inflated header (class, task, counts, medals) and rebuilds the rank adapter over the shared
 * ranks list, and isClickCanShare enables sharing. A share click runs SaveReportImageTask, which
 * draws the list into a bitmap, writes it as a PNG and passes the path to shareReport.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.module.habit.adapter.HabitHistoryDetailAdapter;
import com.ralvodor.module.habit.presenter.HabitHistoryDetailPresenter;
import com.ralvodor.module.habit.view.HabitHistoryDetailView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.viewopt.LinearListView;
import com.lantemex.ImageLoadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 *=========历史习惯跟踪跟踪周报========
 */

public class HabitHistoryReportDetailActivity extends FrameBaseActivity implements HabitHistoryDetailView {
    private TextView taskTitle,className,participationNum,habitDetail,statusLeft,statusCenter,statusRight,topText;
    private TextView reportDate;
    private ImageView leftImage,centerImage,rightImage;
    private HabitHistoryDetailPresenter presenter;
    private CusRelativeLayout rootLayout;
    private RelativeLayout emptyLayout;
    private ScrollView scrollView;
    private LinearLayout shareLayout;

    private View headerView;
    private LinearListView listView;
    private HabitHistoryDetailAdapter rankAdapter;
    /**
     * Only ever set to 1 here and in the retry handler, so every delivered report replaces the
     * previous ranks.
     */
    private int pageIndex = 1;
    /**
     * Refilled from the report only when the report carries at least one medal, so an empty medal
     * list leaves the earlier medals in place.
     */
    public ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailMedal> medals = new ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailMedal>();
    /**
     * Rows given to each new rank adapter, built up in showHabitHistoryDetailReportList.
     */
    public ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks = new ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks>();
    private HabitHistoryReportDetailBean reportBean;
    /**
     * Path of the last saved report PNG, set in onImageSaved on the UI thread and checked by
     * shareReport.
     */
    private String imagePath;
    /**
     * canShare is set only by the presenter through isClickCanShare. A share click reuses the
     * saved image only when imageReady is true.
     */
    private boolean imageReady = false,canShare = false;
    /**
     * Passed to the rank adapter and kept from an earlier report if a later one has no classInfo.
     */
    private String schoolName = "";


    @Override protected void loadLayout() {
        setContentView(R.layout.activity_habithistory_detail_report);
    }

    @Override protected void findViewById() {
        // The presenter is created here, so it exists before processBiz writes its fields and
        // calls loadDetail.
        presenter = new HabitHistoryDetailPresenter(this);
        rootLayout = (CusRelativeLayout)mFindViewById(R.id.rel_parent);
        emptyLayout =  (RelativeLayout) mFindViewById(R.id.rel_empty_tip);
        scrollView = (ScrollView) findViewById(R.id.hhrt_scrollview);
        listView = (LinearListView) findViewById(R.id.hhrt_linear_listview);

        rootLayout.backButtonView.setVisibility(View.VISIBLE);
        // Inflating the header here creates shareLayout and the header text views, which
        // setListener and the bind methods dereference.
        initHeadView();
    }

    @Override protected void setListener() {
        rootLayout.backButtonView.setOnClickListener(this);
        // shareLayout sits inside the inflated header, not the content layout, so it can only be
        // wired after initHeadView.
        shareLayout.setOnClickListener(this);

    }

    private void initTitle() {
        rootLayout.titleTextView.setText(R.string.habit_list_report);
    }

    private void initHeadView(){
        // The header is inflated with no parent and later handed to listView.setAdapter, so it
        // scrolls and is captured together with the rank rows.
        headerView = View.inflate(this, R.layout.activity_habithistory_detail_report_head, null);
        className = (TextView) headerView.findViewById(R.id.tv_class_name);
        reportDate = (TextView) headerView.findViewById(R.id.tv_date);
        taskTitle = (TextView) headerView.findViewById(R.id.tv_textitle);
        participationNum = (TextView) headerView.findViewById(R.id.tv_participation_num);
        habitDetail = (TextView) headerView.findViewById(R.id.tv_habithistory_detail_habit);
        statusCenter = (TextView) headerView.findViewById(R.id.tv_status_center);
        statusLeft = (TextView) headerView.findViewById(R.id.tv_status_left);
        statusRight = (TextView) headerView.findViewById(R.id.tv_status_right);
        topText = (TextView) headerView.findViewById(R.id.tv_texttop);

        centerImage = (ImageView) headerView.findViewById(R.id.img_status_center);
        leftImage = (ImageView) headerView.findViewById(R.id.img_status_left);
        rightImage = (ImageView) headerView.findViewById(R.id.img_status_right);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.ll_detail_share);
    }

    /**
     * Copies four intent extras into presenter fields under the key-to-field pairing written here,
     * for example the "checkinid" extra becomes endDate. It must run before loadDetail reads those
     * fields.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        presenter.endDate = intent.getStringExtra("checkinid");
        presenter.startDate = intent.getStringExtra("HABIT_RECORDID");
        presenter.classId = intent.getStringExtra("HABIT_TASKID");
        presenter.habitId = intent.getStringExtra("HABIT_TEMPLATEID");
    }

    private void initDefaults() {

    }

    @Override protected void processBiz() {
        readIntentExtras();
        initTitle();
        initDefaults();
        showLoadingView();
        presenter.loadDetail(false);
    }

    @Override public void refresh(Object... params) {
    }

    @Override public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_detail_share:
                // With canShare false a loading toast is shown. Otherwise a ready image is shared
                // directly, and without one a new image is rendered and saved first.
                if(canShare){
                    if(imageReady){
                        shareReport();
                    }else{
                        new SaveReportImageTask().execute();
                    }
                }else{
                    ToastUtils.showCenterToastRes(this, R.string.habit_history_detail_head_loading);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void showLoadingView() {
        rootLayout.hideList();
        rootLayout.showLoadingView();
    }

    @Override
    public void stopLoadingView() {
        rootLayout.hideLoadingView();
    }

    @Override
    public void setReTryView() {
        rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                // A retry shows the loading view again and resets pageIndex, so the next delivered
                // report clears ranks before adding rows.
                rootLayout.showLoadingView();
                pageIndex = 1;
                presenter.loadDetail(false);
            }
        });

    }

    @Override
    public void showHabitHistoryDetailReportList(HabitHistoryReportDetailBean data) {
        // A null report shows the empty tip and leaves the list and header as they were.
        if(data != null){
            if(data.classInfo != null){
                schoolName = data.classInfo.kindergartenname;
            }
            reportBean = data;
            if(pageIndex == 1){
                // Clearing before addAll keeps a reload from duplicating rank rows.
                ranks.clear();
            }
            bindReport(data);
            if(data.ranks != null){
                ranks.addAll(data.ranks);
            }
            AppLogger.logError("habithistory","habithistory ranks size ----->" + ranks.size());
            // A new adapter is built on every delivery instead of notifying the old one. The
            // header view is passed with it.
            rankAdapter = new HabitHistoryDetailAdapter(this,presenter,ranks,schoolName);


            listView.setAdapter(rankAdapter, headerView);

            AppLogger.logError("habithistory","habithistory listview child count ----->" + listView.getChildCount());

            listView.setVisibility(View.VISIBLE);
            // The top text appears only when both medals and ranks are non-empty. Any other
            // combination shows the empty tip over a visible list.
            if(medals.size()>0 && ranks.size()>0){
                emptyLayout.setVisibility(View.GONE);
                topText.setVisibility(View.VISIBLE);
            }else{
                topText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }else{
            topText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isClickCanShare(boolean canClick) {
        // Until the presenter calls this with true, share clicks only show the loading toast.
        canShare = canClick;
    }

    @Override
    public void onFailLoadView() {
        // Hides the list and top text, shows the empty tip, and leaves the retry state to
        // setReTryView.
        listView.setVisibility(View.GONE);
        topText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void bindReport(HabitHistoryReportDetailBean detail) {
        bindClassInfo(detail.classInfo);
        bindReportDetail(detail);
    }

    private void bindReportDetail(HabitHistoryReportDetailBean detail) {

        // Title, date, top text and participant count are filled only when the report has a task.
        // The finished count below is filled in every case.
        if(detail.task != null) {
            taskTitle.setText(detail.task.name);
            reportDate.setText(detail.report_date);
            topText.setText(getString(R.string.habit_history_detail_top,detail.task.name));
            participationNum.setText(getString(R.string.habit_history_detail_participation_num,detail.task.name,detail.join_count));
        }

        habitDetail.setText(getString(R.string.habit_history_detail_finish_num,detail.done_count));

        if(detail.medals != null && detail.medals.size()> 0) {
            medals.clear();
            medals.addAll(detail.medals);
            for(int i = 0; i < medals.size(); i++) {
                HabitHistoryReportDetailBean.HabitHistoryReportDetailMedal medal = medals.get(i);
                // Level "1" fills the left slot, "2" the center slot, and any other level the
                // right slot. A second medal with the same level overwrites the first in that
                // slot.
                if(medal.level.equals("1")) {
                    statusLeft.setText(medal.count+ getString(R.string.habit_history_detail_join_people));
                    ImageLoadHelper.displayImageWithSize(this, R.drawable.habit_medal_default, R.drawable.habit_medal_default, medal.url, leftImage);
                }
                else if(medal.level.equals("2")){
                    statusCenter.setText(medal.count+ getString(R.string.habit_history_detail_join_people));
                    ImageLoadHelper.displayImageWithSize(this, R.drawable.habit_medal_default, R.drawable.habit_medal_default, medal.url, centerImage);
                }
                else{
                    statusRight.setText(medal.count+ getString(R.string.habit_history_detail_join_people));
                    ImageLoadHelper.displayImageWithSize(this, R.drawable.habit_medal_default, R.drawable.habit_medal_default, medal.url, rightImage);
                }
            }
        }

    }

    private void bindClassInfo(HabitHistoryReportDetailBean.HabitHistoryReportDetailClassInfo classInfo){
        if(classInfo != null){
            className.setText(classInfo.classname);
        }
    }

    /**
     * 截屏
     */
    public Bitmap getBitmapByView(LinearListView listView){
        // The height is the sum of the current children's heights, so the bitmap covers every
        // laid-out row including the header. RGB_565 uses two bytes per pixel: a 1080-wide list
        // with children of 600, 400 and 400 gives a 1080x1400 bitmap of about 3 MB.
        int h = 0;
        Bitmap bitmap;

        // 获取listview实际高度
        for (int i = 0; i < listView.getChildCount(); i++) {
            h += listView.getChildAt(i).getHeight();

        }
        AppLogger.logError("habithistory","listview h---" + h + "---gh--" +listView.getHeight());
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(listView.getWidth(), h, Bitmap.Config.RGB_565);

        final Canvas canvas = new Canvas(bitmap);
        // Draws the whole list view onto the bitmap-backed canvas, header first, as laid out on
        // screen.
        listView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG under a picture folder on external storage and returns the
     * planned path.
     */
    public String savePic(Bitmap b) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        // 图像的命名：年-月-日_时-分-秒.png
        String storagePath = Environment.getExternalStorageDirectory()+"/beiliao/picture";
        File dr = new File(storagePath);
        // mkdirs also creates any missing parent levels, and its boolean result is not checked. A
        // failure surfaces later as FileNotFoundException.
        if(!dr.isDirectory()){
            try{
                dr.mkdirs();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Names have one-second resolution, so two saves in the same second use the same path and
        // the second overwrites the first.
        String strFilePath = dr+ "/"+dateFormat.format(new Date()) + ".png";

        // 保存图像
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(strFilePath);
            if (null != fout) {
                // PNG is lossless, so Android ignores the quality value 50 for this format.
                b.compress(Bitmap.CompressFormat.PNG, 50, fout);
                fout.flush();
                // 关闭文件流。
                fout.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when opening or writing failed. shareReport checks that the
        // file exists and is non-empty before using it.
        return strFilePath;
    }

    private void shareReport(){
        // The share event is tracked on every call, including calls that end without sharing.
        UmengUtils.trackEventSafely(this,getString(R.string.event_habit_Reports_share));
        if(TextUtils.isEmpty(imagePath)){
            imageReady = false;
        }else{
            File file = new File(imagePath);
            // A missing or zero-length file clears imageReady, so the next share click renders and
            // saves a fresh image.
            if(file != null && file.exists() && file.length() != 0){
                ShareUtil.shareAppLink(this, imagePath,true);
            }else{
                imageReady = false;
            }

        }
    }

    //生成图片
    class SaveReportImageTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onImageSaved dismisses it.
            DialogUtil.showProgressDialog(HabitHistoryReportDetailActivity.this, getString(R.string.habit_history_detail_bitmap));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs capture and save in the background. The local imagePath shadows the activity
            // field, which is set only afterwards on the UI thread.
            Bitmap bitmap = null;
            String imagePath = null;
            try{
                bitmap = getBitmapByView(listView);
                imagePath = savePic(bitmap);

            }catch(OutOfMemoryError e){
                // After an OutOfMemoryError the bitmap is recycled if it was allocated. Errors
                // inside this cleanup are swallowed, and the method returns null.
                try{
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }catch(Throwable e1){
                }
            }
            return imagePath;
        }

        @Override
        protected void onPostExecute(String path) {
            onImageSaved(path);
        }


        /**
         * A null path means the capture ran out of memory and shows the OOM toast. Any other path
         * is stored and shared at once.
         */
        protected void onImageSaved(String path){
            DialogUtil.dismissProgressDialog();
            if(path == null){
                ToastUtils.showCenterToastRes(HabitHistoryReportDetailActivity.this, R.string.habit_history_detail_oomerror);
            }else{
                imagePath = path;
                shareReport();
            }

        }
    }
}
