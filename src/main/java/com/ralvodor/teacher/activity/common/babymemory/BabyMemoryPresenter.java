/*
 * Loads the memory album page by page and flattens each returned entry into one row per image. The
 * rows are kept in a list that is shared with the adapter this presenter creates. A string cursor,
 * lastTime, starts at "0" and advances to the rtime of the last entry of each page; a refresh or a
 * "0" cursor clears the list before new rows are added. After each successful response the
 * presenter sets the empty view and paging switches on the view, then refreshes the list and stops
 * both indicators. Item deletions arrive through onEvent and edit the same shared list.
 */
package com.ralvodor.teacher.activity.common.babymemory;

import android.app.Activity;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class BabyMemoryPresenter implements BabyMemoryInter.IBabyMemoryPresenter{
 
    private Activity activity;
    private BabyMemoryInter.BabyMemoryHttpApi requester;
    private BabyMemoryInter.BabyMemoryView view;
    private HttpCallback responseHandler;
    private LifeListParseBean lifeListBean;
    private boolean refreshing=false;
    /**
     * Paging cursor sent as the lasttime parameter; "0" asks for the first page.
     */
    private String lastTime="0" ;
    /** 底部按钮的编辑刪除开关 */
    public boolean deleteEnabled = false;
    
    /**
     * The same instance is handed to BabyMemoryAdapter in createAdapter, so edits here reach the
     * adapter once the view is told to update.
     */
    private ArrayList<BabyMemoryBean> memoryList = new ArrayList<BabyMemoryBean>() ;
    
    public BabyMemoryPresenter(Activity activity, BabyMemoryInter.BabyMemoryView view) {
        super();
        this.activity = activity;
        this.view = view;
        responseHandler=new LifeListHandler();

        requester = new BabyMemoryHttpRequester();
        
        // Restores the delete switch that setDeleteEnabled persisted.
        deleteEnabled = PrefsHelper.getBoolean(BabyMemoryInter.KEY_DELETE_ENABLED, false);
    }
    
    @Override
    public void loadData(boolean showLoading,boolean isRefresh) {
    	// Recorded so the response handler also clears old rows when the cursor is not "0".
    	this.refreshing=isRefresh;
        RequestParams params=new RequestParams(isRefresh);
        params.setActivityShowLoading(activity,showLoading);
        params.addParam("lasttime",lastTime);
        requester.requestLifeList(params,responseHandler);
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }
    
    @Override
    public void resetLastTime() {
        lastTime="0";
    }
    
    @Override
    public boolean isEmpty() {
        return memoryList.isEmpty();
    }
    
    @Override
    public void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
        // Written synchronously, so the stored value matches the field before this method returns.
        PrefsHelper.putBooleanSync(BabyMemoryInter.KEY_DELETE_ENABLED, deleteEnabled);
    }

    @Override
    public void onEvent(MemoryBabyDeleteParseBean event) {
        if (event != null) {
            int size = this.memoryList.size();
            // Only the first row whose id matches is removed. If none match, the list is unchanged
            // but the view is still updated.
            for (int i = 0; i < size; i++) {
                if (this.memoryList.get(i).id.equals(event.id)) {
                    this.memoryList.remove(i);
                    break;
                }
            }
            if (this.memoryList.size() == 0) {
                view.resetEmptyView();
            }
            view.updateList(memoryList);   
        }
    }

    @Override
    public BabyMemoryAdapter createAdapter() {
        return new BabyMemoryAdapter(activity, memoryList);
    }
    
    private class LifeListHandler extends HttpCallback2{
        
        /**
         * Failures are logged and the refresh and load-more indicators are stopped here.
         */
        @Override
        public void onFailure(int reqId, Throwable thr) {
        	AppLogger.logError("时光相册获取数据出错：" + thr);
        	view.stopLoadMore();
        	view.stopRefresh();
        }
        
        @Override
        public void onSuccess(int reqId,String json) {
            
            switch (reqId) {
                case R.string.teacher_lifetime_info:
                    LifeListParseBean lifeParseBean=GsonUtil.fromJson(json,LifeListParseBean.class);
                    if(lifeParseBean==null){
                        AppLogger.logError("时光相册获取数据出错：");
                        view.stopLoadMore();
                        view.stopRefresh();
                        return ;
                    }
                    if(lifeParseBean.errcode!=0){
                        AppLogger.logError("时光相册获取数据出错："+lifeParseBean);
                        view.stopLoadMore();
                        view.stopRefresh();
                        return ;
                    }
                    lifeListBean=lifeParseBean;
                    //更新头部数据
                    view.updateAdaterBean(lifeListBean);
                    //清除旧数据
                    if("0".equals(lastTime)||refreshing){
                        memoryList.clear();
                    }
                        
                    // While delete is on, this response turns the switch off and still adds its
                    // rows.
                    if (deleteEnabled) {
                        setDeleteEnabled(false);
                    }
                    if (lifeParseBean.list != null && lifeParseBean.list.size() > 0) {
                        view.showEmptyView(false);
                        BabyMemoryBean itemDatas = null;
                        int size = lifeParseBean.list.size();
                        for (int i = 0; i < size; i++) {
                            LifeListParseBean.LifeListItem itemData = lifeParseBean.list.get(i);
                            // One BabyMemoryBean is made per image, so an entry with three images
                            // yields three rows that share that entry's text.
                            int imageCount = itemData.list.size();
                            for (int j = 0; j < imageCount; j++) {
                                LifeListParseBean.LifeListItemImage itemImage = itemData.list.get(j);
                                itemDatas = new BabyMemoryBean(itemData);
                                itemDatas.setInfo(itemImage);
                                itemDatas.rtext = resolveDisplayText(itemData.rtext, null);
                                memoryList.add(itemDatas);
                            }
                        }
                        // The cursor moves to the last entry of this page, so the next non-refresh
                        // load starts after it.
                        lastTime = lifeParseBean.list.get(size - 1).rtime;
                        view.adjustHeaderView();
                    }else if(lifeParseBean.list==null){
                        view.judgeLoadMore();
                    }

                    // The whole memoryList decides emptiness, not this page, so an empty later
                    // page keeps the earlier rows visible.
                    if(memoryList.size()==0){
                        view.showEmptyView(true);
                        //关闭刷新，加载的功能，列表出现“数据为空”的提示语
                        view.setPullLoadEnable(false);
                        view.setPullLoadEnable(false, false);
                    }else{
                        /***************************
                         * 重置listview的可滚动状态
                         */
                        boolean noMoreData = (lifeParseBean.list != null && (lifeParseBean.list == null || lifeParseBean.list.size() != 0)) ? false : true;
                        if (noMoreData) {
                            view.setNoMoreDataStatus();
                            view.setPullLoadEnable(false, true);
                        }
                        else {
                            view.setPullLoadEnable(true, true);
                        }
                    }
                    
                    // 刷新列表
                    view.refreshList(lifeParseBean,memoryList);
                    
                    // 停止刷新｜重置上拉加载状态 （隐藏loading）
                    view.stopLoadMore();
                    view.stopRefresh();
                    break ;
            }
            
        }
    }
    
    /**
     * Text that is empty or fully matches the publish_memory_format pattern is replaced by a
     * default string. Since the only call passes udefaultStr as null, the result is
     * babymemory_defaulttext1. Any other text is returned as is.
     */
    private String resolveDisplayText(String str, String udefaultStr) {
        String publish_memory_format = activity.getString(R.string.publish_memory_format);
        if (TextUtils.isEmpty(str) || Pattern.matches(publish_memory_format, str)) {
            if (!TextUtils.isEmpty(udefaultStr))
                str = String.format(activity.getString(R.string.babymemory_defaulttext2), udefaultStr);
            else
                str = activity.getString(R.string.babymemory_defaulttext1);
        }
        return str;
    }
}
