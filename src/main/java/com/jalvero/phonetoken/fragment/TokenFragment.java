/*
 * Shows the rolling six-digit code in a CircleProgressView and drives the QR scan, manual time
 * sync and help actions. refreshCode derives the code from the stored uid and token and the
 * current 30-second window, records each code in StatisticsStore and sets the circle's progress.
 * The circle's end-of-cycle callback posts to uiHandler, which calls refreshCode again, so the
 * code advances once per cycle. Time, QR login and upload requests share one NoHttp queue, whose
 * listeners write back into timeOffset, codeText and circleProgress. Stored codes are uploaded in
 * onStop, and the queue is shut down in onDestroy.
 */
package com.jalvero.phonetoken.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvero.phonetoken.LoginActivity;
import com.jalvero.phonetoken.PhoneTokenActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.ScansActivity;
import com.jalvero.phonetoken.db.StatisticsStore;
import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.jalvero.phonetoken.view.CircleProgressView;
import com.jalvero.phonetoken.view.HelpDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Random;

import com.google.gson.Gson;

import org.json.JSONObject;

public class TokenFragment extends Fragment implements View.OnClickListener {
    /**
     * Message codes read by TokenHandler; CircleFinishListener chooses between them using
     * isFirstLaunch.
     */
    static final int REFRESH_TOKEN_AND_TIME = 0;
    static final int NOT_LOGINED = 1;
    static final int TABLE_TOKEN = 1;
    /**
     * Request code for the scanner activity, matched in onActivityResult.
     */
    private static final int CAMERA = 256;
    private static final int GETTIME = 17;
    /**
     * Request identifiers passed to requestQueue.add; none of the listeners branch on them.
     */
    private static final int UPLOADTOKENANDEXTIME = 17;
    private static final int QRCODELOGIN = 32;
    /**
     * Key handed to AesUtil.encrypt for the uid and token sent to the server.
     */
    private static final String SecretKey = "PLACEHOLDER_KEY_";

