/*
 * Robolectric tests of PhoneTokenActivity's token tab, run against the test server that
 * ServerTestBase provides. They cover the placeholder code and help on first launch, a bound
 * account's code at the server's time in each 30 s period, scanning a QR login URL or other text,
 * uploading stored codes on stop, a few utility helpers, and behaviour with no network. Each test
 * binds an account through PhoneTokenActivityTest's static helpers before it launches the
 * activity. The code helper computes the code the circle should show. The scan helper plays both
 * sides of the scanner round trip.
 */
package com.jalvero.phonetoken;

import static com.jalvero.phonetoken.PhoneTokenActivityTest.app;
import static com.jalvero.phonetoken.PhoneTokenActivityTest.bind;
import static com.jalvero.phonetoken.PhoneTokenActivityTest.launch;
import static com.jalvero.phonetoken.PhoneTokenActivityTest.noNetwork;
import static com.jalvero.phonetoken.PhoneTokenActivityTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvero.phonetoken.db.StatisticsStore;
import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.jalvero.phonetoken.view.CircleProgressView;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class TokenTabTest extends ServerTestBase {

    @After
    public void close() throws InterruptedException {
        PhoneTokenActivityTest.closeAll();
    }

    private static String shown(Activity activity) {
        // Any spaces the view puts into the center text are removed so it compares directly with a
        // six-digit code from generateCode.
        return ((CircleProgressView) activity.findViewById(R.id.cpv)).getCenterText().replace(" ", "");
    }

    /** The code StorageTokenUtil gives the account at the server's time, seconds later. */
    private static String code(Account account, long later) {
        long time = server.now() + later;
        // Floors the time to the start of its 30 s period: a server time of 3625 gives 3600, so
        // every second of one period yields the same code.
        return StorageTokenUtil.generateCode(account.uid, time - time % 30, account.token);
    }

    /** Taps scan; the scanner stand-in "sees" the text and its result goes back to the tab. */
    private static void scan(Activity activity, String text) {
        // The scanner activity reads the text it "sees" from this system property, so it must be
        // set before the tap opens it.
        System.setProperty("capture.text", text);
        activity.findViewById(R.id.ll_scan).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records a start for result in both queues, so the same start is dropped from
        // the plain queue here; later getNextStartedActivity calls then see only starts that
        // follow the scan.
        shadowOf(activity).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // Hands the scanner's result code and intent back to the tab, as the system would deliver
        // them to onActivityResult.
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void firstLaunchShowsAPlaceholderAndTheHelpAndSendsTheActionsToLogin() {
        PhoneTokenActivity activity = launch().get();
        // With no account bound the circle still shows six digits, not an empty text.
        assertTrue(shown(activity).matches("\\d{6}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_help).getVisibility());
        activity.findViewById(R.id.ll_help).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_help_ok));
        activity.findViewById(R.id.ll_refresh).performClick();
        assertNotNull(startedActivity(activity, LoginActivity.class));
        // Takes the refresh tap's start off the application's queue before the scan tap is
        // checked.
        shadowOf(app()).getNextStartedActivity();
        activity.findViewById(R.id.ll_scan).performClick();
        assertNotNull(startedActivity(activity, LoginActivity.class));
    }

    @Test
    public void boundShowsTheAccountsCodeAtTheServersTimeEachCycleAndRefreshResyncs() {
        Account alice = bind("alice");
        server.clockOffset = 3600;
        PhoneTokenActivity activity = launch().get();
        // With the server an hour ahead, the wait lasts until the app has stored an offset of at
        // least 3599 s; the one second of slack covers the time that passes between the two clocks
        // being read.
        waitFor(() -> (Long) SharedPrefsUtil.get(app(), "date_value", 0L) >= 3599);
        String before = code(alice, 0);
        String shown = shown(activity);
        // A period boundary can fall between computing the code and reading the screen, so a match
        // with either the earlier or the later computation passes.
        assertTrue(shown.equals(before) || shown.equals(code(alice, 0)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_help).getVisibility());
        // The shown code must also be recorded in statistics store 1, the store that is later
        // uploaded on stop.
        assertTrue(StatisticsStore.getInstance(app(), 1).queryAll().containsKey(shown));

        // the circle's 30 s cycle ends: the code of the next period (the clock is moved on with it)
        SharedPrefsUtil.put(app(), "date_value", (Long) SharedPrefsUtil.get(app(), "date_value", 0L) + 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Adding 30 to the stored offset moves the app's server time one period on; either
        // neighbouring second is accepted because the offset was measured to about one second.
        assertTrue(shown(activity).equals(code(alice, 30)) || shown(activity).equals(code(alice, 29)));

        // refresh: the time is synced again with the server's clock
        server.clockOffset = 7200;
        activity.findViewById(R.id.ll_refresh).performClick();
        // The refresh succeeded once the time-calibration success toast appears; only then is the
        // code compared with the new 7200 s offset.
        waitFor(() -> "校准时间成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity).equals(code(alice, 0)) || shown(activity).equals(code(alice, -1)));
    }

    @Test
    public void scanningAQrLoginUrlConfirmsTheWebLogin() {
        bind("alice");
        PhoneTokenActivity activity = launch().get();
        String url = server.newQrLogin();
        scan(activity, url);
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the scanned login as confirmed only if the app answered it.
        assertTrue(server.qrLoginConfirmed(url));

        // a reply that is no login answer, then no server: the user is told it failed
        scan(activity, "http://token.example/info/getTime?qrcodeLogin");
        // A server URL whose reply is not a login answer must end in the network-error toast.
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // Port 1 makes every proxied request fail to connect; useAsProxy below points requests
        // back at the server for the tests that follow.
        System.setProperty("http.proxyPort", "1");
        scan(activity, server.newQrLogin());
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        server.useAsProxy();
    }

    @Test
    public void scanningOtherTextOpensTheResultToCopyAndBrowseOnlyForALink() {
        bind("alice");
        PhoneTokenActivity activity = launch().get();
        scan(activity, "http://www.example/page");
        Intent result = shadowOf(app()).getNextStartedActivity();
        // Text that is not a login URL opens ScansActivity, carrying the scanned text in the
        // intent.
        assertEquals(ScansActivity.class.getName(), result.getComponent().getClassName());
        ScansActivity scans = Robolectric.buildActivity(ScansActivity.class, result).setup().get();
        assertEquals("http://www.example/page", ((TextView) scans.findViewById(R.id.resultView)).getText().toString());
        scans.findViewById(R.id.copyButton).performClick();
        assertEquals("http://www.example/page",
                ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        scans.findViewById(R.id.browseButton).performClick();
        // Browse hands the link to any app through a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

        scan(activity, "https://www.example/page");
        ScansActivity secure = Robolectric.buildActivity(ScansActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, secure.findViewById(R.id.browseButton).getVisibility());

        scan(activity, "some text with http://www.example/page");
        ScansActivity plain = Robolectric.buildActivity(ScansActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // A link inside other text does not count: the browse button shows only when the whole
        // text is an http or https link.
        assertEquals(View.GONE, plain.findViewById(R.id.browseButton).getVisibility());
    }

    @Test
    public void storedCodesAreUploadedOnStopAndClearedOnSuccess() {
        Account alice = bind("alice");
        server.clockOffset = 600;
        ActivityController<PhoneTokenActivity> controller = launch();
        waitFor(() -> (Long) SharedPrefsUtil.get(app(), "date_value", 0L) >= 599);
        String shown = shown(controller.get());
        controller.pause().stop();
        waitFor(() -> server.codeStats.containsKey(alice.uid));
        // The upload is keyed by uid and must contain the code the screen showed.
        assertTrue(((java.util.Map<?, ?>) server.codeStats.get(alice.uid)).containsKey(shown));
        // The local store empties only after the server has accepted the upload.
        waitFor(() -> StatisticsStore.getInstance(app(), 1).queryAll().isEmpty());
    }

    @Test
    public void codeTimeStorageAndEventStoreHelpersOnPlainInput() throws Exception {
        // a period whose checksum has five digits still gives six, zero-padded
        assertEquals("027430", StorageTokenUtil.generateCode("10001", 1704053460, "abc"));
        long[] parsed = {0};
        // Parsing runs on a daemon thread joined for at most 5 s, so a hang in parseToSeconds
        // cannot block the test run.
        Thread parse = new Thread(() -> parsed[0] = DateUtil.parseToSeconds("2024-01-01 10:00"));
        parse.setDaemon(true);
        parse.start();
        parse.join(5000);
        // The assertion expects the current epoch second, within six seconds, rather than the date
        // written in the string.
        assertEquals(System.currentTimeMillis() / 1000, parsed[0], 6);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When external storage is unmounted the path helper returns null.
        assertNull(StorageTokenUtil.getExternalStoragePath());
        Field events = StatisticsStore.class.getDeclaredField("buryingPointInstance");
        events.setAccessible(true);
        // Clearing the store-2 singleton makes getInstance create it anew with this test's
        // application context.
        events.set(null, null);
        StatisticsStore.getInstance(app(), 2).insert("53", "1500000000");
        assertEquals(Map.of("53", "1500000000"), StatisticsStore.getInstance(app(), 2).queryAll());
    }

    @Test
    public void withoutNetworkRefreshAndScanOnlySayTheRequestTimedOut() {
        bind("alice");
        ActivityController<PhoneTokenActivity> controller = launch();
        PhoneTokenActivity activity = controller.get();
        noNetwork();
        activity.findViewById(R.id.ll_refresh).performClick();
        // With no network the refresh tap only shows the timeout toast, without trying the server.
        assertEquals("网络请求超时", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.ll_scan).performClick();
        assertEquals("网络请求超时", ShadowToast.getTextOfLatestToast());
        // Scanning offline opens no scanner and starts no other screen.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping offline uploads nothing.
        assertTrue(server.codeStats.isEmpty());
    }
}
