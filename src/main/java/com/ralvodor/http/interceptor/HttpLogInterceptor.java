/*
 * An OkHttp interceptor that records each call as an HttpTransaction: method, URL, headers, sizes,
 * timing and status, plus request and response bodies when they look like text. Bodies are read
 * from in-memory copies, so the real request is still sent and the response is still readable
 * downstream. Recorded text is capped at maxContentLength and passed through decryptForm or
 * decryptJson, which unwrap an encrypt_data payload using the request key read at construction.
 * saveTransaction posts each finished record to a dedicated HandlerThread that writes it to the
 * DbHolder database, and errors from the chain are recorded and then rethrown.
 */
package com.ralvodor.http.interceptor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ralvodor.http.ByteStringCodec;
import com.ralvodor.http.CryptoUtil;
import org.apache.commons.codec.binary.StringUtils;
import com.ralvodor.reqkey.RequestKey;
import com.ralvodor.util.AppLogger;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OkHttp Interceptor which records HTTP activity into a local database
 * for later inspection.
 */
public final class HttpLogInterceptor implements Interceptor {

    /**
     * UTF-8 is the fallback when a body has no content type or its content type has no charset
     * parameter.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TAG = "ChuckInterceptor";

    private DbUtils dbManager;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * This is the default byte cap, 250000, on recorded body text. It also limits how much of a
     * gzip response is peeked in getResponseSource.
     */
    private long maxContentLength = 250000L;

    /**
     * The key is read once in the constructor. When it is empty, decrypt returns its input
     * unchanged.
     */
    private String requestKey;

    public HttpLogInterceptor(Context context) {
        this.dbManager = DbHolder.getDb(context.getApplicationContext());
        this.requestKey = RequestKey.getReqKey();

        // A dedicated looper thread lets database writes run off the thread that executes the HTTP
        // call.
        handlerThread = new HandlerThread("ChuckInterceptor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

    }

    /**
     * Control the max length of recorded bodies.
     *
     * @param max content length in bytes, before it is truncated.
     * @return The {@link HttpLogInterceptor} instance to allow chaining of methods.
     */
    public HttpLogInterceptor setMaxContentLength(long max) {
        maxContentLength = max;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        final HttpTransaction transaction = new HttpTransaction();
        transaction.setRequestDate(new Date());
        transaction.setMethod(request.method());
        //noinspection ConstantConditions
        transaction.setUrl(request.url().toString());
        transaction.recordRequestHeaders(request.headers());

        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                transaction.setRequestContentType(requestBody.contentType().toString());
            }
            // -1 means the length is unknown; in that case requestSize stays null.
            if (requestBody.contentLength() != -1) {
                transaction.setRequestSize(requestBody.contentLength());
            }
        }

        // A body counts as printable unless Content-Encoding names something other than identity
        // or gzip; for example, "br" marks it not printable, while "gzip" keeps it printable.
        transaction.setRequestBodyPrintable(!isEncoded(request.headers()));

        if (hasRequestBody && transaction.isRequestBodyPrintable()) {
            // The body is written into a fresh in-memory buffer, so the recorded text comes from a
            // copy rather than from the stream that chain.proceed sends.
            Buffer buffer = gunzipIfNeeded(new Buffer(), isGzipped(request.headers())).buffer();
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // charset(UTF8) returns the media type's declared charset, or UTF-8 when it
                // declares none.
                charset = contentType.charset(UTF8);
            }

            if (isPrintable(buffer)) {
                String string = readBody(buffer, charset);
                try {
                    // If decryption throws, the exception is only printed and the plain form text
                    // is kept.
                    string = decryptForm(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                transaction.setRequestBody(string);
            } else {
                transaction.setRequestBodyPrintable(false);
            }
        }

        long startNs = System.nanoTime();

        Response response;
        try {
            // A failed call is saved with its error text and the exception is rethrown, so the
            // caller still sees the failure.
            response = chain.proceed(request);
        } catch (Exception e) {
            transaction.setError(e.toString());
            saveTransaction(transaction);
            throw e;
        }

        // The timing covers only chain.proceed; for example, 1,500,000,000 ns becomes 1500 ms.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();

        // The earlier request headers are replaced with those of the request that actually went
        // out, which later interceptors may have changed.
        transaction.recordRequestHeaders(response.request().headers());
        transaction.setResponseDate(new Date());
        transaction.setDuration(tookMs);
        transaction.setProtocol(response.protocol().toString());
        transaction.setResponseCode(response.code());
        transaction.setResponseMessage(response.message());
        // contentLength can be -1 when unknown. When the body is read below, this value is
        // replaced by the buffered byte count.
        transaction.setResponseSize(responseBody.contentLength());
        if (responseBody.contentType() != null) {
            transaction.setResponseContentType(responseBody.contentType().toString());
        }
        transaction.recordResponseHeaders(response.headers());
        transaction.setResponseBodyPrintable(!isEncoded(response.headers()));

        // hasBody is false for responses that carry no body, such as HEAD responses or status 204
        // and 304.
        if (HttpHeaders.hasBody(response) && transaction.isResponseBodyPrintable()) {
            BufferedSource source = getResponseSource(response);
            // Requesting Long.MAX_VALUE buffers the whole body in the source's buffer. readBody
            // then works on a clone, so the application can still read every byte.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // With an unsupported charset, the record is saved without a body and the
                    // response is returned untouched.
                    saveTransaction(transaction);
                    return response;
                }
            }

