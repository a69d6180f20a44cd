/*
 * Holds one coupon record and builds it from a fixed-layout byte record. getParsingCouponObject
 * walks the bytes with a running offset. It turns the packed fields into text, dates and a long
 * through Util.UnPackData and fills the fields through the setters. The coupon can then be passed
 * between processes as a Parcelable, where writeToParcel and readFromParcel2 must handle the
 * fields in the same order. The byte-array fields have fixed sizes: setters copy into them, while
 * getters return the internal arrays. dumpToLogcat and getSWCouponID read the parsed values back
 * for logging and for a numeric ID.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Smart Touch Coupon 정보를 가지고 있는 클래스.
 */
@SuppressWarnings({"unused"})
public class MobileTouchCoupon implements Parcelable {

    protected byte            m_byPartnerID;     // 파트너 아이디
    protected byte            m_byAffiliateID;   // Affiliate 아이디
    
    // Fixed at 10 bytes; setFranchiseID and readFromParcel2 copy into this array instead of
    // replacing it, so its length never changes.
    protected byte[]        m_baFranchiseID = new byte[10];     // FranchiseID
                            
    protected String        m_strCouponID;       // Coupon ID
    
    // Built from the two attribute bytes of the record by setAttribute(byte[]); null on a coupon
    // made with the no-argument constructor.
    protected MobileTouchCouponAttribute 
                            m_oAttribute;        // Coupon Attribute 정보
    
    // Parsed to the hour from the record in the default time zone; both dates must be set before
    // writeToParcel or dumpToLogcat, which call methods on them.
    protected Date            m_oStartDate;        // 시작일자
    protected Date            m_oEndDate;          // 종료일자
    
    protected String        m_strCouponName;     // 쿠폰 이름
    protected String        m_strDiscountInfo;   // Discount 정보
    
    protected byte[]        m_baAdjustmentID = new byte[3];    // Adjustment ID
    
    protected byte            m_byStatus;          // 상태값
    
    protected long            m_lBasePaymentPee;   // Minimum regular payment(pee)
    
    protected byte            m_byCanUsingCnt;     // 허용 가능 사용 개수
    
    protected byte[]        m_baAuthCode = new byte[3];        // 인증값
    
    public MobileTouchCoupon() {
    }

    /**
     * Constructor
     * @param source 소스
     */
    public MobileTouchCoupon(Parcel source) {
        // Reads every field back in the order writeToParcel wrote them; CREATOR calls this
        // constructor to rebuild a coupon.
        readFromParcel2(source);
    }
    
