/*
 * Builds the HTTP requests behind the mine page. Member info is sent with the caller's callback
 * unchanged, while the course list response is parsed here into CourseInfo items before the caller
 * is told. Course results reach the presenter through RequestCallback as an Object array, so the
 * presenter must know the array's layout.
 */
package com.ralvodor.fragment.mine;

import com.ralvodor.bean.CourseBean;
import com.ralvodor.bean.CourseInfo;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MineModel implements MineContract.Model {

    @Override
    public void requestMemberInfo(String target, HttpCallback callback) {
        // mTargetId carries the id of the member to load; the raw response string goes to the
        // callback for the caller to parse.
        RequestParams params = new RequestParams(true);
        params.addParam("mTargetId", target);
        HttpClient.getInstance().request(R.string.teacher_memberinfo, params, callback);
    }

    @Override
    public void requestCourses(final int pageNo, final int pageSize, final RequestCallback<Object[]> callback) {
        RequestParams params = new RequestParams(false);
        params.addParamValue("pageNo",pageNo);
        params.addParamValue("pageSize",pageSize);
        HttpClient.getInstance().request(R.string.teacher_course, params, new HttpCallback2(){
            @Override
            public void onSuccess(int i, String s) {
                // An unparsable body or an unsuccessful result is routed to onFailure, so the
                // caller sees onError(-1, "") for both transport and server failures.
                CourseBean parseBean = GsonUtil.fromJson(s,CourseBean.class);
                if(parseBean != null && parseBean.isSuccess()){
                    CourseBean.DataBean data = parseBean.data;
                    List<CourseBean.DataBean.CourseListBean> courseList = data.courseList;

                    List<CourseInfo> courses = new ArrayList<>();
                    // A null or empty course list yields an empty list, not null.
                    if(courseList != null && !courseList.isEmpty()){
                        for(CourseBean.DataBean.CourseListBean bean: courseList){
                            courses.add(new CourseInfo(bean.cover,bean.name,bean.link));
                        }
                    }

                    if(callback != null){
                        // Index 0 holds the apply link and index 1 the course list; MinePresenter
                        // reads them in that order.
                        callback.onSuccess(new Object[]{data.helpApply,courses});
                    }
                }else{
                    onFailure(-1,null);
                }
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                if(callback != null){
                    callback.onError(-1,"");
                }
            }
        });
    }
}
