package com.b.a;

import android.view.View;

import com.b.a.transform.ViewTransformAnimation;

/**
 * View property helper used by the sliding menu: each setter hands on to the view's
 * {@link ViewTransformAnimation}.
 */
public final class a_2 {

    public static void a(View view, float alpha) {
        ViewTransformAnimation.wrap(view).setAlpha(alpha);
    }

    public static void b(View view, float pivotX) {
        ViewTransformAnimation.wrap(view).setPivotX(pivotX);
    }

    public static void c(View view, float pivotY) {
        ViewTransformAnimation.wrap(view).setPivotY(pivotY);
    }

    public static void d(View view, float scaleY) {
        ViewTransformAnimation.wrap(view).setScaleY(scaleY);
    }
}
