/*
 * Builds a floating alert about a detected spoofed call and places it above other apps through
 * WindowManager. The constructor inflates the overlay once, wires both text buttons to onClick and
 * stamps the overlay with the current day. bindData then fills in the caller details, show
 * attaches the overlay, and either button detaches it again. isShowing tracks whether the overlay
 * is attached; the class extends View, but the inflated overlayView is what actually gets added.
 */
package com.igaworks.dfinery.internal.spoofing;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.spoofing.SpoofingDetailActivity;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;

public class SpoofingDetectView extends View implements View.OnClickListener {
    public Context context;
    public SpoofingManager spoofingManager;
    public WindowManager windowManager;
    public View overlayView = null;
    public boolean isShowing = false;
    public SpoofingDetectView(Context context) {
        super(context);
        this.context = context;
        spoofingManager = SpoofingManager.getInstance();

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initView();
    }

    /**
     * Adds the same overlayView on every call, so call it only while isShowing is false. On
     * Android O and later, an overlay of this type needs the draw-over-other-apps permission.
     */
    public void show() {
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP | Gravity.CENTER;

        windowManager.addView(overlayView, params);

        isShowing = true;
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        overlayView = inflater.inflate(R.layout.layout_spoofing_detect_view, null);
        TextView exit_dialog = overlayView.findViewById(R.id.exit_dialog);
        exit_dialog.setOnClickListener(this);
        TextView detail_dialog = overlayView.findViewById(R.id.detail_dialog);
        detail_dialog.setOnClickListener(this);
        TextView detect_time = overlayView.findViewById(R.id.spoofing_detect_time);

        // Taken at construction, so an instance kept past midnight shows the day it was built, not
        // the day it is shown.
        String mNowDay = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        detect_time.setText(String.format(context.getString(R.string.CALNUM_LIST_DES03), mNowDay));
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void bindData(String displayId, String connectId, int type) {
        TextView text_display_id = overlayView.findViewById(R.id.display_id);
        ImageView spoof_icon = overlayView.findViewById(R.id.spoof_icon);

        // Type 100 shows the receive icon with the raw displayId inside a formatted string. Any
        // other type shows the send icon and the contact name that SpoofingManager resolves for
        // displayId.
        if (type == 100) {
            spoof_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_call_rsv));
            text_display_id.setText(String.format(context.getString(R.string.CALNUM_LIST_DES_TXT07), displayId));
        } else {
            spoof_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_call_send));
            text_display_id.setText(spoofingManager.findContactName(context, displayId));
        }

        TextView connected_id = overlayView.findViewById(R.id.connected_id);
        connected_id.setText(String.format(context.getString(R.string.CALNUM_LIST_DES_TXT02), spoofingManager.findContactName(context, connectId)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.exit_dialog) {
            windowManager.removeViewImmediate(overlayView);
            isShowing = false;
        } else if (id == R.id.detail_dialog) {
            windowManager.removeViewImmediate(overlayView);
            isShowing = false;
            Intent intent = new Intent(context, SpoofingDetailActivity.class);
            // NEW_TASK is required because the context here may not be an Activity, and Android
            // requires this flag to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
