/*
 * Builds a zip archive, either from an explicit list of paths or from the engine root directory
 * filtered by configured lists. It then passes the archive path to a native method, and that
 * method's return code becomes the result. The setters store raw lists of path strings that
 * createArchive reads later, so they must be called before zip. collectFiles, addExplicitPaths and
 * collectFromLists all put plain files into a HashSet, so each path is archived once. Errors are
 * -15 for a null or empty list given to a setter and -1 for any failure while collecting or
 * writing.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class to create an archive file(zip).
 */
class AttachmentMaker {
    /**
     * Size of the copy buffer that each createArchive call allocates; every file is streamed in
     * chunks of at most this many bytes.
     */
    public final int bufferSize;
    public Context context;
    /**
     * Engine root path, put in front of relative entries in collectFromLists and cut from the
     * front of archive entry names.
     */
    public final String basePath;
    public final File baseDir;
    public File zipFile;

    public final String zipPath;
    /**
     * Raw lists whose elements are cast to String when read; a non-String element throws
     * ClassCastException, which createArchive turns into -1.
     */
    public ArrayList includes;

    public ArrayList baseIncludes;
    public ArrayList excludes;

    public ArrayList baseExcludes;

    static {
        // Loads the library before the native method at the end of the class can be called; if
        // loading fails, class initialization fails.
        System.loadLibrary("EngineManager");
    }

    /**
     * Constructor.
     *
     * @param context the application context
     * @param zipPath the archive file path to create.
     */
    public AttachmentMaker(Context context, String zipPath) {
        bufferSize = 1024;
        this.context = context;
        this.zipPath = zipPath;

        this.zipFile = new File(this.zipPath);

        basePath = BaseEngine.getEngineRootDir(this.context);
        baseDir = new File(basePath);
    }

    /**
     * Sets the path of files to single out and include in the archive.
     *
     * @param paths the list of file paths
     * @return the error code
     */
    public int setBaseIncludes(ArrayList paths) {
        // A null or empty list returns -15 and keeps the list set before; the caller's list is
        // kept by reference, so later changes to it reach the next archive.
        if (paths == null || paths.size() == 0) {
            return -15;
        }

        this.baseIncludes = paths;

        return 0;
    }


    /**
     * Sets the path of files to single out and exclude in the archive.
     *
     * @param paths the list of file paths
     * @return the error code
     */
    public int setBaseExcludes(ArrayList paths) {
        if (paths == null || paths.size() == 0) {
            return -15;
        }

        this.baseExcludes = paths;

        return 0;
    }


