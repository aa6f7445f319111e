/*
 * Hosts the main screen: a sliding menu whose first page swaps four fragments through tab clicks,
 * plus a share entry. onCreate queues the version check, the install-info upload and the stored
 * burying-point upload on one NoHttp queue, with what codes 1 to 5 telling the five request kinds
 * apart. With no network it sets installStatsPending, and onResume retries the first two requests
 * later. The update fields feed showUpdateDialog and installOrDownloadApk. Download results come
 * back through the DownLoadBroadcastReceiver listener list, which this activity joins in onCreate
 * and leaves in onDestroy.
 */
package com.jalvero.phonetoken;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.fragment.GameFragment;
import com.jalvero.phonetoken.fragment.MenuFragment;
import com.jalvero.phonetoken.fragment.ProfileFragment;
import com.jalvero.phonetoken.fragment.TokenFragment;
import com.jalvero.phonetoken.receiver.DownLoadBroadcastReceiver;
import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.DeviceUtil;
import com.jalvero.phonetoken.util.DisplayUtils;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.SlidingMenu;
import com.jalvero.phonetoken.view.TokenErrorDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 主页面：侧滑菜单的第一页放令牌、游戏、个人、更多四个页面及切换它们的标签；启动时检查版本、密码和token
 */
public class PhoneTokenActivity extends FragmentActivity implements View.OnClickListener,
        DownLoadBroadcastReceiver.UpdateHandler {
    /**
     * Key passed to AesUtil.encrypt for each credential that login and checkTokenValid send.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";

    /**
     * Set by the first back press in exitApp; a second press while it is true finishes the
     * activity.
     */
    boolean exitPending = false;
    View shareItem;
    /**
     * Replaced by each showUpdateDialog call.
     */
    AlertDialog dialog;
    TokenErrorDialog tokenErrorDialog;
    boolean isFirstLaunch;
    /**
     * Taken from MyApplication.versionNumber; it is sent with the version check and the install
     * upload, and compared with the saved isFirstInstall value.
     */
    float currentVersion;
    /**
     * Version of the offered update; it selects the APK path in installOrDownloadApk and is saved
     * for onUpdateFailure.
     */
    float latestVersion;
    String forceUpdate;
    String updateSize;
    /**
     * Expected digest of the update APK, compared case-sensitively with the lowercase hex that
     * DisplayUtils.fileToSHA1 returns.
     */
    String apkSha1;
    String downloadUrl;
    String updateDescription;
    boolean updateCheckDone = false;
    /**
     * True when onCreate found no network; onResume then runs the version check and the install
     * upload once a network is present.
     */
    boolean installStatsPending = false;
    boolean buryingPointUploaded = false;

    /**
     * Receives what 0 from exitApp and what 1 from share, each posted for two seconds later.
     */
    Handler handler = new PhoneTokenHandler(this);
    private SlidingMenu slidingMenu;
    private View[] tabs;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_token);
        // Queue with three worker threads; every request below goes through it, and onDestroy
        // cancels and stops it.
        requestQueue = NoHttp.newRequestQueue(3);
        slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
        shareItem = findViewById(R.id.share_item);
        shareItem.setOnClickListener(this);
        // Tab views in the order token, game, profile, menu; showTab marks the clicked one as
        // selected.
        tabs = new View[]{findViewById(R.id.tab_token), findViewById(R.id.tab_game),
                findViewById(R.id.tab_profile), findViewById(R.id.tab_menu)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // The token page is shown first.
        showTab(R.id.tab_token);

        currentVersion = MyApplication.versionNumber;
        // The saved isFirst flag is true when it has never been written.
        isFirstLaunch = (Boolean) SharedPrefsUtil.get(this, "isFirst", true);
        tokenErrorDialog = new TokenErrorDialog(this, String.valueOf(currentVersion));
        // Registers for download results; onDestroy removes it, so the static list does not keep
        // holding this activity.
        DownLoadBroadcastReceiver.mListeners.add(this);

        // NetworkUtil reports "none" when offline; then none of the three requests is queued.
        if (NetworkUtil.getInstance(this).getNetworkType().equals("none")) {
            installStatsPending = true;
        } else {
            checkVersion();
            uploadInstallInfo();
            uploadBuryingPoint();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 启动时没有完成的版本检查和安装信息上传，有网络后补做
        if (installStatsPending && !NetworkUtil.getInstance(this).getNetworkType().equals("none")) {
            // Cleared before queuing, so a later onResume does not send the requests again; the
            // stored burying points are not sent from here.
            installStatsPending = false;
            checkVersion();
            uploadInstallInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownLoadBroadcastReceiver.mListeners.remove(this);
        // Pending requests are cancelled before the queue's threads stop; the queue is not used
        // after this.
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        // Every other view with this listener is a tab, so its id selects the page.
        if (v == shareItem) {
            share();
        } else {
            showTab(v.getId());
        }
    }

    /*
     * 切换第一页中显示的页面
     */
    private void showTab(int tabId) {
        // A new fragment is built on every click, even for the tab already shown; an unknown id
        // falls back to TokenFragment.
        Fragment fragment;
        if (tabId == R.id.tab_game) {
            fragment = new GameFragment();
        } else if (tabId == R.id.tab_profile) {
            fragment = new ProfileFragment();
        } else if (tabId == R.id.tab_menu) {
            fragment = new MenuFragment();
        } else {
            fragment = new TokenFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        // The tab whose id matches is selected and every other tab is cleared.
        for (View tab : tabs) {
            tab.setSelected(tab.getId() == tabId);
        }
    }

    public boolean isMenuOpen() {
        return slidingMenu.isMenuOpen();
    }

    public void closeMenu() {
        slidingMenu.closeMenu();
    }

    /*
     * 分享，2秒内不能重复点击
     */
    private void share() {
        // Disabled here; message 1, posted for two seconds later, goes to PhoneTokenHandler.
        shareItem.setEnabled(false);
        handler.sendEmptyMessageDelayed(1, 2000);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name));
        oks.setUrl("http://www.example/safe/download");
        oks.setShareContentCustomizeCallback(new SharePlatformCustomizer(this));
        oks.show(this);
    }

    /*
     * 检查新版本
     */
    private void checkVersion() {
        // currentVersion is appended the way Java prints a float, so 1.2f is sent as current=1.2
        // and 2f as current=2.0; VersionCheckListener receives the reply under what 1.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(
                "http://api.example/app/version?type=android&current=" + currentVersion, RequestMethod.GET);
        // Ten-second connect and read timeouts, the same for every request in this class.
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        requestQueue.add(1, request, new VersionCheckListener(this));
    }

    /*
     * 用保存的用户名和密码重新登录，验证密码是否已修改
     */
    void login() {
        // Missing saved values fall back to empty strings, which are still encrypted and sent.
        String username = (String) SharedPrefsUtil.get(this, "username", "");
        String password = (String) SharedPrefsUtil.get(this, "password", "");
        try {
            // Each value is encrypted with KEY and then URL-encoded, so characters of the
            // encrypted text that are reserved in a query string arrive unchanged;
            // PasswordValidityListener receives the reply under what 2.
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(
                    "http://api.example/account/login?username=" + URLEncoder.encode(AesUtil.encrypt(KEY, username), "UTF-8")
                            + "&password=" + URLEncoder.encode(AesUtil.encrypt(KEY, password), "UTF-8"),
                    RequestMethod.GET);
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            requestQueue.add(2, request, new PasswordValidityListener(this));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /*
     * 验证token是否有效
     */
    void checkTokenValid() {
        String uid = (String) SharedPrefsUtil.get(this, "uid", "");
        String token = (String) SharedPrefsUtil.get(this, "token", "");
        try {
            // Same encryption and encoding as login, applied to the saved uid and token;
            // TokenValidityListener receives the reply under what 3.
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(
                    "http://api.example/account/isTokenValid?uid=" + URLEncoder.encode(AesUtil.encrypt(KEY, uid), "UTF-8")
                            + "&token=" + URLEncoder.encode(AesUtil.encrypt(KEY, token), "UTF-8"),
                    RequestMethod.GET);
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            requestQueue.add(3, request, new TokenValidityListener(this));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /*
     * 上传安装信息，每个版本只上传一次（成功后"isFirstInstall"保存版本号）
     */
    private void uploadInstallInfo() {
        // The raw value is read through getAll, so its stored type does not matter: a String "1.2"
        // and a Float 1.2 both print as "1.2" and match version 1.2, while a missing key prints
        // "null" and never matches.
        Object installed = getSharedPreferences(SharedPrefsUtil.prefsName, Context.MODE_PRIVATE).getAll().get("isFirstInstall");
        if (String.valueOf(currentVersion).equals(String.valueOf(installed))) {
            return;
        }
        Request<JSONObject> request = NoHttp.createJsonObjectRequest("http://token.example/data/install", RequestMethod.POST);
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        // Sent as POST form fields; InstallInfoUploadListener receives the reply under what 4.
        request.add("deviceid", DeviceUtil.getDeviceId(this));
        request.add("version", String.valueOf(currentVersion));
        request.add("type", "android");
        requestQueue.add(4, request, new InstallInfoUploadListener(this));
    }

    /*
     * 上传保存的埋点数据
     */
    private void uploadBuryingPoint() {
        String points = (String) SharedPrefsUtil.get(this, "buryingpoint", "");
        // If no points are stored, no request is made.
        if (points.equals("")) {
            return;
        }
        Request<JSONObject> request = NoHttp.createJsonObjectRequest("http://token.example/data/buryingPoint", RequestMethod.POST);
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.add("uid", (String) SharedPrefsUtil.get(this, "uid", ""));
        request.add("deviceid", DeviceUtil.getDeviceId(this));
        // The stored text is wrapped in square brackets, so a stored x,y is sent as [x,y]; what 5
        // routes the reply to BuryingPointUploadListener.
        request.add("data", "[" + points + "]");
        requestQueue.add(5, request, new BuryingPointUploadListener(this));
    }

    /*
     * 新版本提示框，强制更新时不能关闭
     */
    void showUpdateDialog() {
        dialog = new AlertDialog.Builder(this).create();
        // The content view is set after show() because showing an AlertDialog installs its default
        // layout, which would otherwise replace dialog_update.
        dialog.show();
        // The back key and touches outside the dialog cannot close it.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_update);
        ((TextView) dialog.getWindow().findViewById(R.id.update_description)).setText(updateDescription);
        View confirm = dialog.getWindow().findViewById(R.id.update_confirm);
        View dismiss = dialog.getWindow().findViewById(R.id.update_dismiss);
        View retry = dialog.getWindow().findViewById(R.id.update_retry);
        // "true".equals lets a null forceUpdate take the optional branch: a forced update shows
        // only retry, an optional one shows confirm and dismiss.
        if ("true".equals(forceUpdate)) {
            confirm.setVisibility(View.GONE);
            dismiss.setVisibility(View.GONE);
            retry.setOnClickListener(new DialogRetryClickListener(this));
        } else {
            retry.setVisibility(View.GONE);
            confirm.setOnClickListener(new DialogConfirmClickListener(this));
            dismiss.setOnClickListener(new DialogDismissClickListener(this));
        }
    }

    /*
     * 已下载且SHA-1相符的安装包直接安装，否则交给DownloadManager下载（下载完成由DownLoadBroadcastReceiver安装）
     */
    void installOrDownloadApk() {
        // Util.apkPath derives the path from latestVersion; the same path is also the download
        // destination below.
        File apk = new File(Util.apkPath(latestVersion));
        // An existing file is reused only when its lowercase hex SHA-1 equals apkSha1 exactly;
        // otherwise it is downloaded again to the same path.
        if (apk.exists() && TextUtils.equals(DisplayUtils.fileToSHA1(apk.getPath()), apkSha1)) {
            Util.openFile(apk, this);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDestinationUri(Uri.fromFile(apk));
        long id = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The download id, expected SHA-1 and version are saved under plato, sha1 and
        // updateVersion in the downloadplato preferences; onUpdateFailure reads updateVersion
        // back.
        getSharedPreferences("downloadplato", Context.MODE_PRIVATE).edit().putLong("plato", id)
                .putString("sha1", apkSha1).putFloat("updateVersion", latestVersion).apply();
    }

    @Override
    public void onUpdateSuccess(String apkPath) {
    }

    @Override
    public void onUpdateFailure() {
        Toast.makeText(getBaseContext(), "下载异常,不能正常安装", Toast.LENGTH_SHORT).show();
        // Deletes the APK for the version saved when the download was queued, and falls back to
        // latestVersion when no version was saved.
        new File(Util.apkPath(getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getFloat("updateVersion", latestVersion))).delete();
    }

    public void exitApp() {
        // The first press arms the exit and posts message 0 for two seconds later; a second press
        // while armed finishes the activity.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exitApp and is never passed to super.onKeyDown; other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
