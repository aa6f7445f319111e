/*
 * Robolectric tests for screens reached directly rather than from the main screen: the feedback
 * form, the help page, the agreement and appeal web pages, and ActionDialog hosted on
 * AccountRepairActivity. Each builds its activity with Robolectric, drives clicks or WebViewClient
 * callbacks by hand, and advances the paused main looper with idle to run delayed work such as
 * request timeouts. Several cases destroy a screen before its answer or page arrives, then check
 * that no toast, timeout or queued message outlives it. The feedback test also reads what the stub
 * server recorded.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.view.ActionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

/** The screens nothing opens (FeedBack, UseHelpActivity, ActionDialog) and the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by whole seconds, running every task due in that span, such
     * as the 10-second timeouts.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void feedbackChecksItsFieldsThenPostsSigned() throws Exception {
        SharedPrefsUtil.put(app, "uid", "10001");
        FeedBack activity = Robolectric.setupActivity(FeedBack.class);
        // Fields are checked in order: name, contact, then content. Each click with one left empty
        // shows the toast for the first empty field and sends nothing.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入您的称呼", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.nameEdit)).setText("Alice");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.contactEdit)).setText("alice@example.com");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入您的意见内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.contentEdit)).setText("The code is hard to read");
        activity.findViewById(R.id.submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The posted form reaches the server with the uid stored in preferences alongside the
        // three fields.
        assertEquals(Map.of("uid", "10001", "name", "Alice", "contact", "alice@example.com",
                "content", "The code is hard to read"), server.feedback.get(0));

        ActivityController<FeedBack> left = Robolectric.buildActivity(FeedBack.class).setup();
        for (int field : new int[] {R.id.nameEdit, R.id.contactEdit, R.id.contentEdit}) {
            ((EditText) left.get().findViewById(field)).setText("Bob");
        }
        left.get().findViewById(R.id.submit).performClick();
        // The toast count is taken before leaving, so any later toast from the answer or the
        // timeout would raise it.
        int toasts = ShadowToast.shownToastCount();
        left.destroy(); // left before the answer: neither it nor the timeout reaches the closed screen
        // The real sleep lets the server's answer arrive, and idle(10) then passes the timeout;
        // the count must stay unchanged.
        Thread.sleep(1000);
        idle(10);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void helpPageLoadsAndItsWaitEndsOnFinishOrTimeout() {
        UseHelpActivity activity = Robolectric.setupActivity(UseHelpActivity.class);
        WebView web = activity.findViewById(R.id.helpWebView);
        assertEquals("http://api.example/app/help", shadowOf(web).getLastLoadedUrl());
        // The wait dialog shows while the page loads, and the manual onPageFinished call clears
        // the field.
        assertTrue(activity.waitDialog.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://api.example/app/help");
        assertNull(activity.waitDialog);
        ActivityController<UseHelpActivity> left = Robolectric.buildActivity(UseHelpActivity.class).setup();
        ProgressDialog wait = left.get().waitDialog;
        left.destroy(); // left before the page loaded: its wait ends with it, no timeout follows
        // Destroying a screen whose page never finished dismisses its wait dialog.
        assertFalse(wait.isShowing());
        idle(10);
        // Ten seconds later no timeout toast has appeared, so destroy also dropped the pending
        // timeout.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The key event is passed as null; the key code alone decides the outcome here, as the two
        // results show.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());

        UseHelpActivity slow = Robolectric.setupActivity(UseHelpActivity.class);
        idle(10);
        // A help page left loading for 10 seconds times out with the toast and clears its wait
        // dialog.
        assertEquals("网络请求超时", ShadowToast.getTextOfLatestToast());
        assertNull(slow.waitDialog);
    }

    @Test
    public void registerLinkOpensTheAgreementAndTypeTwoTheAppealPage() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.register_textview).performClick();
        // The register link starts WebViewActivity; its intent is reused so the agreement screen
        // gets the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = agreement.findViewById(R.id.webView);
        assertEquals("http://api.example/app/agreement", shadowOf(web).getLastLoadedUrl());
        assertEquals("服务协议", ((TextView) agreement.findViewById(R.id.webTitleText)).getText().toString());
        // Finishing the load by hand clears the agreement screen's wait dialog, as on the help
        // page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertNull(agreement.waitDialog);

        SharedPrefsUtil.put(app, "uid", "10001");
        ActivityController<WebViewActivity> appealScreen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("type", "2")).setup();
        WebViewActivity appeal = appealScreen.get();
        // The uid stored above is encrypted with AesUtil and URL-encoded as the query value.
        assertEquals("http://portal.example/safe/appeal?uid="
                        + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", "10001"), "UTF-8"),
                shadowOf((WebView) appeal.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("申诉查找", ((TextView) appeal.findViewById(R.id.webTitleText)).getText().toString());
        appeal.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertFalse(appeal.isFinishing());
        ProgressDialog wait = appeal.waitDialog;
        appealScreen.destroy(); // left before the page loaded
        assertFalse(wait.isShowing());
        // After destroy, timeoutHandler holds no queued message with what 1, so nothing can fire
        // once the screen is gone.
        assertFalse(appeal.timeoutHandler.hasMessages(1));
    }

    @Test
    public void actionDialogConfirmOpensLoginLaterAndCancelOnlyCloses() {
        Activity host = Robolectric.setupActivity(AccountRepairActivity.class);
        new ActionDialog(host).showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        idle(1);
        // Cancel only closes the dialog: even after a second of looper time nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        new ActionDialog(host).showDialog();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirm closes the dialog at once but does not start anything yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Login starts only after 500 ms of looper time have passed.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
