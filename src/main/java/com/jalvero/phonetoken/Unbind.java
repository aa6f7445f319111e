/*
 * Screen for unbinding this app from the signed-in account. The unbind button opens a confirmation
 * dialog whose two buttons get their own listener objects. requestUnbind is package-visible so
 * such helpers can call it. It sends the stored uid and token, each encrypted and URL-encoded, as
 * a GET on the activity's request queue, and the reply goes to unbindListener. The queue lives
 * from onCreate until onDestroy.
 */
package com.jalvero.phonetoken;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.view.NetworkDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Unbind extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private Button unbindButton;
    /**
     * Stays 0 if the package lookup in loadAppVersion fails.
     */
    float appVersion;

    NetworkDialog networkDialog;
    /**
     * Package-visible, so classes in this package can reach the dialog; it is replaced each time
     * the confirmation prompt opens.
     */
    AlertDialog confirmAlert = null;

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind);
        loadAppVersion();
        initViews();
        networkDialog = new NetworkDialog(this);
        requestQueue = NoHttp.newRequestQueue(3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued requests are cancelled first, then the queue itself is stopped; a queue is only
        // made again by a new onCreate.
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    private void initViews(){
        unbindButton = (Button) findViewById(R.id.unbindButton);
        backButton = (ImageView) findViewById(R.id.unbindBackButton);
        unbindButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void showConfirmDialog() {
        confirmAlert = new AlertDialog.Builder(this).create();//构造一个Builder
        // show() must come before the window's content view is set, because the dialog lays out
        // its own content when first shown and would replace a layout set earlier.
        confirmAlert.show();
        confirmAlert.getWindow().setContentView(R.layout.unbind_confirm_view);
        confirmAlert.getWindow().findViewById(R.id.cancelButton).setOnClickListener(new UnbindCancelClickListener(this));
        confirmAlert.getWindow().findViewById(R.id.confirmButton).setOnClickListener(new UnbindConfirmClickListener(this));
    }

    private OnResponseListener<JSONObject> unbindListener = new UnbindResponseListener(this);

    final void requestUnbind() {
        try{
            // Missing values fall back to the four-letter string "null", not a Java null, and that
            // string is what gets encrypted.
            String uid = (String) SharedPrefsUtil.get(this, "uid", "null");
            String token = (String) SharedPrefsUtil.get(this, "token", "null");
            Request<JSONObject> json_request = NoHttp.createJsonObjectRequest("http://api.example/account/unbindApp?uid=" +URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", uid),"UTF-8")+"&token="+URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", token),"UTF-8"), RequestMethod.GET);

            // These 10-second limits override the 15-second defaults set at application start.
            json_request.setConnectTimeout(10*1000);
            json_request.setReadTimeout(10*1000);

            // 32 is the request's what code, which the listener receives to tell this request
            // apart.
            requestQueue.add(32, json_request, unbindListener);
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

    }


    //载入软件当前版本
    private void loadAppVersion() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // versionName must read as a float, for example "2.1" gives 2.1f.
            appVersion = Float.parseFloat(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("dev**err:", e.getMessage());
        }
    }


    /**
     * 先发广播，退出应用
     * 发完广播，再退出当前activity
     */
    protected void exitApp() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.unbindBackButton:
                finish();
                break;
            case R.id.unbindButton:
                showConfirmDialog();
                break;
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Recorded on every resume, not only on the first display.
        BuryingPointTracker.getInstance(getBaseContext()).trackUnbindResume();
    }


}
