/*
 * Robolectric tests of login followed by phone verification or binding, run against the server
 * object from ServerTestBase. A login stores the account in settings and starts
 * VerificationAtivity with type "1" for an account with a bound phone, or "2" for one without. A
 * correct SMS code there stores the token and closes the login screens, after which
 * PhoneTokenActivity shows codes computed from that token. Other tests cover the local input
 * checks, server refusals, the no-network dialog, the request timeout and the password visibility
 * toggle.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.jalvero.phonetoken.view.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Login, then verify the bound phone or bind a new one, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends ServerTestBase {

    /**
     * Settings are read through the application object, which all the screens share.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private LoginActivity login(String username, String password) {
        return login(new Intent(app, LoginActivity.class), username, password);
    }

    private LoginActivity login(Intent intent, String username, String password) {
        // setup() takes the activity to the resumed state before the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.loginname_input)).setText(username);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        activity.findViewById(R.id.login_submit).performClick();
        return activity;
    }

    /** Opens the VerificationAtivity that the login started. */
    private VerificationAtivity verificationStarted(String type) {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so calling it again after the wait would return another intent or
        // null.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VerificationAtivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(type, next[0].getStringExtra("type"));
        // The screen is built from the captured intent so it receives the type extra.
        return Robolectric.buildActivity(VerificationAtivity.class, next[0]).setup().get();
    }

    private static void type(VerificationAtivity activity, String mobile, String code) {
        ((EditText) activity.findViewById(R.id.mobileInput)).setText(mobile);
        ((EditText) activity.findViewById(R.id.captchaInput)).setText(code);
    }

    /** The first-launch token screen, whose scan item sends the user to LoginActivity. */
    private ActivityController<PhoneTokenActivity> tokenScreen() {
        ActivityController<PhoneTokenActivity> main = Robolectric.buildActivity(PhoneTokenActivity.class).setup();
        // On a first launch, tapping the scan item starts LoginActivity; the caller takes that
        // intent from the queue.
        main.get().findViewById(R.id.ll_scan).performClick();
        return main;
    }

    /** Back on the token screen: after its next 30 s cycle it shows the account's real code. */
    private void assertShowsRealCode(ActivityController<PhoneTokenActivity> main, String uid, String token) {
        assertFalse(main.get().isFinishing());
        // Runs the screen through pause, stop, restart, start and resume, as when the user comes
        // back to it from the login screens.
        main.pause().stop().restart().start().resume();
        // 31 s of main looper time lets at least one 30 s cycle of the CircleProgressView end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The expected time adds the stored date_value offset, in seconds, to the device clock.
        long now = System.currentTimeMillis() / 1000 + (Long) SharedPrefsUtil.get(app, "date_value", 0L);
        String shown = ((CircleProgressView) main.get().findViewById(R.id.cpv)).getCenterText().replace(" ", "");
        // Aligns to the start of the 30 s window and also accepts the previous window, in case the
        // window changed between drawing and checking. For example, now = 95 accepts the codes for
        // 90 or 60.
        assertTrue(shown, shown.equals(StorageTokenUtil.generateCode(uid, now - now % 30, token))
                || shown.equals(StorageTokenUtil.generateCode(uid, now - now % 30 - 30, token)));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void boundAccountVerifiesItsPhoneAndTheTokenScreenShowsItsCode() {
        ActivityController<PhoneTokenActivity> main = tokenScreen();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = login(intent, "alice", "alice 123"); // the space is dropped
        // Type "1" marks an account that already has a phone bound.
        VerificationAtivity verify = verificationStarted("1");
        // Login has stored the username, the password without its space, the nickname, the uid and
        // the bound mobile before verification starts.
        assertEquals("alice", SharedPrefsUtil.get(app, "username", ""));
        assertEquals("alice123", SharedPrefsUtil.get(app, "password", ""));
        assertEquals("Alice", SharedPrefsUtil.get(app, "nickname", ""));
        assertEquals("10001", SharedPrefsUtil.get(app, "uid", ""));
        assertEquals("13800138000", SharedPrefsUtil.get(app, "mobile", ""));
        // The hint masks the middle digits of the bound number.
        assertEquals("您的账号已绑定手机:138******00,请验证",
                ((TextView) verify.findViewById(R.id.hintText)).getText().toString());

        type(verify, "13800138000", "");
        verify.findViewById(R.id.sendCodeButton).performClick();
        // The SMS the server records holds the code the user would read.
        waitFor(() -> server.lastSms("13800138000") != null);
        waitForToast("验证码已发送");
        type(verify, "13800138000", server.lastSms("13800138000"));
        verify.findViewById(R.id.submitButton).performClick();
        waitFor(verify::isFinishing);

        // Success finishes the verification screen with this toast.
        assertEquals("验证成功", toast());
        // The stored token is the server's token for the account, and that token is not empty.
        assertEquals(server.accountByName("alice").token, SharedPrefsUtil.get(app, "token", ""));
        assertFalse(server.accountByName("alice").token.isEmpty());
        assertEquals(false, SharedPrefsUtil.get(app, "isFirst", true));
        // Idling delivers the pending ExitApp broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the ExitApp broadcast closes the login screen", login.isFinishing());
        assertShowsRealCode(main, "10001", server.accountByName("alice").token);
    }

    @Test
    public void unboundAccountBindsANewPhoneAndTheTokenScreenShowsItsCode() {
        ActivityController<PhoneTokenActivity> main = tokenScreen();
        login(shadowOf(app).getNextStartedActivity(), "bob", "bob12345");
        // Type "2": the account has no phone, so this screen binds one.
        VerificationAtivity bind = verificationStarted("2");
        assertEquals("10002", SharedPrefsUtil.get(app, "uid", ""));
        assertEquals("手机绑定", ((TextView) bind.findViewById(R.id.verifyTitleText)).getText().toString());

        type(bind, "13900139000", "");
        Button send = bind.findViewById(R.id.sendCodeButton);
        send.performClick();
        waitForToast("验证码已发送");
        // After sending, the button counts down and cannot be tapped.
        assertTrue(send.getText().toString().startsWith("重新发送("));
        assertFalse(send.isClickable());
        type(bind, "139 0013 9000", server.lastSms("13900139000")); // the spaces are dropped
        bind.findViewById(R.id.submitButton).performClick();
        waitFor(bind::isFinishing);

        assertEquals("绑定成功", toast());
        // The server now holds the new number for the account, and settings hold it too.
        assertEquals("13900139000", server.accountByName("bob").mobile);
        assertEquals(server.accountByName("bob").token, SharedPrefsUtil.get(app, "token", ""));
        assertEquals("13900139000", SharedPrefsUtil.get(app, "mobile", ""));
        assertEquals(false, SharedPrefsUtil.get(app, "isFirst", true));
        // 61 s covers the 60 s countdown, after which the button's text and clickability come
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
        assertShowsRealCode(main, "10002", server.accountByName("bob").token);
    }

    @Test
    public void loginChecksAndRefusals() {
        // Empty username is checked first, so its toast comes before any password check.
        LoginActivity activity = login("", "");
        assertEquals("用户名不能为空", toast());
        ((EditText) activity.findViewById(R.id.loginname_input)).setText("al ice");
        // Text with a space triggers the no-spaces toast at once, and the activity's username
        // holds the text with the space removed.
        assertEquals("不能输入空格", toast());
        assertEquals("alice", activity.username);
        ((EditText) activity.findViewById(R.id.password_input)).setText("12345");
        // Five characters, one below the six-character minimum.
        activity.findViewById(R.id.login_submit).performClick();
        assertEquals("密码不能小于6位数", toast());

        // The server refuses a wrong password and an unknown user, each with its own toast.
        login("alice", "wrong-pw");
        waitForToast("密码错误");
        login("nobody", "whatever");
        waitForToast("不存在该用户");
        // Neither refused login started another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginWithoutNetworkShowsTheNetworkDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        login("alice", "alice123");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's button shows the network toast and closes the dialog.
        dialog.findViewById(R.id.bt_network).performClick();
        assertEquals("请链接网络", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unansweredLoginTimesOut() {
        // Requests go out through proxy port 1, where no server is reached.
        System.setProperty("http.proxyPort", "1");
        LoginActivity activity = login("alice", "alice123");
        // The wait dialog shows while the request is pending.
        assertNotNull(activity.waitDialog);
        // After 10 s of main looper time the failure toast appears and the wait dialog field is
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("网络请求失败", toast());
        assertNull(activity.waitDialog);
    }

    @Test
    public void passwordToggleShowsTheEyeImagesOfItsIds() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText password = activity.findViewById(R.id.password_input);
        android.view.View toggle = activity.findViewById(R.id.password_toggle);
        toggle.performClick();
        // The toggle's background is checked by the resource it was created from; the open eye
        // shows while the password is visible as plain text.
        assertEquals(R.mipmap.login_eye_open, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertEquals(InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
        toggle.performClick();
        assertEquals(R.mipmap.login_eye_closed, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void verificationChecksInOrderThenTheServersRefusal() {
        login("alice", "alice123");
        VerificationAtivity verify = verificationStarted("1");
        // Each row holds a mobile, a code and the expected toast. Each row breaks one rule, in the
        // order the screen checks them: missing number, 10 digits instead of 11, code shorter than
        // 6, code longer than 6.
        String[][] cases = {
                {"", "123456", "请输入手机号"},
                {"1380013800", "123456", "手机号码格式不正确"},
                {"13800138000", "12345", "验证码不能小于6位"},
                {"13800138000", "1234567", "验证码不能大于6位"},
        };
        for (String[] c : cases) {
            type(verify, c[0], c[1]);
            verify.findViewById(R.id.submitButton).performClick();
            assertEquals(c[2], toast());
        }
        type(verify, "13900139000", "");
        verify.findViewById(R.id.sendCodeButton).performClick();
        // A number other than the bound one is refused before any SMS is sent.
        assertEquals("请输入正确的已绑定手机号", toast());
        assertNull(server.lastSms("13900139000"));

        type(verify, "13800138000", "");
        verify.findViewById(R.id.sendCodeButton).performClick();
        waitForToast("验证码已发送");
        String code = server.lastSms("13800138000");
        // Changes only the first digit, adding one modulo 10, so the code is surely wrong: 482913
        // becomes 582913, and 982913 becomes 082913.
        type(verify, "13800138000", (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        verify.findViewById(R.id.submitButton).performClick();
        waitForToast("验证码错误");
        assertFalse(verify.isFinishing());
        // A refused code leaves no token stored.
        assertEquals("", SharedPrefsUtil.get(app, "token", ""));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        verify.findViewById(R.id.submitButton).performClick();
        // Without a network, both buttons stop at the network toast before any request.
        assertEquals("请链接网络", toast());
        verify.findViewById(R.id.sendCodeButton).performClick();
        assertEquals("请链接网络", toast());
    }
}
