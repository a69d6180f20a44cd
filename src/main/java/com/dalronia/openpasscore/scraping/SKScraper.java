/*
 * Wraps a scraping engine as one shared instance and keeps four parallel lists of requests, module
 * info, results and progress, all indexed by the job number that addJob assigns. Callers run init
 * with crypto parameters, add jobs and observers, then call start with a Callback. The engine then
 * calls back here to fetch each job's module map, fill requested fields from the stored job,
 * report progress, and hand over results, which are saved at the same index. Two-step prompts go
 * to observers, and m2WayThreadIdx tracks the thread waiting for input until confirmCaptcha,
 * refreshCaptcha or finishCaptcha answers it. Engine status 0 stops the engine and passes every
 * stored result to the callback.
 */
package com.dalronia.openpasscore.scraping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvilor.espider.Engine;
import com.alvilor.espider.EngineInterface;
import com.alvilor.espider.EngineWrapper;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.SecureDataKdf;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EngineInterface because init registers this object with the engine through
 * setInterface, so the engine reaches it through the engine* methods at the bottom.
 */
public class SKScraper implements EngineInterface {
    /**
     * SK 스크래핑 라이브러리
     * -
     * 사용법은 항상
     * 1. 인스턴스를 get한다.
     * 2. init 한다.
     * 3. 스크래핑 하려는 서비스별로 잡을 추가한다.(addJob 또는 addJobs)
     * 4. 스크래핑을 시작한다.
     */
    private final String TAG = "SKScraper";

    // Singleton 구성
    private static final SKScraper ourInstance = new SKScraper();
    /**
     * Returns the instance built when the class loads, so every caller shares the same job lists,
     * observers and callback.
     */
    public static SKScraper getInstance() {
        return ourInstance;
    }

    // 스크래핑 엔진
    private Engine engine;
    // 스크래핑 요청할 작업들
    private final ArrayList<HashMap<String, HashMap<String, String>>> jobList = new ArrayList<>();
    // 스크래핑 대상 모듈 정보
    private final ArrayList<JSONObject> jobModuleInfoList = new ArrayList<>();
    // 스크래핑 결과 타겟. 반드시 jobList 사이즈와 일치한다.
    private final ArrayList<JSONObject> jobResult = new ArrayList<>();
    // 스크래핑 작업별 진행 상태. 반드시 jobList 사이즈와 일치한다.
    private final ArrayList<JobStatus> jobStatus = new ArrayList<>();
    /**
     * Holds one entry per job, created in addJob. engineJobPercent and engineJobStatus write to it
     * and getProgressPercent reads it. Its private constructor means only SKScraper creates
     * entries.
     */
    public class JobStatus {
        public int threadIdx = 0;
        public int percent = 0;
        public int status = 0;

        private JobStatus() {}
    }
    // 스크래핑 라이브러리에 넘기는 input filed
    private final InputAdapter inputAdapter = new InputAdapter();

    // 스크래핑 이벤트, 상태 propagation을 위한 callback 콜백
    private Callback callback;
    /**
     * A Vector, so each add or remove call is synchronized. Observers are notified in the order
     * they were registered.
     */
    final private Vector<Observer> observers = new Vector<>(2);
    // UI 액티비티와 연동하기 위한 변수들
    private LinearLayout mllSmsNoLayout;
    private Dialog mSmsNoDialog;
    private LinearLayout mllSecureLayout;
    private Dialog mSecureNoDialog;
    private String deviceUuid;
    /**
     * Set to -1 when no two-step prompt is pending, otherwise to the engine thread number whose
     * prompt is open. getParam2Way and refreshCaptcha set it. confirmCaptcha, finishCaptcha,
     * start, stopForce, clear and engineStatus 0 reset it.
     */
    private int m2WayThreadIdx = -1;
    // 사용자가 스크래핑을 취소했는지 여부
    private boolean isCancelled;

    // Singleton class 는 외부에서 생성 불가능하게 한다.
    private SKScraper() {
    }

