/*
 * Looks up resource ids by name at run time, so drawables can be reached without compile-time R
 * references.
 */
package com.mobvista.msdk.base.utils;

import android.content.Context;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    /** The id of the named resource in the app's package, or -1 when there is none. */
    public static int getResourceId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
