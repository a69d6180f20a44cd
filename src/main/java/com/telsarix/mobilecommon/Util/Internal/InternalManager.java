package com.telsarix.mobilecommon.Util.Internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * File helpers for the app's private storage; they report failure as null or -1 and swallow
 * exceptions.
 */
public class InternalManager {

	private static final String TAG = "MobileCommon/InternalManager";

	/**
	 * Returns this app's data directory, e.g. /data/data/<package>, or null on failure.
	 */
	public static String getAppDataDir(Context context) {
		String appDataDir = null;
		
		if (context == null) return null;
		PackageManager pm = context.getPackageManager();
		
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appDataDir = pi.applicationInfo.dataDir;
		} catch (Exception e) {
		}
		
		return appDataDir;
	}
	

	/*
	 * 내부 저장소 경로를 획득한다. 단말기에 따라 저장 경로가 다를 수 있으므로 어플리케이션 별 데이터
	 * 폴더를 획득하여 파라메터로 받은 경로와 연결하여 새로운 경로를 만들어 반환한다.
	 * 
	 * 
	 * @param context 해당 어플리케이션의 context
	 * @param aSubFilePath 경로 , 반드시 "/files/" 로 시작해야한다. ex) /files/ahn_dat/DB/
	 * @return 내부 저장소 경로 , 실패시 null 리턴 
	 */
	public static String getInternalFilesPath( Context context, String aSubFilePath ) {
		String path = null;
		
		if (context != null && aSubFilePath != null)
		{
			String sAppDataDir = getAppDataDir(context);
			
			if (sAppDataDir != null)
			{
				// Plain concatenation, so aSubFilePath must begin with "/"; "/files/x" gives
				// "<dataDir>/files/x".
				path = sAppDataDir+aSubFilePath;
			}
		}
		
		return path;
	}

	/* ------------------------------------ Read ---------------------------------- */
	public static byte[] readInternalFileByteAndDecrypt(String aFilePath, int aType) {
		byte[] rAddrImg = null;
		
		try {
			File checkFile = new File(aFilePath);
			InputStream imgInputstream = new FileInputStream(checkFile);
			// available() is used as the file size, and a single read() fills the buffer; a short
			// read would leave trailing zeros.
			rAddrImg = new byte[imgInputstream.available()];
			imgInputstream.read(rAddrImg);
			imgInputstream.close();
		} catch (Exception e) {
			return null;
		}
		// Passing a null key leaves the SEED key unset; the result is null for any type other than
		// ENDEMGR_SEED.
		V3MEnDeManager mEnDeMgr = new V3MEnDeManager(aType, null);
		rAddrImg = mEnDeMgr.getAhnSeedDecryptFromByte(rAddrImg);
		
		return rAddrImg;
	}
	public static byte[] readInternalFileByteAndDecrypt(String aFilePath, int aType, String aKey) {
		byte[] rAddrImg = null;
		
		try {
			File checkFile = new File(aFilePath);
			InputStream imgInputstream = new FileInputStream(checkFile);
			rAddrImg = new byte[imgInputstream.available()];
			imgInputstream.read(rAddrImg);
			imgInputstream.close();
		} catch (Exception e) {
			return null;
		}
		V3MEnDeManager mEnDeMgr = new V3MEnDeManager(aType, aKey);
		rAddrImg = mEnDeMgr.getAhnSeedDecryptFromByte(rAddrImg);
		
		return rAddrImg;
	}
	
    public static byte[] readInternalFileByte(String aFilePath) {
        byte[] rAddrImg = null;
        
        try {
            File checkFile = new File(aFilePath);
            InputStream imgInputstream = new FileInputStream(checkFile);
            rAddrImg = new byte[imgInputstream.available()];
            imgInputstream.read(rAddrImg);
            imgInputstream.close();
        } catch (Exception e) {
            return null;
        }
        
        return rAddrImg;
    }
    
    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream readInternalFileStream(String aFilePath) {
        InputStream imgInputstream = null;
        try {
            File checkFile = new File(aFilePath);
            imgInputstream = new FileInputStream(checkFile);
        } catch (Exception e) {
            return null;
        }
        
        return imgInputstream;
    }	
	/* ------------------------------------ Read ---------------------------------- */
	
	
	
	/* ------------------------------------ Write ---------------------------------- */
	
	/*
	 * 내부(data/data/packagename/files/) 폴더 하위에 InputStream 인터페이스를
	 * 이용하여 파일을 생성한다.
	 * 데이터를 사용할 수 없거나 파일생성 도중 오류 발생시 -1 리턴
	 * 성공시 0 리턴
	 * 
	 * @param aCtx 해당 어플리케이션의 context
	 * @param stream write 할 데이터
	 * @param fileName 파일이름
	 * @return 성공시 0, 실패, -1 
	 */
	public static int writeFileFromStream(Context aCtx, InputStream stream, String fileName) {
		// Writes into files/ and overwrites any existing file of that name; the input stream is
		// closed only on success.
		int nRet = -1;
		
		if (null == stream)
		{
			return -1;
		}
		try {
			FileOutputStream downloadFile = aCtx.openFileOutput(fileName, Context.MODE_PRIVATE);
			BufferedOutputStream buffer = new BufferedOutputStream(downloadFile);
			// available() only sizes the copy buffer; the loop still reads until -1, so longer
			// streams are copied in full.
			int nLen = stream.available();
			// 빈 버퍼로는 read()가 항상 0을 반환하므로 최소 1바이트를 확보한다.
			if (nLen < 1) nLen = 1;
			byte[] bBuf = new byte[nLen];
			int i = 0;
			while(true)
			{
				i = stream.read(bBuf);
				if (i == -1 ) break;
				buffer.write(bBuf,  0,  i);
			}
			buffer.close();
			stream.close();
			nRet = 0;
		} catch (Exception e) {
			return -1;
		}
		
		return nRet;
	}
	
	/*
	 * 내부(data/data/packagename/ 시작) . 또는 ./files/ 파일을 생성하지 않고 별도폴더를 생성하여
	 * 그 곳에 파일을 생성한다.
	 * 성공시 0 리턴
	 * 실패시 -1 리턴
	 * 
	 * aCtx 해당 어플리케이션의 context
	 * stream write 할 데이터
	 * aPrivateAppDir 별도로 생성할 하위폴더 명
	 * aFileName write할 데이터 이름
	 */
	
	public static int writeEngFileFromStream(Context aCtx, InputStream stream, String aPrivateAppDir, String aFileName) {
		int nRet = 0;
		
		if(null == stream || aPrivateAppDir == null || aFileName == null)
		{
			return -1;
		}
		try {
			// getDir creates "app_<name>" under the data directory when it is missing.
			final File fpDir = aCtx.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
			final File fp = new File(fpDir, aFileName);
			FileOutputStream fos = new FileOutputStream(fp);
			BufferedOutputStream buffer = new BufferedOutputStream(fos);
			int nLen = stream.available();
			// 빈 버퍼로는 read()가 항상 0을 반환하므로 최소 1바이트를 확보한다.
			if (nLen < 1) nLen = 1;
			byte[] bBuf = new byte[nLen];
			int i = 0;
			while(true)
			{
				i = stream.read(bBuf);
				if (i == -1 ) break;
				buffer.write(bBuf,  0,  i);
			}
			buffer.close();
			stream.close();
		} catch (Exception e) {
			return -1;
		}
		
		return nRet;
	}
	
	/* ------------------------------------ Write ---------------------------------- */
	
	/* ------------------------------------ Copy ---------------------------------- */
	/*
	 * 외부 저장소 경로의 파일을 내부 저장소의 aPrivateAppDir 디렉토리 하위에 aDesFile 이름으로 생성
	 * 파라매터 aPrivateAppDir 이 null 일 경우 openFileOutput 을 이용하여 files/ 하위에 생성함.
	 * 성공시 0 리턴
	 * 실패시 -1 리턴
	 * 
	 * @param aCtx 해당 어플리케이션의 context
	 * @param aPrivateAppDir getDir() 로 얻을 내부 디렉토리 명
	 * 						  null 일 경우 해당 어플리케이션의 files/ 하위에 생성한다.
	 * @param aSrcFile 원본 데이터가 저장되어있는 파일의 전체 경로 ex)/mnt/sdcard/xxx
	 * @param aDesFile 새로생성할 파일명 ex) aPrivateAppDir(null) + aDesFile : data/data/xxxx/files/aDesFile
	 * @return 성공시 0, 실패시 -1 
	 */
	
	public static int copyToInternalFileFromEtcFile(Context aCtx, String aPrivateAppDir, String aSrcFile, String aDesFile) {
		int nRet = 0;
		
		if(null == aSrcFile || aDesFile == null)
		{
			return -1;
		}
		

		try {
			File srcFp = new File(aSrcFile);
			FileInputStream srcFileStream = new FileInputStream(srcFp);
			FileOutputStream desOutputStream;
			// A null directory name sends the copy into files/ through openFileOutput.
			if( null != aPrivateAppDir )
			{
				final File fpDir = aCtx.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
				File desfp = new File(fpDir, aDesFile);
				desOutputStream = new FileOutputStream(desfp);
			}
			else
			{
				desOutputStream = aCtx.openFileOutput(aDesFile, Context.MODE_PRIVATE);
			}
			
			final FileChannel fcin = srcFileStream.getChannel();
			final FileChannel fcout = desOutputStream.getChannel();
			final long size = fcin.size();
			// One transferTo call may move fewer bytes than size, which would leave the copy
			// truncated.
			fcin.transferTo(0, size, fcout);
			
			fcout.close();
			fcin.close();

			desOutputStream.close();
			srcFileStream.close();
		} catch (FileNotFoundException fex) {
			return -1;
		} catch (IOException iex) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
		
		
		return nRet;
	}
	
	/*
	 * 내부 저장소의 aPrivateAppDir 디렉토리 하위의 파일을 또 다른
	 * 내부 저장소 경로 files/ 하위에 새로운 파일명 writeFileName 으로 카피한다.
	 * 
	 * @param aCtx
	 * @param aPrivateAppDir getDir() 로 얻을 원본 파일의 내부 디렉토리 명, null 일 경우 실패
	 * @param readFileName 복사를 하고자 하는 원본 데이터
	 * @param writeFileName 새로생성할 데이터
	 * @param aContextMode   카피하는 모드 Context.MODE_PRIVATE, Context.MODE_APPEND, Context.MODE_WORLD_READABLE, Context.MODE_WORLD_WRITEABLE
	 *  
	 * @return 성공시 0 , 실패 -1
	 */
	public static int copyInternalFile(Context aCtx, String aPrivateAppDir , String readFileName, String writeFileName, int aContextMode) {
		int nRet = 0;
		
		if(null == aPrivateAppDir || readFileName == null || writeFileName == null)
		{
			return -1;
		}
		
		try {
			final File fpDir = aCtx.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
			final File fp = new File(fpDir, readFileName);
			FileInputStream openTempDat  = new FileInputStream(fp);
			// The mode goes to openFileOutput, so MODE_APPEND appends to an existing target
			// instead of replacing it.
			FileOutputStream writeEngineDat = aCtx.openFileOutput(writeFileName, aContextMode);
			
			final FileChannel fcin = openTempDat.getChannel();
			final FileChannel fcout = writeEngineDat.getChannel();
			final long size = fcin.size();
			fcin.transferTo(0, size, fcout);
			
			fcout.close();
			fcin.close();

			writeEngineDat.close();
			openTempDat.close();
			
		} catch (FileNotFoundException fex) {
			return -1;
		} catch (IOException iex) {
			return -1;
		} catch (Exception e) {
			return -1;
		}

		return nRet;
	}
	
	/*
	 * assets/ 하위의 aFileName 을 내부 저장소의 aPrivateDir 디렉토리(null 일 경우 files/) 하위에
	 * 소문자 파일명으로 카피하고 수정 시각을 aFileTime 으로 설정한다.
	 * 
	 * @param aCtx 파일을 생성하기위한 Context
	 * @param aPrivateDir getDir() 로 얻을 내부 디렉토리 명
	 * @param aFileName assets 의 원본 파일 명
	 * @param aFileTime 생성한 파일에 설정할 수정 시각
	 * 
	 * @return 성공시 0 , 실패 -1
	 * 
	 */
	public static int copyToAssetFromInternalFile(Context aCtx, String aPrivateDir , String aFileName, long aFileTime)
	{
		int nRet = 0;
		
		if( aFileName == null )
		{
			return -1;
		}
		try {
			InputStream fIn = aCtx.getAssets().open(aFileName);
			BufferedInputStream bis = new BufferedInputStream(fIn);
			DataInputStream inputFile = new DataInputStream(bis);
			
			// The whole asset is read into memory in one piece, sized by available().
			int iFileSize = inputFile.available();
			
			inputFile.mark(iFileSize);
			
			byte dataByte[] = new byte[iFileSize];
			
			
			inputFile.read(dataByte, 0, iFileSize);
			
			FileOutputStream fOut;
			File fp = null;
			if (aPrivateDir != null)
			{
				final File fpDir = aCtx.getDir(aPrivateDir, Context.MODE_PRIVATE);
				// The target name is lowercased in both branches, so assets differing only by case
				// overwrite each other.
				fp = new File(fpDir, aFileName.toLowerCase());
				fOut = new FileOutputStream(fp);
				String filePath = fpDir.getAbsolutePath() + aFileName;
			}
			else
			{
				//소문자로만!!!!
				fOut = aCtx.openFileOutput( aFileName.toLowerCase(), Context.MODE_PRIVATE);
		        String filePath = getInternalFilesPath(aCtx, "/files/")+aFileName.toLowerCase();
		        fp = new File(filePath);
			}
			fOut.write(dataByte);
			
			inputFile.close();
			bis.close();
			fIn.close();
			fOut.close();
			
			// The timestamp is set only after fOut is closed, since a later write would update it
			// again.
			if (fp.exists())
			{
				fp.setLastModified( aFileTime );
			}
			
		} catch (Exception e1) {
			nRet = -1;
		}
		                    
		return nRet;
	} 
	
	/* ------------------------------------ Copy ---------------------------------- */
	
	/* ------------------------------------ delete ---------------------------------- */
	public static boolean deleteFileFromInternal(Context context, String fileName) {
		// Deletes only directly under files/; returns false when the file is absent.
		String filePath = context.getFilesDir()+"/"+fileName;
		File file = new File(filePath);
		return file.delete();
	}
	/* ------------------------------------ delete ---------------------------------- */
}
