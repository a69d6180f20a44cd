/*
 * Declares callbacks carrying a scan event code and target: completion, plus a per-file
 * MalwareInfo.
 */
package com.telsarix.enginesdk.av;

public interface ScanCallback {
    void onScanFinished(int scanEvent, FileScanTarget target);
    void onFileResult(int scanEvent, FileScanTarget target, MalwareInfo info);
}
