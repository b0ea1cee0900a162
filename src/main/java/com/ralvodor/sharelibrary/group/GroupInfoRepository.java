/*
 * Loads group records, member lists and group settings for one user, combining a per-user local
 * database with network requests and a preferences-backed freshness record. The list and member
 * loaders first check freshness: for the group list, an exact match of the requested ids stored
 * within 24 hours; for members, a per-group time stored within 24 hours. When fresh they read the
 * database, and otherwise they fetch from the server, save, mark the cache and then read the
 * database again. Fetch parsing and saving run on the io scheduler with delivery on the Android
 * main thread. queryMembersFromDb and loadGroupInfoOnCurrentThread run on the calling thread, and
 * failures reach callbacks with code -1.
 */
package com.ralvodor.sharelibrary.group;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupsInfoBean;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.sharelibrary.database.bean.GroupMembersInfo;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each instance is bound to one open id: the database file name and the cache keys are both
 * derived from it, so the records of different users stay apart.
 */
public class GroupInfoRepository {

    /**
     * Joined to the open id in dbNameFor; for example, open id abc gives the database name
     * db_group_abc.
     */
    private static final String DB_NAME_PREFIX = "db_group_";
    private DbUtils dbUtils;
    private GroupInfoCache cache;
    private String openId;

    /**
     * Reads the open id stored under the preference key "openid", defaulting to empty. With no
     * stored value, the repository opens the database named by the prefix alone, and dbNameFor
     * logs an error for it.
     */
    public static GroupInfoRepository create(Context context) {
        String openId = PrefsHelper.getString("openid", "");
        return new GroupInfoRepository(context, openId);
    }

    /**
     * An empty id is only logged; the name is still returned, so construction goes ahead without
     * an open id.
     */
    private String dbNameFor(String openId) {
        if (TextUtils.isEmpty(openId)) AppLogger.logError("Open id is null, maybe create a error group info db");
        return DB_NAME_PREFIX + openId;
    }

    /**
     * The cache preferences and the database are opened here, before any load method uses them, so
     * no separate setup call is needed.
     */
    public GroupInfoRepository(Context context, String openId) {
        this.openId = openId;
        cache = new GroupInfoCache(context, openId);
        dbUtils = DbUtils.create(context, dbNameFor(openId));
    }

    /**
     * Always goes to the network. The true flag is handed to setLoadCache, so the parsed response
     * may be marked isFromCache, and fetchGroupSettings passes such a response on without saving
     * it.
     */
    public void loadSettings(String groupId, RequestCallback<GroupChatSettingsBean> callback){
        fetchGroupSettings(groupId, true, callback);
    }

    /**
     * Null ids give error -1, and an empty list succeeds at once with a new empty list; neither
     * case touches the database or the network. Otherwise the database is tried first only when
     * the cache says this exact id list is fresh, and an empty or failed read falls back to the
     * network.
     */
    public void loadGroups(final List<String> ids, final RequestCallback<List<GroupInfo>> callback) {
        if(ids == null ){
            callback.onError(-1, "Group ids are null");
            return;
        }
        if(ids.isEmpty()){
            callback.onSuccess(new ArrayList<>());
            return;
        }


        // Validity needs the JSON of the list to match exactly, so order and length matter: a
        // cached [a,b] does not serve a request for [b,a] or [a].
        if(cache.isGroupListCacheValid(ids)){
            AppLogger.logWarn("获取群组本地信息");
            queryGroupsFromDb(ids, new SimpleRequestCallback<List<GroupInfo>>(){
                @Override
                public void onSuccess(List<GroupInfo> groupInfos) {
                    // An empty result is treated as a miss, so the network is tried even though
                    // the cache record said fresh.
                    if(groupInfos == null || groupInfos.isEmpty()){
                        loadGroupsFromNetwork(ids, callback);
                    }else{
                        if(callback != null) callback.onSuccess(groupInfos);
                    }
                }
                @Override
                public void onError(int code, String msg) {
                    loadGroupsFromNetwork(ids, callback);
                }
            });
        }else{
            loadGroupsFromNetwork(ids, callback);
        }

    }

