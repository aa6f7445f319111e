/*
 * A horizontal scroller holding one LinearLayout with two panes: the first is as wide as the
 * screen and the second is the screen width minus a right margin. The scroll therefore runs from 0
 * to that difference. Widths are fixed in onMeasure until the first changed layout, which resets
 * the scroll to 0. On release the view snaps to one end, and each scroll change rescales and fades
 * the panes in proportion to the position.
 */
package com.jalvero.phonetoken.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.b.a.ViewHelper;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.ScreenUtil;

/**
 * 左边自动左右滑动的菜单
 */
public class SlidingMenu extends HorizontalScrollView {
    private ViewGroup menuPane;
    private ViewGroup mainPane;
    private int snapThreshold;	// 可滑动距离的一半，松手时用来判断滚向哪一边
    private int scrollRange;	// 可滑动距离，为屏幕宽度减去右边距
    private int screenWidth;   // 屏幕宽度
    /**
     * 50dp unless rightPadding is set in XML.
     */
    private int marginWidth;	// 右边距，默认50dp
    private boolean laidOut;	// 是否已完成布局，完成后不再重新设置子View的宽度
    /**
     * Set true with each move to scroll 0 and false with each move to scrollRange, so isMenuOpen
     * tells which end the view was last sent to.
     */
    private boolean menuOpen = true;  // 主菜单是否打开
    private boolean interceptEnabled = true;

    public SlidingMenu(Context context) {
        this(context, null, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once here; scrollRange, snapThreshold and both pane widths are derived from it.
        screenWidth= ScreenUtil.getScreenWidth(context);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingMenu,
                defStyle, 0);
        // Example: at density 3.0 the 50dp default is 150 px.
        marginWidth = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50f,
                getResources().getDisplayMetrics());
        // Walks only the attributes set in XML; rightPadding, if present, replaces the 50dp
        // default with its pixel size.
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.SlidingMenu_rightPadding:
                    marginWidth = array.getDimensionPixelSize(attr, marginWidth);
                    break;
            }
        }
        // The TypedArray must be recycled once read; marginWidth does not change after this.
        array.recycle();
    }

    /**
     * Acts only when menuOpen is false: it scrolls back to 0, sets the flag and records tracking
     * event 56, so a second call does nothing.
     */
    public void closeMenu(){
        if (!menuOpen){
            smoothScrollTo(0,0);
            menuOpen=true;
            BuryingPointTracker.getInstance(getContext()).trackEvent56();//埋点
        }
    }
    /**
     * Scrolls to scrollRange only when menuOpen is true, but clears the flag in every case.
     */
    public void openMenu(){
        if (menuOpen) {
            smoothScrollTo(scrollRange, 0);
        }
        menuOpen = false;
    }
    /**
     * openMenu when menuOpen is true, otherwise closeMenu.
     */
    public void toggleMenu(){
        if (menuOpen) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    public boolean isMenuOpen(){
        Log.i("appdev","isMenuOpen()方法中slidingMenu主菜单是否打开tag:"+menuOpen);
        return menuOpen;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout with changed bounds resets to scroll 0, with menuOpen to match, and fixes
        // the child widths.
        if (changed) {
            // 滚动到最左边，显示菜单列表
            this.scrollTo(0, 0);
            menuOpen = true;
            laidOut = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs until the first changed layout sets laidOut, so the widths are written before super
        // measures. Example: a 1080 px screen at density 3 gives marginWidth 150, scrollRange 930,
        // snapThreshold 465, and pane widths of 1080 and 930.
        if (!laidOut) {
            // 获取两个子View并设置宽度
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            menuPane = (ViewGroup) wrapper.getChildAt(0);
            mainPane = (ViewGroup) wrapper.getChildAt(1);
            scrollRange=screenWidth-marginWidth;
            // 松手时判断滚动方向的阈值
            snapThreshold=scrollRange/2;

            //滑动项的宽度为屏幕的宽度
            menuPane.getLayoutParams().width = screenWidth;
            // 内容主页面的宽度为总数减去右边的宽度
            mainPane.getLayoutParams().width = screenWidth-marginWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll fraction, from 0 at the left end to 1 at scrollRange; with scrollRange 930 and l
        // 465 it is 0.5.
        float scale = l * 1.0f / scrollRange;

        // As scale goes from 0 to 1, the menu pane shrinks vertically from 1.0 to 0.85 and fades
        // from alpha 1.0 to 0.6; at 0.5 these are 0.925 and 0.8.
        ViewHelper.setScaleY(menuPane, 1.0f - (0.15f * scale));
        ViewHelper.setAlpha(menuPane, 0.6f + 0.4f * (1 - scale));
        // The main pane scales about its left edge at mid-height; at scale 0.5 its scaleY is 0.9.
        ViewHelper.setPivotX(mainPane,0.0f);
        ViewHelper.setPivotY(mainPane,mainPane.getHeight()/2);
        // 从0.8~1
        ViewHelper.setScaleY(mainPane,0.8f+(0.2f*scale));

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        Log.i("appdev"," onTouchEvent()方法中slidingMenu主菜单是否打开isOpne:"+menuOpen);
        switch (ev.getAction()) {
            // The release snaps to the end on the threshold's side: with snapThreshold 465,
            // scrollX 500 goes to 930 and logs event 56, while scrollX 400 goes back to 0.
            case MotionEvent.ACTION_UP:
                if (getScrollX() > snapThreshold) {
                    smoothScrollTo(scrollRange, 0);
                    menuOpen = false;
                    BuryingPointTracker.getInstance(getContext()).trackEvent56();//埋点
                } else {
                    smoothScrollTo(0, 0);
                    menuOpen = true;
                }
                // The up event is consumed here and not passed to HorizontalScrollView, so its own
                // fling does not run on release.
                handled = true;
                break;
            default:
                // Other actions, such as down and move, go to HorizontalScrollView so that
                // dragging scrolls normally.
                handled = super.onTouchEvent(ev);
                break;
        }
        return handled;
    }
}
