package com.telsarix.v3mobileplus.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Callback the partner app registers with {@link V3MobilePlusCommand#registerCallback}; the service
 * reports scan results, status codes, errors and detected malware through it (AIDL interface
 * written by hand, like {@link IV3MobileRemoteCallBack}).
 */
public interface V3MobileRemoteCallBackInternal extends IInterface {
	public void notifyScanResult(String packageName, String result) throws RemoteException;
	public void notifyPackage(String packageName) throws RemoteException;
	public void notifyCode(int resultCode) throws RemoteException;
	public void notifyError(int resultCode, String response) throws RemoteException;
	public void notifyMalwareList(List payload) throws RemoteException;
	public void notifyDetail(String packageName, int type, int state, String payload) throws RemoteException;

	/**
	 * Binder side of the callback. A caller in the same process gets this object back from
	 * asInterface, and a remote caller gets a Proxy. Both sides must share DESCRIPTOR and the
	 * transaction codes.
	 */
	public static abstract class RemoteCallBackInternalStub extends Binder implements V3MobileRemoteCallBackInternal
	{
		/**
		 * Every call is checked against this token by enforceInterface. If the name changes on one
		 * side only, every transaction fails that check.
		 */
		private static final String DESCRIPTOR = "com.telsarix.v3mobileplus.interfaces.V3MobileRemoteCallBackInternal";

		/**
		 * The codes follow the method order from FIRST_CALL_TRANSACTION. Inserting a method in the
		 * middle shifts every later code, and callers built on the old numbers break.
		 */
		static final int TRANSACTION_notifyScanResult = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_notifyPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_notifyCode = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_notifyError = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_notifyMalwareList = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_notifyDetail = IBinder.FIRST_CALL_TRANSACTION + 5;

		public RemoteCallBackInternalStub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static V3MobileRemoteCallBackInternal asInterface(IBinder obj)
		{
			// A null binder gives null, not a Proxy, so callers must check the result.
			if (obj == null) {
				return null;
			}
			// In the same process this finds the stub itself, and calls then skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof V3MobileRemoteCallBackInternal) {
				return (V3MobileRemoteCallBackInternal) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// Answers IBinder.getInterfaceDescriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_notifyScanResult:
				data.enforceInterface(DESCRIPTOR);
				this.notifyScanResult(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_notifyPackage:
				data.enforceInterface(DESCRIPTOR);
				this.notifyPackage(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_notifyCode:
				data.enforceInterface(DESCRIPTOR);
				this.notifyCode(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_notifyError: {
				data.enforceInterface(DESCRIPTOR);
				// Fields are read in the Proxy's write order: the int first, then the string.
				int resultCode = data.readInt();
				this.notifyError(resultCode, data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyMalwareList:
				data.enforceInterface(DESCRIPTOR);
				// The list elements must be types Parcel can write and this class's loader can
				// resolve.
				this.notifyMalwareList(data.readArrayList(getClass().getClassLoader()));
				reply.writeNoException();
				return true;
			case TRANSACTION_notifyDetail: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				int type = data.readInt();
				int state = data.readInt();
				this.notifyDetail(packageName, type, state, data.readString());
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder, which returns false for them.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements V3MobileRemoteCallBackInternal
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

			/**
			 * Both parcels are recycled even when transact throws, so a caller must not touch data
			 * afterwards. Flag 0 makes the call wait for the reply, and readException rethrows an
			 * exception the other side wrote.
			 */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Each request starts with the token that onTransact enforces.
			 */
			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void notifyScanResult(String packageName, String result) throws RemoteException {
				Parcel data = start();
				data.writeString(packageName);
				data.writeString(result);
				call(TRANSACTION_notifyScanResult, data);
			}

			@Override
			public void notifyPackage(String packageName) throws RemoteException {
				Parcel data = start();
				data.writeString(packageName);
				call(TRANSACTION_notifyPackage, data);
			}

			@Override
			public void notifyCode(int resultCode) throws RemoteException {
				Parcel data = start();
				data.writeInt(resultCode);
				call(TRANSACTION_notifyCode, data);
			}

			@Override
			public void notifyError(int resultCode, String response) throws RemoteException {
				Parcel data = start();
				data.writeInt(resultCode);
				data.writeString(response);
				call(TRANSACTION_notifyError, data);
			}

			@Override
			public void notifyMalwareList(List payload) throws RemoteException {
				Parcel data = start();
				data.writeList(payload);
				call(TRANSACTION_notifyMalwareList, data);
			}

			@Override
			public void notifyDetail(String packageName, int type, int state, String payload) throws RemoteException {
				Parcel data = start();
				data.writeString(packageName);
				data.writeInt(type);
				data.writeInt(state);
				data.writeString(payload);
				call(TRANSACTION_notifyDetail, data);
			}
		}
	}
}
