package core;

/**
 * File helpers of the AZ message box.
 */
public class FileUtil {

    /**
     * The last path segment of a URL or path (the name the image is stored under in files/az/image);
     * null for null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // The query is cut first so that a '/' inside it is not taken as a path separator.
        // Example: "h/a/b.png?x=1" gives "b.png".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // A path without '/' is returned whole; one ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
