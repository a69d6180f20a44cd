/*
 * Turns a fixed-layout binary ticket record into a MobileTouchTicket and lets that object travel
 * between Android components as a Parcelable. getParsingTicketObject reads each field at an offset
 * built from the sizes before it and decodes text fields by trimming trailing NUL bytes. Packed
 * date and ID bytes are expanded with Util.UnPackData, and each value goes into a fresh object
 * through its setter. Any exception during parsing turns the result into null. writeToParcel and
 * readFromParcel must handle the fields in the same order, and the byte-array fields are
 * fixed-size buffers that the object owns and that the setters copy into.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouchTicket
implements Parcelable
{
	protected byte m_byPartnerID;
	protected byte m_byAffiliateID;
	/**
	 * Fixed at 10 bytes to match the record's franchise field; setFranchiseID and readFromParcel
	 * fill this array in place rather than replacing it.
	 */
	protected byte[] m_baFranchiseID = new byte[10];
	protected String m_strTicketNumber;
	protected String m_strTicketName;
	protected String m_strPlace;
	protected Date m_oTicketDate;
	protected byte m_byTicketValue;
	protected byte[] m_baSeatNumber = new byte[8];
	/**
	 * Holds the unpacked form of the 8-byte packed ID, so after parsing it is a 16-character
	 * string with no trimming applied.
	 */
	protected String m_strTicketID;
	protected byte[] m_baAuthCode = new byte[8];
	protected byte m_byStatus;
	
	
	/**
	 * 티켓 데이터로 부터 파싱하여 티켓객체를 만든다.
	 * 
	 * @param	baTicketData	티켓 데이터
	 * 
	 * @return	MobileTouchTicket 객체를 리턴한다.
	 */
	@SuppressLint("SimpleDateFormat")
	public static MobileTouchTicket getParsingTicketObject( byte[] baTicketData )
	{
		LOG.info(">> getParsingTicketObject()");
		
		final int TICKET_PARTNER_OFFSET = 0;
		final int TICKET_PARTNER_SIZE = 1;

		// Each offset is the previous offset plus its size, giving partner 0, affiliate 1,
		// franchise 2, number 12, title 18, place 58, date 62, type 67, seat 68, ID 76, auth code
		// 84, status 92 and reserved 93, so a complete record is 94 bytes long.
		final int TICKET_AFFILIATE_OFFSET = TICKET_PARTNER_OFFSET + TICKET_PARTNER_SIZE;
		final int TICKET_AFFILIATE_SIZE = 1;

		final int TICKET_FRANCHISE_OFFSET = TICKET_AFFILIATE_OFFSET + TICKET_AFFILIATE_SIZE;
		final int TICKET_FRANCHISE_SIZE = 10;

		final int TICKET_NUMBER_OFFSET = TICKET_FRANCHISE_OFFSET + TICKET_FRANCHISE_SIZE;
		final int TICKET_NUMBER_SIZE = 6;

		final int TICKET_TITLE_OFFSET = TICKET_NUMBER_OFFSET + TICKET_NUMBER_SIZE;
		final int TICKET_TITLE_SIZE = 40;

		final int TICKET_PLACE_OFFSET = TICKET_TITLE_OFFSET + TICKET_TITLE_SIZE;
		final int TICKET_PLACE_SIZE = 4;

		final int TICKET_START_DATE_OFFSET = TICKET_PLACE_OFFSET + TICKET_PLACE_SIZE;
		final int TICKET_START_DATE_SIZE = 5;

		final int TICKET_TYPE_OFFSET = TICKET_START_DATE_OFFSET + TICKET_START_DATE_SIZE;
		final int TICKET_TYPE_SIZE = 1;

		final int TICKET_SEAT_NUMBER_OFFSET = TICKET_TYPE_OFFSET + TICKET_TYPE_SIZE;
		final int TICKET_SEAT_NUMBER_SIZE = 8;

		final int TICKET_ID_OFFSET = TICKET_SEAT_NUMBER_OFFSET + TICKET_SEAT_NUMBER_SIZE;
		final int TICKET_ID_SIZE = 8;

		final int TICKET_AUTH_CODE_OFFSET = TICKET_ID_OFFSET + TICKET_ID_SIZE;
		final int TICKET_AUTH_CODE_SIZE = 8;

		final int TICKET_STATUS_OFFSET = TICKET_AUTH_CODE_OFFSET + TICKET_AUTH_CODE_SIZE;
		final int TICKET_STATUS_SIZE = 1;

		final int TICKET_RESERVED_OFFSET = TICKET_STATUS_OFFSET + TICKET_STATUS_SIZE;
		final int TICKET_RESERVED_SIZE = 1;
		
		LOG.info("++ baMembershipData : [%s]", Util.byteArrayToHexString(baTicketData));
		MobileTouchTicket oTicket 			 = new MobileTouchTicket();
		
 		try
    	{
    		// A null or empty buffer, or one whose first byte is 0xFF, is rejected by throwing
    		// into the catch below, so the method returns null.
    		if( baTicketData==null || baTicketData.length==0 || baTicketData[0]==(byte)0xFF )
    		{
    			throw new Exception("##### invaild baTicketData #####");
    		}
    		
			/////////////////////////////////////////////////////////////////////
    		// 티켓의 PartnerID 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
    		oTicket.setPartnerID( baTicketData[TICKET_PARTNER_OFFSET] );
    		LOG.info("PartnerID : " + oTicket.getPartnerID());

			/////////////////////////////////////////////////////////////////////
    		// 티켓의 AffiliateID 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
    		oTicket.setAffiliateID( baTicketData[TICKET_AFFILIATE_OFFSET] );
    		LOG.info("AffiliateID : " + oTicket.getAffiliateID());

			/////////////////////////////////////////////////////////////////////
    		// 티켓의 FranchiseID 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			byte[] baFranchiseID = new byte[TICKET_FRANCHISE_SIZE];
			// A buffer shorter than the offsets need makes a copy or index read throw, which the
			// outer catch also turns into a null result.
			System.arraycopy(baTicketData, TICKET_FRANCHISE_OFFSET, baFranchiseID, 0, TICKET_FRANCHISE_SIZE);

			oTicket.setFranchiseID( baFranchiseID );
			Util.DumpPacket("franchiseID", oTicket.getFranchiseID(), oTicket.getFranchiseID().length);
	    	
			/////////////////////////////////////////////////////////////////////
    		// 서비스별 Ticket Number 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			byte[] baTicketNumber = new byte[TICKET_NUMBER_SIZE];
			System.arraycopy(baTicketData, TICKET_NUMBER_OFFSET, baTicketNumber, 0, TICKET_NUMBER_SIZE);

			// An empty number field gets the fixed text "000000" instead of an empty string.
			if( Util.STRLEN(baTicketNumber)==0 ) 
				oTicket.setTicketNumber( "000000" );
			else
			{
				// TrimRight's result is used as the string length, so trailing '\0' padding is
				// dropped. This field is decoded with the platform default charset, unlike the
				// title and place.
				int nBufLen = Util.TrimRight(baTicketNumber, 0, '\0', TICKET_NUMBER_SIZE);
				oTicket.setTicketNumber( new String(baTicketNumber, 0, nBufLen) );
			}
			Util.DumpPacket("ticketNumber", baTicketNumber, baTicketNumber.length);
			LOG.info("Ticket Number : " + oTicket.getTicketNumber());
	    			
			/////////////////////////////////////////////////////////////////////
    		// 서비스별 Ticket Title 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			byte[] baServiceTitle = new byte[TICKET_TITLE_SIZE];
			System.arraycopy(baTicketData, TICKET_TITLE_OFFSET, baServiceTitle, 0, TICKET_TITLE_SIZE);

			// An empty title falls back to "Mobile Touch Ticket".
			if( Util.STRLEN(baServiceTitle)==0 ) 
				oTicket.setTicketName( "Mobile Touch Ticket" );
			else
			{
				int nBufLen;
				try {
					nBufLen = Util.TrimRight(baServiceTitle, 0, '\0', TICKET_TITLE_SIZE);
					// The title and place bytes are decoded as KSC5601. If that charset is
					// unsupported, the exception is only printed, the name stays null, and parsing
					// carries on.
					oTicket.setTicketName( new String(baServiceTitle, 0, nBufLen, "KSC5601") );
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Util.DumpPacket("ticketTitle", baServiceTitle, baServiceTitle.length);
			LOG.info("Ticket Title : " + oTicket.getTicketName());

			/////////////////////////////////////////////////////////////////////
    		// 티켓의 Ticket Place 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			byte[] baTicketPlace = new byte[TICKET_PLACE_SIZE];
			System.arraycopy(baTicketData, TICKET_PLACE_OFFSET, baTicketPlace, 0, TICKET_PLACE_SIZE);

			// An empty place field falls back to "Ticket Place".
			if( Util.STRLEN(baTicketPlace)==0 ) 
				oTicket.setPlace( "Ticket Place" );
			else
			{
				int nBufLen;
				try {
					nBufLen = Util.TrimRight(baTicketPlace, 0, '\0', TICKET_PLACE_SIZE);
					oTicket.setPlace( new String(baTicketPlace, 0, nBufLen, "KSC5601") );
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Util.DumpPacket("ticketPlace", baTicketPlace, baTicketPlace.length);
			LOG.info("Ticket Place : " + oTicket.getPlace());

			/////////////////////////////////////////////////////////////////////
    		// 티켓의 발행 일자 
 			/////////////////////////////////////////////////////////////////////
	        byte[] baStartDateData  = new byte[TICKET_START_DATE_SIZE * 2];
	        // The 5 packed date bytes unpack into a 10-byte buffer, which matches the 10
	        // characters of the yyMMddHHmm pattern.
	        byte[] baStartDate  	= new byte[TICKET_START_DATE_SIZE];
	        SimpleDateFormat sdf 	= new SimpleDateFormat("yyMMddHHmm");

	        System.arraycopy(baTicketData, TICKET_START_DATE_OFFSET, baStartDate, 0, TICKET_START_DATE_SIZE);
	        Util.UnPackData(baStartDateData, 0, baStartDate, 0, TICKET_START_DATE_SIZE);
	        
	        String strPartialStartDate = null;
	        strPartialStartDate = new String(baStartDateData);

			try {
				// On a ParseException the date stays null, and the toLocaleString call below then
				// throws, so the outer catch makes the whole result null.
				Date oStartDate = sdf.parse(strPartialStartDate);
				oTicket.setTicketDate( oStartDate );
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
			Util.DumpPacket("expireDate(BCD)", baStartDate, baStartDate.length);
			Util.DumpPacket("startDateData(Unpack)", baStartDateData, TICKET_START_DATE_SIZE);
			LOG.info("startDate : " + oTicket.getTicketDate().toLocaleString());
			
			/////////////////////////////////////////////////////////////////////
    		// AMOUNT 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			oTicket.setTicketValue( baTicketData[TICKET_TYPE_OFFSET] );
			LOG.info("ticket Value : " + oTicket.getTicketValue());

			/////////////////////////////////////////////////////////////////////
    		// 티켓의 좌석 번호 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			byte[] baSeatNumber = new byte[TICKET_SEAT_NUMBER_SIZE];
			System.arraycopy(baTicketData, TICKET_SEAT_NUMBER_OFFSET, baSeatNumber, 0, TICKET_SEAT_NUMBER_SIZE);
			// setSeatNumber copies all 8 bytes into the object's own array, so later changes to
			// baSeatNumber do not affect the ticket.
			oTicket.setSeatNumber( baSeatNumber );
			Util.DumpPacket("seat Number", oTicket.getSeatNumber(), oTicket.getSeatNumber().length);
	    			
			/////////////////////////////////////////////////////////////////////
    		// 서비스 고유의 Ticket ID 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////

	        byte[] baTicketIDData 	= new byte[TICKET_ID_SIZE * 2];
	        byte[] baTicketID  		= new byte[TICKET_ID_SIZE];

	        System.arraycopy(baTicketData, TICKET_ID_OFFSET, baTicketID, 0, TICKET_ID_SIZE);
	        // The 8 packed ID bytes expand into 16 bytes, and all of them become the ticket ID
	        // string.
	        Util.UnPackData(baTicketIDData, 0, baTicketID, 0, TICKET_ID_SIZE);
	        
	        String strTicketID = null;
	        strTicketID = new String(baTicketIDData);

            oTicket.setTicketID(strTicketID);
			Util.DumpPacket("ticketID(BCD)", baTicketID, baTicketID.length);
			Util.DumpPacket("ticketID(Unpack)", baTicketIDData, TICKET_ID_SIZE);
			
			LOG.info("ticketID : " + oTicket.getTicketID());

			/////////////////////////////////////////////////////////////////////
    		// Auth CODE 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			byte[] baAuthCode = new byte[TICKET_AUTH_CODE_SIZE];
			System.arraycopy(baTicketData, TICKET_AUTH_CODE_OFFSET, baAuthCode, 0, TICKET_AUTH_CODE_SIZE);
			oTicket.setAuthCode( baAuthCode );
			Util.DumpPacket("auth Number", oTicket.getAuthCode(), oTicket.getAuthCode().length);
	    			
			/////////////////////////////////////////////////////////////////////
    		// 티켓의 Status 값을 파싱한 후 , 해당 객체에 설정한다.
 			/////////////////////////////////////////////////////////////////////
			oTicket.setStatus( baTicketData[TICKET_STATUS_OFFSET] );
			LOG.info("ticket Status : " + oTicket.getStatus());
	
			/////////////////////////////////////////////////////////////////////
    		// Reserved 값을 파싱한다.
 			/////////////////////////////////////////////////////////////////////
			// baTicketData[TICKET_RESERVED_OFFSET]	단, 현재는 사이즈에 대한 Offset 만 계산되도록 더한다.
    	}
    	catch(Exception e) 
		{
    		LOG.error(e);
    		// Callers must check for null, which stands for any rejected or failed parse.
    		oTicket = null;
		}

		// On success the object has every field set except possibly the ticket name or place,
		// which stay null when the KSC5601 decode throws.
		return oTicket;
	}
	
	
	public MobileTouchTicket()
	{
	}

	/**
	 * The field initializers have already allocated the fixed-size arrays before readFromParcel
	 * runs, and that method reads into those existing arrays.
	 */
	public MobileTouchTicket(Parcel in)
	{
		readFromParcel( in );
	}
  
	
	/**
	 * This field needs to be filled with the CREATOR (exactly in that name)
	 * this is how the Android system (more exactly the Parcel mechanism) can
	 * retrieve your object.
	 * All in this class here are simple retrieve of simple parcelable
	 * types. If you need something special like recreating a class or
	 * using parcelable by creator you will need to use the instance
	 * given by the parameter.
	 * This the mechanism for dealing with more complicated objects if that 
	 * is needed. 
	 */
	public static final Parcelable.Creator<MobileTouchTicket> CREATOR
							= new Parcelable.Creator<MobileTouchTicket>()
	{
		public MobileTouchTicket createFromParcel(Parcel in)
		{
			return new MobileTouchTicket(in);
		}

		public MobileTouchTicket[] newArray(int size)
		{
			return new MobileTouchTicket[size];
		}
	};
	
	 
	/**
	 * Zero means the parcel holds no special objects such as file descriptors.
	 */
	public int describeContents()
	{
		LOG.info(">> describeContents()");
		return 0;
	}
				 
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte(m_byPartnerID);
		dest.writeByte(m_byAffiliateID);
		dest.writeByteArray(m_baFranchiseID);
		dest.writeString(m_strTicketNumber);
		dest.writeString(m_strTicketName);
		dest.writeString(m_strPlace);
		// The ticket date must be set before writing, because getTime() is called on it. The date
		// travels as epoch milliseconds.
		dest.writeLong(m_oTicketDate.getTime());
		dest.writeByte(m_byTicketValue);
		dest.writeByteArray(m_baSeatNumber);
		dest.writeString(m_strTicketID);
		dest.writeByteArray(m_baAuthCode);
		dest.writeByte(m_byStatus);
	}

	
	/**
	 * Restores the fields from the parcel; called by the Parcel constructor.
	 */
	private void readFromParcel(Parcel in)
	{
		// The order needs to be the same as the order the params are written to the Parcel
		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
		// readByteArray fills the existing array, so its length must equal the one written. This
		// holds because the array setters only copy into the fixed 10-byte and 8-byte buffers.
		in.readByteArray(m_baFranchiseID);
		m_strTicketNumber = in.readString();
		m_strTicketName = in.readString();
		m_strPlace = in.readString();
		// Rebuilds the date from the milliseconds written by writeToParcel.
		m_oTicketDate = new Date( in.readLong() );
		m_byTicketValue = in.readByte();
		in.readByteArray(m_baSeatNumber);
		m_strTicketID = in.readString();
		in.readByteArray(m_baAuthCode);
		m_byStatus = in.readByte();
	}
	
    //Getters and setters
    public byte getPartnerID() 
    {
        return m_byPartnerID;
     }

    public void setPartnerID(byte byPartnerID) 
    {
    	m_byPartnerID = byPartnerID;
    }

    public byte getAffiliateID() 
    {
        return m_byAffiliateID;
     }

    public void setAffiliateID(byte byAffiliateID) 
    {
    	m_byAffiliateID = byAffiliateID;
    }

    public byte[] getFranchiseID() 
    {
        // Returns the internal array itself, so a caller that modifies it changes this ticket.
        return m_baFranchiseID;
     }

    public void setFranchiseID(byte[] baFranchiseID) 
    {
    	// Copies exactly 10 bytes. A shorter source throws, and bytes past the tenth are ignored.
    	System.arraycopy(baFranchiseID, 0, m_baFranchiseID, 0, 10);
    }

    public String getTicketNumber() 
    {
        return m_strTicketNumber;
     }

    public void setTicketNumber(String strTicketNumber) 
    {
    	m_strTicketNumber = strTicketNumber;
    }

    public String getTicketName() 
    {
        return m_strTicketName;
     }

    public void setTicketName(String strTicketName) 
    {
    	m_strTicketName = strTicketName;
    }

    public String getPlace() 
    {
        return m_strPlace;
     }

    public void setPlace(String strPlace) 
    {
    	m_strPlace = strPlace;
    }

    public Date getTicketDate() 
    {
        return m_oTicketDate;
     }

    public void setTicketDate(Date oTicketDate)
    {
    	m_oTicketDate = oTicketDate;
    }

    public byte getTicketValue() 
    {
        return m_byTicketValue;
     }

    public void setTicketValue(byte byTicketValue) 
    {
    	m_byTicketValue = byTicketValue;
    }

    public byte[] getSeatNumber() 
    {
        return m_baSeatNumber;
     }

    public void setSeatNumber(byte[] baSeatNumber) 
    {
    	// Copies exactly 8 bytes into the owned seat buffer; a shorter source throws.
    	System.arraycopy(baSeatNumber, 0, m_baSeatNumber, 0, 8);
    }

    public String getTicketID() 
    {
        return m_strTicketID;
     }

    public void setTicketID(String strTicketID) 
    {
    	m_strTicketID = strTicketID;
    }

    public byte[] getAuthCode() 
    {
        // Returns the internal array, not a copy.
        return m_baAuthCode;
     }

    public void setAuthCode(byte[] baAuthCode) 
    {
    	// Copies exactly 8 bytes into the owned auth-code buffer; a shorter source throws.
    	System.arraycopy(baAuthCode, 0, m_baAuthCode, 0, 8);
    }

    public byte getStatus() 
    {
        return m_byStatus;
     }

    public void setStatus(byte byStatus) 
    {
    	m_byStatus = byStatus;
    }

	
	/**
	 * Logs every field, printing IDs and byte arrays in hex. The ticket date must be non-null,
	 * because toLocaleString is called on it.
	 */
	public void dumpToLogcat()
	{
		LOG.info("===========================================");
		LOG.info(" MobileTouchTicket (" + m_strTicketID + ")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID));
		LOG.info(" m_baFranchiseID(HEX) : " + Util.getHexString(m_baFranchiseID));
		LOG.info(" m_strTicketNumber : " + m_strTicketNumber);
		LOG.info(" m_strTicketName : " + m_strTicketName);
		LOG.info(" m_strPlace : " + m_strPlace);
		LOG.info(" m_oTicketDate : " + m_oTicketDate.toLocaleString());
		LOG.info(" m_byTicketValue : 0x" + BinaryUtil.toHexString(m_byTicketValue));
		LOG.info(" m_baSeatNumber : " + BinaryUtil.toHexString(m_baSeatNumber));
		LOG.info(" m_strTicketID : " + m_strTicketID);
		LOG.info(" m_baAuthCode : " + BinaryUtil.toHexString(m_baAuthCode));
		LOG.info(" m_byStatus : 0x" + BinaryUtil.toHexString(m_byStatus));
		LOG.info("===========================================");
	}

}
