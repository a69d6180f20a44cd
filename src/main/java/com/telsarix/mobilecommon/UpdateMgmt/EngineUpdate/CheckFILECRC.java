/*
 * Verifies the CRC checksums of downloaded update files. checkAhnuiCRC reads a file into memory
 * and gets a CRC from V3MEnDeManager, passing the length minus the 17-byte trailer. It then parses
 * the CRC stored in that trailer through getCRC and requires both values to be nonzero and equal.
 * compareFileCRC compares a hex CRC string against the CRC V3MEnDeManager reports for a file path.
 * Both checks return 0 on a match and -1 otherwise.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;

import java.io.File;

/**
 * <STRONG>업데이트 엔진파일을 다운로드시 파일의 CRC를 검사하는 Class</STRONG>
 */
public class CheckFILECRC
{
	private static final int FAILURE  = -1;
	private static final int SUCCESS  = 0;
	
	private static final String TAG = "MobileCommon/CheckFILECRC";
	private static final int AHNUI_CRC_FRM_LEN      = 17;                   // CRC문자열 길이
	private static final int AHNUI_CRC_FRM_CMP_LEN  = 8;                    // 실제 CRC값의 길이
	private static final String AHNUI_CRC_END       = "AHNEND";             // ahn.ui의 CRC문자열 시작부분과 구분지을 문자열
	private static final int AHNUI_CRC_END_LEN      = AHNUI_CRC_END.length();// AHNUI_CRC_END의 글자길이
	
	/**
	 * 다운로드 받은 ahn.ui 파일의 CRC를 비교하는 함수이다.
	 * @param 	aAhnUiFilePath   다운로드된 CRC를 비교할 ahn.ui 파일.
	 * @return	SUCCESS(0)	: 다운로드 파일 CRC 정상
	 * 			FAILURE(-1)	: 다운로드 파일 CRC 에러
	 */
	public static int checkAhnuiCRC(String aAhnUiFilePath)
	{
		int ret = SUCCESS;
		
		byte ahuuiByte[] = InternalManager.readInternalFileByte(aAhnUiFilePath);
		if(ahuuiByte == null)
		{
			return FAILURE;
		}
		
		V3MEnDeManager filecrc = new V3MEnDeManager(1, null);
		long pdwCRC = filecrc.getAhnCRCFromByte2Long(ahuuiByte, ahuuiByte.length - AHNUI_CRC_FRM_LEN);
		
		// A zero result from either source counts as failure, so a zero CRC can never match.
		if(pdwCRC == 0L)
		{
			return FAILURE;
		}
		
		long fileCRC = getCRC(ahuuiByte);
		if(fileCRC == 0L)
		{
			return FAILURE;
		}
		
		if(pdwCRC != fileCRC)
		{
			ret = FAILURE;
		}
		
		return ret;
	}
	

    /**
     * ahn.ui파일의 CRC값을 구하는 함수.
     * @param  tbuff    CRC를 구할 ahn.ui byte 파일.
     * @return          ahn.ui의 CRC값(long).
     */
    public static long getCRC(byte tbuff[])
    {
        long tCRC = 0L;   
            
        try
        {
            // For a 100-byte buffer, the marker is read from bytes 84 to 89, and the 8 hex CRC
            // digits from bytes 91 to 98. Bytes 90 and 99 are skipped.
            if(
                    new String(            
                        tbuff, 
                        tbuff.length - AHNUI_CRC_FRM_LEN+1, 
                        AHNUI_CRC_END_LEN
                        ).equals(AHNUI_CRC_END)
               )
            {
            	String strCRC = new String(tbuff, 1 + tbuff.length - AHNUI_CRC_FRM_LEN +AHNUI_CRC_END_LEN +1 , AHNUI_CRC_FRM_CMP_LEN );
                
            	tCRC = unsignedLongByteToLong(strCRC);
            }
        }
        catch (Exception e)
        {
        }
        
        return tCRC;
    }
    
    
    /**
     * Parses hex and keeps the low 32 bits, so "FFFFFFFF" gives 4294967295. It throws
     * NumberFormatException on non-hex input.
     */
    public static long unsignedLongByteToLong(String str) 
    {
    	long l = Long.parseLong(str, 16);  
    	return (l & 0xFFFFFFFFL);
    }
    
    
    
    /**
     * 다운로드 그자리에 있는 파일과 서버에 저장되어 있는 ahn.ui에 있는 CRC와 비교하는 함수이다.
     * @param aDownLoadFilePath 다운로드한 엔진파일의 절대경로
     * @param aDownLodCRC 서버에 저장되어 있는 CRC값(ahn.ui에 저장)
     * @return  SUCCESS(0)	: 다운로드 파일 CRC 정상
	 * 			FAILURE(-1)	: 다운로드 파일 CRC 에러
     */
	public static int compareFileCRC(String aDownLoadFilePath, String aDownLodCRC)
	{
		int ret = 0;
		
		// download file crc
		long [] ahnuiFileCRC   = new long [1];
	
		// The string is parsed before the file check, so a malformed CRC throws instead of
		// returning -1.
		long   downCRC       = unsignedLongByteToLong(aDownLodCRC);
		File fp = new File(aDownLoadFilePath);
		if(fp.exists() == false)
		{
			ret = -1;
		}
		
		V3MEnDeManager filecrc = new V3MEnDeManager(1, null);
		ahnuiFileCRC[0] = filecrc.getAhnCRCFromFileName(aDownLoadFilePath);
		
		// ret is only ever set to -1, so a missing file stays a failure even if the CRCs match.
		if(ahnuiFileCRC[0] != downCRC)
			ret = -1;  
		
		return ret;
	}  

}
