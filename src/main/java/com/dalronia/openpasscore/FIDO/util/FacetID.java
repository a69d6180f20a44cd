/*
 * Builds an "android:apk-key-hash:" facet identifier for the app that owns a Linux uid. Outside
 * prod mode it returns a fixed value; otherwise it hashes the first signing certificate of the
 * uid's first package. Lookup and certificate failures give null.
 */
package com.dalronia.openpasscore.FIDO.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.dalronia.openpasscore.util.BuildConfigImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class FacetID {
	
	public String getFacetID(Context context, int uid) {
		// In non-prod builds the package lookup is skipped, so the context and uid are not used.
		if(BuildConfigImpl.getInstance().isProdMode() == false){
			return "android:apk-key-hash:iaX7xir8Fw6XI1M7FP/LHDRs40Q";
		}
		try {
			PackageManager pm = context.getPackageManager();
			// Several packages can share one uid; only the first entry is used.
			final String[] packageArray = pm.getPackagesForUid(uid);
			if(packageArray == null){
				return null;
			}
			
			PackageInfo info = pm.getPackageInfo(packageArray[0], PackageManager.GET_SIGNATURES);
			
			// Only the first signature of the package is hashed.
			byte[] pbCert = info.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(pbCert);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate cert = (X509Certificate)cf.generateCertificate(input);
			// The digest covers the whole DER-encoded certificate, not just its key. SHA-1 gives
			// 20 bytes, which Base64 without padding or line breaks turns into 27 characters.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert.getEncoded());
			// The variable holds Base64 text, not hex.
			String hexString = Base64.encodeToString(publicKey, Base64.NO_WRAP | Base64.NO_PADDING);
			
			if(hexString.startsWith("android:apk-key-hash:") == false){
				hexString = "android:apk-key-hash:" + hexString;
			}
			
			return hexString;
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Reached after a package lookup, certificate or algorithm exception, so callers must
		// handle null.
		return null;
	}
	
}
