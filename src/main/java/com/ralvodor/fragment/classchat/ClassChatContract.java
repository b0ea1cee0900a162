package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;

/**
 * 功能描述：课堂互动的MVP接口
 */
public interface ClassChatContract {

    /**
     * View side of the classroom timeline screen; the presenters call it to show data, errors and
     * navigation.
     */
    interface ClassChatView {

        /***显示管理菜单*/
        void showManagerMenu();


        /**
         * 设置空数据
         */
        void setEmptyView();

        /**
         * 移除空数据
         */
        void removeEmptyView();

        /**
         * 加载失败
         */
        void showOnFailView();

        /**
         * 设置头部View信息
         */
        boolean setTimelineHomeHeader(KindergartenStyleBean bean, boolean cleardata);

        /***
         * 设置时间轴类型信息成功数据
         */
        void responseClassTimelineStyle(TimelineListV2ParseBean parseBean);

        /**
         * 设置Banner广告数据
         *
         * @param parseBean 广告数据
         */
        void setBannerData(TeacherBannersParseBean parseBean);


        /**
         * 刷新adapter
         */
        void notifyDataSetChanged();

        /**
         * 重置列表
         */
        void listViewReset();

        /**
         * 成功返回时间轴数据
         */
        void responseClassTimeLineList(TimelineFeedParseBean parseBean);

        /**
         * 成功返回老版本时间轴数据
         */
        void responseKindergartenAllData(TimelineListV2ParseBean parseBean);

        /**
         * 请求失败
         */
        void responseError(BasisBean parseBean);

        /**
         * 获取动态点赞数据
         */
        void responseLikeData(TimelineLikeParseBean parseBean);


        /**
         * 动态详情同步Web端
         */
        void responseSyncTimelineWeb(BaseBean parseBean);

        /**
         * 同步Web端取消成功
         */
        void responseSyncWebCancelSuccess(BaseBean parseBean);

        /**
         * 动态详情-回复成功
         */
        void responseTimelineReView();

        /**
         * 删除评论
         */
        void responseDeleteReply();

        /**
         * 显示删除评论的菜单
         */
        void showDeleteReplyMenu();

        /**
         * 显示删除评论的菜单WEB
         */
        void showDeleteReplyMenuWeb();

        /**
         * 功能描述：toast返回错误信息
         */
        void toastError(int errorId);

        /**
         * 跳转用户信息
         */
        void jumpToUserData(Intent intent);

        /**
         * 跳转课堂互动详情
         */
        void jumpToClassChatDetail(Intent intent);

        /**
         * 跳转到回复
         */
        void clickToReplyItem(Intent intent);
    }

    /**
     * Presenter for the timeline list; list events and network results pass through it to the
     * view.
     */
    interface ClassChatListPresenter {

        void init();

        /**
         * 设置时间轴类型
         */
        void showToastError(int type);

        /**
         * 广告条数据返回
         */
        void onBannerLoaded(TeacherBannersParseBean bean);

        /**
         * 跳转回复
         */
        void jumpToReply(String logid, String status, String logname, String otherid, ClassChatItemDataBean.ReplyData data);

        /**
         * 获取动态点赞数据
         */
        void onLikeResponse(TimelineLikeParseBean bean);

        /**
         * 动态详情同步Web端取消
         */
        void onSyncCancelled(BaseBean parseBean);

        /**
         * 动态详情同步Web端成功
         */
        void onSyncSuccess(BaseBean parseBean);

        /***
         * 加载错误信息
         */
        void showResponseError(BasisBean bean);


        /**
         * isRecomm and cookie are passed through as given; their meaning is set by the
         * implementation.
         */
        void requestLog(boolean isRecomm, String cookie);

        /**
         * 时间轴详情列表接口
         *
         * @param page        页数
         * @param pagecontent 每页显示多少条记录
         */
        void requestPage(int page, int pagecontent);

        /**
         * 请求下一页
         *
         * @param page        页数
         * @param pagecontent 每页显示多少条记录
         */
        void requestNextPage(int page, int pagecontent);

        /**
         * @param page        页数
         * @param pagecontent 每页显示多少条记录
         */
        void requestCheckinPage(int page, int pagecontent, int type);


