/*
 * A dialog-style activity that reports a choice to SAMainActivity.requestDialogResult as the
 * request code and 1 or -1. show starts it with the type, request code, result code and message as
 * extras. onCreate lays out only type 19, a network-error notice with one OK button, and finishes
 * right away for any other type. After onPause, a 1001 message is posted for one second later;
 * unless onResume removes it first, it reports -1 and closes, so a dialog left in the background
 * counts as a cancel. isShowing, message and handler are static and shared by every instance.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import java.lang.ref.WeakReference;

public class DialogActivity extends Activity implements View.OnClickListener
{
    public String  tag 		= DialogActivity.class.getSimpleName();
    /**
     * Set by show before the activity starts and again in onCreate, cleared in onDestroy.
     */
    public static boolean isShowing = false;

    public int     dlgType = -1;
    public int     reqCode = -1;

    /**
     * Overwritten by each onCreate; null when the extra is missing, in which case String.format
     * inserts the text "null".
     */
    public static  String message = "";
    public boolean resultSent = false; // 중복 전송 방지 플래그

    // 핸들러 (누수 방지 적용)
    public static DialogHandler handler = null;

    // WeakReference를 사용하여 메모리 누수 방지
    public static class DialogHandler extends Handler {
        public final WeakReference<DialogActivity> activityRef;

        public DialogHandler(DialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleDialogMessage(msg);
            }
        }
    }

    public void handleDialogMessage(Message msg) {
        // 1000 closes without reporting; 1001 is the pause timeout and reports -1 at most once,
        // guarded by resultSent, before closing.
        switch(msg.what)
        {
            case 1000 : finish();
                break;

            case 1001 :
                if(!resultSent){
                    SAMainActivity.requestDialogResult(reqCode, -1);
                    resultSent = true;
                }
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_activity);
        isShowing = true;
        resultSent = false; // 초기화

        // 핸들러 초기화
        handler = new DialogHandler(this);

        // 버튼 클릭시 결과값 반환할 리스너 등록
        findViewById(R.id.btnOnlyOne).setOnClickListener(this);
        findViewById(R.id.btnNegative).setOnClickListener(this);
        findViewById(R.id.btnPositive).setOnClickListener(this);

        Intent startIntent = getIntent();

        // Missing extras default to -1; a dlgType of -1 reaches the default case and closes the
        // dialog.
        dlgType = startIntent.getIntExtra("extra_dlgtype", -1);
        reqCode = startIntent.getIntExtra("extra_reqcode", -1);
        message = startIntent.getStringExtra("extra_resdpmsg");

        switch(dlgType)
        {
            case 19:
                findViewById(R.id.ivDialogIcon).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.ivDialogIcon)).setImageResource(R.drawable.icon_warning_pop);	// 경고 아이콘
                findViewById(R.id.tvTitle).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tvDescription)).setTextColor(
                        getResources().getColor(R.color.sa04));
                ((TextView)findViewById(R.id.tvDescription)).setText(
                        String.format(getString(R.string.COMM_NETW_ERRO_DES01), message));

                findViewById(R.id.btnOnlyOne).setVisibility(View.VISIBLE);
                findViewById(R.id.llBtns).setVisibility(View.GONE);
                ((Button)findViewById(R.id.btnOnlyOne)).setText(R.string.COMMON_BTN_OK);
                break;

            default:
                // Other types close without calling requestDialogResult, so the caller gets no
                // result for them.
                finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing  = false;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel, sent only if no result was sent yet.
        if(!resultSent){
            SAMainActivity.requestDialogResult(reqCode, -1);
            resultSent = true;
        }
        finish();
    }

    @Override
    public void finish() {
        // Every finish call in this class comes through here; zoom_exit is applied right after
        // super.finish so the closing transition uses it.
        handler.removeMessages(1000);
        super.finish();
        overridePendingTransition(R.anim.zoom_exit, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(handler != null) {
            // Cancels the pause timeout when the dialog returns within one second.
            handler.removeMessages(1001);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 백그라운드에서도 딜레이 및 핸들러 null 체크
        if(handler != null) {
            // For example, paused at 0 ms and not resumed by 1000 ms: the handler reports -1 and
            // finishes.
            handler.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        // Positive and the single OK button both report 1, and negative reports -1; any click,
        // even on an unlisted view, then finishes.
        switch(view.getId())
        {
            case R.id.btnPositive:
                SAMainActivity.requestDialogResult(reqCode, 1);
                resultSent = true;
                break;

            case R.id.btnNegative:
                SAMainActivity.requestDialogResult(reqCode, -1);
                resultSent = true;
                break;

            case R.id.btnOnlyOne: // 개수가 하나 인 버튼에 대한 OnClick 이벤트
                SAMainActivity.requestDialogResult(reqCode, 1);
                resultSent = true;
                break;
        }
        finish();
    }

    public static void show(Context context, int dlgType, int reqCode, int resCode, String msg) {

        // Set before the start so callers see the dialog as showing at once. The context must be
        // an Activity, because the cast after startActivity throws ClassCastException otherwise.
        isShowing = true;

        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dlgtype", dlgType);
        intent.putExtra("extra_rescode", resCode);
        intent.putExtra("extra_reqcode", reqCode);
        intent.putExtra("extra_resdpmsg", msg);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.zoom_enter, 0);
    }
}