    /**
     * Reports progress 50 before the request and 100 after a success, then answers from the
     * database rather than from the fetched list, so the caller gets the stored, merged rows. On a
     * network failure it still reads the database and delivers whatever rows exist, possibly an
     * empty list.
     */
    private void loadGroupsFromNetwork(final List<String> ids, final RequestCallback<List<GroupInfo>> callback) {
        callback.onProgress(50);
        fetchGroups(ids, new RequestCallback<List<GroupInfo>>() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(List<GroupInfo> groupInfos) {
                AppLogger.logWarn("获取群组网络信息");
                callback.onProgress(100);
                queryGroupsFromDb(ids, callback);
            }

            @Override
            public void onError(int code, String msg) {
                queryGroupsFromDb(ids, callback);
            }
        });
    }

    /**
     * Uses only the per-group timestamp. Unlike loadGroups there is no list match, so any members
     * record marked within 24 hours is read. A null or empty database result falls back to the
     * network.
     */
    public void loadMembers(final String groupId, RequestCallback<List<GroupChatMemberBean.MembersBean>> callback) {
        if(cache.isMemberCacheValid(groupId)){
            queryMembersFromDb(groupId, new SimpleRequestCallback<List<GroupChatMemberBean.MembersBean>>(){
                @Override
                public void onSuccess(List<GroupChatMemberBean.MembersBean> membersBeans) {
                    if(membersBeans == null || membersBeans.isEmpty()){
                        loadMembersFromNetwork(groupId, callback);
                    }else{
                        if(callback != null) {
                            AppLogger.logWarn("获取最新群成员信息，成功返回本地信息");
                            callback.onSuccess(membersBeans);
                        }
                    }
                }

                // Reached when the timestamp is fresh but no usable members record is found or the
                // read failed. The network is then tried.
                @Override
                public void onError(int code, String msg) {
                    AppLogger.logWarn("获取最新群成员信息，缓存时间失效，尝试从网络加载群成员信息");
                    loadMembersFromNetwork(groupId, callback);
                }
            });
        }else{
            AppLogger.logWarn("获取最新群成员信息，缓存时间失效，尝试从网络加载群成员信息");
            loadMembersFromNetwork(groupId, callback);
        }
    }

    /**
     * Follows the same path as loadGroupsFromNetwork: after the fetch, whether it succeeds or
     * fails, the members come from the stored record through queryMembersFromDb. That read runs on
     * the thread that delivers the fetch result.
     */
    private void loadMembersFromNetwork(String groupId, RequestCallback<List<GroupChatMemberBean.MembersBean>> callback) {
        callback.onProgress(50);
        fetchMembers(groupId,new RequestCallback<List<GroupChatMemberBean.MembersBean>>() {
            @Override
            public void onProgress(float progress) {
            }
            @Override
            public void onSuccess(List<GroupChatMemberBean.MembersBean> membersBeans) {
                AppLogger.logWarn("获取群组网络信息");
                callback.onProgress(100);
                queryMembersFromDb(groupId, callback);
            }
            @Override
            public void onError(int code, String msg) {
                queryMembersFromDb(groupId, callback);
            }
        });
    }


    /**
     * Reads one GroupInfo row by id on the io scheduler and delivers it on the main thread. A
     * missing row gives onSuccess with null, and a DbException gives onError -1 with the exception
     * text.
     */
    @Deprecated
    public void loadGroupInfo(final String groupId, final RequestCallback<GroupInfo> callback) {
        // Raw OnSubscribe and Observer types are used, so the subscriber and the emitted value are
        // cast back by hand in call and onNext.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                queryInfo((Subscriber) o);
            }

            public void queryInfo(Subscriber<? super GroupInfo> subscriber) {
                try {
                    // findById returns null for an unknown id, and that null flows through onNext
                    // to the callback as a success.
                    GroupInfo info = dbUtils.findById(GroupInfo.class, groupId);
                    subscriber.onNext(info);
                    subscriber.onCompleted();
                } catch (DbException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(e.toString()));
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.onError(-1, e.toString());
            }

            @Override
            public void onNext(Object o) {
                deliverInfo((GroupInfo) o);
            }

            public void deliverInfo(GroupInfo groupInfo) {
                if (callback != null) callback.onSuccess(groupInfo);
            }
        });
    }

    /**
     * Performs the same read as loadGroupInfo but without schedulers, so the query and the
     * callback both run on the calling thread before this method returns.
     */
    public void loadGroupInfoOnCurrentThread(final String groupId, final RequestCallback<GroupInfo> callback){
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                queryInfo((Subscriber) o);
            }

            public void queryInfo(Subscriber<? super GroupInfo> subscriber) {
                try {
                    GroupInfo info = dbUtils.findById(GroupInfo.class, groupId);
                    subscriber.onNext(info);
                    subscriber.onCompleted();
                } catch (DbException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(e.toString()));
                }
            }
        }).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.onError(-1, e.toString());
            }

            @Override
            public void onNext(Object o) {
                deliverInfo((GroupInfo) o);
            }

            public void deliverInfo(GroupInfo groupInfo) {
                if (callback != null) callback.onSuccess(groupInfo);
            }
        });
    }

    /**
     * Synchronous form with no callback. It returns null both for a missing row and after a
     * DbException, so callers cannot tell the two apart.
     */
    public GroupInfo getGroupInfo(String groupId) {
        GroupInfo groupInfo = null;
        try {
            groupInfo = dbUtils.findById(GroupInfo.class, groupId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    /**
     * autoSaveToDb is only handed to setLoadCache; the database save below depends on isFromCache
     * and on the presence of info, not on this flag.
     */
    public void fetchGroupSettings(final String groupId, boolean autoSaveToDb, final RequestCallback<GroupChatSettingsBean> callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(autoSaveToDb);
        params.addParam("groupid", groupId);
        params.addParam("blocks", "notification,attendence,homelandletter,kuaixin");

        HttpClient.getInstance().request(R.string.bm_chat_group_info, params, new HttpCallback2() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Unlike the other fetch methods, this one also runs the base class failure
                // handling before reporting -1.
                super.onFailure(statusCode, error);
                if (callback != null) callback.onError(-1, String.valueOf(error));
            }

            @Override
            public void onSuccess(int code, final String response) {
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        querySettings((Subscriber<? super GroupChatSettingsBean>) o);
                    }

                    public void querySettings(Subscriber<? super GroupChatSettingsBean> subscriber) {
                        GroupChatSettingsBean groupChatSettingsBean = GsonUtil.fromJson(response, GroupChatSettingsBean.class);
                        if (groupChatSettingsBean.isFromCache) {
                            // cached response: emitted without saving or completing
                            subscriber.onNext(groupChatSettingsBean);
                        } else {
                            // Only the info block is stored. A response without it still reaches
                            // the callback but leaves the database as it was.
                            if(groupChatSettingsBean.info != null){
                                GroupInfo groupInfo = toGroupInfo(groupId, groupChatSettingsBean.info);
                                // saveGroupInfo inserts a new row or merges every settings field
                                // into the stored row, so columns that toGroupInfo does not set
                                // keep their stored values. The returned row is not used here.
                                saveGroupInfo(groupInfo);
                            }
                            subscriber.onNext(groupChatSettingsBean);
                            subscriber.onCompleted();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onError(-1, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        deliverSettings((GroupChatSettingsBean) o);
                    }

                    public void deliverSettings(GroupChatSettingsBean settingsBean) {
                        if (callback != null) callback.onSuccess(settingsBean);
                    }
                });
            }
        });
    }

    /**
     * Looks up each id in turn and keeps only the rows found, in the order of ids; for example,
     * ids [a,b,c] with only a and c stored yield [a,c]. A repeated id yields its row twice. A
     * DbException discards the rows read so far and reports -1.
     */
    public void queryGroupsFromDb(final List<String> ids, final RequestCallback<List<GroupInfo>> callback){
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                queryGroups((Subscriber<? super List<GroupInfo>>) o);
            }

            public void queryGroups(Subscriber<? super List<GroupInfo>> subscriber) {
                try {
                    List<GroupInfo> groups = new ArrayList<>();
                    for (String id : ids) {
                        GroupInfo groupInfo = dbUtils.findById(GroupInfo.class, id);
                        if (groupInfo != null) groups.add(groupInfo);
                    }
                    subscriber.onNext(groups);
                    subscriber.onCompleted();
                } catch (DbException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(e.toString()));
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.onError(-1, e.toString());
            }

            @Override
            public void onNext(Object o) {
                deliverGroups((List<GroupInfo>) o);
            }

            public void deliverGroups(List<GroupInfo> groupInfos) {
                if (callback != null) callback.onSuccess(groupInfos);
            }
        });
    }

    /**
     * Null or empty ids report -1 without any request, whereas loadGroups answers an empty list
     * with success and never reaches this method.
     */
    public void fetchGroups(final List<String> ids, final RequestCallback<List<GroupInfo>> callback){
        if(ids == null || ids.isEmpty()){
            if(callback != null) callback.onError(-1, "Group ids are empty");
            return;
        }
        // Joins the ids with commas and cuts the trailing one; for example, [a,b,c] builds
        // "a,b,c," and sends "a,b,c".
        StringBuilder builder = new StringBuilder();
        for(String id: ids){
            builder.append(id).append(",");
        }
        String groupIds = builder.length() == 0 ? "" : builder.substring(0, builder.length() - 1);

        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("groupids", groupIds);
        HttpClient.getInstance().request(R.string.bm_chat_group_groups, params, new HttpCallback2() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                if (callback != null) callback.onError(-1, String.valueOf(error));
            }

            @Override
            public void onSuccess(int code, final String response) {
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        parseGroups((Subscriber<? super List<GroupInfo>>) o);
                    }

                    public void parseGroups(Subscriber<? super List<GroupInfo>> subscriber) {
                        GroupsInfoBean groupInfoResult = GsonUtil.fromJson(response, GroupsInfoBean.class);
                        List<GroupInfo> groups = new ArrayList<>();
                        List<GroupsInfoBean.GroupsBean> list = groupInfoResult.groups;
                        // A missing or empty groups array is an error. Nothing is saved and the
                        // cache record stays unchanged, so the next loadGroups for these ids still
                        // goes to the network.
                        if (list != null && !list.isEmpty()) {
                            for(GroupsInfoBean.GroupsBean bean: list){
                                groups.add(toGroupInfoFromListItem(bean));
                            }
                            // The save step runs before the id list and time are recorded, so the
                            // cache never marks a list fresh ahead of the write.
                            List<GroupInfo> savedGroups = saveGroupInfos(groups);
                            // Records the requested ids, not the ids the server returned. A later
                            // loadGroups with the same list therefore reads the database even if
                            // some groups were missing from the response.
                            cache.saveGroupListCache(ids);
                            // The emitted list holds only rows that already existed and were
                            // merged; newly inserted rows are not in it. loadGroupsFromNetwork
                            // ignores it and reads the database again.
                            subscriber.onNext(savedGroups);
                            subscriber.onCompleted();
                        }else{
                            subscriber.onError(new Throwable("Groups info is empty"));
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onError(-1, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        deliverGroups((List<GroupInfo>) o);
                    }

                    public void deliverGroups(List<GroupInfo> groups) {
                        if(callback != null) callback.onSuccess(groups);
                    }
                });
            }
        });
    }

    /**
     * Runs without schedulers, so the read, the JSON parse and the callback all happen on the
     * calling thread before this method returns. A null from readMembers becomes onError -1, while
     * an empty members list counts as a success.
     */
    public void queryMembersFromDb(String groupId, final RequestCallback<List<GroupChatMemberBean.MembersBean>> callback){
        Observable.just(groupId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return readMembers((String) o);
                    }

                    // Returns null for a missing row, for empty stored text, after a DbException,
                    // or when the stored record has no members array.
                    public List<GroupChatMemberBean.MembersBean> readMembers(String groupId) {
                        List<GroupChatMemberBean.MembersBean> members = null;
                        try {
                            GroupMembersInfo info = dbUtils.findById(GroupMembersInfo.class, groupId);
                            // Empty text counts as missing, so the record must hold the full
                            // response for the members to be found.
                            if (info != null && !TextUtils.isEmpty(info.membersinfo)) {
                                GroupChatMemberBean memberBean = GsonUtil.fromJson(info.membersinfo, GroupChatMemberBean.class);
                                members = memberBean.members;
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return members;
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        deliverMembers((List<GroupChatMemberBean.MembersBean>) o);
                    }

                    public void deliverMembers(List<GroupChatMemberBean.MembersBean> membersBeens) {
                        if (callback != null) {
                            if (membersBeens == null) {
                                callback.onError(-1, "Failed to load group members info from db");
                            } else {
                                callback.onSuccess(membersBeens);
                            }
                        }
                    }
                });
    }

    /**
     * A response counts only when isSuccess is true. Otherwise nothing is stored, the timestamp is
     * left alone, and the callback gets -1.
     */
    public void fetchMembers(final String groupId, final RequestCallback<List<GroupChatMemberBean.MembersBean>> callback) {
        RequestParams params = new RequestParams();
        params.addParam("groupid", groupId);
        HttpClient.getInstance().request(R.string.bm_chat_group_member, params, new HttpCallback2() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                if (callback != null) callback.onError(-1, String.valueOf(error));
            }

            @Override
            public void onSuccess(int code, final String response) {
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        parseMembers((Subscriber<? super List<GroupChatMemberBean.MembersBean>>) o);
                    }

                    public void parseMembers(Subscriber<? super List<GroupChatMemberBean.MembersBean>> subscriber) {
                        GroupChatMemberBean groupMembersResult = GsonUtil.fromJson(response, GroupChatMemberBean.class);
                        if(groupMembersResult.isSuccess()){
                            // The members are emitted after the record is saved and the cache
                            // marked, so the callback runs once the database write has finished.
                            // The whole raw response is stored as the members record;
                            // queryMembersFromDb parses it again with GroupChatMemberBean, so the
                            // stored text must keep that shape.
                            saveMembersRecord(groupId, response);
                            cache.markMembersCached(groupId);
                            // A successful response without a members array emits an empty list
                            // rather than null.
                            subscriber.onNext(groupMembersResult.members == null ? new ArrayList<>() : groupMembersResult.members);
                            subscriber.onCompleted();
                        }else{
                            subscriber.onError(new Throwable("Groups info is empty"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onError(-1, e.toString());
                    }
                    @Override
                    public void onNext(Object o) {
                        deliverMembers((List<GroupChatMemberBean.MembersBean>) o);
                    }

                    public void deliverMembers(List<GroupChatMemberBean.MembersBean> membersBeans) {
                        if (callback != null) callback.onSuccess(membersBeans);
                    }
                });
            }
        });
    }


    /**
     * Keeps one record per group, which queryMembersFromDb finds with findById by group id.
     * saveOrUpdate replaces the earlier record instead of adding another. The result is false only
     * after a DbException.
     */
    private boolean saveMembersRecord(String groupId, String memberRecord) {
        boolean saved = false;
        try {
            GroupMembersInfo memberInfo = new GroupMembersInfo();
            memberInfo.groupid = groupId;
            memberInfo.membersinfo = memberRecord;
            dbUtils.saveOrUpdate(memberInfo);
            saved = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Inserts the input as a new row, or copies the settings fields onto the stored row and
     * updates it. Returns the stored row when one existed, and the input unchanged after a
     * DbException.
     */
    private GroupInfo saveGroupInfo(GroupInfo groupInfo) {
        GroupInfo result = groupInfo;
        try {
            GroupInfo oldInfo = dbUtils.findById(GroupInfo.class, groupInfo.groupid);
            if (oldInfo == null) {
                dbUtils.save(groupInfo);
            } else {
                GroupInfo newInfo = mergeFullInfo(oldInfo, groupInfo);
                // The empty column array names no columns, and the merged row is updated from all
                // of its fields.
                dbUtils.update(newInfo, new String[0]);
                result = newInfo;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * New ids are inserted one by one. Existing ids get the list fields merged, and all of them
     * are updated together by updateAll after the loop. A DbException stops the work and returns
     * the input list.
     */
    private List<GroupInfo> saveGroupInfos(List<GroupInfo> groupInfos){
        List<GroupInfo> result = groupInfos;
        try {
            List<GroupInfo> newInfoList = new ArrayList<>();
            for(GroupInfo groupInfo: groupInfos){
                GroupInfo oldInfo = dbUtils.findById(GroupInfo.class, groupInfo.groupid);
                if(oldInfo == null){
                    dbUtils.save(groupInfo);
                }else{
                    newInfoList.add(mergeBasicInfo(oldInfo, groupInfo));
                }
            }
            dbUtils.updateAll(newInfoList);
            result = newInfoList;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies every InfoBean field. The group id comes from the request, not from the response
     * body.
     */
    public GroupInfo toGroupInfo(String groupId, GroupChatSettingsBean.InfoBean infoBean) {
        GroupInfo groupInfo = new GroupInfo(groupId);
        groupInfo.name = infoBean.name;
        groupInfo.photo = infoBean.photo;
        groupInfo.count = infoBean.count;
        groupInfo.capacity = infoBean.capacity;
        groupInfo.verified = infoBean.verified;
        groupInfo.type = infoBean.type;
        groupInfo.myNick = infoBean.myNick;
        groupInfo.muteStatus = infoBean.muteStatus;
        groupInfo.kindergartenid = infoBean.kindergartenid;
        groupInfo.kindergartenname = infoBean.kindergartenname;
        groupInfo.classid = infoBean.classid;
        groupInfo.classname = infoBean.classname;
        groupInfo.checkinid = infoBean.checkinid;
        return groupInfo;
    }

    /**
     * List items carry fewer fields than the settings response: count, capacity, myNick,
     * muteStatus, the class fields and checkinid are left unset. Existing rows therefore go
     * through mergeBasicInfo, which leaves those columns as stored.
     */
    private GroupInfo toGroupInfoFromListItem(GroupsInfoBean.GroupsBean bean){
        GroupInfo result = new GroupInfo(bean.groupid);
        result.groupid = bean.groupid;
        result.name = bean.name;
        result.photo = bean.photo;
        result.verified = bean.verified;
        result.type = bean.type;
        result.kindergartenname = bean.kindergartenname;
        result.kindergartenid = bean.kindergartenid;

        return result;
    }

    /**
     * Mutates and returns current: the list fields are overwritten and every other column keeps
     * its stored value.
     */
    private GroupInfo mergeBasicInfo(GroupInfo current, GroupInfo newData){
        GroupInfo result = current;
        result.groupid = newData.groupid;
        result.name = newData.name;
        result.photo = newData.photo;
        result.verified = newData.verified;
        result.type = newData.type;
        result.kindergartenname = newData.kindergartenname;
        result.kindergartenid = newData.kindergartenid;
        return result;
    }

    /**
     * Mutates current in place, overwriting every settings field except groupid, which already
     * matches because the row was found by that id.
     */
    private GroupInfo mergeFullInfo(GroupInfo current, GroupInfo newData) {
        GroupInfo result = current;
        result.name = newData.name;
        result.photo = newData.photo;
        result.count = newData.count;
        result.capacity = newData.capacity;
        result.verified = newData.verified;
        result.type = newData.type;
        result.myNick = newData.myNick;
        result.muteStatus = newData.muteStatus;
        result.kindergartenid = newData.kindergartenid;
        result.kindergartenname = newData.kindergartenname;
        result.classid = newData.classid;
        result.classname = newData.classname;
        result.checkinid = newData.checkinid;
        return result;
    }

    /**
     * Keeps freshness records in one preferences file shared by all users, with keys prefixed by
     * the owner id. It stores the id-list JSON and its time for the group list, and one time per
     * group for members; the data itself lives in the database.
     */
    private class GroupInfoCache{
        private static final String PREFS_NAME = "groupinfoscache";
        private static final String MEMBER_CACHE_KEY_PREFIX = "CACHE_CONTROL_NAME_GROUP_MEMBER_";
        private static final String GROUP_LIST_CACHE_KEY = "CACHE_CONTROL_NAME_GROUP";
        private static final String GROUP_TIME_CACHE_KEY = "CACHE_CONTROL_TIME_GROUP";
        /**
         * 24 hours: 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int.
         */
        private static final int CACHE_EXPIRY_MS = 1000 * 60 * 60 * 24;
        private SharedPreferences prefs;
        private String ownerId;
        GroupInfoCache(Context context, String ownerId){
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = context.getSharedPreferences(PREFS_NAME, 0);
            this.ownerId = ownerId;
        }

        boolean isCacheFresh(String cacheName){
            return true;
        }

        /**
         * With nothing stored, the empty string fails the match and time 0 is long expired. For
         * example, a list stored at time t is valid when checked at t + 86,399,999 ms and expired
         * at t + 86,400,000 ms, because the test uses >=.
         */
        boolean isGroupListCacheValid(List<String> groupIds){
            String groupListKey = prefixKey(GROUP_LIST_CACHE_KEY);
            String timeKey = prefixKey(GROUP_TIME_CACHE_KEY);
            String cachedGroupListStr = prefs.getString(groupListKey, "");
            String newGroupListStr = GsonUtil.toJson(groupIds);
            boolean isFreshCache = TextUtils.equals(cachedGroupListStr, newGroupListStr);
            long lastCachedTime = prefs.getLong(timeKey, 0);
            boolean cacheExpired = now() - lastCachedTime >= CACHE_EXPIRY_MS;
            return isFreshCache && !cacheExpired;
        }

        /**
         * A group never fetched reads time 0, so now minus 0 is past the expiry and the check
         * returns false.
         */
        boolean isMemberCacheValid(String groupId){
            long lastCachedTime = prefs.getLong(prefixKey(MEMBER_CACHE_KEY_PREFIX + groupId), 0);
            boolean cacheExpired = now() - lastCachedTime >= CACHE_EXPIRY_MS;
            return !cacheExpired;
        }

        /**
         * Stores the JSON of the ids and the current time, the two values that
         * isGroupListCacheValid compares against.
         */
        void saveGroupListCache(List<String> groupIds){
            prefs.edit().putString(prefixKey(GROUP_LIST_CACHE_KEY), GsonUtil.toJson(groupIds)).apply();
            prefs.edit().putLong(prefixKey(GROUP_TIME_CACHE_KEY), now()).apply();
        }

        /**
         * Records only the time. In fetchMembers the record is saved to the database just before
         * this call.
         */
        void markMembersCached(String groupId){
            prefs.edit().putLong(prefixKey(MEMBER_CACHE_KEY_PREFIX + groupId), now()).apply();
        }

        // keys are scoped per owner; an empty owner id leaves the key unprefixed
        private String prefixKey(String key){
            // With an empty owner id each cache key is used as is, so list ids, list time and
            // member times keep separate entries.
            return TextUtils.isEmpty(ownerId) ? key : ownerId + "_" + key;
        }

        /**
         * Wall-clock milliseconds. A clock moved back makes now minus the stored time smaller,
         * which keeps a record valid for longer.
         */
        private long now(){
            return System.currentTimeMillis();
        }
    }

}