        /**
         * 通过内容查询时间轴
         *
         * @param page        页码
         * @param pagecontent 每页多少条
         */

        void requestByIds(String page, String pagecontent);

        /**
         * 显示时间轴列表
         *
         * @param page        页数（后台采取分页加载机制）
         * @param pagecontent 每页显示多少条记录
         */
        void requestTimelineCheckin(boolean ext, int page, int pagecontent, String expressionType);

        /**
         * 时间轴网络请求
         *
         * @param isExt    是否是加载更多
         * @param page     页数（后台采取分页加载机制）
         * @param pagesize 每页显示多少条
         */
        void requestTimelineWithFilter(boolean isExt, int page, int pagesize, int checkinid, String expressionid);

        /**
         * 时间轴删除后的网络请求
         *
         * @param type        类型id
         * @param page        页数（后台采取分页加载机制）
         * @param pagecontent 每页拉取多少条记录
         */
        void requestTimelinePage(int type, int page, int pagecontent);

        /**
         * 显示动态的操作菜单
         */
        void onMoreMenuClicked(Context context, ClassChatItemDataBean bean, int position);

        /**
         * 单击列表
         */
        void onItemClicked(ClassChatListBean bean);

        /**
         * 长按列表
         */
        void onItemLongClicked(ClassChatListBean bean);

        /**
         * 打开用户信息
         *
         * @param bean 数据
         */
        void openUserData(ClassChatListBean bean);

        /**
         * 功能描述：点赞
         */
        void onLikeClicked(ClassChatItemDataBean bean);

        /**
         * 打开聊天详情
         *
         * @param bean 时间轴数据
         */
        void openChatDetailWithArgs(ClassChatListBean bean, Object... args);

        /**
         * 请求详情
         */
        void requestChatDetail(String timelineId);

        /**
         * 删除时间轴
         */
        void deleteTimeline(String timelineId);

        /**
         * groupId and sign go to the implementation unchanged.
         */
        void onCheckinAction(String groupId, String sign);

        /**
         * 功能描述：回复
         */
        void onReplyClicked(ClassChatItemDataBean bean);

        void onInsuranceClicked(ClassChatListBean bean);

        /**
         * cells is the row's view helper, which lets the toggle redraw that row.
         */
        void onInsuranceToggle(ViewHelper cells, ClassChatListBean bean);

        /**
         * 功能描述：点击回复
         */
        void onReplyItemAction(ClassChatItemDataBean groupData, ClassChatItemDataBean.ReplyData item, int groupPosition);

        /**
         * 功能描述：展开折叠
         */
        void requestTimelineByRange(int timelineSpecListIndex, int timelineSpecDetailIndex);


        /**
         * @param currentOrder 排序
         * @param order_by     排序方式
         */
        void requestTimelineSort(int currentOrder, int order_by);

        /**
         * otherid is an int here, while jumpToReply takes it as a String.
         */
        void requestKindergartenData(String type, String cls_name, int otherid);

        /**
         * 班级圈点击事件
         */
        boolean handleFeedItemClick(ClassChatListBean eventBean);


        /**
         * List rows call these for the more button and after a delete.
         */
        void onItemMoreClicked(ClassChatListBean bean);

        void onItemDeleted(ClassChatListBean bean);

        void resetListView();

        void onRefresh();

        void onLoadMore();

        void onResume();

        void onStop();

        /**
         * Both result methods take the same arguments; their split of work is left to the
         * implementation.
         */
        void onActivityResultCallback(int requestCode, Intent data);

        void onActivityResultReceived(int requestCode, Intent data);

        /**
         * 全部老版本时间轴数据
         */
        void onKindergartenAllData(TimelineListV2ParseBean bean);

        /**
         * 时间轴类型信息数据
         */
        void onTimelineStyleResponse(TimelineListV2ParseBean bean);

        /**
         * 时间轴数据
         *
         * @param bean 返回的对象
         */
        void onTimeLineListResponse(TimelineFeedParseBean bean);

        /***
         * 班级圈事件处理
         *
         * @param bean 事件源
         * @param listView 列表
         */
        void onTimelineFeedLoaded(TimelineFeedParseBean bean, XExpandableListView listView);

