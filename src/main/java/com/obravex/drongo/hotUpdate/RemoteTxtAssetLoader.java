package com.obravex.drongo.hotUpdate;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obravex.drongo.utils.SimpleCallBack;
import com.obravex.drongo.utils.SimpleCallBackData;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one text file on OkHttp's worker thread and hands the result to loadCallBack on the
 * main thread, as a SimpleCallBackData("loaded", RemoteCallBackData(key, text)). The text is null
 * when the request fails or the answer is not 2xx.
 */
public class RemoteTxtAssetLoader {

	private static final String TAG = "RemoteTxtAssetLoader";

	private static final OkHttpClient client = new OkHttpClient();

	public SimpleCallBack loadCallBack ;

	/**
	 * fresh true sends the request with "Cache-Control: no-cache", so no cache on the way may
	 * answer it with a stored copy.
	 */
	public void load(final String key ,final String url ,boolean fresh){
		Request.Builder builder = new Request.Builder().url(url);
		if(fresh){
			builder.cacheControl(CacheControl.FORCE_NETWORK);
		}
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w(TAG, "load " + url + " failed: " + e.getMessage());
				deliver(key ,null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String text = null ;
				try {
					if(response.isSuccessful()){
						text = response.body().string();
					}
					else{
						Log.w(TAG, "load " + url + " answered " + response.code());
					}
				}
				catch (IOException e){
					Log.w(TAG, "read " + url + " failed: " + e.getMessage());
				}
				finally {
					response.close();
				}
				deliver(key ,text);
			}
		});
	}

	private void deliver(final String key ,final String text){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(loadCallBack != null){
					loadCallBack.simpleCallBackHandler(new SimpleCallBackData("loaded" ,new RemoteCallBackData(key ,text)));
				}
			}
		});
	}
}
