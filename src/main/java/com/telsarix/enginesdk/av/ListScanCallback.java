package com.telsarix.enginesdk.av;

/**
 * List Scan 요청 시, 스캔 결과 callback 을 받기 위한 interface.
 * <p>
 * <p>
 * <pre style=font-size:14px>
 *     @Override
 *     public void onScanComplete(int result, ListScanElement element, ListScanResult scanResult) {
 *
 *     }
 *     <br>
 *     <br>
 *     {@literal @}Override
 *     public void onScanResult(int result, ListScanElement element, ListScanResult scanResult) {
 *
 *     }
 *     <br>
 *     <br>
 *     {@literal @}Override
 *     public void onScanError(int result, ListScanElement element) {
 *
 *     }
 *     <br>
 *     <br>
 *     {@literal @}Override
 *     public void onProgress(int progress, int scannedCount, int totalCount) {
 *
 *     }
 * </pre>
 * <p>
 * </p>
 */
public interface ListScanCallback {
    /**
     * List Scan 요청의 완료를 알린다.
     *
     * @param result     스캔 완료 정보
     * @param element    사용자가 requestListScan 메소드를 호출할 때 사용한 ListScanElement 객체
     * @param scanResult List Scan 결과
     */
    void onScanComplete(int result, ListScanElement element, ListScanResult scanResult);

    /**
     * List Scan 실행 중 오류가 발생했음을 알린다.
     *
     * @param result  스캔 완료 정보
     * @param element 사용자가 requestListScan 메소드를 호출할 때 사용한 ListScanElement 객체
     */
    void onScanError(int result, ListScanElement element);

    /**
     * List Scan 결과를 받는다.
     *
     * @param result     스캔 완료 정보
     * @param element    사용자가 requestListScan 메소드를 호출할 때 사용한 ListScanElement 객체
     * @param scanResult List Scan 결과
     */
    void onScanResult(int result, ListScanElement element, ListScanResult scanResult);

    /**
     * List Scan 진행 상태를 받는다.
     *
     * @param progress     진행률 (0 ~ 100)
     * @param scannedCount 검사한 개수
     * @param totalCount   전체 개수
     */
    void onProgress(int progress, int scannedCount, int totalCount);
}
