/*
 * File helpers for copying bundled asset scripts and files, deleting, reading and checking paths,
 * and writing a version marker. copyCoreResourceFile walks three asset folders under 00000/single
 * and copies each entry into a matching subfolder of targetDir, creating that subfolder through
 * makeFolder first. copyFileOrDirectory recurses over a directory tree and hands each leaf to
 * copyFile, which copies through NIO channels. deleteFile and makeFolder act only when external
 * storage reports MEDIA_MOUNTED, whatever the path points to.
 */
package com.dalronia.openpasscore.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.dalronia.openpasscore.common.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtil {
	/**
	 * core resource 파일 복사
	 * assets/00000/single/{javascript,js,zenvotro_js} => {targetDir}/{javascript,js,zenvotro_js}
	 *
	 */
	public static void copyCoreResourceFile(String targetDir) throws IOException{
		String[] sourceDirs = new String[]{"javascript", "js", "zenvotro_js"};
		byte[] buffer = new byte[1024];

		AssetManager assetManager = Global.getInstance().getApplicationContext().getAssets();
		InputStream in = null;
		OutputStream out = null;

		// For each source folder the target subfolder is created first. Each listed entry is then
		// opened as a file, so each folder is expected to hold only plain files.
		for(String sourceDir : sourceDirs){
			FileUtil.makeFolder(targetDir + File.separator + sourceDir );
			for(String filename : assetManager.list("00000" + File.separator + "single" + File.separator + sourceDir)){

				in = assetManager.open("00000" + File.separator + "single" + File.separator + sourceDir + File.separator + filename);
				out = new FileOutputStream(targetDir + File.separator + sourceDir + File.separator + filename);

				// A read or write failure is logged and rethrown, stopping the whole copy. Files
				// copied before the failure stay in place.
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					in.close();
					in = null;

					out.flush();
					out.close();
					out = null;

				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.e(e.toString());
					throw e;
				}
			}
		}
	}

	/**
	 * 파일복사
	 * @param sourceFile - 소스파일
	 * @param targetFile - 타겟파일
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException{
		  	FileChannel inputChannel = null;
		    FileChannel outputChannel = null;

        // Missing parent directories and the target file are created first. FileOutputStream then
        // truncates the target, and transferFrom copies the source's full size into it starting at
        // position 0.
        if(!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();

        if(!targetFile.exists()) {
          targetFile.createNewFile();
        }

		    try{
		        inputChannel = new FileInputStream(sourceFile).getChannel();
		        outputChannel = new FileOutputStream(targetFile).getChannel();
		        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		    }finally{
		        if (inputChannel != null)
		            inputChannel.close();
		        if (outputChannel != null)
		            outputChannel.close();
		    }
	}

	/**
	 * 디렉토리 및 하위 폴더, 파일 복사
	 * @param srcPath 복제할 디렉토리
	 * @param dstPath 복제 될 디렉토리
	 */
	public static void copyFileOrDirectory(String srcPath, String dstPath) {

        try  {
            File src = new File(srcPath);
            // dst is dstPath plus the source's own name, so copying /a/b into /c makes /c/b. That
            // dst becomes the parent in the recursion, so /a/b/x.js lands at /c/b/x.js. An empty
            // source directory produces nothing, because folders are created only by copyFile's
            // mkdirs.
            File dst = new File(dstPath, src.getName());

            if (src.isDirectory()) {

                String flist[] = src.list();
                int flen = flist.length;

                for (int i = 0; i < flen; i++) {
                    copyFileOrDirectory(new File(src, flist[i]).getPath(), dst.getPath());
                }

            } else {
                copyFile(src, dst);
            }

        } catch(Exception e) {
            // Any exception is printed and swallowed, so callers get no failure signal.
            e.printStackTrace();
        }
    }

	/**
	 * 파일삭제
	 * @param filePath
	 * @return  true - 삭제 : 파일이 존재하지 않거나 삭제에 성공한 경우
			false - 삭제 실패 :  파일이 존재하지만 삭제에 실패한 경우
	 */
	public static boolean deleteFile(String filePath){
		// Returns true when the file is absent or was deleted. Returns false when deletion fails
		// or external storage is not mounted.
		boolean bResult = false;

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        File file = new File(filePath);
	        if(file.exists())
	        	bResult = file.delete();

	        else bResult = true;
		}
		return bResult;
	}

	/**
	 * 파일을 바이트 배열로 읽음
	 * @param filePath - 파일경로(파일이름 포함)
	 * @return
	 */
	public static byte[] fileToByteArray(String filePath){
		 FileInputStream file;
		 BufferedInputStream bis;
		 File f;
		 int fileSize;
		 byte buffer[];
		 
		 f = new File(filePath);
		 // The buffer is sized from File.length cast to int, so a missing file gives an empty
		 // array. It is filled by one read call, and the buffer is still returned, zero-filled,
		 // after an exception.
		 fileSize = (int) f.length();
		 buffer = new byte[fileSize];
		     	    
	    try {
	    	file = new FileInputStream(f);
	    	bis = new BufferedInputStream(file);
	    	bis.read(buffer,0,buffer.length); // byte의 길이만큼 읽는다.
	    	bis.close();
	        			    
	 	} catch (FileNotFoundException e) {
	 		e.printStackTrace();
	 	} catch (IOException e) {
	 		e.printStackTrace();
	 	}
	 	
     	return buffer;
	}

	/**
	 * 경로가 유효한 디렉토리 인지 여부
	 * @param directoryPath
	 * @return
	 */
	public static boolean isValidDirectory(String directoryPath)
	{
		File directory = new File(directoryPath);

		if (directory.exists() && directory.isDirectory())
			return true;
		else
			return false;
	}

	/**
	 * 유효한 파일인지 여부 확인
	 * @param filePath
	 * @return
	 */
	public static boolean isValidFile(String filePath)
	{
		File file = new File(filePath);

		// Returns false for directories and for missing paths.
		return file.isFile();
	}
	
	/**
	 * 외부스토리지 폴더 생성
	 * @param folderPath 폴더명을 포함한 외부스토리지 상의  절대경로
	 * @return
	 */
	public static boolean makeFolder(String folderPath){
		boolean bResult = false;
		
		// Returns true whenever storage is mounted, whether the folder already existed or mkdirs
		// was called; the mkdirs result is not consulted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File folder = new File(folderPath);
	        if(!folder.exists())
	        	folder.mkdirs();
	        bResult = true;
		}
		return bResult;
	}
	
	/**
	 * zip 파일 생성시 zip 파일의 version 정보를 text 파일로 저장  
	 * @param filePath 
	 * @param MIPFilename
	 */
	public static void makeZipFileVersionText(String filePath, String MIPFilename) {
		
		// Writes MIPFilename as the whole content of version.txt in filePath, replacing any
		// earlier file. IOExceptions are only printed.
		File appDir = new File(filePath + File.separator + "version.txt");
		LogUtil.d("makeZipFileVersionText file : " + appDir.getPath());
		
		try {
			FileWriter fileWriter = new FileWriter(appDir);
				
			fileWriter.append(MIPFilename);
			fileWriter.flush();
			fileWriter.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
