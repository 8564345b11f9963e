/*
 * The stored count is read on every measure and layout pass to decide whether to swap specs and
 * centre children. setRotationCount turns the existing children but does not request a new layout
 * itself.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can turn its content by quarter turns. With an odd count the children are
 * measured with width and height swapped and turned about their centre, so drawing and touches
 * follow the turned content.
 */
public class BaseFrameLayout extends FrameLayout {
    private int rotationCount;

    public BaseFrameLayout(Context context) {
        super(context);
    }

    public void setRotationCount(int count) {
        this.rotationCount = count;
        for (View child : ChildViews.of(this)) {
            // Count 1 turns each child 90 degrees and count 3 turns it 270 degrees; children added
            // later are not turned.
            child.setRotation(count * 90);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Even counts keep width and height as they are; -1 % 2 is -1, so negative odd counts also
        // take the swapped path.
        if (rotationCount % 2 == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Swapped specs measure the children as if this view were transposed: a 1080x1920 space
        // measures children at 1920x1080. The measured size is then swapped back, so this view
        // still reports 1080x1920.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (rotationCount % 2 == 0) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Centred, the turned child covers this layout exactly.
        for (View child : ChildViews.of(this)) {
            // In 1080x1920, a 1920x1080 child gets left -420 and top 420; turned 90 degrees about
            // its centre, it then spans 0 to 1080 by 0 to 1920.
            int childLeft = (right - left - child.getMeasuredWidth()) / 2;
            int childTop = (bottom - top - child.getMeasuredHeight()) / 2;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
