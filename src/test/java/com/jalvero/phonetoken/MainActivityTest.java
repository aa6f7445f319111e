/*
 * Drives MainActivity under Robolectric against the `server` inherited from ServerTestBase. Each
 * test seeds shared preferences with the uid, a freshly issued token and a clock offset, then
 * builds the activity. It then checks the six-digit code on screen, the time sync, the upload of
 * code statistics, QR login through the scanner, and the two-press back exit. expected()
 * recomputes the code with StorageTokenUtil from the same uid, token and offset, so the screen and
 * the generator must agree.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalvero.phonetoken.db.StatisticsStore;
import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** MainActivity, the older token screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    private String token;

    @Before
    public void bound() throws Exception {
        // The StatisticsStore singleton is cleared through its private static field so no test
        // inherits a store or records from an earlier one.
        Field store = StatisticsStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        token = server.issueToken(server.account("10001"));
    }

    private MainActivity start(long offset) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        SharedPrefsUtil.put(app, "uid", "10001");
        SharedPrefsUtil.put(app, "token", token);
        SharedPrefsUtil.put(app, "date_value", offset);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Started with no network (so it sends nothing at start), then back online. */
    private MainActivity startOffline(long offset) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept and restored after the start, so later clicks in the
        // same test can still reach the server.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(offset);
        shadowOf(cm).setActiveNetworkInfo(online);
        return activity;
    }

    private String expected(long offset) {
        // The code window starts at the last multiple of 30 seconds: with t = 1000 the generator
        // gets 1000 - 10 = 990.
        long t = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + offset;
        char[] c = StorageTokenUtil.generateCode("10001", t - t % 30, token).toCharArray();
        // Digits are spaced singly within each half and by three spaces between the halves, so
        // "123456" reads "1 2 3   4 5 6".
        return c[0] + " " + c[1] + " " + c[2] + "   " + c[3] + " " + c[4] + " " + c[5];
    }

    private static String code(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.code_textview)).getText().toString();
    }

    @Test
    public void showsCodeFromSettingsAndOffset() {
        MainActivity activity = startOffline(7200);
        assertEquals(expected(7200), code(activity));
    }

    @Test
    public void timeSyncStoresServerOffsetAndRefreshesCode() {
        server.clockOffset = 900;
        MainActivity activity = start(0);
        // Started online, the activity syncs its clock at once and saves the server's offset, so
        // the wait ends when a positive offset appears. The one-second tolerance below allows for
        // time passing between the two clock readings.
        waitFor(() -> (Long) SharedPrefsUtil.get(activity, "date_value", 0L) > 0);
        long offset = (Long) SharedPrefsUtil.get(activity, "date_value", 0L);
        assertTrue(Math.abs(offset - 900) <= 1);
        assertEquals(expected(offset), code(activity));

        server.clockOffset = 1800;
        activity.findViewById(R.id.time_layout).performClick();
        // Waiting for more than 1000 tells the new offset, about 1800, apart from the old one,
        // about 900; the click on the time row triggers the resync.
        waitFor(() -> (Long) SharedPrefsUtil.get(activity, "date_value", 0L) > 1000);
        assertEquals(expected((Long) SharedPrefsUtil.get(activity, "date_value", 0L)), code(activity));
    }

    @Test
    public void uploadsCodeStatsAndClearsThemOnlyWhenAccepted() {
        MainActivity activity = startOffline(0);
        assertEquals(1, StatisticsStore.getInstance(activity, 1).queryAll().size());
        activity.findViewById(R.id.time_layout).performClick();
        // Both conditions are needed: the server must hold a map of stats for 10001 and the local
        // store must be empty, which shows records are cleared only after the server took them.
        waitFor(() -> server.codeStats.get("10001") instanceof java.util.Map
                && StatisticsStore.getInstance(activity, 1).queryAll().isEmpty());
        assertEquals(1, ((java.util.Map<?, ?>) server.codeStats.get("10001")).size());

        // With the account's token changed on the server, the upload is refused; the toast
        // starting with success===false marks that answer, and the inserted record must survive
        // it.
        server.account("10001").token = "revoked";
        StatisticsStore.getInstance(activity, 1).insert("123456", "1");
        activity.findViewById(R.id.time_layout).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("success===false"));
        assertTrue(StatisticsStore.getInstance(activity, 1).queryAll().containsKey("123456"));
    }

    @Test
    public void scanOfServiceUrlConfirmsLoginOtherTextIsRefusedNoNetworkTimesOut() {
        MainActivity activity = start(0);
        activity.findViewById(R.id.scan_layout).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner's answer reaches the activity as the "result" extra of the returned intent;
        // a URL made with a host is one the app accepts.
        String url = server.newQrLogin("service.example");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", url));
        waitFor(() -> server.qrLoginConfirmed(url));
        waitFor(() -> "success===truemsg===登录成功".equals(ShadowToast.getTextOfLatestToast()));

        // A URL made without that host is refused at once; the toast is checked with no wait, so
        // the refusal comes before any request.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", server.newQrLogin()));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.scan_layout).performClick();
        assertEquals("网络请求超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnceAsksAgainAndTheAskLapsesAfterTwoSeconds() {
        MainActivity activity = start(0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.exitPending);
        // idleFor advances the main looper's clock by two seconds and runs the tasks due by then,
        // which clears the pending-exit flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(activity.exitPending);
    }
}
