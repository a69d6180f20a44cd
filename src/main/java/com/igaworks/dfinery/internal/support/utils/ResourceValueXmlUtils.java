/*
 * Reads values from the app's Android resources by name. Each lookup gets Resources through
 * getResources, finds the id with getIdentifier in the context's package, and then fetches the
 * value. A missing context, missing Resources, an unknown name or Resources.NotFoundException is
 * logged through the Dfinery logger and answered with a fallback. The fallback is false, null, or
 * Integer.MAX_VALUE - 2 for the integer and drawable-id lookups.
 */
package com.igaworks.dfinery.internal.support.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;

public final class ResourceValueXmlUtils {
    /**
     * Returns false when the resource is unknown or unreadable, so a missing bool and a real false
     * look the same to callers.
     */
    public static boolean getBoolean(Context context, String key) {
        boolean result = false;
        Resources resources = ResourceValueXmlUtils.getResources(context);
        if (ObjectUtils.isNull(resources)) {
            return result;
        }

        // getIdentifier returns 0 when no resource of that name and type exists in the package;
        // the next line tests for exactly that case.
        int booleanResourceId = resources.getIdentifier(key, "bool", context.getPackageName());
        if (booleanResourceId == 0) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", key + " can not found", true);
        } else {
            try {
                result = resources.getBoolean(booleanResourceId);
            } catch (Resources.NotFoundException e) {
                Dfinery.getInstance().getLogger().w("ResourceValueXmlUtils", key + " can not found", e, true);
            }
        }

        return result;
    }

    /**
     * Resolves the id through getDrawableResourceId and treats its Integer.MAX_VALUE - 2 result as
     * not found, returning null in that case.
     */
    public static Drawable getDrawable(Context context, String key) {
        Drawable result = null;

        int drawableResourceId = ResourceValueXmlUtils.getDrawableResourceId(context, key);
        if (drawableResourceId == Integer.MAX_VALUE - 2) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", key + " can not found", true);
        } else {
            try {
                // The null theme argument loads the drawable without applying a Theme.
                result = ResourcesCompat.getDrawable(ResourceValueXmlUtils.getResources(context), drawableResourceId, null);
            } catch (Resources.NotFoundException e) {
                Dfinery.getInstance().getLogger().w("ResourceValueXmlUtils", key + " can not found", e, true);
            }
        }

        return result;
    }

    /**
     * Turns both missing Resources and getIdentifier's 0 into Integer.MAX_VALUE - 2, so callers
     * must compare against that value rather than against 0.
     */
    public static int getDrawableResourceId(Context context, String key) {
        Resources resources = ResourceValueXmlUtils.getResources(context);
        if (ObjectUtils.isNull(resources)) {
            return Integer.MAX_VALUE - 2;
        }

        int result = resources.getIdentifier(key, "drawable", context.getPackageName());
        if (result == 0) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", key + " can not found", true);
            result = Integer.MAX_VALUE - 2;
        }

        return result;
    }

    /**
     * Returns Integer.MAX_VALUE - 2 for every failure, so a resource that really holds that value
     * cannot be told apart from a missing one.
     */
    public static int getInteger(Context context, String key) {
        int result;

        Resources resources = ResourceValueXmlUtils.getResources(context);
        if (ObjectUtils.isNull(resources)) {
            return Integer.MAX_VALUE - 2;
        }

        int integerResourceId = resources.getIdentifier(key, "integer", context.getPackageName());
        if (integerResourceId == 0) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", key + " can not found", true);
            result = Integer.MAX_VALUE - 2;
        } else {
            try {
                result = resources.getInteger(integerResourceId);
            } catch (Resources.NotFoundException e) {
                Dfinery.getInstance().getLogger().w("ResourceValueXmlUtils", key + " can not found", e, true);
                result = Integer.MAX_VALUE - 2;
            }
        }

        return result;
    }

    /**
     * Acts as the shared null guard for the other methods: it logs and returns null when the
     * context is null or reports null Resources.
     */
    public static Resources getResources(Context context) {
        Resources result = null;

        if (ObjectUtils.isNull(context)) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", "context is null", true);
            return result;
        }

        result = context.getResources();
        if (ObjectUtils.isNull(result)) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", "resource is null", true);
            result = null;
        }

        return result;
    }

    /**
     * Returns null when Resources are missing, the name is unknown, or the lookup throws
     * NotFoundException.
     */
    public static String getString(Context context, String key) {
        String result = null;

        Resources resources = ResourceValueXmlUtils.getResources(context);
        if (ObjectUtils.isNull(resources)) {
            return result;
        }

        int stringResourceId = resources.getIdentifier(key, "string", context.getPackageName());
        if (stringResourceId == 0) {
            Dfinery.getInstance().getLogger().d("ResourceValueXmlUtils", key + " can not found", true);
        } else {
            try {
                result = resources.getString(stringResourceId);
            } catch (Resources.NotFoundException e) {
                Dfinery.getInstance().getLogger().w("ResourceValueXmlUtils", key + " can not found", e, true);
            }
        }

        return result;
    }
}
