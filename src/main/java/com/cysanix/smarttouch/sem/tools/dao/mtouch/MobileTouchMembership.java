/*
 * Holds one membership record and builds it from a fixed-layout byte record.
 * getParsingMembershipObject reads two ID bytes and keeps the next 20 bytes raw. It also unpacks
 * those 20 bytes into text and splits the text on the letter d into a member number and a tail
 * that holds a yyMM expiry and a three-character CVC. The status and name bytes are read only when
 * that split gives exactly two parts. Parcel support follows the coupon class, writing
 * Long.MIN_VALUE when the expiry date is null, and dumpToLogcat masks the number and CVC before
 * logging.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Smart Touch Membership 정보를 가지고 있는 클래스.
 */
public class MobileTouchMembership implements Parcelable {

    protected byte            m_byPartnerID;     // 파트너 아이디
    protected byte            m_byAffiliateID;   // Affiliate 아이디
    
    /**
     * Fixed at 20 bytes; setTrack2Data copies into it and readFromParcel3 fills it in place, so
     * its length never changes.
     */
    protected byte[]      m_baTrack2Data = new byte[20];         // TRACK2 DATA

    protected byte        m_byMemStatus;             // 멤버십 상태                            
    protected String      m_strMemName;                // 멤버십 이름
    
    protected String      m_strMemNumber;            // Member Number
    /**
     * Only year and month are parsed, so the value is the first day of that month at midnight in
     * the default time zone, or null when the expiry text does not parse.
     */
    protected Date          m_oExpireDate;             // Expiration Date(yy|mm 형식)
    protected String      m_strMemCVC;               // CVC 정보
    
    public MobileTouchMembership() {
    }
    
    /**
     * Constructor
     * @param source 소스
     */
    public MobileTouchMembership(Parcel source) {
        // Reads every field back in the order writeToParcel wrote them; CREATOR calls this
        // constructor to rebuild a membership.
        readFromParcel3(source);
    }

    /**
     * Get Membership object that parsing form baMembershipData[byte stream].
     * 
     * @param    baMembershipData - Membership Information(byte stream)
     * @return    MobileTouchMembership object
     */
    public static MobileTouchMembership getParsingMembershipObject(byte[] baMembershipData) {
        LOG.info(">> getParsingMembershipObject()");
        LOG.info("++ baMembershipData length : [%s]", (baMembershipData == null) ? 0 : baMembershipData.length);
        int                 index;   // 읽기위치 Index
        MobileTouchMembership oReturnMembership;
        
        oReturnMembership = new MobileTouchMembership();
        
        // Any exception, such as a record shorter than needed or a second token under seven
        // characters, is logged and the method returns null.
        try {
            // '0xFF' == Unused data
            if ( (baMembershipData == null) || (baMembershipData.length == 0) || (baMembershipData[0] == (byte)0xFF) ) {
                throw new Exception("##### invaild baMembershipData #####");
            }
            
            index = 0;
        
            // Get 'Partner ID'
            oReturnMembership.setPartnerID(baMembershipData[index]); index++;

            // Get 'Affiliate ID'
            oReturnMembership.setAffiliateID(baMembershipData[index]); index++;
        
            // Bytes 2-21 are stored raw and also unpacked into a 40-byte buffer that is read as
            // text for the split below.
            byte baTempTrack2Data[] = new byte[20];
            System.arraycopy(baMembershipData, index, baTempTrack2Data, 0, 20);
            oReturnMembership.setTrack2Data(baTempTrack2Data); 
            index += 20;
            
            byte[] baUnPackData = new byte[20*2];
            Util.UnPackData(baUnPackData, 0, baTempTrack2Data, 0, 20);
            String strTempData = new String(baUnPackData);
           
            // split drops trailing empty strings, so text with no d, more than one d, or nothing
            // after the d gives a token count other than two; then only the two ID bytes and the
            // raw track bytes are set.
            String strTokens[] = strTempData.split("d");
            if (strTokens.length == 2) {
                oReturnMembership.setMemNumber(strTokens[0]);
                
                SimpleDateFormat oMemDateFormat = new SimpleDateFormat("yyMM");
                // The first four characters of the second token become the expiry text and the
                // next three the CVC, so a token starting 0106123 yields 0106 and 123.
                String strExpireDate = strTokens[1].substring(0, 0 + 4);
                // A bad expiry is only logged, leaving the expire date null. dumpToLogcat then
                // throws, because it calls a method on it.
                try {
                    oReturnMembership.setExpireDate(oMemDateFormat.parse(strExpireDate));
                } catch (Exception e) {
                    LOG.error(e);
                }

                oReturnMembership.setMemCVC(strTokens[1].substring(4, 4 + 3));

                // Status sits at offset 22 and the name at offsets 23-42, but both are read only
                // inside this branch.
                oReturnMembership.setMembershipStatus(baMembershipData[index]); index++;
            
                byte baTempMemName[] = new byte[20];
                System.arraycopy(baMembershipData, index, baTempMemName, 0, 20);
                // An empty name field, as measured by Util.STRLEN, gets the fixed default name.
                if(Util.STRLEN(baTempMemName)==0) {
                    oReturnMembership.setMemebershipName("SmartPay 멤버십"); 
                } else {
                    try {
                        int dataLen = Util.TrimRight(baTempMemName, 0, ' ', baTempMemName.length);
                        // Decoded with the platform default charset, unlike the coupon name; a
                        // failure here is only logged and leaves the name null.
                        oReturnMembership.setMemebershipName(new String(baTempMemName, 0, dataLen)); 
                    } catch (Exception e) {
                        LOG.error(e);
                    }
                }
                index += 20;
            }
        
            // Skip the following 20-byte field
            index += 20;
        } catch(Exception e) {
            LOG.error(e);
            oReturnMembership = null;
        }
        
        return oReturnMembership;
    }
    
