/*
 * Decides where a file path or a storage-access-framework URI sits relative to the primary
 * volume's public Download folder. Paths are compared with the Download directory's absolute path,
 * and URIs by their document id, which getDocId takes from either a document URI or a tree URI.
 * Every test is a plain string prefix check, with a separator appended so a sibling such as
 * "Download2" is not mistaken for a child.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.List;

/**
 * Checks of file paths and storage-access-framework URIs against the public Download directory.
 * Document ids read "primary:Download/sub/file".
 */
public class StorageUtils {
    public static final String PRIMARY = "primary:";

    public static String getDownloadDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String getDownloadDocId() {
        return PRIMARY + Environment.DIRECTORY_DOWNLOADS;
    }

    public static boolean isInDownloadDir(String path) {
        // The appended separator excludes the Download directory itself and siblings such as
        // ".../Download2".
        return path != null && path.startsWith(getDownloadDirPath() + File.separator);
    }

    public static String getDocId(Uri uri) {
        try {
            List<String> segments = uri.getPathSegments();
            // A URI whose next-to-last segment is "document", as in
            // ".../document/primary:Download", names a single document. Anything else is read as a
            // tree URI.
            if (segments.size() >= 2 && "document".equals(segments.get(segments.size() - 2))) {
                return DocumentsContract.getDocumentId(uri);
            }
            return DocumentsContract.getTreeDocumentId(uri);
        } catch (Exception e) {
            // A URI of neither form throws inside DocumentsContract and yields null.
            return null;
        }
    }

    public static boolean isDownloadDirUri(Context context, Uri uri) {
        return getDownloadDocId().equals(getDocId(uri));
    }

    public static boolean isParentOfDownloadDirUri(Context context, Uri uri) {
        String docId = getDocId(uri);
        if (docId == null) {
            return false;
        }
        // Download sits directly under the volume root, so the only id that passes is "primary:".
        // The id "primary:Download" becomes "primary:Download/", which the shorter
        // "primary:Download" does not start with, so it fails.
        return docId.equals(PRIMARY) || getDownloadDocId().startsWith(docId.endsWith("/") ? docId : docId + "/");
    }

    public static boolean isInsideDownloadDirUri(Context context, Uri uri) {
        String docId = getDocId(uri);
        // The trailing "/" excludes the Download folder itself. For example, "primary:Download/a"
        // passes and "primary:Download" does not.
        return docId != null && docId.startsWith(getDownloadDocId() + "/");
    }

    /** path lies in the directory the URI names. */
    public static boolean isChildOfUri(Context context, String path, Uri uri) {
        String docId = getDocId(uri);
        // Only ids on the primary volume map to a file path; ids of other volumes or providers
        // give false.
        if (path == null || docId == null || !docId.startsWith(PRIMARY)) {
            return false;
        }
        // For example, id "primary:Download/sub" becomes the external storage path followed by
        // "/Download/sub".
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + docId.substring(PRIMARY.length());
        return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
    }
}
