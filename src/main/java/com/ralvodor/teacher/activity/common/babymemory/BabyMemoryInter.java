/*
 * Declares the contract for a paged memory-album screen: a presenter that loads and edits the
 * list, a view it drives, and a single HTTP call. The presenter fetches pages through
 * BabyMemoryHttpApi and pushes list data, paging switches and empty state into BabyMemoryView. The
 * delete switch is stored under a preferences key defined here.
 */
package com.ralvodor.teacher.activity.common.babymemory;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;

import java.util.ArrayList;

public class BabyMemoryInter{
    
    /**
     * Preferences key under which the presenter persists the delete switch; it is read once at
     * construction and written on every change.
     */
    public static final String KEY_DELETE_ENABLED = "BabyMemoryDelete";
    
    /**
     * The implementation restarts from the first page when loadData runs with isRefresh true or
     * after resetLastTime; other calls continue from the last page cursor.
     */
    public interface IBabyMemoryPresenter{
        /**
         * 获取历史数据
         * 
         * @param showLoading
         *            是否显示加载状态
         * @param isRefresh
         *            是否为刷新
         */
        public void loadData(boolean showLoading,boolean isRefresh);
        
        /**
         * 当前是否在刷新中
         */
        public boolean isRefreshing();
        
        /**
         * 重置分页时间
         */
        public void resetLastTime();
        
        /**
         * 当前列表数据是否为空
         */
        public boolean isEmpty();
        
        /**
         * 切换底部删除列表
         */
        public void setDeleteEnabled(boolean enabled);
        
        /**
         * listItem单个删除动作
         * 
         * @param event
         */
        public void onEvent(MemoryBabyDeleteParseBean event);
        
        /**
         * 返回BabyMemoryAdapter实例
         */
        public BabyMemoryAdapter createAdapter();
    }
    
    /**
     * After each successful page the presenter sets the empty view and paging switches, then calls
     * refreshList, then stops both the refresh and load-more indicators.
     */
    public interface BabyMemoryView{
        /**
         * 刷新数据源
         */
        public void refreshList(LifeListParseBean lifeParseBean,ArrayList<BabyMemoryBean> memoryList);
        
        /**
         * 停止下拉刷新
         */
        public void stopRefresh();
        
        /**
         * 停止上滑加载
         */
        public void stopLoadMore();
        
        /**
         * 显示或关闭"暂无内容"
         */
        public void showEmptyView(boolean show);
        
        /**
         * 获取更多数据
         */
        public void judgeLoadMore();
        
        /**
         * 设置下拉刷新，上拉加载的开关
         * 
         * @param b
         *            刷新开启开关
         * @param b2
         *            加载开启开关
         */
        public void setPullLoadEnable(boolean b,boolean b2);
        
        /**
         * 只设置刷新的开关
         * @param b
         *         刷新开启开关
         */
        public void setPullLoadEnable(boolean b);
        
        /**
         * 设置上拉加载更多底部提示条
         */
        public void setNoMoreDataStatus();
        
        /**
         * 调整HeaderView 高度
         */
        public void adjustHeaderView();
        
        /**
         * 重置空数据视图
         */
        public void resetEmptyView();
        
        /**
         * 更新头部数据
         * 
         * @param lifeListBean
         */
        public void updateAdaterBean(LifeListParseBean lifeListBean);
        
        /**
         * 定点刷新
         */
        public void updateList(ArrayList<BabyMemoryBean> list);
    }
    
    /**
     * The callback receives the request id and the raw JSON, and the presenter uses the id to pick
     * its parsing branch.
     */
    public interface BabyMemoryHttpApi{
        
        void requestLifeList(RequestParams params,HttpCallback callback);
        
    }
    
}
