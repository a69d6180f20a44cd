/*
 * Keeps a send log in TAP_HISTORY_SEND_LOG, with one entry per company, product and month of use,
 * each marked pending or sent. insert adds pending entries. queryUseHistorySummary turns each
 * pending entry into a summary whose count and last use time come from TapUseHistoryDAO.
 * updateSent then marks the log as sent, and purge empties it. The SEND_STATUS enum supplies the
 * stored status strings.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.TapUseHistorySummaryDTO;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.Util;

import java.util.Vector;

public class TapUseHistorySendLogDAO {

    public boolean insert(String companyId, String product, String usedDt) {

        // usedDt must be a decimal long string; otherwise Long.parseLong throws
        // NumberFormatException out of this method before anything is written.
        String yearMonth = Util.getYearMonth(Long.parseLong(usedDt));
        boolean result = true;
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues historySummary = new ContentValues();
        historySummary.put("company_id", companyId);
        historySummary.put("product", product);
        historySummary.put("year_month", yearMonth);
        historySummary.put("used_dt", usedDt);
        historySummary.put("send_status", SEND_STATUS.PENDING.toString());

        try {
            // insertOrThrow raises an exception for a constraint violation instead of returning
            // -1, which lets the catches below separate it from other errors; only the other
            // errors set result to false.
            result = 0 != db.insertOrThrow("TAP_HISTORY_SEND_LOG", null, historySummary);
        } catch (SQLiteConstraintException e) {
            // 이미 저장된 항목은 성공으로 처리
            if (BuildConfigImpl.getInstance().isDevMode()) e.printStackTrace();
            LogUtil.d("Usage.TA.Record", companyId + "/" + product + "/" + yearMonth + " already exists.");
        } catch (Exception e) {
            result = false;
            LogUtil.e("Usage.TA.Record", yearMonth + " insert error." + e.toString());
            if (BuildConfigImpl.getInstance().isDevMode()) e.printStackTrace();
        }
        return result;
    }

    public Vector<TapUseHistorySummaryDTO> queryUseHistorySummary(long targetTime) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // The user id is the stored DEV_KEY preference with an "A" prefix, matching the prefix
        // TapUseHistoryDAO puts on ids in its own summary.
        String hashedUserId = "A" + PreferencesUtil.getString("DEV_KEY", "");

        Cursor c = db.query("TAP_HISTORY_SEND_LOG",
                new String[]{"company_id", "product", "year_month", "used_dt"},
                "send_status = ? ", new String[]{ SEND_STATUS.PENDING.toString() },
                null,null,null);

        Vector<TapUseHistorySummaryDTO> result = new Vector<>(30);
        TapUseHistoryDAO dao = new TapUseHistoryDAO();

        // Each pending entry triggers one aggregate query on the history table, and its count and
        // time cover all history rows for that company and product up to targetTime.
        while(c.moveToNext()) {
            TapUseHistorySummaryDTO history = new TapUseHistorySummaryDTO();
            history.setHashedUserId(hashedUserId);
            history.setCompanyId(c.getString(0));
            history.setProduct(c.getString(1));
            Vector<String> countAndTime = dao.queryUseCountAndLastUsedTime(
                    history.getCompanyId(), history.getProduct(), targetTime);
            // The aggregate query behind queryUseCountAndLastUsedTime gives one row, so the vector
            // holds two entries here; the time is null when no history matches.
            history.setUseCount(countAndTime.get(0));
            history.setLastUpdateTime(countAndTime.get(1));

            result.add(history);
        }
        c.close();

        return result;
    }

    public boolean updateSent(){
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("send_status", SEND_STATUS.SENT.toString());

        // There is no WHERE clause, so every log entry, pending or already sent, is marked sent;
        // the method returns false only when the table is empty.
        return 0 != db.update("TAP_HISTORY_SEND_LOG", values,null,null);
    }

    public void purge(){
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        db.delete("TAP_HISTORY_SEND_LOG",null,null);
    }

    /**
     * toString returns the lowercase string stored in send_status, so queries bind SEND_STATUS
     * values through toString rather than name().
     */
    public enum SEND_STATUS {
        SENT("sent"),
        PENDING("pending");

        private final String name;
        SEND_STATUS(String name) {
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return this.name;
        }
    }

}
