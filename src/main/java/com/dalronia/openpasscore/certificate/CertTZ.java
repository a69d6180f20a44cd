/*
 * Runs on a worker thread to put a certificate's key under new authentication in secure hardware,
 * reached through TapInterface, and reports the outcome through a CertTZCallback. Each constructor
 * fills the fields that one group of modes reads. run() opens TapInterface, updates the popup
 * progress steps if a handler exists, and picks a branch by mode. The PIN and pattern modes and
 * the password-to-finger mode call storage.importKeyAndCert with different key types. The
 * PIN-to-finger mode calls TapInterface.changePIN and then records the certificate in the local
 * DB. Each branch closes TapInterface in a finally block.
 */
package com.dalronia.openpasscore.certificate;

import com.zenvotro.cert.ca.KSException;
import com.dalronia.openpasscore.SecureStorageWrapper;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.AuthenticationHelper;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;
import com.dalronia.openpasscore.webview.WvPopupHandler;
import com.zenvotro.cert.ca.SecureData;

public class CertTZ implements Runnable{
	private final String TAG = "CertTZ";
	public static final int MODE_IMPORT_PW_TO_PIN = 1;
	public static final int MODE_IMPORT_PW_TO_FINGER = 2;
	public static final int MODE_IMPORT_PIN_TO_FINGER = 3;
	public static final int MODE_IMPORT_PW_TO_PATTERN = 4;

	private TotalCert tCert;
	private final String mSubjectDn;  
	private String alias = null; 
	private byte[] fpub = null;
	private byte[] tkey = null;
	private byte[] pwd = null;
	private byte[] binCert = null;
	private byte[] keyid = null;
	private byte[] pin = null;
	private SecureData password;
	private final int mode;
	private final SecureStorageWrapper storage;

	private final CertTZCallback certTZCallback;
    
    public interface CertTZCallback
	{
    	public void onCertComplete( final String result );
    	public void onCertError( final String err_msg );
	}
    /**
     * Fills keyid, alias, fpub and password, which the two finger modes read; tkey, pwd, binCert
     * and pin stay null.
     */
    public CertTZ(TotalCert cert, String sAlias, byte[] sFpub, byte[] sKeyId, SecureData password, int mode, CertTZCallback certTZCallback)
    {
    	this.tCert = cert;
    	this.mSubjectDn = cert.getSubjectDn();
    	
    	// A null callback becomes a no-op one, so run() can report without null checks.
    	if( certTZCallback == null )
    		certTZCallback = getDummyCallback();
    	
    	this.certTZCallback = certTZCallback;
    	this.mode = mode;
    	this.keyid = sKeyId;
        this.alias = sAlias;
        this.fpub = sFpub;
        this.password = password;
        storage = SecureStorageWrapper.getInstance();        
    }
    
    /**
     * Fills pwd and pin, which the PIN and pattern modes read; password stays null, so the finger
     * modes cannot use an instance built here.
     */
    public CertTZ(TotalCert cert, byte[] sTkey, byte[] sPwd, byte[] sBinCert, byte[] sPin, int mode, CertTZCallback certTZCallback)
    {
    	this.tCert = cert;
    	this.mSubjectDn = cert.getSubjectDn();
    	
    	if( certTZCallback == null )
    		certTZCallback = getDummyCallback();
    	
    	this.certTZCallback = certTZCallback;
        this.tkey = sTkey;
        this.pwd = sPwd;
        this.binCert = sBinCert;
        this.pin = sPin;
        this.mode = mode;
        
        storage = SecureStorageWrapper.getInstance();        
    }
	 
    @Override
	public void run() 
    {
    	WvPopupHandler popupHandler = Global.getInstance().getWVPopupHandler();
    	if(popupHandler != null)
    		popupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_TA_OPEN);
    	
    	// On a failed open, close is still called before the error is reported, and run() returns
    	// before any import.
    	if( !TapInterface.open() ){
    		TapInterface.close();
    		certTZCallback.onCertError(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
			return;
		}

    	if(popupHandler != null)
    		popupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);

    	// Each branch treats 0 as success and any other value as failure.
    	int result = 0;
    	// Starts as an empty array so the finally blocks have something to zero even if
    	// password.getData() throws.
    	byte[] tempAuth = new byte[0];
    	
