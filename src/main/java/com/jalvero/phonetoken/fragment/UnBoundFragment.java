/*
 * Lets a logged-in user unbind the account by calling DataSourceUtil.unBindApp with the stored uid
 * and token, after a confirmation dialog, and then shows the login screen. unbound_btn opens the
 * dialog with this fragment as its click listener, so the dialog's buttons (dialog_unbound and
 * dismiss) arrive in the same onClick as the screen's own buttons. Confirming shows a loading
 * dialog and sends the request. On "true" the code stores isLogin as true in user_cache, clears
 * the back stack and adds LoginFragment.
 */
package com.jalvero.phonetoken.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jalvero.phonetoken.MainActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.userservice.UserService;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.view.LoadingProgressDialog;
import com.jalvero.phonetoken.view.PhoneTokenDialog;

import java.util.List;

public class UnBoundFragment extends BaseFragment implements View.OnClickListener{
    private Button back_btn;
    private Button unbound_btn;
    private long exitTime = 0;
    private MainActivity activity;
    private PhoneTokenDialog confirmDialog;
    private String token;
    private String uid;
    private LoadingProgressDialog loadingdialog;
    /**
     * Set to this fragment in onCreateView and handed to the confirmation dialog, whose buttons
     * are then dispatched through onClick.
     */
    private View.OnClickListener clickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(this.getResources().getLayout(
                R.layout.unbind_phone), null);
        clickListener=this;
        // If either value is missing, both are replaced from UserService, so the pair always comes
        // from one source.
        if(token==null||token.length()<=0||uid==null||uid.length()<=0) {
                token = UserService.instance.token;
                uid = UserService.instance.userUid;
        }
        // The host must be a MainActivity, and onBackPressed relies on this reference.
        activity = (MainActivity) getActivity();
        back_btn = (Button) root.findViewById(R.id.back_btn);
        unbound_btn = (Button) root.findViewById(R.id.unbound_btn);
        unbound_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        // Consumes all touches so they do not fall through to fragments beneath.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return root;
    }

    @Override
    public boolean onBackPressed() {
        //判断fragment回退栈中是否还有fragment，count等于0时就把back拦截
        int count = activity.getSupportFragmentManager().getBackStackEntryCount();
        LogUtil.e("UnBoundFragment Back+Count="+count);
        // Before answering, each MenuFragment in this manager is passed to setSelectedFragment; if
        // there are several, the last one in the list is the one left selected.
        List<Fragment> list = this.getFragmentManager().getFragments();
        for (int i=0;i<list.size();i++){
            if(list.get(i) instanceof MenuFragment){
                mBackHandledInterface.setSelectedFragment((BaseFragment) list.get(i));
            }
        }
        // Returns true only for an empty back stack. For example, a count of 0 gives true and a
        // count of 2 gives false.
        return count == 0;
    }
    @Override
    public void fixlist(String url, int state, String speed) {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // confirmDialog holds the confirmation dialog created in the unbound_btn case. It is
            // dismissed before the loading dialog is shown.
            case R.id.dialog_unbound:
                confirmDialog.dismiss();
                // The loading dialog is dismissed in the success branch and in onException.
                loadingdialog = LoadingProgressDialog.createDialog(getActivity(),true);
                loadingdialog.show();
                DataSourceUtil.unBindApp(uid, token,new DataSourceListener(){
                    @Override
                    public void onMsg(String success, String msg) {
                        super.onMsg(success, msg);
                        if ("true".equals(success)){
                            SharedPreferencesUtil.storeData("user_cache", "isLogin", true);
                            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                            LogUtil.e("我要跳转到重新登录界面了");
                            loadingdialog.dismiss();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // LoginFragment is added without addToBackStack, so the back stack
                            // stays empty after this.
                            fm.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction ft = fm.beginTransaction();
                            Fragment login = new LoginFragment();
                            ft.add(R.id.content_frame, login);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                        }else{
                            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onException(Exception e) {
                        PhoneTokenDialog.noNetDialog(getActivity(),true).show();
                        loadingdialog.dismiss();
                        super.onException(e);
                    }
                });
                break;
            case R.id.dismiss:
                confirmDialog.dismiss();
                break;
            case R.id.back_btn:
                // Called for its side effect of reselecting the MenuFragment; the return value is
                // ignored.
                onBackPressed();
                back();
                break;
            case R.id.unbound_btn:
                // confirmDialog is assigned here, and the dialog_unbound and dismiss cases rely on
                // that assignment having happened.
                confirmDialog = PhoneTokenDialog.createDialog(getActivity(),true,clickListener);
                confirmDialog.show();
                break;
        }
    }
}
