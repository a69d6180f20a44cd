/*
 * Reports the outcome of an update: download and copy counts with their totals, remaining days and
 * an authentication result code. All six fields start at zero and the class offers only getters.
 */
package com.telsarix.enginesdk.up;

public class UpdateResult {
    private int downCount = 0;
    private int totalDownCount = 0;
    private int copyCount = 0;
    private int totalCopyCount = 0;

    private int remainDays = 0;
    private int authResult = 0;

    public int getDownCount() {
        return downCount;
    }

    public int getTotalDownCount() {
        return totalDownCount;
    }

    public int getCopyCount() {
        return copyCount;
    }

    public int getTotalCopyCount() {
        return totalCopyCount;
    }

    public int getRemainDays() {
        return remainDays;
    }

    /**
     * 라이센스 인증 결과 값
     */
    public int getAuthResult() {
        return authResult;
    }
}
