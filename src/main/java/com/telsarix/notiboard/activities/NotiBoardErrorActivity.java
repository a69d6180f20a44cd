/*
 * Shows a full-screen error page whose icon, title, code line and description are chosen by an
 * error code string from the launching intent. onCreate raises the static isVisible flag and hands
 * the intent to showErrorContent. showErrorContent inflates the layout, fills the views for the
 * five known codes and wires the close button to this activity's onClick. onDestroy lowers the
 * flag again, so it is true while an instance is between creation and destruction.
 */
package com.telsarix.notiboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;

import com.igaworks.dfinery.internal.logging.Logger2;

/**
 * 알림장 오류를 사용자에게 알리기 위한 화면
 */
public class NotiBoardErrorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 로그 Tag: Class Name
     */
    public static final String TAG = "NotiBoardErrorActivity";

    /**
     * 에러 정보: 에러 코드 전달용 Key
     */
    public static final String EXTRA_KEY_ERROR_CODE = "error_code";

    /**
     * NotiBoardErrorActivity 표시 여부
     */
    public static boolean isVisible = false;

    /**
     * 에러 화면: 아이콘
     */
    public ImageView iconView;

    /**
     * 에러 화면: 타이틀
     */
    public TextView titleView;

    /**
     * 에러 화면: 에러 코드
     */
    public TextView codeView;

    /**
     * 에러 화면: 에러 설명
     */
    public TextView descView;

    /**
     * 에러 화면: 닫기 버튼
     */
    public Button closeButton;

    @Override
    public void onClick(View view) {
        // Any exception while handling the click is logged through Logger2 instead of propagating.
        try {
            // 닫기 버튼 클릭
            if (view.getId() == R.id.btn_noti_board_error_close) {
                finish();
            }
        } catch (Exception e) {
            logError(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is raised before super.onCreate, so it is already true while the layout is
        // being built.
        isVisible = true;
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        showErrorContent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared only here, so the flag stays true through pause and stop until the activity is
        // destroyed.
        isVisible = false;
    }

    /**
     * 전달 받은 Intent 정보를 읽어서 타이틀, 내용, 에러 코드 치환
     *
     * @param intent ErrorCode 가 포함된 intent 객체
     */
    public final void showErrorContent(Intent intent) {
        // 에러 화면 layout 설정
        setContentView(R.layout.activity_noti_board_error);

        // Without an intent no content view is filled, and only the close button is set up below.
        if (intent != null) {
            final String errorCode = intent.getStringExtra(EXTRA_KEY_ERROR_CODE);
            // A missing extra is mapped to an empty string so the string switch does not throw.
            // Like any unknown code, it matches no case and leaves the layout's default content in
            // place.
            switch (errorCode != null ? errorCode : "") {
                // Each case follows the same steps: look up the icon, title, code and description
                // views, skip any the layout lacks, and set that case's drawable and strings.
                case "100000001":
                    iconView = findViewById(R.id.icon_noti_board_error);
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.tlk_error_usim);
                    }
                    titleView = findViewById(R.id.text_noti_board_error_title);
                    if (titleView != null) {
                        titleView.setText(getString(R.string.TLK_ERRO_TXT01));
                    }
                    codeView = findViewById(R.id.text_noti_board_error_code);
                    if (codeView != null) {
                        // TLK_ERRO_TXT02 is used as a format string that receives the raw code, so
                        // every case shows the same code line pattern with its own number, for
                        // example "100000001", inserted.
                        codeView.setText(String.format(getString(R.string.TLK_ERRO_TXT02), errorCode));
                    }
                    descView = findViewById(R.id.text_noti_board_error_desc);
                    if (descView != null) {
                        descView.setText(getString(R.string.TLK_ERRO_DES01));
                    }
                    break;

                // 100000002 is the only code that uses the tlk_error_os icon and the
                // TLK_ERRO_DES02 description.
                case "100000002":
                    iconView = findViewById(R.id.icon_noti_board_error);
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.tlk_error_os);
                    }
                    titleView = findViewById(R.id.text_noti_board_error_title);
                    if (titleView != null) {
                        titleView.setText(getString(R.string.TLK_ERRO_TXT03));
                    }
                    codeView = findViewById(R.id.text_noti_board_error_code);
                    if (codeView != null) {
                        codeView.setText(String.format(getString(R.string.TLK_ERRO_TXT02), errorCode));
                    }
                    descView = findViewById(R.id.text_noti_board_error_desc);
                    if (descView != null) {
                        descView.setText(getString(R.string.TLK_ERRO_DES02));
                    }
                    break;

                // Codes 100000003 and 100000004 share the phone_1 icon and the TLK_ERRO_DES03
                // description, and differ only in their title string.
                case "100000003":
                    iconView = findViewById(R.id.icon_noti_board_error);
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.tlk_error_phone_1);
                    }
                    titleView = findViewById(R.id.text_noti_board_error_title);
                    if (titleView != null) {
                        titleView.setText(getString(R.string.TLK_ERRO_TXT04));
                    }
                    codeView = findViewById(R.id.text_noti_board_error_code);
                    if (codeView != null) {
                        codeView.setText(String.format(getString(R.string.TLK_ERRO_TXT02), errorCode));
                    }
                    descView = findViewById(R.id.text_noti_board_error_desc);
                    if (descView != null) {
                        descView.setText(getString(R.string.TLK_ERRO_DES03));
                    }
                    break;

                case "100000004":
                    iconView = findViewById(R.id.icon_noti_board_error);
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.tlk_error_phone_1);
                    }
                    titleView = findViewById(R.id.text_noti_board_error_title);
                    if (titleView != null) {
                        titleView.setText(getString(R.string.TLK_ERRO_TXT05));
                    }
                    codeView = findViewById(R.id.text_noti_board_error_code);
                    if (codeView != null) {
                        codeView.setText(String.format(getString(R.string.TLK_ERRO_TXT02), errorCode));
                    }
                    descView = findViewById(R.id.text_noti_board_error_desc);
                    if (descView != null) {
                        descView.setText(getString(R.string.TLK_ERRO_DES03));
                    }
                    break;

                // 100000005 has its own phone_2 icon, title and TLK_ERRO_DES04 description.
                case "100000005":
                    iconView = findViewById(R.id.icon_noti_board_error);
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.tlk_error_phone_2);
                    }
                    titleView = findViewById(R.id.text_noti_board_error_title);
                    if (titleView != null) {
                        titleView.setText(getString(R.string.TLK_ERRO_TXT06));
                    }
                    codeView = findViewById(R.id.text_noti_board_error_code);
                    if (codeView != null) {
                        codeView.setText(String.format(getString(R.string.TLK_ERRO_TXT02), errorCode));
                    }
                    descView = findViewById(R.id.text_noti_board_error_desc);
                    if (descView != null) {
                        descView.setText(getString(R.string.TLK_ERRO_DES04));
                    }
                    break;
            }
        }

        // 닫기 버튼 Click Listener 설정
        closeButton = findViewById(R.id.btn_noti_board_error_close);
        // The close button is wired even when no code matched, so an unknown code still leaves the
        // user a way to dismiss the screen.
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    /**
     * 로그 에러 처리
     *
     * @param tag       로그 Tag
     * @param throwable 로그 Exception
     */
    public static void logError(String tag, Throwable throwable) {
        // Static so it can be called without an instance; it forwards the tag and throwable to
        // Logger2 unchanged.
        Logger2.error(tag, throwable);
    }
}
