package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts and lists of one list scan, filled by the engine through these field names (see
 * SymbolRegistry): malware found by signature in malwareList, threat apps found by the MDTI rules
 * in threatAppList.
 */
public class ListScanResult {
    /**
     * The engine sets these fields by name, so renaming or retyping one breaks the native fill.
     */
    public int totalCount = 0;
    public int scannedCount = 0;
    public int detectedCount = 0;
    public int threatScannedCount = 0;
    public int threatDetectedCount = 0;
    public int threatCount = 0;
    public int mdtiDetectCount = 0;
    public int mdtiReportCount = 0;
    public int mdtiExcludedCount = 0;
    public ArrayList<MalwareInfo> malwareList = new ArrayList<>();
    public ArrayList<ThreatAppInfo> threatAppList = new ArrayList<>();

    public ListScanResult() {
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getScannedCount() {
        return scannedCount;
    }

    public int getCompletedCount() {
        return scannedCount;
    }

    public int getDetectedCount() {
        return detectedCount;
    }

    public int getInfectedCount() {
        return detectedCount;
    }

    public ArrayList<MalwareInfo> getMalwareList() {
        return malwareList;
    }

    public List<MalwareInfo> getMalwareInfos() {
        return malwareList;
    }

    public ArrayList<ThreatAppInfo> getThreatAppList() {
        return threatAppList;
    }

    /**
     * The MDTI total is threatScannedCount, which updateResult leaves as the engine set it.
     */
    public int getMdtiTotalCount() {
        return threatScannedCount;
    }

    public int getMdtiDetectCount() {
        return mdtiDetectCount;
    }

    public int getMdtiReportCount() {
        return mdtiReportCount;
    }

    public int getMdtiExcludedCount() {
        return mdtiExcludedCount;
    }

    /** Recomputes the counts from the lists after exclusions changed them. */
    public void updateResult() {
        // The malware count follows the list alone; exclusion is tracked only for threat apps.
        detectedCount = malwareList.size();
        int threats = 0;
        int excluded = 0;
        for (ThreatAppInfo info : threatAppList) {
            if (info.isExcluded()) {
                excluded++;
            } else {
                threats++;
            }
        }
        // Example: 5 threat apps, 2 excluded, give threatCount and mdtiDetectCount 3,
        // mdtiExcludedCount 2, threatDetectedCount and mdtiReportCount 5.
        threatDetectedCount = threatAppList.size();
        threatCount = threats;
        mdtiDetectCount = threats;
        mdtiExcludedCount = excluded;
        mdtiReportCount = threatAppList.size();
    }

    /**
     * The threat apps to report, one array per category name ({"category":[{"name":pkg,...}]});
     * null when there is none.
     */
    public JSONObject makeSendJsonData() {
        // An empty list gives null, not an empty object, so callers test for null before sending.
        if (threatAppList.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (ThreatAppInfo info : threatAppList) {
                String category = ThreatAppInfo.getCategoryName(info.getCategory());
                // The first app of a category creates its array; later apps of that category are
                // appended in list order.
                JSONArray apps = json.optJSONArray(category);
                if (apps == null) {
                    apps = new JSONArray();
                    json.put(category, apps);
                }
                // isExcluded is not checked here, so excluded apps are in the report too.
                apps.put(info.toJson());
            }
            return json;
        } catch (JSONException e) {
            // A JSON error drops the whole report rather than sending part of it.
            return null;
        }
    }
}
