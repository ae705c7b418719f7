/*
 * Reconnects to Google Play Billing, queries in-app purchases still held, and settles each one in
 * PURCHASED state. If a pre-registration SKU is set, every such purchase is sent to the SDK server
 * through CoreManager and consumed only when the server answers code "1". Otherwise each one is
 * consumed directly, and GoogleIabOrdersHandler is restarted afterwards. The helper is a
 * process-wide singleton holding the application context, and all follow-up work is posted through
 * a Handler made on the thread that first called start(). The billing connection stays open
 * between start() calls until end() runs, on setup failure, on disconnect or when a query returns
 * no purchases.
 */
package com.zalrovik.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalrovik.sdk.dbhelper.PayResultDbHelper;
import com.zalrovik.sdk.utils.CoreManager;
import com.zalrovik.sdk.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

public class IabResubmitOrderHelper {

  private static final String PRODUCT_ID = "productId";
  private static final String USER_ID = "userId";
  private static final String ROLE_ID = "roleId";
  private static final String SERVER_ID = "serverId";
  private static final String EXTRA_DATA = "extraData";
  private static final String ORIGINAL_JSON_DATA = "orderJson";
  private static final String PAY_CHANNEL = "payChannel";

  private volatile static IabResubmitOrderHelper instance = null;

  private Context mCtx = null;

  private volatile PayResultDbHelper payResultDbHelper = null;

  /**
   * An empty SKU selects the direct-consume path; any non-empty value sends every purchased item
   * to the server path, whatever its product ID.
   */
  private volatile String preRegSku = ""; // 预注册的商品sku
  private volatile String preRegExtraData = ""; // 游戏方自定义的透传参数
  private volatile String userId = "";
  private volatile String roleId = "";
  private volatile String serverId = "";

  private volatile Handler handler = null;


