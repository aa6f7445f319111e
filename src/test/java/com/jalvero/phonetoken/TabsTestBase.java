package com.jalvero.phonetoken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvero.phonetoken.util.SharedPrefsUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Account;

/** The games, profile and menu tabs: PhoneTokenActivity with a bound account, against the server stand-in. */
public abstract class TabsTestBase extends ServerTestBase {

    protected Application app;
    protected PhoneTokenActivity host;

    @Before
    public void setUpTabs() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the tracker keeps the context it was first given: give it this test's
        Field instance = com.jalvero.phonetoken.util.BuryingPointTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The settings a bound account leaves (as login and verification store them), with a token the server issued. */
    protected Account bind(String uid) {
        Account account = server.account(uid);
        server.issueToken(account);
        SharedPrefsUtil.put(app, "isFirst", false);
        SharedPrefsUtil.put(app, "uid", account.uid);
        SharedPrefsUtil.put(app, "username", account.username);
        SharedPrefsUtil.put(app, "password", account.password);
        SharedPrefsUtil.put(app, "nickname", account.nickname);
        SharedPrefsUtil.put(app, "avatar", account.avatar);
        SharedPrefsUtil.put(app, "mobile", account.mobile);
        SharedPrefsUtil.put(app, "token", account.token);
        return account;
    }

    /** PhoneTokenActivity with the given tab tapped; returns the tab's view. */
    protected View openTab(int tabId, Class<? extends Fragment> tab) {
        host = Robolectric.buildActivity(PhoneTokenActivity.class).setup().get();
        host.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Taps another tab: whether the request queue of the tab it replaces was stopped. */
    protected boolean leavingStopsQueue(int otherTab) throws Exception {
        Fragment left = host.getSupportFragmentManager().findFragmentById(R.id.main_content);
        host.findViewById(otherTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Field queue = left.getClass().getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Field workers = com.yolanda.nohttp.rest.RequestQueue.class.getDeclaredField("workers");
        workers.setAccessible(true);
        return ((java.util.concurrent.ExecutorService) workers.get(queue.get(left))).isShutdown();
    }

    /** The screen the last started Intent names, built as the system would start it. */
    @SuppressWarnings("unchecked")
    protected <T extends android.app.Activity> ActivityController<T> follow(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + screen.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The page a WebView loaded, fetched from the server as the WebView would. */
    protected static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
