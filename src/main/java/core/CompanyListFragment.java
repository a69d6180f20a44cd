package core;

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
import com.telsarix.v3mobileplus.R;

/**
 * First screen of the message box: the companies that sent notices, each with its newest
 * message and count. A row opens that company's messages; back closes the message box.
 */
public class CompanyListFragment extends Fragment implements AZMSGActivity.onActionListener, AZState.Listener {

    private ListView listView;
    private TextView emptyView;
    private final CompanyAdapter adapter = new CompanyAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_az_company_list, container, false);
        listView = view.findViewById(R.id.lv_az_company_list);
        emptyView = view.findViewById(R.id.tv_az_company_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes AZState.companies directly, the same list the adapter draws
                // from.
                AZState.Company company = AZState.companies.get(position);
                // MsgListFragment reads these for its title and for contentDownload, so they are
                // set before navigating.
                AZState.currentCompanyId = company.id;
                AZState.currentCompanyName = company.name;
                AZMSGActivity activity = (AZMSGActivity) requireActivity();
                // The row's count shows at once; contentDownload replaces it with the number of
                // messages it loads.
                activity.setCurrentCompanyContentCount(String.valueOf(company.count));
                activity.goMsgListFragment();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AZMSGActivity activity = (AZMSGActivity) requireActivity();
        // The resumed screen takes the back key and the update listener from the screen before it.
        activity.setOnKeyBackPressedListener(this);
        AZState.setListener(this);
        activity.setTitleName(getString(R.string.az_title));
        activity.setBaseLayout();
        // This redraws from the current state, since changes made while another screen was
        // listening were not delivered here.
        onUpdated();
    }

    @Override
    public void onUpdated() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(AZState.companies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBack() {
        ((AZMSGActivity) requireActivity()).finishActivity();
    }

    @Override
    public void onDeleteMsg(String iMessageSendSeqno) {
    }

    private class CompanyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return AZState.companies.size();
        }

        @Override
        public Object getItem(int position) {
            return AZState.companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; every field is set again, so no old text stays behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_az_company, parent, false);
            }
            AZState.Company company = AZState.companies.get(position);
            ((TextView) convertView.findViewById(R.id.tv_az_company_name)).setText(company.name);
            ((TextView) convertView.findViewById(R.id.tv_az_company_count)).setText(String.valueOf(company.count));
            ((TextView) convertView.findViewById(R.id.tv_az_company_last)).setText(company.lastMessage);
            ((TextView) convertView.findViewById(R.id.tv_az_company_time)).setText(company.lastTime);
            return convertView;
        }
    }
}
