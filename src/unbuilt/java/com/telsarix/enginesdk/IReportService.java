/*
 * Declares a Binder interface with two calls and a stub that dispatches transactions to them.
 * Transaction 1 reads one optional ReportData and replies with the string from formatReport.
 * Transaction 2 reads an int type, then an optional ReportData, and replies with submitReport's
 * int. ReportData is read in nullable form: an int flag, followed by the object only when the flag
 * is non-zero, so a proxy must write that flag first.
 */
package com.telsarix.enginesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IReportService extends IInterface
{
    int submitReport(final int type, final ReportData reportData) throws RemoteException;
    
    String formatReport(final ReportData reportData) throws RemoteException;
    
    public abstract static class ParcelUtils
    {
        /**
         * readParcelable just delegates, so a zero flag yields null here as well rather than an
         * exception.
         */
        public static Object readParcelable(final Parcel parcel, final Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }
        
        public static Object readNullableParcelable(final Parcel parcel, final Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
    
    public abstract static class ReportServiceStub extends Binder implements IReportService
    {
        public ReportServiceStub() {
            super();
            this.attachInterface((IInterface)this, "com.telsarix.enginesdk.IReportServiceInterface");
        }
        
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only codes in this range must carry the descriptor token; the descriptor query
            // handled below lies outside it and is answered without one.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.telsarix.enginesdk.IReportServiceInterface");
            }
            switch (code) {
                case 1: {
                    final String formatReport = this.formatReport((ReportData) ParcelUtils.readParcelable(data, ReportData.CREATOR));
                    reply.writeNoException();
                    reply.writeString(formatReport);
                    break;
                }
                case 2: {
                    final int submitReport = this.submitReport(data.readInt(), (ReportData) ParcelUtils.readParcelable(data, ReportData.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(submitReport);
                    break;
                }
                case 1598968902: {
                    reply.writeString("com.telsarix.enginesdk.IReportServiceInterface");
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
