/*
 * Unit tests for AndroidHelper that check each call against Robolectric's shadows and the log.
 * setUp clears AndroidHelper's billing and review statics by reflection and points
 * UnityPlayer.currentActivity at a fresh activity, so no test inherits another's client; tearDown
 * undoes API-level overrides and stops the report server. Most assertions read ShadowLog by tag
 * and message prefix, and Unity messages appear there under the tag Unity. Install-report and
 * review results arrive later, so those tests idle the main looper, directly or through waitFor.
 */
package com.unity3d.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import installreport.InstallReportServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelperTest {

    /**
     * Read when each test instance is made, so tearDown can put back SDK_INT after a test lowers
     * it through reflection.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        // These names must match AndroidHelper's static fields, since setStaticField fails when a
        // field is missing; clearing them makes each test build its own client and review handle.
        for (String name : new String[] {"billingClient", "reviewManager", "reviewInfo"}) {
            ReflectionHelpers.setStaticField(AndroidHelper.class, name, null);
        }
        ReflectionHelpers.setStaticField(AndroidHelper.class, "billingClientReady", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void deviceImeiIsEmptyFromApi29OrWithoutPermission() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        // The sandbox's default API level must be 29 or above here: even with the IMEI set and the
        // permission granted, the call gives an empty string.
        assertEquals("", AndroidHelper.GetDeviceIMEI());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertEquals("356938035643809", AndroidHelper.GetDeviceIMEI());
        shadowOf(activity.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
        assertEquals("", AndroidHelper.GetDeviceIMEI());
    }

    @Test
    public void androidIdComesFromTheDeviceSettings() {
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", AndroidHelper.GetAndroidId());
    }

    @Test
    public void versionCodeComesFromThePackageInfoOnEitherApi() {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.setLongVersionCode(42);
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals(42, AndroidHelper.GetVersionCode());
        // setLongVersionCode also sets the int versionCode to the low 32 bits, so 42 is there for
        // code on API 27, before the long form existed.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        assertEquals(42, AndroidHelper.GetVersionCode());
    }

    @Test
    public void localeAndTimeZoneFollowTheDefaults() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("JP", AndroidHelper.GetCountry());
            assertEquals("ja", AndroidHelper.GetLanguage());
            assertEquals("Japan Standard Time", AndroidHelper.GetTimeZone());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void networkIsAvailableOnlyWithAListedTransport() {
        // A capability of -1 adds none: VPN alone counts as available and USB alone does not, so
        // no capability such as VALIDATED is needed for this call.
        setNetwork(NetworkCapabilities.TRANSPORT_VPN, -1);
        assertTrue(AndroidHelper.IsNetworkAvailable());
        setNetwork(NetworkCapabilities.TRANSPORT_USB, -1);
        assertFalse(AndroidHelper.IsNetworkAvailable());
    }

    @Test
    public void openUrlStartsAViewIntentOrLogsANullActivity() {
        AndroidHelper.openURL("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());

        UnityPlayer.currentActivity = null;
        AndroidHelper.openURL("https://example.com/page");
        assertTrue(logged("AndroidHelper", "Current activity is null."));
    }

    @Test
    public void initConnectsTheBillingClientOnlyWithAnActivity() {
        AndroidHelper.init(activity);
        // startConnection reports OK before returning, so the flag is already true when init
        // returns.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(AndroidHelper.class, "billingClientReady"));

        // Clearing the client first means a null afterwards shows this second init made none.
        ReflectionHelpers.setStaticField(AndroidHelper.class, "billingClient", null);
        UnityPlayer.currentActivity = null;
        AndroidHelper.init(activity);
        assertNull(ReflectionHelpers.getStaticField(AndroidHelper.class, "billingClient"));
        assertTrue(logged("AndroidHelper", "UnityPlayer.currentActivity is null"));
    }

    @Test
    public void buyItemTellsUnityHowEachPurchaseEnded() {
        // This runs before init, with billingClient still null from setUp, and gives the first
        // BuyFail.
        AndroidHelper.buyItem("gems_100");
        BillingClient.addProduct("gems_100", "$0.99");
        AndroidHelper.init(activity);
        // no_such_sku is not in the catalogue, so the details lookup returns an empty list: the
        // second BuyFail.
        AndroidHelper.buyItem("no_such_sku");
        // No flow result is set, so the flow ends USER_CANCELED with no purchase: BuyCancle.
        AndroidHelper.buyItem("gems_100");
        // failNextFlow and payNextFlow each set only the next launch; after it the result falls
        // back to USER_CANCELED.
        BillingClient.failNextFlow(BillingClient.BillingResponseCode.ERROR);
        AndroidHelper.buyItem("gems_100");
        assertFalse(logged("AndroidHelper", "Purchase acknowledged"));
        BillingClient.payNextFlow();
        AndroidHelper.buyItem("gems_100");

        List<String> expected = List.of("NativeCall.BuyFail()", "NativeCall.BuyFail()", "NativeCall.BuyCancle()",
                "NativeCall.BuyFail()", "NativeCall.BuySucc(gems_100)");
        // Exact list equality, so any extra or reordered Unity message fails the test.
        assertEquals(expected, logs("Unity", ""));
        assertTrue(logged("AndroidHelper", "Purchase acknowledged"));
    }

    @Test
    public void purchaseListenerAcknowledgesAPurchase() {
        AndroidHelper.init(activity);
        Purchase purchase = new Purchase("gems_100", "token-1");
        new AndroidHelper().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase));
        assertTrue(purchase.isAcknowledged());
    }

    @Test
    public void advertisingIdStaysTheSameOrIsNullWhenTheServiceFails() {
        // The ID is kept in the context's shared preferences after the first call, so the second
        // call returns the same value; with a null context the expected result is null.
        String id = AndroidHelper.getLogAdid(activity);
        assertNotNull(id);
        assertFalse(id.isEmpty());
        assertEquals(id, AndroidHelper.getLogAdid(activity));
        assertNull(AndroidHelper.getLogAdid(null));
    }

    @Test
    public void installReportDoneIsKeptAndNotSentAgain() throws Exception {
        // No network capabilities are set yet, so the first call is expected to send nothing; sent
        // counts the URL log lines.
        SharedPreferences data = startReportServer("");
        AndroidHelper.reportInstall2("3");
        assertEquals(0, sent());
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        AndroidHelper.reportInstall2("3");
        // The reply arrives asynchronously; once reportState is done, a third call must not send
        // again, leaving the count at 1.
        waitFor(() -> "done".equals(data.getString("reportState", "")));
        AndroidHelper.reportInstall2("3");
        assertEquals(1, sent());
    }

    @Test
    public void installReportOtherAnswerWritesTheAdIdAndErrorsLogTheirStatus() throws Exception {
        SharedPreferences data = startReportServer("");
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        File check = new File(activity.getFilesDir(), "installCheck.txt");
        // An empty num makes the server answer "missing num" rather than done; the expected result
        // is installCheck.txt holding the advertising ID and reportState still empty.
        AndroidHelper.reportInstall2("");
        waitFor(check::exists);
        assertEquals(AndroidHelper.getLogAdid(activity), new String(Files.readAllBytes(check.toPath())));
        assertEquals("", data.getString("reportState", ""));

        // Same server, but the base now ends in /missing, so the request path starts with /missing
        // and the server answers 404 to it.
        startReportServer("/missing");
        AndroidHelper.reportInstall2("3");
        waitFor(() -> logged("AndroidHelper", "Status Code: 404,"));
    }

    @Test
    public void reviewLaunchesOnlyWithTheObtainedReviewInfo() {
        // Before onCreateReview there is no ReviewInfo, so this call must launch nothing.
        AndroidHelper.showComment();
        AndroidHelper.onCreateReview();
        // The review request completes through the main looper, so reviewInfo is only set after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        Object reviewInfo = ReflectionHelpers.getStaticField(AndroidHelper.class, "reviewInfo");
        assertNotNull(reviewInfo);
        assertFalse(logged("ReviewManager", "review flow launched"));
        AndroidHelper.showComment();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch log prints the ReviewInfo's toString, so matching it shows the stored object
        // was the one launched.
        assertTrue(logged("ReviewManager", "review flow launched with " + reviewInfo));
        assertTrue(logged("AndroidHelper", "=================showComment: success"));
    }

    private SharedPreferences startReportServer(String path) throws Exception {
        if (server == null) {
            server = InstallReportServer.start(0);
            AndroidHelper.init(activity);
        }
        SharedPreferences data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The preference file "data" and key "reportBase" hold the base URL the report is sent to;
        // apply makes the new value visible to reads at once.
        data.edit().putString("reportBase", "http://127.0.0.1:" + server.getAddress().getPort() + path).apply();
        return data;
    }

    private static int sent() {
        return logs("AndroidHelper", "reportInstall URL: ").size();
    }

    /**
     * A capability below 0 means add none; the capabilities replace those of the active network,
     * which ConnectivityManager then reports.
     */
    private void setNetwork(int transport, int capability) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        if (capability >= 0) {
            shadowOf(capabilities).addCapability(capability);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static boolean logged(String tag, String start) {
        return !logs(tag, start).isEmpty();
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 10 s; each 20 ms round idles the main looper so posted callbacks run, and a
        // condition already true returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
