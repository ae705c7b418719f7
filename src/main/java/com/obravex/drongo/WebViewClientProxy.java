package com.obravex.drongo;

import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obravex.drongo.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves game files from the local copy or the file host. A game file is a URL under remotePath;
 * its name is the path below remotePath, the key of the version maps. shouldInterceptRequest runs
 * on a WebView worker thread, so downloads here are synchronous.
 */
public class WebViewClientProxy extends WebViewClient {
    private static final String TAG = "WebViewClientProxy";
    /** File names that always pass to the WebView. */
    public static Set<String> exclude = new HashSet<>();
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(MainActivity.PAGE_JS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d("WebView", "JS 执行结果: " + value);
            }
        });
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        MainActivity activity = MainActivity.mainActivity;
        if (!activity.isIntercept) {
            return super.shouldInterceptRequest(view, request);
        }
        String name = gameFileName(activity, request.getUrl().toString());
        if (name == null || exclude.contains(name.substring(name.lastIndexOf('/') + 1))) {
            return super.shouldInterceptRequest(view, request);
        }
        String remoteVer = VersionManager.single().remoteVersions.get(name);
        if (remoteVer == null) {
            return super.shouldInterceptRequest(view, request);
        }
        if (remoteVer.equals(VersionManager.single().localVersions.get(name))) {
            byte[] local = FileUtils.readLocalRes(activity, activity.assetRoot, name);
            if (local != null) {
                Log.d(TAG, "local " + name);
                return response(name, local);
            }
        }
        byte[] data = download(activity.remotePath + "/" + name);
        if (data == null) {
            return super.shouldInterceptRequest(view, request);
        }
        FileUtils.writeFile(new File(FileUtils.getCachePath(activity) + File.separator + activity.assetRoot + File.separator + name), data);
        VersionManager.single().localVersions.put(name, remoteVer);
        Log.d(TAG, "downloaded " + name + " version " + remoteVer);
        return response(name, data);
    }

    /**
     * The path of url below remotePath, without the query; null for any other url.
     */
    private static String gameFileName(MainActivity activity, String url) {
        int cut = url.indexOf('?');
        if (cut >= 0) {
            url = url.substring(0, cut);
        }
        String root = activity.remotePath + "/";
        if (url.startsWith(root)) {
            return url.substring(root.length());
        }
        return null;
    }

    private static byte[] download(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.w(TAG, "download " + url + " answered " + response.code());
                return null;
            }
            return response.body().bytes();
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    private static WebResourceResponse response(String name, byte[] data) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(data));
    }
}
