/*
 * Static bridge for Unity game code that reads device and locale details, opens links, reports an
 * install once per device to a configurable endpoint, asks for an in-app review and runs Google
 * Play one-time purchases. Many methods reach the platform through UnityPlayer.currentActivity,
 * while install reporting and its network check use the application context stored by init, so
 * init must run first. A purchase goes from buyItem to a SKU details query, then to the billing
 * flow. Its result comes back through the listener built in initBillingClient, which acknowledges
 * bought items and sends BuySucc, BuyFail or BuyCancle to the Unity object NativeCall. Review
 * requests need onCreateReview to finish fetching a ReviewInfo before showComment can show
 * anything.
 */
package com.unity3d.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All state lives in static fields, so every call shares one billing client, one review session
 * and one stored context; the PurchasesUpdatedListener this class implements is separate from the
 * anonymous listener the billing client is built with.
 */
public class AndroidHelper implements PurchasesUpdatedListener {

    /**
     * Application context saved by init; reportInstall2 and getNetworkStatus dereference it, so
     * calling them before init throws a NullPointerException.
     */
    private static Context appContext;
    /**
     * Set only by the billing connection callbacks: true after a successful setup, false again on
     * disconnect; buyItem refuses to start while it is false.
     */
    private static boolean billingClientReady = false;
    private static final String TAG = "AndroidHelper";

    /**
     * Returns the device IMEI, or an empty string when it cannot be read: on Android 10 (API 29)
     * and later, when READ_PHONE_STATE is denied, when there is no telephony service, or when
     * getImei throws.
     */
    public static String GetDeviceIMEI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        if (UnityPlayer.currentActivity.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
            return "";
        }

        Log.i("UnityJava", "***Call GetDeviceIMEI Begin****");

        TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        if (telephonyManager != null) {
            try {
                // Any exception from the lookup, such as a SecurityException, is logged and leaves
                // imei as the empty string.
                imei = telephonyManager.getImei();
            } catch (Exception e) {
                Log.i("UnityJava", "exception: " + e.toString());
            }
        }

