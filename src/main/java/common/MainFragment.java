package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.smartauth.SAMainActivity;

/**
 * The SmartAuth main view: one line for the screen's state (or the progress or error it is given)
 * and, for a registered device in the info state, the one-time code of the device's authenticator.
 */
public class MainFragment extends Fragment {
    private View.OnClickListener listener = null;
    /**
     * NOT_SET until the first showView().
     */
    private int currentType = SAMainActivity.NOT_SET;
    private int errorCode = SAMainActivity.NOT_SET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sa_fragment_main, parent, false);
        root.findViewById(R.id.registered_help).setOnClickListener(listener);
        root.findViewById(R.id.tutorial_start).setOnClickListener(listener);
        return root;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
        if (getView() != null) {
            getView().findViewById(R.id.registered_help).setOnClickListener(listener);
            getView().findViewById(R.id.tutorial_start).setOnClickListener(listener);
        }
    }

    public void showView(int type, int code) {
        // Stored before the view check, so refresh() and reset() can draw this state once the view
        // exists.
        currentType = type;
        errorCode = code;
        View root = getView();
        if (root == null) {
            return;
        }
        TextView otp = root.findViewById(R.id.sa_otp);
        // The code is hidden by default. Only the info state shows it.
        otp.setVisibility(View.GONE);
        root.findViewById(R.id.tutorial_start).setVisibility(type == SAMainActivity.STATE_TUTORIAL ? View.VISIBLE : View.GONE);

        String text;
        switch (type) {
            case SAMainActivity.STATE_INFO:
                text = getString(R.string.sa_state_info);
                // The code is read anew on every draw, which is how refresh() shows a new code.
                otp.setText(SmartAuthManager.getAuthCode());
                otp.setVisibility(View.VISIBLE);
                break;
            case SAMainActivity.STATE_READY:
                text = getString(R.string.sa_state_ready);
                break;
            case SAMainActivity.STATE_TUTORIAL:
                text = getString(R.string.sa_state_tutorial);
                break;
            case SAMainActivity.STATE_PROCESSING:
                text = getString(R.string.processing);
                break;
            case SAMainActivity.STATE_REGISTER:
                text = getString(R.string.sa_state_register);
                break;
            default:
                text = "";
                break;
        }
        // For example, code 5 gives "text (5)". NOT_SET adds nothing.
        if (code != SAMainActivity.NOT_SET) {
            text = text + " (" + code + ")";
        }
        ((TextView) root.findViewById(R.id.sa_main_text)).setText(text);
    }

    /**
     * currentType stays unchanged, so refresh() brings the state text back.
     */
    public void showProgress(int textRes) {
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.sa_main_text)).setText(textRes);
        }
    }

    public void showError(int code) {
        // Only the code is stored. A later refresh() draws the current state with " (code)"
        // appended.
        errorCode = code;
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.sa_main_text)).setText(getString(R.string.sa_dialog_result, code));
        }
    }

    /** Draws the current state again (a new code in the info state). */
    public void refresh() {
        showView(currentType, errorCode);
    }

    /** Draws the current state again in the new language. */
    public void reset() {
        showView(currentType, errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
