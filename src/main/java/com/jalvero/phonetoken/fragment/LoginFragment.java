/*
 * Runs the login screen: it checks the user name and password, shows a loading overlay, calls
 * DataSourceUtil.login and, for a returned user, asks DataSourceUtil.isBand whether a phone is
 * bound. The bind-status callback caches the credentials in shared preferences and posts message
 * 100 or 101 to MyHandler. The handler hides the keyboard and overlay and adds BindPhoneFragment
 * or PhoneVerificationFragment on top of content_frame. The callbacks set login_user and my_mobile
 * before posting, and the handler reads them afterwards, so that order must hold.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.bean.User;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.PhoneTokenDialog;

import java.lang.ref.WeakReference;

/**
 * 登录功能fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener{
	private Button login_btn;
	private EditText user_name,password;
	private LinearLayout loading_layout;
	private CheckBox hide_checkbox;
	private FragmentActivity activity;
	private MainFragment mainFragment;
	private TextView serviceAgreementLayout;
	private ImageView back;
	/**
	 * Set only in the bound branch of onIsBand, before message 101 is sent, and passed to
	 * PhoneVerificationFragment.
	 */
	private String my_mobile;
	private ImageView loading_imageView;
	/**
	 * Assigned in onUser before isBand is called; both handler branches read its uid.
	 */
	private User login_user;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * fragment, so both navigation messages are handled there.
	 */
	private Handler handler=new MyHandler(this);
	
	public static class MyHandler extends Handler{

		/**
		 * A weak reference keeps a queued message from holding a discarded fragment in memory.
		 */
		private WeakReference<LoginFragment> fragmentR;
		
		public MyHandler(LoginFragment fraFargment) {
			fragmentR=new WeakReference<LoginFragment>(fraFargment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoginFragment fragment=fragmentR.get();
			// Skips the message if the fragment has been collected or has no fragment manager,
			// since the transaction below needs one.
			if(fragment==null||fragment.getFragmentManager()==null){
				return;
			}
			// 100 means no phone is bound and opens the bind screen; 101 means a phone is bound
			// and opens verification with the cached mobile number.
			if(msg.what==100){
				if(fragment.getActivity().getCurrentFocus()!=null){
					InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				fragment.loading_layout.setVisibility(View.GONE);
				LogUtil.e("我要跳转到绑定手机界面了");
				FragmentTransaction ft=fragment.getFragmentManager().beginTransaction();
				ft.add(R.id.content_frame, BindPhoneFragment.getInstance(fragment.login_user.getUid()));
				// The new screen is added over this one, not replacing it, and the back stack
				// entry lets back return to login.
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}else if(msg.what==101){
				if(fragment.getActivity().getCurrentFocus()!=null){
					InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				fragment.loading_layout.setVisibility(View.GONE);
				LogUtil.e("我要跳转到验证手机界面了");
				LogUtil.i("fragmentmanager="+fragment.getFragmentManager());
				FragmentTransaction ft=fragment.getFragmentManager().beginTransaction();
				ft.add(R.id.content_frame, PhoneVerificationFragment.getInstance(fragment.login_user.getUid(),fragment.my_mobile));
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		}
	}
	
	public static final LoginFragment getInstance(){
		return new LoginFragment();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// the container.
		ViewGroup view=(ViewGroup)inflater.inflate(getResources().getLayout(R.layout.login), null);
		activity=getActivity();
		loading_layout=(LinearLayout)view.findViewById(R.id.loading_layout);
		serviceAgreementLayout=(TextView)view.findViewById(R.id.serviceAgreementLayout);
		// 179 of 255 leaves the overlay background about 70 percent opaque.
		loading_layout.getBackground().setAlpha(179);
		login_btn=(Button)view.findViewById(R.id.login_btn);
		back=(ImageView)view.findViewById(R.id.back);
		user_name=(EditText)view.findViewById(R.id.user_name);
		password=(EditText)view.findViewById(R.id.password);
		hide_checkbox=(CheckBox)view.findViewById(R.id.hide_checkbox);
		login_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		serviceAgreementLayout.setOnClickListener(this);
		// setFilters replaces any filters declared in the layout, so each field keeps only the
		// filter from Util.unInputSpace.
		user_name.setFilters(new InputFilter[]{Util.unInputSpace(getActivity())});
		password.setFilters(new InputFilter[]{Util.unInputSpace(getActivity())});
		hide_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if(isChecked)
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password.postInvalidate();
                // Puts the cursor back at the end of the text after the transformation is swapped.
                CharSequence charSequence = password.getText();
                if(charSequence instanceof Spannable){
                        Spannable spanText = (Spannable)charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                }
			}
		});
		// Consumes every touch on the root so touches do not pass through to views stacked beneath
		// it in content_frame.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loading_imageView=(ImageView)view.findViewById(R.id.loading_iv);
		return view;
	}

	@Override
	public boolean onBackPressed() {
		LogUtil.e("LoginFrament"+getActivity().getSupportFragmentManager().getBackStackEntryCount());
		int count=getActivity().getSupportFragmentManager().getBackStackEntryCount();
		LogUtil.e("logincount="+count);
		return true;
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the whole activity, not just this fragment.
		case R.id.back:
			if(getActivity()!=null){
				getActivity().finish();
			}
			break;
		case R.id.login_btn:
			// An empty name is rejected, and so is a password of fewer than 6 characters: "abc12"
			// has 5 and stops here.
			if(TextUtils.isEmpty(user_name.getText().toString())){
				Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(password.getText().toString().length()<6){
				Toast.makeText(getActivity(), "密码不能小于6位", Toast.LENGTH_SHORT).show(); 
				return;
			}
			// The overlay and its animation start before the request, and each callback that ends
			// the flow hides the overlay again.
			loading_layout.setVisibility(View.VISIBLE);
			// The cast requires the loading image's background to be an AnimationDrawable.
			AnimationDrawable animationDrawable=(AnimationDrawable) loading_imageView.getBackground();
			animationDrawable.start();
			DataSourceUtil.login(user_name.getText().toString(), password.getText().toString(), new DataSourceListener(){

				@Override
				public <E> void onUser(final User user) {
					super.onUser(user);
					// Only a non-null user goes on to the bind-status request.
					if(user!=null){
						login_user=user;
					    String app_key="YOUR_API_KEY";
					    DataSourceUtil.isBand(user.getUid(), app_key, new DataSourceListener() {
					    	
							@Override
							public void onIsBand(String mobile,int bind) {
								LogUtil.e(mobile.length()+"");
								//如果该用户未绑定手机，则跳转到绑定手机界面
								if((bind&2)!=2){
									
									// This branch caches the user name and password but no phone
									// number.
									SharedPreferencesUtil.storeData("user_cache", "username", user_name.getText().toString());
									SharedPreferencesUtil.storeData("user_cache", "password", password.getText().toString());
									handler.sendEmptyMessage(100);
								}else{
									//用户已绑定手机，则跳转到验证手机界面
									my_mobile=mobile;
									SharedPreferencesUtil.storeData("user_cache", "phonenum", my_mobile);
									SharedPreferencesUtil.storeData("user_cache", "username", user_name.getText().toString());
									SharedPreferencesUtil.storeData("user_cache", "password", password.getText().toString());
									handler.sendEmptyMessage(101);
								}
								
							}

							@Override
							public void onException(Exception e) {
								// A failed bind-status request shows a toast and hides the
								// overlay, with no dialog.
								Toast.makeText(getActivity(), "网络请求超时", Toast.LENGTH_SHORT).show();
								loading_layout.setVisibility(View.GONE);
							}
						});
					}
				}

				@Override
				public void onLoginFial(int code,String msg) {
					// Login rejection hides the overlay and shows the message returned with the
					// failure code.
					loading_layout.setVisibility(View.GONE);
					Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
					super.onLoginFial(code,msg);
				}

				@Override
				public void onException(Exception e) {
					LogUtil.e("onException");
					loading_layout.setVisibility(View.GONE);
					// The no-network dialog needs an activity, so it is shown only while the
					// fragment is attached.
					if(getActivity()!=null)
						PhoneTokenDialog.noNetDialog(getActivity(),true).show();
					super.onException(e);
				}
				
			});
			break;
		case R.id.serviceAgreementLayout:
			// Opens the service agreement in a WebViewFragment over this screen, with a back stack
			// entry so back returns to login.
			FragmentTransaction serviceAgreementFt=getFragmentManager().beginTransaction();
			serviceAgreementFt.add(R.id.content_frame, 
					WebViewFragment.getInstance("http://web.agreement.example/safe/appAgreement", "服务协议",true,0));
			serviceAgreementFt.addToBackStack(null);
			serviceAgreementFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			serviceAgreementFt.commit();
			break;
		default:
			break;
		}
	}

}
