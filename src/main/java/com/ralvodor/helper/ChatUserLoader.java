/*
 * Looks up a chat user by Easemob id, first in the local ChatUserTable for the stored openid. When
 * the record is missing or has no photo, it fetches the user from the server with a blocking
 * OkHttp POST and writes the parsed result back to the table. A lazily created singleton provides
 * the entry point.
 */
package com.ralvodor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.http.interceptor.GsonProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import app.prefs.PrefsHelper;

/**
 * 即时聊天 - 用户加载
 */
public class ChatUserLoader {

    private static ChatUserLoader instance;

    private ChatUserLoader() {
    }

    public static ChatUserLoader getInstance() {
        if (instance == null) {
            synchronized (ChatUserLoader.class) {
                if (instance == null) {
                    instance = new ChatUserLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户具体方法
     *
     * @param ctx
     * @param imid
     * @param needFromHttpReq 是否需要线上拉取
     * @return
     */
    public ChatUser fetchChatUser(Context ctx, String imid, boolean needFromHttpReq) {

        ChatUser user = null;
        try {

            ChatUserTable mUserTable = new ChatUserTable(ctx, PrefsHelper.getString("openid", ""));

            //-- 数据库查询
            user = mUserTable.findUserByHuanxinId(imid);

            //-- 网络查询
            if (user == null || TextUtils.isEmpty(user.getPhoto())) {

                // With needFromHttpReq false, a user found locally but lacking a photo is also
                // returned as null.
                if (!needFromHttpReq) {
                    return null;
                }

                String url = HttpClient.getInstance().getUrl(R.string.teacher_member_imid);
                // execute() runs the request synchronously, and Android forbids network calls on
                // the main thread, so this method must be called from a background thread.
                String response = OkHttpUtils.post().url(url)//
                        .addParams("openid", PrefsHelper.getString("openid", ""))//
                        .addParams("accesstoken", PrefsHelper.getString("accesstoken", ""))//
                        .addParams("clientid", "1")//
                        .addParams("imid", imid)//
                        .build()//
                        .execute()//
                        .body()//
                        .string();

                MemberImidParseBean parseBean = GsonProvider.getGson().fromJson(response, MemberImidParseBean.class);

                user = parseBean.getUserBean();

                // Saving the fetched user lets the next lookup for this imid be served from the
                // table.
                mUserTable.saveUser(user);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether in the table, network or parsing, makes the result null.
            user = null;
        }

        return user;
    }

}
