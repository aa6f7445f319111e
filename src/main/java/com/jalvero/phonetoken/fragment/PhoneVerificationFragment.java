/*
 * Confirms that the user holds the phone number already bound to the account by sending a
 * six-character verification code and checking it, then stores the returned token and opens the
 * main screen. The bound number comes from getInstance's argument or, if that is empty, from
 * UserService. Both buttons are refused locally unless the typed number matches it exactly.
 * get_code starts a countdown on its button and asks DataSourceUtil to send a code for uid, and
 * login_btn submits the typed code through validataPhone. On success the listener writes the
 * phone, token and uid to the user_cache preferences and posts message 110, and the handler then
 * clears the back stack and adds MainFragment.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.userservice.UserService;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.PhoneTokenDialog;

public class PhoneVerificationFragment extends BaseFragment implements View.OnClickListener{
    private EditText phone;
    private TextView explainText;
    private EditText verificationCode;
    private Button loginBtn;
    private Button getCode;
    private String uid;
    private ImageView back;
    private String myMobile;
    /**
     * Counts failed verification attempts reported through onLoginFial. It goes back to zero only
     * when it reaches four, at which point the user is told to request a new code.
     */
    private int error;
    private LinearLayout loadingLayout;
    private ImageView loadingImageView;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment. The verification callback does not change screens itself; it posts message 110
     * here instead.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 110 is the only one handled. It is sent only after a token has been stored.
            if (msg.what==110){
                InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the window token of whichever view currently has
                // focus.
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so Back cannot
                // return from the main screen to this verification screen.
                fm.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                loadingLayout.setVisibility(View.VISIBLE);
                FragmentTransaction ft = fm.beginTransaction();
                Fragment home = MainFragment.getInstance();
                ft.add(R.id.content_frame, home);
                // After the inclusive pop above, this transaction becomes the only back stack
                // entry.
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                LogUtil.e("123123312");
                LogUtil.e("我要跳转到绑定手机界面了");
            }

        }
    };
    /**
     * Leaves uid null. myMobile then falls back to UserService in onCreateView.
     */
    public static final PhoneVerificationFragment getInstance(){
        return new PhoneVerificationFragment();
    }
    /**
     * The values are assigned to fields rather than stored in a Bundle of arguments.
     */
    public static final PhoneVerificationFragment getInstance(String uid,String my_mobile){
        PhoneVerificationFragment f = new  PhoneVerificationFragment();
        f.uid=uid;
        f.myMobile=my_mobile;
        return f;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(this.getResources().getLayout(
                R.layout.phone_verification), null);

        phone=(EditText)root.findViewById(R.id.phone);
        explainText=(TextView)root.findViewById(R.id.explain_text);
        verificationCode=(EditText)root.findViewById(R.id.verification_code);
        loginBtn=(Button)root.findViewById(R.id.login_btn);
        getCode=(Button)root.findViewById(R.id.get_code);
        back = (ImageView) root.findViewById(R.id.back);
        loadingLayout = (LinearLayout)root.findViewById(R.id.loading_layout);
        // Alpha uses the 0–255 scale, so the loading overlay's background stays partly
        // transparent.
        loadingLayout.getBackground().setAlpha(179);
        loadingImageView = (ImageView) root.findViewById(R.id.loading_iv);
        back.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
            // Initialised with the activity before its phonenum is read below.
            UserService.instance.init(getActivity());
        //设置不可输入空格
        phone.setFilters(new InputFilter[]{Util.unInputSpace(getActivity())});
        verificationCode.setFilters(new InputFilter[]{Util.unInputSpace(getActivity())});

        // A number passed to getInstance takes precedence, and UserService supplies it only when
        // that number is empty.
        if(TextUtils.isEmpty(myMobile)){
             myMobile=UserService.instance.phonenum;
        }
        if(myMobile!=null){
            // For 12345678901 this shows 123******01, which is the first three characters followed
            // by everything from index 9 on. substring(9) requires at least nine characters.
            String text="您的账号已绑定手机:"+myMobile.substring(0,3)+"******"+myMobile.substring(9)+",请验证";
            explainText.setText(text);
        }
        getCode.setOnClickListener(this);
        // Consuming every touch on the root stops taps from reaching views of fragments underneath
        // in the same container.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return root;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                LogUtil.e("验证手机号back");
                back();
                break;
            case R.id.login_btn:
                String inputPhone=phone.getText().toString();
                // The number must have exactly 11 characters and equal the bound number. The same
                // two checks guard get_code.
                if(inputPhone.length()!=11){
                    Toast.makeText(getActivity(),"手机号码格式不对",Toast.LENGTH_SHORT).show();
                }else if(!TextUtils.equals(inputPhone,myMobile)){
                    Toast.makeText(getActivity(),"请输入正确的已绑定手机号",Toast.LENGTH_LONG).show();
                }else {
                    String pass=verificationCode.getText().toString();
                    // Together with the next check, this accepts only a code of exactly six
                    // characters. The characters themselves are not checked.
                    if(pass==null||pass.length()<6){
                        Toast.makeText(getActivity(),"验证码不能小于6位",Toast.LENGTH_SHORT).show();
                    }else if(pass==null||pass.length()>6){
                        Toast.makeText(getActivity(),"验证码不能大于6位",Toast.LENGTH_SHORT).show();
                    }else{
                        loadingLayout.setVisibility(View.VISIBLE);
                        // The cast requires loading_iv's background to be an AnimationDrawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
                        animationDrawable.start();
                        LogUtil.e("验证手机号");
                        DataSourceUtil.validataPhone(uid, verificationCode.getText().toString(), new DataSourceListener() {
                            @Override
                            public void onMsg(String success, String msg) {
                                super.onMsg(success, msg);
                                //当验证成功的时候，我会把验证成功返回的token保存在这里
                                if ("true".equals(success)){
                                    LogUtil.e("11112"+msg);
                                    if(msg.length()>0&&!"null".equals(msg)){
                                        LogUtil.e("11113"+msg);
                                        // The typed number is stored here, and the earlier check
                                        // has already made it equal to myMobile. isLogin is stored
                                        // as false, whereas UnBoundFragment stores true after
                                        // unbinding.
                                        SharedPreferencesUtil.storeData("user_cache", "phonenum", phone.getText().toString());
                                        SharedPreferencesUtil.storeData("user_cache", "token", msg);
                                        SharedPreferencesUtil.storeData("user_cache", "userUid", uid);
                                        SharedPreferencesUtil.storeData("user_cache", "isLogin", false);
                                        // Navigation is handed to the handler instead of being
                                        // done inside this callback.
                                        handler.sendEmptyMessage(110);
                                    }

                                }
                            }

                            @Override
                            public void onLoginFial(int code, String msg) {
                                // Trace: on the third failure error is 3, so the generic message
                                // is shown. On the fourth, error is 4, so the "too many errors"
                                // message is shown and error is reset to 0, which makes the fifth
                                // failure count as the first again.
                                error++;
                                loadingLayout.setVisibility(View.GONE);
                                if (error>=4){
                                    Toast.makeText(getActivity(),"验证码错误次数过多，请重新获取验证码",Toast.LENGTH_SHORT).show();
                                    error=0;
                                }else {
                                    Toast.makeText(getActivity(),"请输入正确的验证码",Toast.LENGTH_SHORT).show();
                                }
                                super.onLoginFial(code, msg);
                            }

                            @Override
                            public void onException(Exception e) {
                                // A transport failure hides the overlay and shows the no-network
                                // dialog instead of a code error.
                                loadingLayout.setVisibility(View.GONE);
                                PhoneTokenDialog.noNetDialog(getActivity(), true).show();
                                super.onException(e);
                            }
                        });
                    }
                }
                break;

            case R.id.get_code:
                String num = phone.getText().toString();
                if(num.length()!=11){
                    Toast.makeText(getActivity(),"手机号码格式不对",Toast.LENGTH_LONG).show();
                }else if(!TextUtils.equals(num, myMobile)){
                    Toast.makeText(getActivity(),"请输入正确的已绑定手机号",Toast.LENGTH_LONG).show();
                }else{
                    // Connectivity is checked before the countdown starts, so the button is not
                    // disabled while offline.
                    if (!Util.isNetworkAvailable(getActivity())) {
                        PhoneTokenDialog.noNetDialog(getActivity(),true).show();
                    }else{
                        // The countdown is given the button. This class does not make getCode
                        // clickable again.
                        Util.MyCount myCount = new Util.MyCount(getCode, getActivity());
                        getCode.setClickable(false);
                        myCount.start();
                        // Moves focus to the code field so the user can type the code as soon as
                        // it is requested.
                        verificationCode.setFocusable(true);
                        verificationCode.setFocusableInTouchMode(true);
                        verificationCode.requestFocus();
                        // The listener overrides nothing, so every result takes
                        // DataSourceListener's default handling.
                        DataSourceUtil.getValidataCode(uid, new DataSourceListener() {
                        });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the fragment has no FragmentManager; otherwise it returns false.
        if(getFragmentManager()==null){
            return true;
        }else{
            LogUtil.e("count=111");
            return false;
        }
    }

    @Override
    public void fixlist(String url, int state, String speed) {

    }
}
