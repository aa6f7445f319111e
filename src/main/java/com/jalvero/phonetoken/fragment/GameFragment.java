/*
 * Shows a list of games fetched as JSON, with an empty layout and a retry button for when there is
 * no network or the load fails. On view creation it binds the views and builds a request queue. It
 * then either shows a wait dialog and queues the request, or reveals the empty layout.
 * GameResponseListener fills the games list and sets the adapter, GameItemClickListener opens a
 * tapped entry, and TimeoutHandler gives up on a retry that is still pending after ten seconds.
 * These helpers read and write the package-private fields directly, so those fields are shared
 * state.
 */
package com.jalvero.phonetoken.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvero.phonetoken.PhoneTokenActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.adapter.GameListAdapter;
import com.jalvero.phonetoken.model.GameInfo;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    RelativeLayout emptyLayout;
    private Button retryButton;
    ListView gameList;
    /**
     * The last parsed response body, written by GameResponseListener.
     */
    JSONObject response;
    /**
     * The response listener appends to this list and the click listener indexes it by row
     * position.
     */
    List<GameInfo> games = null;
    GameListAdapter adapter;
    /**
     * Non-null only while a dialog is up; TimeoutHandler treats non-null as a load still pending.
     */
    ProgressDialog waitDialog = null;
    private RequestQueue requestQueue;
    PhoneTokenActivity activity;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment.
     */
    Handler timeoutHandler = new TimeoutHandler(this);
    static final int TIMEOUT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (PhoneTokenActivity) getActivity();
        // A fresh list is created before requestGames, so the response listener always has a list
        // to append to.
        games = new ArrayList<GameInfo>();

        initViews();
        initRequestQueue();

        // Any network type other than "none" counts as connected.
        if (!NetworkUtil.getInstance(getContext()).getNetworkType().equals("none")) {
            showWaitDialog("正在加载...");
            requestGames();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        gameList = (ListView) rootView.findViewById(R.id.game_list);
        retryButton = (Button) rootView.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(this);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        gameList.setOnItemClickListener(new GameItemClickListener(this));
    }

    private void initRequestQueue() {
        requestQueue = NoHttp.newRequestQueue(4);
    }

    /**
     * One listener per fragment, reused by every games request.
     */
    private OnResponseListener<JSONObject> responseListener = new GameResponseListener(this);

    private void requestGames() {
        final Request<JSONObject> request= NoHttp.createJsonObjectRequest("http://api.token-service.example/games", RequestMethod.GET);
        // Connect and read each allow ten seconds.
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        // The what code is handed back to the listener's callbacks, but GameResponseListener does
        // not read it.
        int what = 18;
        requestQueue.add(what, request, responseListener);
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            // The field is cleared only after a successful dismiss. Later shows then create a new
            // dialog, and TimeoutHandler sees the load as finished. If dismiss throws, the
            // exception is printed and the field stays set.
            try {
                waitDialog.dismiss();
                waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 显示progressDialog
    public ProgressDialog showWaitDialog(String msg) {
        // An existing dialog is reused and only its message changes. If creation returns null,
        // nothing is shown and null is returned.
        if (waitDialog == null) {
            waitDialog = ProgressDialogUtil.createProgressDialog(getActivity(),msg);
        }
        if (waitDialog != null) {
            waitDialog.setMessage(msg);
            waitDialog.show();
            Log.i("_waitDialog","网页走过了");
        }

        return waitDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        BuryingPointTracker.getInstance(getContext()).trackEvent66();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout messages are removed so the handler never touches this fragment after it
        // is destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_btn:
                if (NetworkUtil.getInstance(getContext()).getNetworkType().equals("none")) {
                    Toast.makeText(getContext(), "请链接网络", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("PhoneToken", "这边做游戏的网络请求");
                    emptyLayout.setVisibility(View.GONE);
                    showWaitDialog("正在加载...");
                    requestGames();
                    // The timeout is armed here, ten seconds after the retry request is queued. If
                    // the dialog is gone by then, the message has no effect.
                    timeoutHandler.sendEmptyMessageDelayed(TIMEOUT, 10 * 1000);
                }
                break;
            default:
                break;
        }
    }
}
