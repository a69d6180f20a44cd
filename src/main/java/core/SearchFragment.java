/*
 * Runs a server search across companies and lists the results, which arrive in the shared
 * AZState.contents. texts mirrors contents line for line, so a row position indexes both.
 * onCreateView empties contents so that earlier messages are not shown as results. The receiver
 * passes queries to the controller, and onUpdated, called because this fragment is AZState's
 * listener, rebuilds the rows.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnolio.az.activity.AZMSGActivity;
import com.elnolio.az.network.vo.ContentsRsVo;
import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search over all companies' messages: a query from the screen's search bar ("action_search"
 * broadcast) asks the server, and the matches are listed; a row opens its detail; back returns
 * to the companies.
 */
public class SearchFragment extends Fragment implements AZMSGActivity.onActionListener, AZState.Listener {

    /**
     * The ArrayAdapter holds this same list, so it is cleared and refilled, never replaced.
     */
    private final List<String> texts = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("bundle");
            String query = bundle == null ? "" : bundle.getString("search_text", "");
            AZController controller = AZState.getController();
            // An empty query or a missing controller is ignored, so the previous results stay.
            if (!query.isEmpty() && controller != null) {
                controller.search(query);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_az_search, container, false);
        ListView listView = view.findViewById(R.id.lv_az_search_result);
        adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, texts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Indexes contents directly; this holds because texts was built from contents in the
            // same order.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((AZMSGActivity) requireActivity()).goMsgDetailFragment(AZState.contents.get(position));
            }
        });
        // Clears the shared contents, which the message list also reads.
        AZState.contents.clear();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AZMSGActivity activity = (AZMSGActivity) requireActivity();
        activity.setOnKeyBackPressedListener(this);
        AZState.setListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered like the list screen's receiver: not exported from Android 13 and removed
            // again in onPause.
            activity.getApplicationContext().registerReceiver(searchReceiver, new IntentFilter("action_search"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(searchReceiver, new IntentFilter("action_search"));
        }
        activity.setBaseLayout();
        // Fills the rows from whatever contents hold, which is nothing right after onCreateView.
        onUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().getApplicationContext().unregisterReceiver(searchReceiver);
    }

    @Override
    public void onUpdated() {
        texts.clear();
        for (ContentsRsVo vo : AZState.contents) {
            // A blank company name leaves just the message; otherwise the row reads "name:
            // message", e.g. company "Shop" and message "Hi" give "Shop: Hi".
            texts.add(vo.companyName.isEmpty() ? vo.getSmartPhoneMessage() : vo.companyName + ": " + vo.getSmartPhoneMessage());
        }
        // Notifies the adapter and then hides the recent-queries area, each time the results
        // change.
        adapter.notifyDataSetChanged();
        ((AZMSGActivity) requireActivity()).setRecentQueryAreaGone();
    }

    @Override
    public void onBack() {
        ((AZMSGActivity) requireActivity()).goCompanyListFragment();
    }

    @Override
    public void onDeleteMsg(String iMessageSendSeqno) {
    }
}
