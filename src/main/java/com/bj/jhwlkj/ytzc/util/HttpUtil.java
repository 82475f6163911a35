/*
 * Sends one HTTP request at a time on the calling thread: it queues a Volley request, blocks on
 * its RequestFuture, and returns text whether the wait ends in a result, an error, the wait cap or
 * a cancel. URLs are built from the static baseUrl, which is read from manifest meta-data when the
 * class loads. Each instance tags its requests with itself and records its waiting futures, and
 * that is how cancelAllRequest finds and wakes only its own callers.
 */
package com.bj.jhwlkj.ytzc.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bj.jhwlkj.ytzc.application.MyApplication;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 基于 Volley 的同步网络请求。executeVolley 会阻塞当前线程直到有结果，只能在子线程调用。
 * 每个实例只取消自己发出的请求。
 */
public class HttpUtil {

    /**
     * 默认的服务器地址(以 "api/" 结尾)，来自 manifest 的 meta-data "API_URL"
     */
    public static String baseUrl_src = readApiUrl();

    /**
     * 当前使用的服务器地址
     */
    public static String baseUrl = baseUrl_src;

    /**
     * This is the same text as the toString of a Volley TimeoutError that has no message, so a
     * timeout looks the same whether Volley or the wait cap ends it.
     */
    private static final String TIMEOUT_ERROR = "com.android.volley.TimeoutError";
    private static final String CANCEL_ERROR = "com.android.volley.CancelRequestError";

    // 单次请求超时，不重试
    private static final int TIMEOUT_MS = 15000;
    // 等待结果的上限，比请求超时略长
    private static final int WAIT_MS = TIMEOUT_MS + 5000;

    // 本实例中尚未返回的请求
    private final Set<RequestFuture<String>> mPendingFutures = new HashSet<>();

    // 从manifest中的meta-data读取API_URL
    private static String readApiUrl() {
        // Runs during class initialization, so MyApplication.context must already be set the first
        // time HttpUtil is touched. When the package lookup fails, the URL stays empty.
        String url = "";
        try {
            ApplicationInfo appInfo = MyApplication.context.getPackageManager()
                    .getApplicationInfo(MyApplication.context.getPackageName(),
                            PackageManager.GET_META_DATA);
            url = appInfo.metaData.getString("API_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 同步请求
     *
     * @param method "get" 或 "post"
     * @param url    相对 baseUrl 的路径，或以 http 开头的完整地址
     * @param body   post 时作为 JSON 发送，get 时为 null
     * @return 返回的文本；失败时为 Volley 错误的描述(如 "com.android.volley.TimeoutError")，
     * 被取消时为 "com.android.volley.CancelRequestError"
     */
    public String executeVolley(String method, String url, JSONObject body) {
        // A relative path such as "list" becomes baseUrl plus "list", and anything starting with
        // "http" is used as given. Both forms are then percent-escaped.
        String fullUrl = escapeUrl(url.startsWith("http") ? url : baseUrl + url);
        int requestMethod = "post".equalsIgnoreCase(method) ? Request.Method.POST : Request.Method.GET;
        final String jsonBody = body == null ? null : body.toString();

        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the success listener and the error listener, so whichever one Volley
        // delivers completes the blocking get below.
        StringRequest request = new StringRequest(requestMethod, fullUrl, future, future) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text;
                try {
                    // Decodes with the charset named in the Content-Type header, or UTF-8 when
                    // none is given. If the named charset is unsupported, it falls back to the
                    // platform default.
                    text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    text = new String(response.data);
                }
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                if (jsonBody != null) {
                    return "application/json; charset=utf-8";
                }
                return super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                if (jsonBody != null) {
                    try {
                        return jsonBody.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return jsonBody.getBytes();
                    }
                }
                return super.getBody();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        // cancelAll(this) in cancelAllRequest matches requests by this tag.
        request.setTag(this);
        future.setRequest(request);

        // The future is registered before the request is queued, so a cancel that arrives during
        // queuing still sees it.
        synchronized (mPendingFutures) {
            mPendingFutures.add(future);
        }
        try {
            getQueue().add(request);
            // Waits at most 20 s, which is 5 s beyond the request timeout, so Volley normally
            // reports its own timeout first and the cap only covers time spent in the queue.
            return future.get(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A canceled request can end the wait through either exception, so cancellation is
            // checked before any cause is reported.
            if (request.isCanceled()) {
                return CANCEL_ERROR;
            }
            Throwable cause = e.getCause();
            return cause != null ? cause.toString() : e.toString();
        } catch (TimeoutException e) {
            if (request.isCanceled()) {
                return CANCEL_ERROR;
            }
            // Cancels the request so that a late response is dropped rather than delivered to a
            // future that no one is waiting on.
            request.cancel();
            return TIMEOUT_ERROR;
        } catch (InterruptedException e) {
            request.cancel();
            Thread.currentThread().interrupt();
            return CANCEL_ERROR;
        } finally {
            synchronized (mPendingFutures) {
                mPendingFutures.remove(future);
            }
        }
    }

    // 地址中的中文等非 ASCII 字符和空格按 UTF-8 转义(与 Android 的网络库一致)，其余保持原样
    private static String escapeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Negative bytes are 0x80 to 0xFF, which covers every byte of a multi-byte UTF-8
            // character. '%' is not in the set, so sequences that are already escaped pass through
            // unchanged.
            if (b < 0 || b == ' ' || "\"<>{}|\\^`".indexOf(b) >= 0) {
                // Masking turns a signed byte into 0..255 for the two hex digits. A space becomes
                // %20, and each non-ASCII character becomes two to four such groups.
                sb.append(String.format("%%%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static RequestQueue getQueue() {
        if (MyApplication.getHttpQueues() == null) {
            MyApplication.queues = Volley.newRequestQueue(MyApplication.context);
        }
        return MyApplication.getHttpQueues();
    }

    /**
     * 取消本实例发出的全部请求，正在等待的 executeVolley 立即返回 CancelRequestError
     */
    public void cancelAllRequest() {
        if (MyApplication.getHttpQueues() != null) {
            MyApplication.getHttpQueues().cancelAll(this);
        }
        List<RequestFuture<String>> futures;
        synchronized (mPendingFutures) {
            // The set is copied under the lock, so the cancel loop does not iterate it while
            // executeVolley's finally blocks remove entries.
            futures = new ArrayList<>(mPendingFutures);
        }
        for (RequestFuture<String> future : futures) {
            future.cancel(true);
            // 取消不会唤醒等待的线程，这里手动唤醒
            synchronized (future) {
                // notifyAll needs the future's monitor. The woken get finds the request canceled,
                // and its caller returns CANCEL_ERROR.
                future.notifyAll();
            }
        }
    }

    /**
     * 同 cancelAllRequest
     */
    public void cancleHttpRequest() {
        cancelAllRequest();
    }
}
