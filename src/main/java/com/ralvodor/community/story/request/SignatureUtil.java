/*
 * Produces a request signature: lowercases the method and path, sorts and joins the query params
 * with "&", lowercases, sorts and joins the headers with ",", then joins these with the body,
 * timestamp and secret key by ";". It signs that string with HMAC-SHA1 under the same key and
 * returns Base64 with no line breaks. buildSignature changes the caller's lists in place, so they
 * must support sort and set.
 */
package com.ralvodor.community.story.request;

import android.util.Base64;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
    private static final String CHARSET = "UTF-8";
    private static final String HMAC_ALGORITHM = "HmacSHA1";

    public static byte[] hmacSha1(String value, String key)
            throws Exception {
        byte[] keyBytes = key.getBytes(CHARSET);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(signingKey);
        byte[] result = mac.doFinal(value.getBytes(CHARSET));
        return result;
    }

    /**
     * Appends the separator after every item and then cuts the last character, so it only works
     * with one-character separators: ["a","b"] with "&" gives "a&b&" and then "a&b". An empty list
     * calls substring(0, -1), which throws.
     */
    private static String joinWithSeparator(List<String> input, String separator) {
        StringBuffer sb = new StringBuffer();
        for (String item : input) {
            sb.append(item + separator);
        }
        String temp = sb.toString();
        return temp.substring(0, temp.length() - 1);
    }

    public static String buildSignature(String method, String path, List<String> queryParams,
                                        List<String> headers, String content, long timestamp, String secretKey) throws Exception{
        final String METHOD = method.toLowerCase();
        final String PATH = path.toLowerCase();
        Collections.sort(queryParams);
        final String CANONICAL_QUERY = joinWithSeparator(queryParams, "&");
        final int HEADERS_SIZE = headers.size();
        for (int i = 0; i < HEADERS_SIZE; i++) {
            headers.set(i, headers.get(i).toLowerCase());
        }
        Collections.sort(headers);
        final String CANONICAL_HEADERS = joinWithSeparator(headers, ",");
        final String TIMESTAMP = String.valueOf(timestamp);
        final String CONTENT = joinWithSeparator(Arrays.asList(METHOD, PATH, CANONICAL_QUERY, CANONICAL_HEADERS, content, TIMESTAMP, secretKey), ";");
        String signature = Base64.encodeToString(hmacSha1(CONTENT, secretKey), Base64.NO_WRAP);
        System.out.println("signature: " + signature);
        return signature;
    }

}
