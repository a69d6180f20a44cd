/*
 * Holds process-wide SDK state in one shared instance: the latest activity, main activity,
 * application and service contexts, a WebView popup handler, a LiveData repository, and a static
 * map of ClientContext objects. Each add...Context method builds a fresh ClientContext for one
 * launch type, replaces any map entry under its key, tells ServiceResponser the launch type and
 * makes that context current. restoreClientContext switches back to a stored entry by caller and
 * launch type. saveInstanceState and restoreInstanceState carry each entry's license and launch
 * type across activity recreation. getContext and the finish methods can only use contexts that
 * were first passed to the setters.
 */
package com.dalronia.openpasscore.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.network.LibraryAPI;
import com.dalronia.openpasscore.network.RemoteServiceManager;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.SKResultReceiverWrapper;
import com.dalronia.openpasscore.service.browser.RequestHolder;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.webview.WvPopupHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Global {

    /**
     * Relative path from fixed segments; with "/" as the separator it is "00000/single", the same
     * company id and app id used as defaults elsewhere in this class.
     */
    public static String getNewUIResourcePath(){
        return "00000"+File.separator+"single";
    }

    public static String getCustomUIResourcePath(){
        ClientContext clientContext = Global.getInstance().getClientContext();
        // Returns null when there is no current context or its license is not valid, so callers
        // must handle null. Otherwise the path is INTERNAL_UI_FOLDER_PATH/companyId/appId/ and
        // ends with a separator.
        if(null != clientContext && clientContext.hasValidLicense()) {
            return Constant.INTERNAL_UI_FOLDER_PATH + File.separator + clientContext.getCompanyID() + File.separator + clientContext.getAppID() + File.separator;
        }else
            return null;
    }

    public static String getDefaultUIResourcePath(){
        ClientContext clientContext = Global.getInstance().getClientContext();
        // With no current context, getLaunchType reports STANDALONE, so the new UI path is chosen.
        // A current context with UI type 2 also picks it; any other case gives "00000/v0".
        if((null != clientContext && clientContext.getUIType() == 2) || getInstance().getLaunchType() == Constant.LAUNCH_TYPE.STANDALONE)
        {
            return getNewUIResourcePath();
        }else{
            return "00000" + File.separator +"v0";
        }
    }


    ///////////////////////////////////////////////////////////////////
    //
    // For singleton
    //
    public static class Singleton {
        private static final Global instance = new Global();

        private Singleton() {
            super();
        }
    }

    public static Global getInstance() {
        return Singleton.instance;
    }

    private final String TAG = "Global";

    /**
     * Updated by every setActivityContext call, so it tracks whichever activity registered last.
     */
    private Context mCtxActivityLatest;
    /**
     * Set only when the registered context is an ActivityMain, and cleared when that activity is
     * finished or cleared.
     */
    private Context mCtxActivityMain;
    private Context mCtxApplication;
    private Context mCtxService;

    private WvPopupHandler mWvPopupHandler;

    /**
     * Created on demand by getRepository and dropped again by clearRepository.
     */
    private MutableLiveData<JSONObject> repo;

    private boolean mIsTaLoaded = false;

    /**
     * Static, so it is shared by the whole process. Keys are app ids, app ids with ".browser" or
     * ".push" appended, "single" for standalone, a bundle's "url" for in-app services, and one
     * fixed key for cloud interaction.
     */
    private static HashMap<String, ClientContext> mClientContexts = new HashMap<>(2);

    /**
     * current client context
     * launch type ( App, Browser, Push, standalone ) 에 따른
     * ClientContext를 지정해놓고 엔진기능 호출 직전 해당 ClientContext로 설정되게 함
     */
    private static ClientContext mCurrentClientContext;

    private Global() {
    }

    /**
     * set current client context
     *
     * @param ctx new client context
     */
    private void setCurrentClientContext(ClientContext ctx) {
        // A null ctx clears the current context but leaves ServiceResponser's launch type as it
        // was; a context with no type does the same.
        mCurrentClientContext = ctx;
        if (mCurrentClientContext != null) {
            if (mCurrentClientContext.getType() != null) {
                ServiceResponser.getInstance().setLaunchType(mCurrentClientContext.getType());
            }
        }
    }

    /**
     * clear popup handler
     */
    public void clearPopupHandler() {
        mWvPopupHandler = null;
    }

    /**
     * create popup handler
     *
     * @param wv web view component
     */
    public void createPopupHandler(WebView wv) {
        mWvPopupHandler = new WvPopupHandler(wv);
    }


    ///////////////////////////////////////////////////////////////////
    //
    // For context set
    //
    public void setTaLoadStatus(boolean isTaLoaded) {
        mIsTaLoaded = isTaLoaded;
    }

    public void setApplicationContext(Context ctx) {
        mCtxApplication = ctx;
    }

    public void setServiceContext(Context ctx) {
        mCtxService = ctx;
    }

    public void setActivityContext(Context ctx) {
        // Every context becomes the latest one; only ActivityMain instances are also kept as the
        // main activity.
        if (ctx instanceof ActivityMain) {
            mCtxActivityMain = ctx;
        }
        mCtxActivityLatest = ctx;
    }

    public void clearContext(Context ctx) {
        // Compared by reference, so only slots holding this exact object are cleared; if a newer
        // activity already replaced it, the newer one stays.
        if (mCtxActivityMain == ctx) mCtxActivityMain = null;
        if (mCtxActivityLatest == ctx) mCtxActivityLatest = null;
        if (mCtxApplication == ctx) mCtxApplication = null;
        if (mCtxService == ctx) mCtxService = null;
    }


    ///////////////////////////////////////////////////////////////////
    //
    // For current life cycle
    //
    public boolean isTaLoaded() {
        return mIsTaLoaded;
    }

    public Context getActivityContext() {
        return mCtxActivityLatest;
    }

    @Nullable
    public ActivityMain getActivityMain() {
        // Null when no ActivityMain has registered, or after it was cleared or finished.
        return (ActivityMain) mCtxActivityMain;
    }

    public Context getApplicationContext() {
        return mCtxApplication;
    }

    public AppCompatActivity getActivity() {
        // The latest context must be an AppCompatActivity or null, or this cast throws
        // ClassCastException.
        return (AppCompatActivity) mCtxActivityLatest;
    }

    public Context getServiceContext() {
        return mCtxService;
    }

    public Context getContext() {
        // Lookup order is latest activity, then service, then application; null when none is set.
        if (mCtxActivityLatest != null) return mCtxActivityLatest;
        if (mCtxService != null) return mCtxService;
        if (mCtxApplication != null) return mCtxApplication;
        return null;
    }

    public WvPopupHandler getWVPopupHandler() {
        return mWvPopupHandler;
    }


    ///////////////////////////////////////////////////////////////////
    //
    // For finishing activities
    //
    public void finishActivity() {
        finishActivity(mCtxActivityLatest);
    }

    public void finishActivityMain() {
        finishActivity(mCtxActivityMain);
    }

    private void finishActivity(Context ctx) {
        if (ctx == null) return;
        // The slots are cleared before finish() so the getters stop returning the finishing
        // activity.
        if (mCtxActivityLatest == ctx) {
            mCtxActivityLatest = null;
        }

        // Finishing the main activity also stops debug logging.
        if (ctx instanceof ActivityMain) {
            mCtxActivityMain = null;

            // for debugging
            DebugHelper.stopLogging();
        }

        // The dialog is dismissed before the activity finishes; ctx must be an Activity for the
        // cast.
        RemoteServiceManager.getInstance().dismissDialog();
        ((Activity) ctx).finish();
    }


    ///////////////////////////////////////////////////////////////////
    //
    // For restoring life cycle
    //
    public void saveInstanceState(Bundle outState) {
        // For each map key, the license goes under "<key>_License" and the launch type ordinal
        // under "<key>_Type" in a nested bundle, and the keys are listed separately. For example,
        // key "com.x.push" is saved as "com.x.push_License". Every stored context must have a
        // non-null type, or ordinal() throws.
        ArrayList<String> appIdList = new ArrayList<>(mClientContexts.size());
        Bundle B64Bundle = new Bundle(mClientContexts.size());
        for (String appId : mClientContexts.keySet()) {
            appIdList.add(appId);
            B64Bundle.putString(appId + "_License", mClientContexts.get(appId).getB64License());
            B64Bundle.putInt(appId + "_Type", mClientContexts.get(appId).getType().ordinal());
        }

        outState.putStringArrayList(ENTRY_NAME_CLIENT_APP_IDS, appIdList);
        outState.putBundle(ENTRY_NAME_CLIENT_INFO_LIST, B64Bundle);
    }

    /**
     * onSaveInstanceState로부터 전달받은 ClientAppIDList와 인증서 등으로
     * </p>sdk의 기능을 사용가능하게 한다.
     * </p>SDK의 mainactivity의 상태가 초기화될 경우 onCreate시
     * ClientApp들의 정보를 복구하기 위해 호출된다.
     *
     * @param savedInstanceState bundle contains client info
     * @param activeAppId        active app id
     */
    public void restoreInstanceState(Bundle savedInstanceState, String activeAppId) {
        // Expects a bundle written by saveInstanceState. The type is rebuilt from its ordinal
        // through values(), so it depends on LAUNCH_TYPE keeping its declaration order.
        ArrayList<String> appIdList = savedInstanceState.getStringArrayList(ENTRY_NAME_CLIENT_APP_IDS);
        Bundle B64Bundle = savedInstanceState.getBundle(ENTRY_NAME_CLIENT_INFO_LIST);

        for (String appId : appIdList) {
            String license = B64Bundle.getString(appId + "_License");
            Constant.LAUNCH_TYPE launchType = Constant.LAUNCH_TYPE.values()[B64Bundle.getInt(appId + "_Type")];

            ClientContext clientContext = new ClientContext();
            // Only PUSH, APPTOAPP and STANDALONE are rebuilt, and PUSH and APPTOAPP both go
            // through createAppServiceContext with false. Other types still get an empty
            // ClientContext put into the map.
            switch (launchType) {
                case PUSH:
                    clientContext.createAppServiceContext(license, appId, false);
                    break;
                case APPTOAPP:
                    clientContext.createAppServiceContext(license, appId, false);
                    break;
                case STANDALONE:
                    clientContext.createStandaloneContext();
                    break;
                default:
                    break;
            }
            mClientContexts.put(appId, clientContext);
            // activeAppId is compared with the map key, so it must include any ".push" or
            // ".browser" suffix.
            if (appId.equals(activeAppId)) {
                setCurrentClientContext(mClientContexts.get(appId));
            }
        }
    }

    private static final String ENTRY_NAME_ACTIVE_CLIENT_APP_ID = "active_client_app_id";
    private static final String ENTRY_NAME_CLIENT_APP_IDS = "client_app_ids";
    private static final String ENTRY_NAME_CLIENT_INFO_LIST = "client_info_list";

    ///////////////////////////////////////////////////////////////////
    //
    // For client context
    //
    public ClientContext getClientContext() {
        return mCurrentClientContext;
    }

    /**
     * Looks up the exact map key; returns null for an unknown caller.
     */
    public ClientContext getClientContext(String caller) {
        if (mClientContexts != null) {
            ClientContext ctx = mClientContexts.get(caller);
            return ctx;
        } else
            return null;
    }

    public ResultReceiver getResultReceiver() {
        return mCurrentClientContext == null ? null : mCurrentClientContext.getResultReceiver();
    }

    /**
     * With no current context, the launch is reported as STANDALONE.
     */
    public Constant.LAUNCH_TYPE getLaunchType() {
        if (mCurrentClientContext == null) {
            return Constant.LAUNCH_TYPE.STANDALONE;
        } else {
            return mCurrentClientContext.getType();
        }
    }

    public Constant.LAUNCH_TYPE getLaunchType(String caller) {
        // The caller is looked up without adding a suffix, so browser and push entries are found
        // only if the caller already carries ".browser" or ".push". Unknown callers give UNKNOWN.
        if (mClientContexts == null) return Constant.LAUNCH_TYPE.UNKNOWN;

        ClientContext clientContext = mClientContexts.get(caller);
        if (clientContext == null) return Constant.LAUNCH_TYPE.UNKNOWN;

        return clientContext.getType();
    }

    /**
     * Builds the map key. For example, "com.x" becomes "com.x.browser" for BROWSER and
     * "com.x.push" for PUSH, and stays "com.x" for any other type.
     */
    public String getClientContextAppIdKey(String caller, Constant.LAUNCH_TYPE clientLaunchType) {
        String retKey = caller;
        switch (clientLaunchType) {
            case BROWSER:
                retKey += ".browser";
                break;
            case PUSH:
                retKey += ".push";
                break;
            default:
                break;
        }
        return retKey;
    }

    /**
     * AppToApp Service의 분석 결과를 보내기 위한 SKResultReceiverWrapper를 이용하여
     * </p>flow 초반부에 획득한 resultreceiver를 통해 결과를 보낼 수 있게 한다.
     * </p>flow가 진행됨에 따라 receier를 다시 받을 수 있으므로
     * </p>최초에 받은 receiver가 더이상 사용되지 않을 경우를 위한 함수이다
     *
     * @param bundle      bundle object that contains result receiver and more
     * @param clientAppId client app id
     * @return true or false
     */
    public boolean refreshResultReceiver(Bundle bundle, String clientAppId) {
        // Looks up the raw clientAppId. Returns false when there is no entry, or when setting the
        // receiver from the bundle does not return OK.
        ClientContext BrowserService = mClientContexts.get(clientAppId);
        if (BrowserService == null) return false;

        ClientContext.RESULT ret = BrowserService.setResultReceiver(getInstance().getContext(), bundle, clientAppId);
        if (ClientContext.RESULT.OK != ret)
            return false;
        else
            return true;
    }

    public ClientContext.RESULT addStandaloneContext() {
        ServiceResponser.getInstance().setLaunchType(Constant.LAUNCH_TYPE.STANDALONE);

        // An existing "single" entry is reused and forced to UI type 2, and OK is returned. Making
        // it current may set ServiceResponser to that context's own type again.
        if (mClientContexts.containsKey("single")) {
            setCurrentClientContext(mClientContexts.get("single"));
            getClientContext().setUIType(2);
            return ClientContext.RESULT.OK;
        } else {
            // A first standalone context is stored with storage type 0, and the result code of
            // createStandaloneContext is passed back.
            ClientContext standaloneCtx = new ClientContext();
            ClientContext.RESULT retCode = standaloneCtx.createStandaloneContext();
            standaloneCtx.setStorageType(0);
            mClientContexts.put("single", standaloneCtx);

            setCurrentClientContext(mClientContexts.get("single"));
            return retCode;
        }
    }

    /**
     * Add Service Context for Push Service
     *
     * @param extraData bundle object that contains extras from push service
     * @return ret code and other info
     */
    public ClientContext.RESULT addRemoteServiceContext(Bundle extraData, Constant.REMOTE_SERVICE_ACTION serviceAction) {
        ServiceResponser.getInstance().setLaunchType(Constant.LAUNCH_TYPE.PUSH);

        if (mClientContexts == null) {
            mClientContexts = new HashMap<>(2);
        }

        String strCompanyID;
        String strAppID;

        // "comp_id" is split on "/". Exactly three parts with the first two non-empty give company
        // and app id: "12345/com.x/1" gives 12345 and com.x. Anything else, such as "12345/com.x",
        // keeps the first part as the company and falls back to app "single". A missing comp_id
        // gives "00000" and "single".
        String extra_comp_id = extraData.getString("comp_id");
        if (extra_comp_id != null) {
            String[] appInfo = extra_comp_id.split("/");
            if (appInfo.length == 3
                    && StringUtil.isNotNull(appInfo[0])
                    && StringUtil.isNotNull(appInfo[1])) {
                strCompanyID = appInfo[0];
                strAppID = appInfo[1];
            } else {
                strCompanyID = appInfo[0];
                strAppID = "single";
                LogUtil.e(TAG, "Unknown client app ID.");
            }
        } else {
            strCompanyID = "00000";
            strAppID = "single";
        }

        String hashKey = getClientContextAppIdKey(strAppID, Constant.LAUNCH_TYPE.PUSH);
        // Any earlier push context for this app, keyed "<appId>.push", is dropped so the new one
        // replaces it.
        mClientContexts.remove(hashKey);

        ClientContext PushService = new ClientContext();
        ClientContext.RESULT result = PushService.createRemoteServiceContext(strCompanyID, strAppID, extraData.getString("verify"), serviceAction);
        // The storage type comes from the "storage" extra, defaulting to 0.
        PushService.setStorageType(extraData.getInt("storage", 0));

        mClientContexts.put(hashKey, PushService);

        setCurrentClientContext(mClientContexts.get(hashKey));

        return result;
    }

    /**
     * Add Service Context for App to App service
     *
     * @param bundle      bundle object that contains result receiver and license data
     * @param clientAppId client app id
     * @return ret code and other info
     */
    public ClientContext.RESULT addAppServiceContext(Bundle bundle, String clientAppId) {
        LogUtil.i("Global", "adding app service context");

        ServiceResponser.getInstance().setLaunchType(Constant.LAUNCH_TYPE.APPTOAPP);

        if (mClientContexts == null) {
            mClientContexts = new HashMap<>(2);
        }

        // An existing entry for this app has its channel cleared before it is removed.
        if (mClientContexts.containsKey(clientAppId)) {
            ClientContext clientContext = mClientContexts.get(clientAppId);
            if (clientContext != null) clientContext.clearChannel();
            mClientContexts.remove(clientAppId);
        }

        //appservice를 위한 clientcontext 추가
        ClientContext appService = new ClientContext();
        // The new context is stored and made current before the receiver result is checked, so it
        // stays current even when this step fails and its error is returned.
        ClientContext.RESULT result = appService.setResultReceiver(getInstance().getContext(), bundle, clientAppId);
        appService.setStorageType(bundle.getInt("storage"));
        mClientContexts.put(clientAppId, appService);
        setCurrentClientContext(mClientContexts.get(clientAppId));

        if (ClientContext.RESULT.OK != result) {
            LogUtil.i("Global", "result receiver set error");
            return result;
        }
        // Only after the receiver is set is the license from "b64LicenseData" processed, here with
        // true; restoreInstanceState passes false.
        return appService.createAppServiceContext(bundle.getString("b64LicenseData"), clientAppId, true);
    }

    /**
     * Add Service Context
     *
     * @param requestHolder browser service info
     * @return ret code and other info
     */
    public ClientContext.RESULT addBrowserServiceContext(RequestHolder requestHolder) {
        ServiceResponser.getInstance().setLaunchType(Constant.LAUNCH_TYPE.BROWSER);

        if (mClientContexts == null) {
            mClientContexts = new HashMap<>(2);
        }

        // Empty company or app ids fall back to "00000" and "single", and the key gets ".browser"
        // appended.
        String strCompanyID = requestHolder.getCompanyId();
        if (StringUtil.isNull(strCompanyID)) strCompanyID = "00000";
        String strAppID = requestHolder.getAppId();
        if (StringUtil.isNull(strAppID)) strAppID = "single";
        String hashKey = getClientContextAppIdKey(strAppID, Constant.LAUNCH_TYPE.BROWSER);
        mClientContexts.remove(hashKey);

        ClientContext BrowserService = new ClientContext();
        ClientContext.RESULT result = BrowserService.createBrowserServiceContext(strCompanyID, strAppID);
        BrowserService.setStorageType(requestHolder.getStorageType());
        mClientContexts.put(hashKey, BrowserService);

        setCurrentClientContext(mClientContexts.get(hashKey));

        return result;
    }

    /**
     * Add Service Context for using app function(Sign, POP)
     *
     * @param bundle bundle object that contains result receiver and request info
     */
    public void addInAppSvcContext(Bundle bundle) {
        ServiceResponser.getInstance().setLaunchType(Constant.LAUNCH_TYPE.INAPPSVC);

        // The app id is the bundle's "url" value and is used as the map key with no suffix.
        String strAppID = bundle.getString("url");

        // The bundle is changed before setParameter, so the context sees UI type 2 and bit 0 of
        // "link" set with the other bits kept: link 4 becomes 5, and link 1 stays 1.
        bundle.putInt("ui", 2);
        bundle.putInt("link", bundle.getInt("link", 0) | 1);

        String hashKey = strAppID;
        mClientContexts.remove(hashKey);

        ClientContext AppPlugServiceContext = new ClientContext();
        AppPlugServiceContext.createInAppSvcContext(strAppID);
        AppPlugServiceContext.setParameter(bundle);
        AppPlugServiceContext.setStorageType(1);
        mClientContexts.put(hashKey, AppPlugServiceContext);

        setCurrentClientContext(mClientContexts.get(hashKey));
        // The context's starting result has code 1600 and the cancelled-or-finished message,
        // tagged with the request code from the parameters just set.
        AppPlugServiceContext.setResult(new SKResult(AppPlugServiceContext.getParameter().getRequestCode(), 1600, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED)));
    }

    /**
     * Add Service Context for cloud interaction
     *
     * @param b bundle object
     */
    public ClientContext.RESULT addCloudInteractionContext(Bundle b) {
        ServiceResponser.getInstance().setLaunchType(Constant.LAUNCH_TYPE.CLOUDIF);

        b.putInt("ui", 2);

        // One fixed key, so only one cloud interaction context exists at a time; a new call
        // replaces the old one.
        String hashKey = "com.dalronia.mypass.cloudif";
        mClientContexts.remove(hashKey);

        ClientContext CloudServiceContext = new ClientContext();
        CloudServiceContext.createCloudInteractionContext(hashKey);
        CloudServiceContext.setParameter(b);
        CloudServiceContext.setStorageType(0);
        mClientContexts.put(hashKey, CloudServiceContext);

        setCurrentClientContext(mClientContexts.get(hashKey));
        CloudServiceContext.setResult(new SKResult(CloudServiceContext.getParameter().getRequestCode(), 1600, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED)));

        // Always returns OK; the result of createCloudInteractionContext is not checked.
        return ClientContext.RESULT.OK;
    }

    /**
     * restore CallerContext
     *
     * @param ctx          context
     * @param bundle       bundle object that contains result receiver
     * @param caller       caller
     * @param msgRequester request code
     * @return return if success or not
     */
    public boolean restoreCallerContextForAppToApp(Context ctx, Bundle bundle, String caller, int msgRequester) {

        // Switches to the caller's APPTOAPP entry. If that fails or leaves no current context, the
        // else branch sends code 1108 through a result receiver built from the incoming bundle.
        boolean result = getInstance().restoreClientContext(caller, Constant.LAUNCH_TYPE.APPTOAPP);
        ClientContext clientContext = getInstance().getClientContext();

        if (!(clientContext == null || !result)) {
            // A current context whose app id differs from the caller is refused with code 1109,
            // sent through a receiver built from the incoming bundle.
            if (!clientContext.getAppID().equals(caller)) {
                LogUtil.e(TAG, "호출한 앱의 패키지명이 초기화 시점의 앱 패키지명과 일치하지 않습니다.");
                SKResultReceiverWrapper resultReceiverWrapper = new SKResultReceiverWrapper();
                if (resultReceiverWrapper.setResultReceiver(ctx, bundle, caller)) {
                    LibraryAPI.send(resultReceiverWrapper.getResultReceiver(), msgRequester, 1109, "호출한 앱의 패키지명이 초기화 시점의 앱 패키지명과 일치하지 않습니다.");
                } else {
                    LogUtil.e(TAG, "결과 송신을 위한 환경 설정(ResultReceiver)에 실패하였습니다.");
                }
                return false;
            } else {
                // On a match, the stored receiver is replaced with the one in the new bundle, then
                // the storage type is updated (default 0).
                result = getInstance().refreshResultReceiver(bundle, caller);
                if (!result) {
                    LogUtil.e(TAG, "Fail to set ResultReceiver");
                    return false;
                }
                clientContext.setStorageType(bundle.getInt("storage", 0));
                return true;
            }
        } else {
            LogUtil.e(TAG, "MyPass가 초기화되지 않았거나 강제 종료 되었습니다.");
            SKResultReceiverWrapper resultReceiverWrapper = new SKResultReceiverWrapper();
            if (resultReceiverWrapper.setResultReceiver(ctx, bundle, caller)) {
                LibraryAPI.send(
                        resultReceiverWrapper.getResultReceiver(),
                        msgRequester,
                        1108,
                        "MyPass가 초기화되지 않았거나 강제 종료 되었습니다.");
            } else {
                LogUtil.e(TAG, "결과 송신을 위한 환경 설정(ResultReceiver)에 실패하였습니다.");
            }
            return false;
        }
    }

    /**
     * Restore the client context registered for the caller and launch type
     *
     * @param caller     caller
     * @param launchType launch type ( APPtoAPP, Browser, Push, Standalone )
     * @return true if success
     */
    public boolean restoreClientContext(String caller, Constant.LAUNCH_TYPE launchType) {


        LogUtil.i(TAG, "restoreClientContext: " + caller);
        try {
            if (mClientContexts == null) {
                mClientContexts = new HashMap<>(2);
            }

            if (StringUtil.isNull(caller)) {
                LogUtil.e(TAG, "restoreClientContext: caller is null");
                return false;
            }
            String hashKey = getClientContextAppIdKey(caller, launchType);

            // If the current context has a different app id or type, the entry under the suffixed
            // key becomes current, even when it is null, and success means an entry was found.
            if (mCurrentClientContext == null || !mCurrentClientContext.getAppID().equals(caller) || mCurrentClientContext.getType() != launchType) {
                setCurrentClientContext(mClientContexts.get(hashKey));
                return mCurrentClientContext != null;
            } else if (mCurrentClientContext.getAppID().equals(caller) && mCurrentClientContext.getType() == launchType) {
                if (mCurrentClientContext.getType() == Constant.LAUNCH_TYPE.APPTOAPP) {
                    String envName = SKAppE2E.getInstance().getCurrentCipherEnvPackageName();
                    if (envName != null && envName.equals(caller)) {
                        return true;
                    } else {
                        return SKAppE2E.getInstance().restoreCipherEnv(mCurrentClientContext.getAppID()) == 0;
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as a current context with a null app id, is logged and reported
            // as false.
            LogUtil.e(TAG, "restore failed: " + e.toString());
            return false;
        }
    }

    public LiveData<JSONObject> getRepository() {
        // Created on first request, so observers must call this before updateRepository has any
        // effect.
        if (repo == null) repo = new MutableLiveData<>();
        return repo;
    }

    public void updateRepository(JSONObject json) {
        // Without a prior getRepository call the update is only logged and dropped.
        if (repo == null) {
            LogUtil.e(TAG, "repository is null");
            return;
        }
        // postValue hands the value to the main thread, so this can be called from any thread; if
        // several posts happen before dispatch, only the last one is delivered.
        repo.postValue(json);
    }

    public void clearRepository(LifecycleOwner owner) {
        // Only the given owner's observers are removed before the reference is dropped; the next
        // getRepository makes a new instance.
        if (repo != null) repo.removeObservers(owner);
        repo = null;
    }
}
