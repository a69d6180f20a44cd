package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * The attribute field of a MobileTouch coupon as read from the applet (two bytes), kept raw and
 * carried along with the coupon in its parcel.
 */
public class MobileTouchCouponAttribute implements Parcelable {
    /**
     * May be null; dumpToLogcat then prints "null".
     */
    private byte[] m_baAttribute;

    public MobileTouchCouponAttribute(byte[] baAttribute) {
        m_baAttribute = baAttribute;
    }

    protected MobileTouchCouponAttribute(Parcel source) {
        // Reads back exactly what writeToParcel wrote; a null array written there comes back as
        // null.
        m_baAttribute = source.createByteArray();
    }

    public void dumpToLogcat() {
        LOG.info(" coupon attribute : " + (m_baAttribute == null ? "null" : BinaryUtil.toHexString(m_baAttribute)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw bytes go into the parcel; the Parcel constructor must read the same fields
        // in the same order.
        dest.writeByteArray(m_baAttribute);
    }

    public static final Parcelable.Creator<MobileTouchCouponAttribute> CREATOR =
            new Parcelable.Creator<MobileTouchCouponAttribute>() {
                @Override
                public MobileTouchCouponAttribute createFromParcel(Parcel source) {
                    return new MobileTouchCouponAttribute(source);
                }

                @Override
                public MobileTouchCouponAttribute[] newArray(int size) {
                    return new MobileTouchCouponAttribute[size];
                }
            };
}
