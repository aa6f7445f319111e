/*
 * Main token screen: shows a six-character dynamic password built from the user's uid, token and
 * the start of the current 30-second window, with the local clock shifted by a server offset
 * (d_value). onCreateView wires the views and registers for network and download callbacks. Each
 * onStart runs initEvaluation, which computes and stores the password, aligns the progress count
 * and starts MyProgressCount; the first run also uploads the stored passwords and checks for an
 * app update. MyProgressCount redraws the circular progress each tick, swaps in a new password at
 * the end of the window and, in the last five seconds, moves a countdown bubble along the circle.
 * Time calibration fetches server time on a worker thread and re-aligns on the UI thread, while
 * network changes trigger re-login and account checks whose dialogs route back to onClick.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvero.phonetoken.MainActivity;
import com.jalvero.phonetoken.MyApplication;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.bean.User;
import com.jalvero.phonetoken.bean.Version;
import com.jalvero.phonetoken.db.DbManage;
import com.jalvero.phonetoken.http.MyOkHttpClientManager;
import com.jalvero.phonetoken.receiver.DownLoadBroadcastReceiver;
import com.jalvero.phonetoken.receiver.NetBroadcastReceiver;
import com.jalvero.phonetoken.receiver.NetUtil;
import com.jalvero.phonetoken.userservice.UserService;
import com.jalvero.phonetoken.util.ColorUtils;
import com.jalvero.phonetoken.util.CountDownTimer;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.CircleProgressBar;
import com.jalvero.phonetoken.view.PhoneTokenDialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页面
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,NetBroadcastReceiver.netEventHandler,DownLoadBroadcastReceiver.UpdateHandler{
	private MainActivity activity;
	private CircleProgressBar progress_bar;
	private LinearLayout calibration_layout;
	private LinearLayout capture_layout;
	private TextView dynamic_password;
	/**
	 * Created by initEvaluation only when it is not called for calibration; onStop and onDestroy
	 * cancel it so a later onStart does not run two timers.
	 */
	private MyProgressCount progressCount;
	/**
	 * Holds this fragment so dialogs built inside anonymous listeners can send their button taps
	 * to onClick.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Self reference usable from anonymous classes; it is also the object added to and removed
	 * from the receivers' static listener lists.
	 */
	private MainFragment mainFragment;

	private TextView round_text;
	/**
	 * Stays 0 until the progress bar reports its first size change, so the bubble geometry in
	 * onTick depends on layout having happened.
	 */
	private int progressBar_width; // progressBar控件宽度

	private int window_width; // window的宽度
	private int circleRadius; // 小球的半径
	private int circleX; // 小球的x位置
	private int circleY_init; // 小球的y位置

	private int circleY; // 小球的y位置1
	private long d_value; //客户端和服务器的时间差（获取服务器的时间并计算本来获取服务器时间时的服务器时间）


	/**
	 * Set by onBackPressed when more than 2000 ms have passed since the last recorded press.
	 */
	private long exitTime = 0;
	/**
	 * Milliseconds elapsed in the current 30-second window, from 0 up to max; shared by
	 * initEvaluation and the timer's onTick.
	 */
	private float count = 0;
	private float max;
	/**倒计时小球的缩放动画*/
	Animation scaleAnimation=new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0.2f);;
	/**
	 * Length in milliseconds of each bubble scale animation, applied again whenever the animation
	 * object is replaced.
	 */
	int duration=1200;
	/**校准成功前的loading*/
	private LinearLayout loading_layout;
	/**校准成功前loading的动画*/
	private ImageView loading_imageView;
	/**
	 * Keeps only one calibration request running; the worker thread clears it in its finally
	 * block.
	 */
	private boolean isGet = false;
	private LinkedHashMap<String, Object> map1;
	private Map<String,String> map2;
	public  NetBroadcastReceiver  networkChangeReceive;

	/**
	 * Returns a new fragment on every call rather than a shared one.
	 */
	public static final MainFragment getInstance() {
		return new MainFragment();
	}

	/**
	 * Latest dialog shown by the network checks; the sure, sure2 and sure3 branches of onClick
	 * dismiss it.
	 */
	private PhoneTokenDialog promptDialog;
	private String token;
	private String uid;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainFragment=this;
		scaleAnimation.setDuration(duration);
		ViewGroup rootView = (ViewGroup) inflater.inflate(getResources().getLayout(R.layout.main_fragment), null);
		// One password window of 30 seconds in milliseconds; it must be set before
		// progress_bar.setMax below and before any tick uses it.
		max = 30*1000;
		activity = (MainActivity) getActivity();
		clickListener=this;
		circleY_init = Util.dip2px(activity, 85);
		/**注册网络监听*/
		networkChangeReceive=new NetBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		activity.registerReceiver(networkChangeReceive, intentFilter);
		NetBroadcastReceiver.mListeners.add(mainFragment);

		//注册downLoadBroadcastReceiver下载监听
		DownLoadBroadcastReceiver.mListeners.add(mainFragment);
		loading_layout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		// An alpha of 179 out of 255 makes the loading overlay about 70% opaque.
		loading_layout.getBackground().setAlpha(179);
		loading_imageView = (ImageView) rootView.findViewById(R.id.loading_iv);

		dynamic_password = (TextView) rootView.findViewById(R.id.dynamic_password);
		window_width = activity.getWindowManager().getDefaultDisplay().getWidth();
		round_text = (TextView) rootView.findViewById(R.id.round_text);
		menu_view = (ImageView) rootView.findViewById(R.id.menu);
		capture_layout = (LinearLayout) rootView.findViewById(R.id.capture);
		calibration_layout = (LinearLayout) rootView.findViewById(R.id.calibration);
		calibration_layout.setOnClickListener(this);
		menu_view.setOnClickListener(this);
		capture_layout.setOnClickListener(this);
		progress_bar = (CircleProgressBar) rootView.findViewById(R.id.progressbar);
		progress_bar.setMax(max);
		progress_bar.setSizeChangeListener(new CircleProgressBar.SizeChangeListener() {
			@Override
			public void sizeChanged(int w, int h, int oldw, int oldh) {
				progressBar_width = progress_bar.getWidth();
			}
		});
		// Returning true consumes every touch that reaches the root, so it does not pass through
		// to views behind this layout.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return rootView;
	}

	/**
	 * Characters of the current password; indexes 0 to 5 are read, so the password needs at least
	 * six characters.
	 */
	private char[] stringArr;
	/**
	 * updataTime true means a calibration has just finished: the running timer is kept and only
	 * count is re-aligned and a toast shown; false (from onStart) starts a new timer. When
	 * isUpPassWord is false, the stored passwords are uploaded and the update check runs, then the
	 * field is set so this happens once.
	 */
	private void initEvaluation(boolean updataTime ,boolean isUpPassWord) {
		UserService.instance.init(activity);
		token = UserService.instance.token;
		uid = UserService.instance.userUid;
		// A d_value of 0 means no offset is held yet, so the copy kept by UserService is used;
		// once set, it is kept.
		if (d_value==0) {
			d_value = UserService.instance.d_value;
			LogUtil.e("d_value2" + "=" + d_value);
		}
		server_time = DateUtil.parseToSeconds(DateUtil.getCurrentTime())+ d_value;
		password_time = DateUtil.parseToSeconds(DateUtil.getCurrentTime())+ d_value;
		// The window start drops the remainder modulo 30, e.g. password_time 1000 gives 1000 - 10
		// = 990.
		password = Util.DynamicPassword(uid, password_time - password_time%30, token);
		//上传密码前，记录当前密码值与本地存储的时间戳
		DbManage.getInstance(activity).saveActionStr(password, password_time - password_time%30 + "");
		stringArr = password.toCharArray();
		// Seconds already spent in the window, 0 to 29.
		rest_time = (int) (server_time % 30);
		// Each second is max / 30 = 1000 ms of progress, e.g. rest_time 12 gives after = 12000.
		int after =  (int) (max / 30f * rest_time);
		//进度与服务器时间偏差过大时，按服务器时间重新对齐
		if (Math.abs(after - count) > 1000) {
			count =  (int) (max / 30f * rest_time);
		}
		if(updataTime){
			dynamic_password.setText(stringArr[0] + " " + stringArr[1] + " " + stringArr[2] + "   " + stringArr[3]
					+ " " + stringArr[4] + " " + stringArr[5]);
			Toast toast2 = Toast.makeText(activity, "时间校准成功", Toast.LENGTH_SHORT);
			toast2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			toast2.show();
		}else{
			progressCount = new MyProgressCount();
			progressCount.start(((long) count));
		}

		// From onStart this is the field's own value, so only the first onStart uploads;
		// calibration passes true and skips it.
		if(!isUpPassWord){
			uploadPassWord();//上传密码
			this.isUpPassWord=true;
			AppUpdate();
		}
		// Shows the six characters as two groups of three, with single spaces inside a group and
		// three spaces between the groups.
		dynamic_password.setText(stringArr[0] + " " + stringArr[1] + " " + stringArr[2] + "   " + stringArr[3] + " "
				+ stringArr[4] + " " + stringArr[5]);

	}



	private long password_time;
	public int rest_time;
	private String password;
	private long server_time;
	private ImageView menu_view;
	private boolean isUpPassWord;



	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		switch (v.getId()) {
		// Each of the three dialog confirm buttons dismisses the dialog, marks the user cache as
		// needing a manual login, and then adds a different fragment.
		case R.id.sure:
			promptDialog.dismiss();
			SharedPreferencesUtil.storeData("user_cache","isLogin", true);
//			手动登陆
			SharedPreferencesUtil.storeData("user_cache","isAnewLogin", true);
			ft = getFragmentManager().beginTransaction();
			// add (not replace) keeps this fragment underneath, and addToBackStack lets back
			// return to it.
			ft.add(R.id.content_frame, new LoginFragment());
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			break;
			case R.id.sure2:
				promptDialog.dismiss();
				SharedPreferencesUtil.storeData("user_cache","isLogin", true);
//			手动登陆
				SharedPreferencesUtil.storeData("user_cache","isAnewLogin", true);
				ft = getFragmentManager().beginTransaction();
				ft.add(R.id.content_frame, new BindPhoneFragment());
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
				break;
			case R.id.sure3:
				promptDialog.dismiss();
				SharedPreferencesUtil.storeData("user_cache","isLogin", true);
//			手动登陆
				SharedPreferencesUtil.storeData("user_cache","isAnewLogin", true);
				ft = getFragmentManager().beginTransaction();
				ft.add(R.id.content_frame, new PhoneVerificationFragment());
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
				break;
		case R.id.menu:
			ft = getFragmentManager().beginTransaction();
			ft.add(R.id.content_frame, new MenuFragment());
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			break;
		// Scanning and calibration both need a network; without one only a timeout toast is shown.
		case R.id.capture:
			if (!Util.isNetworkAvailable(activity)) {
				Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(activity, CaptureActivity.class);
				// Request code 0; onActivityResult reacts to RESULT_OK without checking the code.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.calibration:
			if (!Util.isNetworkAvailable(activity)) {
				Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show();
			} else {
				timeCalibration();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == android.app.Activity.RESULT_OK) {
			// Sends the scanned "result" extra with the current uid and token and toasts whatever
			// message comes back.
			DataSourceUtil.scanCode(data.getStringExtra("result"), uid, token, new DataSourceListener() {
				@Override
				public void onMsg(String success, String msg) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onException(Exception e) {
					Toast.makeText(activity, "网络请求超时", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public boolean onBackPressed() {
		int count = activity.getSupportFragmentManager().getBackStackEntryCount();
		LogUtil.e("MainFragment Back+Count=" + count);
		if (System.currentTimeMillis() - exitTime > 2000) {
			exitTime = System.currentTimeMillis();
		}
		return true;
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	/**上传密码*/
	private void uploadPassWord(){
		map1 = new LinkedHashMap<String, Object>();
		map1.put("uid", uid);
		map1.put("token", token);
		map2 = DbManage.getInstance(activity).loadActionStr();
		map1.put("data", map2);
		Gson gson = new Gson();
		String result = gson.toJson(map1);
		if(result!=null&&result.length()>0){
			DataSourceUtil.uploadCodeStat(result, new DataSourceListener() {
				@Override
				public void onMsg(String success, String msg) {
					super.onMsg(success, msg);
					if ("true".equals(success)) {
						DbManage.getInstance(activity).delete();
					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		circleY_init = Util.dip2px(activity, 85);
		initEvaluation(false,isUpPassWord);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (progressCount != null) {
			progressCount.cancel();
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("MainDestory");
		activity.unregisterReceiver(networkChangeReceive);
		NetBroadcastReceiver.mListeners.remove(mainFragment);
		DownLoadBroadcastReceiver.mListeners.remove(mainFragment);
		if (progressCount != null) {
			progressCount.cancel();
		}
	}

	/**
	 * Counts one 30-second password window (30 * 1000 with a 25 step); onFinish starts it again so
	 * windows follow each other.
	 */
	public class MyProgressCount extends CountDownTimer {
		public MyProgressCount() {
			super(30 * 1000, 25);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed milliseconds are max minus the remaining time, e.g. 18000 remaining gives
			// count 12000.
			count = max - millisUntilFinished;
			progress_bar.setProgress(count);
			// Bubble geometry: the radius is half the bar width, circleX is the bar's left edge if
			// it is centred in the window, and circleY is the circle's vertical centre.
			circleRadius = progressBar_width / 2;
			circleX = window_width / 2 - circleRadius;
			circleY = circleY_init + circleRadius;

			// In the last 200 ms (count at least 29800) the next password is generated early;
			// resetting count to 0 also skips the bubble branch below for this tick.
			if (count >= max - 200) {
				round_text.setVisibility(View.GONE);
				password_time = DateUtil.parseToSeconds(DateUtil.getCurrentTime())+ d_value;

				count = 0;
				password = Util.DynamicPassword(uid, password_time - password_time % 30, token);
				//刷新密码时，记录当前密码值与本地存储的时间戳
				DbManage.getInstance(activity).saveActionStr(password, password_time - password_time%30 + "");
				stringArr = password.toCharArray();
				dynamic_password.setText(stringArr[0] + " " + stringArr[1] + " " + stringArr[2] + "   " + stringArr[3] + " " + stringArr[4]
						+ " " + stringArr[5]);
			}

			// Only the last fifth of the window, count above 25000, shows the bubble.
			if (count > max*5/6) {
				float lastStartTime = max*5/6;
				float startTime = (float) (((count/ 1000.0))); //当前是30秒中的第几秒
				// 12 degrees per second covers 360 degrees in 30 seconds; converted to radians,
				// e.g. 27.5 s gives 330 degrees.
				double aleft = (12 * startTime * Math.PI / 180);
				int leftOffset = (int) (Math.sin(aleft) * progress_bar.getWidth() / 2.0);
				int topOffset = (int) (Math.cos(aleft) * progress_bar.getWidth() / 2.0);

				// Taking absolute values keeps the bubble on the upper-left arc, e.g. at 27.5 s
				// with a 200 px bar it sits 50 px left of and 86 px above the centre, reaching the
				// top at 30 s.
				Util.setLayout(round_text, circleX + circleRadius - Math.abs(leftOffset),
						circleY - Math.abs(topOffset));

				// Maps count from 0.75 * max to max onto 0 to 1, so the blend starts at about 0.33
				// at 25000 and ends at 1.0 at 30000.
				float proportion = (float) ((count/max-0.75)*4);
				// Blends between the two ARGB constants by that proportion.
				int currentColor = (Integer) ColorUtils.evaluate(proportion, 0xFFE3B70A, 0xFFCC0000);
				round_text.setBackgroundDrawable(Util.getRoundBg(currentColor, 100));
				round_text.setTextColor(Color.WHITE);

				if (startTime >= 25 && startTime <= 30) {
					round_text.setVisibility(View.VISIBLE);
					// Shows 31 minus the elapsed seconds, truncated, e.g. 25.0 s shows 6 and 29.5
					// s shows 1.
					round_text.setText((int) (31 - startTime) + "");
					if(startTime>=29&&startTime<30){
						// Starts the scale once per animation object; when it ends, a fresh
						// unstarted ScaleAnimation shrinking to 0 around the centre replaces it,
						// so the next window's final second animates again.
						if(!scaleAnimation.hasStarted()){
							round_text.setAnimation(scaleAnimation);
							scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}
								@Override
								public void onAnimationRepeat(Animation animation) {

								}
								@Override
								public void onAnimationEnd(Animation animation) {
									scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									scaleAnimation.setDuration(duration);
								}
							});
							scaleAnimation.start();
						}
					}
				} else {
					round_text.setVisibility(View.GONE);
				}
				round_text.invalidate();

			} else {
				round_text.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFinish() {
			start(); // 重新计时
		}
	}

	/**
	 * 时间校准.
	 */
	public void timeCalibration() {
			// The overlay and its animation show on every tap, even while a request is running;
			// the loading image's background must be an AnimationDrawable or the cast fails.
			loading_layout.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable=(AnimationDrawable) loading_imageView.getBackground();
			animationDrawable.start();
		if(!isGet){
			isGet=true;
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Blocking GET on the worker thread; the JSON "time" field is compared
						// with local time in the unit used by DateUtil.parseToSeconds.
						String s=MyOkHttpClientManager.getAsString("http://api.example/api/getTime");
						JSONObject json=new JSONObject(s);
						String time=json.getString("time");
						// Offset is server minus local, e.g. server 1000 and local 997 give 3; it
						// is saved to "user_cache" so it persists.
						d_value = Long.parseLong(time)-DateUtil.parseToSeconds(DateUtil.getCurrentTime());
						SharedPreferencesUtil.storeData("user_cache", "d_value", d_value);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loading_layout.setVisibility(View.GONE);
								// UI work must return to the main thread; calibration mode
								// re-aligns count without a new timer or another upload.
								initEvaluation(true,true);
							}
						});

					} catch (IOException e) {
						// Network and parse failures both hide the overlay and show the same
						// timeout toast.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loading_layout.setVisibility(View.GONE);
								Toast.makeText(activity,"网络请求超时",Toast.LENGTH_SHORT).show();
							}
						});

						e.printStackTrace();
					} catch (JSONException e) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loading_layout.setVisibility(View.GONE);
								Toast.makeText(activity,"网络请求超时",Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}finally {
						isGet=false;
					}

				}
			});
			thread.start();
		}

	}

	/**网络变化回调*/
	@Override
	public void onNetChange() {
		// A network state of 0 is treated as offline and only logged.
		if(NetUtil.getNetworkState(activity)==0){
			LogUtil.i("Main没网");
		}else {
			LogUtil.i("Main有网");
			String userName = UserService.instance.username;
			String UserPassword = UserService.instance.password;
			// Logs in again with the cached credentials; a successful login leads to a binding
			// check, while a failed one asks the user to log in again.
			DataSourceUtil.login(userName, UserPassword, new DataSourceListener() {
				@Override
				public <E> void onUser(User user) {
					super.onUser(user);
					if(user!=null){
						DataSourceUtil.isBand(user.getUid(), "YOUR_API_KEY",
								new DataSourceListener() {

									@Override
									public void onIsBand(String mobile, int bind) {
										String phonenum = UserService.instance.phonenum;
										// Tests the bit with value 2 in bind, e.g. bind 3 has it
										// and bind 1 does not; without it the user is asked to
										// bind a phone again.
										if ((bind & 2) != 2) {
											promptDialog = PhoneTokenDialog.modifyPhonenNmbeDialog(activity,
													false, "您的安全手机已解除绑定，请重新绑定手机", clickListener);
											promptDialog.show();
										} else if(!TextUtils.isEmpty(mobile)&&!mobile.equals(phonenum)){
											promptDialog = PhoneTokenDialog.verficationDialog(activity,false,"您的安全手机号码已更改，请重新验证手机",clickListener);
											promptDialog.show();
										}
									}
								});
					}
				}

				@Override
				public void onLoginFial(int code, String msg) {
					promptDialog = PhoneTokenDialog.createDialog(activity, false, "您已修改密码，请重新登录",mainFragment);
					promptDialog.show();
					super.onLoginFial(code, msg);
				}

				@Override
				public void onException(Exception e) {
					super.onException(e);
				}
			});
			// Reloads uid and token so the validity check uses the stored values; a "false" reply
			// shows the server's message in a dialog.
			UserService.instance.init(activity);
			token = UserService.instance.token;
			uid = UserService.instance.userUid;
			DataSourceUtil.isInvalid(uid, token, new DataSourceListener() {
				@Override
				public void onMsg(String success, String msg) {
					super.onMsg(success, msg);
					if (TextUtils.equals(success, "false")) {
						promptDialog = PhoneTokenDialog.createDialog(getActivity(), false, msg,mainFragment);
						promptDialog.show();
					}
				}
			});
		}
	}


	//检测版本更新

	private void  AppUpdate(){
		// Sends the local version number; a dialog appears only for a "true" reply whose version
		// is higher, forced when "force" is "true", and both dialog kinds receive the download
		// link and SHA-1.
		DataSourceUtil.appUpdate(MyApplication.versionNumber+"", new DataSourceListener(){
			@Override
			public <E> void onData(E data) {
				super.onData(data);
				Version version=(Version) data;
				if("true".equals(version.getSuccess())){
					LogUtil.d("version.getVersion()="+version.getVersion()+"MyApplication.versionNumber="+ MyApplication.versionNumber);
					if(version.getVersion()>MyApplication.versionNumber){
						LogUtil.d("MyApplication.versionNumber="+ MyApplication.versionNumber);
						if("true".equals(version.getForce())){//强制下载
							PhoneTokenDialog.creatForcedAppUpdateDialog(version,activity, version.getDescription(), false, version.getDownload(), version.getSha1()).show();;
						}else{
							PhoneTokenDialog.creatAppUpdateDialog(version,activity, version.getDescription(), true, version.getDownload(), version.getSha1()).show();
						}
					}
				}

			}
		});
	}



	@Override
	public void onUpdateFailure() {
		PhoneTokenDialog.creatErrorDialog(activity,"下载异常,不能正常安装",true).show();
		// The file path comes from the "updateVersion" float in the "downloadplato" preferences,
		// with 0.0f when it is not set; the file is deleted only if it is a regular file.
		File file = new File(Util.apkPath(activity.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getFloat("updateVersion", 0.0f)));
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	@Override
	public void onUpdateSuccess(String appPath) {
	}

}