    private LinearLayout llScan;
    private LinearLayout llRefresh;
    private LinearLayout llHelp;
    private View rootView;
    private PhoneTokenActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_token, container, false);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the scanner is handled; a cancelled scan does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA) {
            BuryingPointTracker.getInstance(getContext()).onScanResult();

            String result = data.getStringExtra("result");
            // Text that is not a recognised login URL is shown in ScansActivity. A login URL is
            // sent to the server only when NetworkUtil reports a connection.
            if (!isQrLoginUrl(result)) {
                BuryingPointTracker.getInstance(getContext()).onScanOtherResult();
                Intent intent = new Intent(getActivity(), ScansActivity.class);
                intent.putExtra("result", result);
                startActivity(intent);
            } else {    //判断是否有网
                if (NetworkUtil.getInstance(getContext()).getNetworkType().equals("none")) {
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();//没有网络则吐出吐司
                } else {   //有网络的话去掉请求
                    BuryingPointTracker.getInstance(getContext()).onQrLoginStart();
                    sendScanLogin(result);
                }
            }
        }
    }


    private static boolean isQrLoginUrl(String result) {
        if (result == null || result.indexOf("qrcodeLogin") == -1) {
            return false;
        }
        try {
            URL url = new URL(result);
            String protocol = url.getProtocol();
            String host = url.getHost();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                return false;
            }
            return host != null && (host.equalsIgnoreCase("token.example")
                    || host.toLowerCase().endsWith(".token.example"));
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private boolean isRefreshing = false;
    /**
     * Package-visible so that TimeSyncListener and TokenHandler can update the display.
     */
    CircleProgressView circleProgress;

    private float progressScale;
    private float displayProgress = 0;
    private RequestQueue requestQueue;
    private String uploadJson;
    private char[] codeChars;
    private Toast toast = null;
    /**
     * The current code formatted as three digits, a wider gap, then three digits. It is written by
     * refreshCode and read by the listeners and the handler.
     */
    String codeText;


    /**
     * Created with the fragment, so it binds to the looper of the thread that constructs the
     * fragment; CircleFinishListener posts to it.
     */
    Handler uiHandler = new TokenHandler(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circleProgress = (CircleProgressView) view.findViewById(R.id.cpv);
        // Defaults to true when the "isFirst" preference was never written.
        isFirstLaunch = (Boolean) SharedPrefsUtil.get(getActivity(), "isFirst", true);
        // Three worker threads serve the time, login and upload requests.
        requestQueue = NoHttp.newRequestQueue(3);
        activity = (PhoneTokenActivity) getActivity();
        // Without stored credentials, a random number from 500000 to 599999 is shown instead of a
        // generated code, while the circle still follows the synced clock. The server time is
        // requested in both branches.
        if (isFirstLaunch) {
            requestServerTime(false);
            char[] text = String.valueOf(new Random().nextInt(100000) + 500000).toCharArray();
            String codeText = text[0] + " " + text[1] + " " + text[2] + "   " + text[3] + " " + text[4] + " " + text[5];
            circleProgress.setCenterText(codeText);

            timeOffset = (Long) SharedPrefsUtil.get(getContext(), "date_value", 0l);
            long now = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + timeOffset;
            // Progress is in milliseconds within the 30-second window: a clock reading of 65
            // seconds gives 65 % 30 = 5, so 5000.
            circleProgress.setCurrentProgress((int) now % 30L * 1000L);
            Log.i("devlog", "未登录情况下设定圆圈的进度" + String.valueOf((int) now % 30L * 1000L));
        } else {
            requestServerTime(false);
            isRefreshing = false;
            // codeText is filled only by refreshCode, so it must run before setCenterText.
            refreshCode();
            circleProgress.setCenterText(codeText);
        }
        // Registers the click handlers and the end-of-cycle listener only after the first code is
        // on screen.
        initViews();
    }

    /*
    * 设置按钮的点击事件
    * */
    private void initViews() {
        llScan = (LinearLayout) rootView.findViewById(R.id.ll_scan);
        llRefresh = (LinearLayout) rootView.findViewById(R.id.ll_refresh);
        llHelp = (LinearLayout) rootView.findViewById(R.id.ll_help);

        llScan.setOnClickListener(this);
        llRefresh.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        circleProgress.setOnDrawCircleListener(new CircleFinishListener(this));
        //当前进度完了后通知uiHandler做相关事情
    }

    private void showHelpDialog() {
        new HelpDialog(getActivity()).show();
        BuryingPointTracker.getInstance(getContext()).onHelpDialogShown();
    }

    /*
    * 为true说明是第一次登录还没有输入过秘钥
    * */
    boolean isFirstLaunch = false;

    //定义一个变量记录上次的点击时间
    private long lastClickTime = 0;

    /*
    * 刷新动态密码和时间
    * */
    private void refreshTokenAndTime() {
        // Checks run in order: no connection shows a toast, no credentials opens LoginActivity,
        // and otherwise a server time sync is requested with a success toast.
        if (NetworkUtil.getInstance(getContext()).getNetworkType().equals("none")) {
            Toast.makeText(getContext(), "网络请求超时", Toast.LENGTH_SHORT).show();//没有网络则吐出吐司
        } else if (isFirstLaunch) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {   //有网络的话去掉请求
            BuryingPointTracker.getInstance(getContext()).onRefreshClick();
            requestServerTime(true);
        }
    }

    /*
    * 扫一扫的手机权限以及点击事件
    * */
    private void startScan() {
        // The outer catch covers the network check and the LoginActivity start; the inner one
        // covers failures when starting CaptureActivity.
        try {
            if (NetworkUtil.getInstance(getContext()).getNetworkType().equals("none")) {
                // 没有网络则吐出吐司
                Toast.makeText(getContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
            } else {
                // Without credentials the scanner is not opened; LoginActivity is started instead.
                if (isFirstLaunch) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                try {
                    BuryingPointTracker.getInstance(getContext()).onScanClick();
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("dosaomiao", "扫描权限删除");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("dosaomiao", "扫描的异常捕获");
        }
    }

    /*
    * 扫描登录的结果数据返回
    * */
    private OnResponseListener<JSONObject> scanLoginListener = new ScanLoginListener(this);

    /*
    * 扫描登录结果
    * */
    private void sendScanLogin(String url) {
        // Appends the encrypted uid and token, URL-encoded as UTF-8, to the scanned URL with "&",
        // extending its query. The scanned URL itself is also sent as the "data" parameter.
        String uid;
        String token;
        try {
            uid = AesUtil.encrypt(SecretKey, (String) SharedPrefsUtil.get(getContext(), "uid", ""));
            token = AesUtil.encrypt(SecretKey, (String) SharedPrefsUtil.get(getContext(), "token", ""));
            String requestUrl = url + "&uid=" + URLEncoder.encode(uid
                    , "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(requestUrl, RequestMethod.GET);
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            request.add("data", url);//这里就是直接添加data
            // The reply is handled by ScanLoginListener.
            requestQueue.add(QRCODELOGIN, request, scanLoginListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so that a change made while LoginActivity or another screen was
        // in front takes effect here.
        isFirstLaunch = (Boolean) SharedPrefsUtil.get(getContext(), "isFirst", true);
        // Brings the code and progress up to date after time spent in the background.
        refreshCode();
        if (isFirstLaunch) {
            llHelp.setVisibility(View.VISIBLE);//均设置为可见
        } else {
            llHelp.setVisibility(View.GONE);//设置为不可不见
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stored codes are uploaded only when a connection is reported; otherwise they stay in the
        // store until a later stop.
        if (!NetworkUtil.getInstance(getContext()).getNetworkType().equals("none")) {
            uploadCodes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued requests and stops the queue's workers; the queue is not used after this.
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        // Reloaded so that the click branches see the current login state.
        isFirstLaunch = (Boolean) SharedPrefsUtil.get(getActivity(), "isFirst", true);
        switch (v.getId()) {
            case R.id.ll_scan:
                startScan();
                break;
            case R.id.ll_refresh:
                // Accepts at most one refresh tap per 3000 ms: a tap at 0 ms is handled, one at
                // 2500 ms is ignored, and one at 3100 ms is handled. lastClickTime is updated only
                // when a tap passes this check, including taps that only close the menu.
                if (System.currentTimeMillis() - lastClickTime > 3000) {
                    if (activity.isMenuOpen()) {
                        refreshTokenAndTime();
                    } else {
                        activity.closeMenu();
                        Log.i("devlog666", "不可点击");
                    }
                    lastClickTime = System.currentTimeMillis();//更新上次的点击时间为当前的系统时间
                } else {
                    Log.i("onclick", "不可点击");
                }
                break;
            case R.id.ll_help:
                BuryingPointTracker.getInstance(getContext()).onHelpClick();
                showHelpDialog();//点击帮助按钮
                break;
        }
    }


    /**
     * Floors the device clock plus the stored offset to a multiple of 30 and passes that seed,
     * with uid and token, to StorageTokenUtil.generateCode. For example, an adjusted time of 1000
     * gives seed 990 and time 10, so the circle is set to 10000 ms. Every call inserts the code
     * and its seed into StatisticsStore.
     */
    void refreshCode() {
        String uid = (String) SharedPrefsUtil.get(getContext(), "uid", "");
        String token = (String) SharedPrefsUtil.get(getContext(), "token", "");
        // The offset is read from preferences rather than the field, so callers must have saved
        // any new value first.
        timeOffset = (Long) SharedPrefsUtil.get(getContext(), "date_value", 0l);
        long now = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + timeOffset;
        long digit = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + timeOffset;
        long seed = digit - digit % 30;
        String code = StorageTokenUtil.generateCode(uid, seed, token);
        StatisticsStore.getInstance(getContext(), TABLE_TOKEN).insert(code, String.valueOf(seed));//动态密码的存储和时间戳的存储
        codeChars = code.toCharArray();
        int time = (int) (now % 30);
        int progress = (int) (progressScale / 30.0f * time);
        if (Math.abs(progress - displayProgress) > 1000) {
            displayProgress = progress;
        }
        circleProgress.setCurrentProgress(time * 1000);
        // Needs a code of at least six characters; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        codeText = codeChars[0] + " " + codeChars[1] + " " + codeChars[2] + "   " + codeChars[3] + " " + codeChars[4] + " " + codeChars[5];

    }

    /*
    * 装备生成的动态密码和对应的时间戳进行数据的上传
    * */
    private void uploadCodes() {
        // Sends uid, token and every stored code as one JSON string, kept in that key order by the
        // LinkedHashMap. UploadListener clears the store once the server confirms.
        uploadJson = null;
        LinkedHashMap<String, Object> datePass = new LinkedHashMap<>();
        datePass.put("uid", SharedPrefsUtil.get(getContext(), "uid", ""));
        datePass.put("token", SharedPrefsUtil.get(getContext(), "token", ""));
        datePass.put("data", StatisticsStore.getInstance(getContext(), TABLE_TOKEN).queryAll());
        uploadJson = new Gson().toJson(datePass);
        if (uploadJson != null) {
            if (uploadJson.length() > 0) {
                Log.i("devlog", "装备生成的动态密码和对应的时间戳进行数据的上传，上传数据===");
                uploadData(uploadJson);
            }
        }
    }

    private void uploadData(String uploadJson) {
        // The JSON is posted as a form field named "data".
        String requestUrl = "http://token.example/data/codeStat";

        Request<JSONObject> request = NoHttp.createJsonObjectRequest(requestUrl, RequestMethod.POST);
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        request.add("data", uploadJson);
        requestQueue.add(UPLOADTOKENANDEXTIME, request, uploadListener);
    }

    /*
    * 动态密码的上传的回调
    * */
    private OnResponseListener<JSONObject> uploadListener = new UploadListener(this);
    /**
     * Clock offset added to the device time, loaded from "date_value" with 0 as the default.
     */
    Long timeOffset;
    /*
    * 为true时校准时间成功后弹出toast
    * */
    boolean showSyncToast = false;

    /*
    * 请求服务器时间进行校准
    * */
    private void requestServerTime(boolean showToast) {
        String uid = (String) SharedPrefsUtil.get(getContext(), "uid", "");
        try {
            String requestUrl = "http://token.example/info/getTime?uid=" + URLEncoder.encode(AesUtil.encrypt(SecretKey, uid), "UTF-8") + "&micro=0";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(requestUrl, RequestMethod.GET);
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            requestQueue.add(GETTIME, request, timeListener);
            // Read by TimeSyncListener: refresh taps pass true and setup passes false, so only a
            // manual sync shows a toast.
            showSyncToast = showToast;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private OnResponseListener<JSONObject> timeListener = new TimeSyncListener(this);
}
