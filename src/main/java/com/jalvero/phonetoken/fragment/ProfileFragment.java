/*
 * Shows the user's avatar, display name and masked mobile number from shared preferences, and
 * opens the unbind, change-password and footprint screens. Views are looked up in onViewCreated
 * after onCreateView has inflated rootView, so initViews must run before loadAvatar and
 * refreshUserInfo touch them. refreshUserInfo runs at setup and again on every onResume, so values
 * saved to preferences by the opened screens appear on return. Each row click is acted on only
 * when the hosting PhoneTokenActivity reports its menu open.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.phonetoken.ChangePw;
import com.jalvero.phonetoken.FootPrintActivity;
import com.jalvero.phonetoken.PhoneTokenActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.Unbind;
import com.jalvero.phonetoken.task.ImageLoadTask;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvMobile;
    private LinearLayout llUnbind;
    private LinearLayout llChangePw;
    private LinearLayout llFootPrint;
    private PhoneTokenActivity activity;
    private String avatarUrl;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity; onClick needs it
        // for isMenuOpen and closeMenu.
        activity = (PhoneTokenActivity) getActivity();
        initViews();
        loadAvatar();
    }

    /*
    * 加载个人头像
    * */
    private void loadAvatar() {

        // An empty string is the default when no avatar URL was stored; ImageLoadTask is given
        // ivAvatar together with the URL.
        avatarUrl = (String) SharedPrefsUtil.get(getContext(),"avatar", "");
        new ImageLoadTask(getContext(), ivAvatar, "123").execute(avatarUrl);
    }

    private void initViews() {
        ivAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        tvNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tvMobile = (TextView) rootView.findViewById(R.id.tv_mobile);

        llUnbind = (LinearLayout) rootView.findViewById(R.id.ll_unbind);
        llChangePw = (LinearLayout) rootView.findViewById(R.id.ll_changePw);
        llFootPrint = (LinearLayout) rootView.findViewById(R.id.ll_footPrint);

        llUnbind.setOnClickListener(this);
        llChangePw.setOnClickListener(this);
        llFootPrint.setOnClickListener(this);

        // First fill of the text fields; it must come after the findViewById calls above, because
        // refreshUserInfo writes to tvNickname and tvMobile.
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated here so that values changed while another screen was in front are shown when
        // the user comes back.
        refreshUserInfo();

        BuryingPointTracker.getInstance(getContext()).onProfileResume();
    }

    /**
     * The nickname is shown when it is non-empty, otherwise the username. For the mobile number,
     * the default "1234567891234" and the value "0" both mean there is no number, and tvMobile
     * then keeps its previous text.
     */
    private void refreshUserInfo() {
        String nickname = (String) SharedPrefsUtil.get(getContext(),"nickname", "");
        String username = (String) SharedPrefsUtil.get(getContext(),"username", "");
        String mobile = (String) SharedPrefsUtil.get(getContext(),"mobile", "1234567891234");
        if (!nickname.equals("") && nickname != null) {
            tvNickname.setText(nickname);
        } else {
            tvNickname.setText(username);
        }
        if (mobile != null && !mobile.equals("0") && !mobile.equals("1234567891234")) {
            Log.i("devlog","数组的手机号码为多少mobile:"+mobile);
            String headStr = null;
            String eddStr = null;
            try {
                // Keeps the first three characters and everything from index 9, so "12345678901"
                // becomes "123******01". A string shorter than 9 characters throws
                // StringIndexOutOfBoundsException, which is swallowed and leaves tvMobile
                // unchanged.
                headStr = mobile.substring(0, 3);
                eddStr = mobile.substring(9);
                tvMobile.setText(headStr + "******" + eddStr);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unbind:
                // Opens the screen and records the click only when isMenuOpen() is true; otherwise
                // the tap just calls closeMenu. The other two rows follow the same rule.
                if (activity.isMenuOpen()) {
                    startActivity(new Intent(getActivity(), Unbind.class));//解绑
                    BuryingPointTracker.getInstance(getContext()).onUnbindClick();

                } else {
                    activity.closeMenu();
                    Log.i("devlog666", "菜单关闭不可点击状态");
                }
                break;
            case R.id.ll_changePw:
                if (activity.isMenuOpen()) {
                    startActivity(new Intent(getActivity(), ChangePw.class));//修改密码
                    BuryingPointTracker.getInstance(getContext()).onChangePwClick();
                } else {
                    activity.closeMenu();
                    Log.i("devlog666", "菜单关闭不可点击状态");
                }
                break;
            case R.id.ll_footPrint:
                if (activity.isMenuOpen()) {
                    startActivity(new Intent(getActivity(), FootPrintActivity.class));//足迹
                    BuryingPointTracker.getInstance(getContext()).onFootPrintClick();
                } else {
                    activity.closeMenu();
                    Log.i("devlog666", "菜单关闭不可点击状态");
                }
                break;
        }
    }

}