    /**
     * 내부 멤버 변수 내용을 출력한다. (디버깅 용도)
     */
    public void dumpToLogcat() {
        LOG.info("===========================================");
        LOG.info(" MobileTouchMembership");
        LOG.info("===========================================");
        LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID));
        LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID));
        LOG.info(" m_baTrack2Data : (" + ((m_baTrack2Data == null) ? 0 : m_baTrack2Data.length) + " bytes)");
        LOG.info(" m_byMemStatus(HEX) : 0x" + Util.getHexChar(m_byMemStatus));
        LOG.info(" m_strMemName : " + m_strMemName);
        LOG.info(" m_strMemNumber(MemNumber) : " + maskValue(m_strMemNumber));
        LOG.info(" m_oExpireDate(ExpireDate) : " + m_oExpireDate.toLocaleString());
        LOG.info(" m_strMemCVC(CVC) : " + ((m_strMemCVC == null) ? null : "***"));
        LOG.info("===========================================");
    }

    /**
     * 로그 출력용으로 마지막 4자리만 남기고 가린다.
     */
    private static String maskValue(String strValue) {
        // Keeps the last four characters only when the value is longer than four: 12345678 becomes
        // ****5678, while 1234 becomes ****.
        if (strValue == null) {
            return null;
        }
        int visible = (strValue.length() > 4) ? 4 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strValue.length() - visible; i++) {
            sb.append('*');
        }
        sb.append(strValue.substring(strValue.length() - visible));
        return sb.toString();
    }
    
    @Override
    public int describeContents() {
        LOG.info(">> describeContents()");

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        LOG.info(">> writeToParcel()");
        LOG.info("++ dest : [%s]", dest);
        LOG.info("++ flags : [%s]", flags);
        
        // The write order must match readFromParcel3 field by field.
        dest.writeByte(m_byPartnerID);
        dest.writeByte(m_byAffiliateID);
        
        // Writes the length and then the bytes; readFromParcel3 reads them into the existing
        // 20-byte array, which works only when the written length is also 20.
        dest.writeByteArray(m_baTrack2Data);
        
        dest.writeByte(m_byMemStatus);
        
        dest.writeString(m_strMemName);
        
        dest.writeString(m_strMemNumber);
        // Long.MIN_VALUE is written for a null expiry date, and readFromParcel3 turns it back into
        // null.
        dest.writeLong((m_oExpireDate == null) ? Long.MIN_VALUE : m_oExpireDate.getTime());
        dest.writeString(m_strMemCVC);
    }
    
    /**
     * Android finds this public static field to rebuild memberships from a parcel; both overrides
     * hand off to the typed helpers above.
     */
    @SuppressWarnings({ "unchecked" })
    public static final Creator<MobileTouchMembership> CREATOR = new Creator() {
        public MobileTouchMembership readMembership(Parcel source) {
            return new MobileTouchMembership(source);
        }
        
        public MobileTouchMembership[] newMembershipArray(int size) {
            return new MobileTouchMembership[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readMembership(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newMembershipArray(size);
        }
    };

    /**
     * Parcel에서 멤버 변수 값을 읽어온다.
     * @param source 소스
     */
    private void readFromParcel3(Parcel source) {
        LOG.info(">> readFromParcel()");
        LOG.info("++ in : [%s]", source);
        
        m_byPartnerID = source.readByte();
        m_byAffiliateID = source.readByte();
        
        // readByteArray fills the existing array in place and throws if the parcel holds an array
        // of a different length.
        source.readByteArray(m_baTrack2Data);

        m_byMemStatus = source.readByte();
        
        m_strMemName = source.readString();
        
        m_strMemNumber = source.readString();
        long lExpireTime = source.readLong();
        m_oExpireDate = (lExpireTime == Long.MIN_VALUE) ? null : new Date(lExpireTime);
        m_strMemCVC = source.readString();
    }
    
    // ---------------- getter ---------------- 
    public byte getPartnerID() { return m_byPartnerID; }
    public byte getAffiliateID() { return m_byAffiliateID; }
    /**
     * Returns the internal array itself, so changes by the caller change this membership.
     */
    public byte[] getTrack2Data() { return m_baTrack2Data; }
    public byte getMembershipStatus() { return m_byMemStatus; }
    public String getMemebershipName() { return m_strMemName; }
    public String getMemNumber() { return m_strMemNumber; }
    public Date getExpireDate() { return m_oExpireDate; }
    public String getMemCVC() { return m_strMemCVC; }

    
    // ---------------- setter ---------------- 
    public void setPartnerID(byte byPartnerID) { m_byPartnerID = byPartnerID; }
    public void setAffiliateID(byte byAffiliateID) { m_byAffiliateID = byAffiliateID; }
    /**
     * Copies exactly the first 20 bytes, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setTrack2Data(byte baTrack2Data[]) { System.arraycopy(baTrack2Data, 0, m_baTrack2Data, 0, 20); }
    public void setMembershipStatus(byte byMemStatus) { m_byMemStatus = byMemStatus; }
    public void setMemebershipName(String strMemName) { m_strMemName = strMemName; }
    public void setMemNumber(String strMemNumber) { m_strMemNumber = strMemNumber; }
    public void setExpireDate(Date oExpireDate) { m_oExpireDate = oExpireDate; }
    public void setMemCVC(String strMemCVC) { m_strMemCVC = strMemCVC; }
}
