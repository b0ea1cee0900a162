/*
 * Loads teacher, parent and GLT contact lists from the server, keeps each successful raw JSON
 * response in an in-memory cache, and turns the members into ChatUser records. A load method
 * checks the cache first and calls the matching fetch method on a miss; the fetch stores the JSON
 * only when it parses as a successful response with a list. Both paths go through a parse step
 * into loadChatUsers. There, a background thread inserts or updates each member in the current
 * user's chat user table and sorts the result, and the callback then fires on the main thread.
 * Every step checks for a null callback before calling it.
 */
package com.ralvodor.module.contact.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.contacts.ContactsMemberListBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

public class ContactsRepository {
    private static final String KEY_SEPARATOR = "_";
    /**
     * Keyed by list type plus ids, for example "TEACHER_12_5" for kindergarten 12 and class 5; a
     * null id becomes "null" in the key through string concatenation. The cache lives only as long
     * as this repository object.
     */
    private Map<String, String> cache = new HashMap<>();


    /**
     * A cache hit is parsed and delivered without a network call; a miss falls through to
     * fetchTeachers and logs an error.
     */
    public void loadTeachers(final Context context, final String kindergartenId, final String classId, final
    RequestCallback<List<ChatUser>> callback) {
        String cachedTeachers = cache.get("TEACHER" + KEY_SEPARATOR + kindergartenId + KEY_SEPARATOR + classId);
        if (!TextUtils.isEmpty(cachedTeachers)) {
            parseMemberList(context, cachedTeachers, callback);
        } else {
            this.fetchTeachers(context, kindergartenId, classId, callback);
            AppLogger.logError("无法命中缓存，异常!!!");
        }

    }

    /**
     * Always makes a network call, so this can be used to refresh past the cache.
     */
    public void fetchTeachers(final Context context, final String kindergartenId, final String classId, final
    RequestCallback<List<ChatUser>> callback) {
        RequestParams params = new RequestParams();
        params.setAllowDnspod(true);
        params.addParam("kid", kindergartenId);
        params.addParam("classid", classId);
        HttpClient.getInstance().request(R.string.contacts_teacher_list, params, new HttpCallback2() {

            @Override
            public void onSuccess(int httpCode, String o) {
                ContactsMemberListBean bean = (ContactsMemberListBean) GsonUtil.fromJson2(o, ContactsMemberListBean.class);
                // The response is cached only if it parses as successful with a member list, so
                // failed responses are fetched again next time.
                if (bean != null && bean.isSuccess() && bean.memberList != null) {
                    cache.put("TEACHER" + KEY_SEPARATOR + kindergartenId + KEY_SEPARATOR + classId, o);
                }
                // Runs even when the response was not cached, so a bad response reaches the
                // callback as onError(-1, "") from parseMemberList.
                parseMemberList(context, o, callback);
            }

            @Override
            public void onFailure(int httpCode, Throwable throwable) {
                // Network failures pass the HTTP code and the throwable's string form; throwable
                // null becomes "null" through String.valueOf.
                if (callback != null) {
                    callback.onError(httpCode, String.valueOf(throwable));
                }
            }
        });
    }

    /**
     * Same cache-then-fetch flow as loadTeachers, under the PARENT key prefix.
     */
    public void loadParents(final Context context, final String kindergartenId, final String classId, final
    RequestCallback<List<ChatUser>> callback) {
        String cachedParents = cache.get("PARENT" + KEY_SEPARATOR + kindergartenId + KEY_SEPARATOR + classId);
        if (!TextUtils.isEmpty(cachedParents)) {
            parseMemberList(context, cachedParents, callback);
        } else {
            this.fetchParents(context, kindergartenId, classId, callback);
            AppLogger.logError("无法命中缓存，异常!!!");
        }
    }

    /**
     * Same request shape as fetchTeachers with the parent list endpoint; the cache entry is
     * written only for a successful response with a member list.
     */
    public void fetchParents(final Context context, final String kindergartenId, final String classId, final
    RequestCallback<List<ChatUser>> callback) {
        RequestParams params = new RequestParams();
        params.setAllowDnspod(true);
        params.addParam("kid", kindergartenId);
        params.addParam("classid", classId);
        HttpClient.getInstance().request(R.string.contacts_parent_list, params, new HttpCallback2() {

            @Override
            public void onSuccess(int httpCode, String o) {
                ContactsMemberListBean bean = (ContactsMemberListBean) GsonUtil.fromJson2(o, ContactsMemberListBean.class);
                if (bean != null && bean.isSuccess() && bean.memberList != null) {
                    cache.put("PARENT" + KEY_SEPARATOR + kindergartenId + KEY_SEPARATOR + classId, o);
                }
                parseMemberList(context, o, callback);
            }

            @Override
            public void onFailure(int httpCode, Throwable throwable) {
                if (callback != null) {
                    callback.onError(httpCode, String.valueOf(throwable));
                }
            }
        });
    }

    /**
     * The GLT list has one cache entry that does not depend on kindergarten or class, so every
     * caller shares it.
     */
    public void loadGlts(final Context context, final RequestCallback<List<ChatUser>> callback) {
        String cachedGlts = cache.get("");
        if (!TextUtils.isEmpty(cachedGlts)) {
            parseGltList(context, cachedGlts, callback);
        } else {
            this.fetchGlts(context, callback);
            AppLogger.logError("无法命中缓存，异常!!!");
        }
    }

