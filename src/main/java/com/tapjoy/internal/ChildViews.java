/*
 * Copies a ViewGroup's children into a new list in index order, so callers can use for-each, and
 * the list stays fixed if the group's children change during the loop.
 */
package com.tapjoy.internal;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ChildViews {
    private ChildViews() {
    }

    /** The group's children, in order, to iterate. */
    public static List<View> of(ViewGroup group) {
        List<View> children = new ArrayList<>(group.getChildCount());
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }
}
