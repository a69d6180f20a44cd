package com.telsarix.v3mobileplus.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Command interface a partner app uses on the bound {@link InternalAppInterfaceService} (AIDL
 * interface written by hand, like {@link IV3MobileRemoteCallBack}).
 */
public interface V3MobilePlusCommand extends IInterface {
	public void activateV3MobilePlus() throws RemoteException;
	public int checkRootCheckerPermission(String service_id) throws RemoteException;
	public boolean isThreatAppUsable(String service_id) throws RemoteException;
	public void startRootCheckScan(String author, int scope) throws RemoteException;
	public int requestThreatAppScanPermission() throws RemoteException;
	public int checkThreatAppScanPermission() throws RemoteException;
	public void startThreatAppScan(String service_id, int scan_option) throws RemoteException;
	public void startThreatAppScanWithInfo(String service_id, int scan_option) throws RemoteException;
	public String doTask(String clientAuthKey, int taskId, String packageName, String extra) throws RemoteException;
	public String doTaskWithVersion(String clientAuthKey, int taskId, String packageName, String extra, String trackingVer) throws RemoteException;
	public boolean registerCallback(V3MobileRemoteCallBackInternal pCallbackInternal) throws RemoteException;
	public boolean unregisterCallback(V3MobileRemoteCallBackInternal pCallbackInternal) throws RemoteException;
	public void setConfig(Bundle pConfig) throws RemoteException;
	public void setRootCheckScope(int pScope) throws RemoteException;
	public int requestRootCheckerPermission(String service_id) throws RemoteException;

	/**
	 * Service side: implement the fifteen methods. onTransact reads each call's arguments in the
	 * order the Proxy writes them.
	 */
	public static abstract class V3MobilePlusCommandStub extends Binder implements V3MobilePlusCommand
	{
		/**
		 * Every Proxy call writes this as the interface token and enforceInterface checks it, so
		 * both apps must use exactly this string.
		 */
		private static final String DESCRIPTOR = "com.telsarix.v3mobileplus.interfaces.V3MobilePlusCommand";

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION (1): activateV3MobilePlus is 1 and
		 * requestRootCheckerPermission is 15. Both sides must agree on these numbers, so never
		 * renumber. Add new ones after +14 and widen the range check in onTransact.
		 */
		static final int TRANSACTION_activateV3MobilePlus = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_checkRootCheckerPermission = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isThreatAppUsable = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startRootCheckScan = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_requestThreatAppScanPermission = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_checkThreatAppScanPermission = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_startThreatAppScan = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_startThreatAppScanWithInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_doTask = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_doTaskWithVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_setConfig = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_setRootCheckScope = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_requestRootCheckerPermission = IBinder.FIRST_CALL_TRANSACTION + 14;