    public void fetchGlts(final Context context, final RequestCallback<List<ChatUser>> callback) {
        // Sends no kindergarten or class parameters, which matches the single shared cache entry.
        RequestParams params = new RequestParams(true);
        HttpClient.getInstance().request(R.string.contacts_teacher_user_glt_list, params, new HttpCallback2() {

            @Override
            public void onSuccess(int httpCode, String o) {
                TeacherGltListParseBean bean = GsonUtil.fromJson(o, TeacherGltListParseBean.class);
                if (bean != null && bean.isSuccess() && bean.glt_list != null) {
                    cache.put("", o);
                }
                parseGltList(context, o, callback);
            }

            @Override
            public void onFailure(int httpCode, Throwable throwable) {
                if (callback != null) {
                    callback.onError(httpCode, String.valueOf(throwable));
                }
            }
        });
    }

    /**
     * Parses JSON from either the cache or the network; a null bean, an unsuccessful result or a
     * missing member list all end in onError(-1, "").
     */
    private void parseMemberList(Context context, String json, final RequestCallback<List<ChatUser>> callback) {
        ContactsMemberListBean bean = (ContactsMemberListBean) GsonUtil.fromJson2(json, ContactsMemberListBean.class);
        if (bean != null && bean.isSuccess() && bean.memberList != null) {
            this.loadChatUsers(context, bean.memberList, callback);
        } else {
            if (callback != null) {
                callback.onError(-1, "");
            }
        }
    }

    /**
     * Converts each GLT item into a MemberBean so GLT contacts can follow the same save and sort
     * path as teachers and parents. The name goes into nick and the id into memberid; no mobile is
     * set.
     */
    private void parseGltList(Context context, String json, final RequestCallback<List<ChatUser>> callback) {
        TeacherGltListParseBean bean = GsonUtil.fromJson(json, TeacherGltListParseBean.class);
        if (bean != null && bean.isSuccess() && bean.glt_list != null) {
            List<TeacherGltListParseBean.GltListBean> list = bean.glt_list;
            List<ContactsMemberListBean.MemberBean> memberList = new ArrayList();
            for (TeacherGltListParseBean.GltListBean gltListBean : list) {
                ContactsMemberListBean.MemberBean memberBean = new ContactsMemberListBean.MemberBean();
                memberBean.nick = gltListBean.getName();
                memberBean.imid = gltListBean.getImid();
                memberBean.photo = gltListBean.getPhoto();
                memberBean.memberid = gltListBean.getId();
                memberList.add(memberBean);
            }
            this.loadChatUsers(context, memberList, callback);
        } else {
            if (callback != null) {
                callback.onError(-1, "");
            }
        }
    }

    /**
     * Moves the database work off the main thread and delivers results back on it, so callbacks
     * can touch views directly.
     */
    private void loadChatUsers(final Context context, final List<ContactsMemberListBean.MemberBean> list, final
    RequestCallback<List<ChatUser>> callback) {

        Observable.just(list)
                .map(new Func1<List<ContactsMemberListBean.MemberBean>, List<ChatUser>>() {

                    @Override
                    public List<ChatUser> call(List<ContactsMemberListBean.MemberBean> memberBeans) {
                        List<ChatUser> users = saveChatUsers(context, list);
                        // Sorts in place using ChatUser's own natural ordering.
                        Collections.sort(users);
                        return users;
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ChatUser>>() {

                    @Override
                    public void onCompleted() {

                    }

                    // An exception thrown while saving or sorting arrives here, on the main
                    // thread, as onError(-1, message).
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(-1, String.valueOf(e));
                        }
                    }

                    @Override
                    public void onNext(List<ChatUser> users) {
                        if (callback != null) {
                            callback.onSuccess(users);
                        }
                    }
                });
    }

    /**
     * For each member, looks up the local record by member id; a new member is inserted, and an
     * existing one has nick, photo, phone and IM id overwritten before updateContactFlag is
     * called.
     */
    private List<ChatUser> saveChatUsers(Context context, List<ContactsMemberListBean.MemberBean> list) {
        List<ChatUser> users = new ArrayList<>();
        ChatUserTable chatUserTable = UserDbHelper.openForCurrentUser(context);
        // If no table can be opened for the current user, this returns an empty list, which the
        // caller reports as success.
        if (chatUserTable != null) {
            for (ContactsMemberListBean.MemberBean bean : list) {
                ChatUser chatUser;
                // The member id is stored as a String user id; for example, member 42 is looked up
                // as "42".
                String userId = String.valueOf(bean.memberid);
                chatUser = chatUserTable.findUserByUserId(userId);
                if (chatUser == null) {
                    chatUser = new ChatUser();
                    chatUser.setNick(bean.nick);
                    chatUser.setPhoto(bean.photo);
                    chatUser.setPhoneNum(bean.mobile);
                    chatUser.setUserId(userId);
                    chatUser.setHuanxinId(bean.imid);
                    chatUserTable.saveUser(chatUser);
                } else {
                    // The user id is not reset here, because the record was found by that same id.
                    chatUser.setNick(bean.nick);
                    chatUser.setPhoto(bean.photo);
                    chatUser.setPhoneNum(bean.mobile);
                    chatUser.setHuanxinId(bean.imid);
                    chatUserTable.updateContactFlag(chatUser);
                }
                users.add(chatUser);
            }
        }
        return users;
    }


    /**
     * Gson target for the GLT list response; glt_list matches the JSON field by name, and the
     * success check comes from BaseBean.
     */
    public class TeacherGltListParseBean extends BaseBean {

        private List<GltListBean> glt_list;

        public List<GltListBean> getGlt_list() {
            return glt_list;
        }

        public void setGlt_list(List<GltListBean> glt_list) {
            this.glt_list = glt_list;
        }

        /**
         * One GLT entry; parseGltList copies its id into memberid and its imid into the chat
         * user's IM id.
         */
        public class GltListBean implements Serializable {
            private String name;
            private String photo;
            private int id;
            private String imid;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImid() {
                return imid;
            }

            public void setImid(String imid) {
                this.imid = imid;
            }
        }
    }
}
