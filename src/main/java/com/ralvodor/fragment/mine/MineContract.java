/*
 * Declares what the Mine tab's page, presenter and data source exchange. The page receives user
 * details and course lists, and the presenter answers taps and loads. The model makes member-info
 * and paged course requests that report back through callbacks.
 */
package com.ralvodor.fragment.mine;

import com.ralvodor.bean.CourseInfo;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.RequestCallback;

import java.util.List;

/**
 * The "Mine" tab: what the page shows (View2), what it asks for (Presenter) and where the data
 * comes from (Model).
 */
public interface MineContract {

    interface View2 {
        void showUserInfo(String name, String photo, String credit);

        void showCourses(List<CourseInfo> data, boolean hasMore);

        void appendCourses(List<CourseInfo> data, boolean hasMore);
    }

    interface Presenter {
        void openUserSetting();

        void openDiscovery();

        void openBeiliaoPoint();

        void openCustomerService();

        void openHelpCenter();

        void openCourseApply();

        void refreshMemberInfo();

        void loadMemberInfoIfNeeded();

        void loadData();

        void release();
    }

    interface Model {
        void requestMemberInfo(String target, HttpCallback callback);

        /**
         * Courses are requested by page number and page size, and the result returns through the
         * callback as an Object[].
         */
        void requestCourses(int pageNo, int pageSize, RequestCallback<Object[]> callback);
    }
}
