package com.ralvodor.http.interceptor;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

@Table(name = "beiliao_log_okhttp")
public class HttpTransaction {

    @Id
    private Long id;
    private Date requestDate;
    private Date responseDate;
    private String error;

    private String method;
    private String protocol;
    private String url;
    private String scheme;
    private String host;
    private String pathAndQuery;

    private String requestHeadersJson;
    private String responseHeadersJson;

    private Long requestSize;
    private String requestContentType;
    private String requestBody;
    private boolean requestBodyPrintable = true;

    private Integer responseCode;
    private String responseMessage;
    private Long responseSize;
    private String responseContentType;
    private String responseBody;
    private boolean responseBodyPrintable = true;

    private Long duration;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("", Locale.US);

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Request sent date.
     */
    public Date getRequestDate() {
        return requestDate;
    }

    /**
     * @param requestDate Request sent date.
     */
    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * @return Response received date.
     */
    public Date getResponseDate() {
        return responseDate;
    }

    /**
     * @param responseDate Response received date.
     */
    public void setResponseDate(Date responseDate) {
        this.responseDate = responseDate;
    }

    /**
     * @return If an unexpected error occurred and the data is incomplete, this will
     * contain a description of the error. Otherwise, it will be {@code null}.
     */
    public String getError() {
        return error;
    }

    /**
     * @param error Should be set to {@code null} if the transaction was successful, or
     *              a short description of the error if an error occurred preventing the
     *              transaction.
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @return The HTTP method of the request (eg, {@code "GET"}).
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method The HTTP method of the request (eg, {@code "GET"}).
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return The protocol of the response (eg, {@code "HTTP/1.1"}).
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * @param protocol The protocol of the response (eg, {@code "HTTP/1.1"}).
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @return The request body as a String, if it could be decoded.
     */
    public String getRequestBody() {
        return requestBody;
    }

    /**
     * @return The request body, formatted when its content type is JSON or XML.
     */
    public String getFormattedRequestBody() {
        return formatBody(requestBody, requestContentType);
    }

    /**
     * @param requestBody The request body as a String, if it could be decoded.
     */
    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * @return true if the request body can be shown as a String.
     */
    public boolean isRequestBodyPrintable() {
        return requestBodyPrintable;
    }

    /**
     * @param requestBodyPrintable true if the request body can be shown as a String.
     */
    public void setRequestBodyPrintable(boolean requestBodyPrintable) {
        this.requestBodyPrintable = requestBodyPrintable;
    }

    /**
     * @return The size of the request body, in bytes.
     */
    public Long getRequestSize() {
        return requestSize;
    }

    /**
     * @param size The size of the request body, in bytes.
     */
    public void setRequestSize(Long size) {
        this.requestSize = size;
    }

    /**
     * @return The MIME type of the request body.
     */
    public String getRequestContentType() {
        return requestContentType;
    }

    /**
     * @param type The MIME type of the request body.
     */
    public void setRequestContentType(String type) {
        this.requestContentType = type;
    }

    /**
     * @return The response body as a String, if it could be decoded.
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * @return The response body, formatted when its content type is JSON or XML.
     */
    public String getFormattedResponseBody() {
        return formatBody(responseBody, responseContentType);
    }

    /**
     * @param responseBody The response body as a String, if it could be decoded.
     */
    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * @return true if the response body can be shown as a String.
     */
    public boolean isResponseBodyPrintable() {
        return responseBodyPrintable;
    }

    /**
     * @param responseBodyPrintable true if the response body can be shown as a String.
     */
    public void setResponseBodyPrintable(boolean responseBodyPrintable) {
        this.responseBodyPrintable = responseBodyPrintable;
    }

    /**
     * @return The response code (eg, {@code 200} for a successful response).
     */
    public Integer getResponseCode() {
        return responseCode;
    }

    /**
     * @param responseCode The response code (eg, {@code 200} for a successful response).
     */
    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * @return The size of the response body, in bytes.
     */
    public Long getResponseSize() {
        return responseSize;
    }

    /**
     * @param size The size of the response body, in bytes.
     */
    public void setResponseSize(Long size) {
        this.responseSize = size;
    }

    /**
     * @return The MIME type of the response body.
     */
    public String getResponseContentType() {
        return responseContentType;
    }

    /**
     * @param type The MIME type of the response body.
     */
    public void setResponseContentType(String type) {
        this.responseContentType = type;
    }

    /**
     * @return The response message (eg, {@code OK} for a successful response).
     */
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * @param responseMessage The response message (eg, {@code OK} for a successful response).
     */
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * @return Request duration, in ms.
     */
    public Long getDuration() {
        return duration;
    }

    /**
     * @param duration Request duration, in ms.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * @return The URL of the request.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the URL and derives host, path with query and scheme from it.
     *
     * @param url The URL of the request.
     */
    public void setUrl(String url) {
        this.url = url;

        Uri uri = Uri.parse(url);
        host = uri.getHost();
        pathAndQuery = uri.getPath() + ((uri.getQuery() != null) ? "" + uri.getQuery() : "");
        scheme = uri.getScheme();
    }

    /**
     * @return The host the request was sent to.
     */
    public String getHost() {
        return host;
    }

    /**
     * @return The path and query of the request URL.
     */
    public String getPathAndQuery() {
        return pathAndQuery;
    }

