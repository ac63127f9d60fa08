/*
 * Drives AndroidHelper once through each call under Robolectric and prints what happens instead of
 * asserting. Setup order matters: device facts and UnityPlayer.currentActivity come before init,
 * and the product before buyItem. show pairs each printed result with the Unity-tagged log lines
 * that appeared since the previous show, so every message prints under the call that sent it. The
 * install report needs a validated Wi-Fi network faked first, and the review calls need the main
 * looper idled before they finish.
 */
package com.unity3d.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import installreport.InstallReportServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

// The start: Unity can't run here, so this does Unity's part under Robolectric (an Activity as
// UnityPlayer.currentActivity, then init), calls each job once and prints what each returns and every
// message that Unity receives. Not part of the test suite: mvn -B -q test -Dtest=AndroidHelperExample
@RunWith(RobolectricTestRunner.class)
public class AndroidHelperExample {

    /**
     * Count of Unity-tagged log lines already printed; show starts from here, so each line prints
     * once. If buyItem logs one line, the next show prints it and moves this from n to n+1.
     */
    private int unitySeen = 0;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's part: its Android ID and the game's version code.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The activity's own package record is read, given version code 7 and installed again, so
        // GetVersionCode should print 7.
        PackageInfo game = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        game.setLongVersionCode(7);
        shadowOf(activity.getPackageManager()).installPackage(game);
        // Must come before init: AndroidHelperTest shows init makes no billing client while
        // currentActivity is null.
        UnityPlayer.currentActivity = activity;
        AndroidHelper.init(activity);
        // Only gems_100 is catalogued, so the second buyItem below asks for a SKU that the billing
        // client cannot find.
        BillingClient.addProduct("gems_100", "$0.99");

        show("GetDeviceIMEI()", AndroidHelper.GetDeviceIMEI());
        show("GetAndroidId()", AndroidHelper.GetAndroidId());
        show("GetVersionCode()", AndroidHelper.GetVersionCode());
        show("GetCountry()", AndroidHelper.GetCountry());
        show("GetLanguage()", AndroidHelper.GetLanguage());
        show("GetTimeZone()", AndroidHelper.GetTimeZone());
        show("IsNetworkAvailable()", AndroidHelper.IsNetworkAvailable());
        AndroidHelper.openURL("https://example.com/");
        show("openURL(https://example.com/)", shadowOf(activity).getNextStartedActivity());
        AndroidHelper.buyItem("gems_100");
        // buyItem returns nothing, so its outcome is the Unity message printed under this line; no
        // flow result was set, so the flow ends as user-cancelled.
        show("buyItem(gems_100)", "");
        AndroidHelper.buyItem("no_such_sku");
        show("buyItem(no_such_sku)", "");
        // Making a Purchase registers its token, which is how acknowledgePurchase later finds it
        // and marks it acknowledged.
        Purchase purchase = new Purchase("gems_100", "example-token");
        new AndroidHelper().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase));
        show("onPurchasesUpdated(OK, [gems_100]) acknowledged", purchase.isAcknowledged());
        show("getLogAdid(context)", AndroidHelper.getLogAdid(activity));

        // The device's part: a validated Wi-Fi network, and the report's base pointed at the stand-in server.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        HttpServer server = InstallReportServer.start(0);
        SharedPreferences data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        data.edit().putString("reportBase", "http://127.0.0.1:" + server.getAddress().getPort()).apply();
        AndroidHelper.reportInstall2("1");
        // Polls at most 500 times with 20 ms sleeps, about 10 s, idling the main looper each round
        // so posted work can run, and stops at the first AndroidHelper log line starting with
        // Response.
        for (int i = 0; i < 500 && logs("AndroidHelper", "Response").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop(0);
        show("reportInstall2(1) " + logs("AndroidHelper", "Response"), "reportState=" + data.getString("reportState", ""));

        // Each review call is followed by idling the main looper, where its result is delivered;
        // onCreateReview goes first because showComment only launches with the ReviewInfo it
        // obtained.
        AndroidHelper.onCreateReview();
        shadowOf(Looper.getMainLooper()).idle();
        AndroidHelper.showComment();
        shadowOf(Looper.getMainLooper()).idle();
        show("onCreateReview(), showComment()", logs("ReviewManager", ""));
    }

    private void show(String call, Object result) {
        System.out.println(call + " -> " + result);
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("    Unity received " + unity.get(unitySeen).msg);
        }
    }

    private static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
