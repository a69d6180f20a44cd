package com.alvilor.espider;

import java.util.HashMap;

/**
 * The callbacks the eSpider engine makes to its host (set with Engine.setInterface): it asks how
 * many jobs there are, fetches each job and its parameters, and reports progress, status,
 * results and errors.
 */
public interface EngineInterface {
    int numberOfJobInEngine(Engine engine);

    /**
     * threadCnt identifies the calling engine thread; the same value comes back, with jobIndex, in
     * the per-job callbacks below.
     */
    HashMap<String, String> engineGetJob(Engine engine, int threadCnt);

    String engineGetParam(Engine engine, int threadCnt, int jobIndex, String strJson, boolean bRequest);

    void engineJobPercent(Engine engine, int threadCnt, int jobIndex, int percent);

    void engineJobStatus(Engine engine, int threadCnt, int jobIndex, int status);

    void engineResult(Engine engine, int threadCnt, int jobIndex, int error, String userErrorMessage, String errorMessage, String strJson);

    /**
     * Reports errors that belong to no single job, so it carries no thread or job index.
     */
    void engineSystemError(Engine engine, int error, String errorMessage);

    void engineStatus(Engine engine, int status);
}
