/*
 * Lazily builds one shared OkHttpClient and returns it from get. The client's network interceptor
 * forwards most requests untouched. For URLs containing the matched host string, it logs the
 * method, headers, body, response text and round-trip time at error level.
 */
package com.zalrovik.sdk.https;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class LoggingOkHttpClient {

    /**
     * Stays null until the first get call builds the client; every later call returns that same
     * instance.
     */
    private static OkHttpClient instance;
    private static final String TAG = "ADJUST_LOG";

    public static OkHttpClient get() {
        if (instance == null) {
            instance = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String url = request.url().toString();

                            // 只打印 Adjust 请求，其他不打印
                            if (!url.contains("adjust.com")) {
                                // Unmatched requests are forwarded unchanged, with no logging or
                                // timing.
                                return chain.proceed(request);
                            }

                            // 使用 Log.e 确保所有级别都能看到
                            Log.e(TAG, "=== ADJUST REQUEST ===");
                            Log.e(TAG, "URL: " + url);
                            Log.e(TAG, "Method: " + request.method());

                            // 打印请求 Headers
                            Headers requestHeaders = request.headers();
                            // names() yields each name once and header(name) returns its last
                            // value, so a repeated header logs only its final value.
                            for (String name : requestHeaders.names()) {
                                Log.e(TAG, name + ": " + request.header(name));
                            }

                            // 打印请求 Body
                            RequestBody requestBody = request.body();
                            if (requestBody != null) {
                                Buffer buffer = new Buffer();
                                // Serializes the body into an in-memory buffer for logging only;
                                // the request itself is still forwarded below.
                                requestBody.writeTo(buffer);
                                Log.e(TAG, "Body: " + buffer.readUtf8());
                            }

                            // 发送请求
                            long startNs = System.nanoTime();
                            Response response = chain.proceed(request);
                            // Integer division truncates to whole milliseconds, so 2,750,000 ns
                            // logs as 2ms.
                            long tookMs = (System.nanoTime() - startNs) / 1_000_000;

                            // 读取并打印响应
                            String chain_content = response.peekBody(1024 * 1024).string();
                            Log.e(TAG, "Response: " + chain_content);
                            Log.e(TAG, "Time: " + tookMs + "ms");
                            Log.e(TAG, "====================");

                            return response;
                        }
                    })
                    .build();
        }
        return instance;
    }
}
