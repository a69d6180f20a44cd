/*
 * Declares a logging contract. Each single-letter method takes a tag, then a message, a Throwable
 * or both, and then a boolean isOutputFile whose effect is left to the implementation. Two json
 * overloads take org.json arrays or objects. setEnable, setLogLevel and isDebugMode cover
 * switching on and off, the level, and a debug-mode query.
 */
package com.igaworks.dfinery.internal.support.logger;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Logger {
    void d(String tag, String msg, boolean isOutputFile);

    void e(String tag, String msg, Throwable ex, boolean isOutputFile);

    void e(String tag, String msg, boolean isOutputFile);

    void e(String tag, Throwable ex, boolean isOutputFile);

    void i(String tag, String msg, boolean isOutputFile);

    boolean isDebugMode();

    void json(String tag, JSONArray msg, boolean isOutputFile);

    void json(String tag, JSONObject msg, boolean isOutputFile);

    void setEnable(boolean isEnable);

    void setLogLevel(int level);

    void v(String tag, String msg, boolean isOutputFile);

    void w(String tag, String msg, Throwable ex, boolean isOutputFile);

    void w(String tag, String msg, boolean isOutputFile);

    void w(String tag, Throwable ex, boolean isOutputFile);
}
