/*
 * Supplies the teacher-side data model for the group-member selection screen by overriding
 * injectModel with an anonymous SelectGroupMemberModel. Each fetch method builds its request,
 * sends it through HttpClient, ChatUserCache, EmployeeListModelImpl or UploadManager2, parses the
 * raw JSON with GsonUtil, and maps the result into KindergartenItem or SelectGroupMemberViewBean
 * rows for the caller's RequestCallback. Where an error path exists, it calls onError with code -1
 * and either the raw response body or the exception text. fetchClassList is the exception: it
 * passes the caller's HttpCallback straight to the request, so the caller parses the response. The
 * model keeps no state between calls.
 */
package com.ralvodor.teacher.newteacher.selectgroupmember;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.homepage.contacts.ChatUserCache;
import com.ralvodor.homepage.contacts.item.KindergartenItem;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.module.contact.employeelist.EmployeeListModelImpl;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberModel;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.kidclass.ClassParentsBean;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：{@link SelectGroupMemberTeacherActivity}
 * 描述：老师端
 */
public class SelectGroupMemberTeacherActivity extends SelectGroupMemberActivity {
    /**
     * Called by the base activity to get its data source, so every screen action listed below uses
     * the teacher endpoints.
     */
    @Override
    public SelectGroupMemberModel injectModel() {
        return new SelectGroupMemberModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void fetchKindergartenList(boolean cacheable, final com.ralvodor.sharelibrary.base.RequestCallback<List> callback) {
                final RequestParams requestParams = new RequestParams();
                requestParams.setLoadCache(cacheable);
                // The endpoint is named by a string resource id rather than a literal path.
                HttpClient.getInstance().request(R.string.bm_contact_kindergarten_list, requestParams, new HttpCallback2() {
                    @Override
                    public void onSuccess(int statusCode, String rawJsonData) {
                        // A null parse or an unsuccessful response is reported through onError,
                        // as is a failed request.
                        ContactsParseBean parseBean = GsonUtil.fromJson(rawJsonData, ContactsParseBean.class);
                        if (parseBean != null && parseBean.isSuccess()) {
                            // The list is raw because the callback is typed RequestCallback<List>;
                            // it holds KindergartenItem rows.
                            List items = new ArrayList<>();
                            int index = 0;
                            for (ContactsParseBean.KindergartensBean kindergarten : parseBean.kindergartens) {
                                // Every kindergarten is marked manageable and gets ismanager set
                                // to -1 before it is wrapped, whatever the server sent.
                                kindergarten.enableManage = true;
                                kindergarten.ismanager = -1;
                                KindergartenItem item = new KindergartenItem(kindergarten);
                                // Only the first item gets setShowLine(false); for three
                                // kindergartens the flags run false, true, true.
                                items.add(item.setShowLine(index != 0));

                                index++;
                            }
                            callback.onSuccess(items);
                        } else {
                            callback.onError(-1, rawJsonData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        // Transport failures discard the status code and pass the exception's
                        // toString as the message.
                        callback.onError(-1, error.toString());
                    }
                });
            }

            @Override
            public void fetchClassList(int kindergartenId, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setLoadCache(true);
                requestParams.addParamValue("kindergartenid", kindergartenId);
                HttpClient.getInstance().request(R.string.bm_teacher_checkin_class_list, requestParams, callback);
            }

            @Override
            public void fetchContactList(final com.ralvodor.sharelibrary.base.RequestCallback callback) {
                // Chat users come from ChatUserCache using this activity as context. Only a loaded
                // callback exists here, so this method has no error path.
                ChatUserCache.getInstance().fetchChatUsers(SelectGroupMemberTeacherActivity.this, new ChatUserCache.ChatUsersCallback() {
                    @Override
                    public void onChatUsersLoaded(List<ChatUser> list) {
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                });
            }

            @Override
            public void fetchClassMemberList(final int chatType, final int clientId, final com.ralvodor.sharelibrary.base.RequestCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setLoadCache(true);
                // The clientid parameter is fixed at 1, and the method's clientId argument is sent
                // as "checkinid".
                requestParams.addParamValue("clientid", 1);
                requestParams.addParamValue("checkinid", clientId);
                HttpClient.getInstance().request(R.string.teacher_checkin_class_parents, requestParams, new HttpCallback2() {
                    @Override
                    public void onSuccess(int statusCode, String rawJsonData) {
                        // With no callback the response is dropped before parsing, so no work is
                        // done for a caller that will not listen.
                        if (callback == null) {
                            return;
                        }
                        ClassParentsBean classParentsBean = (ClassParentsBean) GsonUtil.fromJson(rawJsonData, ClassParentsBean.class);
                        // An unparseable body is reported through onError, as is a failed request.
                        if (classParentsBean == null) {
                            callback.onError(-1, rawJsonData);
                            return;
                        }
                        List<ClassParentsBean.ParentsBean> parents = classParentsBean.parents;
                        // A null parents list is reported through onError too, while an empty one
                        // yields an empty success list.
                        if (parents != null) {
                            List<SelectGroupMemberViewBean> mVitems = new ArrayList<>();
                            for (ClassParentsBean.ParentsBean parentsBean : parents) {
                                SelectGroupMemberViewBean mVitem = new SelectGroupMemberViewBean();
                                // The numeric memberid is turned into a string id, for example
                                // 1024 becomes "1024". checked is false, so every row starts
                                // unselected.
                                mVitem.id = String.valueOf(parentsBean.memberid);
                                mVitem.imid = parentsBean.imid;
                                mVitem.nick = parentsBean.nick;
                                mVitem.photo = parentsBean.photo;
                                mVitem.checked = false;
                                mVitems.add(mVitem);
                            }
                            callback.onSuccess(mVitems);
                        } else {
                            callback.onError(-1, rawJsonData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        if (callback != null) {
                            callback.onError(-1, error.toString());
                        }
                    }
                });
            }

            @Override
            public void fetchEmployeeList(boolean isClearCache, int enterpriseId, final com.ralvodor.sharelibrary.base.RequestCallback callback) {
                // A new EmployeeListModelImpl is made for each call, and isClearCache and
                // enterpriseId are passed on to it unchanged.
                EmployeeListModelImpl employeeListModel = new EmployeeListModelImpl();
                employeeListModel.fetchEmployeeList(isClearCache, enterpriseId, new HttpCallback2() {
                    @Override
                    public void onSuccess(int statusCode, String rawJsonData) {
                        EmployeeListBean employeeListBean = GsonUtil.fromJson(rawJsonData, EmployeeListBean.class);
                        // As with kindergartens, a failed parse or response is reported through
                        // onError; staff must be non-null once success is reported.
                        if (employeeListBean != null && employeeListBean.isSuccess()) {
                            List<EmployeeListBean.EmployeeItemBean> staff = employeeListBean.staff;
                            List<SelectGroupMemberViewBean> mVitems = new ArrayList<>();
                            for (EmployeeListBean.EmployeeItemBean employeeItemBean : staff) {
                                SelectGroupMemberViewBean mVitem = new SelectGroupMemberViewBean();
                                mVitem.id = String.valueOf(employeeItemBean.memberid);
                                mVitem.imid = employeeItemBean.imid;
                                // Staff rows take their nick from the employee's name field, while
                                // parent rows use the parent's nick field.
                                mVitem.nick = employeeItemBean.name;
                                mVitem.photo = employeeItemBean.photo;
                                mVitem.checked = false;
                                mVitems.add(mVitem);

                            }

                            callback.onSuccess(mVitems);
                        } else {
                            callback.onError(-1, rawJsonData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        callback.onError(-1, error.toString());
                    }
                });
            }

            @Override
            public void fetchAvatarUrl(String photo, final com.ralvodor.sharelibrary.base.RequestCallback<String> callback) {
                // Uploads the photo through uploadMode1. Progress values are forwarded to
                // callback.onProgress as they arrive, and the uploaded imageurl is returned as the
                // avatar URL.
                UploadManager2.getInstance().uploadMode1(photo, new UploadManager2.UploadCallback() {
                    @Override
                    public void onUploaded(UploadImageParseBean parseBean) {
                        if (parseBean != null) {
                            AppLogger.logWarn(parseBean.toString());
                            callback.onSuccess(parseBean.imageurl);
                        }
                    }

                    @Override
                    public void onFailed(Exception error) {
                        callback.onError(-1, error.toString());
                    }
                }, new UploadManager2.ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        callback.onProgress(progress);
                    }
                });
            }

        };
    }
}
