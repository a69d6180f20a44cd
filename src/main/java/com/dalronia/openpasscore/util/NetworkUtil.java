/*
 * Sends form parameters over HTTP or HTTPS and turns the JSON reply into a map. send dispatches on
 * RequestMethod: only POST reaches sendPost, and every other method returns null. sendPost opens a
 * connection through getHttpURLConnection and writes the body built by serializeParameters. On
 * HTTP 200 it returns the contents of the reply's data object, parsed by JsonUtil.getJsonData. On
 * any other status it returns code -1 with the error body under desc.
 */
package com.dalronia.openpasscore.util;

import android.content.Context;

import com.dalronia.openpasscore.network.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * @ TODO
 *  GET, PUT, DELETE 메소드에 대한 구현 작업 필요
 */

public class NetworkUtil {
	public enum RequestMethod {
        GET, PUT, POST, DELETE
    };
    
	private static HttpURLConnection getHttpURLConnection(URL url) throws Exception {
		HttpURLConnection conn;
		
		// Only the exact protocol string http gets a plain connection. Every other protocol is
		// cast to HttpsURLConnection and given a TLSSocketFactory.
		if("http".equals(url.getProtocol())){ // normal HTTP connection
			conn = (HttpURLConnection)url.openConnection();
		} else { // HTTPS connection
			conn = (HttpsURLConnection)url.openConnection();
			
			/**
			 * HttpsURLConnection 에 SSLSocketFactory 설정
			 */
			((HttpsURLConnection) conn).setSSLSocketFactory(new TLSSocketFactory());
		}
		
		return conn;
	}
	
	public static Map<String, Object> send(Context context, String urlStr, Map<String, String> params, RequestMethod method) throws Exception {
        switch (method) {
            case POST:					
            	return sendPost(context, urlStr, params);
            default:
            	return null;
        }
	}
    
    private static Map<String, Object> sendPost(Context context, String urlStr, Map<String, String> params) throws Exception {
    	
    	LogUtil.d(".Remote", "endpoint: " + urlStr);
    	
        Map<String, Object> map = new HashMap<String, Object>();
        HttpURLConnection conn = getHttpURLConnection(new URL(urlStr));
        // Uses ten-second connect and read timeouts. A timeout surfaces as an exception thrown to
        // the caller, since sendPost declares throws Exception.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(RequestMethod.POST.name());
        conn.setDoInput(true);
        conn.setDoOutput(true);

        // With null params no body is written. Otherwise the body is the serialized parameter
        // string, written in UTF-8.
        if (params != null) {
        	OutputStream os = conn.getOutputStream();
        	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(serializeParameters(params, RequestMethod.POST));
            writer.flush();
            writer.close();
            os.close();
        }
        
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {	// 통신 성공
        	InputStream is = conn.getInputStream();
        	BufferedReader in = new BufferedReader(new InputStreamReader(is));
        	StringBuffer sb = new StringBuffer();
        	String line;
    
        	// Lines are joined with carriage returns, which the JSON parser treats as whitespace.
        	// The reply must be a JSON object holding a data object, or JSONException is thrown.
        	while ((line = in.readLine()) != null) {
        		sb.append(line).append("\r");
        	}
        	in.close();
        	is.close();
        	
        	String result = sb.toString();
        	JSONObject obj = new JSONObject(result);
        	
        	// Only the data member is kept; all other top-level fields of the reply are dropped.
        	map = JsonUtil.getJsonData(obj.getJSONObject("data").toString());
        } else {	// 통신 실패
        	map.put("code", -1);
        	
        	// getErrorStream can return null when the server sent no error body. An empty stream
        	// is read in that case, so desc holds just the prefix.
        	InputStream is = conn.getErrorStream();
        	if (is == null) {
        		is = new ByteArrayInputStream(new byte[0]);
        	}
        	BufferedReader in = new BufferedReader(new InputStreamReader(is));
        	StringBuffer sb = new StringBuffer();
        	String line;
    
        	while ((line = in.readLine()) != null) {
        		sb.append(line).append("\r");
        	}
        	in.close();
        	is.close();
        	
            map.put("desc", "Network error.\n" + sb.toString());
        }
        
        return map;
    }
    
    /**
     * Builds key=value pairs joined by &, URL-encoding both keys and values in UTF-8. For GET and
     * DELETE the first pair is preceded by ?, and for POST and PUT it is not. For example, POST
     * {a: "x y", b: null} gives a=x%20y&b=, with pair order following the map's iteration.
     */
    private static String serializeParameters(Map<String, String> params, RequestMethod method) throws UnsupportedEncodingException {
        StringBuilder param = new StringBuilder();
        boolean firstPair = true;
        
        for (Map.Entry<String, String> entry: params.entrySet()) {
            if (firstPair) { // 맨처음
            	firstPair = false;
            	
                if (method != null) {
                    switch (method) {
                        case POST:						
                        case PUT:						
                        	// TODO : param.append urlencoded body
                        	break;
                        case GET:						
                        case DELETE:					
                            param.append("?");
                            break;
                    }
                }
            } else {
                param.append("&");
            }
            
            if (entry.getKey() != null) {
                param.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                param.append("=");
                if (entry.getValue() != null) {
                    param.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        
        String str = param.toString();
        // URLEncoder writes a space as + and a literal plus as %2B, so replacing every +
        // afterwards changes only spaces.
        str = str.replaceAll("\\+", "%20");	// urlencoding 후 A+B -> A%20B로 변경
        
        return str;
    }
    
}
