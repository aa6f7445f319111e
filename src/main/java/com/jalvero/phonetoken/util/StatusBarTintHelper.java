/*
 * On KitKat and later, reads whether the status and navigation bars are translucent, first from
 * the activity theme and then from its window flags. For each translucent bar it adds a tinted
 * View into the decor view, sized from a StatusBarConfig. The navigation decision is settled
 * before the status view is added, because that view's right margin depends on it. Both views
 * start hidden, and the public setters change only the status view, and only when the status bar
 * is translucent. A static block also reads the system property qemu.hw.mainkeys by reflection.
 */
package com.jalvero.phonetoken.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class StatusBarTintHelper {

	// 默认的半透明黑色
	private static final int DEFAULT_TINT_COLOR = 0x99000000;

	/**
	 * Stays null below KitKat or when the reflective lookup throws anything, since every Throwable
	 * is caught.
	 */
	static String mainKeysProp;

	// 通过反射读取系统属性 qemu.hw.mainkeys
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> forName = Class.forName("android.os.SystemProperties");
				Method declaredMethod = forName.getDeclaredMethod("get",
						String.class);
				declaredMethod.setAccessible(true);
				// A null receiver is passed because SystemProperties.get is invoked as a static
				// method.
				mainKeysProp = (String) declaredMethod.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
				mainKeysProp = null;
			}
		}
	}

	// 系统状态栏的配置类
	private final StatusBarConfig config;

	// 一半半透明的由我们自行制作的改变状态栏颜色的控件
	private View statusBarView;

	// 一个半透明的由我们自行制作的底部虚拟导航按键背景控件
	private View navBarView;

	// 状态栏是否是透明的
	private boolean statusBarTranslucent;

	// 底部虚拟导航按键是否是透明的
	private boolean navBarTranslucent;

	// 状态栏着色是否显示
	private boolean shown;

	/**
	 * Below KitKat both translucent flags stay false, so no views are added and both setters do
	 * nothing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public StatusBarTintHelper(Activity activity) {

		Window win = activity.getWindow();
		ViewGroup decorView = (ViewGroup) win.getDecorView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 从主题中读取半透明属性
			TypedArray typedArray = activity
					.obtainStyledAttributes(new int[] {
							android.R.attr.windowTranslucentStatus,
							android.R.attr.windowTranslucentNavigation });
			try {
				// Indices 0 and 1 follow the order of the attribute array above; the array is
				// recycled in finally even if reading fails.
				statusBarTranslucent = typedArray.getBoolean(0, false);
				navBarTranslucent = typedArray.getBoolean(1, false);
			} finally {
				typedArray.recycle();
			}

			WindowManager.LayoutParams winParams = win.getAttributes();
			// 如果设置了半透明的Flag则被覆盖掉上面的配置
			final int statusFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// Window flags can only switch translucency on here, never off, so either the theme or
			// the flag is enough.
			if ((winParams.flags & statusFlag) != 0) {
				statusBarTranslucent = true;
			}
			final int navFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			if ((winParams.flags & navFlag) != 0) {
				navBarTranslucent = true;
			}
		}
		// 状态栏的系统资源支持类
		config = new StatusBarConfig(activity, statusBarTranslucent,
				navBarTranslucent);
		// 没有虚拟导航栏时不处理导航栏
		if (!config.hasNavigationBar()) {
			// Cleared before addStatusBarView runs, because that method reads it to decide the
			// status view's margin.
			navBarTranslucent = false;
		}

		// 设置状态栏的View，也就是在我们的Activity上面加一个FrameLayout的View
		if (statusBarTranslucent) {
			addStatusBarView(activity, decorView);
		}

		// 设置虚拟导航器的View，同样是在Activity上面放一个FrameLayout层来显示效果
		if (navBarTranslucent) {
			addNavBarView(activity, decorView);
		}
	}

	/** 创建一个View作为状态栏的背景 */
	// Creates and adds the status bar view
	private void addStatusBarView(Context context, ViewGroup decorViewGroup) {
		statusBarView = new View(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
		// 为我们的XXXView设置位置和大小
		params.gravity = Gravity.TOP;
		// With a translucent navigation bar on the side, the status view stops short by the bar's
		// width so the two views don't overlap.
		if (navBarTranslucent && !config.isNavigationAtBottom()) {
			params.rightMargin = config.getNavigationBarWidth();
		}
		statusBarView.setLayoutParams(params);
		statusBarView
				.setBackgroundColor(DEFAULT_TINT_COLOR);
		// Added hidden; only setStatusBarVisible(true) makes it appear.
		statusBarView.setVisibility(View.GONE);
		decorViewGroup.addView(statusBarView);
	}

	/* 创建一个View作为Navigation Bar的背景 */
	// Creates and adds the nav bar view
	private void addNavBarView(Context context, ViewGroup decorViewGroup) {
		navBarView = new View(context);
		FrameLayout.LayoutParams params;
		// A bottom bar gets full width and the bar's height; a side bar gets the bar's width and
		// full height, pinned to the right.
		if (config.isNavigationAtBottom()) {
			params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, config.getNavigationBarHeight());
			params.gravity = Gravity.BOTTOM;
		} else {
			params = new FrameLayout.LayoutParams(config.getNavigationBarWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.RIGHT;
		}

		navBarView.setLayoutParams(params);
		navBarView.setBackgroundColor(DEFAULT_TINT_COLOR);
		navBarView.setVisibility(View.GONE);
		decorViewGroup.addView(navBarView);
	}

	/**
	 * 根据资源文件设置状态栏背景
	 * 
	 * @param resId
	 *            R.drawable或R.color的ID
	 */
	public void setStatusBarBackground(int resId) {
		// statusBarView exists only when the status bar is translucent, so this check keeps the
		// call from touching a null view.
		if (statusBarTranslucent) {
			statusBarView.setBackgroundResource(resId);
		}
	}

	/**
	 * 显示状态栏的颜色
	 * 
	 * @param shown 是否显示
	 */
	public void setStatusBarVisible(boolean shown) {
		// The flag is recorded even when no status view exists.
		this.shown = shown;
		if (statusBarTranslucent) {
			statusBarView.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
	
}
