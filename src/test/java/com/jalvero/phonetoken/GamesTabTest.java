/*
 * Robolectric tests of the games tab, built on helpers from TabsTestBase (bind, openTab, follow,
 * page, setNetwork, leavingStopsQueue). The list loads from the server object and rows show
 * titles, subtitles and downloaded icons. A tap opens the game's page in GameWebViewActivity. Load
 * failures, no network and an unanswered server all show the empty layout, whose retry button
 * loads again.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.phonetoken.fragment.GameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GamesTabTest extends TabsTestBase {

    @Test
    public void listLoadsWithIconsAndATapOpensTheGamePage() throws Exception {
        bind("10001");
        View tab = openTab(R.id.tab_game, GameFragment.class);
        ListView list = tab.findViewById(R.id.game_list);
        waitFor(() -> list.getAdapter() != null);
        // One row per game the server lists.
        assertEquals(server.games.size(), list.getAdapter().getCount());
        // Row 1 is built directly from the adapter, so its views can be read without laying out
        // the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Star Harbour", ((TextView) row.findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("New server opened", ((TextView) row.findViewById(R.id.tv_item_subtitle)).getText().toString());
        ImageView icon = row.findViewById(R.id.iv_item_icon);
        // Waits until the icon holds a bitmap created from bytes, which shows the image data
        // arrived and was decoded.
        waitFor(() -> shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromBytes() != null);

        // Position 1 and id 1 match the row read above, so game 1's url is the one the page must
        // load.
        list.performItemClick(row, 1, 1);
        Map<String, Object> game = server.games.get(1);
        GameWebViewActivity screen = follow(GameWebViewActivity.class).get();
        WebView web = screen.findViewById(R.id.gameWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(game.get("url"), url);
        assertTrue(page(url).contains("Star Harbour"));
        // The wait dialog shows while the page loads. Progress 100, reported through the chrome
        // client, must dismiss it and clear the field.
        assertTrue(screen.waitDialog.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(null, screen.waitDialog);
        // A volume key is not treated as back, so the screen stays open.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertFalse(screen.isFinishing());

        // a download link of the page goes to the system
        String apk = "http://static.example/download/game.apk";
        // Simulates the page starting a download. The screen must hand the URL to the system as an
        // ACTION_VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/octet-stream", 1);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
    }

    @Test
    public void aGameWithoutAFieldShowsRetryAndLeavingTheTabStopsItsQueue() throws Exception {
        bind("10001");
        // Without lid, game 1 makes the list load fail and the empty layout appears. The removed
        // value is kept so it can be restored.
        Object lid = server.games.get(1).remove("lid");
        View tab = openTab(R.id.tab_game, GameFragment.class);
        View empty = tab.findViewById(R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Restored before the retry, so the second load succeeds.
        server.games.get(1).put("lid", lid);
        tab.findViewById(R.id.retry_btn).performClick();
        ListView list = tab.findViewById(R.id.game_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(server.games.size(), list.getAdapter().getCount());
        // Switching to the menu tab must stop this tab's request queue.
        assertTrue(leavingStopsQueue(R.id.tab_menu));
    }

    @Test
    public void noNetworkOrAFailedLoadShowsRetryAndRetryLoadsAgain() throws Exception {
        bind("10001");
        setNetwork(false);
        View tab = openTab(R.id.tab_game, GameFragment.class);
        View empty = tab.findViewById(R.id.empty_layout);
        ListView list = tab.findViewById(R.id.game_list);
        // With no network the empty layout shows at once, before any load is tried.
        assertEquals(View.VISIBLE, empty.getVisibility());
        tab.findViewById(R.id.retry_btn).performClick();
        assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());

        // a network, but the load fails
        setNetwork(true);
        int closed;
        // Binding port 0 gets a free port from the system. Closing the socket leaves that port
        // with no listener, so connections through it are refused quickly.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        tab.findViewById(R.id.retry_btn).performClick();
        // Retry hides the empty layout while loading, and the refused connection then brings it
        // back.
        assertEquals(View.GONE, empty.getVisibility());
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // the server does not answer: retry gives up after 10 s
        try (ServerSocket silent = new ServerSocket(0)) {
            // The silent socket stays open in this block. Connections to it complete, but nothing
            // ever answers, so only the timeout ends the request.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            tab.findViewById(R.id.retry_btn).performClick();
            assertEquals(View.GONE, empty.getVisibility());
            // Advances the main looper clock 10 s so the load's timeout fires.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, empty.getVisibility());

            // the server reached again: retry loads the list
            server.useAsProxy();
            tab.findViewById(R.id.retry_btn).performClick();
            waitFor(() -> list.getAdapter() != null);
            assertEquals(View.GONE, empty.getVisibility());
            assertEquals(server.games.size(), list.getAdapter().getCount());
        }
    }
}
