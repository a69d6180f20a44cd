/*
 * Uploads summarised tap usage history in the background. It queries per-company, per-product
 * summaries up to the current epoch time, turns each into a string map, and sends the list with
 * HttpsAPI.setTZHistory. On result code 0 it marks the send log as sent and purges the matching
 * raw history up to that same time. The callback runs on completion whether there was nothing to
 * send, the upload failed, or it succeeded.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;

import com.dalronia.openpasscore.common.SKCallback;
import com.dalronia.openpasscore.database.dao.TapUseHistoryDAO;
import com.dalronia.openpasscore.database.dao.TapUseHistorySendLogDAO;
import com.dalronia.openpasscore.database.dto.TapUseHistorySummaryDTO;
import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.JsonUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class ATTZHistory extends AsyncTask<Void, Void, Void> {
    private final String TAG = "TAPHS";
    SKCallback.EmptyCallback mCallback;

    public ATTZHistory(SKCallback.EmptyCallback callback) {
        mCallback = callback;
    }

    @Override
    public Void doInBackground(Void... voids) {
        LogUtil.d(TAG, "ATTZHistory do: " + Thread.currentThread().getName());
        TapUseHistorySendLogDAO tapUseHistorySendLogDAO = new TapUseHistorySendLogDAO();
        // Captured once so the summary query and the later purge share one cut-off time.
        long currentMillis = Util.getEpochTime();
        Vector<TapUseHistorySummaryDTO> vSummaryDTOs = tapUseHistorySendLogDAO.queryUseHistorySummary(currentMillis);
        if (vSummaryDTOs.size() == 0) {
            LogUtil.i(TAG, "no data to send");
            return null;
        }

        List<Map<String, String>> mapList = new ArrayList<>(vSummaryDTOs.size());
        for (TapUseHistorySummaryDTO dtoTmp : vSummaryDTOs) {
            Map<String, String> tmpMap = new HashMap<>(4);
            tmpMap.put("comp_id", dtoTmp.getCompanyId());
            tmpMap.put("user_key", dtoTmp.getHashedUserId());
            tmpMap.put("product", dtoTmp.getProduct());
            tmpMap.put("count", dtoTmp.getUseCount());
            // Treated as epoch milliseconds and formatted in the device's default time zone under
            // a Korean locale as yyyy-MM-dd HH:mm:ss.
            long longTime = Long.valueOf(dtoTmp.getLastUpdateTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            tmpMap.put("when", sdf.format(new Date(longTime)));
            mapList.add(tmpMap);
        }
        // In dev mode each map is logged as one JSON line; a JSONException ends the loop, but the
        // text built so far is still logged.
        if (BuildConfigImpl.getInstance().isDevMode()){
            StringBuilder builder = new StringBuilder();
            try {
                for(Map<String, String> mapTmp: mapList){
                    builder.append(JsonUtil.getJsonFromMap(mapTmp));
                    builder.append("\n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("Usage.TA.Upload", builder.toString());
        }
        try {
            Map<String, Object> respMap = HttpsAPI.setTZHistory(mapList);

            Map<String, String> result= (Map<String, String>) respMap.get("result");
            // A missing result or code is treated as -1, so the upload counts as failed and
            // nothing is marked or purged.
            int returnCode = result  != null && result.get("code") !=null
                    ? Integer.parseInt(result.get("code").toString())
                    : -1;
            if (returnCode == 0) {
                // The send log is marked before the purge, and the purge runs once per summary row
                // with its company, its product and the shared cut-off.
                tapUseHistorySendLogDAO.updateSent();
                LogUtil.d(TAG, "tz log sent.");
                TapUseHistoryDAO tapUseHistoryDAO = new TapUseHistoryDAO();
                // clean up data
                for (TapUseHistorySummaryDTO dtoTmp : vSummaryDTOs) {
                    tapUseHistoryDAO.purge(dtoTmp.getCompanyId(),
                            dtoTmp.getProduct(), currentMillis);
                }
            } else {
                // If result itself was null this get throws, and the outer catch only logs it.
                String resultMsg = String.valueOf(result.get("desc"));
                LogUtil.e(TAG, "Transmitting tz history is failed.\n" + resultMsg);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "send log error: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        LogUtil.d(TAG, "ATTZHistory post execute: " + Thread.currentThread().getName());
        // Runs on the main thread after every exit from doInBackground, including the early return
        // when there is no data.
        mCallback.onResult();
    }


}
