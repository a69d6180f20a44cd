/*
 * Lists the current company's messages from AZState.contents inside AZMSGActivity, filtered by the
 * search query. shown is the filtered copy that the adapter and both click listeners index, so a
 * row position always maps to the message it displays. onResume registers this fragment as the
 * back, delete and update listener and registers the search receiver; onPause unregisters the
 * receiver. onUpdated rebuilds the filter whenever the query or the contents change.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnolio.az.activity.AZMSGActivity;
import com.elnolio.az.network.vo.ContentsRsVo;
import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the open company, newest as the server sends them. The search bar of the screen
 * filters them ("action_search" broadcast; an empty query shows all again). A row opens its
 * detail; a long press offers copy, share and delete; back returns to the companies.
 */
public class MsgListFragment extends Fragment implements AZMSGActivity.onActionListener, AZState.Listener {

    private ListView listView;
    private TextView emptyView;
    /**
     * Empty matches every message.
     */
    private String query = "";
    /**
     * Changed only in onUpdated, which notifies the adapter right after.
     */
    private final List<ContentsRsVo> shown = new ArrayList<ContentsRsVo>();
    private final MsgAdapter adapter = new MsgAdapter();

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("bundle");
            // A broadcast without the bundle resets the query to empty and shows every message.
            query = bundle == null ? "" : bundle.getString("search_text", "");
            onUpdated();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_az_msg_list, container, false);
        listView = view.findViewById(R.id.lv_az_msg_list);
        emptyView = view.findViewById(R.id.tv_az_msg_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((AZMSGActivity) requireActivity()).goMsgDetailFragment(shown.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                ContentsRsVo vo = shown.get(position);
                ((AZMSGActivity) requireActivity()).showCopyandDeleteArea(vo.getIMessageSendSeqno(), vo.getSmartPhoneMessage());
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AZMSGActivity activity = (AZMSGActivity) requireActivity();
        activity.setOnKeyBackPressedListener(this);
        AZState.setListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context and, from Android 13, marked not exported so
            // that only this app's broadcasts arrive. onPause must unregister it, or the
            // application context keeps holding this fragment.
            activity.getApplicationContext().registerReceiver(searchReceiver, new IntentFilter("action_search"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(searchReceiver, new IntentFilter("action_search"));
        }
        activity.setTitleName(AZState.currentCompanyName);
        activity.setBaseLayout();
        // Shows the contents already held before contentDownload asks for new ones.
        onUpdated();
        activity.contentDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two must stay matched.
        requireActivity().getApplicationContext().unregisterReceiver(searchReceiver);
    }

    @Override
    public void onUpdated() {
        shown.clear();
        for (ContentsRsVo vo : AZState.contents) {
            // Case-sensitive substring match: the query "sale" matches "Big sale today" but not
            // "SALE".
            if (query.isEmpty() || vo.getSmartPhoneMessage().contains(query)) {
                shown.add(vo);
            }
        }
        adapter.notifyDataSetChanged();
        // The empty text shows whenever nothing is listed, including when contents are empty.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBack() {
        ((AZMSGActivity) requireActivity()).goCompanyListFragment();
    }

    @Override
    public void onDeleteMsg(String iMessageSendSeqno) {
        // Unlike the detail screen, this stays on the list after deleting.
        AZController controller = AZState.getController();
        if (controller != null) {
            controller.deleteContent(iMessageSendSeqno);
        }
    }

    private class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_az_msg, parent, false);
            }
            ContentsRsVo vo = shown.get(position);
            ((TextView) convertView.findViewById(R.id.tv_az_msg_text)).setText(vo.getSmartPhoneMessage());
            ((TextView) convertView.findViewById(R.id.tv_az_msg_time)).setText(vo.getTimeUpload());
            return convertView;
        }
    }
}
