package com.b.a;

import android.view.View;

import com.b.a.transform.ViewTransformAnimation;

/**
 * View property helper used by the sliding menu: each setter hands on to the view's
 * {@link ViewTransformAnimation}.
 */
public final class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        ViewTransformAnimation.wrap(view).setAlpha(alpha);
    }

    public static void setPivotX(View view, float pivotX) {
        ViewTransformAnimation.wrap(view).setPivotX(pivotX);
    }

    public static void setPivotY(View view, float pivotY) {
        ViewTransformAnimation.wrap(view).setPivotY(pivotY);
    }

    public static void setScaleY(View view, float scaleY) {
        ViewTransformAnimation.wrap(view).setScaleY(scaleY);
    }
}
