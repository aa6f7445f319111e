/*
 * Binds a phone number to a user id with an SMS code: the user requests a code, types it in, and
 * on success the phone, the returned token and the uid are cached in shared preferences before the
 * screen changes to MainFragment. Requesting a code starts a countdown on the button; submitting
 * shows an animated loading overlay until the server answers. The success callback posts message
 * 100 to the handler, which hides the keyboard, clears the back stack and shows MainFragment.
 * Failures count wrong codes and show toasts, or the no-network dialog on exceptions.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.userservice.UserService;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.PhoneTokenDialog;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
	private Button get_ver_code;// 获取验证码
	private Button bind_phone;// 绑定手机
	private EditText phone;// 手机号码
	private EditText verification_code;// 验证码
	private LinearLayout loading_layout;
	private ImageView loading_imageView;
	private ImageView back;
	/**
	 * Counts failures reported through onLoginFial; reset to 0 on the fourth.
	 */
	private int error;// 验证码错误次数

	private String uid;
	/**
	 * A null or empty uid is replaced in onCreateView by UserService.instance.userUid.
	 */
	public static final BindPhoneFragment getInstance(String uid) {
		BindPhoneFragment f = new BindPhoneFragment();
		f.uid = uid;
		return f;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(getResources().getLayout(
				R.layout.bind_phone), null);

		loading_layout = (LinearLayout) root
				.findViewById(R.id.loading_layout);
		// 179 of 255 makes the overlay background about 70% opaque.
		loading_layout.getBackground().setAlpha(179);
		bind_phone = (Button) root.findViewById(R.id.bind_phone);
		get_ver_code = (Button) root.findViewById(R.id.get_ver_code);
		phone = (EditText) root.findViewById(R.id.phone);
		verification_code = (EditText) root.findViewById(R.id.verification_code);
		loading_imageView = (ImageView) root.findViewById(R.id.loading_iv);
		back = (ImageView) root.findViewById(R.id.back);
		phone.setFilters(new InputFilter[] { Util.unInputSpace(getActivity()) });
		verification_code.setFilters(new InputFilter[] { Util.unInputSpace(getActivity()) });
		// UserService is initialised before its userUid is read as the fallback just below.
		UserService.instance.init(getActivity());
		if (TextUtils.isEmpty(uid)) {
			uid = UserService.instance.userUid;
		}
		back.setOnClickListener(this);
		bind_phone.setOnClickListener(this);
		get_ver_code.setOnClickListener(this);
		// Returning true consumes every touch on the root, so taps do not fall through to views
		// lying underneath.
		root.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		return root;
	}

	/** 
	 * 所有的Fragment都会实现这个方法，全部的Fragment都要处理返回键的具体实现 
	 *  
	 * 该方法写在BaseFragment中 
	 */
	@Override
	public boolean onBackPressed() {
		// True only when the fragment has no fragment manager.
		return getFragmentManager() == null;
	}

	@Override
	public void fixlist(String guidStr, int changeCode, String msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.get_ver_code:
			String nub = phone.getText().toString();
			// Only the length is checked, so any 11 characters pass, for example "12345678901";
			// spaces are already blocked by the input filter.
			if (nub.length() != 11) {
				Toast.makeText(getActivity(), "手机号码格式不对", Toast.LENGTH_LONG).show();
				return;
			}
			if (!Util.isNetworkAvailable(getActivity())) {
				PhoneTokenDialog.noNetDialog(getActivity(), true)
						.show();
				return;
			}
			// The button is made unclickable and the countdown starts before the request is sent,
			// so repeated taps cannot send several requests while it runs.
			Util.MyCount myCount = new Util.MyCount(get_ver_code, getActivity());
			get_ver_code.setClickable(false);
			myCount.start();
			verification_code.setFocusable(true);
			verification_code.setFocusableInTouchMode(true);
			verification_code.requestFocus();
			// Only onException is overridden, so a successful request gives no feedback beyond the
			// countdown.
			DataSourceUtil.getBindPhoneVerCode(uid, phone.getText().toString(),
					new DataSourceListener() {
						@Override
						public void onException(Exception e) {
							PhoneTokenDialog
							.noNetDialog(getActivity(),
									true).show();
						}
					});
			break;
		case R.id.bind_phone:
			String phoneNum = phone.getText().toString();
			String verCode = verification_code.getText().toString();
			if (phoneNum.length() != 11) {
				Toast.makeText(getActivity(), "手机号码格式不对", Toast.LENGTH_LONG).show();
				return;
			}
			// toString never returns null here; the two checks together demand exactly 6
			// characters, so "12345" gets the too-short toast and "1234567" the too-long one.
			if (verCode != null && verCode.length() < 6) {
				Toast.makeText(getActivity(), "验证码不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			if (verCode != null && verCode.length() > 6) {
				Toast.makeText(getActivity(), "验证码不能大于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			loading_layout.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) loading_imageView
					.getBackground();
			animationDrawable.start();
			DataSourceUtil.bindPhoneVerCode(uid, phone.getText()
					.toString(), verification_code.getText().toString(),
					new DataSourceListener() {
						@Override
						public void onMsg(String statt, String msg) {
							super.onMsg(statt, msg);
							// The data is cached only when msg is non-empty and not the literal
							// "null", yet message 100 is sent either way, so the screen is left
							// even without a stored token.
							if (msg != null && !"null".equals(msg) && msg.length() > 0) {
								SharedPreferencesUtil.storeData("user_cache",
										"phonenum",
										phone.getText().toString());
								SharedPreferencesUtil.storeData("user_cache",
										"token", msg);
								SharedPreferencesUtil.storeData("user_cache",
										"userUid", uid);
								SharedPreferencesUtil.storeData("user_cache",
										"isLogin", false);
							}
							handler.sendEmptyMessage(100);
						}

						@Override
						public void onLoginFial(int state, String msg) {
							super.onLoginFial(state, msg);
							error++;
							loading_layout.setVisibility(View.GONE);
							// The fourth failure shows the too-many-errors toast and resets the
							// counter, so the fifth failure counts as 1 again.
							if (error >= 4) {
								Toast.makeText(getActivity(),
										"验证码错误次数过多，请重新获取验证码",
										Toast.LENGTH_LONG).show();
								error = 0;
							} else {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onException(Exception e) {
							loading_layout.setVisibility(View.GONE);
							PhoneTokenDialog.noNetDialog(
									getActivity(), true).show();
							super.onException(e);
						}
					});
			break;
		default:
			break;
		}
	}
	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the fragment.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 隐藏输入法
				if (getActivity().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// 返回上一层
				getFragmentManager().popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				loading_layout.setVisibility(View.GONE);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				// The whole back stack was cleared just above, so MainFragment replaces whatever
				// is in content_frame and becomes the only back-stack entry.
				ft.replace(R.id.content_frame, new MainFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			default:
				break;
			}
		}

	};
}
