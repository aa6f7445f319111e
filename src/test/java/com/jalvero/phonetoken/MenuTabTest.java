/*
 * Exercises the menu tab through TabsTestBase against the server. The complaint entries follow the
 * server's appeal switch and the value cached under "switchvalue". The exit dialog finishes the
 * host and broadcasts ExitApp. A complaint type records a tracking entry and opens that type's web
 * page, and the complaint list either loads or ends in a timeout toast.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvero.phonetoken.fragment.MenuFragment;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuTabTest extends TabsTestBase {

    @Test
    public void complaintSectionsFollowTheAppealSwitch() throws Exception {
        bind("10001");
        server.appealSwitch = 0;
        View tab = openTab(R.id.tab_menu, MenuFragment.class);
        View complain = tab.findViewById(R.id.complain_item);
        // With the switch at 0 nothing on screen changes, so there is no condition to poll; a full
        // second of wall time lets the server's answer arrive before the hidden state is checked.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, complain.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.section_a).getVisibility());
        assertEquals(0, SharedPrefsUtil.get(app, "switchvalue", 0));

        server.appealSwitch = 1;
        View tab2 = openTab(R.id.tab_menu, MenuFragment.class);
        waitFor(() -> tab2.findViewById(R.id.complain_item).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab2.findViewById(R.id.section_b).getVisibility());
        assertEquals(1, SharedPrefsUtil.get(app, "switchvalue", 0));

        // the stored switch shows them without asking
        server.appealSwitch = 0;
        // Checked straight after opening, with no wait, while the server already answers 0.
        assertEquals(View.VISIBLE, openTab(R.id.tab_menu, MenuFragment.class).findViewById(R.id.complain_item).getVisibility());
        assertTrue(leavingStopsQueue(R.id.tab_game));
    }

    @Test
    public void theExitDialogsConfirmExitsTheApp() {
        bind("10001");
        openTab(R.id.tab_menu, MenuFragment.class).findViewById(R.id.dialog_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_exit_confirm).performClick();
        // Idling half a second of looper time lets the work the confirm click posts, delayed or
        // not, run before the host is checked.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(host.isFinishing());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since others sent earlier may also be recorded.
        assertEquals("ExitApp", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aComplaintTypeOpensItsPage() throws Exception {
        bind("10001");
        View tab = openTab(R.id.tab_menu, MenuFragment.class);
        waitFor(() -> tab.findViewById(R.id.complain_item).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.complain_item).performClick();
        ComplainActivity complain = follow(ComplainActivity.class).get();
        complain.findViewById(R.id.type2_layout).performClick();
        // "buryingpoint" accumulates tracking entries in one string; the type 2 row appends one
        // named trackRechargeIssueClick.
        assertTrue(((String) SharedPrefsUtil.get(app, "buryingpoint", "")).contains("[trackRechargeIssueClick,"));

        // the off-screen WebView's load opens the page of that type
        WebView offScreen = org.robolectric.util.ReflectionHelpers.getField(complain, "webView");
        String url = shadowOf(offScreen).getLastLoadedUrl();
        // Robolectric loads no page, so onPageStarted is called by hand; the screen answers it by
        // opening ComplainWebViewActivity with that URL.
        shadowOf(offScreen).getWebViewClient().onPageStarted(offScreen, url, null);
        ComplainWebViewActivity screen = follow(ComplainWebViewActivity.class).get();
        assertEquals("充值问题", ((TextView) screen.findViewById(R.id.complainMenu)).getText().toString());
        WebView web = screen.findViewById(R.id.complain_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(page(url).contains("alice 的申诉, 类型 2"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(screen.dialog);
    }

    @Test
    public void theComplaintListLoadsOrTimesOut() throws Exception {
        bind("10001");
        openTab(R.id.tab_menu, MenuFragment.class).findViewById(R.id.find_item).performClick();
        ComplainFindActivity screen = follow(ComplainFindActivity.class).get();
        String url = shadowOf((WebView) screen.findViewById(R.id.complain_find_webview)).getLastLoadedUrl();
        assertTrue(page(url).contains("alice 的申诉记录"));
        // A second list screen is built and destroyed before any page finished; its progress
        // dialog must be closed and no message with what 1 may stay on its handler.
        ActivityController<ComplainFindActivity> left = Robolectric.buildActivity(ComplainFindActivity.class).setup();
        ProgressDialog wait = left.get().dialog;
        left.destroy(); // left before the page loaded
        assertFalse(wait.isShowing());
        assertFalse(left.get().handler.hasMessages(1));
        // Since the destroyed screen has nothing queued, the timeout toast after ten seconds of
        // looper time comes from the first screen, whose page never reported finishing, and that
        // screen then drops its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("网络请求超时", ShadowToast.getTextOfLatestToast());
        assertNull(screen.dialog);
    }
}
