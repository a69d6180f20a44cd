/*
 * Carries partner-supplied option flags and root-check settings across binder calls as a
 * Parcelable. The parcel has a fixed four-value header followed by zero to three optional values.
 * dateLen records the length that was read so that writeToParcel writes the same layout back. A
 * parcel that fails to decode yields a default instance and an error report instead of an
 * exception.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter;

public class OptionsElement implements Parcelable {

    public boolean threatDeletedAppsOn;
    public boolean exceptionAppsOn;

    public int rootCheckScope = 7; // 7: select default scope
    public int timeout = 0;

    /**
     * The defaults of -1, 0 and false remain whenever the parcel layout that was read leaves these
     * fields out.
     */
    public int rootCheckInterval = -1;
    public int integrationOption = 0;

    public boolean hideMalwarePopup;

    /**
     * Bytes that were available in the source parcel when it was read; it stays 0 for an instance
     * built locally, and writeToParcel then writes the full layout.
     */
    public int dateLen = 0;

    public OptionsElement() {
        // do nothing
    }

    public boolean getHideMalwarePopup() {
        return hideMalwarePopup;
    }
    public int getIntegrationOption() {
        return integrationOption;
    }
    public int getRootCheckInterval() {
        return rootCheckInterval;
    }

    public int getRootCheckScope() { return rootCheckScope; }

    public boolean getThreatDeletedAppsOn() { return threatDeletedAppsOn; }
    public boolean getExceptionAppsOn() { return exceptionAppsOn; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("threatDeletedAppsOn: ");
        sb.append(threatDeletedAppsOn);
        sb.append("\nexceptionAppsOn: ");
        sb.append(exceptionAppsOn);
        sb.append("\nrootCheckScope: ");
        sb.append(rootCheckScope);
        sb.append("\ntimeout: ");
        sb.append(timeout);
        sb.append("\nrootCheckInterval: ");
        sb.append(rootCheckInterval);
        sb.append("\nintegrationOption: ");
        sb.append(integrationOption);
        sb.append("\nhideMalwarePopup: ");
        sb.append(hideMalwarePopup);
        sb.append("\ndateLen = ");
        sb.append(dateLen);

        return sb.toString();
    }

    public static final Creator<OptionsElement> CREATOR = new Creator<OptionsElement>() {
        @Override
        public OptionsElement createFromParcel(Parcel in) {
            try {
                return new OptionsElement(in);
            } catch (Exception ex) {
                OptionsElement pOptionsElement = new OptionsElement();
                TelsarixEngineReporter m_reporter = new TelsarixEngineReporter();
                // Sends report code 10007 with the exception message, or an empty string if there
                // is none, then returns defaults so that unmarshalling never throws.
                m_reporter.sendReport(V3MPApplication.getInstance().getApplicationContext(), 10007, 2, ex.getMessage() == null ? "" : ex.getMessage());
                return pOptionsElement;
            }
        }

        @Override
        public OptionsElement[] newArray(int size) {
            return new OptionsElement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (threatDeletedAppsOn ? 1 : 0));
        out.writeByte((byte) (exceptionAppsOn ? 1 : 0));
        out.writeInt(rootCheckScope);
        out.writeInt(timeout);
        // At most one of these branches matches a given dateLen; any value that is not listed
        // writes only the four header values.
        if (dateLen == 20 || dateLen == 56) {
            out.writeInt(rootCheckInterval);
        }
        if (dateLen == 24 || dateLen == 60) {
            out.writeInt(rootCheckInterval);
            out.writeInt(integrationOption);
        }
        if (dateLen == 0 || dateLen == 28 || dateLen == 64) {
            out.writeInt(rootCheckInterval);
            out.writeInt(integrationOption);
            out.writeByte((byte) (hideMalwarePopup ? 1 : 0));
        }
    }

    public OptionsElement(Parcel in) {
        // 남은 데이터 길이로 어떤 필드까지 들어있는지 판별한다.
        dateLen = in.dataAvail();
        threatDeletedAppsOn = in.readByte() != 0;
        exceptionAppsOn = in.readByte() != 0;
        rootCheckScope = in.readInt();
        timeout = in.readInt();
        // Parcel stores each byte and int in a four-byte slot, so 20, 24 and 28 are the header's
        // 16 bytes plus one, two or three optional values; 20, for example, reads
        // rootCheckInterval alone.
        if (dateLen == 20 || dateLen == 56) {
            rootCheckInterval = in.readInt();
        }
        if (dateLen == 24 || dateLen == 60 ) {
            rootCheckInterval = in.readInt();
            integrationOption = in.readInt();
        }
        // A dateLen of 0 or any unlisted length reads only the header and keeps the defaults,
        // while the writer treats 0 as the full layout.
        if (dateLen == 28 || dateLen == 64 ) {
            rootCheckInterval = in.readInt();
            integrationOption = in.readInt();
            hideMalwarePopup = in.readByte() != 0;
        }
    }
}
