/*
 * Keeps one view's rotation, scale, translation, alpha and pivot, and draws them by attaching a
 * zero-length animation that stays applied after it ends. The framework calls applyTransformation
 * for each draw, which writes the alpha and the matrix from transformMatrix into the
 * Transformation. wrap reuses the instance stored in a static weak map unless the view now holds a
 * different animation. Each geometry setter first snapshots the old transformed bounds in parent
 * coordinates, then changes the field, then invalidates the union of the old and new bounds on the
 * parent, so both areas repaint.
 */
package com.b.a.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies rotation, scale, translation and alpha to a view through a
 * zero-length animation that is kept after it ends.
 */
public final class ViewTransformAnimation extends Animation {

    /**
     * Weak so this animation doesn't keep the view alive; once the view is collected, each method
     * that needs it does nothing.
     */
    private final WeakReference<View> viewRef;

    /**
     * Until a pivot setter runs, the pivot is the view's centre; after that both axes use the
     * stored values, so setting only pivotX moves the Y pivot from h/2 to pivotY, which is 0
     * unless set.
     */
    private boolean pivotSet;
    private float pivotX, pivotY;

    private float rotationX, rotationY, rotationZ;
    private float translationX, translationY;
    private float alpha = 1, scaleX = 1, scaleY = 1;

    /**
     * bounds is the snapshot of the old transformed rect taken by refreshBounds before a change;
     * tempBounds is scratch for the new rect; matrix is reused by calculateBounds.
     */
    private final RectF bounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final Camera camera = new Camera();

    /** True below API level 11. */
    public static final boolean LEGACY_SDK;
    /**
     * Weak keys, so an entry goes away once its view is collected.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animators;

    static {
        // Build.VERSION.SDK is the API level as a string, parsed here and compared with HONEYCOMB
        // (11).
        LEGACY_SDK = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
        animators = new WeakHashMap<View, ViewTransformAnimation>();
    }

    private ViewTransformAnimation(final View view) {
        // A duration of 0 with fill-after keeps the transform applied after the animation
        // finishes.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public static ViewTransformAnimation wrap(final View view) {
        ViewTransformAnimation a = animators.get(view);
        // A new instance is made when the view's animation has been replaced by another object, so
        // the map always returns the animation the view is really running.
        if (a == null || a != view.getAnimation()) {
            a = new ViewTransformAnimation(view);
            animators.put(view, a);
        }
        return a;
    }

    private void refreshBounds() {
        final View v = viewRef.get();
        if (v != null) calculateBounds(bounds, v);
    }

    /**
     * Composes rotation about the pivot, then scale about the pivot, then translation, onto m
     * without resetting it; calculateBounds resets its matrix first.
     */
    private void transformMatrix(final Matrix m, final View v) {
        final float w = v.getWidth(), h = v.getHeight();
        final float px = pivotSet ? pivotX : (w / 2), py = pivotSet ? pivotY : (h / 2);

        final float rx = rotationX, ry = rotationY, rz = rotationZ;
        if (rx != 0 || ry != 0 || rz != 0) {
            final Camera c = camera;
            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            c.rotateZ(-rz);
            c.getMatrix(m);
            c.restore();

            // Camera rotates about the origin; translating by -pivot before and +pivot after moves
            // the centre of rotation to the pivot.
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }

        final float sx = scaleX, sy = scaleY;
        if (sx != 1 || sy != 1) {
            m.postScale(sx, sy);

            // postScale scales about the origin, which moves the pivot; the pivot moves by (w*sx -
            // w)*(px/w) = px*(sx-1). Example: w=100, px=50, sx=2 gives 50, and translating back by
            // -50 keeps the pivot at 50*2-50=50.
            final float dsx = (w * sx - w) * (px / w);
            final float dsy = (h * sy - h) * (py / h);
            m.postTranslate(-dsx, -dsy);
        }

        m.postTranslate(translationX, translationY);
    }

    private void calculateBounds(final RectF b, final View v) {
        // Starts from the view's own rect in its local coordinates.
        b.set(0, 0, v.getWidth(), v.getHeight());

        final Matrix m = matrix;
        m.reset();
        transformMatrix(m, v);
        m.mapRect(b);

        // Moves the mapped rect into the parent's coordinates, where invalidate on the parent
        // expects it.
        b.offset(v.getLeft(), v.getTop());

        // Keeps left <= right and top <= bottom for the union and the floor/ceil rounding that
        // follow.
        if (b.right < b.left) {
            final float f = b.left;
            b.left = b.right;
            b.right = f;
        }
        if (b.bottom < b.top) {
            final float f = b.top;
            b.top = b.bottom;
            b.bottom = f;
        }
    }

    private void invalidateBounds() {
        final View v = viewRef.get();
        // A detached view has no parent to repaint, so nothing is invalidated.
        if (v == null || v.getParent() == null) return;

        final RectF r = tempBounds;
        calculateBounds(r, v);
        // The union with the old snapshot repaints the area the view has left as well as the area
        // it now covers; floor and ceil below widen it to whole pixels.
        r.union(bounds);

        ((View) v.getParent()).invalidate(
                (int) Math.floor(r.left),
                (int) Math.floor(r.top),
                (int) Math.ceil(r.right),
                (int) Math.ceil(r.bottom));
    }

    /**
     * Alpha doesn't change the bounds, so only the view itself is invalidated.
     */
    public void setAlpha(final float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;

            final View v = viewRef.get();
            if (v != null) v.invalidate();
        }
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        // interpolatedTime is ignored: each frame gets the same stored transform.
        final View v = viewRef.get();
        if (v != null) {
            t.setAlpha(alpha);
            transformMatrix(t.getMatrix(), v);
        }
    }

    public void setPivotX(final float pivotX) {
        // The first call always runs even if the value equals the stored one, because it switches
        // the pivot from the centre to the stored values.
        if (!pivotSet || this.pivotX != pivotX) {
            // Must run before the field changes so bounds holds the old geometry for the union in
            // invalidateBounds.
            refreshBounds();
            this.pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    public void setPivotY(final float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            refreshBounds();
            this.pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

    /**
     * Follows the same snapshot, change, invalidate order as the pivot setters.
     */
    public void setScaleY(final float scaleY) {
        if (this.scaleY != scaleY) {
            refreshBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }
}
