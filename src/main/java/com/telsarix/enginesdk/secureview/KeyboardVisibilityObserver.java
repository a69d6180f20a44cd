/*
 * Detects the soft keyboard appearing or disappearing by comparing the visible window frame height
 * on each global layout pass and reporting changes through the abstract callback. detach removes
 * the listener created by the most recent attach.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

public abstract class KeyboardVisibilityObserver {

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	public void attach(final Activity activity) {
	    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	        public final Rect rect = new Rect();
	        private int     lastHeight;

	        {
	        	// Is 0 when the decor view has not been laid out yet; the first layout pass then
	        	// only records a height.
	        	lastHeight = activity.getWindow().getDecorView().getHeight();
	        }
	        
	        @Override
	        public void onGlobalLayout() {
	            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	            int height = rect.height();
	            
	            if (lastHeight == 0) {
	                lastHeight = height;
	                return;
	            }
	            
	            // The threshold is 150 pixels: a drop from 2000 to 1200 reports shown, a rise from
	            // 1200 to 2000 reports hidden, and changes of 150 or less only update the stored
	            // height.
	            if (lastHeight > height + 150) {
	                // Keyboard shown
	                onKeyboardVisibilityChanged(true);
	            } else if (lastHeight + 150 < height) {
	                // Keyboard hidden
	                onKeyboardVisibilityChanged(false);
	            }
	            
	            lastHeight = height;
	        }
	    };
	    
	    activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public void detach(Activity activity) {
		activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}
	
	public abstract void onKeyboardVisibilityChanged(boolean keyboardVisible);

}
