package common;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.smartauth.ClockProgress;

/**
 * The SmartAuth registration view of a push: whose request it is (id, name, phone, site), the time
 * it allows on the countdown clock, the verification image, and the key pad and cancel button that
 * its host handles.
 */
public class DataFragment extends Fragment {
    public interface Listener {
        void onDataUpdated(int arg1);
    }

    /**
     * The sixteen keys 0 to f and the cancel button all report to the same host.
     */
    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_a, R.id.btn_b,
            R.id.btn_c, R.id.btn_d, R.id.btn_e, R.id.btn_f, R.id.cancel_push};

    private View.OnClickListener host = null;
    private Listener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sa_fragment_data, parent, false);
        for (int id : KEYS) {
            // The host may still be null here. setHost() attaches it to these views later.
            root.findViewById(id).setOnClickListener(host);
        }
        return root;
    }

    public void setHost(View.OnClickListener host) {
        this.host = host;
        // With no view, only the field is set, and onCreateView() applies it when the view is
        // built.
        if (getView() != null) {
            for (int id : KEYS) {
                getView().findViewById(id).setOnClickListener(host);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showRegisterInfo(String id, String name, String phone, String authUrl, int timeLimit) {
        View root = getView();
        // A call made while there is no view is dropped, not replayed later.
        if (root == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.sa_reg_id)).setText(id);
        ((TextView) root.findViewById(R.id.sa_reg_name)).setText(name);
        ((TextView) root.findViewById(R.id.sa_reg_phone)).setText(phone);
        ((TextView) root.findViewById(R.id.sa_reg_url)).setText(authUrl);
        ClockProgress clock = root.findViewById(R.id.sa_reg_clock);
        // The max is set before the current value, so the clock restarts at 0 of the new limit.
        clock.setMax(timeLimit);
        clock.setCurrent(0);
    }

    public void showImage(byte[] imageData) {
        // decodeByteArray returns null for data it cannot decode, which leaves the image empty. A
        // null array throws.
        if (getView() != null) {
            ((ImageView) getView().findViewById(R.id.sa_reg_image))
                    .setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
        }
    }

    /** A key was sent: the image it answered is taken away. */
    public void clearInput() {
        if (getView() != null) {
            ((ImageView) getView().findViewById(R.id.sa_reg_image)).setImageDrawable(null);
        }
    }

    /** A new request: nothing of the last one stays. */
    public void resetInput() {
        // The image goes first, then the four request fields are emptied.
        clearInput();
        if (getView() != null) {
            for (int id : new int[] {R.id.sa_reg_id, R.id.sa_reg_name, R.id.sa_reg_phone, R.id.sa_reg_url}) {
                ((TextView) getView().findViewById(id)).setText("");
            }
        }
    }
}
