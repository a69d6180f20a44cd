/*
 * Holds one process-wide instance with a single error listener. callErrorListener passes its int
 * argument to that listener's onSendErrorResult or does nothing when none is registered, and a new
 * registration replaces the old one.
 */
package com.telsarix.mobilecommon.AntiVirus;

public class AVErrorListenerController {
	private static AVErrorListenerController mAVErrorListenerController = null;
	private AVErrorListener mErrorListener = null;
	
	private AVErrorListenerController() {};
	
	public static AVErrorListenerController getInstance() {
		
		if(mAVErrorListenerController == null) {
			synchronized(AVErrorListenerController.class) {
				if(mAVErrorListenerController == null)
					mAVErrorListenerController = new AVErrorListenerController();
			}
		}
		
		return mAVErrorListenerController;
	}
	
	public void registerErrorListener(AVErrorListener ob) {
		mErrorListener = ob;
	}
	
	public void unregisterErrorListener() {
		mErrorListener = null;
	}
	
	public void callErrorListener(int result) {
		if(mErrorListener != null) {
			mErrorListener.onSendErrorResult(result);
		}
	}
}