  /**
   * Returns null for a null context. On the first call it builds the instance from the application
   * context, using double-checked locking on the volatile field. Contexts passed on later calls
   * are ignored.
   */
  public static IabResubmitOrderHelper getInstance(Context ctx) {
    if (ctx == null) {
      return null;
    }

    if (instance == null) {
      synchronized(IabResubmitOrderHelper.class) {
        if (instance == null) {
          instance = new IabResubmitOrderHelper(ctx.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private IabResubmitOrderHelper(Context ctx) {
    mCtx = ctx;
  }

  public void initEmptyData() {
  }

  public void setPreRegProductId(String sku) {
    preRegSku = sku;
  }

  public void setPreRegExtraData(String extraData) {
    preRegExtraData = extraData;
  }

  public void setUserId(String id) {
    userId = id;
  }

  public void setRoleId(String id) {
    roleId = id;
  }

  public void setServerId(String id) {
    serverId = id;
  }

  /**
   * Sets the same five fields as the individual setters in one call, so the next query uses them
   * together.
   */
  public void initData(String userId, String roleId, String serverId, String sku, String extraData) {
    this.userId = userId;
    this.roleId = roleId;
    this.serverId = serverId;
    this.preRegSku = sku;
    this.preRegExtraData = extraData;
  }

  /**
   * Replaced by each startIab and set back to null by end(). isConnected decides whether start()
   * reuses this client or builds a new one.
   */
  private volatile BillingClient GooglePlayBillingClient = null;
  private volatile boolean isConnected = false;
  private volatile boolean foundMissingPurchase = false;


  /**
   * The Handler is created once, on the first call's thread. On a thread without a looper,
   * Looper.myLooper() is null and the constructor throws, so handler stays null and start()
   * returns after logging. Later calls reuse that first looper whatever thread they come from.
   * When already connected, setup is skipped and the query runs at once.
   */
  public void start() {

    try {
      LogUtils.logInfo("IabResubmitOrderHelper.Handler is created in the thread = " + Thread.currentThread().getId());
      if (handler == null) {
        handler = new Handler(Looper.myLooper());
      }
    } catch(Exception e) {
      e.printStackTrace();
      handler = null;
    }

    if (handler == null) {
      LogUtils.logError("Handler Must Be Created In The Main UI Thread");
      return;
    }

    if (isConnected) {
      queryPurchases();
    } else {
      startIab();
    }
  }

  /**
   * Builds a fresh client on every call. An OK setup marks the connection live and starts the
   * query; any other response code, or a later service disconnect, calls end(), which drops the
   * client.
   */
  private void startIab() {
    LogUtils.logInfo("start the iab connection");

    GooglePlayBillingClient = BillingClient.newBuilder(mCtx)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build();

    GooglePlayBillingClient.startConnection(new BillingClientStateListener() {

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          LogUtils.logInfo("google iab set up successfully");
          isConnected = true;
          queryPurchases();
        } else {
          end();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        end();
      }

    });
  }

  private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

  };

  // ----------------------- QUERY GOOGLE PLAY PURCHASES
  private Runnable queryToExecute = new Runnable() {
    @Override
    public void run() {
      QueryPurchasesParams purchasesParam = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
      GooglePlayBillingClient.queryPurchasesAsync(purchasesParam, new PurchasesResponseListener() {

        @Override
        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {

          if (purchases != null && purchases.size() > 0) {
            LogUtils.logInfo("-------------------------- purchases ---------------------------");
            foundMissingPurchase = false;
            for (Purchase item : purchases) {
              LogUtils.logInfo("item(json) => " + item.getOriginalJson());
              if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
              }

              if (!TextUtils.isEmpty(preRegSku)) {
                dealWithPreRegPurchaseInMainThread(item);
              } else {
                foundMissingPurchase = true;
                dealWithMissingPurchase(item);
              }
            }
            LogUtils.logInfo("-------------------------------- end ------------------------------");
            if (foundMissingPurchase) {
              sendPayResultsToServerInTheMainUiThread();
            }
          } else {
            LogUtils.logError("can NOT NOT NOT find any purchases");
            end();
          }
        }
      });
    }
  };

  /**
   * Each call spawns a new thread; results then return to the handler's looper through posts.
   */
  private void queryPurchases() {
    LogUtils.logInfo("query the purchase");
    Thread thread = new Thread(queryToExecute);
    thread.start();
  }

  /**
   * Posted to the same handler as the consume tasks queued during the loop, so those consume calls
   * are issued before GoogleIabOrdersHandler.start runs, although their async results may arrive
   * later. If handler is null, nothing happens.
   */
  private void sendPayResultsToServerInTheMainUiThread() {
    LogUtils.logInfo("sendPayResultsToServerInTheMainUiThread is called");
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          GoogleIabOrdersHandler.start(mCtx);
        }
      });
    }
  }

  private void dealWithMissingPurchase(Purchase item) {
    LogUtils.logInfo("find the missing purchase,now deal with it");
    handleMissingIabPurchase(item);
  }

  /**
   * The database helper is created lazily on the first purchase that takes this path; the consume
   * itself is posted to the handler thread.
   */
  private void handleMissingIabPurchase(Purchase myPurchase) {
    if (payResultDbHelper == null) {
      payResultDbHelper = new PayResultDbHelper(mCtx);
    }
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          LogUtils.logInfo("comsume => " + preRegSku);
          consume(myPurchase.getPurchaseToken());
        }
      });
    }
  }

  /**
   * The result is only logged. A purchase that fails to consume stays held in Play and comes back
   * on the next query.
   */
  private void consume(String token) {
    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();

    GooglePlayBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(BillingResult result, String s) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          LogUtils.logError("[missing] comsume async successfully");
        } else {
          LogUtils.logError("[missing] failed to comsume async => [ errCode = " + result.getResponseCode() + ", errMsg = " + result.getDebugMessage() + " ]");
        }
      }
    });
  }

  // process the pre-reg purchase
  private void dealWithPreRegPurchaseInMainThread(Purchase preRegRewardProductPurchase) {
    // A null purchase is skipped; otherwise the server call is moved onto the handler's thread.
    if (preRegRewardProductPurchase == null) {
      return;
    }

    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          dealWithPreRegPurchase(preRegRewardProductPurchase);
        }
      });
    }
  }

  /**
   * The record built here uses the user, role, server, SKU and extra data as they are when the
   * post runs, plus Play's original JSON. A JSON exception is printed and does not stop the server
   * callback below.
   */
  private void dealWithPreRegPurchase(Purchase preRegPurchase) {
    LogUtils.logInfo("send the pre-reg purchase to the sdk server");

    final String purchaseToken = preRegPurchase.getPurchaseToken();
    final String originalJson = preRegPurchase.getOriginalJson();
    try {
      JSONObject jsonObj = getPurchaseData(mCtx, purchaseToken);
      if (jsonObj == null) {
        //save the data locally
        jsonObj = new JSONObject();

        jsonObj.put(PRODUCT_ID, preRegSku);
        jsonObj.put(USER_ID, userId);
        jsonObj.put(ROLE_ID, roleId);
        jsonObj.put(SERVER_ID, serverId);
        jsonObj.put(EXTRA_DATA, preRegExtraData);
        jsonObj.put(ORIGINAL_JSON_DATA, originalJson);

        putPurchaseData(mCtx, purchaseToken, jsonObj);
      } else {
        LogUtils.logError("using the local saved data");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Sends the package name, the purchase signature, the original JSON and the current server,
    // user and role IDs. Only a response whose "code" equals "1" consumes the purchase; any other
    // code leaves it held, so a later query retries it. A body that is not JSON or lacks "code" is
    // recorded to Crashlytics and reported as "paycallbackfail".
    CoreManager.getInstance().callbackGooglePay(mCtx,mCtx.getPackageName(), preRegPurchase.getSignature(), originalJson, serverId, userId, roleId,new CoreManager.RequestResultListener() {
      @Override
      public void onSuccess(String responseBody) {
        // mCtx 是 Application Context，通过主线程 Handler 切回 UI 线程
        new Handler(Looper.getMainLooper()).post(()-> {
          try {
            JSONObject jsonObject = new JSONObject(responseBody);
            LogUtils.logInfo("支付成功：" + "=" + jsonObject.toString());
            if (jsonObject.getString("code").equals("1")) {
              //回调服务器成功
              // 根据购买token消耗掉此商品
              consumePreRegPurchase(purchaseToken);
            }
          } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // The stack trace is captured as a string so it can go in the reported log together
            // with the request URL, the signature and the purchase JSON.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();
            SDKTrackEvent.reportLog(mCtx,"paycallbackfail \n"+CoreManager.requestUrl+"\nException: " + preRegPurchase.getSignature() + "\n,OriginalJson:" + preRegPurchase.getOriginalJson() + "\n" + e.toString() + "\nStackTrace: " + stackTrace,"paycallbackfail");
          }
        });
      }
      @Override
      public void onFailure(Exception e) {
        // A request failure is recorded and reported, and a repay event is tracked. The purchase
        // stays unconsumed, so the next query will offer it again.
        FirebaseCrashlytics.getInstance().recordException(e);
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        SDKTrackEvent.reportLog(mCtx,"payrepcallbackfail \n"+CoreManager.requestUrl+"\nException: " + preRegPurchase.getSignature() + "\n,OriginalJson:" + preRegPurchase.getOriginalJson() + "\n" + e.toString() + "\nStackTrace: " + stackTrace,"paycallbackfail");
        SDKTrackEvent.trackRepay(mCtx, mCtx.getPackageName(), userId, serverId,roleId,preRegPurchase);
      }
    });
  }

  /**
   * Consumes by the same token that was sent to the server; the result is only logged.
   */
  private void consumePreRegPurchase(String purchaseToken) {
    LogUtils.logInfo("start to consume the pre-reg purchase...");
    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

    GooglePlayBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {

      @Override
      public void onConsumeResponse(BillingResult result, String purchaseToken) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          LogUtils.logInfo("comsume pre-reg purchase async successfully");

        } else {
          LogUtils.logError("comsume pre-reg purchase failed => [ code " + result.getResponseCode() + ", msg = " + result.getDebugMessage() + " ]");
        }
      }
    });
  }

  // 本地缓存未实现，始终返回 null
  private JSONObject getPurchaseData(Context ctx, String purchaseToken) {
    return null;
  }

  // 本地缓存未实现，不做任何保存
  private void putPurchaseData(Context ctx, String purchaseToken, JSONObject jsonObj) {
  }

  /**
   * Closes the connection and clears isConnected so the next start() builds a new client; it does
   * nothing if the client is already null. If endConnection throws, the flag and the client are
   * left as they were. The handler is kept across calls.
   */
  public void end() {

    try {
      if (GooglePlayBillingClient != null) {
        GooglePlayBillingClient.endConnection();
        isConnected = false;
        GooglePlayBillingClient = null;
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

  }
}
