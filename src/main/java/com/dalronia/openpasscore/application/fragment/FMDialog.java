/*
 * A single DialogFragment that builds one of several dialog layouts, chosen by a tag string.
 * Callers chain setTag, setMessage and setOnButtonClickListener, then call show, which adds this
 * fragment to the current activity's manager under that tag. When the framework later calls
 * onCreateDialog, it switches on the same tag to pick a builder. Button clicks reach the one
 * OnClickListener through separate positive and negative callbacks, and a missing listener makes a
 * click do nothing beyond the dialog's default handling.
 */
package com.dalronia.openpasscore.application.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.activity.ActivityBase;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

public class FMDialog extends DialogFragment {

    // region OnClickListener interface
    // --------------------------------------------------------------------------------

    public interface OnClickListener {
        public void onClickPositive(DialogInterface dialog, int id);
        public void onClickNegative(DialogInterface dialog, int id);
    }
    // endregion OnClickListener interface

    // region variable tag
    // --------------------------------------------------------------------------------
    private final String TAG = FMDialog.class.getSimpleName();

    // 다이얼로그 종류를 정하는 태그
    private String mTag;
    // message
    private String mMessage;
    // 버튼 클릭 리스너
    private OnClickListener mOnClickListener = null;

    /**
     * Only PROGRESS, ERROR_FINISH, ERROR_OK, NETWORK and RESCAN_VIRUS have builders in
     * onCreateDialog; for any other tag, including DEFAULT and IMMORTAL, it returns null.
     */
    public static final String TAG_DIALOG_DEFAULT = "default";
    public static final String TAG_DIALOG_ERROR_FINISH = "error_finish";
    public static final String TAG_DIALOG_ERROR_OK = "error_ok";
    public static final String TAG_DIALOG_PROGRESS = "progress";
    public static final String TAG_DIALOG_NETWORK = "network";
    public static final String TAG_DIALOG_IMMORTAL = "immortal";
    public static final String TAG_DIALOG_RESCAN_VIRUS = "rescan";
    // endregion variable

    // region methods
    // --------------------------------------------------------------------------------
    private Dialog makeErrorDialog(String okMessage) {
        // Takes the message from setMessage and the single button label from okMessage, so
        // onCreateDialog reuses this builder for both the exit and OK variants.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage);
        builder.setPositiveButton(okMessage, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickPositive(dialog, which);
                }
            }
        });
        // Consuming KEYCODE_BACK stops the back key from reaching the dialog's own handling; every
        // other key returns false and is processed normally.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 네트워크 오류 다이얼로그
     */
    private Dialog makeNetworkDialog() {
        // Uses a fixed string resource as its message, so setMessage has no effect on this dialog.
        LogUtil.e("FMDialog", "NW DIAG");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Global.getInstance().getApplicationContext().getString(R.string.dialog_error_network));
        // The only button is registered as negative, so the listener receives onClickNegative even
        // though the button reads as OK.
        builder.setNegativeButton(Global.getInstance().getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickNegative(dialog, which);
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private Dialog makeProgressDialog() {
        // A plain Dialog with a transparent window background, so only the op_dialog_progress
        // layout is visible; it has no buttons and swallows the back key.
        Dialog dialog = new Dialog(getActivity());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.op_dialog_progress);
        return dialog;
    }

    private Dialog makeRescanVirus() {
        // Two-button variant: the rescan button maps to onClickPositive and the app_exit button to
        // onClickNegative, and the back key is consumed as in the error dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage);
        builder.setPositiveButton(StringUtil.getString(R.string.rescan), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickPositive(dialog, which);
                }

            }
        });
        builder.setNegativeButton(StringUtil.getString(R.string.app_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickNegative(dialog, which);
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    // endregion methods



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after the transaction committed in show; if setTag was never called, mTag is null
        // and the string switch throws NullPointerException.
        Dialog dialog = null;
        switch (mTag) {
            case TAG_DIALOG_PROGRESS:
                dialog = makeProgressDialog();
                break;
            case TAG_DIALOG_ERROR_FINISH:
                dialog = makeErrorDialog(StringUtil.getString(R.string.app_exit));
                break;
            case TAG_DIALOG_ERROR_OK:
                dialog = makeErrorDialog(StringUtil.getString(R.string.ok));
                break;
            case TAG_DIALOG_NETWORK:
                dialog = makeNetworkDialog();
                break;
            case TAG_DIALOG_RESCAN_VIRUS:
                dialog = makeRescanVirus();
                break;
        }
        return dialog;
    }

    // region methods
    // common method
    // --------------------------------------------------------------------------------
    public void show() {
        try {
            // Goes ahead only when Global's activity context is an ActivityBase; otherwise it just
            // logs.
            Context context = Global.getInstance().getActivityContext();
            if (context instanceof ActivityBase) {
                ActivityBase activity = (ActivityBase) context;
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, mTag);
                // Commits with state loss allowed, and the catches below only log, so a failed
                // show gives the caller no signal.
                ft.commitAllowingStateLoss();
            } else {
                LogUtil.e(TAG, "Activity is not found");
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, e.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Each setter stores its value and returns this so calls chain; the values are read only when
     * onCreateDialog builds the dialog.
     */
    public FMDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public FMDialog setOnButtonClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    /**
     * The same value becomes the FragmentManager tag in show and the switch key in onCreateDialog,
     * so it must be set before show.
     */
    public FMDialog setTag(String tag) {
        mTag = tag;
        return this;
    }
    // endregion methods
}