    // 내부적으로 JSON 을 파싱할 때 반복되는 코드를 함수화 (jsonObj에 기본 정보 추가)
    private boolean addBasicInfo(JSONObject jsonObj, int jobIndex) {
        // jobIndex is stored as a string, and the module object is the one captured by addJob at
        // that index. An index outside jobModuleInfoList makes get throw, which is caught here, so
        // the method returns false and the object is left without a module.
        try {
            jsonObj.put("jobIndex", String.valueOf(jobIndex));
            jsonObj.put("module", jobModuleInfoList.get(jobIndex));
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "addBasicInfo", e.toString());
            e.printStackTrace();
            return false;
        }
    }

    // 내부적으로 JSON 을 파싱할 때 반복되는 코드를 함수화 (jsonObj에 에러 메시지 추가)
    private boolean addErrorInfo(JSONObject jsonObj, int error, String userErrorMessage, String errorMessage) {
        try {
            // Keeps only the low 12 bits, so an error of 0x1104 is stored as "260" (0x104). Null
            // messages become empty strings, so all three keys are always present.
            jsonObj.put("error", String.valueOf(error & 0x0FFF));
            jsonObj.put("userError", userErrorMessage==null?"":userErrorMessage);
            jsonObj.put("message", errorMessage==null?"":errorMessage);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "addErrorInfo", e.toString());
            e.printStackTrace();
            return false;
        }
    }

    // 2단계 인증(Captcha) UI를 띄우기 위한 명령어
    // - 어떤 job에서 2단계 인증이 발생하는 지, 이미지 Base64 text 가 무엇인지 등의 정보가 JSON에 담겨있음.
    private void getParam2Way(JSONObject jsonObj, int threadCnt, int jobIndex) {
        // 2단계 인증이 필요한 스레드를 이벤트 콜백단에서 한번 더 관리한다.
        // 2단계 인증은 1개까지만 허용. 어차피 인증 다이얼로그 띄우면 1개밖에 못한다.
        // 2단계 인증 여부를 로그로 찍음.
        LogUtil.i(TAG, "2-step verification requested. (" + jobIndex + ")");

        // 2단계 인증이 동시에 2개 이상 요청되면 이 전에 들어온 요청은 취소한다.
        if (m2WayThreadIdx >= 0 && m2WayThreadIdx != threadCnt) {
            LogUtil.e(TAG, "Multiple 2-step verifications are requested. Previous one will be ignored.");
            m2WayThreadIdx = -1;
            for (Observer observer: observers) {
                observer.captchaFinished(-3, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_NOT_SUPPORT));         // 지원하지 않는 포맷
            }
        }

        // Observer 에게 잘 전달한다.
        for (Observer observer: observers) {
            // 입력 값 변경을 위한 2단계 인증 팝업이 이미 떠 있다면
            if (m2WayThreadIdx >= 0) {
                observer.captchaRefreshed(jsonObj.toString(), threadCnt, jobIndex);
            }
            // 입력 값을 위한 새로운 2단계 인증 팝업이 필요한 상황이라면
            else {
                observer.captchaStarted(jsonObj.toString(), threadCnt, jobIndex);
            }
        }
        // 스레드 번호 갱신
        m2WayThreadIdx = threadCnt;
        return;
    }

    // 2단계 인증(SMS) UI 띄우는 함수
    private void setSmsNoDialog(String strPhoneNo, int threadCnt, int jobIndex, JSONObject paramEx) {

        // Android views may only be touched on the UI thread, so all dialog work below is posted
        // through runOnUiThread on the activity held by Global.
        final Activity activity = Global.getInstance().getActivity();
        final JSONObject paramEx2 = paramEx;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the secure-number dialog first, if it is showing, so only one input
                // dialog is visible.
                if(mSecureNoDialog != null && mSecureNoDialog.isShowing())
                    mSecureNoDialog.dismiss();
                Button btn;
                final EditText editView;
                // The first call inflates the layout and builds a dialog that cannot be cancelled,
                // has no title bar and has a transparent background. Later calls reuse the cached
                // layout and dialog, clear the previous entry, and show the dialog again if it was
                // hidden.
                if(mSmsNoDialog == null) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    mllSmsNoLayout =  (LinearLayout) inflater.inflate(R.layout.op_sms_input_layout, null);

                    btn = (Button)mllSmsNoLayout.findViewById(R.id.btn_sms);
                    editView = (EditText)mllSmsNoLayout.findViewById(R.id.et_sms);

                    //다이얼로그 시작
                    mSmsNoDialog = new Dialog(activity);
                    mSmsNoDialog.setCancelable(false);
                    mSmsNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mSmsNoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    mSmsNoDialog.setContentView(mllSmsNoLayout);
                    mSmsNoDialog.show();
                } else {
                    btn = (Button)mllSmsNoLayout.findViewById(R.id.btn_sms);
                    editView = (EditText)mllSmsNoLayout.findViewById(R.id.et_sms);
                    editView.setText("");

                    if(mSmsNoDialog != null && mSmsNoDialog.isShowing() == false)
                    {
                        mSmsNoDialog.show();
                    }
                }

                // The phone number row is made visible and filled only when a non-empty number is
                // given.
                if(strPhoneNo.equals("") == false) {
                    TextView tv = (TextView) mllSmsNoLayout.findViewById(R.id.tv_phone);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(strPhoneNo);
                }

                EditText eInput = editView;
                // A new listener replaces the old one on each call, so it captures this call's
                // threadCnt, jobIndex and paramEx. An empty entry is ignored and the dialog stays
                // open.
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(eInput.getText().toString().equals("") == false)
                        {
                            try {
                                // The entered code is stored as reqSMSAuthNo and wrapped under
                                // paramExtInfo, the same envelope confirmCaptcha uses. It is then
                                // sent to the engine for this thread and job, and the dialog
                                // closes only if every step succeeds.
                                paramEx2.put("reqSMSAuthNo", eInput.getText().toString());
                                JSONObject jObject = new JSONObject();
                                jObject.put("paramExtInfo", paramEx2);

                                engine.setParamData(threadCnt, jobIndex, jObject.toString());
                                mSmsNoDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        });
    }


    // SKScraper 가 관여할 수 있는 모든 사용자 이벤트
    // Each observer overrides only the events it handles; the others do nothing.
    public interface Observer {
        /**
         * Each event defaults to doing nothing, so an observer only overrides the events it needs.
         */
        default void captchaStarted(String strParamJson, int threadCnt, int jobIndex) {}
        default void captchaRefreshed(String strParamJson, int threadCnt, int jobIndex) {}
        default void captchaFinished(int resultCode, String errorMessage) {}
    }

    // 외부에서 observer 등록하기 위한 함수
    public SKScraper addObserver(Observer obs) {
        observers.add(obs);
        return this;
    }

    public SKScraper removeObserver(Observer obs) {
        observers.remove(obs);
        return this;
    }

    // 스크래핑 완료 결과를 전달받기 위한 콜백
    public interface Callback {
        /**
         * engineStatus always passes 0 as resultCode. The outcome of each job is in that job's own
         * entry in jobResults, listed in the order the jobs were added.
         */
        void onResult(int resultCode, String errorMessage, JSONArray jobResults);
    }

    // 잡 추가(단일)
    public boolean addJob(JSONObject jObj) {
        try {
            LogUtil.d("Adding job: " + jObj.toString());
            // idx is the current job count, so the module, request map, empty result and status
            // entries all go in at the same position. That position becomes the jobIndex the
            // engine uses.
            int idx = jobList.size();
            // module 정보가 없는 잡은 빈 모듈 정보를 넣는다.
            if(jObj.has("module"))
                jobModuleInfoList.add(idx, jObj.getJSONObject("module"));
            else
                jobModuleInfoList.add(idx, new JSONObject());

            // Turns the job JSON into nested string maps through the shared inputAdapter, which
            // holds the values given to setCert, setCertPw and setSsn.
            jobList.add(inputAdapter.build(jObj));
            jobResult.add(new JSONObject());
            jobStatus.add(new JobStatus());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[addJob] Cannot parse json parameter.");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[addJob] Unexpected");
            return false;
        }
    }

    // 잡 추가(다중)
    public boolean addJobs(String jArray) {
        try {
            // Elements are added in array order. If an element is not an object, a JSONException
            // is thrown after the earlier ones were added, and the method returns false.
            JSONArray array = new JSONArray(jArray);
            for(int i=0; i<array.length(); i++)
                addJob(array.getJSONObject(i));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[addJobs] Cannot parse json array parameter.");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[addJobs] Unexpected");
            return false;
        }
    }

    /**
     * Resets the per-run lists, the pending prompt index, the observers and the callback. init
     * calls this, so observers must be registered after init.
     */
    public void clear() {
        jobList.clear();
        jobResult.clear();
        jobStatus.clear();
        m2WayThreadIdx = -1;
        observers.clear();
        callback = null;
    }

    // 스크래핑 엔진을 초기화한다. 실패하면 null 을 반환한다.
    public SKScraper init(Context context, SecureDataKdf.CryptoParam cryptoParam) {
        // Runs in this order: clear state, load the native wrapper, get the engine, register this
        // object, read the device UUID and log engine info. A nonzero load result or any exception
        // makes the method return null.
        clear();

        try {
            int ret = EngineWrapper.getInstatnce(context).init();
            if(ret != 0)
                throw new Exception("Scraping engine is not loaded: " + ret);

            engine = Engine.getInstatnce(context);
            engine.setInterface(this);
            engine.setLicenseKey("YOUR_LICENSE_KEY");
            deviceUuid = engine.getDeviceInfo("deviceUUID");
            LogUtil.d(TAG, String.format("ENGINE_VERSION = [%s]", engine.getVersion()));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_APP_ID = [%s]", engine.getDeviceInfo("appId")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_APP_VERSION = [%s]", engine.getDeviceInfo("appVersion")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_UNIQUE_ID = [%s]", engine.getDeviceInfo("deviceId")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_UUID = [%s]", engine.getDeviceInfo("deviceUUID")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_MANUFACTURER = [%s]", engine.getDeviceInfo("deviceManufacturer")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_MODEL = [%s]", engine.getDeviceInfo("deviceModel")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_OS_NAME = [%s]", engine.getDeviceInfo("osName")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_OS_VERSION = [%s]", engine.getDeviceInfo("osVersion")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_PLATFORM = [%s]", engine.getDeviceInfo("platform")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_PLATFORM_NAME = [%s]", engine.getDeviceInfo("platformName")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_USER_NAME = [%s]", engine.getDeviceInfo("deviceName")));
            LogUtil.d(TAG, String.format("ENGINE_DEVICE_LOCALE_NAME = [%s]", engine.getDeviceInfo("deviceLocale")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // 엔진 정지
        engine.stopEngine();

        // Engine 에 옵션 및 암호화 파라미터 입력
        engine.setOptions(true,
                    cryptoParam.random,
                    1,
                    11,
                    cryptoParam.salt,             // salt data
                    512,
                    cryptoParam.iv,               // iv
                    true,
                    1);

        // 쓰레드 개수 지정
        engine.setThreadCount(8);
        engine.setAutoStop(true);

        isCancelled = false;

        return this;
    }

    // Engine 킥
    public boolean start(@NonNull Callback c) {
        // Clears the cancel flag and any pending prompt, and stores the callback that engineStatus
        // 0 will call. Needs a successful init first, because engine is used without a null check.
        // Returns false without starting jobs if startEngine fails.
        isCancelled = false;
        m2WayThreadIdx = -1;
        callback = c;
        if(engine.startEngine() == false)
            return false;
        return engine.startJob();
    }

    // 엔진 완전 정지
    public void stopForce() {
        // Copies the field to a local and sets isCancelled, so the final engineStatus 0 sends the
        // cancelled message. cancelAllForce is called only for engine states other than 0, 1, 5
        // and 6.
        Engine engine = this.engine;
        m2WayThreadIdx = -1;
        if (engine != null) {
            isCancelled = true;
            int engineState = engine.getStatus();
            // 엔진 상태가 0, 1, 5, 6 이 아닐 때만 강제 취소한다.
            boolean isFinished = ( engineState == 0 || engineState == 1 || engineState == 5 || engineState == 6 );
            if (!isFinished)
                engine.cancelAllForce();
        }
    }

    // 엔진 부분 정지
    public void stop(int threadIdx) {
        // Cancels one engine thread but leaves isCancelled alone, so the final report still
        // carries the completed message.
        Engine engine = this.engine;
        if (engine != null) {
            engine.cancelJobThread(threadIdx);
        }
    }

    // 2단계 인증을 종료하고 observer 에게 결과를 알린다.
    public void finishCaptcha(int resultCode, String strResult) {
        // Clearing the index here stops engineStatus 0 from reporting this prompt as timed out.
        m2WayThreadIdx = -1;

        for (Observer observer : observers) {
            observer.captchaFinished(resultCode, strResult);
        }
    }

    // 인증서, 인증서 비밀번호, 주민등록번호, 통신사 등 사용자 입력 파라미터를 인풋 어댑터에 전달하는 함수
    public SKScraper setCert(TotalCert data) {
        // These setters only store values in the shared inputAdapter and return this for chaining.
        inputAdapter.setCert(data);
        return this;
    }

    public SKScraper setCertPw(SecureDataKdf pw) {
        inputAdapter.setCertPw(pw);
        return this;
    }

    public SKScraper setSsn(SecureDataKdf ssn, SecureDataKdf carrier) {
        inputAdapter.setSsn(ssn, carrier);
        return this;
    }

    // 2단계 이미지 인증 입력하는 함수
    public void confirmCaptcha(JSONObject jsonObj, String number, int threadCnt, int jobIndex) {
        // Clears the pending index, puts the answer in with reqSecureNoRefresh "0", wraps it under
        // paramExtInfo and sends it to the engine. Observers then get captchaFinished(0). If any
        // step throws, observers are not notified, but the index is already -1.
        m2WayThreadIdx = -1;
        try {
            // 캡차 응답 데이터를 set한다.
            jsonObj.put("reqSecureNo", number);
            jsonObj.put("reqSecureNoRefresh", "0");
            // 엔진이 해석할 수 있는 json format 으로 감싼다.
            JSONObject jsonWrapper = new JSONObject();
            jsonWrapper.put("paramExtInfo", jsonObj);
            // 엔진에 전달한다.
            engine.setParamData(threadCnt, jobIndex, jsonWrapper.toString());
            for (Observer observer : observers) {
                observer.captchaFinished(0, "성공");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 2단계 이미지 새로 고침하는 함수
    public void refreshCaptcha(JSONObject jsonObj, int threadCnt, int jobIndex) {
        // Keeps the index on this thread, so the engine's next image request for it reaches
        // observers as captchaRefreshed. Sends an empty answer with reqSecureNoRefresh "1". On
        // failure the index is reset to -1.
        m2WayThreadIdx = threadCnt;
        try {
            // 캡차 새로 고침을 요청한다.
            jsonObj.put("reqSecureNo", "");
            jsonObj.put("reqSecureNoRefresh", "1");
            // 엔진이 해석할 수 있는 json format 으로 감싼다.
            JSONObject jsonWrapper = new JSONObject();
            jsonWrapper.put("paramExtInfo", jsonObj);
            // 엔진에 전달한다.
            engine.setParamData(threadCnt, jobIndex, jsonWrapper.toString());
        } catch (Exception e) {
            e.printStackTrace();
            m2WayThreadIdx = -1;
        }
    }

    /**
     * Returns the truncated average of the job percents. For example, three jobs at 100, 50 and 0
     * give total 300 and current 150, so 150*100/300 = 50. With no jobs it returns 0.
     */
    public int getProgressPercent() {
        LogUtil.d(TAG, "===================");
        if(jobStatus.size() > 0) {
            int total = 100 * jobStatus.size();
            int current = 0;
            for(int i=0; i<jobStatus.size(); i++) {
                JobStatus js = jobStatus.get(i);
                LogUtil.d(TAG, "i:" + js.percent + "% (" + js.threadIdx + "/" + js.status + ")");
                current += js.percent;
            }
            LogUtil.d(TAG, "===================");
            return (current * 100) / total;
        }
        LogUtil.d(TAG, "===================");
        return 0;
    }

    // ===================
    // Engine Callback
    // ===================

    @Override
    public int numberOfJobInEngine(Engine engine) {
        // The engine is told the number of added jobs, and each job's position is its jobIndex.
        return jobList.size();
    }

    @Override
    public HashMap<String, String> engineGetJob(Engine engine, int threadCnt) {
        // 이 스레드는 작업이 없는 스레드다.
        if(jobList.size() <= threadCnt)
            return null;
        HashMap<String, HashMap<String, String>> hashMap = jobList.get(threadCnt);
        if(hashMap.containsKey("module")) {
            HashMap<String, String> jobTarget = hashMap.get("module");
            return jobTarget;
        }
        return null;
    }

    @Override
    public String engineGetParam(Engine engine, int threadCnt, int jobIndex, String strJson, boolean bRequest) {
        // When bRequest is true, the engine is asking for values it lacks. For each of loginInfo,
        // paramInfo and paramExtInfo that appears in the request and is stored for the job, every
        // stored key is copied in, overwriting keys of the same name, and the filled JSON is
        // returned. Bad JSON, a section that is not an object, or a bad jobIndex is caught and
        // returns null.
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            // 요청사항들 누락되는 항목 정보 전달 받음.
            if(bRequest) {
                // jsonObj 에 loginInfo 가 있다면 잡에 저장된 항목들을 채워서 넘겨줌.
                if(jsonObj.has("loginInfo")) {
                    JSONObject jObj = (JSONObject) jsonObj.get("loginInfo");
                    if(jobList.get(jobIndex).containsKey("loginInfo")) {
                        HashMap<String, String> map = jobList.get(jobIndex).get("loginInfo");
                        for (String key : map.keySet()) {
                            jObj.put(key, map.get(key));
                        }
                    }
                }

                // jsonObj 에 paramInfo 가 있다면 잡에 저장된 항목들을 채워서 넘겨줌.
                if(jsonObj.has("paramInfo")) {
                    JSONObject jObj = (JSONObject) jsonObj.get("paramInfo");
                    if(jobList.get(jobIndex).containsKey("paramInfo")) {
                        HashMap<String, String> map = jobList.get(jobIndex).get("paramInfo");
                        for (String key : map.keySet()) {
                            jObj.put(key, map.get(key));
                        }
                    }
                }

                // jsonObj 에 paramExtInfo 가 있다면 잡에 저장된 항목들을 채워서 넘겨줌.
                if(jsonObj.has("paramExtInfo")) {
                    JSONObject jObj = (JSONObject) jsonObj.get("paramExtInfo");
                    if(jobList.get(jobIndex).containsKey("paramExtInfo")) {
                        HashMap<String, String> map = jobList.get(jobIndex).get("paramExtInfo");
                        for (String key : map.keySet()) {
                            jObj.put(key, map.get(key));
                        }
                    }
                }

                // The logged JSON includes the values that were just filled in from the stored
                // job.
                String strParamJson = jsonObj.toString();
                LogUtil.d(TAG, "requireJson :" + jsonObj.toString());
                return strParamJson;
            } else {
                // A non-request carrying paramExtInfo is a two-step prompt. It goes to observers
                // through getParam2Way, and null is returned.
                if(jsonObj.has("paramExtInfo")) {
                    getParam2Way(jsonObj.getJSONObject("paramExtInfo"), threadCnt, jobIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void engineJobPercent(Engine engine, int threadCnt, int jobIndex, int percent) {
        LogUtil.i(TAG, "engineJobPercent threadIdx[" + threadCnt
                + "] jobIndex[" + jobIndex
                + "] percent[" + percent
                + "]");
        // Entries are looked up by jobIndex, so an index at or beyond the job count throws
        // IndexOutOfBoundsException. getProgressPercent is called here only for the log line.
        jobStatus.get(jobIndex).threadIdx = threadCnt;
        jobStatus.get(jobIndex).percent = percent;
        LogUtil.d(TAG, "Progress percent: " + getProgressPercent());
    }

    @Override
    public void engineJobStatus(Engine engine, int threadCnt, int jobIndex, int status) {
        LogUtil.i(TAG, "engineJobStatus threadIdx[" + threadCnt
                + "] jobIndex[" + jobIndex
                + "] status[" + status
                + "]");
        // Stores the latest status for the job. getProgressPercent only logs it and does not use
        // it in the percentage.
        jobStatus.get(jobIndex).threadIdx = threadCnt;
        jobStatus.get(jobIndex).status = status;
    }

    @Override
    public void engineResult(Engine engine, int threadCnt, int jobIndex, int error, String userErrorMessage, String errorMessage, String strJson) {
        LogUtil.d(TAG, "engineResult threadIdx[" + threadCnt
                + "] jobIndex[" + jobIndex
                + "] error[" + (error & 0x0FFF)
                + "] userError[" + userErrorMessage
                + "] errorMessage [" + errorMessage + "]");

        JSONObject moduleInfo = jobModuleInfoList.get(jobIndex);

        // JSON 파싱 오류에 대비해 try-catch 구문으로 감싼다.
        try {
            JSONObject resultObject;

            // Error 0 parses strJson as the job result. Any other error builds an object holding
            // only the error fields. Both kinds then get jobIndex and module added and replace the
            // empty placeholder from addJob.
            if (error == 0) {
                resultObject = new JSONObject(strJson);
            }
            else {
                resultObject = new JSONObject();
                // 정상 결과가 아니면 에러 정보를 담는다.
                addErrorInfo(resultObject, error, userErrorMessage, errorMessage);
            }
            // jobIndex, module 정보를 담고 결과를 저장한다.
            addBasicInfo(resultObject, jobIndex);
            jobResult.set(jobIndex, resultObject);

        }
        catch (Exception e) {
            // 파싱에 실패하면 에러 정보만 담은 결과를 저장한다.
            JSONObject resultObject = new JSONObject();
            addBasicInfo(resultObject, jobIndex);
            addErrorInfo(resultObject, error, userErrorMessage, errorMessage);
            // Checks the range so that storing the fallback cannot throw again inside the handler.
            if (jobIndex < jobResult.size()) {
                jobResult.set(jobIndex, resultObject);
            }
            e.printStackTrace();
            LogUtil.e(TAG, "");
        }
    }

    @Override
    public void engineSystemError(Engine engine, int error, String errorMessage) {
        // Only logs the low 16 bits and the message. It changes no state and calls no observer or
        // callback.
        LogUtil.i(TAG, "engineSystemError error[" + (error & 0xFFFF)
                + "] errormessage [" + errorMessage + "]");
    }

    @Override
    public void engineStatus(Engine engine, int status) {
        // Only status 0 is handled, and other values are ignored. At 0 the engine is stopped, a
        // pending prompt is ended with captchaFinished(1104) as an input timeout, and the callback
        // receives all results. callback must have been set by start, since clear sets it to null.
        switch (status) {
            case 0:
                engine.stopEngine();

                // 2단계 인증이 진행 중인 채로 종료되면 시간 초과로 처리한다.
                if (m2WayThreadIdx >= 0) {
                    // 시간 초과에 따른 프로시저를 진행한다.
                    for (Observer observer: observers) {
                        observer.captchaFinished(1104, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INPUT_TIMEOUT));
                    }
                    m2WayThreadIdx = -1;
                }

                // Results are in addJob order. A job that never reported stays as the empty object
                // created in addJob.
                JSONArray jResult = new JSONArray(jobResult);
                if (isCancelled) {
                    // 취소된 경우 취소 메시지를 전달한다.
                    callback.onResult(0, StringUtil.getMessage(StringUtil.MSG_LIST.SCRAPING_CANCELLED), jResult);
                }
                else {
                    callback.onResult(0, StringUtil.getMessage(StringUtil.MSG_LIST.SCRAPING_COMPLETED), jResult);
                }
                break;
        }
    }

    /**
     * Returns the UUID read during init, or null if init has not reached that step.
     */
    public String getDeviceUuid() {
        return deviceUuid;
    }
}
