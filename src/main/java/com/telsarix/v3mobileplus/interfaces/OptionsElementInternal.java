/*
 * Carries scan options through a Parcel between processes: two threat-app flags, the root-check
 * scope and a timeout. The only constructor reads from a Parcel, so instances are built only from
 * parcelled data, and writeToParcel and that constructor must keep the same field order: two bytes
 * for the booleans, then two ints.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionsElementInternal implements Parcelable
{
    public boolean threatDeletedAppsOn;
    public boolean exceptionAppsOn;
    
    public int rootCheckScope = 7; // 7: select default scope
    /**
     * timeout has no getter; here it is only parcelled and printed.
     */
    public int timeout = 0;
    
    public boolean getThreatDeletedAppsOn() { return threatDeletedAppsOn; }
    public boolean getExceptionAppsOn() { return exceptionAppsOn; }
    public int getRootCheckScope() { return rootCheckScope; }
    // removed and uninstalled threat apps are filtered out unless deleted apps are asked for
    public boolean isFilterEnabled() { return !threatDeletedAppsOn; }
    
    @Override
    public String toString() 
    {
        // Prints all four fields, e.g. {threatDeletedAppsOn : false, exceptionAppsOn : true,
        // rootCheckScope : 7, timeout : 0}.
        StringBuilder sb = new StringBuilder();
        
        sb.append("{");
        sb.append("threatDeletedAppsOn : ");
        sb.append(threatDeletedAppsOn);
        sb.append(", exceptionAppsOn : ");
        sb.append(exceptionAppsOn);
        sb.append(", rootCheckScope : ");
        sb.append(rootCheckScope);
        sb.append(", timeout : ");
        sb.append(timeout);
        sb.append("}");
        
        return sb.toString();
    }
    
    public static final Creator<OptionsElementInternal> CREATOR = new Creator<OptionsElementInternal>() {
        @Override
        public OptionsElementInternal createFromParcel(Parcel in) {
            return new OptionsElementInternal(in);
        }
        
        @Override
        public OptionsElementInternal[] newArray(int size) {
            return new OptionsElementInternal[size];
        }
    };
    
    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Booleans go out as single bytes, 1 or 0, and the reader treats any nonzero byte as true.
        out.writeByte((byte)(threatDeletedAppsOn ? 1 : 0));
        out.writeByte((byte)(exceptionAppsOn ? 1 : 0));
        out.writeInt(rootCheckScope);
        out.writeInt(timeout);
    }
    
    /**
     * Field initializers run first and are then replaced by the parcel values, so the defaults of
     * 7 and 0 never survive this constructor.
     */
    public OptionsElementInternal(Parcel in) {
        // Reads must follow writeToParcel's order exactly; swapping two reads would put values
        // into the wrong fields.
        threatDeletedAppsOn = in.readByte() != 0;
        exceptionAppsOn = in.readByte() != 0;
        rootCheckScope = in.readInt();
        timeout = in.readInt();
    }
}
