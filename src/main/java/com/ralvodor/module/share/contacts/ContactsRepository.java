/*
 * Loads three contact lists (teacher, parent and "DUDAO", each from its own request resource) and
 * turns each into a sorted ChatUser list for a RequestCallback. The load* methods first look in an
 * in-memory map of raw response bodies and fall back to the matching fetch* method on a miss. A
 * fetch* method asks the server, stores the body only when it parses successfully, and then parses
 * it again. Both routes end in parseMemberList or parseGltList, which pass MemberBean lists to
 * loadContactsAsync. That method merges the members into the local user table on a new thread and
 * delivers the sorted result on the main thread.
 */
package com.ralvodor.module.share.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;

public class ContactsRepository {

    /**
     * Raw JSON bodies keyed by list type: "TEACHER_" or "PARENT_" plus kindergarten id, SEPARATOR
     * and class id, or the fixed "DUDAO". Entries are never removed, only overwritten by a later
     * successful fetch, and they live only as long as this repository instance.
     */
    private Map<String, String> cache = new HashMap<>();

    /**
     * 获取缓存的数据，如果没有缓存则重新去服务端拉取。
     */
    public void loadTeacherContacts(final Context context, final String kindergartenid, final String classid, final RequestCallback<List<ChatUser>> callback) {

        // Example: kindergartenid "12" and classid "3" give "TEACHER_12_3". This must match the
        // key built in fetchTeacherList, or a load never finds a cached body.
        final String key = "TEACHER_" + kindergartenid + SEPARATOR + classid;

        String data = cache.get(key);
        // A null or empty entry counts as a miss. A hit is parsed again on every call, so each
        // call builds a fresh ChatUser list and runs the database merge again.
        if (!TextUtils.isEmpty(data)) {
            this.parseMemberList(context, data, callback);
        } else {
            this.fetchTeacherList(context, kindergartenid, classid, callback);
            // Logged on every miss, including the first load of a key.
            AppLogger.logError("无法命中缓存，异常!!!");
        }
    }