        Log.i("UnityJava", String.format("***Call GetDeviceIMEI End****%s", imei));
        return imei;
    }

    /**
     * Looks up the ANDROID_ID key through Settings.System on the current activity's resolver and
     * returns the result unchanged, which can be null when the key is absent.
     */
    public static String GetAndroidId() {
        return Settings.System.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the version code of this package; 0 is returned when the lookup throws
     * NameNotFoundException.
     */
    public static int GetVersionCode() {
        int versionCode = 0;
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        // From Android 9 the long version code is cast to int, which keeps only its low 32 bits: a
        // long of 0x100000005 becomes 5, while an ordinary code such as 42 passes through
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
                versionCode = (int) info.getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Country of the JVM default locale, as a code such as "US", or an empty string when the
     * locale has none.
     */
    public static String GetCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Language of the default locale, for example "en" for an English locale.
     */
    public static String GetLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String GetTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // getDisplayName(Locale) gives the long standard-time name in US English, so a default
        // zone of America/New_York yields "Eastern Standard Time" even during daylight saving.
        return tz.getDisplayName(Locale.US);
    }

    /**
     * Returns true when the active network uses one of the five listed transports, whether or not
     * it actually reaches the internet, so a Wi-Fi hotspot without internet still gives true; a
     * missing manager or missing capabilities leaves the result false.
     */
    public static boolean IsNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (connectivityManager != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Opens the link with an ACTION_VIEW intent from the current activity; Uri.parse does not
     * validate the string, so a link no app can handle makes startActivity throw, and the catch
     * block logs that instead of passing it to the caller.
     */
    public static void openURL(String url) {
        try {
            // 获取当前 Activity
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                // 创建打开 URL 的 Intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // 启动 Activity 打开 URL
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);

                // 记录日志
                Log.d("AndroidHelper", "Successfully opened URL: " + url);
            } else {
                Log.e("AndroidHelper", "Current activity is null.");
            }
        } catch (Exception e) {
            // 记录错误信息
            Log.e("AndroidHelper", "Error opening URL: " + e.getMessage());
        }
    }

    /**
     * Must run before reportInstall2 and before any purchase: it stores the application context,
     * then creates and connects the billing client, which needs UnityPlayer.currentActivity to be
     * set at this point. Calling it again replaces billingClient with a new one.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        initBillingClient(); // Ensure Billing Client is initialized
    }

    /**
     * Sends an install report only when the advertising ID is non-empty, the saved reportState is
     * not "done" and the active network is validated; otherwise it returns without a request. num
     * is placed in the query as given.
     */
    public static void reportInstall2(String num) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String reportState = sharedPreferences.getString("reportState", "");

        String logAdid = getLogAdid(appContext);
        int networkStatus = getNetworkStatus();

        Log.d("AndroidHelper", "reportInstall2 isNetWorkGlobal: " + networkStatus);
        if (logAdid != null && !"".equals(logAdid) && !"done".equals(reportState) && networkStatus == 1) {
            // A new Volley queue is created on every qualifying call.
            RequestQueue queue = Volley.newRequestQueue(appContext);
            Log.d("AndroidHelper", "reportInstall2 logAdid: " + logAdid);
            // The base address comes from the reportBase preference and falls back to the built-in
            // default when that is unset; the advertising ID and num are concatenated as they are.
            String url = sharedPreferences.getString("reportBase", "https://api.install-report.example") + "/goodsmatch/install?os=android&gps_adid=" + logAdid + "&num=" + num;
            Log.d("AndroidHelper", "reportInstall URL: " + url);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Only an exact body of "done" marks the report finished; storing
                            // reportState as "done" makes every later call skip the request.
                            if (s.equals("done")) {
                                Log.d("AndroidHelper", "Response reportInstall2: done");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("reportState", "done");
                                editor.apply();
                            } else {
                                try {
                                    // Any other body leaves reportState unchanged, so the next
                                    // call reports again, and writes the advertising ID to
                                    // installCheck.txt in the app's files directory, replacing
                                    // earlier contents because the FileWriter is opened without
                                    // append mode.
                                    File file = new File(appContext.getFilesDir(), "installCheck.txt");
                                    FileWriter writer = new FileWriter(file);
                                    writer.append(logAdid);
                                    writer.flush();
                                    writer.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.d("AndroidHelper", "Response Exception reportInstall2: " + e.toString());
                                }
                                Log.d("AndroidHelper", "Response reportInstall2: " + s);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 处理错误情况
                            int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                            // statusCode is -1 when Volley got no HTTP response at all, for
                            // example on a timeout or lost connection; nothing is stored, so a
                            // later call tries again.
                            String errorMessage = error.getMessage();
                            Log.e("AndroidHelper", "Status Code: " + statusCode + ", Error: " + errorMessage);
                        }
                    });
            // The response handlers run later; reportInstall2 returns right after queuing the
            // request.
            queue.add(request);
        }
    }

    // 获取广告标识符ID
    public static String getLogAdid(Context context) {
        // Blocking call into Google Play services; each caught failure is logged and becomes a
        // null return, which reportInstall2 treats as having no ID. The NullPointerException catch
        // covers a null Info object.
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return idInfo.getId(); // 获取广告标识符ID
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "Google Play Services not available", e);
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(TAG, "Google Play Services repairable", e);
        } catch (IOException e) {
            Log.e(TAG, "IO Exception while getting advertising ID", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "Advertising ID info is null", e);
        }
        return null;
    }

    /**
     * Returns 1 when the system has validated that the active network reaches the internet, 0
     * otherwise; unlike IsNetworkAvailable it ignores the transport, so a connected Wi-Fi behind a
     * sign-in portal gives 0.
     */
    private static int getNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = 0;
        if (connectivityManager != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Set by onCreateReview; reviewInfo stays null until the asynchronous request succeeds.
     */
    private static ReviewManager reviewManager;
    private static ReviewInfo reviewInfo;

    public static void onCreateReview() {
        Log.d(TAG, "========java==评价==onCreateReview=======");
        // Each call creates a new ReviewManager and starts a fresh request; a failed request only
        // logs, leaving any earlier reviewInfo in place.
        reviewManager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    Log.i(TAG, "ReviewInfo obtained successfully");
                } else {
                    Log.i(TAG, "Error obtaining ReviewInfo: " + task.getException());
                }
            }
        });
    }

    public static void showComment() {
        Log.i(TAG, "=============评价======showComment: ");
        // Does nothing, without any message, until onCreateReview has produced a ReviewInfo; the
        // completion listener logs success on every completion, including a failed flow task.
        if (reviewManager != null && reviewInfo != null) {
            Activity activity = UnityPlayer.currentActivity;
            Task<Void> startReviewFlowTask = reviewManager.launchReviewFlow(activity, reviewInfo);
            startReviewFlowTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.i(TAG, "=================showComment: success");
                }
            });
        }
    }

    /**
     * Created by initBillingClient and shared by buyItem and acknowledgePurchase.
     */
    private static BillingClient billingClient;
    /**
     * Guards the three Unity notification helpers against re-entry while one of them is posting
     * its message.
     */
    private static boolean isHandlingPurchase = false;

    private static void initBillingClient() {
        Log.d(TAG, "Billing client initialization started");
        Activity activity = UnityPlayer.currentActivity;
        // Without an activity the builder is never reached, billingClient keeps its previous value
        // (null on first use), and buyItem reports BuyFail until init runs again with an activity
        // present.
        if (activity == null) {
            Log.e(TAG, "UnityPlayer.currentActivity is null");
            return;
        } else {
            Log.d(TAG, "UnityPlayer.currentActivity is not null");
        }

        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        Log.d(TAG, "onPurchasesUpdated called");
                        // A response of OK with a null list falls through to the final branch and
                        // is reported to Unity as a failure.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Only PURCHASED items are announced and acknowledged, each
                                // identified by its first product ID; pending purchases are logged
                                // and produce no Unity message. Unity is told before the
                                // acknowledgement request is sent, and that request's outcome does
                                // not change what Unity was told.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.d(TAG, "Purchase successful for product: " + purchase.getProducts().get(0));
                                    buySucc(purchase.getProducts().get(0)); // Notify Unity of successful purchase
                                    handlePurchase(purchase);
                                } else {
                                    Log.d(TAG, "Purchase not completed for product: " + purchase.getProducts().get(0)
                                            + ", state: " + purchase.getPurchaseState());
                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            Log.d(TAG, "Purchase was canceled");
                            buyCancle(); // Notify Unity of canceled purchase
                        } else {
                            Log.e(TAG, "Purchase failed: " + billingResult.getDebugMessage());
                            buyFail(); // Notify Unity of failed purchase
                        }
                    }
                }).enablePendingPurchases().build();

        Log.d(TAG, "Billing client created, starting connection");

        // The connection is asynchronous: buyItem calls made before onBillingSetupFinished reports
        // OK find billingClientReady false and fail at once.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished called with response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClientReady = true;
                    Log.d(TAG, "Billing client is ready");
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "Billing service disconnected");
                // The flag stays false until a new connection succeeds, and only initBillingClient
                // starts one.
                billingClientReady = false;
            }
        });

        Log.d(TAG, "Billing client connection process initiated");
    }

    /**
     * Starts a one-time product purchase by querying details for the single SKU and launching the
     * billing flow with the first result. The purchase outcome arrives later in the listener built
     * by initBillingClient, whereas a failed lookup or an unready client is reported to Unity here
     * as BuyFail.
     */
    public static void buyItem(String skuId) {
        Log.d(TAG, "Attempting to buy item with SKU: " + skuId);
        if (billingClient != null && billingClientReady) {
            Log.d(TAG, "Billing client is ready. Starting purchase flow for SKU: " + skuId);
            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Type INAPP searches one-time products only; a SKU that does not exist as one returns
            // an empty list and ends in BuyFail.
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            Log.d(TAG, "Querying SKU details for: " + skuList);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "onSkuDetailsResponse called. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        Log.d(TAG, "SKU details list size: " + skuDetailsList.size());
                        if (!skuDetailsList.isEmpty()) {
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            Log.d(TAG, "SkuDetails found: " + skuDetails.getSku() + ", price: " + skuDetails.getPrice());
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();

                            Log.d(TAG, "Launching billing flow for SKU: " + skuDetails.getSku());
                            // The flow is shown over whichever activity is current when this
                            // callback runs.
                            billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
                        } else {
                            Log.e(TAG, "No SkuDetails found for SKU: " + skuId);
                            buyFail(); // Notify Unity of failed purchase
                        }
                    } else {
                        Log.e(TAG, "Failed to query SkuDetails: " + billingResult.getDebugMessage());
                        buyFail(); // Notify Unity of failed purchase
                    }
                }
            });
        } else {
            Log.e(TAG, "Billing client is not ready");
            buyFail(); // Notify Unity of failed purchase
        }
    }

    /**
     * Acknowledges each returned purchase through handlePurchase and logs a cancel or an error,
     * without sending any message to Unity.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Handle successful purchases
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "Purchase cancelled by user");
        } else {
            Log.e(TAG, "Error during purchase: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Acknowledges only purchases in PURCHASED state that are not yet acknowledged, so a repeated
     * delivery of an acknowledged purchase sends no second request.
     */
    private static void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase
                acknowledgePurchase(purchase);
            }
        }
    }

    private static void acknowledgePurchase(Purchase purchase) {
        // Checks the client's own isReady state rather than billingClientReady; if any check fails
        // the purchase is only logged and stays unacknowledged.
        if (purchase != null && purchase.getPurchaseToken() != null && billingClient != null && billingClient.isReady()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // The outcome is only logged; no retry is made here.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "Purchase acknowledged");
                    } else {
                        Log.e(TAG, "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            Log.e(TAG, "Invalid purchase or BillingClient not ready");
        }
    }

    private static void buySucc(String productId) {
        // The flag is raised only while the message is queued: callUnityMethod posts to the UI
        // thread and returns, so the flag is false again by the time Unity receives BuySucc.
        if (!isHandlingPurchase) {
            isHandlingPurchase = true;
            Log.d(TAG, "购买成功: " + productId);
            callUnityMethod("BuySucc", productId);
            isHandlingPurchase = false;
        }
    }

    /**
     * Sends BuyFail with an empty string argument, under the same guard as buySucc.
     */
    private static void buyFail() {
        if (!isHandlingPurchase) {
            isHandlingPurchase = true;
            Log.d(TAG, "购买失败");
            callUnityMethod("BuyFail");
            isHandlingPurchase = false;
        }
    }

    /**
     * Sends BuyCancle with an empty string argument, under the same guard as buySucc.
     */
    private static void buyCancle() {
        if (!isHandlingPurchase) {
            isHandlingPurchase = true;
            Log.d(TAG, "购买取消");
            callUnityMethod("BuyCancle");
            isHandlingPurchase = false;
        }
    }

    /**
     * Posts UnitySendMessage to the UI thread, aimed at the Unity object NativeCall; only the
     * first extra argument is sent, so ("BuyFail") sends an empty string and ("BuySucc",
     * "gem_pack") sends "gem_pack".
     */
    private static void callUnityMethod(String methodName, String... args) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Call Unity method with a string argument
                        UnityPlayer.UnitySendMessage("NativeCall", methodName, args.length > 0 ? args[0] : "");
                    } catch (Exception e) {
                        Log.e(TAG, "调用 Unity 方法失败: " + e.getMessage());
                    }
                }
            });
        } else {
            // With no activity the message is dropped, not kept for later.
            Log.e(TAG, "Unity activity is null");
        }
    }

    // Starts the activity after logging the call; a null intent is skipped
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