    /**
     * Recursively adds every regular file under file, or file itself when it is not a directory,
     * so an empty directory adds nothing. A null excludes disables filtering; otherwise a file is
     * skipped when an equal File, compared by path string, is in excludes.
     */
    public final void collectFiles(File file, HashSet<File> includes, HashSet<File> excludes) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null for an unreadable directory; that subtree is logged and
            // skipped rather than failing the archive.
            if (files == null) {
                SDKLogger.writeAuxLog("AttachmentMaker", "Can not access " + file.getAbsolutePath() + " folder");
                return;
            }
            for (File f : files) collectFiles(f, includes, excludes);
        } else {
            if (excludes == null) {
                includes.add(file);
            } else {
                if (!excludes.contains(file)) {
                    includes.add(file);
                }
            }
        }
    }

    /**
     * Missing paths are skipped silently, and directories are expanded with no exclusion set, so
     * exclude lists never apply to explicit paths.
     */
    public final void addExplicitPaths(ArrayList paths, HashSet<File> includes) {
        for (Object object : paths) {
            String filepath = (String) object;
            File file = new File(filepath);
            if (!file.exists()) continue;

            if (file.isDirectory()) {
                collectFiles(file, includes, null);
            } else {
                includes.add(file);
            }
        }
    }

    /**
     * Sets the path of files to include in the archive.
     *
     * @param paths the path of files to include
     * @return the error code
     */
    public int setIncludes(ArrayList paths) {
        if (paths == null || paths.size() == 0) {
            return -15;
        }
        this.includes = paths;

        return 0;
    }

    public int zip() {
        return createArchive(null);
    }

    /**
     * Creates the archive file.
     *
     * @param logFiles the paths to archive instead of the configured lists, or null
     * @return the error code
     */
    public int createArchive(ArrayList logFiles) {

        ZipOutputStream zipOutputStream = null;
        FileInputStream fileInputStream = null;
        byte[] buffer = new byte[bufferSize];

        HashSet<File> excludes = new HashSet<File>();
        HashSet<File> includes = new HashSet<File>();

        try {
            // delete any existing archive file.
            zipFile.delete();

            if (logFiles != null) {
                addExplicitPaths(logFiles, includes);
            } else {
                // Directories in baseIncludes and files in baseExcludes, both resolved under
                // basePath, fill the exclusion set used by the baseDir walk below; an entry of the
                // wrong kind ends in -1 after the partial archive is deleted.
                if (collectFromLists(baseIncludes, baseExcludes, excludes, true) != 0) {
                    throw new Exception();
                }
                // Directories in includes and files in excludes are taken as given and go straight
                // into the archive set, unchecked against the exclusion set.
                if (collectFromLists(this.includes, this.excludes, includes, false) != 0) {
                    throw new Exception();
                }
                collectFiles(baseDir, includes, excludes);
            }

            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
            for (File includeFile : includes) {
                // Files that vanished after collection are skipped instead of failing the whole
                // archive.
                if (!includeFile.exists()) {
                    continue;
                }

                fileInputStream = new FileInputStream(includeFile);
                String filePath = includeFile.getAbsolutePath();

                ZipEntry zipEntry;
                // Files under the root get a relative name: basePath "/data/eng" and file
                // "/data/eng/logs/a.txt" give "/logs/a.txt", since indexOf is 0 here; other files
                // keep their absolute path.
                if (filePath.startsWith(basePath)) {
                    zipEntry = new ZipEntry(
                            filePath.substring(filePath.indexOf(basePath) + basePath.length()));
                } else {
                    zipEntry = new ZipEntry(filePath);
                }
                zipEntry.setTime(includeFile.lastModified());
                zipOutputStream.putNextEntry(zipEntry);

                int length;
                while ((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }

                zipOutputStream.closeEntry();
                fileInputStream.close();
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }

            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Any failure closes the stream and deletes the incomplete archive before returning
            // -1, so the native step never runs.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (Exception e1) {
                }
            }
            // remove the incomplete archive
            zipFile.delete();
            return -1;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }

            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (Exception e) {
                }
            }
        }

        // Reached only on success; the native call's code is returned unchanged.
        return a(zipPath);
    }

    /**
     * Each existing entry of paths1 must be a directory and is expanded; each existing entry of
     * paths2 must be a plain file and is added. With inside set, the entry is appended to basePath
     * with no separator added. Missing paths are skipped, and the first wrong kind returns -1,
     * leaving files partly filled.
     */
    public final int collectFromLists(ArrayList paths1, ArrayList paths2, HashSet<File> files, boolean inside) {
        // paths1 must name directories, paths2 must name files
        if (paths1 != null) {
            int size = paths1.size();
            for (int i = 0; i < size; i += 1) {
                String filePath = (String) paths1.get(i);
                File file;
                if (inside) {
                    file = new File(basePath + filePath);
                } else {
                    file = new File(filePath);
                }
                if (!file.exists()) continue;

                if (file.isDirectory()) {
                    collectFiles(file, files, null);
                } else {
                    return -1;
                }
            }
        }
        if (paths2 != null) {
            int size = paths2.size();
            for (int i = 0; i < size; i += 1) {
                String filePath = (String) paths2.get(i);
                File file;

                if (inside) {
                    file = new File(basePath + filePath);
                } else {
                    file = new File(filePath);
                }
                if (!file.exists()) continue;

                if (file.isDirectory()) {
                    return -1;
                } else {
                    files.add(file);
                }
            }
        }
        return 0;
    }

    // Handles the created archive in native code and returns the error code.
    private native int a(String zipPath);
}
