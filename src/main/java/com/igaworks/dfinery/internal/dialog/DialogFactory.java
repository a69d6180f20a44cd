/*
 * Builds the app's confirmation dialogs from localized resources. Each factory method checks its
 * required arguments, formats resource strings with the caller's text, and configures a
 * PermissionDialogFragment or SingleButtonPermissionDialogFragment builder with title,
 * description, icons, buttons and listeners. The class keeps no state beyond the shared INSTANCE,
 * so its methods can be called in any order. The two static $default methods supply null for an
 * omitted cancel listener and forward to the matching instance method. createPermissionDialog
 * splits its comma-separated permission list and passes the parts to mapPermissionIcons, which
 * picks one icon per entry.
 */
package com.igaworks.dfinery.internal.dialog;

import android.content.Context;
import android.view.View;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DialogFactory {
    /**
     * Single shared instance; the static $default helpers take it as their first argument.
     */
    public static final DialogFactory INSTANCE = new DialogFactory();

    /**
     * Bit 16 of the mask marks the fifth argument, the cancel listener, as omitted, so it becomes
     * null; other bits and obj are ignored.
     */
    public static PermissionDialogFragment createPermissionDialog$default(DialogFactory dialogFactory, Context context, String feature, String permissions, View.OnClickListener oklistener, View.OnClickListener listener, int i, Object obj) {
        if ((i & 16) != 0) {
            listener = null;
        }
        return dialogFactory.createPermissionDialog(context, feature, permissions, oklistener, listener);
    }

    /**
     * Same pattern: bit 16 marks onNegativeClick as omitted and replaces it with null before
     * forwarding.
     */
    public static PermissionDialogFragment createRenewalDialog$default(DialogFactory dialogFactory, Context context, String title, String description, View.OnClickListener okListener, View.OnClickListener onNegativeClick, int i, Object obj) {
        if ((i & 16) != 0) {
            onNegativeClick = null;
        }
        return dialogFactory.createRenewalDialog(context, title, description, okListener, onNegativeClick);
    }

    public final PermissionDialogFragment createNotificationDialog(Context context, View.OnClickListener okListener, String title, String description, String rbtnTxt) {
        // Each listed argument must be non-null; checkNotNullParameter throws at once for a null,
        // naming the parameter.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(okListener, "okListener");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(rbtnTxt, "rbtnTxt");
        // Arrays.copyOf only builds the varargs array for String.format, so each resource pattern
        // gets the caller's text as its one argument. The cancel button is shown, but no cancel
        // listener is set.
        return new PermissionDialogFragment.Builder().setTitle(String.format(context.getString(R.string.COM_PMS_POP_END_TTL01), Arrays.copyOf(new Object[]{title}, 1)))
                .setDescription(String.format(context.getString(R.string.COM_PMS_POP_END_DES01), Arrays.copyOf(new Object[]{description}, 1)))
                .setImageResIds(CollectionsKt.arrayListOf(new Integer[]{R.drawable.icon_permission_appnoti}))
                .setOkButtonVisible(true)
                .setOkText(String.format(context.getString(R.string.COM_PMS_POP_END_BTN02), Arrays.copyOf(new Object[]{rbtnTxt}, 1)))
                .setCancelButtonVisible(true)
                .setCancelText(context.getString(R.string.COM_PMS_POP_END_BTN01))
                .setOkListener(okListener)
                .setIconVisible(true)
                .build();
    }

    /**
     * Unlike the notification dialog, title and description are shown as given rather than
     * formatted into resource patterns.
     */
    public final PermissionDialogFragment createInfoDialog(Context context, View.OnClickListener okListener, String title, String description) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(okListener, "okListener");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        return new PermissionDialogFragment.Builder().setIconVisible(true).setTitle(title).setDescription(description).setCancelButtonVisible(true).setImageResIds(CollectionsKt.arrayListOf(new Integer[]{R.drawable.icon_popup_info_bl})).setOkButtonVisible(true)
                .setOkText(context.getString(R.string.POPU_PATCH_BTN01)).setCancelText(context.getString(R.string.COMMON_BTN_CANCEL)).setOkListener(okListener).build();
    }

    /**
     * Only the left button is enabled, and leftBtnListener is its only handler.
     */
    public final SingleButtonPermissionDialogFragment createAppOffDialog(Context context, View.OnClickListener leftBtnListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(leftBtnListener, "leftBtnListener");
        return new SingleButtonPermissionDialogFragment.Builder().setTitle(context.getString(R.string.APPOFF_TTL01)).setDescription(context.getString(R.string.APPOFF_DES01))
                .setLeftText(context.getString(R.string.APPOFF_BTN01)).setOnClickListener(leftBtnListener).setLeftButtonVisible(true).build();
    }

    /**
     * Takes only a context and builds a dialog with no description, no listener and a single OK
     * button.
     */
    public final PermissionDialogFragment createAlarmDialog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new PermissionDialogFragment.Builder().setTitle(context.getString(R.string.CALNUM_MAIN_DES01)).setDescription(null).setImageResIds(CollectionsKt.arrayListOf(new Integer[]{R.drawable.icon_popup_alert_org}))
                .setOkText(context.getString(R.string.COMMON_BTN_OK)).setOkButtonVisible(true).build();
    }

    /**
     * listener is the only nullable argument and is passed as the cancel listener, although the
     * cancel button is hidden.
     */
    public final PermissionDialogFragment createPermissionDialog(Context context, String feature, String permissions, View.OnClickListener oklistener, View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(feature, "feature");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(oklistener, "oklistener");
        // permissions fills the title, and feature then permissions fill the description. For
        // icons it is split on the exact separator ", " with no limit, so "A, B" gives ["A", "B"],
        // while "A,B" stays one entry.
        return new PermissionDialogFragment.Builder().setIconVisible(false).setTitle(String.format(context.getString(R.string.COM_PMS_POP_TTL01), Arrays.copyOf(new Object[]{permissions}, 1)))
                .setDescription(String.format(context.getString(R.string.COM_PMS_POP_TXT01), Arrays.copyOf(new Object[]{feature, permissions}, 2)))
                .setCancelButtonVisible(false).setOkButtonVisible(true).setOkText(context.getString(R.string.COM_PMS_POP_BTN01))
                .setImageResIds(mapPermissionIcons(context, StringsKt.split(permissions, new String[]{", "}, false, 0)))
                .setOkListener(oklistener).setCancelListener(listener).build();
    }

    /**
     * onNegativeClick may be null, as the $default helper passes when it is omitted.
     */
    public final PermissionDialogFragment createRenewalDialog(Context context, String title, String description, View.OnClickListener okListener, View.OnClickListener onNegativeClick) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(okListener, "okListener");
        // The cancel button shows and runs onNegativeClick when tapped.
        return new PermissionDialogFragment.Builder().setTitle(title).setDescription(description).setIconVisible(true).setOkButtonVisible(true).setOkText(context.getString(R.string.COM_PMS_BTN01))
                .setImageResIds(CollectionsKt.arrayListOf(new Integer[]{R.drawable.renewal})).setCancelButtonVisible(true).setOkListener(okListener).setCancelListener(onNegativeClick).build();
    }

    /**
     * Returns one icon id per entry in the same order, so an empty list gives an empty result.
     */
    public final ArrayList<Integer> mapPermissionIcons(Context context, List<String> permissions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        ArrayList<Integer> perms = new ArrayList<>();
        // Entries are compared with localized strings, so they must match the current locale's
        // text exactly, including case and spacing.
        for (String permisstion : permissions) {
            // Checks four resource strings in a fixed order and takes the first match. An entry
            // matching none gets -1, which is still added, so the result stays index-aligned with
            // the input.
            perms.add(Integer.valueOf(Intrinsics.areEqual((Object) permisstion, (Object) context.getString(R.string.CALNUM_RIGT_TXT031)) ? R.drawable.icon_popup_cnt_bl : Intrinsics.areEqual((Object) permisstion, (Object) context.getString(R.string.CALNUM_RIGT_TXT032)) ? R.drawable.icon_popup_phone_bl : Intrinsics.areEqual((Object) permisstion, (Object) context.getString(R.string.COM_PMS_APPNOTI)) ? R.drawable.icon_popup_appnoti : Intrinsics.areEqual((Object) permisstion, (Object) context.getString(R.string.COM_PMS_STRG)) ? R.drawable.icon_popup_strg_bl : -1));
        }
        return perms;
    }
}
