/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call
 * (log in, registration by SMS code, password, notification settings, blacklist, feedback, update).
 * Accounts are kept by mobile; the seed account is the shared teacher of the seed, beside it a
 * teacher bound to partner league 18 (13800000018 / 123456), whose home is the league portal.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountRoutes {

    /** One teacher account as the server keeps it. */
    static class Account {
        String mobile, password, name, photo = "", openid, accesstoken = "", imid, impwd;
        String cpwd = "0";
        int province, city;
        /** the partner league the account is bound to (0: none) and its portal, the home it opens */
        int superLeagueId;
        String superTvUrl = "";
        /** push switches as the app last sent them (teacher_member_push_set) */
        final Map<String, String> pushSettings = new ConcurrentHashMap<>();
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** SMS codes sent, by mobile (what the phone of that number received) */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** feedback the app sent: content and image */
    public static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** kindergartens created at registration */
    static final List<Map<String, String>> kindergartens = new ArrayList<>();
    /** Picture codes (captchas) handed out and not yet used: their text by captcha id, oldest first */
    public static final Map<String, String> captchas = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Boot ads on show, as BootimgParseBean.Bootimg reads them (cover, url, countdown ...); none in the seed. */
    static final List<JSONObject> bootAds = new CopyOnWriteArrayList<>();

    static {
        Account a = new Account();
        a.mobile = "13800000000";
        a.password = "123456";
        a.name = "王老师";
        a.openid = "10001";
        a.imid = "t10001";
        a.impwd = "im10001";
        accounts.put(a.mobile, a);
        // A teacher of a partner-league kindergarten: home is the league's web portal.
        Account l = new Account();
        l.mobile = "13800000018";
        l.password = "123456";
        l.name = "红缨老师";
        l.openid = "10018";
        l.imid = "t10018";
        l.impwd = "im10018";
        l.superLeagueId = 18;
        l.superTvUrl = "http://h5.appserver.example/league/18/tv";
        accounts.put(l.mobile, l);
    }

    static Account byToken(BackendServer.Request r) throws BackendServer.Failure {
        String token = r.param("accesstoken", "");
        for (Account a : accounts.values()) {
            if (!token.isEmpty() && token.equals(a.accesstoken)) {
                return a;
            }
        }
        throw new BackendServer.Failure(1004, "登录已失效，请重新登录");
    }

    /** LoginParseBean reads the account's fields at the top of the reply. */
    static BackendServer.Top loginReply(Account a) throws Exception {
        return new BackendServer.Top(new JSONObject()
                .put("openid", a.openid).put("accesstoken", a.accesstoken).put("expires", "7200")
                .put("mobile", a.mobile).put("name", a.name).put("photo", a.photo)
                .put("imid", a.imid).put("impwd", a.impwd).put("cpwd", a.cpwd)
                .put("province", a.province).put("city", a.city)
                .put("checkinCount", 1).put("groupVersion", 0)
                .put("superLeagueId", a.superLeagueId).put("superTvUrl", a.superTvUrl));
    }

    static void register(BackendServer server) {
        // The splash asks before login (no accesstoken) and reads the ads beside errcode.
        server.route("/teacher_activityad_bootimg", r -> new BackendServer.Top(new JSONObject().put("bootimg", new JSONArray(bootAds))));
        // 服务条款 (About): the manifest's TERMS_URL with the brand channel's name appended ("/h5/TERMS_URLsunrise");
        // a kindergarten's e-card page: REQUEST_ECARD_LOOK with its unique id appended; its recruiting page: REQUEST_ECARD_STUDENT?kid=
        server.route("/h5/", r -> {
            if (r.path.startsWith("/h5/REQUEST_ECARD_LOOK")) {
                return PeopleRoutes.ecardPage(r.path.substring("/h5/REQUEST_ECARD_LOOK".length()));
            }
            if (r.path.equals("/h5/REQUEST_ECARD_STUDENT")) {
                return PeopleRoutes.recruitPage(r);
            }
            if (!r.path.startsWith("/h5/TERMS_URL")) {
                throw new BackendServer.Failure(404, "no such path: " + r.path);
            }
            String channel = r.path.substring("/h5/TERMS_URL".length());
            return new BackendServer.Raw("text/html; charset=utf-8", ("<html><body><h2>服务条款</h2><p>本条款适用于" + channel
                    + "渠道的用户。</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        server.route("/teacher_account_signin", r -> {
            Account a = accounts.get(r.param("mobile", ""));
            if (a == null) {
                throw new BackendServer.Failure(3022, "该手机号尚未注册");
            }
            if (!a.password.equals(r.param("password"))) {
                throw new BackendServer.Failure(2004, "密码错误，请重新输入");
            }
            a.accesstoken = UUID.randomUUID().toString().replace("-", "");
            return loginReply(a);
        });
        server.route("/teacher_member_afterLogin", r -> {
            Account a = byToken(r);
            return new BackendServer.Top(new JSONObject().put("imid", a.imid).put("impwd", a.impwd));
        });
        server.route("/teacher_account_register_getvcode", r -> {
            String mobile = r.param("mobile", "");
            if (accounts.containsKey(mobile)) {
                throw new BackendServer.Failure(3023, "该手机号已注册，请直接登录");
            }
            String code = String.valueOf(100000 + Math.abs(mobile.hashCode()) % 900000);
            smsCodes.put(mobile, code);
            return null;
        });
        server.route("/teacher_account_register_chkvcode", r -> {
            String code = smsCodes.get(r.param("mobile", ""));
            if (code == null || !code.equals(r.param("vcode"))) {
                throw new BackendServer.Failure(3001, "验证码错误");
            }
            return null;
        });
        server.route("/teacher_account_register_add", r -> createAccount(r));
        server.route("/teacher_account_register_regcreatekid", r -> {
            JSONObject reply = createAccount(r);
            addKindergarten(r, r.param("mobile"));
            return reply;
        });
        server.route("/teacher_kindergarten_create", r -> {
            Account a = byToken(r);
            addKindergarten(r, a.mobile);
            return null;
        });
        // Phone verification: a picture code, then an SMS code for bizType 1 (reset the
        // password of a registered number) or 3 (move the account to a new number).
        server.route("/bm_api_averify_getCaptchaId", r -> {
            String id = UUID.randomUUID().toString().replace("-", "");
            captchas.put(id, String.valueOf(1000 + new Random().nextInt(9000)));
            return new BackendServer.Top(new JSONObject().put("extData", new JSONObject()
                    .put("captchaId", id).put("captchaURL", "/captcha/" + id + ".jpg")));
        });
        server.route("/captcha/", r -> {
            String code = captchas.get(r.path.substring("/captcha/".length()).replace(".jpg", ""));
            if (code == null) {
                throw new BackendServer.Failure(300001, "图形验证码已失效");
            }
            BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 120, 48);
            g.setColor(Color.BLUE);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
            g.drawString(code, 20, 34);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return new BackendServer.Raw("image/jpeg", out.toByteArray());
        });
        server.route("/bm_api_averify_sendSms", r -> {
            String code = captchas.remove(r.param("captchaId", ""));
            if (code == null) {
                throw new BackendServer.Failure(300001, "图形验证码已失效，请重新输入");
            }
            if (!code.equals(r.param("captcha"))) {
                throw new BackendServer.Failure(300002, "图形验证码错误");
            }
            String mobile = r.param("mobile", "");
            if ("1".equals(r.param("bizType")) && !accounts.containsKey(mobile)) {
                throw new BackendServer.Failure(3022, "该手机号尚未注册");
            }
            if ("3".equals(r.param("bizType")) && accounts.containsKey(mobile)) {
                throw new BackendServer.Failure(3023, "该手机号已被使用");
            }
            smsCodes.put(mobile, String.valueOf(100000 + new Random().nextInt(900000)));
            return null;
        });
        server.route("/teacher_account_password", r -> {
            Account a = accounts.get(checkSms(r));
            if (a == null) {
                throw new BackendServer.Failure(3022, "该手机号尚未注册");
            }
            a.accesstoken = UUID.randomUUID().toString().replace("-", "");
            return new BackendServer.Top(new JSONObject().put("accesstoken", a.accesstoken).put("openid", a.openid).put("mobile", a.mobile));
        });
        server.route("/teacher_member_updatemobile", r -> {
            Account a = byToken(r);
            String mobile = checkSms(r);
            if (accounts.putIfAbsent(mobile, a) != null) {
                throw new BackendServer.Failure(3023, "该手机号已被使用");
            }
            accounts.remove(a.mobile);
            a.mobile = mobile;
            a.accesstoken = UUID.randomUUID().toString().replace("-", "");
            return new BackendServer.Top(new JSONObject().put("accesstoken", a.accesstoken).put("openid", a.openid).put("mobile", a.mobile));
        });
        server.route("/teacher_changepassword", r -> {
            Account a = byToken(r);
            String password = r.param("password", "");
            if (password.length() < 6) {
                throw new BackendServer.Failure(1, "密码至少6位");
            }
            a.password = password;
            a.cpwd = "0";
            return new BackendServer.Top(new JSONObject().put("accesstoken", a.accesstoken).put("openid", a.openid).put("mobile", a.mobile).put("photo", a.photo));
        });
        server.route("/teacher_member_push_set", r -> {
            Account a = byToken(r);
            a.pushSettings.putAll(r.params);
            return null;
        });
        // Removes the member from the user's contacts and blacklist (PeopleRoutes keeps the relations).
        server.route("/teacher_userdelete", r -> {
            byToken(r);
            long id = PeopleRoutes.known(r);
            synchronized (PeopleRoutes.class) {
                PeopleRoutes.relations.remove(id);
            }
            return null;
        });
        server.route("/teacher_question_report", r -> {
            Account a = byToken(r);
            String content = r.param("content", "");
            if (content.trim().isEmpty()) {
                throw new BackendServer.Failure(1, "反馈内容不能为空");
            }
            Map<String, String> f = new ConcurrentHashMap<>(r.params);
            f.put("mobile", a.mobile);
            feedback.add(f);
            return null;
        });
    }

    /** The request's mobile when its vcode is the SMS code sent there (which is then used up). */
    private static String checkSms(BackendServer.Request r) throws BackendServer.Failure {
        String mobile = r.param("mobile", "");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(r.param("vcode"))) {
            throw new BackendServer.Failure(3001, "验证码错误");
        }
        smsCodes.remove(mobile);
        return mobile;
    }

    private static JSONObject createAccount(BackendServer.Request r) throws Exception {
        String mobile = r.param("mobile", "");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(r.param("vcode"))) {
            throw new BackendServer.Failure(3001, "验证码错误");
        }
        if (accounts.containsKey(mobile)) {
            throw new BackendServer.Failure(3023, "该手机号已注册，请直接登录");
        }
        Account a = new Account();
        a.mobile = mobile;
        a.password = r.param("password", "");
        a.name = r.param("nick", r.param("name", mobile));
        // New members get ids of their own, apart from the seed's staff and parents (PeopleRoutes).
        a.openid = String.valueOf(20000 + accounts.size());
        a.imid = "t" + a.openid;
        a.impwd = "im" + a.openid;
        accounts.put(mobile, a);
        smsCodes.remove(mobile);
        return new JSONObject().put("openid", a.openid);
    }

    private static void addKindergarten(BackendServer.Request r, String mobile) {
        Map<String, String> k = new ConcurrentHashMap<>();
        k.put("name", r.param("name", ""));
        k.put("province", r.param("province", ""));
        k.put("city", r.param("city", ""));
        k.put("address", r.param("address", ""));
        k.put("mobile", mobile == null ? "" : mobile);
        kindergartens.add(k);
    }
}