            if (isPrintable(buffer)) {
                String string = readBody(buffer.clone(), charset);
                transaction.setResponseBody(decryptJson(string));
            } else {
                transaction.setResponseBodyPrintable(false);
            }

            // The size becomes the buffered byte count, which is the decompressed size when the
            // gzip path was taken.
            transaction.setResponseSize(buffer.size());
        }
        saveTransaction(transaction);
        return response;
    }

    /**
     * Stores the transaction on the background thread, only when its response size is known and small.
     */
    private void saveTransaction(final HttpTransaction transaction) {

        Long size = transaction.getResponseSize();

        // Records with a null size, or a size of 6000 or more, are not stored. An unknown
        // contentLength of -1 passes this check; for example, 5999 is stored and 6000 is not.
        if (dbManager != null && size != null && size < 6000) {
            // Posted writes run one at a time, in the order they were posted, on handlerThread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        dbManager.save(transaction);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * The method copies at most the first 64 bytes and checks at most 16 code points. A control
     * character other than whitespace marks the body as binary: a tab passes, a zero byte fails.
     */
    private boolean isPrintable(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            // copyTo leaves the source buffer unread, so the caller can still read the full body
            // afterwards.
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity") && !contentEncoding.equalsIgnoreCase("gzip");
    }

    private boolean isGzipped(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return "gzip".equalsIgnoreCase(contentEncoding);
    }

    /**
     * The method consumes up to maxContentLength bytes from the given buffer and appends a
     * truncation note when the body was longer than that.
     */
    private String readBody(Buffer body, Charset charset) {
        long bodySize = body.size();
        long maxBytes = Math.min(bodySize, maxContentLength);
        String bodyString = "";

        try {
            bodyString = body.readString(maxBytes, charset);
        } catch (EOFException e) {
            bodyString += "\\n\\n--- Unexpected end of content ---";
        }
        if (bodySize > maxContentLength) {
            bodyString += "\\n\\n--- Content truncated ---";
        }
        return bodyString;
    }


    private BufferedSource gunzipIfNeeded(BufferedSource bodySource, boolean shouldUnzip) {
        if (shouldUnzip) {
            GzipSource responseBody = new GzipSource(bodySource);
            return Okio.buffer(responseBody);
        }

        return bodySource;
    }

    private BufferedSource getResponseSource(Response response) throws IOException {
        // A gzip body is unzipped only when its peeked size stays below the limit.
        BufferedSource source;
        if (isGzipped(response.headers())) {
            // peekBody copies up to maxContentLength bytes without consuming the response. If
            // fewer than the limit came back, the whole compressed body fit and is unzipped;
            // otherwise the raw, still-compressed source is used.
            source = response.peekBody(maxContentLength).source();
            if (source.buffer().size() < maxContentLength) {
                return gunzipIfNeeded(source, true);
            } else {
                Log.w(TAG, "gzip encoded response was too long");
            }
        }

        return response.body().source();
    }

    /**
     * Only form bodies of the shape "encrypt_data=<url-encoded value>" that are longer than the
     * tag are unwrapped. For example, "encrypt_data=ab%2Bc" is URL-decoded to "ab+c" and then
     * decrypted; any other body is returned unchanged.
     */
    private String decryptForm(String string) {
        String result = string;
        String tag = "encrypt_data=";
        int length = tag.length();
        if (string != null && string.length() > length && string.startsWith(tag)) {
            try {
                result = decrypt(URLDecoder.decode(string.substring(length), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The body must be a JSON object with a string field encrypt_data. Non-JSON text or a missing
     * field throws JSONException, and the original string is kept.
     */
    private String decryptJson(String string) {
        String result = string;
        try {
            JSONObject jsonObject = new JSONObject(string);
            result = decrypt(jsonObject.getString("encrypt_data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The input is decoded with ByteStringCodec, decrypted with requestKey, gunzipped and read as
     * UTF-8. An empty result, or any exception along the way, leaves the input string as the
     * result.
     */
    private String decrypt(String str) {
        String result = str;
        if (!TextUtils.isEmpty(requestKey)) {
            try {
                if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(requestKey)) {
                    byte[] temp = ByteStringCodec.decode(str);
                    byte[] decrypted = CryptoUtil.decryptBytes(temp, requestKey);
                    decrypted = CryptoUtil.gzipDecodeBytes(decrypted);
                    String decryptStr = StringUtils.newStringUtf8(decrypted);
                    if (!TextUtils.isEmpty(decryptStr)) {
                        result = decryptStr;
                    }
                } else {
                    AppLogger.logError("encrypt_data", "resp_empty" + str);
                }
            } catch (Exception e) {
                AppLogger.logError("encrypt_data", "resp_emptyerror" + e.getMessage());
                AppLogger.logError("encrypt_data", "resp_emptyerror" + str);
            }
        }
        return result;
    }
}