    /**
     * Always asks the server for the list of one kindergarten and class, sent as "kid" and
     * "classid". The callback gets either the parsed, sorted list or an error.
     */
    public void fetchTeacherList(final Context context, final String kindergartenid, final String classid, final RequestCallback<List<ChatUser>> callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(true);
        params.addParam("kid", kindergartenid);
        params.addParam("classid", classid);

        HttpClient.getInstance().request(com.ralvodor.teacher.R.string.contacts_teacher_list, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String data) {
                // Built from the same captured arguments as in loadTeacherContacts, so the stored
                // body is found by later loads.
                final String key = "TEACHER_" + kindergartenid + SEPARATOR + classid;
                // Only a body that parses into a successful member list is stored, so a bad body
                // is fetched again on the next load.
                ContactsMemberListBean bean = (ContactsMemberListBean) GsonUtil.fromJson2(data, ContactsMemberListBean.class);
                if (bean != null && bean.isSuccess() && bean.memberList != null) {
                    cache.put(key, data);
                }
                // The body is parsed whether or not it was cached. A body that cannot be used
                // reaches the callback as onError(-1, "") through parseMemberList.
                ContactsRepository.this.parseMemberList(context, data, callback);
            }

            @Override
            public void onFailure(int code, Throwable exception) {
                // A null callback is allowed here and in the parse helpers. The error text is
                // "null" when no exception is supplied, because String.valueOf is used.
                if (callback != null) {
                    callback.onError(code, String.valueOf(exception));
                }
            }
        });
    }

    /**
     * 获取缓存的数据，如果没有缓存则重新去服务端拉取。
     */
    public void loadParentContacts(final Context context, final String kindergartenID, final String classID, final RequestCallback<List<ChatUser>> callback) {

        // The "PARENT_" prefix keeps a parent list apart from a teacher list for the same
        // kindergarten and class.
        final String key = "PARENT_" + kindergartenID + SEPARATOR + classID;

        String data = cache.get(key);
        if (!TextUtils.isEmpty(data)) {
            this.parseMemberList(context, data, callback);
        } else {
            this.fetchParentList(context, kindergartenID, classID, callback);
            AppLogger.logError("无法命中缓存，异常!!!");
        }
    }

    /**
     * Parent counterpart of fetchTeacherList: same parameters and caching rule, different request
     * resource.
     */
    public void fetchParentList(final Context context, final String kindergartenID, final String classID, final RequestCallback<List<ChatUser>> callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(true);
        params.addParam("kid", kindergartenID);
        params.addParam("classid", classID);
        HttpClient.getInstance().request(com.ralvodor.teacher.R.string.contacts_parent_list, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String data) {
                final String key = "PARENT_" + kindergartenID + SEPARATOR + classID;
                ContactsMemberListBean bean = (ContactsMemberListBean) GsonUtil.fromJson2(data, ContactsMemberListBean.class);
                if (bean != null && bean.isSuccess() && bean.memberList != null) {
                    cache.put(key, data);
                }
                ContactsRepository.this.parseMemberList(context, data, callback);
            }

            @Override
            public void onFailure(int code, Throwable exception) {
                if (callback != null) {
                    callback.onError(code, String.valueOf(exception));
                }
            }
        });
    }

    /**
     * This list has no kindergarten or class scope, so one fixed key serves every call on this
     * instance. Its body goes through parseGltList, not parseMemberList.
     */
    public void loadDudaoContacts(final Context context, final RequestCallback<List<ChatUser>> callback) {

        final String key = "DUDAO";

        String data = cache.get(key);
        if (!TextUtils.isEmpty(data)) {
            this.parseGltList(context, data, callback);
        } else {
            this.fetchDudaoList(context, callback);
            AppLogger.logError("无法命中缓存，异常!!!");
        }
    }

    public void fetchDudaoList(final Context context, final RequestCallback<List<ChatUser>> callback) {
        RequestParams params = new RequestParams(true);
        HttpClient.getInstance().request(com.ralvodor.teacher.R.string.contacts_teacher_user_glt_list, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String data) {
                final String key = "DUDAO";
                // Parsed into the nested TeacherGltListParseBean; glt_list must be present for the
                // body to be cached.
                TeacherGltListParseBean bean = GsonUtil.fromJson(data, TeacherGltListParseBean.class);
                if (bean != null && bean.isSuccess() && bean.glt_list != null) {
                    cache.put(key, data);
                }
                ContactsRepository.this.parseGltList(context, data, callback);
            }

            @Override
            public void onFailure(int code, Throwable exception) {
                if (callback != null) {
                    callback.onError(code, String.valueOf(exception));
                }
            }
        });
    }

    /**
     * A null parse, a failed status or a missing memberList all end as onError(-1, "") with an
     * empty message.
     */
    private void parseMemberList(final Context context, String data, final RequestCallback<List<ChatUser>> listener) {
        ContactsMemberListBean parseBean = (ContactsMemberListBean) GsonUtil.fromJson2(data, ContactsMemberListBean.class);
        if (parseBean != null && parseBean.isSuccess() && parseBean.memberList != null) {
            final List<ContactsMemberListBean.MemberBean> contacts = parseBean.memberList;
            this.loadContactsAsync(context, contacts, listener);
        } else if (listener != null) {
            listener.onError(-1, "");
        }
    }

    /**
     * Maps each glt_list entry onto a MemberBean (name to nick, imid, photo, id to memberid) so
     * both response shapes share loadContactsAsync. mobile is never set on these beans. An empty
     * glt_list is not an error: it leads to onSuccess with an empty list.
     */
    private void parseGltList(final Context context, String data, final RequestCallback<List<ChatUser>> listener) {
        TeacherGltListParseBean parseBean = GsonUtil.fromJson(data, TeacherGltListParseBean.class);
        if (parseBean != null && parseBean.isSuccess() && parseBean.glt_list != null) {
            List<TeacherGltListParseBean.GltListBean> gltList = parseBean.glt_list;
            List<ContactsMemberListBean.MemberBean> list = new ArrayList<>();
            for (TeacherGltListParseBean.GltListBean glt : gltList
            ) {
                ContactsMemberListBean.MemberBean bean = new ContactsMemberListBean.MemberBean();
                bean.nick = glt.getName();
                bean.imid = glt.getImid();
                bean.photo = glt.getPhoto();
                bean.memberid = glt.getId();
                list.add(bean);
            }
            this.loadContactsAsync(context, list, listener);
        } else if (listener != null) {
            listener.onError(-1, "");
        }

    }

    /**
     * Runs toChatUsers and the sort on a new thread, because that work opens and writes the local
     * user table. It then switches to the main thread before calling the listener. Any exception
     * thrown while converting or sorting arrives as onError(-1, text of the exception).
     */
    private void loadContactsAsync(final Context context, final List<ContactsMemberListBean.MemberBean> members, final RequestCallback<List<ChatUser>> listener) {
        Observable.just((Object) members).map(new Func1() {
            @Override
            public Object call(Object o) {
                return sortedChatUsers((List) o);
            }

            public List<ChatUser> sortedChatUsers(List<ContactsMemberListBean.MemberBean> contacts) {
                // Reads the captured members, not the contacts parameter; both are the same list
                // handed to Observable.just.
                List<ChatUser> chatUsers = toChatUsers(context, members);
                // Order comes from ChatUser's own compareTo, so the delivered order is whatever
                // that comparison defines.
                Collections.sort(chatUsers);
                return chatUsers;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        List<ChatUser> result = (List<ChatUser>) o;
                        deliver(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(-1, String.valueOf(e));
                        }
                    }

                    // Skips delivery when no listener was given.
                    public void deliver(List<ChatUser> chatUsers) {
                        if (listener != null) {
                            listener.onSuccess(chatUsers);
                        }
                    }
                });
    }

    /**
     * Merges server members into the current user's ChatUserTable. A member id not yet stored
     * becomes a new saved ChatUser. An existing user has its nick, photo, phone and IM id
     * overwritten, then goes to updateContactFlag. The result keeps input order with one entry per
     * member, duplicates included. If no table can be opened, the list comes back empty and the
     * caller sees success with no contacts.
     */
    private List<ChatUser> toChatUsers(Context context, List<ContactsMemberListBean.MemberBean> contacts) {
        List<ChatUser> users = new ArrayList<>();
        ChatUserTable db = UserDbHelper.openForCurrentUser(context);
        if (db == null) {
            return users;
        }
        for (ContactsMemberListBean.MemberBean contact : contacts) {
            // memberid in its String.valueOf form serves as the table's user id, both for lookup
            // and for new rows.
            String userid = String.valueOf(contact.memberid);
            ChatUser user = db.findUserByUserId(userid);
            if (user == null) {
                user = new ChatUser();
                user.setNick(contact.nick);
                user.setPhoto(contact.photo);
                user.setPhoneNum(contact.mobile);
                user.setUserId(userid);
                user.setHuanxinId(contact.imid);
                db.saveUser(user);
            } else {
                user.setNick(contact.nick);
                user.setPhoto(contact.photo);
                user.setPhoneNum(contact.mobile);
                user.setHuanxinId(contact.imid);
                db.updateContactFlag(user);
            }
            users.add(user);
        }
        return users;
    }

    /**
     * Joins kindergarten id and class id inside cache keys.
     */
    private static final String SEPARATOR = "_";

    /**
     * Response shape of the DUDAO request: BaseBean's status plus a glt_list array.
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
         * One glt_list entry; its int id becomes MemberBean.memberid.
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