        /**
         * 老版本时间轴数据
         */
        void onTimelineListV2Loaded(TimelineListV2ParseBean bean, XExpandableListView listView, boolean showView);

    }

    /**
     * Presenter for the screen that hosts the timeline; it routes activity results and loads data
     * by school, class and type.
     */
    interface ClassChatPresenter {
        /**
         * 处理内部的代理
         *
         * @param data Intent
         */
        void onDetailResult(Context cxt, int requestCode, Intent data);

        /**
         * 分发页面返回结果
         */
        void onReplyResult(Context cxt, int requestCode, Intent data);

        /**
         * 功能描述：加载时间轴聊天数据
         */
        void requestBanners();


        void requestCloseFeed();

        /***
         * 跳转用户数据返回
         *
         * @param context 上下文
         * @param isParent 是否是家长
         * @param userId 用户数据ID
         */
        void toggleTimelineWebSync(Context context, boolean isParent, String userId, String fromPage);

        /***
         * 跳转详情
         *
         * @param context 上下文
         * @param type 数据类型
         * @param position 位置
         * @param timelineId 时间轴ID
         */
        void requestTimelineReview(Context context, String type, String timelineId, int position);

        /***
         * 打开班级聊天
         *
         * @param context 上下文
         * @param cls_id 班级ID
         * @param cls_name 班级名称
         */
        void requestSyncTimelineWeb(Context context, boolean isKindergarten, String cls_id, String cls_name);

        /**
         * 跳转详情
         *
         * @param context 上下文
         * @param type 数据类型
         * @param timelineId 时间轴ID
         */
        void requestDeleteReply(Context context, String type, String timelineId);

        /**
         * Loads either school-wide or class data depending on isKindergarten; deptId and type pick
         * the scope.
         */
        void requestKindergartenTimelines(boolean isKindergarten, int schoolId, String schoolName, int schoolType, int deptId, String type);

        /***
         * 加载更多数据
         *
         * @param type 数据类型
         * @param schoolId 学校ID
         * @param schoolType 学校类型
         * @param deptId 班级ID
         */
        void requestKindergartenExcludes(String type, int schoolId, int schoolType, String deptId);

        /***
         * 使用type加载数据
         *
         * @param dataType 时间轴类型
         * @param schoolId 学校ID
         * @param schoolType 学校类型
         * @param deptId 班级ID
         */
        void requestKindergartenStyles(String dataType, int schoolId, int schoolType, String deptId);

        /***
         * 加载更多
         *
         * @param type 时间轴类型
         * @param schoolId 学校ID
         * @param schoolType 学校类型
         * @param deptId 班级ID
         */
        void requestExcludedTimelines(String type, int schoolId, int schoolType, String deptId);

        /***
         * 加载更多数据
         *
         * @param type 时间轴类型
         * @param schoolId 学校ID
         * @param deptId 班级ID
         */
        void requestClassTimelines(String type, int count, int schoolId, int deptId);

        /***
         * 加载更多数据
         *
         * @param type 时间轴类型
         * @param schoolId 学校ID
         * @param schoolType 学校类型
         */
        void requestClassStyleTimelines(String type, int schoolId, int schoolType, int timeline, String s);

        /**
         * isExt marks a load-more call; cls_id and classid are separate arguments that name the
         * class in two forms.
         */
        void requestTimelineFeed(boolean isExt, String cls_id, int classid,int otherid, String timelineId, String type);

        /***
         * 移除时间轴
         *
         * @param id 删除的时间轴数据
         */
        void requestAdClick(String id);

        /***
         * 发起请求
         *
         * @param listener 请求回调
         */
        void requestTvLiveSdk(String timelineId, HttpCallback listener);

        /***
         * 时间轴操作后的回调
         */
        void reportAdClick(String timelineId);

        /**
         * The two Strings are sent as the checkinid and day request parameters.
         */
        void requestClassTimelineDay(String cid, String day);


        void requestTimelineLike(String cid, String likeId, String checkinId);

        void requestCloseBanner();

        /**
         * checkinid is a String here but an int in requestTimelineWithFilter.
         */
        void requestInformationMonitor(String checkinid, int page, int pagecontent);
    }
}
