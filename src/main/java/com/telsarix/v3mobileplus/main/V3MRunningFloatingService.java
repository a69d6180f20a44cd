/*
 * Shows a centered toast with a custom layout when the service is created, then stops itself after
 * 3000 ms. onCreate posts the stopService runnable to a Handler; when it runs, it resets
 * mShowState and calls stopSelf. mShowState guards the toast so it is shown only while that flag
 * is false. Binding is not supported: onBind returns null.
 */
package com.telsarix.v3mobileplus.main;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.telsarix.v3mobileplus.R;

/**
 * 실행 중 안내 토스트를 띄운 뒤 스스로 종료하는 서비스
 */
public class V3MRunningFloatingService extends Service {

	/** 서비스 종료 타이머 핸들러 **/
	private Handler mTimerHandler = null;
	
	/** 실행 안내 토스트를 이미 노출 하였을 경우에 대한 부분 **/
	private boolean mShowState = false;
	
	/**
	 * Runs on the Handler's thread when the timer expires; it clears the shown flag and then stops
	 * the service.
	 */
	private Runnable stopService = new Runnable()
	{
		@Override
		public void run()
		{
			mShowState = false;
			
			stopSelf();
		}
	};
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		mTimerHandler = new Handler();
		// The stop is scheduled before the toast is shown and fires 3000 ms after the service is
		// created.
		mTimerHandler.postDelayed(stopService, 3000);
		
		if(false == mShowState)
		{
			mShowState = true;
			
			showFloatingToast();
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	private void showFloatingToast()
	{
		View mFloatingView;
		
		Toast toast = new Toast(this);
        
		mFloatingView = LayoutInflater.from(this).inflate(R.layout.v3mplusrunlayout, null);

        toast.setView(mFloatingView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(3000);
        toast.show();
	}
}
