package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;

/**
 * The SmartAuth screen's partner-app banner: the offered apps' names, a close button and a "do not
 * show again" box. The screen shows and hides it through its container (the last one created).
 */
public class AdFragment extends Fragment {
    /**
     * Set in onCreate of each new instance, so a later fragment replaces an earlier one.
     */
    private static AdFragment container = null;

    private final ArrayList<AppItem> items = new ArrayList<>();
    /**
     * Kept so onCreateView can attach a listener set before the view exists; the setters also
     * attach it to a view already made.
     */
    private View.OnClickListener closeListener = null;
    private CompoundButton.OnCheckedChangeListener checkedListener = null;

    public static Fragment getContainer() {
        return container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sa_fragment_ad, parent, false);
        root.findViewById(R.id.soda_ad_close).setOnClickListener(closeListener);
        ((CheckBox) root.findViewById(R.id.sa_ad_never)).setOnCheckedChangeListener(checkedListener);
        return root;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
        if (getView() != null) {
            getView().findViewById(R.id.soda_ad_close).setOnClickListener(listener);
        }
    }

    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
        if (getView() != null) {
            ((CheckBox) getView().findViewById(R.id.sa_ad_never)).setOnCheckedChangeListener(listener);
        }
    }

    public void addItem(AppItem item) {
        items.add(item);
    }

    /** Lists the names of the items added. */
    public void refreshView() {
        // One name per line with no trailing newline; an empty list gives empty text.
        StringBuilder names = new StringBuilder();
        for (AppItem item : items) {
            if (names.length() > 0) {
                names.append('\n');
            }
            names.append(item.getName());
        }
        showText(names.toString());
    }

    public void showItem(String appName, AppItem item) {
        showText(appName);
    }

    private void showText(String text) {
        // Without a view the text is dropped, not kept for later.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.sa_ad_text)).setText(text);
        }
    }
}
