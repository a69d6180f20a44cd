package support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BetterLib's own store (betterlib.db): the last received push (one row, columns as the push
 * fields) and the user info the partner page offered (CI, USERID, TOKEN).
 */
public class LocalDatabase extends SQLiteOpenHelper {
    /**
     * Index 0 must stay "_id". onCreate and saveNotificationData skip it and treat every later
     * name as a TEXT push field.
     */
    public static final String[] notificationColumns = {"_id", "title", "message", "imageUrl", "category",
            "linkTypeCode", "sub_category", "page_url", "push_ad_param", "linkUrl", "exposureTypeKey",
            "linkUrlTypeCode", "exposureLocationTypeCode", "notif_cust_id"};

    public LocalDatabase(Context context) {
        super(context, "betterlib.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("CREATE TABLE notification (_id INTEGER PRIMARY KEY");
        // Starts at 1 because _id is already declared as the INTEGER PRIMARY KEY.
        for (int i = 1; i < notificationColumns.length; i++) {
            sb.append(", ").append(notificationColumns[i]).append(" TEXT");
        }
        db.execSQL(sb.append(")").toString());
        db.execSQL("CREATE TABLE user_info (_id INTEGER PRIMARY KEY, CI TEXT, USERID TEXT, TOKEN TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveNotificationData(JSONObject push) {
        ContentValues v = new ContentValues();
        // A fixed _id of 1 with replace keeps at most one row, so a new push overwrites the last.
        v.put("_id", 1);
        for (int i = 1; i < notificationColumns.length; i++) {
            // Push fields that are missing are stored as empty strings, not NULL.
            v.put(notificationColumns[i], push.optString(notificationColumns[i], ""));
        }
        getWritableDatabase().replace("notification", null, v);
    }

    public boolean hasNotificationData() {
        return getNotificationData() != null;
    }

    /** The kept push with every column as a key; null when none is kept. */
    public JSONObject getNotificationData() {
        return readRow("notification", notificationColumns);
    }

    public void deleteNotificationData() {
        getWritableDatabase().delete("notification", null, null);
    }

    public boolean saveUserInfo(String ci, String userId, String token) {
        ContentValues v = new ContentValues();
        // Same single-row rule: saving again replaces the earlier user info.
        v.put("_id", 1);
        v.put("CI", ci);
        v.put("USERID", userId);
        v.put("TOKEN", token);
        // replace returns -1 when the row could not be written.
        return getWritableDatabase().replace("user_info", null, v) != -1;
    }

    /** {"CI","USERID","TOKEN"}; null when the page has offered none. */
    public JSONObject getUserInfo() {
        return readRow("user_info", new String[]{"CI", "USERID", "TOKEN"});
    }

    private JSONObject readRow(String table, String[] columns) {
        try (Cursor c = getReadableDatabase().query(table, columns, null, null, null, null, null)) {
            // An empty table gives null, which hasNotificationData reads as false.
            if (!c.moveToFirst()) {
                return null;
            }
            JSONObject row = new JSONObject();
            for (int i = 0; i < columns.length; i++) {
                // Cursor columns follow the projection, so index i is columns[i]. NULL comes back
                // as "", and _id comes back as the string "1".
                row.put(columns[i], c.isNull(i) ? "" : c.getString(i));
            }
            return row;
        } catch (JSONException e) {
            return null;
        }
    }
}
