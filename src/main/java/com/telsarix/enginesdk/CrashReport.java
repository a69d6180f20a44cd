/*
 * Holds crash results grouped by process: a process id plus the list of CrashDetail entries built
 * for it, each carrying a signal, time, category and message.
 */
package com.telsarix.enginesdk;

import java.util.ArrayList;

public class CrashReport {
    public final ArrayList crashes;
    public final int processId;

    public CrashReport(int procid, ArrayList segvs) {
        this.processId = procid;
        this.crashes = segvs;
    }

    public static class CrashDetail {
        public final int category;
        public String message;
        public final int signal;
        public final long time;

        public CrashDetail(int signal, long time, int category, String message) {
            this.signal = signal;
            this.time = time;
            this.category = category;
            this.message = message;
        }
    }
}
