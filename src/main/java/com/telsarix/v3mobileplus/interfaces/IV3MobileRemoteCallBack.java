/*
 * Defines a one-method Binder callback that carries a single int command between processes. Stub
 * is the receiving side: a subclass implements remoteCallbackCommand, and onTransact unpacks
 * incoming calls into it. Proxy is the sending side: it writes the token and the int, then fires a
 * one-way transaction, so callers never wait for a result.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IV3MobileRemoteCallBack extends IInterface{
	public void remoteCallbackCommand(int aCommand) throws RemoteException;
	
	
	
	public static abstract class Stub extends Binder implements IV3MobileRemoteCallBack
	{
		 /**
		  * Interface token written by Proxy and checked by onTransact. Both sides must use the
		  * same string, and asInterface uses it to find a local object.
		  */
		 private static final String DESCRIPTOR = "com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack";
		 
	     /** Construct the stub and attach it to the interface. */
		 public Stub()
		 {
		        this.attachInterface(this, DESCRIPTOR);
		 }

		 /**
		  * Cast an IBinder object into an IV3MobileRemoteCallBack interface,
		  * generating a proxy if needed.
		  */
		 public static IV3MobileRemoteCallBack asInterface(IBinder obj)
		 {
		        if ((obj==null)) {
		            return null;
		        }
		        // A non-null result means the binder lives in this process, so it is used directly
		        // with no parceling. Otherwise the remote binder is wrapped in a Proxy.
		        IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
		        if (((iin!=null)&&(iin instanceof IV3MobileRemoteCallBack))) {
		            return ((IV3MobileRemoteCallBack)iin);
		        }
		        return new Proxy(obj);
		}
		 
	    @Override
	    public android.os.IBinder asBinder()
	    {
	            return this;
	    }
		
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	    {
	        switch (code)
	        {
	            case INTERFACE_TRANSACTION:
	            {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            case TRANSACTION_remoteCallbackCommand:
	            {
	                // Reads must mirror Proxy's writes in order: token first, then the int. No
	                // reply is written because the call arrives one-way.
	                data.enforceInterface(DESCRIPTOR);
	                int aCommand = data.readInt();
	                this.remoteCallbackCommand(aCommand);
	                return true;
	            }
	        }
	        return super.onTransact(code, data, reply, flags);
	    }
	    
	    
	    static final int TRANSACTION_remoteCallbackCommand = IBinder.FIRST_CALL_TRANSACTION;
	    
	    private static class Proxy implements IV3MobileRemoteCallBack
	    {
	        private IBinder mRemote;
	        
	        Proxy(IBinder remote)
	        {
	            mRemote = remote;
	        }
	        
	        @Override
	        public IBinder asBinder()
	        {
	              return mRemote;
	        }
	        
	        public String getInterfaceDescriptor()
	        {
	              return DESCRIPTOR;
	        }
	        
	        
	        @Override
	        public void remoteCallbackCommand(int aCommand) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeInt(aCommand);
	                // FLAG_ONEWAY with a null reply returns once the call is queued, and
	                // exceptions in the remote implementation are not delivered back.
	                mRemote.transact(Stub.TRANSACTION_remoteCallbackCommand, _data, null, FLAG_ONEWAY);
	            }
	            finally {
	                // Done in finally so the pooled parcel is returned even when transact throws.
	                _data.recycle();
	            }
	        }
	    }
	}
	
	
	
}
