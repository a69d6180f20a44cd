/*
 * Defines a Binder interface with a single call, scanPaths, and a server-side stub that turns
 * incoming transactions into calls on it. Because the stub attaches itself under the descriptor
 * string, a caller in the same process gets the object itself. Remote calls pass the descriptor
 * check, have a string array read, and get back an exception-free header and the result.
 */
package com.telsarix.enginesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHunter extends IInterface {
  boolean scanPaths(String[] paths) throws RemoteException;

  abstract class HunterStub extends Binder implements IHunter {
    public HunterStub() {
      super.attachInterface(this, "com.telsarix.enginesdk.IHunter");
    }

    @Override
    public boolean onTransact(int theCode, Parcel reqParcel, Parcel resParcel, int flags) throws RemoteException {
      if (theCode >= FIRST_CALL_TRANSACTION && theCode <= LAST_CALL_TRANSACTION) {
        reqParcel.enforceInterface("com.telsarix.enginesdk.IHunter");
      }
      switch (theCode) {
        case FIRST_CALL_TRANSACTION:
          String[] pathArray = reqParcel.createStringArray();
          boolean boolReturn = this.scanPaths(pathArray);
          resParcel.writeNoException();
          // The boolean travels as an int, 1 for true and 0 for false, so a proxy must read an int
          // and compare it with zero.
          resParcel.writeInt((!boolReturn) ? 0 : 1);
          return true;
        case INTERFACE_TRANSACTION:
          resParcel.writeString("com.telsarix.enginesdk.IHunter");
          return true;
        default:
          return super.onTransact(theCode, reqParcel, resParcel, flags);
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
