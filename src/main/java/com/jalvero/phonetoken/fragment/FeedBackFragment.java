/*
 * Collects a name, a contact and feedback text, checks that none is empty, and sends them with the
 * user id through DataSourceUtil.sendFeedback while a loading dialog is shown. On a "true" status
 * it thanks the user and leaves the way the back button does: the keyboard is hidden, MenuFragment
 * is made the activity's selected fragment, and this fragment is removed. Any other status shows
 * the server's text; an exception shows the no-network dialog.
 */
package com.jalvero.phonetoken.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvero.phonetoken.MainActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.userservice.UserService;
import com.jalvero.phonetoken.util.DataSourceListener;
import com.jalvero.phonetoken.util.DataSourceUtil;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.view.LoadingProgressDialog;
import com.jalvero.phonetoken.view.PhoneTokenDialog;

import java.util.List;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
	private MainActivity activity;
	private ImageView back;
	private EditText user_name;// 用户名
	private EditText phone;// 联系方式
	private EditText content;// 意见内容
	private Button submit;// 提交
	
	private long exitTime = 0;
	
	private String uid;
	private final String KEY = "YOUR_FEEDBACK_KEY";
	private LoadingProgressDialog loadingProgressDialog;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(getResources().getLayout(
				R.layout.feed_back), null);
		// Nothing else in this class sets uid, so it comes from UserService.instance.userUid.
		if (uid == null || uid.length() <= 0) {
			uid = UserService.instance.userUid;
		}
		// The cast demands a MainActivity host; any other host throws ClassCastException here.
		activity = (MainActivity) getActivity();
		back = (ImageView) root.findViewById(R.id.back);
		user_name = (EditText) root.findViewById(R.id.user_name);
		phone = (EditText) root.findViewById(R.id.phone);
		content = (EditText) root.findViewById(R.id.content);
		submit = (Button) root.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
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
		hideKeyboardAndSelectMenu();
		// Hides the keyboard and reselects the menu, then returns false.
		return false;
	}
	void hideKeyboardAndSelectMenu() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The count is used only in the log line below.
		int count = activity.getSupportFragmentManager()
				.getBackStackEntryCount();
		LogUtil.e("FeedBackFragment Back+Count="
				+ count);
		List<Fragment> list = getFragmentManager().getFragments();
		// If the list holds several MenuFragments, the last one becomes the selected fragment;
		// null entries fail instanceof and are skipped.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof MenuFragment) {
				mBackHandledInterface
						.setSelectedFragment((BaseFragment) list.get(i));
			}
		}
	}
	@Override
	public void fixlist(String guidStr, int changeCode, String msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Called before back() so the keyboard is hidden and the menu reselected while this
			// fragment is still attached.
			onBackPressed();
			back();
			break;
		case R.id.submit:
			if (TextUtils.isEmpty(user_name.getText().toString())) {
				Toast.makeText(getActivity(), "请输入您的称呼", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(phone.getText().toString())) {
				Toast.makeText(getActivity(), "请输入您的联系方式", Toast.LENGTH_SHORT).show();
				return;

			}
			if (TextUtils.isEmpty(content.getText().toString())) {
				Toast.makeText(getActivity(), "请输入您的意见内容", Toast.LENGTH_SHORT).show();
				return;

			}
			loadingProgressDialog = LoadingProgressDialog.createDialog(getActivity(), true);
			loadingProgressDialog.show();
			// The fifth argument joins uid and KEY; if uid is null, string concatenation turns it
			// into "null" followed by KEY.
			DataSourceUtil.sendFeedback(uid, user_name.getText().toString(), phone.getText().toString(),content.getText().toString(), uid + KEY, new DataSourceListener(){
				@Override
				public void onMsg(String stat, String str) {
					super.onMsg(stat, str);
					// Only the exact status "true" counts as success; the loading dialog is
					// dismissed on both branches.
					if ("true".equals(stat)) {
						loadingProgressDialog.dismiss();
						Toast.makeText(getActivity(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
						onBackPressed();
						back();
					} else {
						loadingProgressDialog.dismiss();
						Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onException(Exception exception) {
					super.onException(exception);
					loadingProgressDialog.dismiss();
					PhoneTokenDialog.noNetDialog(getActivity(), true).show();
				}
			});
			break;
		default:
			break;
		}
	}
}
