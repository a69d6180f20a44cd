package core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored state of the AZ message box: the notice-board server's address, what the server
 * answered at registration (result code, AZ id, ID token), the notification settings and the
 * recent search queries.
 */
public class PrefManager {

    public static final String PREF_NAME = "az_pref";

    /** Address of the notice-board server; a setting so that a test can point it elsewhere. */
    public static final String KEY_SERVER_URL = "az_server_url";

    /**
     * This is used whenever KEY_SERVER_URL is absent, including after clear() on a device that
     * never set one.
     */
    public static final String DEFAULT_SERVER_URL = "https://notiboard.example/az";

    private static final int MAX_RECENT_QUERIES = 10;

    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public void setServerUrl(String url) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void clear() {
        // The server address survives clear(). Everything else in az_pref is dropped, including
        // the registration answer and the recent queries.
        String serverUrl = prefs.getString(KEY_SERVER_URL, null);
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (serverUrl != null) {
            editor.putString(KEY_SERVER_URL, serverUrl);
        }
        editor.apply();
    }

    /** Recent queries, newest first. */
    public List<RecentQueryVo> getRecentQueries() {
        List<RecentQueryVo> list = new ArrayList<RecentQueryVo>();
        try {
            // Unparsable stored text gives an empty list. A bad entry partway through returns only
            // the entries before it.
            JSONArray array = new JSONArray(prefs.getString("recent_queries", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                RecentQueryVo vo = new RecentQueryVo();
                vo.setId(jo.optString("id"));
                vo.setQuery(jo.optString("query"));
                vo.setReserved1(jo.optString("reserved1"));
                vo.setReserved2(jo.optString("reserved2"));
                list.add(vo);
            }
        } catch (JSONException e) {
            LogUtil.d("PrefManager", "getRecentQueries " + e);
        }
        return list;
    }

    /** Adds a query at the top; an earlier equal query is dropped, and at most ten are kept. */
    public void addRecentQuery(RecentQueryVo vo) {
        List<RecentQueryVo> list = getRecentQueries();
        // The loop runs backwards so remove(i) does not shift entries still to be checked.
        // Matching is exact and case-sensitive.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getQuery().equals(vo.getQuery())) {
                list.remove(i);
            }
        }
        // Ids are millisecond times, so two queries added in the same millisecond share an id and
        // deleteRecentQuery removes both.
        vo.setId(String.valueOf(System.currentTimeMillis()));
        list.add(0, vo);
        // The oldest entries are trimmed; e.g. an eleventh query pushes out the last of the ten.
        while (list.size() > MAX_RECENT_QUERIES) {
            list.remove(list.size() - 1);
        }
        saveRecentQueries(list);
    }

    /** Removes the query with this id; false when there is none. */
    public boolean deleteRecentQuery(String id) {
        List<RecentQueryVo> list = getRecentQueries();
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId().equals(id)) {
                list.remove(i);
                removed = true;
            }
        }
        // The list is written back even when nothing matched.
        saveRecentQueries(list);
        return removed;
    }

    private void saveRecentQueries(List<RecentQueryVo> list) {
        JSONArray array = new JSONArray();
        try {
            for (RecentQueryVo vo : list) {
                JSONObject jo = new JSONObject();
                jo.put("id", vo.getId());
                jo.put("query", vo.getQuery());
                jo.put("reserved1", vo.getReserved1());
                jo.put("reserved2", vo.getReserved2());
                array.put(jo);
            }
        } catch (JSONException e) {
            LogUtil.d("PrefManager", "saveRecentQueries " + e);
        }
        // The entries built so far are saved even if one of them failed.
        prefs.edit().putString("recent_queries", array.toString()).apply();
    }
}
