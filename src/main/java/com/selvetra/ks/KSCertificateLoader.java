/*
 * Finds and loads KSCertificate objects from PKI folder layouts on Android, in either the app's
 * data directory or shared external storage, and filters the resulting lists. The public list
 * methods first pick a root with getDefaultStorageRoot or getAbsolutePath and create the expected
 * NPKI and GPKI tree with createCertificateDirectories. They then hand each folder to a private
 * loader, which pairs a certificate file with a key file path by a naming rule. NPKI user
 * certificates sit in <root>/NPKI/<folder>/USER/<subfolder>/signCert.der and CA certificates
 * directly in <root>/NPKI/<CA>/signCert.der; GPKI ones are *_sig.cer files in
 * GPKI/Certificate/class2, and PEM ones are *.cert files such as those under VCard. No state is
 * kept, so every call rereads the disk, and the filter methods keep the entries whose issuer DN,
 * policy OID, issuer CN or expiry matches.
 */
package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * All members are static and the class holds no fields, so calls share nothing but the filesystem.
 */
public class KSCertificateLoader implements KSStorageConstants
{

	/**
	 * The eight CA folder names, used both to create NPKI/<name> folders and to locate CA
	 * certificates; a new array is returned on each call, so callers cannot alter the list for
	 * others.
	 */
	private static String[] getCaNames()
	{
		return new String[] { "KISA", "yessign", "DalroNia", "KICA", "CrossCert", "TradeSign", "NCASign", "INIPASS" };
	}

	/**
	 * Puts "/" before each segment unless the text built so far already ends with "/", so any
	 * non-empty result starts with "/". Example: joinPath("/data/app", "NPKI") builds "/", then
	 * "//data/app", then "//data/app/NPKI"; java.io.File on Android reduces the doubled slash to
	 * one. With no arguments it returns "".
	 */
	private static String joinPath(String... args)
	{
		String ret = "";
		for (String path : args)
		{
			if (ret.endsWith("/") == false)
				ret += "/";

			ret += path;
		}
		return ret;
	}

