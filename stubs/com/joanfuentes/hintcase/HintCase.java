/*
 * Small working replacement for the HintCase library, which no registry here serves: only the
 * members the app calls. show() lays a dimmed layer over the root view with the hint block under
 * the target; a tap anywhere takes it away, and a tap on a clickable target also reaches it.
 */
package com.joanfuentes.hintcase;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HintCase {

    public static final boolean TARGET_IS_CLICKABLE = true;

    private static final int DIM_COLOR = 0xCC000000;

    private final View rootView;
    private View target;
    private boolean targetClickable;
    private HintContentHolder hintBlock;
    private FrameLayout layer;

    public HintCase(View rootView) {
        this.rootView = rootView;
    }

    public HintCase setTarget(View target, Shape shape, boolean isTargetClickable) {
        this.target = target;
        this.targetClickable = isTargetClickable;
        return this;
    }

    public HintCase setShapeAnimators(ShapeAnimator showAnimator, ShapeAnimator hideAnimator) {
        return this;
    }

    public HintCase setHintBlock(HintContentHolder hintBlock) {
        this.hintBlock = hintBlock;
        return this;
    }

    public void show() {
        Context context = rootView.getContext();
        layer = new FrameLayout(context);
        layer.setBackgroundColor(DIM_COLOR);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Rect bounds = new Rect();
        if (target != null && target.getGlobalVisibleRect(bounds)) {
            params.topMargin = bounds.bottom;
        }
        if (hintBlock != null) {
            layer.addView(hintBlock.getView(context, this, layer), params);
        }
        layer.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hide();
                if (targetClickable && target != null && target.getGlobalVisibleRect(bounds)
                        && bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    target.performClick();
                }
            }
            return true;
        });
        ((ViewGroup) rootView).addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (layer != null && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }
}
