/*
 * Asks the server for a random URL, then sends a plain GET to it and logs the outcome.
 * fetchVirtualUrl issues the request without a loading indicator and parses the JSON reply on
 * success. When errcode is 0 and data.virtualUrl is non-empty, it calls pingVirtualUrl, which
 * sends the GET asynchronously with its own OkHttpClient.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VirtualUrlUtils {

  public static void fetchVirtualUrl() {
    RequestParams rp = new RequestParams();
    rp.setActivityShowLoading(null, false);
    HttpClient.getInstance().request(R.string.outside_virtualurl_getRandomUrl, rp,
        new HttpCallback2() {
          @Override
          public void onSuccess(int statusCode, String responseString) {
            super.onSuccess(statusCode, responseString);

            try {
              AppLogger
                  .logInfo("VirtualUrlUtils", "response----" + responseString.toString());
              JSONObject jsonObject = new JSONObject(responseString);
              // get returns an Object that is unboxed to int; a missing key or a non-integer value
              // throws and is caught below.
              int errCode = (int) jsonObject.get("errcode");
              if (errCode == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                String virtualUrl = data.getString("virtualUrl");
                if (!TextUtils.isEmpty(virtualUrl)) {
                  pingVirtualUrl(virtualUrl);
                }
              }
            } catch (Throwable e) {
              AppLogger
                  .logError("VirtualUrlUtils", "response----" + e.getMessage());
            }
          }

          @Override
          public void onFailure(int statusCode, Throwable error) {
            super.onFailure(statusCode, error);
          }
        });
  }

  private static void pingVirtualUrl(String virtualUrl) throws Throwable {
    // A new client is built for each call rather than shared.
    OkHttpClient client = new OkHttpClient();

    Request request = new Request.Builder()
        .url(virtualUrl)
        .get()
        .build();
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        AppLogger.logError("VirtualUrlUtils", "response----" + e.getMessage());
      }

      @Override
      public void onResponse(Call call, Response response)
          throws IOException {
        // Only the response's summary string is logged; its body is not read.
        AppLogger.logInfo("VirtualUrlUtils", "response----" + response.toString());
      }
    });
  }
}
