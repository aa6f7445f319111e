/*
 * Base for the app's screens: it requires the hosting activity to implement BackHandledInterface,
 * registers itself there as the selected fragment on each start, and gives subclasses back(),
 * which removes the fragment and pops the back stack. Subclasses must supply their own back-key
 * handling and a list-refresh hook.
 */
package com.jalvero.phonetoken.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("ValidFragment")
public abstract class BaseFragment extends Fragment {
	
	protected ImageLoader imageLoader;
	
	protected BackHandledInterface mBackHandledInterface;

	/**
	 * Set from the constructor; the no-argument constructor passes R.color.white.
	 */
	private int layID = -1;

	public BaseFragment(int layid) {
		imageLoader = ImageLoader.getInstance();
		layID = layid;
		// Keeps the fragment object across activity re-creation, so fields set on it before it is
		// shown survive configuration changes.
		setRetainInstance(true);
	}

	public BaseFragment() {
		this(R.color.white);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failing here makes a host without the interface crash at creation rather than later in
		// onStart, where mBackHandledInterface is used.
		if (!(getActivity() instanceof BackHandledInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		} else {
			this.mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 选中自己，告诉Activity你选中我啦！
		LogUtil.e("onStart");
		// Runs on every start, so the activity holds the most recently started fragment as
		// selected.
		mBackHandledInterface.setSelectedFragment(this);
	}

	/**
	 * 所有的Fragment都会实现这个方法，全部的Fragment都要处理返回键的具体实现
	 * 
	 * 该方法写在BaseFragment中
	 */
	public abstract boolean onBackPressed();
	
	/***
	 * 轮询文件列表时候，刷新文件列表的状态
	 */
	public abstract void fixlist(String guidStr,int changeCode,String msg);

	/***
	 * 弹出Fragment，相当于Activity的finish方法
	 */
	public void back() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.isEmpty();
		ft.remove(this);
		ft.commit();
		getFragmentManager().popBackStack();
	}

	/**
	 * 定义了一个callback，这个callback必须要被Activity实现
	 */
	public interface BackHandledInterface {
		public abstract void setSelectedFragment(BaseFragment selectedFragment);

		public abstract void onCreate(Bundle savedInstanceState);

	}

}
