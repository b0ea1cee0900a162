/*
 * Part of the backend stand-in (see BackendServer): the request paths of the core jobs,
 * answered from the Seed and from what the app has sent (devices, logouts, uploaded files and logs,
 * patches, versions, analytics batches). Sign-in is AccountRoutes'.
 */
package com.ralvodor.backend;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreRoutes {

    /** Push client ids the app registered, by openid. */
    public static final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Openids that logged out. */
    public static final List<String> logouts = new CopyOnWriteArrayList<>();
    /** Files stored by upload, by key; served back under /files/<key>. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The log files the app uploaded (About's log upload, field "filetoday"), newest last. */
    public static final List<byte[]> logs = new CopyOnWriteArrayList<>();

    /** The analytics batches received (decrypted record JSON), newest last. */
    public static final List<JSONObject> trackRecords = new CopyOnWriteArrayList<>();
    /** The analytics account the app is configured with (manifest BL_TRACK_KEY/SECRET/SALT). */
    static final String TRACK_KEY = "local-track-key", TRACK_SECRET = "local-track-secret", TRACK_SALT = "local-track-salt";

    /** The published hot patch (sort 0: none) and app release (versionCode 0: none). */
    public static volatile int patchSort;
    public static volatile String patchKey;
    public static volatile int releaseCode;
    public static volatile String releaseName, releaseKey, releaseNotes;

    /** Publishes a patch jar: the next teacher_system_patch request gets its URL and sort. */
    public static String publishPatch(int sort, byte[] jar) {
        patchKey = "patch-" + sort + ".jar";
        files.put(patchKey, jar);
        patchSort = sort;
        return fileUrl(patchKey);
    }

    /** Publishes an app release: teacher_update answers it to clients with a lower versionCode. */
    public static String publishRelease(int versionCode, String versionName, String notes, byte[] apk) {
        releaseKey = "beiliaoteacher" + versionName + ".apk";
        files.put(releaseKey, apk);
        releaseName = versionName;
        releaseNotes = notes;
        releaseCode = versionCode;
        return fileUrl(releaseKey);
    }

    static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String decryptTrack(String body) throws Exception {
        String key = hex("MD5", TRACK_SALT).substring(0, 16);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes("ASCII"), "AES"),
                new javax.crypto.spec.IvParameterSpec("0102030405060708".getBytes("ASCII")));
        byte[] gz = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(body));
        java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gz));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Qiniu's etag of the bytes: one 4 MB block gives 0x16 + its SHA-1, more give 0x96 + the SHA-1
     * of the blocks' SHA-1s; in URL-safe Base64.
     */
    static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024;
        java.io.ByteArrayOutputStream sha1s = new java.io.ByteArrayOutputStream();
        for (int i = 0; i == 0 || i < data.length; i += block) {
            java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
            sha1.update(data, i, Math.min(block, data.length - i));
            sha1s.write(sha1.digest());
        }
        byte[] hash = sha1s.size() == 20 ? sha1s.toByteArray()
                : java.security.MessageDigest.getInstance("SHA-1").digest(sha1s.toByteArray());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(sha1s.size() == 20 ? 0x16 : 0x96);
        out.write(hash);
        return java.util.Base64.getUrlEncoder().encodeToString(out.toByteArray());
    }

    public static String fileUrl(String key) {
        return "http://127.0.0.1:" + BackendServer.PORT + "/files/" + key;
    }

    static void register(BackendServer server) {
        // HTTP DNS (DNSPod "D+" protocol): "ip;ip2,ttl" in plain text.
        server.route("/d", request -> {
            String name = request.param("dn", "");
            String ip = null;
            for (InetAddress a : InetAddress.getAllByName(name)) {
                if (a instanceof Inet4Address) {
                    ip = a.getHostAddress();
                    break;
                }
            }
            if (ip == null) {
                throw new BackendServer.Failure(404, "no address for " + name);
            }
            return new BackendServer.Raw("text/plain", (ip + ",60").getBytes(StandardCharsets.UTF_8));
        });

        server.route("/files/", request -> {
            // the app appends an image-size suffix ("!owebp", "!square" ...) to the stored file's URL
            String key = request.path.substring("/files/".length());
            byte[] file = files.containsKey(key) ? files.get(key) : files.get(key.replaceFirst("!\\w*$", ""));
            if (file == null) {
                throw new BackendServer.Failure(404, "no such file: " + request.path);
            }
            return new BackendServer.Raw("application/octet-stream", file);
        });

        server.route("/teacher_system_patch", request -> new BackendServer.Top(new JSONObject()
                .put("patch", patchSort == 0 ? "" : fileUrl(patchKey)).put("sort", patchSort)));

        server.route("/teacher_update", request -> {
            int code = Integer.parseInt(request.param("versionCode", request.param("league_versioncode", "0")));
            JSONObject reply = new JSONObject().put("latest", "").put("url", "");
            if (releaseCode > code) {
                reply.put("latest", releaseName).put("url", fileUrl(releaseKey)).put("msg", releaseNotes)
                        .put("force", "0").put("toast", "1").put("time", String.valueOf(System.currentTimeMillis() / 1000));
            }
            return new BackendServer.Top(reply);
        });

        // Analytics upload: Authorization = base64(key ":" md5(key + sha1(secret + x-upload-time))),
        // body = base64(AES(gzip(record JSON))) with the salt's key.
        server.route("/track/upload", request -> {
            String time = request.headers.get("x-upload-time");
            String expected = java.util.Base64.getEncoder().encodeToString((TRACK_KEY + ":"
                    + hex("MD5", TRACK_KEY + hex("SHA-1", TRACK_SECRET + time))).getBytes(StandardCharsets.UTF_8));
            if (time == null || !expected.equals(request.headers.get("authorization"))) {
                throw new BackendServer.Failure(401, "bad signature");
            }
            trackRecords.add(new JSONObject(decryptTrack(new String(request.body, StandardCharsets.UTF_8))));
            return null;
        });

        server.route("/parent/system/log", request -> {
            byte[] log = request.files.get("filetoday");
            if (log == null) {
                throw new BackendServer.Failure(400, "no log file");
            }
            logs.add(log);
            return null;
        });

        // The server's clock (seconds), which the publish screen asks for before a media post.
        server.route("/teacher_common_timestamp", request -> new BackendServer.Top(new JSONObject()
                .put("timestamp", System.currentTimeMillis() / 1000)));

        server.route("/teacher_loginout", request -> {
            logouts.add(request.param("openid", ""));
            return null;
        });

        server.route("/teacher_member_device", request -> {
            devices.put(Seed.teacher(request).openid, request.param("clientid", request.param("deviceid", "")));
            return null;
        });

        // A random URL on this server for the app to ping (VirtualUrlUtils); the ping is answered.
        server.route("/outside_virtualurl_getRandomUrl", request -> new JSONObject()
                .put("virtualUrl", "http://127.0.0.1:" + BackendServer.PORT + "/v/" + UUID.randomUUID().toString().replace("-", "")));
        server.route("/v/", request -> null);

        // Upload server (Qiniu-style form upload: "file" plus "token"/"key"); answers key, hash (the
        // Qiniu etag of the bytes) and url.
        server.route("/", request -> {
            byte[] file = request.files.get("file");
            // the kindergarten website's preview (预览网站): MASHUP_HOST with the kid
            if (file == null && request.path.equals("/") && request.params.containsKey("kid")) {
                return PeopleRoutes.page("<h2>" + PeopleRoutes.kindergarten(request, "kid").name + "</h2><p>微官网</p>");
            }
            if (file == null) {
                throw new BackendServer.Failure(404, "no such path: " + request.path);
            }
            String key = request.param("key", UUID.randomUUID().toString().replace("-", ""));
            files.put(key, file);
            return new BackendServer.Top(new JSONObject().put("key", key).put("hash", etag(file))
                    .put("url", fileUrl(key)));
        });
    }

}
