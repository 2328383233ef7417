/*
 * Each getter passes one resource type to getIdentifier, which looks the name up in the context's
 * own package.
 */
package prj.chameleon.util;

import android.content.Context;

/** Finds resources by name, as the code has no R class. */
public class ResourceUtils {
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name, and 0 is never a valid resource
        // id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