    /**
     * Get Coupon object that parsing form baCouponData[byte stream].
     * 
     * @param    baCouponData - Coupon Information(byte stream)
     * @return    MobileTouchCoupon object
     */
    public static MobileTouchCoupon getParsingCouponObject(byte[] baCouponData) {
        LOG.info(">> getParsingCouponObject()");
        LOG.info("++ baCouponData : [%s]", Util.byteArrayToHexString(baCouponData));
        int             index, dataLen;
        MobileTouchCoupon oReturnCoupon;
        
        oReturnCoupon = new MobileTouchCoupon();
        
        // Any exception inside, such as an index past the end of a short record, a date that does
        // not parse, non-digit payment text or an unsupported charset, is logged and the method
        // returns null rather than a partly filled coupon.
        try {
            // '0xFF' == Unused data
            if ( (baCouponData == null) || (baCouponData.length == 0) || (baCouponData[0] == (byte)0xFF) ) {
                // A missing, empty or 0xFF-led record is rejected through the same catch path, so
                // the caller also gets null for it.
                throw new Exception("##### invaild baCouponData #####");
            }
            
            // Get 'Partner ID'
            index = 0;
            // Offsets: partner 0, affiliate 1, franchise 2-11, coupon ID 12-21, attribute 22-23,
            // dates 24-31, name 32-51, discount 52-54, adjustment 55-57, payment 58-61, status 62,
            // usable count 63, auth 64-66, so at least 67 bytes must be present.
            oReturnCoupon.setPartnerID(baCouponData[index]); index++;

            // Get 'Affiliate ID'
            oReturnCoupon.setAffiliateID(baCouponData[index]); index++;
            
            // Get 'Franchise ID'
            byte baTempFranchiseID[] = new byte[10];
            System.arraycopy(baCouponData, index, baTempFranchiseID, 0, 10);
            oReturnCoupon.setFranchiseID(baTempFranchiseID); 
            index += 10;

            // Get 'Coupon ID'
            byte baBCDCouponID[] = new byte[10];
            // The 10 packed bytes go into a 20-byte buffer, which becomes the ID string in the
            // platform default charset; getSWCouponID later reads its first six characters.
            byte baTempCouponID[] = new byte[20];
            System.arraycopy(baCouponData, index, baBCDCouponID, 0, 10);
            Util.UnPackData(baTempCouponID, 0, baBCDCouponID, 0, baBCDCouponID.length);
            oReturnCoupon.setCouponID(new String(baTempCouponID)); 
            index += 10;
            
            LOG.info("++ couponBCD : [%s]", Util.byteArrayToHexString(baBCDCouponID));
            LOG.info("++ couponID : [%s]", Util.byteArrayToHexString(baTempCouponID));
            
            // Get 'Coupon Attribute'
            byte baTempCouponAttr[] = new byte[2];
            System.arraycopy(baCouponData, index, baTempCouponAttr, 0, 2);
            oReturnCoupon.setAttribute(baTempCouponAttr); 
            index += 2;
            
            LOG.info("++ couponAttr : [%s]", Util.byteArrayToHexString(baTempCouponAttr));
        

            // Expire date(start/end date)
            byte baBCDExpireDate[]   = new byte[8];
            byte baTempStartDate[]     = new byte[8];
            byte baTempEndDate[]     = new byte[8];
            
            // The pattern takes two characters each for year, month, day and hour in that order,
            // so minutes and seconds of both dates are always zero; two-digit years fall in the
            // window SimpleDateFormat sets around the current time.
            SimpleDateFormat oCouponDateFormat = new SimpleDateFormat("yyMMddHH");
            
            // Both dates come from this single 8-byte copy: the first 4 packed bytes give the
            // start date and the next 4 the end date, and index moves by 4 after each.
            System.arraycopy(baCouponData, index, baBCDExpireDate, 0, 8);
            Util.UnPackData(baTempStartDate, 0, baBCDExpireDate, 0, 4);
            Util.UnPackData(baTempEndDate, 0, baBCDExpireDate, 4, 4);
            
            // 시작일자 설정
            String strStartDate = new String(baTempStartDate);
            // Text that does not parse throws ParseException here, which makes the whole result
            // null.
            oReturnCoupon.setStartDate(oCouponDateFormat.parse(strStartDate)); 
            index += 4;
            
            // 종료일자 설정
            String strEndDate = new String(baTempEndDate);
            oReturnCoupon.setEndDate(oCouponDateFormat.parse(strEndDate)); 
            index += 4;
            
            LOG.info("++ expireDateBCD : [%s]", Util.byteArrayToHexString(baBCDExpireDate));
            LOG.info("++ startDateData : [%s]", Util.byteArrayToHexString(baTempStartDate));
            LOG.info("++ endDateData : [%s]", Util.byteArrayToHexString(baTempEndDate));

                    
            byte baTempCouponName[] = new byte[20];
            System.arraycopy(baCouponData, index, baTempCouponName, 0, 20);
            // An empty name field, as measured by Util.STRLEN, gets the fixed default name instead
            // of being decoded.
            if(Util.STRLEN(baTempCouponName)==0) {
                oReturnCoupon.setCouponName("SmartPay 쿠폰"); 
            } else {
                // Only the bytes up to the length returned by Util.TrimRight for spaces are
                // decoded, with the KSC5601 charset.
                dataLen = Util.TrimRight(baTempCouponName, 0, ' ', baTempCouponName.length);
                oReturnCoupon.setCouponName(new String(baTempCouponName, 0, dataLen, "KSC5601")); 
            }
            index += 20;
            
            LOG.info("++ couponName : [%s]", Util.byteArrayToHexString(baTempCouponName));
            
            // 할인 정보
            byte baBCDDiscountInfo[] = new byte[3];
            // Three packed bytes become six characters that are kept as text, not converted to a
            // number.
            byte baTempDiscountInfo[] = new byte[6];
            System.arraycopy(baCouponData, index, baBCDDiscountInfo, 0, 3);
            Util.UnPackData(baTempDiscountInfo, 0, baBCDDiscountInfo, 0, 3);
            oReturnCoupon.setDiscountInfo(new String(baTempDiscountInfo)); 
            index += 3;
            
            LOG.info("++ paymentBCD : [%s]", Util.byteArrayToHexString(baBCDDiscountInfo));
            LOG.info("++ paymentData : [%s]", Util.byteArrayToHexString(baTempDiscountInfo));
            
            // Adjustment ID
            byte baTempAdjustmentID[]   = new byte[3];
            System.arraycopy(baCouponData, index, baTempAdjustmentID, 0, 3);
            oReturnCoupon.setAdjustmentID(baTempAdjustmentID); 
            index += 3;
            
            LOG.info("++ adjustmentID : [%s]", Util.byteArrayToHexString(baTempAdjustmentID));
            
            // Minimum regular payment(pee)
            byte baBCDBasePaymentPee[]   = new byte[4];
            // Four packed bytes become eight characters parsed as a long; for example the text
            // 00015000 gives 15000, while any non-digit character throws NumberFormatException and
            // the result becomes null.
            byte baTempBasePaymentPee[]   = new byte[8];
            System.arraycopy(baCouponData, index, baBCDBasePaymentPee, 0, 4);
            Util.UnPackData(baTempBasePaymentPee, 0, baBCDBasePaymentPee, 0, 4);
            oReturnCoupon.setBasePaymentPee(Long.valueOf(new String(baTempBasePaymentPee))); 
            index += 4;
        
            LOG.info("++ baseBCD : [%s]", Util.byteArrayToHexString(baBCDBasePaymentPee));
            LOG.info("++ baseData : [%s]", Util.byteArrayToHexString(baTempBasePaymentPee));
            
            // Status
            oReturnCoupon.setStatus(baCouponData[index]);
            index += 1;
            
            // 사용가능 제한수
            oReturnCoupon.setCanUsingCnt(baCouponData[index]); 
            index += 1;
            
            // 인증값 
            byte baTempAuthCode[]   = new byte[3];
            System.arraycopy(baCouponData, index, baTempAuthCode, 0, 3);
            oReturnCoupon.setAuthCode(baTempAuthCode); 
            index += 3;
            
            LOG.info("++ couponAuth : [%s]", Util.byteArrayToHexString(baTempAuthCode));
            
            // Reserved -- 1
            // Field Separator -- 1
        } catch(Exception e) {
            LOG.error(e);
            oReturnCoupon = null;
        }
        
        return oReturnCoupon;
    }

