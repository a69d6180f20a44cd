/*
 * Implements the service side of a bound command interface, turning each call from a client app
 * into a permission check, an activity launch or a scan request. Many calls first ask the
 * BindingManager singleton for key or record state, then either start an activity from the
 * service's application context or hand work to RootCheckScanManager, ThreatAppScanner or
 * InterOperationManager. Settings pushed in by setConfig and setRootCheckScope are kept on the
 * owning InternalAppInterfaceService and read back by later scan calls, so those setters only
 * affect scans made after them. Results go back as numeric codes, with 0 for success and other
 * codes naming the failure.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;
import com.telsarix.v3mobileplus.interoperation.rootchecker.PermissionSetupActivity;
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.telsarix.v3mobileplus.spoofing.SpoofingPermissionCheckActivity;
import com.telsarix.mobilecommon.AuthManager.AuthManager;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ServiceChecker;
import com.igaworks.dfinery.internal.rootcheck.ScanRequest;
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfoForApp;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import kotlinx.coroutines.CoroutineStart;

public class InterfaceBinder extends V3MobilePlusCommand.V3MobilePlusCommandStub {

    /**
     * Owning service; its application context launches activities and starts scans, and it is the
     * handle passed to InternalAppInterfaceService's static accessors for config, options and
     * root-check scope.
     */
    private final InternalAppInterfaceService service;

    public InterfaceBinder(InternalAppInterfaceService service) {
        this.service = service;
    }

    /**
     * V3MobilePlus 활성화
     */
    @Override
    public void activateV3MobilePlus() {
        // The application context is not an activity, so the FLAG_ACTIVITY_NEW_TASK added on the
        // next line is required for startActivity to work from the service.
        Intent i = new Intent(this.service.getApplicationContext(), EmptyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.getApplicationContext().startActivity(i);
    }

    /**
     * RootChecker 권한 확인
     * 빌드버전이 Q 이상이고, 시스템 권한 설정이 유지중인 경우 0
     * 빌드버전이 Q 이상이고, 시스템 권한 설정 미 유지중인 경우 109
     * 빌드버전이 Q 미만인 경우 0
     * @param service_id "service_id" <String> 키체계에서 service_id 식별값을 받아준다.
     * @return 정상적으로 처리된 경우 0
     *         비정상적인 경우 실패사유에 따른 코드 리턴
     */
    @Override
    public int checkRootCheckerPermission(String service_id){
        // Below Android Q this returns 0 before any key or usage-stats check. From Q on, an
        // unflagged service_id gives 108, and a flagged one gives 0 or 109 depending on
        // usage-stats access.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0 ;
        }
        if ( !BindingManager.getInstance().isFlaggedKey(service_id, 1)){
            return 108;
        }
        if( SpoofingManager.getInstance().hasUsageStatsPermission(this.service.getApplicationContext())){
            return 0 ;
        }
        else{
            return 109 ;
        }
    }

    /**
     * 위협앱 차단 사용 가능 유무
     * @param service_id "service_id" <String> 키체계에서 service_id 식별값을 받아준다.
     */
    @Override
    public boolean isThreatAppUsable(String service_id){
        // Delegates entirely to BindingManager; no permission state is checked here, unlike
        // checkThreatAppScanPermission.
        return BindingManager.getInstance().isKeyFlagged(service_id);
    }

    /**
     * RootChecker 검사
     * @param scope "scope" <int> 설정된 스캔 모드를 전달한다.
     */
    @Override
    public void startRootCheckScan(String author, int scope){
        try {
            // The scan runs as a coroutine dispatched to the main thread, so this binder call
            // returns without waiting. The try block only covers starting the coroutine, not work
            // done later inside it.
            BuildersKt.launch(
                    GlobalScope.INSTANCE,
                    Dispatchers.getMain(),
                    CoroutineStart.DEFAULT,
                    (coroutineScope, completion) -> {
                        // The request uses author as its key, command type 1 and the given scope.
                        // The record value and registration state for author are read inside the
                        // coroutine, so they reflect BindingManager at the time it runs.
                        ScanRequest requestInfo = new ScanRequest(author, 1, BindingManager.getInstance().getRecordValue(author));
                        requestInfo.setCommandType(1);
                        requestInfo.setScope(scope);
                        boolean isRegisteredKey = BindingManager.getInstance().isRegisteredKey(author, 1);
                        // completion is passed through so enqueueRootCheckTask can suspend, and
                        // its return value becomes the coroutine body's result.
                        return RootCheckScanManager.INSTANCE.enqueueRootCheckTask(this.service.getApplicationContext(), requestInfo, isRegisteredKey, completion);
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 위협앱 스캔 기능 승인 요청/확인
     * 시스템 권한 설정이 유지중인 경우 0
     * 시스템 권한 설정 미 유지중인 경우 권한 설정 화면을 띄우고 0
     * 위협앱 기능을 사용할 수 없는 경우 108
     *
     * @return 정상적으로 처리된 경우 0
     *         비정상인 경우 실패사유에 따른 코드 리턴
     */
    @Override
    public int requestThreatAppScanPermission(){
        // A 109 (active record present but permission missing) opens the permission screen and is
        // reported as 0, while 108 and 0 pass through unchanged.
        int ret = getThreatAppScanPermission();
        if (ret == 109) {
            Intent intent = new Intent(this.service.getApplicationContext(), SpoofingPermissionCheckActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.service.getApplicationContext().startActivity(intent);
            ret = 0;
        }
        return ret ;
    }

    /**
     * 위협앱 스캔 기능 유지 여부 확인
     * 시스템 권한 설정이 유지중인 경우 0
     * 시스템 권한 설정 미 유지중인 경우 109
     * 위협앱 기능을 사용할 수 없는 경우 108
     *
     * @return 정상적으로 처리된 경우 0
     *         비정상인 경우 실패사유에 따른 코드 리턴
     */
    @Override
    public int checkThreatAppScanPermission(){
        return getThreatAppScanPermission();
    }

    /**
     * 위협앱 스캔 요청
     * @param service_id "service_id" <String> 키체계에서 service_id 식별값을 받아준다.
     * @param scan_option "scan_option" <int> 스캔옵션
     */
    @Override
    public void startThreatAppScan(String service_id, int scan_option) {
        // With no active record in BindingManager the call does nothing and the caller gets no
        // code back.
        if( BindingManager.getInstance().hasAnyActive() == true){
            // The second argument is left empty, so only the scan type constant tells this request
            // apart from startThreatAppScanWithInfo.
            ThreatScanInfoForApp threatScanInfoForApp = new ThreatScanInfoForApp(service_id, "", ThreatAppScanType.THREAT_APP_SCAN, scan_option);
            // Without options from setConfig, the sent and scanned flags keep
            // ThreatScanInfoForApp's own defaults. With options, threatDeletedAppsOn feeds setSent
            // and exceptionAppsOn feeds setScanned.
            if (InternalAppInterfaceService.getOptions(this.service) != null) {
                threatScanInfoForApp.setSent(InternalAppInterfaceService.getOptions(this.service).getThreatDeletedAppsOn());
                threatScanInfoForApp.setScanned(InternalAppInterfaceService.getOptions(this.service).getExceptionAppsOn());
            }

            ThreatAppScanner.Companion.getInstance().scanThreatApp(this.service.getApplicationContext(), threatScanInfoForApp);
        }
    }

    /**
     * 위협앱 스캔정보 포함한 스캔 요청
     * @param service_id "service_id" <String> 키체계에서 service_id 식별값을 받아준다.
     * @param scan_option "scan_option" <int> 스캔옵션
     */
    @Override
    public void startThreatAppScanWithInfo(String service_id, int scan_option) {
        // Same flow as startThreatAppScan, differing only in the THREAT_APP_SCAN_WITH_INFO scan
        // type.
        if( BindingManager.getInstance().hasAnyActive() == true){
            ThreatScanInfoForApp threatScanInfoForApp = new ThreatScanInfoForApp(service_id, "", ThreatAppScanType.THREAT_APP_SCAN_WITH_INFO, scan_option);
            if (InternalAppInterfaceService.getOptions(this.service) != null) {
                threatScanInfoForApp.setSent(InternalAppInterfaceService.getOptions(this.service).getThreatDeletedAppsOn());
                threatScanInfoForApp.setScanned(InternalAppInterfaceService.getOptions(this.service).getExceptionAppsOn());
            }

            ThreatAppScanner.Companion.getInstance().scanThreatApp(this.service.getApplicationContext(), threatScanInfoForApp);
        }
    }

    /**
     * 미들웨어 사용 설정 및 라이브러리 실행 요청
     * @return 정상인 경우 "0", 비정상인 경우 "-1|코드" 리턴
     */
    @Override
    public String doTask(String clientAuthKey, int taskId, String packageName, String extra) {
        // Delegates with the fixed tracking tag NOT_DEFINED.
        return doTaskWithVersion(clientAuthKey, taskId, packageName, extra, "NOT_DEFINED");
    }
    @Override
    public String doTaskWithVersion(String clientAuthKey, int taskId, String packageName, String extra, String trackingVer) {
        // Logged before any check, so rejected calls are recorded too.
        Logger2.info("AVMPL", String.format("APP1036 - I_%s", trackingVer));

        // Each auth failure path below returns buildResult(103), the string -1|103.
        if (clientAuthKey == null)
            return buildResult(103);

        AuthManager clientAuthKeyChecker = AuthManager.getInstance(this.service);
        if (clientAuthKeyChecker == null)
            return buildResult(103);

        // The key is tried first against the calling packageName and, only if that fails, against
        // this service's own package name, so a key valid for either one passes.
        clientAuthKeyChecker.initialize(packageName);
        boolean isValid = clientAuthKeyChecker.isAuthKeyValid(clientAuthKey);
        if (isValid == false) {
            clientAuthKeyChecker.initialize(this.service.getPackageName());
            isValid = clientAuthKeyChecker.isAuthKeyValid(clientAuthKey);
            if (isValid == false) {
                return buildResult(103);
            }
        }

        // taskId maps to scan type as 1 to 1, 2 to 2, 3 to 4 and 4 to 8. Tasks 2 and 3 also need
        // V3MPMainService running, or they return -1|105. Any other taskId sends nothing and still
        // returns 0.
        switch (taskId) {
            case 1: {
                sendScanRequest(1, extra, packageName);
                break;
            }
            case 2: {
                boolean isServiceRunning = ServiceChecker.isServiceRunning(this.service, V3MPMainService.class.getCanonicalName());
                if (!isServiceRunning)
                    return buildResult(105);

                sendScanRequest(2, extra, packageName);
                break;
            }
            case 3: {
                boolean isServiceRunning = ServiceChecker.isServiceRunning(this.service, V3MPMainService.class.getCanonicalName());
                if (!isServiceRunning)
                    return buildResult(105);

                sendScanRequest(4, extra, packageName);
                break;
            }
            case 4: {
                sendScanRequest(8, extra, packageName);
                break;
            }
        }

        return buildResult(0);
    }

    /**
     * 파트너사에서 V3Mobile Plus와의 통신을 위한 콜백등록
     * @return 정상등록인 경우 true, 비정상인 경우 false 리턴
     */
    @Override
    public boolean registerCallback(V3MobileRemoteCallBackInternal pCallbackInternal) {
        // Returns whatever the callback list's register call reports, so a registration it refuses
        // also gives false.
        if (pCallbackInternal == null) return false;
        if (InternalAppInterfaceService.getCallbackList() == null) return false;
        return InternalAppInterfaceService.getCallbackList().register(pCallbackInternal);
    }

    /**
     * 파트너사에서 V3Mobile Plus와의 통신을 위한 콜백을 해제
     * @return 항상 false 리턴
     */
    @Override
    public boolean unregisterCallback(V3MobileRemoteCallBackInternal pCallbackInternal) {
        if (pCallbackInternal == null) return false;
        if (InternalAppInterfaceService.getCallbackList() == null) return false;
        // The outcome of unregister is discarded, and false is returned whether or not the
        // callback was removed.
        InternalAppInterfaceService.getCallbackList().unregister(pCallbackInternal);
        return false;
    }

    @Override
    public void setConfig(Bundle pConfig) {
        // The config is stored before the options are pulled out, so getConfig holds the whole
        // Bundle, including the INTRO_TYPE that sendScanRequest reads.
        InternalAppInterfaceService.setConfig(this.service, pConfig);
        // The class loader must be set before getParcelable so the Bundle can rebuild
        // OptionsElementInternal through its CREATOR. The stored options are null when the Bundle
        // has no OPTION_ELEMENT entry.
        pConfig.setClassLoader(getClass().getClassLoader());
        InternalAppInterfaceService.setOptions(this.service, (OptionsElementInternal) pConfig.getParcelable("OPTION_ELEMENT"));
    }

    @Override
    public void setRootCheckScope(int pScope) {
        // The stored scope is read later by sendScanRequest for scan type 8, which taskId 4
        // produces.
        InternalAppInterfaceService.getRootCheckScope(this.service).set(pScope);
    }

    @Override
    public int requestRootCheckerPermission(String service_id){
        // Same pattern as requestThreatAppScanPermission: 109 opens PermissionSetupActivity with
        // the default type and becomes 0, while 0 and 108 return unchanged.
        int ret = checkRootCheckerPermission(service_id);
        if (ret == 109) {
            Intent i = new Intent(this.service.getApplicationContext(), PermissionSetupActivity.class);
            i.putExtra(PermissionSetupActivity.extraKeyType, PermissionSetupActivity.typeDefault);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.service.getApplicationContext().startActivity(i);
            ret = 0;
        }
        return ret ;
    }

    /**
     * Both checks always run, but the record check decides first. No active record gives 108
     * whatever the permission state; with one, a granted THREAT permission gives 0 and a missing
     * one gives 109.
     */
    public final int getThreatAppScanPermission(){
        int ret ;
        boolean isRecord = BindingManager.getInstance().hasAnyActive();
        boolean isGranted = InternalAppInterfaceService.getSpoofingManager(this.service).checkPermission(this.service.getApplicationContext(), SpoofingManager.PERMISSION_TYPE.THREAT);
        if (isRecord == true) {
            if( isGranted == true){
                ret = 0 ;
            }else{
                ret = 109 ;
            }
        }else{
            ret = 108 ;
        }
        return ret ;
    }

    /**
     * Zero becomes "0"; any other code becomes -1, a pipe and the code, so 105 gives -1|105.
     */
    public final String buildResult(int result){
        if(result == 0 )
            return Integer.toString(result);
        else
            return -1+"|"+result ;
    }


    /**
     * pName carries the extra string from doTaskWithVersion, not a package name.
     */
    public final void sendScanRequest(int typeScan, String pName, String packageName) {
        // INTRO_TYPE defaults to 0 when absent and is removed after the request, so a value set
        // through setConfig applies to one scan request only.
        int introType = InternalAppInterfaceService.getConfig(this.service).getInt("INTRO_TYPE", 0);

        if (typeScan == 8) {
            // Only the root-check type 8 carries the stored scope, keyed by the caller's package,
            // and it must be set before handleRequest runs.
            InterOperationManager.getInstance().setOptionValue(packageName, InternalAppInterfaceService.getRootCheckScope(this.service).get());
        }

        InterOperationManager.getInstance().handleRequest(this.service.getApplicationContext(), typeScan, introType, 1, pName, packageName, null);
        InternalAppInterfaceService.getConfig(this.service).remove("INTRO_TYPE");
    }
}
