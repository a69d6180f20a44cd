/*
 * Keeps one process-wide instance holding a single detection listener. A new registration replaces
 * the old one, and callDetectedListener forwards to that listener or does nothing when none is
 * set.
 */
package com.telsarix.mobilecommon.AntiVirus;

public class AVDetectedListenerController {
	private static AVDetectedListenerController mAVDetectedListener = null;
	
	private AVDetectedListener mDetectedRTSListener = null;
	
	private AVDetectedListenerController() {
	};
	
	public static AVDetectedListenerController getInstance() {
		
		if(mAVDetectedListener == null) {
			// Checked again under the class lock, so threads that both saw null do not each
			// construct an instance.
			synchronized(AVDetectedListenerController.class) {
				if(mAVDetectedListener == null)
					mAVDetectedListener = new AVDetectedListenerController();
			}
		}
		
		return mAVDetectedListener;
	}
	
	/**
	 * 옵저버 등록
	 * @param ob
	 */
	public void registerDetectedListener(AVDetectedListener ob) {
		mDetectedRTSListener = ob;
	}
	
	/**
	 * 옵저버 등록 해제 
	 */
	public void unregisterDetectedListener() {
		mDetectedRTSListener = null;
	}
	
	/**   
	 * @param scanMode
	 * @param scanResult
	 */
	public void callDetectedListener(int scanMode, int scanResult) {
		if (mDetectedRTSListener != null) {
			mDetectedRTSListener.onDetected(scanMode, scanResult);
		}
	}

}