	/**
	 * Reads the one signCert.der lying directly inside path, as each CA folder holds it; returns
	 * null when that file is absent or the KSCertificate constructor throws KSException.
	 */
	private static KSCertificate loadCertificate(String path)
	{
		String certPath = path + "/signCert.der";
		if (new File(certPath).exists())
		{
			byte[] cert = null;
			try {
				cert = KSUtil.readFile(certPath);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{

				// The fourth argument is the four-letter text "null", not a null reference.
				return new KSCertificate(cert, path, certPath, "null");
			}
			catch (KSException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Loads every entry whose name contains ".cert" as PEM text decoded by KSPem, and pairs it
	 * with a key path where ".cert" becomes ".priv" ("a.cert" gives "a.priv" in the same folder).
	 * Returns null, not an empty array, for an unlistable or empty folder; any read or decode
	 * error propagates and aborts the whole folder.
	 */
	private static KSCertificate[] loadPemCertificates(String path) throws IOException, KSException
	{
		File dirFinder = new File(path);
		String[] list = dirFinder.list();
		if (list == null)
			return null;

		if (list.length == 0)
			return null;

		Vector<KSCertificate> certs = new Vector<KSCertificate>();
		for (int i = 0 ; i < list.length; i++)
		{
			String fileName = list[i];
			if (fileName.contains(".cert"))
			{
				byte[] bCert = KSUtil.readFile(path + "/" + list[i]);
				certs.add(new KSCertificate(KSPem.decode(new String(bCert)), path, path + "/" + fileName, path + "/" + fileName.replace(".cert", ".priv")));
			}
		}
		// Copies the Vector into an exact-size array, which has length zero when the folder has
		// entries but none contains ".cert".
		KSCertificate[] retCerts = new KSCertificate[certs.size()];
		for (int i = 0; i < certs.size(); i++)
		{
			retCerts[i] = certs.get(i);
		}
		return retCerts;
	}

	/**
	 * Walks path depth-first and collects each valid-format certificate from files whose name
	 * contains ".der". An unlistable or empty folder gives null, which both the recursion and
	 * callers treat as nothing found. Read or parse errors from any file propagate and abort the
	 * entire walk.
	 */
	private static List<KSCertificate> loadCertificatesRecursively(String path) throws KSException, IOException
	{
		File dirFinder = new File(path);
		String[] list = dirFinder.list();
		if (list == null)
			return null;

		if (list.length == 0)
			return null;

		List<KSCertificate> certs = new ArrayList<KSCertificate>();
		for (int i = 0; i < list.length; i++)
		{
			String filePath = path + "/" + list[i];
			File f = new File(filePath);
			if (f.isDirectory())
			{
				List<KSCertificate> tmpCerts = loadCertificatesRecursively(filePath);
				if(tmpCerts != null) 
				{ 
					for (KSCertificate cert : tmpCerts) 
					{ 
						if (cert.isValidFormat()) 
						{ 
							certs.add(cert); 
						}
					}
				}
			}

			if (list[i].indexOf(".der") != -1)
			{
				// The parent of path/name is path itself, so this compares the last segment of
				// path with the CA names. Any .der lying directly in an NPKI/<CA>/ folder, where
				// loadCertificate reads CA certificates, is skipped, and so is any file whose name
				// contains "kmCert". A trailing "/" on path is normalized away by File, so the
				// name is still the CA folder.
				File parent = new File(path + "/" + list[i]);
				String parentName = parent.getParentFile().getName();
				boolean isCANames = false;
				for (String caName : getCaNames())
				{
					isCANames |= parentName.equals(caName);
				}
				if (isCANames || list[i].contains("kmCert"))
					continue;
				{
					// Uses the two-argument constructor, passing the folder with a trailing "/",
					// and keeps the certificate only if isValidFormat holds.
					KSCertificate cert = new KSCertificate(KSUtil.readFile(path + "/" + list[i]), path + "/");
					if (cert.isValidFormat())
					{
						certs.add(cert);
					}
				}
			}
		}
		return certs;
	}

	/**
	 * Treats each entry of path as a certificate folder holding signCert.der and signPri.key. A
	 * missing or non-directory path gives an empty Vector, while a directory that cannot be listed
	 * throws. Any entry whose certificate cannot be read or built, plain files included, is
	 * skipped silently, so one bad folder never hides the others.
	 */
	private static Vector<KSCertificate> loadSubdirCertificates(String path) throws Exception
	{
		File dirFinder = new File(path);
		Vector<KSCertificate> certs = new Vector<KSCertificate>();
		if (dirFinder.exists() == false || dirFinder.isDirectory() == false)
			return certs;

		String[] list = dirFinder.list();
		if (list == null)
			throw new Exception();

		for (String filePath : list)
		{
			String subDirName = path + "/" + filePath;
			try
			{
				String certPath = subDirName + "/signCert.der";
				String keyPath = subDirName + "/signPri.key";
				byte[] cert = KSUtil.readFile(certPath);
				certs.addElement(new KSCertificate(cert, subDirName, certPath, keyPath));
			} catch (Exception ignored) { }
		}
		return certs;
	}

	/**
	 * Each file whose name contains "_sig.cer" is read and paired with the path where "_sig.cer"
	 * becomes "_sig.key", e.g. "abc_sig.cer" gives "abc_sig.key". A missing folder gives an empty
	 * Vector, but a path that exists and cannot be listed, such as a plain file, throws. Failures
	 * for single files are swallowed.
	 */
	private static Vector<KSCertificate> loadGpkiCertificates(String path) throws Exception
	{
		File dirFinder = new File(path);
		Vector<KSCertificate> certs = new Vector<KSCertificate>();
		if (dirFinder.exists() == false)
			return certs;

		String[] list = dirFinder.list();
		if (list == null)
			throw new Exception();

		for (String certFile : list)
		{
			if (certFile.indexOf("_sig.cer") != -1)
			{
				String certPath = path + "/" + certFile;
				String keyPath = certPath.replace("_sig.cer", "_sig.key");
				try
				{
					byte[] cert = KSUtil.readFile(certPath);
					certs.addElement(new KSCertificate(cert, path, certPath, keyPath));
				} catch (Exception ignored) { }
			}
		}
		return certs;
	}

	public static boolean accessExternalStorage(Context context)
	{
		// "mounted" is the value of Environment.MEDIA_MOUNTED; when the storage is not mounted the
		// answer is false whatever the permissions.
		if (Environment.getExternalStorageState().equals("mounted"))
		{
			int sdkInt = Build.VERSION.SDK_INT;
			// API 29 (Q) accepts only legacy storage mode, and API 30 and up also accepts
			// all-files access through isExternalStorageManager. API 28 and below instead needs
			// the WRITE_EXTERNAL_STORAGE runtime permission granted.
			if (sdkInt > Build.VERSION_CODES.P)
			{
				if (sdkInt > Build.VERSION_CODES.Q)
				{
					return Environment.isExternalStorageLegacy() || Environment.isExternalStorageManager();
				}
				return Environment.isExternalStorageLegacy();
			}
			if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
			{
				return true;
			}
		}
		return false;
	}

	public static String getDefaultStorageRoot(Context context)
	{
		// Gives the external root when accessExternalStorage allows it and the app's private data
		// directory otherwise; joinPath with one segment only puts "/" in front of it.
		return accessExternalStorage(context) ? joinPath(new String[] { KSStorageConstants.n_strSDCardRoot }) : context.getApplicationInfo().dataDir;
	}

	public static String getSDCardStorageRoot()
	{
		return joinPath(new String[] { KSStorageConstants.n_strSDCardRoot });
	}

	public static String getAbsolutePath(String storageType, Context context)
	{
		return getAbsolutePath(storageType, "/", context);
	}

	// "mounted" selects the external storage, anything else the app's data directory
	public static String getAbsolutePath(String storageType, String subPath, Context context)
	{
		// Makes subPath start and end with "/": "certs" becomes "/certs/" and "/" stays "/". The
		// returned path therefore always ends in a separator, and callers can append a relative
		// name directly.
		if (subPath.endsWith("/") == false)
		{
			subPath = subPath + "/";
		}
		if (subPath.startsWith("/") == false)
		{
			subPath = "/" + subPath;
		}
		String root;
		// Any value but "mounted" selects the data directory; callers pass "app". This choice does
		// not consult accessExternalStorage.
		if ("mounted".equals(storageType) == false)
		{
			root = context.getApplicationInfo().dataDir;
		}
		else
		{
			root = Environment.getExternalStorageDirectory().getPath();
		}
		return root + subPath;
	}

	public static Iterable<KSCertificate> getCertificateListfromSDCardWithGpki(Context context) throws KSException, IOException {
		// Scans NPKI and then GPKI under Environment.getExternalStorageDirectory with a trailing
		// "/"; unlike getDefaultStorageRoot, this path neither uses n_strSDCardRoot nor checks
		// storage access first.
		return getCertificateListWithGpki(context, new String[] { getAbsolutePath("mounted", context) });
	}

	/**
	 * Vector form of the same lookup: IOException becomes KSException -3604, and a KSException
	 * passes through unchanged.
	 */
	public static Vector<KSCertificate> getCertificateListfromSDCardWithGpkiAsVector(Context context) throws KSException {
		try
		{
			return IterableToVector(getCertificateListWithGpki(context, new String[] { getAbsolutePath("mounted", context) }));
		} catch(IOException e) {
			throw new KSException(-3604); 
		}
	}

	public static Vector<KSCertificate> getISPCertificateList(Context context) throws IOException, KSException
	{
		String[] paths = new String[1];
		// Reads a single VCard folder, on the external root when accessExternalStorage allows it
		// and in the data directory otherwise.
		if (accessExternalStorage(context) == false)
		{
			paths[0] = context.getApplicationInfo().dataDir + "/VCard/";
		}
		else
		{
			paths[0] = KSStorageConstants.n_strSDCardRoot + "/VCard/";
		}
		return getISPCertificateList(context, paths);
	}

	public static Vector<KSCertificate> getISPCertificateList(Context context, String[] paths) throws IOException, KSException
	{
		// Merges the loadPemCertificates results for each path in order; unlistable or empty
		// folders add nothing, but any read or decode error aborts the whole call.
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		for (String path : paths)
		{
			KSCertificate[] certs = loadPemCertificates(path);
			if (certs != null)
			{
				for (KSCertificate cert : certs)
				{
					vCerts.add(cert);
				}
			}
		}
		return vCerts;
	}

	// Returns the index of the matching user certificate, or -3006 if none matches
	public static int getUserCertificate(String subjectDn, Context context) throws UnsupportedEncodingException, KSException
	{
		// A null DN returns the same -3006 as no match. The list is rebuilt from disk in File.list
		// order, which is not guaranteed, so an index only identifies a certificate in a listing
		// taken while the filesystem is unchanged.
		if (subjectDn == null)
		{
			return -3006;
		}
		Vector<KSCertificate> vCerts = getUserCertificateList(context);
		for (int i = 0; i < vCerts.size(); i++)
		{
			// Both sides are lower-cased and trimmed, so " CN=Test " matches "cn=test"; the first
			// match in list order wins.
			if (vCerts.elementAt(i).getSubjectDn().toLowerCase().trim().equals(subjectDn.toLowerCase().trim()))
			{
				return i;
			}
		}
		return -3006;
	}

	/**
	 * Same as the overload above, but the serial number hex must also match, lower-cased and
	 * trimmed, so "0A1B" matches "0a1b".
	 */
	public static int getUserCertificate(String subjectDn, String serialNumberHex, Context context) throws UnsupportedEncodingException, KSException
	{
		if (subjectDn == null)
		{
			return -3006;
		}
		Vector<KSCertificate> vCerts = getUserCertificateList(context);
		for (int i = 0; i < vCerts.size(); i++)
		{
			KSCertificate cert = vCerts.elementAt(i);
			if (cert.getSubjectDn().toLowerCase().trim().equals(subjectDn.toLowerCase().trim())
					&& cert.getSerialNumberHex().toLowerCase().trim().equals(serialNumberHex.toLowerCase().trim()))
			{
				return i;
			}
		}
		return -3006;
	}

	/**
	 * Builds the NPKI/GPKI tree under whichever root getDefaultStorageRoot picks at the moment of
	 * the call.
	 */
	private static void ensureStorageDirectories(Context context) {
		createCertificateDirectories(getDefaultStorageRoot(context), context);
	}
	
	/**
	 * Creates NPKI, one NPKI/<CA> folder per CA name, and GPKI/Certificate with class1 and class2
	 * below basePath. mkdirs results are not checked, so a failure shows up later only as an empty
	 * listing.
	 */
	public static void createCertificateDirectories(String basePath, Context context)
	{
		File d = new File(basePath + "/NPKI");
		if (d.exists() == false)
		{
			d.mkdirs();
		}
		for (String folder : getCaNames())
		{
			d = new File(basePath + "/NPKI/" + folder);
			if (d.exists() == false)
			{
				d.mkdirs();
			}
		}
		d = new File(basePath + "/GPKI");
		if (d.exists() == false)
		{
			d.mkdirs();
		}
		d = new File(basePath + "/GPKI/Certificate");
		if (d.exists() == false)
		{
			d.mkdirs();
		}
		d = new File(basePath + "/GPKI/Certificate/class1");
		if (d.exists() == false)
		{
			d.mkdirs();
		}
		d = new File(basePath + "/GPKI/Certificate/class2");
		if (d.exists() == false)
		{
			d.mkdirs();
		}
	}

	
	/**
	 * Returns at most one certificate per CA folder, taken from signCert.der directly in <default
	 * root>/NPKI/<CA>/. Folders without that file are skipped, so on a fresh tree the Vector is
	 * empty.
	 */
	public static Vector<KSCertificate> getCACertificateList(Context context)
	{
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		String baseDir = joinPath(getDefaultStorageRoot(context), "NPKI");

		// baseDir and this call both use getDefaultStorageRoot, so the folders read below are the
		// ones just ensured.
		ensureStorageDirectories(context);

		for (String path : getCaNames())
		{
			KSCertificate c = loadCertificate(joinPath(baseDir, path));
			if (c != null)
			{
				vCerts.addElement(c);
			}
		}

		return vCerts;
	}

	
	/**
	 * Performs the same steps as getCACertificateList and reads the same CA folders.
	 */
	public static Vector<KSCertificate> getRootCertificateList(Context context)
	{
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		String baseDir = joinPath(getDefaultStorageRoot(context), "NPKI");

		ensureStorageDirectories(context);

		for (String path : getCaNames())
		{
			KSCertificate c = loadCertificate(joinPath(baseDir, path));
			if (c != null)
			{
				vCerts.addElement(c);
			}
		}

		return vCerts;
	}

	
	/**
	 * Always scans the app's data directory, never external storage. Every NPKI entry, CA folders
	 * included, is resolved to its USER subfolder, which getUserDirectory creates when missing.
	 * Each folder below USER is then loaded by loadSubdirCertificates, and errors are caught per
	 * NPKI entry so one unreadable folder drops only its own certificates.
	 */
	public static Vector<KSCertificate> getUserCertificateList(Context context) throws KSException
	{
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		Vector<KSCertificate> vTmpCerts = new Vector<KSCertificate>();

		String strDirCert = "";

		// Creating the tree first means NPKI normally exists, but a null listing still yields an
		// empty Vector.
		createCertificateDirectories(context.getApplicationInfo().dataDir, context);

		String strFilePath = context.getApplicationInfo().dataDir + "/NPKI";
		File f = new File(strFilePath);
		String[] fileList = f.list();

		if(fileList == null)
		{
			return vCerts;
		}
		for(int i = 0; i < fileList.length; i++)
		{
			try
			{
				strDirCert = getUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/" + fileList[i]);
				vTmpCerts = loadSubdirCertificates(strDirCert);
				for(int index = 0 ; index < vTmpCerts.size(); index ++)
				{
					KSCertificate cer = vTmpCerts.elementAt(index);
					vCerts.addElement(cer);
				}
			} 
			catch(Exception e) 
			{
				vTmpCerts = new Vector<KSCertificate>();
			}

		}
		return vCerts;
	}

	
	/**
	 * Runs the same NPKI scan as getUserCertificateList, then appends the GPKI certificates from
	 * the data directory's GPKI/Certificate/class2, so NPKI entries always come first.
	 */
	public static Vector<KSCertificate> getUserCertificateListWithGpki(Context context) throws KSException
	{
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		Vector<KSCertificate> vTmpCerts = new Vector<KSCertificate>();

		String strDirCert = "";

		createCertificateDirectories(context.getApplicationInfo().dataDir, context);

		String strFilePath = context.getApplicationInfo().dataDir + "/NPKI";
		File f = new File(strFilePath);
		String[] fileList = f.list();

		if(fileList!=null)
		{
			for(int i = 0; i < fileList.length; i++)
			{
				try
				{
					strDirCert = getUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/" + fileList[i]);
					vTmpCerts = loadSubdirCertificates(strDirCert);
					for(int index = 0 ; index < vTmpCerts.size(); index ++)
					{
						KSCertificate cer = vTmpCerts.elementAt(index);
						vCerts.addElement(cer);
					}
				} 
				catch(Exception e) 
				{
					vTmpCerts = new Vector<KSCertificate>();
				}

			}
		}
		try
		{
			vTmpCerts = loadGpkiCertificates(context.getApplicationInfo().dataDir + "/GPKI/Certificate/class2");
			for(int index = 0 ; index < vTmpCerts.size(); index++)
			{
				KSCertificate Gpkicer = vTmpCerts.elementAt(index);
				vCerts.addElement(Gpkicer);
			}
		} catch(Exception e)
		{
			vTmpCerts = new Vector<KSCertificate>();
		}

		return vCerts;
	}

	/**
	 * Same as the data-directory overload, but folder creation and both the NPKI and GPKI scans
	 * are rooted at basePath.
	 */
	public static Vector<KSCertificate> getUserCertificateListWithGpki(String basePath, Context context) throws KSException
	{
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		Vector<KSCertificate> vTmpCerts = new Vector<KSCertificate>();

		String strDirCert = "";

		createCertificateDirectories(basePath, context);

		File f = new File(basePath + "/NPKI");
		String[] fileList = f.list();

		if(fileList!=null)
		{
			for(int i = 0; i < fileList.length; i++)
			{
				try
				{
					strDirCert = getUserDirectory(basePath + "/NPKI/" + fileList[i]);
					vTmpCerts = loadSubdirCertificates(strDirCert);
					for(int index = 0 ; index < vTmpCerts.size(); index ++)
					{
						KSCertificate cer = vTmpCerts.elementAt(index);
						vCerts.addElement(cer);
					}
				} 
				catch(Exception e) 
				{
					vTmpCerts = new Vector<KSCertificate>();
				}

			}
		}
		try
		{
			vTmpCerts = loadGpkiCertificates(basePath + "/GPKI/Certificate/class2");
			for(int index = 0 ; index < vTmpCerts.size(); index++)
			{
				KSCertificate Gpkicer = vTmpCerts.elementAt(index);
				vCerts.addElement(Gpkicer);
			}
		} catch(Exception e)
		{
			vTmpCerts = new Vector<KSCertificate>();
		}

		return vCerts;
	}

	/**
	 * Returns only the GPKI class2 certificates from the data directory; a listing error yields an
	 * empty Vector rather than an exception.
	 */
	public static Vector<KSCertificate> getGpkiUserCertificateList(Context context) throws KSException
	{
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();
		Vector<KSCertificate> vTmpCerts = new Vector<KSCertificate>();
		try
		{
			vTmpCerts = loadGpkiCertificates(context.getApplicationInfo().dataDir + "/GPKI/Certificate/class2");
			for(int index = 0 ; index < vTmpCerts.size(); index++)
			{
				KSCertificate Gpkicer = vTmpCerts.elementAt(index);
				vCerts.addElement(Gpkicer);
			}
		} catch(Exception e)
		{
			vTmpCerts = new Vector<KSCertificate>();
		}

		return vCerts;
	}

	/**
	 * Builds a new list, in source order, of the certificates whose isExpired is false; src must
	 * not be null here, unlike the Vector overload.
	 */
	public static Iterable<KSCertificate> FilterByExpiredTime(Iterable<KSCertificate> src)
	{
		ArrayList<KSCertificate> list = new ArrayList<KSCertificate>();
		Iterator<KSCertificate> it = src.iterator();
		while(it.hasNext())
		{
			KSCertificate cert = it.next();
			boolean isExpired = cert.isExpired();
			if (isExpired == false)
			{
				list.add(cert);
			}
		}
		return list;

	}

	public static Vector<KSCertificate> FilterByExpiredTime(Vector<KSCertificate> src)
	{
		Vector<KSCertificate> vRet = new Vector<KSCertificate>();
		// A null src gives an empty Vector; otherwise the result is a new Vector and src is left
		// untouched.
		if (src == null) return vRet;

		for (int i = 0; i < src.size(); i++)
		{
			boolean isExpired = src.get(i).isExpired();

			if (isExpired == false)
			{
				vRet.add(src.get(i));
			}
		}
		return vRet;
	}

	public static Iterable<KSCertificate> getCertificateListfromSDCard(Context context) throws KSException, IOException {
		// NPKI-only scan of the external storage directory.
		return getCertificateList(context, new String[] { getAbsolutePath("mounted", context) });
	}

	
	public static Vector<KSCertificate> getCertificateListfromSDCardAsVector(Context context) throws KSException {
		try
		{
			return IterableToVector(getCertificateList(context, new String[] { getAbsolutePath("mounted", context) }));
		} catch(IOException e) {
			throw new KSException(-3604); 
		}
	}

	/**
	 * The type is matched case-insensitively, and any type other than NPKI or GPKI returns an
	 * empty list. The text is also used as given in the path, so "npki" looks in path/npki/ and
	 * depends on the filesystem's case rules. The tree is created under each path before that path
	 * is read.
	 */
	public static Iterable<KSCertificate> getCertificateList(Context context, String[] strArrPath, String type) throws KSException, IOException
	{
		List<KSCertificate> list = new ArrayList<KSCertificate>();
		if (type.equalsIgnoreCase("NPKI"))
		{

			for(String path : strArrPath)
			{
				createCertificateDirectories(path, context);
				for (String caName : getCaNames())
				{
					// Each CA folder is walked recursively. Read and parse errors propagate out of
					// this method, unlike in the GPKI branch.
					List<KSCertificate> certs = loadCertificatesRecursively(path+"/"+ type + "/" + caName + "/");
					if (certs != null)
					{
						for (KSCertificate cert: certs)
						{
							if (cert.isValidFormat() == false)
								continue;
							list.add(cert);
						}
					}
				}
			}
		}
		else if (type.equalsIgnoreCase("GPKI"))
		{
			for(String path : strArrPath)
			{
				createCertificateDirectories(path, context);
				// GPKI errors are printed and only that path is skipped, so the remaining paths
				// are still scanned.
				try
				{
					List<KSCertificate> certs = loadGpkiCertificates(path + "/" + type + "/Certificate/class2");
					if (certs != null)
					{
						for (KSCertificate cert : certs)
						{
							if (cert.isValidFormat() == false)
								continue;
							list.add(cert);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Vector<KSCertificate> vGpkiCerts = new Vector<KSCertificate>();
				}
			}
		}
		return list;
	}

	
	public static Iterable<KSCertificate> getCertificateList(Context context, String[] fileList) throws KSException, IOException
	{
		// NPKI-only scan of the given root paths.
		return getCertificateList(context, fileList, "NPKI");
	}

	
	/**
	 * Runs the NPKI scan and then the GPKI scan over the same paths and concatenates them with
	 * NPKI first; as a side effect the folder tree is ensured twice per path.
	 */
	public static Iterable<KSCertificate> getCertificateListWithGpki(Context context, String[] strArrPath) throws KSException, IOException
	{
		Iterator<KSCertificate> certs;
		List<KSCertificate> list = new ArrayList<KSCertificate>();

		certs = getCertificateList(context, strArrPath, "NPKI").iterator();
		while( certs.hasNext() )
			list.add( certs.next() );
		certs = getCertificateList(context, strArrPath, "GPKI").iterator();
		while( certs.hasNext() )
			list.add( certs.next() );
		return list;
	}

	
	public static Vector<KSCertificate> getCertificateListWithGpkiAsVector(Context context, String[] strArrPath) throws KSException {
		try
		{
			return IterableToVector(getCertificateListWithGpki(context, strArrPath));
		} catch(IOException e) {
			throw new KSException(-3604); 
		}
	}

	
	public static Iterable<KSCertificate> getCertificateListfromAppWithGpki(Context context, String path) throws KSException, IOException {
		// getAbsolutePath("app") already ends with "/", so path is appended as given: "certs"
		// gives <dataDir>/certs, while "/certs" adds a doubled slash.
		return getCertificateListWithGpki(context, new String[] { getAbsolutePath("app", context) + path });
	}

	
	public static Vector<KSCertificate> getCertificateListfromAppWithGpkiAsVector(Context context, String path) throws KSException {
		try
		{
			return IterableToVector(getCertificateListfromAppWithGpki(context,path));
		} catch(IOException e) {
			throw new KSException(-3604); 
		}
	}

	
	public static Iterable<KSCertificate> getCertificateListfromAppWithGpki(Context context) throws KSException, IOException {
		return getCertificateListWithGpki(context, new String[] { getAbsolutePath("app", context) });
	}

	
	public static Vector<KSCertificate> getCertificateListfromAppWithGpkiAsVector(Context context) throws KSException {
		try
		{
			return IterableToVector(getCertificateListWithGpki(context, new String[] { getAbsolutePath("app", context) }));
		} catch(IOException e) {
			throw new KSException(-3604); 
		}
	}

	
	public static Iterable<KSCertificate> getCertificateListfromApp(Context context) throws KSException, IOException {
		return getCertificateList(context, new String[] { getAbsolutePath("app", context) });
	}

	
	public static Vector<KSCertificate> getCertificateListfromAppAsVector(Context context) throws KSException {
		try
		{
			return IterableToVector(getCertificateList(context, new String[] { getAbsolutePath("app", context) }));
		} catch(IOException e) {
			throw new KSException(-3604); 
		}
	}

	
	public static Vector<KSCertificate> getCertificateListAsVector(Context context, String[] strArrPath) throws KSException 
	{
		try  
		{
			return IterableToVector(getCertificateList(context, strArrPath));
		}  catch(IOException e) {
			throw new KSException(-3604);  
		}
	}
	
 	/**
 	 * Copies the elements into a new Vector in iteration order; null gives an empty Vector.
 	 */
 	public static Vector<KSCertificate> IterableToVector(Iterable<KSCertificate> iterable)
	{
		Vector<KSCertificate> vNpki = new Vector<KSCertificate>() ;
	
		if (iterable == null) { return vNpki; }
	
		Iterator<KSCertificate> oNPkiIter = iterable.iterator() ;
		while (oNPkiIter.hasNext())
		{
			KSCertificate oCert = oNPkiIter.next();
			vNpki.add(oCert);
		}

		return vNpki;
	}

 	
 	/**
 	 * Keeps the certificates whose issuer DN equals one of the "|"-separated DNs, compared
 	 * case-insensitively but not trimmed. Null or empty issuerCerts gives an empty list, whereas
 	 * the Vector overload returns its input.
 	 */
 	public static Iterable<KSCertificate> issuerCertFilter(Iterable<KSCertificate> vCerts, String issuerCerts)
 	{
 		ArrayList<KSCertificate> fcerts = new ArrayList<KSCertificate>();
 		String[] strIssuerDNs;
 		
 		if ("".equals(issuerCerts))
 		{
 			return fcerts;
 		}
 		else if (issuerCerts == null) 
 		{
 			return fcerts;
 	 	}
 		// "CN=A|CN=B" yields two DNs, while a value made only of "|" splits to an empty array
 		// because String.split drops trailing empty strings. A certificate is added once for each
 		// listed DN it equals, so a DN listed twice adds it twice.
 		strIssuerDNs = issuerCerts.split("\\|");
 		if (strIssuerDNs == null || strIssuerDNs.length == 0)
 		{
 			return fcerts;
 		}
 
 		// Filter
 		Iterator<KSCertificate> it = vCerts.iterator();
 		while(it.hasNext())
 		{
 			KSCertificate cert = it.next();
 
 			for (String issuerDN : strIssuerDNs)
 			{
 				if(cert.getIssuerDn().toLowerCase().equals(issuerDN.toLowerCase()) == true)
					fcerts.add(cert);
 			}
 		}
 		return fcerts;
 	}
 	/**
 	 * Null or empty issuerCert returns the caller's own vCerts object, not a copy, so later
 	 * changes to the result also change the caller's Vector.
 	 */
 	public static Vector<KSCertificate> issuerCertFilter(Vector<KSCertificate> vCerts, String issuerCert) throws KSException
	{ 
 		Vector<KSCertificate> fcerts = new Vector<KSCertificate>();
 		String[] strIssuerDNs = null;
 
 		if (issuerCert == null || issuerCert.equals("") == true)
 		{
 			return vCerts;
 		}
 		
 		strIssuerDNs = issuerCert.split("\\|");
		if(strIssuerDNs == null || strIssuerDNs.length == 0)
		{ 
			return fcerts;
		}
 		for (int i = 0; i < vCerts.size(); i++)
 		{
 			KSCertificate cert = vCerts.get(i);

 			for (int j = 0; j < strIssuerDNs.length; j++)
 			{
 				if(cert.getIssuerDn().toLowerCase().equals(strIssuerDNs[j].toLowerCase()) == true)
				{
					fcerts.add(cert);
				}
 			}	
 		}
 		
 		return fcerts;
	}

 	
 	/**
 	 * Follows the same rules as the Iterable issuerCertFilter, but matches getOID; null or empty
 	 * policyOid gives an empty list.
 	 */
 	public static Iterable<KSCertificate> policyOidCertFilter(Iterable<KSCertificate> vCerts, String policyOid)
 	{
 		ArrayList<KSCertificate> fcerts = new ArrayList<KSCertificate>();
 		String[] strPolicyOids;
 		
 		if ("".equals(policyOid))
 		{
 			return fcerts;
 		}
 		else if (policyOid == null) 
 		{
 			return fcerts;
 	 	}
 		strPolicyOids = policyOid.split("\\|");
 		if (strPolicyOids == null || strPolicyOids.length == 0)
 		{
 			return fcerts;
 		}
 
 		// Filter
 		Iterator<KSCertificate> it = vCerts.iterator();
 		while(it.hasNext())
 		{
 			KSCertificate cert = it.next();
 
 			for (String policyOids : strPolicyOids)
 			{
 				if(cert.getOID().toLowerCase().equals(policyOids.toLowerCase()) == true)
					fcerts.add(cert);
 			}
 		}
 		return fcerts;
 	}
 	/**
 	 * Null or empty policyOid returns vCerts itself; otherwise the result is a new Vector with one
 	 * entry per matching OID.
 	 */
 	public static Vector<KSCertificate> policyOidCertFilter(Vector<KSCertificate> vCerts, String policyOid) throws KSException
	{ 
 		Vector<KSCertificate> fcerts = new Vector<KSCertificate>();
 		String[] strPolicyOids = null;
 
 		if (policyOid == null || policyOid.equals("") == true)
 		{
 			return vCerts;
 		}
 
 		strPolicyOids = policyOid.split("\\|");
 		if(strPolicyOids == null || strPolicyOids.length == 0)
 		{
 			return fcerts;
 		}
 
 		for (int i = 0; i < vCerts.size(); i++)
 		{
 			KSCertificate cert = vCerts.get(i);
 
 			for (int j = 0; j < strPolicyOids.length; j++)
 			{
 				if(cert.getOID().toLowerCase().equals(strPolicyOids[j].toLowerCase()) == true)
				{
					fcerts.add(cert);
				}
 			}	
 		}
 
 		return fcerts;
	}


 	/**
 	 * Matches the issuer CN, not the subject CN, against the "|"-separated names; null or empty
 	 * cnCerts gives an empty list.
 	 */
 	public static Iterable<KSCertificate> cnCertFilter(Iterable<KSCertificate> vCerts, String cnCerts)
 	{
 		ArrayList<KSCertificate> fcerts = new ArrayList<KSCertificate>();
 		String[] strCnCerts;
 		
 		if ("".equals(cnCerts))
 		{
 			return fcerts;
 		}
 		else if (cnCerts == null)
 		{
 			return fcerts;
 		}
 		strCnCerts = cnCerts.split("\\|");
 		if (strCnCerts == null || strCnCerts.length == 0)
 		{
 			return fcerts;
 		}
 
 		// Filter
 		Iterator<KSCertificate> it = vCerts.iterator();
 		while(it.hasNext())
 		{
 			KSCertificate cert = it.next();
 
 			for (String cnCert : strCnCerts)
 			{
 				if(cert.getIssuerCn().toLowerCase().equals(cnCert.toLowerCase()) == true)
					fcerts.add(cert);
 			}
 		}
 		return fcerts;
 	}
 	
 	/**
 	 * Null or empty cnCerts returns vCerts itself, unfiltered.
 	 */
 	public static Vector<KSCertificate> cnCertFilter(Vector<KSCertificate> vCerts, String cnCerts) throws KSException
	{ 
 		Vector<KSCertificate> fcerts = new Vector<KSCertificate>();
 		String[] strCnCerts = null;

 		if (cnCerts == null || cnCerts.equals("") == true)
 		{
 			return vCerts;
 		}
 
 		strCnCerts = cnCerts.split("\\|"); 
 		if(strCnCerts == null || strCnCerts.length == 0)
 		{
 			return fcerts;
 		}

 		for (int i = 0; i < vCerts.size(); i++)
 		{
 			KSCertificate cert = vCerts.get(i);

 			for (int j = 0; j < strCnCerts.length; j++)
 			{
 				if(cert.getIssuerCn().toLowerCase().equals(strCnCerts[j].toLowerCase()) == true)
				{
					fcerts.add(cert);
				}
 			}	
 		}
 		
 		return fcerts;
	}

	// Finds the USER folder (case-insensitively) under the base directory, creating it if missing
	private static String getUserDirectory(String strBaseDir)
	{
		StringBuffer strUserDir = new StringBuffer();
		Boolean bExistUserFolder = false;

		strUserDir.append(strBaseDir);
		// A separator is added only when missing, so "/x/NPKI/KICA" becomes "/x/NPKI/KICA/".
		if(strBaseDir.endsWith(File.separator)!=true)
		{
			strUserDir.append(File.separator);
		}

		File f = new File(strUserDir.toString());
		// When the base is missing or is a plain file, the base plus separator is returned as is,
		// and loadSubdirCertificates then finds nothing there.
		if (f.exists() == true && f.isDirectory() == true )
		{
			String fileList[] = f.list();
			if (fileList != null)
			{
				for (int i=0; i < fileList.length; i++)
				{
					// The existing spelling is kept, so a folder named "user" gives ".../user",
					// which a case-sensitive filesystem still resolves.
					if (fileList[i].equalsIgnoreCase("USER") == true)
					{
						bExistUserFolder = true;
						strUserDir.append(fileList[i]);
						break;
					}
				}
			}
			if (bExistUserFolder == false)
			{
				strUserDir.append("USER");
				f = new File(strUserDir.toString());
				// The path is returned whether or not mkdirs succeeds.
				f.mkdirs();
			}
		}
		return strUserDir.toString();
	} 

	/**
	 * Scans a given NPKI folder directly. For each child, every entry under <child>/USER/ that has
	 * a signCert.der becomes a certificate paired with signPri.key in the same folder, whether or
	 * not that key exists. Unlike getUserDirectory, only the exact upper-case USER is searched and
	 * nothing is created.
	 */
	public static Vector<KSCertificate> loadNPKICertificate(File f)
	{
		Vector<KSCertificate> certs = new Vector<KSCertificate>();

		if (f == null) return certs;
		if (f.exists() == false) return certs;

		String[] fileList = f.list();
		if(fileList == null)
		{
			return certs;
		}
		for (int i = 0; i < fileList.length; i++)
		{
			// strCertDir ends with a separator and another one is added below, giving paths such
			// as .../USER//entry/signCert.der, which File normalizes.
			String strCertDir = f.getAbsolutePath() + File.separator + fileList[i] + File.separator + "USER" + File.separator;
			String files[] = new File(strCertDir).list();
			if (files != null)
			{
				for (int j = 0; j < files.length; j++)
				{
					String strCertBaseDir = strCertDir + File.separator + files[j];
					String strSignCert = strCertBaseDir + File.separator + "signCert.der";
					String strSignPri = strCertBaseDir + File.separator + "signPri.key";


					if (new File(strSignCert).exists())
					{
						try
						{
							// A construction error is printed and only that entry is skipped.
							certs.add(new KSCertificate(KSUtil.readFile(strSignCert), strCertBaseDir, strSignCert, strSignPri));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return certs;
	}
}
