/*
 * Robolectric tests for the profile tab and the two screens it opens, unbind and footprint, using
 * TabsTestBase's helpers (bind by uid, openTab, follow, setNetwork, page) against the stub server.
 * Each test binds an account, opens the tab and clicks a row. It then follows the started activity
 * and checks the server's account state, stored preferences, toasts, dialogs and WebView shadows.
 * Delayed work such as the footprint timeout is reached by advancing the main looper's clock.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvero.phonetoken.fragment.ProfileFragment;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest extends TabsTestBase {

    /**
     * Gives null while the view holds no drawable or a non-bitmap one, so waitFor keeps polling
     * until a loaded bitmap is set.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void showsTheAccountWithItsAvatarAndMaskedPhone() {
        bind("10001");
        View tab = openTab(R.id.tab_profile, ProfileFragment.class);
        assertEquals("Alice", ((TextView) tab.findViewById(R.id.tv_nickname)).getText().toString());
        // The masked number keeps three leading and two trailing digits, with the rest shown as
        // asterisks.
        assertEquals("138******00", ((TextView) tab.findViewById(R.id.tv_mobile)).getText().toString());
        ImageView avatar = tab.findViewById(R.id.iv_avatar);
        // A bitmap created from bytes shows the avatar was decoded from the downloaded image, not
        // taken from a resource.
        waitFor(() -> bitmapOf(avatar) != null && shadowOf(bitmapOf(avatar)).getCreatedFromBytes() != null);
    }

    @Test
    public void noNicknameShowsTheUsernameAndAFailedAvatarTheDefaultImage() {
        bind("10002");
        // An avatar URL the server has nothing for, so the view must fall back to the default_item
        // mipmap.
        SharedPrefsUtil.put(app, "avatar", "http://static.example/avatar/missing");
        View tab = openTab(R.id.tab_profile, ProfileFragment.class);
        assertEquals("bob", ((TextView) tab.findViewById(R.id.tv_nickname)).getText().toString());
        ImageView avatar = tab.findViewById(R.id.iv_avatar);
        waitFor(() -> bitmapOf(avatar) != null && shadowOf(bitmapOf(avatar)).getCreatedFromResId() == R.mipmap.default_item);
    }

    private Unbind openUnbind() {
        openTab(R.id.tab_profile, ProfileFragment.class).findViewById(R.id.ll_unbind).performClick();
        // follow builds the activity the unbind row started and returns its controller.
        return follow(Unbind.class).get();
    }

    /** Taps unbind, then the confirm dialog's confirm button. */
    private void confirmUnbind(Unbind screen) {
        screen.findViewById(R.id.unbindButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirmButton).performClick();
        // The confirm button must close the dialog whatever the outcome of the request.
        assertFalse(confirm.isShowing());
    }

    @Test
    public void unbindRevokesTheTokenClearsTheSettingsAndOpensLogin() {
        Account alice = bind("10001");
        Unbind screen = openUnbind();
        confirmUnbind(screen);
        // alice.token is the server's copy; it is emptied only when the server accepts the revoke,
        // and the screen then finishes.
        waitFor(() -> alice.token.isEmpty());
        waitFor(screen::isFinishing);
        assertEquals("", SharedPrefsUtil.get(app, "uid", ""));
        assertEquals("1.0", SharedPrefsUtil.get(app, "isFirstInstall", ""));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is read because earlier ones from the same run may precede it.
        assertEquals("ExitApp", broadcasts.get(broadcasts.size() - 1).getAction());
        follow(LoginActivity.class);
    }

    @Test
    public void unbindRefusedOrWithoutNetworkKeepsTheBinding() {
        Account alice = bind("10001");
        String token = alice.token;
        Unbind screen = openUnbind();
        // The stored token is made stale after the screen opens, so the server refuses the unbind
        // and nothing is cleared.
        SharedPrefsUtil.put(app, "token", "stale");
        confirmUnbind(screen);
        waitFor(() -> "令牌无效，解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(token, alice.token);
        assertEquals("10001", SharedPrefsUtil.get(app, "uid", ""));
        assertFalse(screen.isFinishing());

        setNetwork(false);
        SharedPrefsUtil.put(app, "token", token);
        confirmUnbind(screen);
        // Offline, the confirm shows the network dialog instead of sending a request.
        Dialog network = ShadowDialog.getLatestDialog();
        assertTrue(network.isShowing());
        network.findViewById(R.id.bt_network).performClick();
        assertFalse(network.isShowing());
        // Its button only closes it, and a further second of looper time sends nothing: the server
        // token and the screen are unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(token, alice.token);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void footprintLoadsTheAccountsPageAndBackGoesBackOrCloses() throws Exception {
        bind("10001");
        openTab(R.id.tab_profile, ProfileFragment.class).findViewById(R.id.ll_footPrint).performClick();
        FootPrintActivity screen = follow(FootPrintActivity.class).get();
        WebView web = screen.findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("http://api.example/my/footprint?uid="));
        assertTrue(page(url).contains("alice 的足迹"));
        // onPageFinished is called by hand because the shadow WebView loads nothing; this call is
        // what clears the wait dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(screen.waitDialog);

        shadowOf(web).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // While the page can go back, back steps the WebView once and keeps the screen open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // Keys other than back neither go back nor finish.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void footprintWithoutAnAnswerTimesOut() {
        bind("10001");
        openTab(R.id.tab_profile, ProfileFragment.class).findViewById(R.id.ll_footPrint).performClick();
        FootPrintActivity screen = follow(FootPrintActivity.class).get();
        // Without onPageFinished, 10 seconds of looper time fire the timeout, which shows its
        // toast and clears the wait dialog.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("网络请求超时", ShadowToast.getTextOfLatestToast());
        assertNull(screen.waitDialog);
    }
}