		if(mode == MODE_IMPORT_PW_TO_PIN || mode == MODE_IMPORT_PW_TO_PATTERN)
		{
			// key type 12 = PIN, 14 = pattern
			int kt = 12;
			String tag = "";
			byte[] newPin = pin;

			// Pattern mode passes tag "33" and key type 14 with the pin converted by
			// AuthenticationHelper; PIN mode passes the raw pin, key type 12 and an empty tag.
			if (this.mode == MODE_IMPORT_PW_TO_PATTERN) 
			{
				tag = String.valueOf( 33 );
				kt = 14;
				newPin = AuthenticationHelper.getInstance().convertPatternAuthValue( pin );
			}
			
			try 
			{
				result = storage.importKeyAndCert( tCert, kt, pwd, newPin, tag );
			   	LogUtil.d(TAG, "importKeyAndCert return "+storage.getLastErr());
			   	LogUtil.d(TAG, "cert.getSubjectDn : " + mSubjectDn);
			   	// Comparing the string form with "0" is the same as result == 0.
			   	if( "0".equals(result+"") ) {
			   		certTZCallback.onCertComplete("CERT IMPORT SUCCESS : " + storage.getLastErr());
			    } else {
			   		LogUtil.d(TAG, "importKeyAndCert return "+storage.getLastErr());
			   		certTZCallback.onCertError("CERT IMPORT FAILED : " + storage.getLastErr());
			    }
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				certTZCallback.onCertError("CERT IMPORT FAIL : " + storage.getLastErr());
			}
			finally
			{
				TapInterface.close();				
			}
		}
		
		
		else if(mode == MODE_IMPORT_PW_TO_FINGER)
		{
			try 
			{
				// The password bytes are held only long enough for the call and are zero-filled in
				// the finally block.
				tempAuth = password.getData();
				// key type 13 = biometric
				result = storage.importKeyAndCert( tCert, 13, tempAuth, fpub, alias );
			   	LogUtil.d(TAG, "importKeyAndCert return "+storage.getLastErr());
			   	LogUtil.d(TAG, "cert.getSubjectDn : " + mSubjectDn);
			   	if( "0".equals(result+"") )
			   		certTZCallback.onCertComplete("CERT IMPORT SUCCESS : " + TapInterface.getCertError());
			   	else
			   	{
			   		LogUtil.d(TAG, "importKeyAndCert return "+TapInterface.getCertError());
			   		certTZCallback.onCertError("CERT IMPORT FAIL : " + TapInterface.getCertError());
			   	}
			} 
			catch (Exception e) 
			{
				certTZCallback.onCertError("CERT IMPORT FAIL : " + TapInterface.getCertError());
			}
			finally
			{
				Util.memFillZero(new byte[][]{tempAuth});
				TapInterface.close();
			}
			
		}
		
		else if(mode == MODE_IMPORT_PIN_TO_FINGER)
		{
			
			try
			{
				tempAuth = password.getData();
				// A KSException becomes -2000, which sends it to the failure branch below; no
				// other exception type is caught here.
				result = TapInterface.changePIN(keyid, tempAuth, fpub);
			} 
			catch (KSException e) 
			{
				result = -2000;
				e.printStackTrace();
			}
			finally
			{
				Util.memFillZero( new byte[][]{tempAuth} );
				TapInterface.close();
			}
			

			// This check runs after TapInterface has been closed, so only the DB save and the
			// callback happen past this point.
			if( "0".equals(result+"") )
			{
				binCert = tCert.getBinSignCert();
				// A failed DB insert is only logged, and success is still reported; use history is
				// submitted only when the insert succeeds.
				if( !CertManager.saveNewCertDetailData( tCert.getSubjectDn(), 13, alias, keyid, 0, "tap" ) )
				{
					LogUtil.e(TAG, "Certificate is imported successfully but failed to insert into DB");
				}
				else
				{
					storage.saveAndSubmitUseHistory( Constant.PRODUCT_TYPE.CERT, "tap" );	
				}	
				
				// The message includes keyid.length, so keyid must be non-null on this path.
				certTZCallback.onCertComplete("CERT IMPORT SUCCESS : " + TapInterface.getCertError() + ", keyidlen = " + keyid.length);
			}
			else
			{
		   		LogUtil.d(TAG, "changePIN return " + TapInterface.getCertError() + ", FAIL : TA Error : "+TapInterface.getCertNativeErr());
		   		certTZCallback.onCertError("CERT IMPORT FAIL : " + TapInterface.getCertError());		   		
			}
									
		}
    }
    

	/**
	 * Both methods do nothing, so results are discarded when no callback was given.
	 */
	private CertTZCallback getDummyCallback() {
		return new CertTZCallback() {
			
			public void onCertError(final String err_msg) 
			{
				return;
			}
			
			public void onCertComplete(final String result ) 
			{
				return;
			}
		};
	}
}
