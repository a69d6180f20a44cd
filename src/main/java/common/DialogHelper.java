package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.smartauth.SAMainActivity;

/**
 * The SmartAuth screens' dialogs. A dialog tells about a code or asks a question; its answer (1
 * confirmed, 0 not) goes back to SAMainActivity as the result of the given event.
 */
public class DialogHelper {
    public static final int TYPE_RESULT = 1;
    public static final int TYPE_RETRY = 2;
    public static final int TYPE_STEP = 6;
    public static final int TYPE_CANCEL = 9;
    public static final int TYPE_MARKET = 10;
    public static final int TYPE_NETWORK = 13;
    public static final int TYPE_AUTH_MODE = 14;

    /**
     * isShowing is true from show() until the dialog is dismissed, whichever button closed it.
     */
    public static boolean isShowing = false;
    /** The server's message for the last failure, shown with its code. */
    public static String lastMessage = null;

    public static void showDialog(Activity activity, final int type, final int event, int code) {
        String message;
        boolean question = false;
        switch (type) {
            case TYPE_RETRY:
                message = activity.getString(R.string.sa_dialog_retry, code);
                question = true;
                break;
            case TYPE_STEP:
                message = activity.getString(R.string.sa_dialog_step, code);
                break;
            case TYPE_CANCEL:
                message = activity.getString(R.string.sa_dialog_cancel);
                question = true;
                break;
            case TYPE_MARKET:
                message = activity.getString(R.string.sa_dialog_market);
                question = true;
                break;
            case TYPE_NETWORK:
                message = activity.getString(R.string.sa_dialog_network);
                break;
            case TYPE_AUTH_MODE:
                message = activity.getString(R.string.sa_dialog_auth_mode);
                question = true;
                break;
            default:
                message = activity.getString(R.string.sa_dialog_result, code);
                break;
        }
        // The server message is added only to result and retry dialogs. It stays set until the
        // next transition replaces it.
        if (lastMessage != null && (type == TYPE_RESULT || type == TYPE_RETRY)) {
            message = message + "\n" + lastMessage;
        }

        // The answer is held in an array so the listener can change it. It stays 0 unless OK is
        // pressed, so cancel counts as not confirmed.
        final int[] answer = {0};
        // A dialog that cannot be cancelled closes only by a button, so every dismissal carries an
        // answer.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer[0] = 1;
                    }
                });
        if (question) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        // Dismissal follows either button and reports exactly once per dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
                // Only the result dialog releases the lock that SessionState set before showing
                // it.
                if (type == TYPE_RESULT) {
                    SessionState.locked = false;
                }
                SAMainActivity.sendResultMessage(event, answer[0]);
            }
        });
        // The flag is set before show(), so it is already true while the dialog appears.
        isShowing = true;
        builder.show();
    }
}