    /**
     * 내부 멤버 변수 내용을 출력한다. (디버깅 용도)
     */
    public void dumpToLogcat() {
        // Must only run on a populated coupon, since the attribute and both dates are
        // dereferenced; it also calls getSWCouponID, which needs an ID of at least six digits.
        LOG.info("===========================================");
        LOG.info(" MobileTouchCoupon (" + m_strCouponID + ")");
        LOG.info("===========================================");
        LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID));
        LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID));
        LOG.info(" m_baFranchiseID(HEX) : " + Util.getHexString(m_baFranchiseID));
        LOG.info(" m_strCouponID : " + m_strCouponID);
        LOG.info(" m_oAttribute : ");
                  m_oAttribute.dumpToLogcat();
        LOG.info(" m_oStartDate : " + m_oStartDate.toLocaleString());
        LOG.info(" m_oEndDate : " + m_oEndDate.toLocaleString());
        LOG.info(" m_strCouponName : " + m_strCouponName);
        LOG.info(" m_strDiscountInfo : " + m_strDiscountInfo);
        LOG.info(" m_baAdjustmentID(HEX) : " + Util.getHexString(m_baAdjustmentID));
        LOG.info(" m_byStatus : " + m_byStatus);
        LOG.info(" m_lBasePaymentPee : " + m_lBasePaymentPee);
        LOG.info(" m_byCanUsingCnt : " + m_byCanUsingCnt);
        LOG.info(" m_baAuthCode(HEX) : " + Util.getHexString(m_baAuthCode));
        LOG.info(" -------------- ");
        LOG.info(" SmartWallet Coupon ID : " + getSWCouponID());
        LOG.info(" -------------- ");
        LOG.info("===========================================");
    }
    
    @Override
    public int describeContents() {
        LOG.info(">> describeContents()");
        
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match readFromParcel2 field by field; adding or moving a field
        // on one side only misreads every field after it.
        dest.writeByte(m_byPartnerID);
        dest.writeByte(m_byAffiliateID);
        
        // writeByteArray with offset and length writes a length prefix and then the bytes, which
        // createByteArray reads back as a new array.
        dest.writeByteArray(m_baFranchiseID, 0, 10);
        
        dest.writeString(m_strCouponID);
        
        // The attribute is nested as its own Parcelable, with its class name written so
        // readParcelable can rebuild it; 1 is passed as the flags.
        dest.writeParcelable(m_oAttribute, 1);
        
        // Dates travel as epoch milliseconds, so both must be non-null when this runs.
        dest.writeLong(m_oStartDate.getTime());
        dest.writeLong(m_oEndDate.getTime());
        
        dest.writeString(m_strCouponName);
        dest.writeString(m_strDiscountInfo);
        
        dest.writeByteArray(m_baAdjustmentID, 0, 3);
        
        dest.writeByte(m_byStatus);
        
        dest.writeLong(m_lBasePaymentPee);
        
        dest.writeByte(m_byCanUsingCnt);
        
        dest.writeByteArray(m_baAuthCode, 0, 3);
    }
    
    // Android finds this public static field to rebuild coupons from a parcel; both overrides hand
    // off to the typed helpers above.
    @SuppressWarnings({"unchecked"})
    public static final Creator<MobileTouchCoupon> CREATOR = new Creator() {
        
        public MobileTouchCoupon readCoupon(Parcel source) {
            return new MobileTouchCoupon(source);
        }
        
        public MobileTouchCoupon[] newCouponArray(int size) {
            return new MobileTouchCoupon[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readCoupon(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newCouponArray(size);
        }
    };

    /**
     * Parcel에서 멤버 변수 값을 읽어온다.
     * @param source 소스
     */
    private void readFromParcel2(Parcel source) {
        LOG.info(">> readFromParcel()");
        LOG.info("++ in : [%s]", source);
        
        m_byPartnerID = source.readByte();
        m_byAffiliateID = source.readByte();
        
        // createByteArray returns the length-prefixed array written by writeToParcel; exactly 10
        // bytes are copied into the fixed field, so a shorter array throws.
        byte baFranchiseID[] = source.createByteArray();
        System.arraycopy(baFranchiseID, 0, m_baFranchiseID, 0, 10);
        
        m_strCouponID = source.readString();
        
        // The attribute class's own loader is passed so the nested Parcelable class can be
        // resolved when the parcel is read.
        m_oAttribute = (MobileTouchCouponAttribute)source.readParcelable(MobileTouchCouponAttribute.class.getClassLoader());
        
        m_oStartDate = new Date(source.readLong());
        m_oEndDate = new Date(source.readLong());
        
        m_strCouponName = source.readString();
        m_strDiscountInfo = source.readString();
        
        byte baAdjustmentID[] = source.createByteArray();
        System.arraycopy(baAdjustmentID, 0, m_baAdjustmentID, 0, 3);
        
        m_byStatus = source.readByte();
        m_lBasePaymentPee = source.readLong();
        m_byCanUsingCnt = source.readByte();
        
        byte baAuthCode[] = source.createByteArray();
        System.arraycopy(baAuthCode, 0, m_baAuthCode, 0, 3);
    }
    
    // ---------------- getter ---------------- 
    public byte getPartnerID() { return m_byPartnerID; }
    public byte getAffiliateID() { return m_byAffiliateID; }
    // Array getters return the internal arrays themselves, so a caller who changes their contents
    // changes this coupon.
    public byte[] getFranchiseID() { return m_baFranchiseID; }
    public String getCouponID() { return m_strCouponID; }
    public MobileTouchCouponAttribute getAttribute() { return m_oAttribute; }
    public Date getStartDate() { return m_oStartDate; }
    public Date getEndDate() { return m_oEndDate; }
    public String getCouponName() { return m_strCouponName; }
    public String getDiscountInfo() { return m_strDiscountInfo; }
    public byte[] getAdjustmentID() { return m_baAdjustmentID; }
    public byte getStatus() { return m_byStatus; }
    public long getBasePaymentPee() { return m_lBasePaymentPee; }
    public byte getCanUsingCnt() { return m_byCanUsingCnt; }
    public byte[] getAuthCode() { return m_baAuthCode; }

    
    // ---------------- setter ---------------- 
    public void setPartnerID(byte byPartnerID) { m_byPartnerID = byPartnerID; }
    public void setAffiliateID(byte byAffiliateID) { m_byAffiliateID = byAffiliateID; }
    // Copies exactly the first 10 bytes, so a longer array is cut short and a shorter one throws
    // ArrayIndexOutOfBoundsException; the adjustment and auth setters do the same with 3 bytes.
    public void setFranchiseID(byte baFranchiseID[]) { System.arraycopy(baFranchiseID, 0, m_baFranchiseID, 0, 10); }
    public void setCouponID(String strCouponID) { m_strCouponID = strCouponID; }
    // Builds a new attribute object from the raw bytes instead of storing the array.
    public void setAttribute(byte baAttribute[]) { m_oAttribute = new MobileTouchCouponAttribute(baAttribute); }
    public void setAttribute(MobileTouchCouponAttribute oAttribute)  { m_oAttribute = oAttribute; }
    public void setStartDate(Date oStartDate) { m_oStartDate = oStartDate; }
    public void setEndDate(Date oEndDate) { m_oEndDate = oEndDate; }
    public void setCouponName(String strCouponName) { m_strCouponName = strCouponName; }
    public void setDiscountInfo(String strDiscountInfo) { m_strDiscountInfo = strDiscountInfo; }
    public void setAdjustmentID(byte baAdjustmentID[]) { System.arraycopy(baAdjustmentID, 0, m_baAdjustmentID, 0, 3); }
    public void setStatus(byte byStatus) { m_byStatus = byStatus; }
    public void setBasePaymentPee(long lBasePaymentPee) { m_lBasePaymentPee = lBasePaymentPee; }
    public void setCanUsingCnt(byte byCanUsingCnt) { m_byCanUsingCnt = byCanUsingCnt; }
    public void setAuthCode(byte baAuthCode[]) { System.arraycopy(baAuthCode, 0, m_baAuthCode, 0, 3); }

    /**
     * Getter function
     * @return 스마트 월렛 쿠폰 ID
     */
    public int getSWCouponID() {
        // Returns -1 when no ID is set; otherwise returns the first six characters as an int, so
        // an ID starting 004217 gives 4217. Fewer than six characters, or a non-digit among them,
        // throws.
        if(m_strCouponID == null) {
            return -1;
        } else {
            return Integer.valueOf(m_strCouponID.substring(0, 6));
        }
    }
}