		public V3MobilePlusCommandStub()
		{
			// Lets queryLocalInterface return this object, so asInterface in the same process
			// skips the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static V3MobilePlusCommand asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process this returns the stub itself, so calls are plain Java calls with
			// no parceling. From another process it returns a Proxy around the binder.
			if (iin != null && iin instanceof V3MobilePlusCommand) {
				return (V3MobilePlusCommand) iin;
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
			// Answers the descriptor query before the token check, since this transaction carries
			// no token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Other codes go to Binder's own handling. The check relies on the codes being
			// consecutive.
			if (code < TRANSACTION_activateV3MobilePlus || code > TRANSACTION_requestRootCheckerPermission) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the caller wrote a different descriptor, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch (code)
			{
			case TRANSACTION_activateV3MobilePlus:
				this.activateV3MobilePlus();
				// The exception header comes before any result. Proxy.call reads it with
				// readException before reading the value.
				reply.writeNoException();
				break;
			case TRANSACTION_checkRootCheckerPermission: {
				int result = this.checkRootCheckerPermission(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_isThreatAppUsable: {
				boolean result = this.isThreatAppUsable(data.readString());
				reply.writeNoException();
				// Booleans travel as int 1 or 0, and the Proxy takes any nonzero value as true.
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_startRootCheckScan: {
				// Reads are positional: author, then scope, exactly as Proxy.startRootCheckScan
				// writes them.
				String author = data.readString();
				this.startRootCheckScan(author, data.readInt());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_requestThreatAppScanPermission: {
				int result = this.requestThreatAppScanPermission();
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_checkThreatAppScanPermission: {
				int result = this.checkThreatAppScanPermission();
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_startThreatAppScan: {
				String serviceId = data.readString();
				this.startThreatAppScan(serviceId, data.readInt());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_startThreatAppScanWithInfo: {
				String serviceId = data.readString();
				this.startThreatAppScanWithInfo(serviceId, data.readInt());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_doTask: {
				String authKey = data.readString();
				int taskId = data.readInt();
				String packageName = data.readString();
				String result = this.doTask(authKey, taskId, packageName, data.readString());
				reply.writeNoException();
				reply.writeString(result);
				break;
			}
			case TRANSACTION_doTaskWithVersion: {
				String authKey = data.readString();
				int taskId = data.readInt();
				String packageName = data.readString();
				String extra = data.readString();
				String result = this.doTaskWithVersion(authKey, taskId, packageName, extra, data.readString());
				reply.writeNoException();
				reply.writeString(result);
				break;
			}
			case TRANSACTION_registerCallback: {
				// The callback arrives as a binder. In the same process it is the local object,
				// otherwise a proxy to the partner's callback. A null binder gives null.
				boolean result = this.registerCallback(V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_unregisterCallback: {
				boolean result = this.unregisterCallback(V3MobileRemoteCallBackInternal.RemoteCallBackInternalStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_setConfig:
				// Read with this class's loader so Parcelables in the bundle resolve to classes of
				// this app.
				this.setConfig(data.readBundle(getClass().getClassLoader()));
				reply.writeNoException();
				break;
			case TRANSACTION_setRootCheckScope:
				this.setRootCheckScope(data.readInt());
				reply.writeNoException();
				break;
			case TRANSACTION_requestRootCheckerPermission: {
				int result = this.requestRootCheckerPermission(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			}
			// True tells Binder the call was handled.
			return true;
		}

		private static class Proxy implements V3MobilePlusCommand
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

			private Parcel start() {
				// Every request starts with the token that onTransact checks with
				// enforceInterface.
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/** Sends the call and returns the reply positioned after the exception header; the caller recycles it. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 makes a two-way call, so this thread blocks until the service
					// replies.
					mRemote.transact(code, data, reply, 0);
					// Rethrows here an exception the service wrote into the reply, such as a
					// SecurityException from enforceInterface.
					reply.readException();
				} catch (RemoteException | RuntimeException e) {
					// On failure the reply is recycled here, since the caller never receives it.
					reply.recycle();
					throw e;
				} finally {
					// data is recycled whether or not the call succeeds, so callers must not use
					// it after passing it in.
					data.recycle();
				}
				return reply;
			}

			private void callVoid(int code, Parcel data) throws RemoteException {
				call(code, data).recycle();
			}

			private int callInt(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			private String callString(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void activateV3MobilePlus() throws RemoteException {
				callVoid(TRANSACTION_activateV3MobilePlus, start());
			}

			@Override
			public int checkRootCheckerPermission(String service_id) throws RemoteException {
				Parcel data = start();
				data.writeString(service_id);
				return callInt(TRANSACTION_checkRootCheckerPermission, data);
			}

			@Override
			public boolean isThreatAppUsable(String service_id) throws RemoteException {
				Parcel data = start();
				data.writeString(service_id);
				return callInt(TRANSACTION_isThreatAppUsable, data) != 0;
			}

			@Override
			public void startRootCheckScan(String author, int scope) throws RemoteException {
				Parcel data = start();
				data.writeString(author);
				data.writeInt(scope);
				callVoid(TRANSACTION_startRootCheckScan, data);
			}

			@Override
			public int requestThreatAppScanPermission() throws RemoteException {
				return callInt(TRANSACTION_requestThreatAppScanPermission, start());
			}

			@Override
			public int checkThreatAppScanPermission() throws RemoteException {
				return callInt(TRANSACTION_checkThreatAppScanPermission, start());
			}

			@Override
			public void startThreatAppScan(String service_id, int scan_option) throws RemoteException {
				Parcel data = start();
				data.writeString(service_id);
				data.writeInt(scan_option);
				callVoid(TRANSACTION_startThreatAppScan, data);
			}

			@Override
			public void startThreatAppScanWithInfo(String service_id, int scan_option) throws RemoteException {
				Parcel data = start();
				data.writeString(service_id);
				data.writeInt(scan_option);
				callVoid(TRANSACTION_startThreatAppScanWithInfo, data);
			}

			@Override
			public String doTask(String clientAuthKey, int taskId, String packageName, String extra) throws RemoteException {
				Parcel data = start();
				data.writeString(clientAuthKey);
				data.writeInt(taskId);
				data.writeString(packageName);
				data.writeString(extra);
				return callString(TRANSACTION_doTask, data);
			}

			@Override
			public String doTaskWithVersion(String clientAuthKey, int taskId, String packageName, String extra, String trackingVer) throws RemoteException {
				Parcel data = start();
				data.writeString(clientAuthKey);
				data.writeInt(taskId);
				data.writeString(packageName);
				data.writeString(extra);
				data.writeString(trackingVer);
				return callString(TRANSACTION_doTaskWithVersion, data);
			}

			@Override
			public boolean registerCallback(V3MobileRemoteCallBackInternal pCallbackInternal) throws RemoteException {
				Parcel data = start();
				// A null callback goes out as a null binder.
				data.writeStrongBinder(pCallbackInternal != null ? pCallbackInternal.asBinder() : null);
				return callInt(TRANSACTION_registerCallback, data) != 0;
			}

			@Override
			public boolean unregisterCallback(V3MobileRemoteCallBackInternal pCallbackInternal) throws RemoteException {
				Parcel data = start();
				data.writeStrongBinder(pCallbackInternal != null ? pCallbackInternal.asBinder() : null);
				return callInt(TRANSACTION_unregisterCallback, data) != 0;
			}

			@Override
			public void setConfig(Bundle pConfig) throws RemoteException {
				Parcel data = start();
				data.writeBundle(pConfig);
				callVoid(TRANSACTION_setConfig, data);
			}

			@Override
			public void setRootCheckScope(int pScope) throws RemoteException {
				Parcel data = start();
				data.writeInt(pScope);
				callVoid(TRANSACTION_setRootCheckScope, data);
			}

			@Override
			public int requestRootCheckerPermission(String service_id) throws RemoteException {
				Parcel data = start();
				data.writeString(service_id);
				return callInt(TRANSACTION_requestRootCheckerPermission, data);
			}
		}
	}
}
