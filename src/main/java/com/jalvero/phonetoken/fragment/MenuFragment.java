/*
 * A side menu with three entries: an options dialog, a complaint screen and a complaint lookup
 * screen. The complaint entry and two section views start hidden and are shown only when a switch
 * value is non-zero. A non-zero value in shared preferences shows them at once. A stored 0
 * triggers a request whose listener shows or hides them and saves any non-zero answer. Each click
 * acts only while the host activity reports its menu open; otherwise the click just closes the
 * menu.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvero.phonetoken.ComplainActivity;
import com.jalvero.phonetoken.ComplainFindActivity;
import com.jalvero.phonetoken.PhoneTokenActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.view.OptionDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener {

    private LinearLayout dialogItem;
    private LinearLayout complainItem;
    private LinearLayout findItem;
    private View sectionA;
    private View sectionB;
    private OptionDialog dialog = null;
    private View rootView;
    private PhoneTokenActivity activity;
    /**
     * Read from preferences with a default of 0. Once a non-zero value has been saved, later views
     * skip the request and show the sections at once.
     */
    private int switchValue;
    private RequestQueue requestQueue;

    /**
     * Created with the fragment so it can call back into hideSections and showSections.
     */
    private OnResponseListener<JSONObject> responseListener = new SwitchResponseListener(this);

    /**
     * Asks the server for the switch value, allowing ten seconds each to connect and to read. The
     * what code is passed back, but SwitchResponseListener ignores it.
     */
    private void requestSwitch() {
        final Request<JSONObject> request= NoHttp.createJsonObjectRequest("http://api.token-service.example/api/appealSwitch?type=android", RequestMethod.GET);
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        int what = 32;
        requestQueue.add(what, request, responseListener);
    }

    /**
     * Package-private so SwitchResponseListener can call it. It hides the complaint entry and both
     * sections together.
     */
    final void hideSections() {
        complainItem.setVisibility(View.GONE);
        sectionA.setVisibility(View.GONE);
        sectionB.setVisibility(View.GONE);
    }

    final void showSections() {
        complainItem.setVisibility(View.VISIBLE);
        sectionA.setVisibility(View.VISIBLE);
        sectionB.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (PhoneTokenActivity) getActivity();
        // The queue must exist before requestSwitch runs below; onDestroy stops it.
        requestQueue = NoHttp.newRequestQueue(3);
        bindViews();
        // Hiding first keeps the sections hidden while the request is pending, and also if it
        // fails or returns 0.
        hideSections();
        // Casting the returned Object to int unboxes it, which works only if it is an Integer.
        switchValue = (int) SharedPrefsUtil.get(getContext(), "switchvalue", 0);
        if (switchValue == 0) {
            Log.i("PhoneToken", "开关关闭的，不显示");
            requestSwitch();
        } else {
            showSections();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BuryingPointTracker.getInstance(getContext()).trackEvent51();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void bindViews() {
        dialogItem = (LinearLayout) rootView.findViewById(R.id.dialog_item);
        complainItem = (LinearLayout) rootView.findViewById(R.id.complain_item);
        findItem = (LinearLayout) rootView.findViewById(R.id.find_item);
        sectionA = (View) rootView.findViewById(R.id.section_a);
        sectionB = (View) rootView.findViewById(R.id.section_b);
        dialogItem.setOnClickListener(this);
        findItem.setOnClickListener(this);
        complainItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_item:
                // Every case first checks that the menu is open. A tap while it is not open only
                // closes the menu and records no tracking event.
                if (activity.isMenuOpen()) {
                    BuryingPointTracker.getInstance(getContext()).trackEvent27();
                    dialog = new OptionDialog(getContext());
                    dialog.showDialog();
                } else {
                    activity.closeMenu();
                }
                break;

            case R.id.complain_item:
                if (activity.isMenuOpen()) {
                    BuryingPointTracker.getInstance(getContext()).trackEvent29();
                    Intent complainIntent = new Intent(getContext(), ComplainActivity.class);
                    startActivity(complainIntent);
                } else {
                    activity.closeMenu();
                }
                break;

            case R.id.find_item:
                if (activity.isMenuOpen()) {
                    BuryingPointTracker.getInstance(getContext()).trackEvent30();
                    Intent findIntent = new Intent(getContext(), ComplainFindActivity.class);
                    startActivity(findIntent);
                } else {
                    activity.closeMenu();
                }
                break;
            default:
                break;
        }

    }
}
