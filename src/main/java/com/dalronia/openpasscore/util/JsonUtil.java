package com.dalronia.openpasscore.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Json 데이터 파싱하여 맵형태로 출력
	 * 
	 * @param obj - json 스트링
	 * @return jsonData - 맵 형태의 파싱한 json 데이터
	 * @throws JSONException
	 */
	public static Map<String, Object> getJsonData(String obj) throws JSONException {
		JSONObject jsonObj = new JSONObject(obj);
		Iterator<?> i = jsonObj.keys();
		Map<String, Object> jsonData = new HashMap<String, Object>();

		while (i.hasNext()) {
			String key = (String) i.next();
			if (jsonObj.get(key) instanceof JSONObject) {
				jsonData.put(key, parse(jsonObj.getJSONObject(key)));
			} else if (jsonObj.get(key) instanceof JSONArray) {
				jsonData.put(key, parse(jsonObj.getJSONArray(key)));
			} else {
				jsonData.put(key, jsonObj.get(key));
			}
		}

		return jsonData;
	}

	/**
	 * json 파싱시 사용
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	private static Map<String, Object> parse(JSONObject jsonObj) throws JSONException {
		Map<String, Object> jsonData = new HashMap<String, Object>();
		Iterator<?> i = jsonObj.keys();
		while (i.hasNext()) {
			String key = (String) i.next();

			if (jsonObj.get(key) instanceof JSONObject) {
				jsonData.put(key, parse(jsonObj.getJSONObject(key)));
			} else if (jsonObj.get(key) instanceof JSONArray) {
				jsonData.put(key, parse(jsonObj.getJSONArray(key)));
			} else {
				jsonData.put(key, jsonObj.getString(key));
			}
		}

		return jsonData;
	}

	/**
	 * json 파싱시 사용
	 * @param jsonArry
	 * @return
	 * @throws JSONException
	 */
	private static List<Map<String, Object>> parse(JSONArray jsonArry) throws JSONException {
		List<Map<String, Object>> jsonData = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < jsonArry.length(); i++) {
			jsonData.add(getJsonData(jsonArry.getJSONObject(i).toString()));
		}

		return jsonData;
	}

	/**
	 * 리스트를 제이슨 어레이 형태로 변경해주는 함수
	 * @param param - 리스트 형태의 파라메터값들
	 * @return JSONArray
	 */
	public static JSONArray getJsonFromList(List<Map<String, String>> param) {
		// Each map becomes one JSONObject, kept in list order.
		List<JSONObject> jsonObjs = new ArrayList<JSONObject>();

		for (Map<String, String> map : param) {
			JSONObject json = new JSONObject(map);
			jsonObjs.add(json);
		}

		JSONArray jsonArray = new JSONArray(jsonObjs);
		return jsonArray;
	}

	/**
	 * Map 을 제이슨으로 변경해주는 함수
	 * @param param - Map 형태의 파라메터값들
	 * @return JSONObject
	 */
	public static JSONObject getJsonFromMap(Map<String, ?> param) throws JSONException {
		// Entries with null values are left out entirely. Nested maps recurse, and lists become
		// JSONArrays.
		JSONObject json = new JSONObject();
		for (Iterator<String> iter = param.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			Object value = param.get(key);
			if (value == null) {
				continue;
			}
			if (value instanceof Map<?,?>) {
				json.put(key, getJsonFromMap((Map<String, ?>) value));
			} else if (value instanceof List<?>) {
				json.put(key, new JSONArray((List<?>) value));
			} else {
				json.put(key, value);
			}
		}
		return json;
	}
}
