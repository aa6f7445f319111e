/*
 * Hosts another flow's fragments inside MainActivity's content_frame and drives them against the
 * server. A test adds a fragment, types into its fields and clicks, then waits for the server's
 * answer and for the next fragment to be added. Control passes in this way through login, phone
 * verification or binding, and the main code screen. Other tests cover the code countdown, upload
 * and calibration, update dialogs and the download receiver, rechecks on a network change,
 * unbinding, feedback, and which DataSourceUtil callback a bad answer reaches.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.phonetoken.db.DbManage;
import com.jalvero.phonetoken.db.StatisticsStore;
import com.jalvero.phonetoken.fragment.BindPhoneFragment;
import com.jalvero.phonetoken.fragment.FeedBackFragment;
import com.jalvero.phonetoken.fragment.LoginFragment;
import com.jalvero.phonetoken.fragment.MainFragment;
import com.jalvero.phonetoken.fragment.PhoneVerificationFragment;
import com.jalvero.phonetoken.fragment.UnBoundFragment;
import com.jalvero.phonetoken.fragment.WebViewFragment;
import com.jalvero.phonetoken.receiver.DownLoadBroadcastReceiver;
import com.jalvero.phonetoken.receiver.NetBroadcastReceiver;
import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.userservice.UserService;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The other version's fragments, hosted in MainActivity's content_frame, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionFragmentsTest extends ServerTestBase {

    private MainActivity activity;

    @Before
    public void host() throws Exception {
        // DbManage and StatisticsStore keep static instances; both are nulled so each test creates
        // them anew.
        for (Field f : new Field[] {DbManage.class.getDeclaredField("dbMannage"), StatisticsStore.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // The receivers' static listener lists outlive a test, so fragments registered earlier
        // would otherwise still get this test's broadcasts.
        NetBroadcastReceiver.mListeners.clear();
        DownLoadBroadcastReceiver.mListeners.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host's own code-stat upload answers with a toast; it comes first, not amid a test's toasts
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("success==="));
    }

    private Fragment add(Fragment fragment) {
        // commit() only schedules the transaction; idling the main looper runs it, so the fragment
        // is added and has its view when add returns.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F find(Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments still added count, so one on its way out is skipped; the first match
            // wins and null means none.
            if (type.isInstance(f) && f.isAdded()) {
                return (F) f;
            }
        }
        return null;
    }

    private <F extends Fragment> F await(Class<F> type) {
        // The wait ends once a server answer has led to the fragment being added; the extra idle
        // runs work posted while it came up, before the test reads its views.
        waitFor(() -> find(type) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return find(type);
    }

    /** The user taps into the field (it gets the focus) and types. */
    private void type(Fragment f, int id, String text) {
        EditText field = f.getView().findViewById(id);
        // The field is made the activity's current focus first, as a tap would, for any code that
        // reads the focused view.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idling after the click runs what the click posts, so checks that need no server can be
        // asserted right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(String code) {
        // Needs at least six characters; "123456" becomes "1 2 3   4 5 6", the layout the code
        // view uses.
        char[] c = code.toCharArray();
        return c[0] + " " + c[1] + " " + c[2] + "   " + c[3] + " " + c[4] + " " + c[5];
    }

    @Test
    public void loginOfBoundAccountVerifiesPhoneAndShowsItsCode() {
        LoginFragment login = (LoginFragment) add(LoginFragment.getInstance());
        type(login, R.id.user_name, "alice");
        type(login, R.id.password, "alice123");
        click(login, R.id.login_btn);
        PhoneVerificationFragment verify = await(PhoneVerificationFragment.class);
        // The bound number is shown masked, keeping its first three and last two digits.
        assertEquals("您的账号已绑定手机:138******00,请验证",
                ((TextView) verify.getView().findViewById(R.id.explain_text)).getText().toString());
        type(verify, R.id.phone, "13900000000");
        click(verify, R.id.get_code);
        // A number other than the bound one is refused locally, so the toast is checked without
        // waiting.
        assertTrue(ShadowToast.showedToast("请输入正确的已绑定手机号"));
        type(verify, R.id.phone, "13800138000");
        click(verify, R.id.get_code);
        waitFor(() -> server.lastSms("13800138000") != null);
        type(verify, R.id.verification_code, "12345");
        click(verify, R.id.login_btn);
        assertTrue(ShadowToast.showedToast("验证码不能小于6位"));
        type(verify, R.id.verification_code, server.lastSms("13800138000"));
        click(verify, R.id.login_btn);
        MainFragment main = await(MainFragment.class);
        // The server's current token for the account is what the app must have cached after the
        // verified login.
        String token = server.account("10001").token;
        assertEquals(token, SharedPreferencesUtil.getSharedData("user_cache").getString("token", ""));
        long t = DateUtil.parseToSeconds(DateUtil.getCurrentTime());
        // No offset is stored, so the code is for the 30-second window holding the device time.
        assertEquals(shown(Util.DynamicPassword("10001", t - t % 30, token)),
                ((TextView) main.getView().findViewById(R.id.dynamic_password)).getText().toString());
    }

    @Test
    public void loginOfUnboundAccountBindsPhoneAndResetsErrorCountAfterFour() {
        LoginFragment login = (LoginFragment) add(LoginFragment.getInstance());
        type(login, R.id.user_name, "bob");
        type(login, R.id.password, "bob12345");
        click(login, R.id.login_btn);
        BindPhoneFragment bind = await(BindPhoneFragment.class);
        type(bind, R.id.phone, "1390000000");
        click(bind, R.id.get_ver_code);
        // Ten digits fail the format check; eleven pass and bring an SMS.
        assertTrue(ShadowToast.showedToast("手机号码格式不对"));
        type(bind, R.id.phone, "13900000000");
        click(bind, R.id.get_ver_code);
        waitFor(() -> server.lastSms("13900000000") != null);
        String sms = server.lastSms("13900000000");
        type(bind, R.id.verification_code, sms + "1");
        click(bind, R.id.bind_phone);
        assertTrue(ShadowToast.showedToast("验证码不能大于6位"));
        // The wrong code always differs from the real one: "111111" when the SMS is "000000",
        // otherwise "000000".
        type(bind, R.id.verification_code, sms.equals("000000") ? "111111" : "000000");
        for (int i = 1; i <= 5; i++) {
            // Counting toasts before each click makes the wait end on this attempt's answer, not
            // on an earlier toast.
            int before = ShadowToast.shownToastCount();
            click(bind, R.id.bind_phone);
            waitFor(() -> ShadowToast.shownToastCount() > before);
            boolean tooMany = "验证码错误次数过多，请重新获取验证码".equals(ShadowToast.getTextOfLatestToast());
            // Only the fourth wrong attempt brings the too-many-errors toast; the first three and
            // the fifth get another answer, so the count restarts after four.
            assertEquals("attempt " + i, i == 4, tooMany);
        }
        type(bind, R.id.verification_code, sms);
        click(bind, R.id.bind_phone);
        await(MainFragment.class);
        // Binding stores the phone on server account 10002, and the app caches that account's
        // token.
        assertEquals("13900000000", server.account("10002").mobile);
        assertEquals(server.account("10002").token, SharedPreferencesUtil.getSharedData("user_cache").getString("token", ""));
    }

    @Test
    public void loginChecksAndAgreementPage() {
        LoginFragment login = (LoginFragment) add(LoginFragment.getInstance());
        click(login, R.id.login_btn);
        assertTrue(ShadowToast.showedToast("用户名不能为空"));
        type(login, R.id.user_name, "carol");
        type(login, R.id.password, "12345");
        click(login, R.id.login_btn);
        assertTrue(ShadowToast.showedToast("密码不能小于6位"));
        type(login, R.id.password, "123456");
        click(login, R.id.login_btn);
        // A well-formed login for an unknown user is refused by the server, and no verification
        // screen follows.
        waitFor(() -> ShadowToast.showedToast("用户不存在"));
        assertNull(find(PhoneVerificationFragment.class));

        click(login, R.id.serviceAgreementLayout);
        WebViewFragment web = await(WebViewFragment.class);
        android.webkit.WebView page = web.getView().findViewById(R.id.pubWebView);
        assertEquals("http://web.agreement.example/safe/appAgreement", shadowOf(page).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog stays up until the chrome client reports 100 percent progress.
        assertTrue(loading.isShowing());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(loading.isShowing());
        click(login, R.id.back);
        assertTrue(activity.isFinishing());
    }

    private MainFragment signedIn(String uid, String username, String password, String token) {
        SharedPreferencesUtil.storeData("user_cache", "userUid", uid);
        SharedPreferencesUtil.storeData("user_cache", "username", username);
        SharedPreferencesUtil.storeData("user_cache", "password", password);
        SharedPreferencesUtil.storeData("user_cache", "token", token);
        // UserService is initialised after the cache entries are written and before a fresh
        // MainFragment is added; the fragment comes back with its view created.
        UserService.instance.init(activity);
        return (MainFragment) add(MainFragment.getInstance());
    }

    private static long now() {
        return DateUtil.parseToSeconds(DateUtil.getCurrentTime());
    }

    @Test
    public void mainFragmentShowsCodeCountsDownUploadsAndCalibrates() {
        String token = server.issueToken(server.account("10001"));
        MainFragment main = signedIn("10001", "alice", "alice123", token);
        TextView code = main.getView().findViewById(R.id.dynamic_password);
        long t = now();
        assertEquals(shown(Util.DynamicPassword("10001", t - t % 30, token)), code.getText().toString());
        waitFor(() -> server.codeStats.containsKey("10001"));
        // The code on screen is uploaded at once: the server holds stats for 10001 and the local
        // action list is emptied.
        waitFor(() -> DbManage.getInstance(activity).loadActionStr().isEmpty());

        TextView round = main.getView().findViewById(R.id.round_text);
        // Up to 320 steps of 100 ms give 32 seconds of looper time, more than one 30-second
        // window; the loop stops as soon as the countdown view shows.
        for (int i = 0; i < 320 && round.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(round.getText().toString().matches("[1-5]"));

        server.clockOffset = 3600;
        click(main, R.id.calibration);
        waitFor(() -> ShadowToast.showedToast("时间校准成功"));
        // Calibration stores the server offset in seconds under "d_value", within a second of the
        // 3600 set, and the code is redrawn for the shifted time.
        long offset = SharedPreferencesUtil.getSharedData("user_cache").getLong("d_value", 0);
        assertTrue(Math.abs(offset - 3600) <= 1);
        long s = now() + offset;
        assertEquals(shown(Util.DynamicPassword("10001", s - s % 30, token)), code.getText().toString());
    }

    @Test
    public void mainFragmentScanConfirmsTheWebLoginAsTheUsers() {
        MainFragment main = signedIn("10001", "alice", "alice123", server.issueToken(server.account("10001")));
        click(main, R.id.capture);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        String url = server.newQrLogin("web.tokenhost.example");
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", url));
        waitFor(() -> ShadowToast.showedToast("登录成功"));
        // The server records which uid confirmed the web login, here the signed-in account.
        assertEquals("10001", server.qrLoginConfirmedBy(url));
    }

    @Test
    public void newerVersionOffersUpdateForcedOrNotAndDownloadWritesTheFileItReads() throws Exception {
        server.version.put("version", "2.0");
        // Version "2.0" makes the server report a newer release; an empty token is enough for the
        // update check to run.
        signedIn("10001", "alice", "alice123", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.log) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(update).isCancelable());
        assertEquals(View.VISIBLE, update.findViewById(R.id.updataLineatLayout).getVisibility());
        update.findViewById(R.id.nowUpdata).performClick();
        // The download id is kept in the "downloadplato" preferences under "plato", with -1 when
        // none was stored.
        long id = activity.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getLong("plato", -1);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(server.versionInfo().get("download"), request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // Robolectric's DownloadManager downloads nothing, so the package bytes are written to the
        // request's destination here.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(server.packageBytes());
        }

        server.version.put("force", "true");
        // Resetting ShadowDialog makes getLatestDialog see only the dialog the new fragment
        // raises.
        ShadowDialog.reset();
        add(MainFragment.getInstance());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.log) != null);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.findViewById(R.id.updataLineatLayout).getVisibility());
        forced.findViewById(R.id.immediatelyUpdata).performClick();
        // The forced dialog's button opens the downloaded file with an ACTION_VIEW intent whose
        // data path is the download destination.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());

        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("broken".getBytes());
        }
        // the system's download-complete broadcast (Robolectric delivers none to manifest receivers)
        new DownLoadBroadcastReceiver().onReceive(activity,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // After the completion broadcast for that id, the file, now holding bytes that are no
        // package, has been deleted.
        assertFalse(apk.exists());
    }

    private static boolean shownWith(String prompt) {
        // Several prompt dialogs can be showing at once, so every shown dialog is scanned, not
        // just the latest; a match must still be showing and carry exactly the prompt text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.prompt_text);
            if (d.isShowing() && text != null && prompt.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void networkChangeRechecksBindingPasswordAndToken() {
        // With account 10002 and a stale token, one connectivity change brings both the
        // unbound-phone and the invalid-token prompts.
        signedIn("10002", "bob", "bob12345", "stale");
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> shownWith("您的安全手机已解除绑定，请重新绑定手机") && shownWith("令牌已失效，请重新登录"));
        server.account("10002").password = "changed1";
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> shownWith("您已修改密码，请重新登录"));
        // the upload with the stale token failed: its codes are kept
        assertFalse(DbManage.getInstance(activity).loadActionStr().isEmpty());
        MainFragment bobs = find(MainFragment.class);
        // commitNow removes the fragment at once, and the removal takes it out of both receivers'
        // listener lists.
        activity.getSupportFragmentManager().beginTransaction().remove(bobs).commitNow();
        assertFalse(NetBroadcastReceiver.mListeners.contains(bobs) || DownLoadBroadcastReceiver.mListeners.contains(bobs));

        // A cached phone that differs from the one the server holds for 10001 (13800138000 in the
        // login test) makes the recheck ask for the phone to be verified again.
        SharedPreferencesUtil.storeData("user_cache", "phonenum", "13900000000");
        signedIn("10001", "alice", "alice123", server.issueToken(server.account("10001")));
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> shownWith("您的安全手机号码已更改，请重新验证手机"));
    }

    @Test
    public void verifyingOrUnbindingFromTheBackStackClearsItAndOpensTheNextScreen() {
        // Added with addToBackStack, unlike add(), so the verification and later the unbinding run
        // with entries on the back stack.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                PhoneVerificationFragment.getInstance("10001", "13800138000")).addToBackStack(null).commit();
        PhoneVerificationFragment verify = await(PhoneVerificationFragment.class);
        type(verify, R.id.phone, "13800138000");
        click(verify, R.id.get_code);
        waitFor(() -> server.lastSms("13800138000") != null);
        type(verify, R.id.verification_code, server.lastSms("13800138000"));
        click(verify, R.id.login_btn);
        await(MainFragment.class);
        // UserService is initialised again once the verification has signed the account in, before
        // the unbind screen is added.
        UserService.instance.init(activity);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new UnBoundFragment()).addToBackStack(null).commit();
        click(await(UnBoundFragment.class), R.id.unbound_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unbound).performClick();
        await(LoginFragment.class);
    }

    @Test
    public void unboundConfirmUnbindsAndReturnsToLogin() {
        String token = server.issueToken(server.account("10001"));
        SharedPreferencesUtil.storeData("user_cache", "userUid", "10001");
        SharedPreferencesUtil.storeData("user_cache", "token", token);
        UserService.instance.init(activity);
        UnBoundFragment unbound = (UnBoundFragment) add(new UnBoundFragment());
        click(unbound, R.id.unbound_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unbound).performClick();
        await(LoginFragment.class);
        // After the confirm click, the server holds an empty token for the account.
        assertEquals("", server.account("10001").token);
        assertTrue(ShadowToast.showedToast("解绑成功"));
    }

    /** Runs a request and waits for the listener's next callback. */
    private static void answered(List<String> got, Runnable request) {
        // The count is taken before the request so the wait ends on this request's answer; the
        // final list only lines up if each request brings one callback.
        int before = got.size();
        request.run();
        waitFor(() -> got.size() > before);
    }

    @Test
    public void answersWithoutTheExpectedFieldsReachTheFailureCallbacks() {
        List<String> got = new ArrayList<>();
        DataSourceListener listener = new DataSourceListener() {
            @Override
            public void onException(Exception e) {
                got.add("exception");
            }

            @Override
            public void onLoginFial(int errCode, String errMessage) {
                got.add(errMessage);
            }
        };
        // Overrides are keyed by host and path and return the raw body, here a line break alone.
        server.overrides.put("notify.tokenhost.example/v1/user/login", c -> "\n"); // a blank body
        // Each of the six answers below lacks what its call needs, and each must reach onException
        // rather than onLoginFial.
        answered(got, () -> DataSourceUtil.login("alice", "alice123", listener));
        server.overrides.put("notify.tokenhost.example/v1/user/login", c -> StubServer.json("uid", ""));
        answered(got, () -> DataSourceUtil.login("alice", "alice123", listener));
        answered(got, () -> DataSourceUtil.isBand("99999", "YOUR_API_KEY", listener)); // no such user
        // a scanned page that is no web login
        answered(got, () -> DataSourceUtil.scanCode("http://api.example/app/help?id=1", "10001", "t", listener));
        server.overrides.put("web.tokenhost.example/sjApi/unbindApp", c -> StubServer.json("success", "false"));
        answered(got, () -> DataSourceUtil.unBindApp("10001", "t", listener));
        server.overrides.put("api.app.tokenhost.example/version/", c -> "\n");
        answered(got, () -> DataSourceUtil.appUpdate("1", listener));
        assertEquals(Collections.nCopies(6, "exception"), got);

        SharedPreferencesUtil.storeData("user_cache", "token", "kept");
        server.overrides.put("web.tokenhost.example/sjApi/validateMobile",
                c -> StubServer.json("success", "false", "msg", "验证码错误", "token", ""));
        // A failed verification with a message reaches onLoginFial with that text, and the empty
        // token in it does not replace the cached "kept".
        answered(got, () -> DataSourceUtil.validataPhone("10001", "000000", listener));
        assertEquals("验证码错误", got.get(6));
        assertEquals("kept", SharedPreferencesUtil.getSharedData("user_cache").getString("token", ""));
    }

    @Test
    public void feedbackChecksItsFieldsThenSends() {
        SharedPreferencesUtil.storeData("user_cache", "userUid", "10001");
        UserService.instance.init(activity);
        FeedBackFragment feedback = (FeedBackFragment) add(new FeedBackFragment());
        // Each row pairs the toast expected after a submit with the text typed first; fields gives
        // where it goes, and 0 is unused because row one types nothing.
        String[][] steps = {{"请输入您的称呼", null}, {"请输入您的联系方式", "Alice"}, {"请输入您的意见内容", "alice@mail.example"}};
        int[] fields = {0, R.id.user_name, R.id.phone};
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][1] != null) {
                type(feedback, fields[i], steps[i][1]);
            }
            click(feedback, R.id.submit);
            // Name, contact and content are thus checked in turn, each only once the fields before
            // it are filled.
            assertTrue(ShadowToast.showedToast(steps[i][0]));
        }
        type(feedback, R.id.content, "More themes please");
        click(feedback, R.id.submit);
        waitFor(() -> ShadowToast.showedToast("感谢您的反馈"));
        Map<String, String> sent = server.feedback.get(0);
        assertEquals("Alice", sent.get("name"));
        assertEquals("More themes please", sent.get("content"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the final idle the fragment is no longer added: the screen closes itself once the
        // send has succeeded.
        assertNull(find(FeedBackFragment.class));
    }
}
