package core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elnolio.az.activity.AZMSGActivity;
import com.telsarix.v3mobileplus.R;

/**
 * Entry of the user's name and phone number, which a company's message asked for (msgapp deep
 * link); "send" hands them to the server. Back returns to the companies.
 */
public class UserInfoInsertFragment extends Fragment implements AZMSGActivity.onActionListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_az_user_info, container, false);
        final EditText nameEdit = view.findViewById(R.id.et_az_user_name);
        final EditText phoneEdit = view.findViewById(R.id.et_az_user_phone);
        view.findViewById(R.id.bt_az_user_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AZController controller = AZState.getController();
                if (controller != null) {
                    // Name and phone are sent as typed, untrimmed and possibly empty.
                    controller.sendUserInfo(nameEdit.getText().toString(), phoneEdit.getText().toString());
                }
                // The screen is left even when no controller was set; in that case the entries are
                // not sent.
                onBack();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AZMSGActivity activity = (AZMSGActivity) requireActivity();
        activity.setOnKeyBackPressedListener(this);
        // This screen takes no AZState updates, so no listener is set while it shows.
        AZState.setListener(null);
        activity.setBaseLayout();
    }

    @Override
    public void onBack() {
        ((AZMSGActivity) requireActivity()).goCompanyListFragment();
    }

    @Override
    public void onDeleteMsg(String iMessageSendSeqno) {
    }
}
