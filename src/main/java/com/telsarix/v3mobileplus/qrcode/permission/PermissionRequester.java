/*
 * Shows permission dialogs for an Activity and records which runtime permissions have already been
 * asked for, so a later tap can tell a first request from a permanent denial. showRequestDialog
 * lists the missing permissions of a PermissionType and routes its buttons to the on* handlers.
 * Those handlers either call ActivityCompat.requestPermissions and store flags in
 * PermissionRequestPrefs, or open the app's system settings page with a guide or toast. The shared
 * dialog field holds the one open request dialog that the handlers dismiss. Any registered
 * listener is told whether the user was sent to settings or closed the request.
 */
package com.telsarix.v3mobileplus.qrcode.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.qrcode.permission.toast.PermissionToastKt;
import com.google.android.material.button.MaterialButton;
import com.igaworks.dfinery.internal.c4.PermissionRequestListener;
import com.igaworks.dfinery.internal.c4.PermissionRequestPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionRequester {
    public Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequestListener listener = null;

    public void setListener(PermissionRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Image slots for permission icons in the request layouts. Each distinct icon takes the next
     * slot in order, so showRequestDialog relies on there being no more than six distinct icons.
     */
    public final int[] permissionViewIds = {R.id.permission01, R.id.permission02, R.id.permission03, R.id.permission04, R.id.permission05, R.id.permission06};

    public BroadcastReceiver receiver = null;
    public Dialog dialog = null;
    public Fragment fragment = null;
    public Boolean flag = Boolean.FALSE;

    /**
     * Writes the per-type flag under "permission_" plus the type's key, the same key
     * isPermissionRequested reads back.
     */
    public void markPermissionRequested(PermissionType type) {
        PermissionRequestPrefs.putBoolean(activity, "permission_" + type.getKey(), true);
    }

    /**
     * Builds a standalone dialog that is not stored in the dialog field, so onSettingsClicked and
     * onWarningCancelled receive it as a parameter. Only QRCODE overrides the layout's title and
     * content text.
     */
    public void showWarningDialog(PermissionType permissionType, ArrayList<String> missingPermissions) {

        Dialog warnningDialog = new Dialog(activity, R.style.SodaDialogStyle);

        View warnningView = View.inflate(activity, R.layout.dialog_warnning_permission, null);

        warnningView.setClipToOutline(true);
        warnningDialog.setContentView(warnningView);

        TextView dialog_title = warnningDialog.findViewById(R.id.dialog_title);
        TextView dialog_content = warnningDialog.findViewById(R.id.dialog_content);
        if (permissionType.equals(PermissionType.QRCODE)) {
            setQrCodeDialogText(dialog_title, dialog_content);
        }
        MaterialButton settingBtn = warnningDialog.findViewById(R.id.settingBtn);
        settingBtn.setText(R.string.COM_PMS_BTN01);
        settingBtn.setOnClickListener(view -> onSettingsClicked(permissionType, missingPermissions, warnningDialog, view));

        warnningDialog.setCancelable(true);
        warnningDialog.setOnCancelListener(dialogInterface -> onWarningCancelled(warnningDialog, permissionType, dialogInterface));
        warnningDialog.show();
    }


    /**
     * An empty missing list returns without showing anything. This includes the case where
     * getMissingPermissions has itself just requested WRITE_EXTERNAL_STORAGE alone.
     */
    public void showRequestDialog(PermissionType permissionType) {
        ArrayList<String> deniedPermission = getMissingPermissions(permissionType);

        if (deniedPermission.size() == 0) return;

        String[] permissions = new String[deniedPermission.size()];

        int index = 0;
        for (String permission : deniedPermission) {
            permissions[index++] = permission;
        }

        // Dismisses any earlier request dialog so the field always points at the one the button
        // handlers will dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(activity, R.style.SodaDialogStyle);

        View view = permissionType != PermissionType.HIDDEN_GALLERY_SHARE ? View.inflate(activity, R.layout.dialog_request_permission, null) : View.inflate(activity, R.layout.dialog_request_permission_pg_share, null);

        view.setClipToOutline(true);
        dialog.setContentView(view);

        TextView text_title = view.findViewById(R.id.text_title);
        TextView permission_txt = view.findViewById(R.id.permission_txt);

        // Only QRCODE and DEFAULT yield text here; other types get empty strings. QRCODE text is
        // then replaced just below.
        text_title.setText(getDialogText(permissionType, true));
        permission_txt.setText(getDialogText(permissionType, false));

        if (permissionType.equals(PermissionType.QRCODE)) {
            setQrCodeDialogText(text_title, permission_txt);
        }
        // Only this type shows the extra close button and margin view; in every other type they
        // keep the layout's visibility.
        if (permissionType == PermissionType.NOTIFICATION_MSG_SCAN_CONTACT) {
            ImageButton btn_close = view.findViewById(R.id.btn_close);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(v -> onRequestCloseClicked(permissionType, v));

            View v_temp = view.findViewById(R.id.view_margin);
            v_temp.setVisibility(View.VISIBLE);
        }

        // Deduplicates icons while keeping first-seen order. Two missing permissions that map to
        // the same icon resource fill one slot, not two.
        List<Integer> requestPermissionLabelList = new ArrayList<>();

        for (int i = 0; i < deniedPermission.size(); i++) {

            int toSettingPermissionLabels = PermissionType.Companion.getIconRes(deniedPermission.get(i));

            if (!requestPermissionLabelList.contains(toSettingPermissionLabels)) {
                requestPermissionLabelList.add(toSettingPermissionLabels);
            }
        }

        for (int i = 0; i < requestPermissionLabelList.size(); i++) {
            ImageView permissionView = view.findViewById(permissionViewIds[i]);

            // QRCODE puts the same fixed drawable in every visible slot instead of the
            // per-permission icon.
            if (permissionType.equals(PermissionType.QRCODE)) {
                permissionView.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.icon_popup_spauth_bl));
            } else {
                permissionView.setImageResource(requestPermissionLabelList.get(i));
            }
            permissionView.setVisibility(View.VISIBLE);
        }

        MaterialButton requestBtn = view.findViewById(R.id.requestBtn);
        requestBtn.setText(activity.getResources().getText(R.string.COM_PMS_BTN01));

        requestBtn.setOnClickListener(requestButtonView -> onRequestButtonClicked(permissionType, deniedPermission, permissions, requestButtonView));

        MaterialButton requestCancelBtn = view.findViewById(R.id.requestCancelBtn);
        MaterialButton closeBtn = view.findViewById(R.id.closeBtn);

        // Either button may be absent from the inflated layout, so a listener is attached only
        // when the view is found.
        if (requestCancelBtn != null) {
            requestCancelBtn.setOnClickListener(v -> onRequestCancelClicked(permissionType, v));
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(v -> onCloseClicked(permissionType, v));
        }

        dialog.setCancelable(true);
        // Back press or an outside tap cancels the dialog, and the cancellation is reported the
        // same way as the close buttons.
        dialog.setOnCancelListener(_dialogInterface -> onRequestDismissed(permissionType, _dialogInterface));
        dialog.show();
    }

    /**
     * Checks every permission the type declares for the current permission mode and collects those
     * not granted, keeping declaration order.
     */
    public ArrayList<String> getMissingPermissions(PermissionType permission) {
        ArrayList<String> deniedPermission = new ArrayList<>();

        for (String declaredPermission : permission.getPermissions(PermissionType.Companion.getPermissionMode(activity))) {
            if (ContextCompat.checkSelfPermission(activity, declaredPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(declaredPermission);
            }
        }

        // When WRITE_EXTERNAL_STORAGE is the only missing permission, it is requested at once with
        // request code 0 and the list is emptied. Every caller, including
        // wasAnyPermissionRequested and markPermissionsRequested, can therefore trigger this
        // request and then see an empty list.
        if (deniedPermission.size() == 1 && deniedPermission.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            deniedPermission.clear();
        }
        return deniedPermission;
    }

    /**
     * Maps a permission to a label string; related permissions share one label, for example both
     * location permissions map to COM_PMS_LOCA. Unlisted permissions return null, which
     * buildPermissionLabels skips.
     */
    public final Integer getPermissionLabelRes(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return R.string.COM_PMS_CMR;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return R.string.COM_PMS_LOCA;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                return R.string.COM_PMS_PHONE;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return R.string.COM_PMS_CNT;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return R.string.COM_PMS_STRG;
            default:
                return null;
        }
    }


    /**
     * Reads the per-permission flags, which are keyed by the raw permission string and written by
     * markPermissionsRequested. It is true as soon as one currently missing permission has a
     * stored true, and false for an empty list.
     */
    public boolean wasAnyPermissionRequested(PermissionType permission) {
        ArrayList<String> permissionList = getMissingPermissions(permission);
        SharedPreferences preferences = PermissionRequestPrefs.getPreferences(activity);
        for (String s : permissionList) {
            if (preferences.getBoolean(s, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA] yields the location
     * label followed by the camera label, joined by ", ". The LinkedHashSet drops the repeat and
     * keeps first-seen order. An empty or wholly unmapped list gives "".
     */
    public final String buildPermissionLabels(ArrayList<String> permissions) {
        Set<Integer> labels = new LinkedHashSet<>();
        for (String permission : permissions) {
            Integer resId = getPermissionLabelRes(permission);
            if (resId != null) {
                labels.add(resId);
            }
        }
        List<String> labelList = new ArrayList<>();
        for (Integer resId : labels) {
            labelList.add(activity.getString(resId));
        }
        return String.join(", ", labelList);
    }

    public boolean isPermissionRequested(PermissionType permission) {
        String permissionKey = "permission_" + permission.getKey();
        return PermissionRequestPrefs.getBoolean(activity, permissionKey, false);
    }

    /**
     * The title fills COM_PMS_POP_TTL01 with COM_PMS_TXT014. The description fills
     * COM_PMS_POP_TXT01 with QR_TTL01 and then COM_PMS_TXT014.
     */
    public String getDialogText(PermissionType permissionType, boolean isTitle) {
        String warningStr = "";

        Resources resources = activity.getResources();
        if (resources == null) {
            return warningStr;
        }

        switch (permissionType) {
            case QRCODE:
            case DEFAULT:
                String newTitle = String.format(resources.getString(R.string.COM_PMS_POP_TTL01), resources.getString(R.string.COM_PMS_TXT014));
                String newDescription = String.format(resources.getString(R.string.COM_PMS_POP_TXT01), resources.getString(R.string.QR_TTL01), resources.getString(R.string.COM_PMS_TXT014));

                if (isTitle) {
                    warningStr = newTitle;
                } else {
                    warningStr = newDescription;
                }
                break;

            default:
                break;
        }
        return warningStr;
    }

    public void setQrCodeDialogText(TextView dialog_title, TextView dialog_content) {
        Resources resources = activity.getResources();
        if (resources == null) return;

        String title = String.format(resources.getString(R.string.COM_PMS_POP_TTL01), resources.getString(R.string.COM_PMS_TXT014));
        // Uses the literal "QR" where getDialogText uses the QR_TTL01 resource; the title is built
        // the same way.
        String description = String.format(resources.getString(R.string.COM_PMS_POP_TXT01), "QR", resources.getString(R.string.COM_PMS_TXT014));

        dialog_title.setText(title);
        dialog_content.setText(description);
    }

    /**
     * Returns true as soon as one permission reports no rationale, and false when every permission
     * reports one or the list is empty. In onRequestButtonClicked this is read together with the
     * stored flags: no rationale after an earlier request points to the don't-ask-again state.
     */
    public boolean shouldShowRationale(ArrayList<String> missingPermissions) {
        for (String permission : missingPermissions) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (shouldShowRequestPermissionRationale == false) {
                return true;
            }
        }
        return false;
    }

    // =========================
    // Dialog button handlers
    // =========================

    public final void onSettingsClicked(PermissionType permissionType,
                                   ArrayList<String> missingPermissions,
                                   Dialog warnningDialog,
                                   View view) {
        // The settings page is opened first, and the guide or toast is then shown over the
        // activity that is launching it.
        openAppSettings(permissionType.getRequestCode());

        // From API 24 the toast helper gets the missing list. Older versions show a plain toast
        // that names the permission groups through buildPermissionLabels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showSettingsGuideOrToast(
                    0,
                    permissionType.getRequestCode(),
                    missingPermissions
            );
        } else {
            String toastText = String.format(
                    activity.getString(R.string.SYST_GUIDE_TOAST01),
                    buildPermissionLabels(missingPermissions)
            );
            Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
            toast.show();
        }

        // The warning dialog is dismissed directly, which does not fire its cancel listener, so
        // only onSentToSettings() is reported.
        warnningDialog.dismiss();

        if (listener != null) {
            listener.onSentToSettings();
        }
    }

    /**
     * Reports the warning dialog's cancellation to the listener as a closed request for this type.
     */
    public final void onWarningCancelled(Dialog warnningDialog,
                                    PermissionType permissionType,
                                    DialogInterface dialogInterface) {
        warnningDialog.dismiss();
        if (listener != null) {
            listener.onRequestClosed(permissionType);
        }
    }

    public final void onRequestCloseClicked(PermissionType permissionType, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onRequestClosed(permissionType);
        }
    }

    public final void onRequestButtonClicked(PermissionType permissionType,
                                        ArrayList<String> deniedPermission,
                                        String[] permissions,
                                        View requestButtonView) {

        // The request dialog is dismissed before deciding, so the Activity is in front for either
        // the system prompt or the settings page.
        dialog.dismiss();

        boolean hadAnyRequested = wasAnyPermissionRequested(permissionType);
        boolean requested = isPermissionRequested(permissionType);
        boolean shouldShowDialog = shouldShowRationale(deniedPermission);

        // All three must hold to go to settings: some missing permission has its own flag, the
        // type's flag is set, and at least one permission reports no rationale. On a first tap no
        // flags are stored yet, so the system prompt is always shown.
        if (hadAnyRequested && requested && shouldShowDialog) {
            // 이미 요청했고 사용자가 "다시 묻지 않음" 체크한 상태
            openAppSettings(permissionType.getRequestCode());

            // Uses the array captured when the dialog was built, not a fresh check, so the guide
            // lists what was shown in the dialog.
            ArrayList<String> permList = new ArrayList<>(Arrays.asList(permissions));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showSettingsGuideOrToast(
                        0,
                        permissionType.getRequestCode(),
                        permList
                );
            } else {
                String toastText = String.format(
                        activity.getString(R.string.SYST_GUIDE_TOAST01),
                        buildPermissionLabels(permList)
                );

                Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                toast.show();
            }

            if (listener != null) {
                listener.onSentToSettings();
            }
            return;
        }

        // The request code is the type's own, so the Activity's result callback can tell which
        // type answered.
        ActivityCompat.requestPermissions(
                activity,
                permissions,
                permissionType.getRequestCode()
        );

        // requestPermissions does not wait for the user's answer, so the permissions are still
        // missing here. The per-permission flags are stored for them, and then the type flag is
        // set; onRequestButtonClicked checks both on the next tap.
        markPermissionsRequested(permissionType);
        markPermissionRequested(permissionType);
    }

    public final void onRequestCancelClicked(PermissionType permissionType, View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onRequestClosed(permissionType);
        }
    }

    public final void onCloseClicked(PermissionType permissionType, View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onRequestClosed(permissionType);
        }
    }

    /**
     * Fires from the cancel listener, when the dialog is already closing, so it only notifies and
     * does not dismiss.
     */
    public final void onRequestDismissed(PermissionType permissionType, DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onRequestClosed(permissionType);
        }
    }

    /**
     * Opens the system details page for this app's package; any result comes back to the Activity
     * under requestId.
     */
    public void openAppSettings(int requestId) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * A null list gives the duration-based toast. Any non-null list, even an empty one, gives the
     * runtime guide for those permissions.
     */
    public void showSettingsGuideOrToast(int duration, int requestCode, ArrayList<String> missingPermissions) {
        if (missingPermissions == null) {
            PermissionToastKt.launchToast(activity, duration);
        } else {
            PermissionToastKt.launchRuntime(activity, missingPermissions);
        }
    }

    /**
     * Returns 0 when every result is granted, including for empty arrays. It returns -2 at the
     * first denied permission that reports no rationale and stops scanning there; otherwise it
     * returns -1. For example, results [GRANTED, DENIED] with a rationale on the second give -1,
     * and without one give -2. The permissions and grantResults arrays are read by the same index.
     */
    public int resolvePermissionResult(String[] permissions, int[] grantResults) {
        boolean allGranted = true;

        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;

                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        permissions[index]
                );

                if (!showRationale) {
                    return -2;
                }
            }
        }

        if (allGranted) {
            return 0;
        }

        return -1;
    }

    /**
     * Sets a true flag for each currently missing permission that does not have one yet; existing
     * flags are left as they are. apply() saves asynchronously, but later reads from the same
     * SharedPreferences already see the new values.
     */
    public void markPermissionsRequested(PermissionType permissionType) {
        ArrayList<String> permissionList = getMissingPermissions(permissionType);

        SharedPreferences preferences = PermissionRequestPrefs.getPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();

        for (String permission : permissionList) {
            boolean isEdit = preferences.getBoolean(permission, false);
            if (!isEdit) {
                editor.putBoolean(permission, true);
            }
        }
        editor.apply();
    }
}
