/*
 * An unbound service that runs the firewall on a background policy thread. The start operation
 * launches a daemon thread that loops while mDoFW is true: it reloads the whitelists whenever
 * mLoadRule is set, runs one engine pass, and then sleeps 500 ms. Once the loop ends, it unloads
 * the whitelists and the engine. mDoFW and mLoadRule are plain fields written on the service
 * thread and read on the policy thread. The stop operation is rejected; stopping happens through
 * onDestroy.
 */
package com.telsarix.mobilecommon.Firewall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;

public class FirewallService extends Service
{
	boolean							mDoFW				=	false;
	boolean							mLoadRule			=	false;
	boolean							mIsAleadyStarted 	= 	false;
	
	FWEngInterface					mFWEngInterface		= 	null;
	String[]						mWhiteListsPath 	= 	null;
	PolicyThread					mPolicyThread 		= 	null;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		mFWEngInterface	= new FWEngInterface(this);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		stopFirewall();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		
		if(intent != null) {

			// An intent without the extra falls back to OP_UNKNOWN, which handleCommand rejects
			// with an AssertionError.
			int op = intent.getIntExtra(FirewallCommon.OP, FirewallCommon.OP_UNKNOWN);	

			handleCommand(op);
		}
		
		// The system does not recreate the service after killing its process, so the firewall
		// stays off until another start command arrives.
		return START_NOT_STICKY;
	}


	private String[] getWhiteListPaths()
	{
		String [] WhiteLists 		= {FirewallCommon.PREDEFINED_WL, FirewallCommon.USER_DEFINED_WL};
		String [] WhiteListsPath 	= new String[2];
		Context context 			= getApplicationContext();
		
		for(int i=0; i < WhiteLists.length; i++) {
			// Each path is the app data directory plus "/files/" plus the file name, in the order
			// predefined list, then user-defined list.
			WhiteListsPath[i] = InternalManager.getAppDataDir(context) + "/files/" + WhiteLists[i];
			if(WhiteListsPath[i] == null) {
				WhiteListsPath = null;
				break;
			}
		}
		
		return WhiteListsPath;
	}
	
	
    private void startFirewall() 
    {
    	// Set before the started check, so a start that arrives while the thread is running just
    	// keeps the loop alive.
    	mDoFW = true;
    	
        // A second start while the thread is running does not create another thread.
        if(mIsAleadyStarted == false) {
        	mWhiteListsPath = getWhiteListPaths();
        	
        	if(mWhiteListsPath != null) {
        		// Forces the whitelists to load on the thread's first pass.
        		mLoadRule			= 	true;
            	mIsAleadyStarted	= 	true;
        		mPolicyThread 		= 	new PolicyThread(this);
        		mPolicyThread.setName(FirewallCommon.THREAD_NAME);		 // setDaemon() 를 통해 백그라운드 Thread설정 
            	mPolicyThread.setDaemon(true);
            	mPolicyThread.start();      	
        	}
        }
    }
    
    
    private void stopFirewall() 
    {
    	// The loop sees the cleared flag only after its current pass and sleep. The join waits at
    	// most 1000 ms, so the thread may still be unloading after this method returns.
    	mDoFW = false;
    	
    	if(mPolicyThread != null) {
    		
    		try {
    			mPolicyThread.join(FirewallCommon.MilliSecond * 1000);
    		} catch (Exception e) {}
    	}
    	
    	mIsAleadyStarted = false;
    }

    
    private void handleCommand(int operation) throws AssertionError
    {
        switch(operation) {
            case (FirewallCommon.OP_START_SERVICE)	:   startFirewall();
                                                     	break;
            
            // Stopping is done with stopService, which reaches stopFirewall through onDestroy.
            case (FirewallCommon.OP_STOP_SERVICE)		:   throw new AssertionError("Deprecated Command : " + Integer.toString(operation));
            
            // The thread reloads the lists within about one SLEEP_TIME.
            case (FirewallCommon.OP_RELOAD_RULE)		:   mLoadRule = true;
                                                     	break;

            default								:   throw new AssertionError("Unknown Command : " + Integer.toString(operation));
        }
    }


    class PolicyThread extends Thread
	{
    	FirewallService mParent;
	                
	    public PolicyThread(FirewallService parent) 
	    {
	        mParent = parent;
	    }
	    
	    @Override
	    public void run()
	    {
	    	while(mParent.mDoFW == true) {

	    		if(mParent.mLoadRule == true) {
	    			// The load result is ignored, and the flag is cleared even if the load failed.
	    			mParent.mFWEngInterface.LoadWhitelists(mParent.mWhiteListsPath);
	    			mParent.mLoadRule = false;
	    		}

	    		mParent.mFWEngInterface.DoIt();
	    		
	    		try {
	    			Thread.sleep(FirewallCommon.SLEEP_TIME);
	    		} catch(Exception e) {
	    			
	    		}
	    		
	    	}
	    	
	    	// Runs only after mDoFW goes false, releasing the whitelists and then the engine.
	    	mParent.mFWEngInterface.UnloadWhitelists();
	    }
	}
    
}
