/*
 * Shows a message with an OK button and an optional cancel button in a translucent dialog without
 * a title bar, dimming what lies behind it. The constructors only store the text and listeners.
 * onCreate inflates the layout, sets the text and wires the buttons, so the view fields stay null
 * until the dialog is created.
 */
package com.dalronia.openpasscore.FIDO.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalronia.openpasscore.R;

public class CustomDialog extends Dialog {
	private TextView mMessage;
	private Button mBtnOk;    //확인버튼
	private Button mBtnCancle;    //취소버튼
	private String mContent;
	private View.OnClickListener mCancleClickListener=null;
	private View.OnClickListener mOkClickListener;

	public CustomDialog(Context context, String content,View.OnClickListener singleListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContent = content;
		this.mOkClickListener = singleListener;
	}

	public CustomDialog(Context context, String content, View.OnClickListener cancleListener, View.OnClickListener okListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mContent = content;
		this.mCancleClickListener = cancleListener;
		this.mOkClickListener = okListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new LayoutParams carrying FLAG_DIM_BEHIND with dimAmount 0.6 darkens the content
		// behind the dialog, on a scale where 0 is no dimming and 1 is fully dark.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;

		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.op_view_custom_dialog);

		mMessage = findViewById(R.id.tvMessage);
		mBtnOk = findViewById(R.id.btOk);
		mBtnCancle = findViewById(R.id.btCancel);

		//내용과 버튼 설정
		mMessage.setText(mContent);

		// With both listeners, both buttons are wired. With only the OK listener, its label
		// becomes R.string.confirm and cancel is hidden. With no OK listener, neither branch runs,
		// so both buttons stay visible with no listener set. Nothing here dismisses the dialog on
		// a click.
		if(mCancleClickListener != null && mOkClickListener != null){
			mBtnCancle.setOnClickListener(mCancleClickListener);
			mBtnOk.setOnClickListener(mOkClickListener);
		}
		else if(mOkClickListener != null && mCancleClickListener==null){
			mBtnOk.setOnClickListener(mOkClickListener);
			mBtnOk.setText(R.string.confirm);
			mBtnCancle.setVisibility(View.GONE);
		}
	}
}
