/*
 * Records each use of a product by a company and app in TB_TAP_USE_HISTORY and reports on those
 * records. Rows are added one at a time. They are read in one of three forms: raw, grouped per
 * user, company and product, or as a single count and latest time for one company and product.
 * Each read is limited to rows no later than a given time. updateUserId back-fills a user id into
 * rows saved without one. The purge methods remove rows, either for one company and product up to
 * a time or all at once.
 */
package com.dalronia.openpasscore.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.dto.TapUseHistoryDTO;
import com.dalronia.openpasscore.database.dto.TapUseHistorySummaryDTO;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;

import java.util.Vector;

public class TapUseHistoryDAO {

    private final String TAG = "TapUseHistoryDAO";

    public TapUseHistoryDAO() { }

    /**
     * lastUpdateTime is stored exactly as given, so the caller chooses its format; the readers
     * compare it with a time passed as a long and bound as a string.
     */
    public boolean saveUseHistory(String hashedUserId, String companyId, String appId
            , String product, String lastUpdateTime) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues history = new ContentValues();
        history.put("hashed_user_id", hashedUserId); // hashed_user_id
        history.put("company_id", companyId); // company_id
        history.put("app_id", appId); // app_id
        history.put("last_update_time", lastUpdateTime); // last_update_time
        history.put("product", product); // product

        return -1 != db.insert("TB_TAP_USE_HISTORY", null, history);
    }

    public Vector<TapUseHistoryDTO> queryUseHistory(long targetTime){

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // Rows are returned oldest first and include everything up to and including targetTime.
        Cursor c = db.query("TB_TAP_USE_HISTORY", null,
                "last_update_time <= ? ",
                new String[]{ Long.toString(targetTime) }, null, null, "last_update_time asc");

        Vector<TapUseHistoryDTO> result = new Vector<>(30);

        TapUseHistoryDTO history;
        while(c.moveToNext()) {
            history = new TapUseHistoryDTO();
            // hashed_user_id, subject_dn, company_id, app_id, last_update_time, product
            history.setHashedUserId(c.getString(0));
            history.setSubjectDn(c.getString(1));
            history.setCompanyId(c.getString(2));
            history.setAppId(c.getString(3));
            history.setLastUpdateTime(c.getString(4));

            history.setProduct(c.getString(5));

            result.add(history);
        }
        c.close();

        return result;
    }

    public int updateUserId(String hashedUserId) {

        // Returns 0 without opening the database when StringUtil.isNull rejects the id.
        if(StringUtil.isNull(hashedUserId))
            return 0;

        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();

        ContentValues data = new ContentValues();
        data.put("hashed_user_id", hashedUserId);
        // Only rows whose id is NULL or shorter than two characters are changed, so ids already
        // stored are kept; the return value is the number of rows updated.
        return db.update("TB_TAP_USE_HISTORY", data
                , "LENGTH(hashed_user_id) < 2 OR hashed_user_id IS NULL ", null);
    }

    public void purge(String companyId, String product, long targetTime) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        // All three conditions must hold, so only the rows for one company and product up to
        // targetTime are removed.
        db.delete("TB_TAP_USE_HISTORY", "last_update_time <= ? AND product = ? AND company_id = ? "
                , new String[] {Long.toString(targetTime), product, companyId});
    }

    public void purge() {
        SQLiteDatabase db = DBOpenHelper.getInstance().getWritableDatabase();
        // A null WHERE clause deletes every row in the table.
        db.delete("TB_TAP_USE_HISTORY",null,null);
    }

    public Vector<TapUseHistorySummaryDTO> queryUseHistorySummary(long targetTime){

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
        // Groups the rows up to targetTime by user, company and product, giving each group's row
        // count and latest time. For example, three rows for one user, company and product become
        // one summary with use_count 3.
        Cursor c = db.query("TB_TAP_USE_HISTORY",
                new String[]{"hashed_user_id", "company_id", "product"
                        , "COUNT(*) use_count", "MAX(last_update_time) last_update_time"},
                "last_update_time <= ? ", new String[]{ Long.toString(targetTime) },
                "hashed_user_id, company_id, product", null, null);

        Vector<TapUseHistorySummaryDTO> result = new Vector<>(30);

        TapUseHistorySummaryDTO history;
        while(c.moveToNext()) {
            history = new TapUseHistorySummaryDTO();
            //"hashed_user_id", "company_id", "product"
            history.setHashedUserId("A" + c.getString(0)); // hashed_user_id
            history.setCompanyId(c.getString(1)); // company_id
            history.setProduct(c.getString(2)); // product
            history.setUseCount(c.getString(3)); // count
            history.setLastUpdateTime(c.getString(4)); // last_update_time

            // A count that fails to parse skips that group instead of aborting the whole result.
            try {
                if (Integer.parseInt(history.getUseCount()) > 0) {
                    result.add(history);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();

        return result;
    }

    public Vector<String> queryUseCountAndLastUsedTime(String companyId, String product, long targetTime) {

        SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();

        // This aggregate query has no GROUP BY, so it yields exactly one row even when nothing
        // matches; in that case COUNT(*) is 0 and MAX(...) is NULL.
        Cursor c = db.query("TB_TAP_USE_HISTORY",
                new String[]{"COUNT(*) use_count", "MAX(last_update_time) last_update_time"},
                "company_id = ? AND product = ? AND last_update_time <= ? ",
                new String[]{ companyId, product, Long.toString(targetTime) },
                null, null ,null);

        // Callers read index 0 as the use count and index 1 as the last use time, so both values
        // are added together in the success path and in the failure path.
        Vector<String> result = new Vector<>(2);
        int use_count = 0;
        String last_update_time = "";

        while(c.moveToNext()) {
            try {
                use_count = Integer.parseInt(c.getString(0));
                last_update_time = c.getString(1);
                LogUtil.d(TAG, "( + " + companyId + "/" + product + ")- use count: " + use_count + "/ last use time: " + last_update_time);

                result.add(String.valueOf(use_count));
                result.add(last_update_time);
            } catch (Exception e) {
                e.printStackTrace();
                result.add(String.valueOf(use_count));
                result.add(last_update_time);
            }
        }
        c.close();

        return result;
    }

    private String getConvertedMediaId(String mediaId){
        byte[] data = mediaId.getBytes();
        return Util.getTruncatedHashB64(data, 4);
    }
}
