/*
 * Walks Storage Access Framework document trees through a ContentResolver. It resolves relative
 * paths to document URIs and scans directories breadth-first, opening each file read-only. init
 * must run with a Context before getInstance returns anything but null. A scan proceeds only after
 * start has set the traversing flag; stop clears it, and the walk checks the flag between
 * directories and between rows so it can end early. Opened files are detached into raw
 * descriptors, collected in a buffer of twenty and handed to an FdBatchConsumer. The static URI
 * helpers need no instance.
 */
package com.telsarix.enginesdk.scoped_storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;

import java.io.Closeable;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class StorageAccessManager {

	/**
	 * Volatile so the double-checked locking in init publishes a fully built instance.
	 */
	private static volatile StorageAccessManager instance;
	
	public static final int STATE_DETACH_FDS = 10000;
	/**
	 * Passed as the first argument of every consume call, whatever the number of descriptors
	 * actually collected; the buffer itself holds twenty.
	 */
	public static int scanBatchSize = 10000;

	private ContentResolver resolver;
	/**
	 * Set by start and cleared by stop; scan returns 0 while it is false, and traverseDirectory
	 * rechecks it per directory and per row.
	 */
	private boolean traversing;

	private StorageAccessManager(Context app){
		this.resolver = app.getContentResolver();
		this.traversing = false;
	}

	public StorageAccessManager() {
	}

	/**
	 * Init this interface.
	 */
	public static void init(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context cannot be null.");

		// Only the first successful init creates the instance; later calls with another context
		// are ignored until release clears it.
		if (instance == null) {
			synchronized (StorageAccessManager.class) {
				if (instance == null)
					instance = new StorageAccessManager(context.getApplicationContext());
			}
		}

	}

	public static StorageAccessManager getInstance() {
		return instance;
	}

	/**
	 * 저장소의 루트 디렉토리의 URI를 생성합니다.
	 */
	public static Uri getPrimaryStorageTreeUri() {
		// Tree URI for the root document "primary:" of the external storage provider; no query is
		// made.
		return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:");
	}

	/**
	 * 기본 다운로드 디렉토리의 URI를 생성합니다.
	 */
	public static Uri getDownloadUri(Context context) {
		// Resolves the downloads directory by querying the provider through findChildUri, so the
		// result is null when no matching entry is listed.
		Uri rootUri = getPrimaryStorageTreeUri();

		if (rootUri == null)
			return null;

		return findChildUri(context, rootUri, Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * 기본 다운로드 디렉토리의 트리 URI를 생성합니다.
	 */
	public static Uri getDownloadTreeUri() {
		Uri rootUri = getPrimaryStorageTreeUri();

		if (rootUri == null)
			return null;

		// Builds the id by string concatenation, e.g. "primary:" + "Download" gives
		// "primary:Download", without checking that the directory exists.
		String documentId = DocumentsContract.getTreeDocumentId(rootUri);
		documentId += Environment.DIRECTORY_DOWNLOADS;
		return DocumentsContract.buildTreeDocumentUri(rootUri.getAuthority(), documentId);
	}

	/**
	 * startUri에서 childPath에 해당하는 하위 URI를 찾습니다.<br>
	 * 
	 * childPath 앞의 "/" 및 "." 문자는 제거됩니다.
	 * 
	 * @param context
	 * @param startUri 탐색을 시작할 트리 URI
	 * @param childPath startUri로부터 상대 경로
	 * @return 찾지 못하거나 에러 발생 시 null
	 */
	public static Uri findChildUri(Context context, Uri startUri, String childPath) {

		// Any null argument is logged and yields null rather than an exception.
		if (context == null || startUri == null || childPath == null) {
			SDKLogger.writeAuxLog("StorageAccessManager","illegal argument on findChildUriFromDirUri");
			return null;
		}

		// An empty or "/" path means the start itself, returned unchanged.
		if (childPath.equals("/") || childPath.equals("")) {
			return startUri;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null) {
			SDKLogger.writeAuxLog("StorageAccessManager","getContentResolver fail");
			return null;
		}

		// Leading separators and dots are stripped one character at a time, so "./Download/x"
		// becomes "Download/x" and a leading-dot name such as ".cache" becomes "cache".
		while (childPath.startsWith(File.separator) || childPath.startsWith(".")) {
			childPath = childPath.substring(1);
		}

		String[] projection = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME };

		// get the comps of path.
		File file = new File(childPath);
		String path = file.getPath();
		// Each component is looked up in turn, one provider query per level.
		String[] paths = path.split(File.separator);

		// The search begins with the children of the tree's own root document.
		Uri baseUri = DocumentsContract.buildChildDocumentsUriUsingTree(startUri,
				DocumentsContract.getTreeDocumentId(startUri));
		// open UriTree for children
		Cursor cursor = null;

		Uri childUri = null;
		for (int i = 0; i < paths.length; i++) {
			try {
				String childName = paths[i];

				// Empty components, as from a doubled separator, are skipped without a query.
				if (childName == null || childName.length() < 1)
					continue;

				// The last component may match a file or a directory; earlier ones must be
				// directories to descend into.
				boolean isLast = i == paths.length - 1;

				cursor = resolver.query(baseUri, projection, null, null, null);

				if (cursor == null) {
					SDKLogger.writeAuxLog("StorageAccessManager","contentResolver query fail: " + Uri.decode(baseUri.toString()));
					return null;
				}

				childUri = null;
				while (cursor.moveToNext()) {
					String docId = cursor.getString(0);
					String mime = cursor.getString(1);
					String name = cursor.getString(2);
					// it could be wrong if tree contain second level tree.
					Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(startUri, docId);

					if (isLast) {
						// Returns the children URI built from the matching document id; a null
						// display name throws and ends in the catch below with null.
						if (name.equals(childName)) {
							return uri;
						}
					} else if (mime.equals(Document.MIME_TYPE_DIR) == true && name.equals(childName) == true) {
						childUri = uri;
						break;
					}

				}

				// No directory of that name at this level, so the rest of the path cannot be
				// resolved.
				if (childUri == null) {
					SDKLogger.writeAuxLog("StorageAccessManager","can not find Uri: " + path + " from " + startUri.toString());
					return null;
				}

				// The next iteration lists the children of the directory just found.
				baseUri = childUri;
			} catch (Throwable ex) {
				SDKLogger.writeAuxLog("StorageAccessManager","can not find Uri: " + path + " from " + startUri.toString());
				SDKLogger.writeAuxLog("StorageAccessManager",ex.toString());
				return null;
			} finally {
				// Runs on every iteration and on each early return, so no cursor stays open.
				SDKUtils.closeQuietly(cursor);
			}
		}

		// Reached only when every component was empty, e.g. "./" strips to "" and yields null here
		// rather than startUri.
		return null;
	}

	/*
	 * internal API
	 * 
	 * when the param uri is tree, convert to children Uri
	 */
	private Uri toChildrenUri(Uri uri) {
		// A URI whose last path segment is "children" is used as is; any other is treated as a
		// tree URI and turned into the children URI of its tree document.
		return isChildrenUri(uri) ? uri
				: DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
	}

	private boolean isChildrenUri(Uri uri) {
		List<String> paths = uri.getPathSegments();

		if (paths.size() < 1)
			return false;

		String path = paths.get(paths.size() - 1);
		return "children".equals(path);
	}

	public long getFilesCount(Uri uri) {
		if (uri == null) {
			SDKLogger.writeAuxLog("StorageAccessManager","getFilesCount: Parameter uri is null");
			throw new IllegalArgumentException("Invalid Parameter. Uri cannot be null.");
		}
		// Stays -1 when the metadata call fails or returns no bundle; a bundle without the key
		// gives 0.
		long count = -1;
		try {
			// children uri
			Uri childrenUri = toChildrenUri(uri);

			BaseBundle bundle = DocumentsContract.getDocumentMetadata(resolver, childrenUri);

			if (bundle != null) {
				count = bundle.getLong("android:metadataTreeCount");
			}
		} catch (Throwable ex) {
			SDKLogger.writeAuxLog("StorageAccessManager","Exception on getFilesCount: " + ex.getMessage());
		}

		return count;

	}

	public void start() {
		this.traversing = true;
	}

	public int scan(Uri uri, FdBatchConsumer consumer) {

		if (uri == null || consumer == null) {
			throw new IllegalArgumentException("Invalid Parameter. Cannot be null.");
		}

		// Without a prior start, or after stop, nothing is walked and no file is counted.
		if (!traversing)
			return 0;

		return traverseDirectory(uri, consumer);
	}

	public void stop() {
		this.traversing = false;
	}

	/**
	 * 디렉토리를 순회하며 파일 디스크립터를 모아 consumer에 전달합니다.
	 * 
	 * @param uri 탐색할 디렉토리
	 * @return 열린 파일 수
	 */
	private int traverseDirectory(Uri uri, FdBatchConsumer consumer) {

		// buffer for file descriptor
		int fdSize = 20;
		// Slots hold detached descriptors; -1 marks an empty slot.
		int[] fdArray = new int[fdSize];

		int sum = 0;

		// children uri
		Uri childrenUri = toChildrenUri(uri);
		// 순회할 디렉토리 큐
		List<Uri> traverseQueue = new LinkedList<Uri>();

		// A FIFO queue, so directories are visited breadth-first in the order they were listed.
		traverseQueue.add(childrenUri);

		SDKLogger.writeLog("StorageAccessManager","updateDirectoryEntries " + uri.toString());

		int fdIdx = 0;
		ParcelFileDescriptor fd = null;
		Cursor cursor = null;

		try {

			// Marks every slot empty before the first batch.
			Arrays.fill(fdArray, -1);

			while (true) {

				if (!traversing) {

					SDKLogger.writeAuxLog("StorageAccessManager","stop to traverse for list scan");
					break;
				}

				if (traverseQueue.isEmpty()) {

					SDKLogger.writeLog("StorageAccessManager","complete to traverse for list scan");
					break;
				}

				// Removing the head keeps the FIFO order; subdirectories found below are appended
				// to the tail.
				Uri target = traverseQueue.remove(0);

				// The previous directory's cursor is closed before the next query replaces it.
				closeQuietly(cursor);
				cursor = resolver.query(target, new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
						Document.COLUMN_DISPLAY_NAME }, null, null, null);

				// A directory that cannot be listed is skipped and the walk goes on with the
				// queue.
				if (cursor == null) {

					SDKLogger.writeAuxLog("StorageAccessManager","cursor is null while traversing: " + Uri.decode(target.toString()));

					continue;
				}

				while (traversing && cursor.moveToNext()) {
					String docId = cursor.getString(0);
					String mime = cursor.getString(1);
					String name = cursor.getString(2);

					// Child URIs are built against the uri passed in, in the same children form
					// used both for queueing directories and for opening files.
					Uri child = DocumentsContract.buildChildDocumentsUriUsingTree(uri, docId);

					if (mime.equals(Document.MIME_TYPE_DIR) == true) {

						traverseQueue.add(child);

					} else {
						
							// A file that cannot be opened is skipped like a null descriptor; the walk goes on.
							try {
								fd = resolver.openFileDescriptor(child, "r");
							} catch (Exception ex) {
								fd = null;
							}
							
							if (fd == null) {

								SDKLogger.writeAuxLog("StorageAccessManager","descriptor is null: " + Uri.decode(child.toString()));
								continue;
							}

							// Counts every file opened, whether its descriptor is later handed
							// over or closed here.
							sum++;
	
							// After detachFd the wrapper no longer owns the raw descriptor; this
							// array does until it is handed to the consumer or closed by
							// closeDetachedFds.
							fdArray[fdIdx++] = fd.detachFd();
							// A full buffer of twenty is handed over at once; after the call the
							// slots are reset to -1, so those descriptors are never closed here
							// and the consumer is left owning them.
							if (fdIdx == fdSize) {
	
								fdIdx = 0;
								int rt = consumer.consume(scanBatchSize, fdArray);
	
								fdIdx = 0;
	
								Arrays.fill(fdArray, -1);
	
								// A result of -100 ends only the rows of the current directory;
								// the outer loop goes on with the next queued directory.
								if (rt == -100) {
									break;
								}
							}
	
							// Closes only the wrapper; the raw descriptor was already detached
							// above.
							closeQuietly(fd);
							fd = null;
						}
					}
			}


			// Flushes a partial batch, e.g. 45 files give two full calls and a third with 5
			// descriptors followed by 15 slots of -1. If stop was called instead, fdIdx stays set
			// and the finally block closes the pending descriptors.
			if (traversing && fdIdx > 0) {
				fdIdx = 0;
				consumer.consume(scanBatchSize, fdArray);
			}

		} catch (Throwable ex) {

			try {

				SDKLogger.writeAuxLog("StorageAccessManager","exception while traverse" + ex.getMessage());

			} finally {

				closeQuietly(fd);
				closeQuietly(cursor);
			}

		} finally {

			closeQuietly(fd);
			closeQuietly(cursor);
			// Closes descriptors collected but never handed over, as after a stop or an exception;
			// fdIdx is 0 after a flush, so handed-over descriptors are left alone.
			closeDetachedFds(fdArray, fdIdx);
		}

		// Counts files opened, including those in batches ended early by -100.
		return sum;
	}

	private void closeDetachedFds(int[] fds, int count) {
		for (int i = 0; i < count; i++) {
			// adoptFd wraps the raw number again so closing the wrapper releases it; -1 slots are
			// skipped.
			if (fds[i] >= 0)
				closeQuietly(ParcelFileDescriptor.adoptFd(fds[i]));
		}
	}

	/**
	 * Closes a stream ignoring possible checked exceptions (e.g., IOException).
	 * 
	 * @param closeable The resource to close, may be null or already closed.
	 */
	private void closeQuietly(Closeable closeable) {
		// Checked exceptions from close are swallowed, while runtime exceptions still propagate.
		try {

			if (closeable != null) {
				closeable.close();
			}

		} catch (RuntimeException rethrown) {

			throw rethrown;

		} catch (Exception ignore) {
			// ignore exception
		}
	}

	/**
	 * Only clears the static reference, so a following init builds a fresh instance.
	 */
	public void release() {
		synchronized (StorageAccessManager.class) {
			instance = null;
		}
	}
}