    /**
     * @return The request URL's scheme, ({@code "http"} or {@code "https"}).
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * @param headersJsonString The request headers as JSON.
     */
    public void setRequestHeadersJson(String headersJsonString) {
        this.requestHeadersJson = headersJsonString;
    }

    /**
     * @return The request headers as JSON.
     */
    public String getRequestHeadersJson() {
        return requestHeadersJson;
    }

    /**
     * Records the request headers.
     *
     * @param headers The request headers.
     */
    public void recordRequestHeaders(Headers headers) {
        setRequestHeaders(toHeaderList(headers));
    }

    /**
     * Stores the headers as JSON.
     */
    public void setRequestHeaders(List<HeaderPair> headers) {
        requestHeadersJson = GsonProvider.getGson().toJson(headers);
    }

    /**
     * @return The request headers parsed from the stored JSON.
     */
    public List<HeaderPair> getRequestHeaders() {
        return GsonProvider.getGson().fromJson(requestHeadersJson, new TypeToken<List<HeaderPair>>() {
        }.getType());
    }

    public String getRequestHeadersText(boolean encrypt) {
        return HttpFormatter.formatHeaders(getRequestHeaders(), encrypt);
    }


    /**
     * @param headersJsonString The response headers as JSON.
     */
    public void setResponseHeadersJson(String headersJsonString) {
        this.responseHeadersJson = headersJsonString;
    }

    /**
     * @return The response headers as JSON.
     */
    public String getResponseHeadersJson() {
        return responseHeadersJson;
    }

    /**
     * Records the response headers.
     *
     * @param headers The response headers.
     */
    public void recordResponseHeaders(Headers headers) {
        setResponseHeaders(toHeaderList(headers));
    }

    /**
     * Stores the headers as JSON.
     */
    public void setResponseHeaders(
            List<HeaderPair> headers) {
        responseHeadersJson = GsonProvider.getGson().toJson(headers);
    }


    /**
     * @return The response headers parsed from the stored JSON.
     */
    public List<HeaderPair> getResponseHeaders() {
        return GsonProvider.getGson().fromJson(responseHeadersJson, new TypeToken<List<HeaderPair>>() {
        }.getType());
    }


    public String getResponseHeadersText(boolean encrypt) {
        return HttpFormatter.formatHeaders(getResponseHeaders(), encrypt);
    }


    /**
     * @return The status of the request.
     */
    public Status getStatus() {
        if (error != null) {
            return Status.Failed;
        } else if (responseCode == null) {
            return Status.Requested;
        } else {
            return Status.Complete;
        }
    }

    /**
     * @return Request date formatted with {@link #DATE_FORMAT}.
     */
    public String getFormattedRequestDate() {
        return (requestDate != null) ? DATE_FORMAT.format(requestDate) : null;
    }

    /**
     * @return Request date as {@link Date#toString()}.
     */
    public String getRequestDateString() {
        return (requestDate != null) ? requestDate.toString() : null;
    }

    /**
     * @return Response date as {@link Date#toString()}.
     */
    public String getResponseDateString() {
        return (responseDate != null) ? responseDate.toString() : null;
    }

    /**
     * @return Request duration, in ms.
     */
    public String getDurationString() {
        return (duration != null) ? duration + "" : null;
    }

    /**
     * @return The size of the request body, formatted.
     */
    public String getRequestSizeText() {
        long bodySize = (requestSize != null) ? requestSize : 0;

        return formatBytes(bodySize);
    }

    /**
     * @return The size of the response body, formatted, or {@code null} if unknown.
     */
    public String getResponseSizeText() {
        return (responseSize != null) ? formatBytes(responseSize) : null;
    }

    /**
     * @return The size of the request and response bodies, formatted.
     */
    public String getTotalSizeText() {
        long requestBodySize = (requestSize != null) ? requestSize : 0;
        long responseBodySize = (responseSize != null) ? responseSize : 0;

        return formatBytes(requestBodySize + responseBodySize);
    }

    /**
     * @return A short line of text summarizing the HTTP response (eg,
     * {@code 200 OK} for a successful request).
     */
    public String getResponseSummary() {
        switch (getStatus()) {
            default:
            case Failed:
                return error;
            case Requested:
                return null;
            case Complete:
                return responseCode + " " + responseMessage;
        }
    }

    /**
     * @return A short line of text summarizing the outcome of the request (eg,
     * {@code 200 /path/of/url}) for a successful response).
     */
    public String getSummary() {
        switch (getStatus()) {
            default:
            case Failed:
                return "" + pathAndQuery;
            case Requested:
                return "" + pathAndQuery;
            case Complete:
                return responseCode + " " + pathAndQuery;
        }
    }

    /**
     * @return true if the request URL scheme is HTTPS, otherwise false.
     */
    public boolean isHttps() {
        return scheme.toLowerCase().equals("https");
    }

    private List<HeaderPair> toHeaderList(Headers headers) {
        final List<HeaderPair> headersList = new ArrayList<>();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            headersList.add(new HeaderPair(name, value));
        }
        return headersList;

    }

    private String formatBody(String body, String contentType) {
        if (contentType != null && contentType.toLowerCase().contains("json")) {
            body = HttpFormatter.formatJson(body);
        } else if (contentType != null && contentType.toLowerCase().contains("xml")) {
            body = HttpFormatter.formatXml(body);
        }
        return body;
    }

    private String formatBytes(long bytes) {
        return HttpFormatter.formatByteCount(bytes, true);
    }

    public enum Status {
        Requested,
        Complete,
        Failed;
    }


}
