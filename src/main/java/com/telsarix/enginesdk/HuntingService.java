/*
 * Bound service that checks a list of encoded probes through its binder and reports whether any
 * matched. Each probe string is split on colons into a numeric kind followed by a target and
 * search strings. Kind 0 runs the target as a command and searches its output lines, and kind 1
 * reads the target file and searches its lines. On API 29 and later it also reads every declared
 * field of an ST object by reflection and counts a field equal to 569 as a match. Errors are
 * swallowed, so any failure reads as no match.
 */
package com.telsarix.enginesdk;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HuntingService extends Service {
    /**
     * Splits on every colon and trims each piece, so "1:/path:abc" gives ["1", "/path", "abc"].
     * String.split drops trailing empty pieces. The method returns null when splitting throws, as
     * it does for null data.
     */
    public final ArrayList splitArgs(String data) {
        ArrayList argList = new ArrayList();
        String splitData[];

        try {
            splitData = data.split(":");

            for (int i = 0; i < splitData.length; i++) {
                argList.add(i, splitData[i].trim());
            }
        } catch (Exception e) {
            return null;
        }

        return argList;
    }

    /**
     * Index 0 of the list is the target, so callers pass 1 to search only the match strings; with
     * no match strings the result is false.
     */
    public final boolean containsAnyFrom(String line, List list, int fromIndex) {
        for (int i = fromIndex; i < list.size(); i++) {
            if (line.contains((String) list.get(i))) return true;
        }
        return false;
    }

    public final boolean matchProcessOutput(List list) {
        boolean bRet = false;

        BufferedReader reader = null;
        BufferedReader errorReader = null;
        Process process = null;

        try {
            String inputLine;
            String scannedCommand = (String) list.get(0);

            // Runtime.exec(String) splits the command on whitespace into the program and its
            // arguments.
            process = Runtime.getRuntime().exec(scannedCommand);
            InputStreamReader iStremReader = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(iStremReader);
            // Keeps reading standard output after a match rather than stopping, so the whole
            // output is consumed.
            while ((inputLine = reader.readLine()) != null) {
                if (containsAnyFrom(inputLine, list, 1)) bRet = true;
            }

            InputStreamReader iErrorReader = new InputStreamReader(process.getErrorStream());
            errorReader = new BufferedReader(iErrorReader);
            while (reader.readLine() != null) ;

        } catch (Throwable e) {
        } finally {
            SDKUtils.closeQuietly(reader);
            SDKUtils.closeQuietly(errorReader);
        }

        return bRet;
    }

    public final boolean matchFileContent(List list) {
        boolean bRet = false;
        BufferedReader reader = null;

        try {
            String scannedFilePath = (String) list.get(0);
            File filename = new File(scannedFilePath);
            FileInputStream fileInputStream = new FileInputStream(filename);
            reader = new BufferedReader(new InputStreamReader(fileInputStream));
            String fileLine;
            while ((fileLine = reader.readLine()) != null) {
                // Stops at the first matching line.
                if (containsAnyFrom(fileLine, list, 1)) {
                    bRet = true;
                    break;
                }
            }
        } catch (Throwable e) {
        } finally {
            SDKUtils.closeQuietly(reader);
        }

        return bRet;
    }

    public final IHunter.HunterStub binder = new IHunter.HunterStub() {
        @Override
        public boolean scanPaths(String[] ids) {
            ST st = null;

            if (Build.VERSION.SDK_INT >= 29) {
                st = new ST();
            }

            boolean result = false;
            // A null or empty array returns false at once.
            if (ids == null || ids.length == 0) return result;

            try {
                for (String id : ids) {
                    ArrayList splitList = splitArgs(id);
                    // A probe that cannot be split ends the whole scan; result is still false
                    // here, because any earlier match would have left the loop.
                    if (splitList == null) return result;
                    // The first piece must parse as an integer. Otherwise NumberFormatException is
                    // caught below, and the probe loop ends.
                    int cmd = Integer.parseInt((String) splitList.get(0));
                    // A subList view in which element 0 is the command or file and the rest are
                    // match strings; for "0:ls -l:abc" it is ["ls -l", "abc"].
                    List list = splitList.subList(1, splitList.size());

                    // 0: match a command's output, 1: match a file's content
                    boolean res = false;
                    switch (cmd) {
                        case 0: {
                            res = matchProcessOutput(list);
                            break;
                        }
                        case 1: {
                            res = matchFileContent(list);
                            break;
                        }
                        default: {
                            res = false;
                        }
                    }
                    // The first matching probe ends the loop.
                    if (res) {
                        result = true;
                        break;
                    }
                }
                // Runs even after a probe has matched, and can only change a false result to true.
                if (Build.VERSION.SDK_INT >= 29) {
                    Field[] fields = ST.class.getDeclaredFields();
                    for (Field field : fields) {
                        field.setAccessible(true);
                        Object object = field.get(st);
                        // Matches only an Integer field equal to this value; fields of other types
                        // never compare equal.
                        if (Integer.valueOf(569).equals(object)) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {}
            return result;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed after a start request, the system does not recreate the service
        // on its own.
        return Service.START_NOT_STICKY;
    }
}
