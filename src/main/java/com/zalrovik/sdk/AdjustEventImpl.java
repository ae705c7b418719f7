/*
 * Forwards the game's analytics events to the Adjust SDK and records attribution data. The
 * constructor that takes an Application starts the SDK, restores a previously saved ad id and
 * requests the current ad id and attribution asynchronously. The attribution callback stores each
 * field through SharedPreferencesSingleton and, 1.5 s later on the main thread, calls
 * SDKTrackEvent.activate. The addEvent overloads translate an internal event name into its Adjust
 * token through AdjustName and send it, while activity pause and resume are passed on to Adjust.
 */
package com.zalrovik.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.zalrovik.sdk.bean.YREAdBean;
import com.zalrovik.sdk.config.AdjustEventConfig;
import com.zalrovik.sdk.utils.LogUtils;

public class AdjustEventImpl extends YREBaseEvent {
	/**
	 * Set only by init. The no-argument constructor leaves it null, and the attribution callback
	 * reads it.
	 */
	private Application mApplication;

	public AdjustEventImpl(Application _application){
		init(_application);
	}

	/**
	 * Creates an instance without starting the SDK or setting mApplication.
	 */
	public AdjustEventImpl(){

	}

	/**
	 * The saved ad id is published before the SDK starts, so YREAdBean holds a value until
	 * getGoogleAdId's callback replaces it. That value is an empty string if no id was ever saved.
	 */
	private void init(Application _application){
		this.mApplication = _application ;
		YREAdBean.setAdid(getAdInfo(_application));
		String appToken = AdjustEventConfig.APP_TOKEN;
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

		AdjustConfig config = new AdjustConfig(_application, appToken, environment);
		config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
			@Override
			public void onSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
				LogUtils.logInfo("AdjustEventImpl setOnSessionTrackingSucceededListener adid:" + adjustSessionSuccess.adid);
			}
		});
		Adjust.initSdk(config);
		config.setLogLevel(LogLevel.INFO);
		getGoogleAdId(_application);

		YREBaseEvent.getInstance().sendDMA();

		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				LogUtils.logInfo("AdjustEventImpl onAttributionChanged:" + attribution);
			}
		});


		// Set just before the request, so the callback measures how long the attribution read
		// took.
		startTime = System.nanoTime(); // 初始化开始时间
		Adjust.getAttribution(new OnAttributionReadListener() {
			@Override
			public void onAttributionRead(AdjustAttribution attribution) {
				// 在回调中计算耗时
				long endTime = System.nanoTime(); // 获取程序结束时间
				long duration = endTime - startTime; // 计算时间差，单位为纳秒
				// Dividing nanoseconds by 1e9 gives seconds, so 2,500,000,000 ns logs 2.5.
				Log.d("TimeMeasurement", "程序运行耗时: " + duration / 1_000_000_000.0 + " 秒");
				LogUtils.logInfo("onAttributionRead creative:" + attribution.creative);
				LogUtils.logInfo("onAttributionRead trackerToken:" + attribution.trackerToken);
				LogUtils.logInfo("onAttributionRead network:" + attribution.network);
				LogUtils.logInfo("onAttributionRead trackerName:" + attribution.trackerName);
				LogUtils.logInfo("onAttributionRead campaign:" + attribution.campaign);
				LogUtils.logInfo("onAttributionRead adgroup:" + attribution.adgroup);
				LogUtils.logInfo("onAttributionRead costCurrency:" + attribution.costCurrency);
				LogUtils.logInfo("onAttributionRead fbInstallReferrer:" + attribution.fbInstallReferrer);
				LogUtils.logInfo("onAttributionRead clickLabel:" + attribution.clickLabel);
				LogUtils.logInfo("onAttributionRead costType:" + attribution.costType);
				LogUtils.logInfo("onAttributionRead costAmount:" + attribution.costAmount);

				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("creative", attribution.creative);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("trackerToken", attribution.trackerToken);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("network", attribution.network);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("trackerName", attribution.trackerName);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("campaign", attribution.campaign);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("adgroup", attribution.adgroup);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("costCurrency", attribution.costCurrency);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("fbInstallReferrer", attribution.fbInstallReferrer);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("clickLabel", attribution.clickLabel);
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("costType", attribution.costType);
				// costAmount is turned into text by concatenation before saving.
				SharedPreferencesSingleton.getInstance(mApplication.getApplicationContext()).saveString("costAmount", "" + attribution.costAmount);


				// Activation runs on the main looper 1500 ms after all attribution fields have
				// been handed to saveString.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						SDKTrackEvent.activate(mApplication);
					}
				}, 1500);

			}
		});
	}

	private final OnAttributionChangedListener onAttributionChangedListener = attribution -> {
		// 处理归因变化的回调
		Log.e("adjust", "onAttributionChanged:" + attribution);
	};


	/**
	 * Asks Adjust for its ad id asynchronously. Only a non-empty result is saved and published, so
	 * a previously saved id is kept when Adjust returns null or empty.
	 */
	public void getGoogleAdId(Context context){
		Adjust.getAdid(new OnAdidReadListener() {
			@Override
			public void onAdidRead(String adid) {
				if (!TextUtils.isEmpty(adid)) {
					Log.e("AdjustEventImpl", "onAttributionChanged.adid:" + adid);
					saveAdInfo(context,adid);
					YREAdBean.setAdid(adid);
				}
			}
		});
	}

	/**
	 * Stores the id in the private "AdInfo" preferences under "adid". apply() updates memory at
	 * once and writes to disk in the background.
	 */
	public void saveAdInfo(Context context,String adid){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("AdInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("adid", adid);
		edit.apply();
	}

	/**
	 * Returns "" when no id has been saved.
	 */
	public String getAdInfo(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("AdInfo",
				Context.MODE_PRIVATE);
		String adid = mSharedPreferences.getString("adid","");
		Log.e("AdjustEventImpl", "onAttributionChanged.sp.adid:" + adid);
		return adid;
	}

	/**
	 * Shared between init and its attribution callback.
	 */
	private long startTime;
	/**
	 * Sends the base-class event first, then the Adjust event with the action attached as callback
	 * parameter "action". AdjustName.getStringKeyMap builds a new map on every call, and a name
	 * missing from it gives a null token.
	 */
	@Override
	void addEvent(String event, String action) {
		super.addEvent(event, action);

		YREBaseEvent.getInstance().sendDMA();

		AdjustEvent adjustEvent = new AdjustEvent(AdjustName.getStringKeyMap().get(event));
		adjustEvent.addCallbackParameter("action",action);
		Adjust.trackEvent(adjustEvent);
	}

	/**
	 * Works like the two-argument form but attaches no callback parameter, and it also logs the
	 * event name.
	 */
	@Override
	void addEvent(String event) {
		super.addEvent(event);
		LogUtils.logInfo("AdjustEventImpl eventName:" + event);

		YREBaseEvent.getInstance().sendDMA();

		AdjustEvent adjustEvent = new AdjustEvent(AdjustName.getStringKeyMap().get(event));
		Adjust.trackEvent(adjustEvent);
	}

	/**
	 * Pause and resume reach Adjust only after the base class has handled them.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
		Adjust.onPause();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		Adjust.onResume();
	}
}
