/*
 * Robolectric tests for the token app's start-up, always entered through the splash screen and run
 * against the stub server that ServerTestBase starts and resets. Each test first seeds shared
 * preferences with bind(), or changes the server's version, account or connectivity state. It then
 * launches with launch() and polls with waitFor until answers from the server's threads have been
 * handled on the main looper. Every launched controller goes into one static list, so the @After
 * hook can destroy them all and wait briefly before the next test. Checks read the server's
 * recorded calls, preferences, toasts, dialogs, started activities and broadcasts.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.phonetoken.receiver.DownLoadBroadcastReceiver;
import com.jalvero.phonetoken.util.DisplayUtils;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class PhoneTokenActivityTest extends ServerTestBase {

    /**
     * Shorthand for the Robolectric application, which backs the shared preferences, system
     * services and started-activity queue that every helper here reads.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Holds the controllers of every PhoneTokenActivity launched in the current test. It is static
     * so the static launch helper can add to it, and closeAll empties it after each test.
     */
    private static final List<ActivityController<PhoneTokenActivity>> launched = new ArrayList<>();

    /** The launcher: the splash, after 3 s, starts PhoneTokenActivity (built here from its Intent). */
    static ActivityController<PhoneTokenActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused under Robolectric, so the splash's delayed hand-off only runs
        // once the clock advances; 3 simulated seconds reach it, and the finishing check confirms
        // the hand-off ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // The intent the splash actually started is reused, so the main activity receives whatever
        // the splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        launched.add(Robolectric.buildActivity(PhoneTokenActivity.class, next).setup());
        // Returns the controller just added, so callers can get() the activity or pause and resume
        // it.
        return launched.get(launched.size() - 1);
    }

    /** Ends the test's activities (their requests stop) and lets what is on the way arrive. */
    static void closeAll() throws InterruptedException {
        for (ActivityController<PhoneTokenActivity> controller : launched) {
            // Destroying each activity runs its teardown before the list is cleared for the next
            // test.
            controller.destroy();
        }
        launched.clear();
        // This is a real sleep, not looper time: responses on the server's threads may still be in
        // flight, and 300 ms lets them land before the next test resets the server.
        Thread.sleep(300);
    }

    /** The settings a bound account leaves (the token as the server issued it). */
    static Account bind(String username) {
        // The account is looked up on the server, so the stored uid, username and password match
        // what the server checks. The token is freshly issued, so a token check passes unless the
        // test changes the server-side copy.
        Account account = server.accountByName(username);
        SharedPrefsUtil.put(app(), "uid", account.uid);
        SharedPrefsUtil.put(app(), "token", server.issueToken(account));
        SharedPrefsUtil.put(app(), "username", account.username);
        SharedPrefsUtil.put(app(), "password", account.password);
        SharedPrefsUtil.put(app(), "isFirst", false);
        return account;
    }

    static void noNetwork() {
        // Clearing the active network info makes ConnectivityManager report no connection until a
        // test sets the info again.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Intent startedActivity(Context context, Class<?> type) {
        // peek leaves the intent on the queue, so repeated polls from waitFor and later assertions
        // still find it.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        // Null covers two cases: nothing was started, or the next started intent targets some
        // other class. Only the head of the queue is compared.
        return intent != null && intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
    }

    /**
     * The receiver's listener list is static and outlives each test's activities, so it is emptied
     * first; the download test counts exactly how many listeners are notified.
     */
    @Before
    public void clearListeners() {
        DownLoadBroadcastReceiver.mListeners.clear(); // other tests' fragments stay registered
    }

    @After
    public void close() throws InterruptedException {
        closeAll();
    }

    @Test
    public void firstLaunchChecksTheVersionAndUploadsTheInstallOncePerVersion() throws Exception {
        PhoneTokenActivity activity = launch().get();
        // Both start-up requests must finish: the update check, and the install report, after
        // which isFirstInstall holds the current version 1.0.
        waitFor(() -> activity.updateCheckDone && "1.0".equals(SharedPrefsUtil.get(app(), "isFirstInstall", "")));
        assertEquals(1, server.installs.size());
        assertEquals("1.0", server.installs.get(0).get("version"));
        assertNull(ShadowDialog.getLatestDialog());
        // With no bound account, start-up makes no token check.
        assertTrue(server.tokenChecks.isEmpty());

        // A second launch of the same version must not report the install again. The 200 ms sleep
        // gives a stray upload time to reach the server before the count is read.
        PhoneTokenActivity again = launch().get();
        waitFor(() -> again.updateCheckDone);
        Thread.sleep(200);
        assertEquals(1, server.installs.size());
    }

    @Test
    public void boundStartChecksThePasswordThenTheToken() {
        Account alice = bind("alice");
        PhoneTokenActivity activity = launch().get();
        waitFor(() -> server.tokenChecks.size() == 1);
        // The server counts the check on its own thread, so the looper is idled once more to let
        // the app handle the answer before the no-dialog and no-login checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alice.uid, server.tokenChecks.get(0));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(startedActivity(activity, LoginActivity.class));
    }

    @Test
    public void changedPasswordSendsToLoginWithTheSettingsCleared() {
        bind("alice");
        // Changing the password on the server makes the stored one stale, so the password check at
        // start fails before any token check.
        server.accountByName("alice").password = "changed1";
        PhoneTokenActivity activity = launch().get();
        waitFor(() -> startedActivity(activity, LoginActivity.class) != null);
        assertEquals("密码已更改，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefsUtil.get(app(), "uid", ""));
        // The uid is wiped but isFirstInstall survives, so clearing the binding does not make the
        // next start report the install again.
        assertEquals("1.0", SharedPrefsUtil.get(app(), "isFirstInstall", ""));
        assertTrue(server.tokenChecks.isEmpty());
    }

    @Test
    public void invalidTokenShowsTheErrorDialogWhoseButtonLeadsToLogin() {
        bind("alice");
        // Emptying the server-side token makes the issued token stored in preferences fail the
        // token check.
        server.accountByName("alice").token = "";
        PhoneTokenActivity activity = launch().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit).performClick();
        assertTrue(startedActivity(activity, LoginActivity.class) != null);
        assertEquals("", SharedPrefsUtil.get(app(), "uid", ""));
        assertEquals("1.0", SharedPrefsUtil.get(app(), "isFirstInstall", ""));
        assertEquals("ExitApp", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        // The button clears the settings, opens login and broadcasts ExitApp, but the click does
        // not finish this activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledOnlyWhenItsSha1Matches() throws Exception {
        // A server version of 1.1, above the app's 1.0, makes the start-up check offer an update.
        server.version.put("version", "1.1");
        server.version.put("description", "New token screen");
        PhoneTokenActivity activity = launch().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New token screen", ((TextView) dialog.findViewById(R.id.update_description)).getText().toString());
        // A plain update shows confirm and hides retry; the forced test below checks the reverse.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_retry).getVisibility());
        dialog.findViewById(R.id.update_confirm).performClick();
        assertFalse(dialog.isShowing());

        // Confirming queues a DownloadManager request, and the id, expected SHA-1 and target
        // version are kept in the downloadplato preferences for the receiver to read later.
        android.content.SharedPreferences plato = app().getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
        long id = plato.getLong("plato", -1);
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The inner shadowOf exposes the queued request, and the outer one reads its URI.
        assertEquals("http://static.example/download/phonetoken-1.1.apk",
                shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
        assertEquals(server.versionInfo().get("sha1"), plato.getString("sha1", ""));
        assertEquals(1.1f, plato.getFloat("updateVersion", 0), 0);

        // the download completes: the receiver installs a package whose SHA-1 matches, once
        // however many listen, and tells each of them
        File apk = new File(Util.apkPath(1.1f));
        // The downloaded file is written by hand at the path Util.apkPath gives for 1.1. It holds
        // the server's package bytes, so its SHA-1 equals the stored one.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), server.packageBytes());
        List<String> succeeded = new ArrayList<>();
        DownLoadBroadcastReceiver.mListeners.add(new DownLoadBroadcastReceiver.UpdateHandler() {
            @Override
            public void onUpdateSuccess(String apkPath) {
                succeeded.add(apkPath);
            }

            @Override
            public void onUpdateFailure() {
            }
        });
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // onReceive is called directly with a completion intent that carries the recorded download
        // id.
        new DownLoadBroadcastReceiver().onReceive(app(), done);
        assertEquals("application/vnd.android.package-archive", shadowOf(app()).getNextStartedActivity().getType());
        // Exactly one install intent is started, typed as an Android package archive, and the
        // queue is empty afterwards.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(List.of(Util.apkPath(1.1f)), succeeded);
        // once downloaded, a second update installs the file without downloading again
        activity.installOrDownloadApk();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(id, plato.getLong("plato", -1));

        // a damaged package is not installed: the error shows and the file is removed
        Files.write(apk.toPath(), "broken".getBytes());
        new DownLoadBroadcastReceiver().onReceive(app(), done);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("下载异常,不能正常安装", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        // fileToSHA1 gives an empty string for the deleted file.
        assertEquals("", DisplayUtils.fileToSHA1(apk.getPath()));
    }

    @Test
    public void forcedUpdateCannotBeDismissedWhileAPlainOneLetsTheStartGoOn() {
        bind("alice");
        server.version.put("version", "1.1");
        // With force set, the dialog cannot be cancelled and offers only retry, and start-up stops
        // there, so the bound account's token is never checked.
        server.version.put("force", "true");
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.findViewById(R.id.update_dismiss).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.update_confirm).getVisibility());
        forced.findViewById(R.id.update_retry).performClick();
        // Retry starts a download, as the stored id key shows.
        assertTrue(app().getSharedPreferences("downloadplato", Context.MODE_PRIVATE).contains("plato"));
        assertTrue(server.tokenChecks.isEmpty());

        server.version.put("force", "false");
        launch();
        // The forced dialog stays the latest until the second launch shows its own, so the wait
        // compares identity rather than null.
        waitFor(() -> ShadowDialog.getLatestDialog() != forced);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dismiss).performClick();
        // Dismissing a plain update lets start-up go on to the token check.
        waitFor(() -> server.tokenChecks.size() == 1);
    }

    @Test
    public void storedBuryingPointsAreUploadedAndCleared() {
        bind("alice");
        // Two stored points in bracketed name,timestamp form; after the upload the server holds
        // two entries and the key is emptied.
        SharedPrefsUtil.put(app(), "buryingpoint", "[onScanClick,1500000000],[3,1500000000]");
        PhoneTokenActivity activity = launch().get();
        waitFor(() -> activity.buryingPointUploaded);
        assertEquals("", SharedPrefsUtil.get(app(), "buryingpoint", ""));
        assertEquals(2, server.buryingPoints.size());
        assertEquals("onScanClick", server.buryingPoints.get(0).get(0));
    }

    @Test
    public void withoutNetworkTheStartUpChecksWaitUntilItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the offline launch.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        noNetwork();
        ActivityController<PhoneTokenActivity> controller = launch();
        // Launched offline, the install report is marked pending instead of being sent.
        assertTrue(controller.get().installStatsPending);
        controller.pause();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Resuming after the network is restored lets the pending checks run, as the final wait
        // shows.
        controller.resume();
        waitFor(() -> controller.get().updateCheckDone && server.installs.size() == 1);
    }

    @Test
    public void shareDisablesItselfForTwoSecondsAndSharesEachPlatformsText() {
        PhoneTokenActivity activity = launch().get();
        View share = activity.findViewById(R.id.share_item);
        share.performClick();
        // The click disables the item at once, so a second tap in the next two seconds cannot
        // share again.
        assertFalse(share.isEnabled());
        // OnekeyShare.shared keeps the parameters per platform name: QZone gets the download link
        // as its URL, and SinaWeibo gets it appended to its text.
        assertEquals("http://www.example/safe/download", OnekeyShare.shared.get("QZone").getUrl());
        assertTrue(OnekeyShare.shared.get("SinaWeibo").getText().endsWith("http://www.example/safe/download"));
        // Two seconds of looper time run the delayed task that enables the item again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(share.isEnabled());
    }

    @Test
    public void splashLeftWithBackOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // Back and then destroy leave the splash's delayed start behind; even after the full 3
        // seconds pass, nothing is started.
        splash.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void slidingMenuShowsItsFirstPaneAfterALayoutChangeAndKeeps50dpWithoutAMargin() {
        PhoneTokenActivity activity = launch().get();
        SlidingMenu menu = activity.findViewById(R.id.sliding_menu);
        menu.openMenu();
        // A layout pass after opening must keep the menu open with the scroll at 0, which the
        // following two checks confirm.
        menu.layout(0, 0, 1080, 1000); // e.g. the keyboard shows
        assertEquals(0, menu.getScrollX());
        assertTrue(activity.isMenuOpen());

        SlidingMenu plain = new SlidingMenu(activity);
        LinearLayout panes = new LinearLayout(activity);
        panes.addView(new FrameLayout(activity), 0, 0);
        panes.addView(new FrameLayout(activity), 0, 0);
        plain.addView(panes);
        plain.measure(0, 0);
        // The 50 dp margin in pixels: at density 2.0, 50 * 2.0 = 100 px.
        int margin = (int) (50 * activity.getResources().getDisplayMetrics().density);
        // With no margin configured, measuring sets the second pane's width to the screen width
        // minus 50 dp; for example, 1080 - 100 = 980 px.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - margin, panes.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        PhoneTokenActivity activity = launch().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows the toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After 2.1 s the two-second window has passed, so this press starts a new window instead
        // of exiting.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A third press inside the new window finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
