/*
 * Reads files from the Android app's assets for the LM code. The enable method stores a weak
 * reference to the context's AssetManager and then calls the native enable routine. The private
 * static helpers read a whole asset, report its size, or pick the nearest numbered variant of an
 * asset name. Every helper goes through that stored reference, so enable must run before any of
 * them.
 */
package com.talnobex.components.lm;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class LMAssets
{
	
	public static final String LOG_TAG = "LM"; 
	
	private static native void enableNative();

	private static WeakReference<AssetManager> assets;
	
	
	//Keeps the asset manager for the native side and enables the native LM code.
	public static void enable(Context context) 
	{
		Log.i(LOG_TAG, "LMAssets.enable called");
		// A weak reference does not keep the AssetManager alive, so each helper relies on it still
		// being reachable when called.
		assets = new WeakReference<AssetManager>(context.getAssets());
		enableNative();
	}
	
	
	private static byte[] getAssetFile(String path) {
		byte[] content = null;
		try {
			Log.i(LOG_TAG, " java:getAssetFile(" + path + ")");
			InputStream tis  =  assets.get().open(path, AssetManager.ACCESS_BUFFER  );
			byte[] buffer = new byte[65536];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int actual;
			// Copies the stream in 64 KiB chunks until read returns 0 or -1; on an IOException the
			// method logs it and returns null.
			for(;;) {
				actual = tis.read(buffer, 0, buffer.length);
				if (actual <= 0)
					break;
				baos.write(buffer, 0, actual);
      }
			tis.close();
			return baos.toByteArray();
		} catch (IOException e) {
			Log.e(LOG_TAG, " java:getAssetFile(" + path + ") - exception " + e);
		}
		return content;
	}
	
	private static int getAssetFileSize(String path)		
	{
		try {
			Log.i(LOG_TAG, " java:getAssetFileSize(" + path + ")");
			InputStream tis  =  assets.get().open(path, AssetManager.ACCESS_BUFFER  );
			// The available() count of the freshly opened stream is taken as the size; a failure
			// returns 0, the same as an empty asset.
			int sz=tis.available();
			tis.close();
			return sz;
		} catch (IOException e) {
			Log.e(LOG_TAG, " java:getAssetFileSize(" + path + ") - exception " + e);
		}
		return 0;
	}

	//none, smaller, larger
    final static int NONE = 0, SMALLER = 1, LARGER = 2;

	/**
	 * Example: with filename "img/logo" and w=48, the listing of lm/img holds logo32, logo40 and
	 * logo64. None of them equals 48, so smaller ends at 40 and larger at 64. With match 3,
	 * 48-40=8 is not more than 64-48=16, so 40 is returned. Names whose remaining suffix is not a
	 * number are skipped.
	 */
	private static int getPreferredAssetSize(String filename, int w, int match) {
		try {
			Log.d(LOG_TAG, "GetPreferredAssetSize >>" + filename + "<< w=" + w + " m=" + match);
			//there is (probably) a better way...
			String path=filename.substring(0,filename.lastIndexOf('/'));
			String basenm=filename.substring(filename.lastIndexOf('/')+1);
			String[] files=assets.get().list("lm/"+path);
			int minlen=basenm.length();

            int smaller = NONE;
            int larger = NONE;

			for(int i=0;i<files.length;i++) {
				if (files[i].startsWith(basenm)) {
                    try {
                        int val = Integer.parseInt(files[i].substring(minlen));
                        if(val == w)
                            return w;
                        else if(val < w && val > smaller)
                            smaller = val;
                        else if(val > w && (larger == NONE || val < larger))
                            larger = val;
                    } catch (NumberFormatException e) {}
                }
			}

            // match is a bit mask in which the SMALLER bit allows a smaller variant and the LARGER
            // bit a larger one, so a match of 0 allows only an exact width.
            if(((match & SMALLER) == 0))
                smaller = NONE;

            if(((match & LARGER) == 0))
                larger = NONE;

            if(smaller != NONE) {
                if(larger != NONE) {
                    // A tie in distance goes to the smaller size.
                    if((w - smaller) <= (larger-w))
                        return smaller;
                    else
                        return larger;
                } else {
                    return smaller;
                }
            } else if(larger != NONE) {
                return larger;
			}
        } catch (IOException e) {}
        // A return of 0 means either that no acceptable variant was found or that listing the
        // directory failed.
        return 0;
	}

} //class

/* vim: set ts=4 sw=4 et: */
