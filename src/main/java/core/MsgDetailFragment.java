/*
 * Shows one message's detail inside AZMSGActivity. onCreateView reads the message, fills the
 * views, starts its image downloads and wires the image and link buttons. onResume makes this
 * fragment the back and delete listener and points the delete button at the message's sequence
 * number. Both back and delete return to the message list.
 */
package core;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnolio.az.activity.AZMSGActivity;
import com.elnolio.az.network.vo.ContentsRsVo;
import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;

/**
 * One message ("contentsRsVo" argument): its subject, text (deep links made clickable), time,
 * its images in the full-screen pager and its event link. The screen's delete button deletes it.
 */
public class MsgDetailFragment extends Fragment implements AZMSGActivity.onActionListener {

    private ContentsRsVo vo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_az_msg_detail, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // API 33 adds the typed getParcelable; older versions use the untyped form.
            vo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? args.getParcelable("contentsRsVo", ContentsRsVo.class)
                    : args.<ContentsRsVo>getParcelable("contentsRsVo");
        }
        if (vo == null) {
            // A missing argument gives an empty message, so the views still build and onResume
            // still finds vo set.
            vo = new ContentsRsVo();
        }
        final AZMSGActivity activity = (AZMSGActivity) requireActivity();
        ((TextView) view.findViewById(R.id.tv_az_detail_subject)).setText(vo.getSubject());
        ((TextView) view.findViewById(R.id.tv_az_detail_time)).setText(vo.getTimeUpload());
        TextView messageView = view.findViewById(R.id.tv_az_detail_message);
        // The SPANNABLE buffer type lets spans be added after setText, and deeplinkCheck2 runs
        // right after it on the same view.
        messageView.setText(new SpannableString(vo.getSmartPhoneMessage()), TextView.BufferType.SPANNABLE);
        activity.deeplinkCheck2(messageView);

        final ArrayList<String> images = new ArrayList<String>();
        // Takes at most three images; null or empty ones are skipped, and each one kept starts
        // downloading now.
        for (String image : new String[]{vo.mmsImg1, vo.mmsImg2, vo.mmsImg3}) {
            if (image != null && !image.isEmpty()) {
                images.add(image);
                activity.eventImageDownload(image);
            }
        }
        Button imageButton = view.findViewById(R.id.bt_az_detail_images);
        imageButton.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager always opens at the first image.
                activity.showFullImageArea(true, images, 0);
            }
        });
        Button linkButton = view.findViewById(R.id.bt_az_detail_link);
        // Copied to a final local so the click listener can use it; a null or empty link hides the
        // button.
        final String link = vo.eventDmUrl;
        linkButton.setVisibility(link == null || link.isEmpty() ? View.GONE : View.VISIBLE);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadUrl(link);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AZMSGActivity activity = (AZMSGActivity) requireActivity();
        activity.setOnKeyBackPressedListener(this);
        // Clears the AZState listener; this fragment does not take content updates.
        AZState.setListener(null);
        // The delete button now targets this message's sequence number, which onDeleteMsg
        // receives.
        activity.setDeleteMsgOkBtn(vo.getIMessageSendSeqno());
        activity.setBaseLayout();
    }

    @Override
    public void onBack() {
        ((AZMSGActivity) requireActivity()).goMsgListFragment();
    }

    @Override
    public void onDeleteMsg(String iMessageSendSeqno) {
        // With no controller nothing is deleted, but the screen still goes back to the list.
        AZController controller = AZState.getController();
        if (controller != null) {
            controller.deleteContent(iMessageSendSeqno);
        }
        ((AZMSGActivity) requireActivity()).goMsgListFragment();
    }
}
