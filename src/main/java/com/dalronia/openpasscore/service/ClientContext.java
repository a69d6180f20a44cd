/*
 * Keeps the state for one caller of the service: an SKLicense that describes the caller, a
 * validity flag, the launch type, the request parameters and result, remote-service verification
 * data and a policy filter. On success, each create...Context method replaces the license and sets
 * the launch type. The license getters return null until hasValidLicense() is true. createChannel
 * needs that valid license, because it keys the SKAppE2E cipher environment by the license's app
 * ID. Request data arrives as a Bundle through setParameter, which also copies the UI type, and
 * createOrGetResult builds or reuses an SKResult from those parameters.
 */
package com.dalronia.openpasscore.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKLicense;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKParamBuilder;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Collections;
import java.util.HashSet;

public class ClientContext
{
    /**
     * Outcome codes returned by the context-building, channel and result-receiver methods; callers
     * compare the value against OK.
     */
    public enum RESULT
    {
        OK,
        FAIL,
        FAIL_LICENSE_DATA_NULL,
        FAIL_LICENSE_PARSE_ERROR,
        FAIL_LICENSE_VALIDATION_ERROR,
        FAIL_LICENSE_PACKAGE_NAME_MISMATCH,
        FAIL_CHANNEL_DATA_NULL,
        FAIL_CHANNEL_KEY_GEN,
        FAIL_RESULT_RECEIVER_ERROR,
    }

    private final String TAG = "ClientContext";

    /**
     * True only after createAppServiceContext receives a null license; clearLicenseInfo resets it.
     */
    private boolean mAnonymousClient = false;
    /**
     * Read only through hasValidLicense, together with a non-null license, to decide whether the
     * license getters return data.
     */
    private boolean mIsValidLicense = false;
    /**
     * Starts at 1 in the constructor and is overwritten whenever setParameter(SKParameter) accepts
     * a non-null parameter.
     */
    private int mUIType;

    /**
     * Written only by setStorageType and read back by getStorage; nothing in this class interprets
     * it.
     */
    private int storage;
    private Constant.LAUNCH_TYPE mType;

    private final SKResultReceiverWrapper mResultReceiverWrapper = new SKResultReceiverWrapper();

    /** Original license info */
    private SKLicense license;
    /**
     * The raw license string given to createAppServiceContext, null for anonymous callers;
     * getB64License returns it only while the license is valid.
     */
    private String mB64License;

    /** Parameter of Request */
    private SKParameter mParam = null;

    /** Result of Request */
    private SKResult mResult = null;

    /** Remote service info */
    private String mB64RemoteDeviceVerifyCode;
    /**
     * Reset to 0 by createRemoteServiceContext and raised by addRemoteDeviceVerificationTryCount.
     */
    private int mRemoteDeviceVerificationTryCount;
    private Constant.REMOTE_SERVICE_ACTION mRemoteServiceAction;

    /** Policy filter list */
    private HashSet<String> mPolicyList;

    public ClientContext()
    {
        this.mUIType = 1;
    }

    /**
     * Needs a valid license, because the cipher environment to clear is looked up by the license's
     * app ID; otherwise this does nothing.
     */
    public void clearChannel()
    {
        if (hasValidLicense())
            SKAppE2E.getInstance().clearCipherEnv(Global.getInstance().getApplicationContext(), license.getAppID());
    }

    /**
     * After this, hasValidLicense is false, so every license getter returns null; mType and the
     * parameters stay as they were.
     */
    public void clearLicenseInfo()
    {
        this.license = null;
        this.mB64License = null;

        this.mIsValidLicense = false;
        this.mAnonymousClient = false;
    }

    /**
     * Takes one of three paths: a null license makes an anonymous caller, signature verification
     * runs when both enableVerification and the build setting ask for it, and otherwise the
     * license is only parsed. In every path, the license's app ID must then equal
     * callerPackageName.
     */
    public RESULT createAppServiceContext(String b64License, String callerPackageName, boolean enableVerification)
    {
        LogUtil.d(TAG, "License : " + b64License);

        if (b64License == null)
            LogUtil.i(TAG, "라이선스가 없는 요청입니다.");

        this.mB64License = b64License;
        // Created before branching so that each path fills or checks the same object; failure
        // paths discard it through clearLicenseInfo.
        this.license = new SKLicense();

        if (b64License == null)
        {
            // The anonymous license takes the caller's package as its app ID, so the package check
            // below always passes on this path.
            this.mAnonymousClient = true;
            this.mIsValidLicense = true;

            this.license.setAppName("-");
            this.license.setAppID(callerPackageName);
            this.license.setCompanyName("-");
            this.license.setCompanyID("-");
        }
        else if (enableVerification && BuildConfigImpl.getInstance().needVerifyLicense())
        {
            this.mAnonymousClient = false;
            // Checks against the public key from BuildConfigImpl; a false result, whatever its
            // cause, is reported as FAIL_LICENSE_VALIDATION_ERROR.
            this.mIsValidLicense = license.isValidLicense(mB64License, BuildConfigImpl.getInstance().getLicensePubKey());
            if (!this.mIsValidLicense)
            {
                LogUtil.e(TAG, "License validation or parse error");
                clearLicenseInfo();
                return RESULT.FAIL_LICENSE_VALIDATION_ERROR;
            }
        }
        else
        {
            this.mAnonymousClient = false;
            // The flag is set before parsing; if parseLicense returns nonzero, clearLicenseInfo
            // puts it back to false.
            this.mIsValidLicense = true;
            if (license.parseLicense(mB64License) != 0)
            {
                LogUtil.e(TAG, "License parsing error");
                clearLicenseInfo();
                return RESULT.FAIL_LICENSE_PARSE_ERROR;
            }
        }

        // callerPackageName must not be null here, or equals throws. Example: caller "com.a" with
        // license app ID "com.b" clears the license and returns
        // FAIL_LICENSE_PACKAGE_NAME_MISMATCH.
        if (!callerPackageName.equals(license.getAppID()))
        {
            LogUtil.e(TAG, "Caller and AppID in license mismatch (" + callerPackageName + " / " + license.getAppID() + ")");
            this.mIsValidLicense = false;
            clearLicenseInfo();
            return RESULT.FAIL_LICENSE_PACKAGE_NAME_MISMATCH;
        }

        // The launch type is set only on success, so a failed call keeps whatever mType held
        // before.
        this.mType = Constant.LAUNCH_TYPE.APPTOAPP;
        return RESULT.OK;
    }

    public RESULT createBrowserServiceContext(String companyID, String appID)
    {
        // A null ID returns before the existing license is touched, so the earlier context
        // survives.
        if (companyID == null || appID == null)
        {
            return RESULT.FAIL_LICENSE_DATA_NULL;
        }

        this.license = new SKLicense();
        this.license.setCompanyID(companyID);
        this.license.setAppID(appID);
        this.license.setCompanyName("-");
        // The app name comes from the browser_service string resource instead of the caller.
        this.license.setAppName(StringUtil.getString(R.string.browser_service));
        this.mIsValidLicense = true;
        this.mType = Constant.LAUNCH_TYPE.BROWSER;
        return RESULT.OK;
    }

    /**
     * Runs in order: clear the old environment, prepare a new secp256r1 environment for the
     * license's app ID, then call makeCipherEnv with the given IDs and private key. A nonzero
     * return from either of the last two steps gives FAIL_CHANNEL_KEY_GEN.
     */
    public RESULT createChannel(String companyID, String appID, String b64MyPrvKey)
    {
        if (companyID == null || appID == null || b64MyPrvKey == null)
        {
            return RESULT.FAIL_CHANNEL_DATA_NULL;
        }

        // A context must be created first, because the cipher environment is keyed by the
        // license's app ID.
        if (!hasValidLicense())
        {
            return RESULT.FAIL_LICENSE_DATA_NULL;
        }

        SKAppE2E.getInstance().clearCipherEnv(Global.getInstance().getApplicationContext(), license.getAppID());

        if (SKAppE2E.getInstance().prepareCipherEnv(Global.getInstance().getApplicationContext(), "secp256r1",
                license.getAppID(), false) != 0)
        {
            LogUtil.e(TAG, "App to App channel key preparation failed.");
            return RESULT.FAIL_CHANNEL_KEY_GEN;
        }

        if (SKAppE2E.getInstance().makeCipherEnv(companyID, appID, b64MyPrvKey) != 0)
        {
            LogUtil.e(TAG, "App to App channel key creation failed.");
            return RESULT.FAIL_CHANNEL_KEY_GEN;
        }

        return RESULT.OK;
    }

    /**
     * There is no null check: a null companyID still yields a license that hasValidLicense
     * accepts, with every field null.
     */
    public RESULT createCloudInteractionContext(String companyID)
    {
        this.license = new SKLicense();
        this.license.setCompanyID(companyID);
        this.license.setCompanyName(companyID);
        this.license.setAppID(companyID);
        this.license.setAppName(companyID);
        this.mIsValidLicense = true;
        this.mType = Constant.LAUNCH_TYPE.CLOUDIF;
        return RESULT.OK;
    }

    /**
     * Uses providerID for all four license fields, and like the cloud context it does not reject
     * null.
     */
    public RESULT createInAppSvcContext(String providerID)
    {
        this.license = new SKLicense();
        this.license.setCompanyID(providerID);
        this.license.setCompanyName(providerID);
        this.license.setAppID(providerID);
        this.license.setAppName(providerID);
        this.mIsValidLicense = true;
        this.mType = Constant.LAUNCH_TYPE.INAPPSVC;
        return RESULT.OK;
    }

    /**
     * Returns the stored result if one exists. Otherwise it builds one whose request code comes
     * from the parameters, or from apiVersion when no parameters are set, and stores it so later
     * calls return the same object. Example: with no parameters and apiVersion 2, the request code
     * is 2.
     */
    public SKResult createOrGetResult(int apiVersion)
    {
        SKParameter param = getParameter();
        SKResult result = null;

        if (getResult() != null)
        {
            result = getResult();
        }
        else
        {
            result = new SKResult().setRequestCode(param != null ? param.getRequestCode() : apiVersion);
            setResult(result);
        }
        return result;
    }

    /**
     * Resets the verification try count to 0 and stores encRefine and the action; only the two IDs
     * are checked for null.
     */
    public RESULT createRemoteServiceContext(String companyID, String appID, String encRefine, Constant.REMOTE_SERVICE_ACTION serviceAction)
    {
        if (companyID == null || appID == null)
            return RESULT.FAIL_LICENSE_DATA_NULL;

        this.license = new SKLicense();
        this.license.setCompanyID(companyID);
        this.license.setAppID(appID);
        this.license.setCompanyName("-");
        this.license.setAppName(StringUtil.getString(R.string.remote_service));
        this.mIsValidLicense = true;
        this.mRemoteServiceAction = serviceAction;
        this.mRemoteDeviceVerificationTryCount = 0;
        this.mB64RemoteDeviceVerifyCode = encRefine;
        this.mType = Constant.LAUNCH_TYPE.PUSH;
        return RESULT.OK;
    }

    /**
     * Uses the fixed IDs "00000" and "single" and sets no names, so getAppName and getCompanyName
     * return whatever SKLicense holds by default.
     */
    public RESULT createStandaloneContext()
    {
        this.license = new SKLicense();
        this.license.setCompanyID("00000");
        this.license.setAppID("single");
        this.mIsValidLicense = true;
        this.mType = Constant.LAUNCH_TYPE.STANDALONE;
        return RESULT.OK;
    }

    /**
     * return api version
     */
    public int getApiVersion()
    {
        // Returns version 1 until parameters have been set.
        if (mParam == null)
            return 1;

        return getParameter().getVersion();
    }

    /**
     * Set request parameters
     */
    public void setParameter(Bundle bundle)
    {
        // If policyMode or dum_length fails to parse, it is logged and falls back to 0 or -1. Any
        // other exception, including a null bundle, is caught and logged, and the earlier mParam
        // stays in place.
        try
        {
            SKParamBuilder builder = new SKParamBuilder();

            int policyMode = 0;
            String policy = bundle.getString("policyMode");
            // -1 means no masking length; only values of 0 or more reach the builder.
            int maskingLength = -1;
            String maskingLengthStr = bundle.getString("dum_length");

            try
            {
                if (StringUtil.isNotNull(policy))
                    policyMode = Integer.parseInt(policy);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "Invalid parameter (policyMode)");
            }

            try
            {
                if (StringUtil.isNotNull(maskingLengthStr))
                    maskingLength = Integer.parseInt(maskingLengthStr);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "Invalid parameter (maskingLength)");
            }

            // Missing integer keys default to 0, except ui, which defaults to 1 to match the
            // constructor's default UI type.
            builder.setRequestCode(bundle.getInt("requestCode"));
            builder.setAuthMethodOptions(bundle.getInt("authSelect", 0), bundle.getInt("authAllow", 0));
            builder.setCertIssueInfo(bundle.getString("referenceNumber"), bundle.getString("authCode"), bundle.getInt("validity"));
            builder.setSubjectDn(bundle.getString("subjectDn"));
            builder.setCertSerial(bundle.getString("serial"));
            builder.setPolicy(policyMode, bundle.getString("policyList"));
            builder.linkProcess(bundle.getInt("link"));
            builder.setUIType(bundle.getInt("ui", 1));

            // Optional keys reach the builder only when present, so absent ones leave the
            // builder's own values.
            if (bundle.getString("exportAuthCode", null) != null)
            {
                builder.setExportAuthCode(bundle.getString("exportAuthCode"));
            }

            builder.setMaskingDataForSign(bundle.getString("dum_data"));
            if (maskingLength >= 0)
            {
                builder.setMaskingLengthForSign(maskingLength);
            }

            if (bundle.getString("plainText") != null)
            {
                // getBytes() uses the platform default charset, which on Android is UTF-8.
                builder.setPlainText(bundle.getString("plainText").getBytes());
            }
            if (bundle.getStringArray("plainTextList") != null)
            {
                builder.setPlainTextList(bundle.getStringArray("plainTextList"));
            }
            if (bundle.getString("data") != null)
            {
                builder.setData(bundle.getString("data"));
            }
            if (bundle.getString("logo_url") != null)
            {
                // The logo height is -1 when the bundle has no logo_height.
                builder.setLogoInfo(bundle.getString("logo_url"), bundle.getInt("logo_height", -1));
            }
            // Goes through setParameter(SKParameter), which also copies the parameter's UI type
            // into mUIType.
            setParameter(new SKParameter(builder.build()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.e(TAG, "Failed to set parameter");
        }
    }

    /**
     * Set policy filter
     */
    public void setPolicyFilter(String policyModeStr, String policyListStr)
    {
        // The list is reset first, so a mode of 0, or a null or non-numeric mode string, leaves
        // getPolicyList returning null.
        mPolicyList = null;
        int policyMode = 0;

        try
        {
            policyMode = Integer.parseInt(policyModeStr);
        }
        catch (Exception e)
        {
            LogUtil.e("Service.Request", "Policy mode is not number: " + policyModeStr);
        }

        if (policyMode == 0)
            return;

        // The caller's pipe-separated entries come first; for example, "a|b" adds "a" and "b". The
        // mode bits then add fixed policy identifiers.
        mPolicyList = new HashSet<String>(6);

        if (StringUtil.isNotNull(policyListStr))
        {
            String[] list = policyListStr.split("\\|");
            Collections.addAll(mPolicyList, list);
        }

        // When bit 0x1000 is clear, bits 1, 16 and 256 each add a fixed group; for example, mode
        // 17 adds the first two groups. When it is set, as in 0x1001, only the caller's entries
        // plus an empty string remain.
        if ((policyMode & 0x1000) == 0)
        {
            if ((policyMode & 1) > 0)
            {
                mPolicyList.add("1.2.410.200004.5.1.1.5");    // for certificate
                mPolicyList.add("1.2.410.200005.1.1.1");    // for certificate
                mPolicyList.add("1.2.410.200004.5.2.1.2");    // for certificate
                mPolicyList.add("1.2.410.200004.5.3.1.9");    // for certificate
                mPolicyList.add("1.2.410.200004.5.4.1.1");    // for certificate
                mPolicyList.add("1.2.410.200012.1.1.1");    // for certificate
                mPolicyList.add("1.2.410.200004.5.5");        // for certificate
                mPolicyList.add("1.2.410.200004.5.5.1.1");    // for certificate
                mPolicyList.add("1.2.410.200004.5.1.1.9.3"); // for certificate
            }
            if ((policyMode & 16) > 0)
            {
                mPolicyList.add("1.2.410.200004.5.1.1.7"); // for certificate
                mPolicyList.add("1.2.410.200005.1.1.5"); // for certificate
                mPolicyList.add("1.2.410.200004.5.2.1.1"); // for certificate
                mPolicyList.add("1.2.410.200004.5.3.1.2"); // for certificate
                mPolicyList.add("1.2.410.200004.5.4.1.2"); // for certificate
                mPolicyList.add("1.2.410.200012.1.1.3"); // for certificate
                mPolicyList.add("1.2.410.200004.5.5.1.2"); // for certificate
            }
            if ((policyMode & 256) > 0)
            {
                mPolicyList.add("1.2.410.200004.5.1.1.9"); // for certificate
                mPolicyList.add("1.2.410.200004.5.2.1.7.2"); // for certificate
                mPolicyList.add("1.2.410.200004.5.4.1.102"); // for certificate
                mPolicyList.add("1.2.410.200012.1.1.103"); // for certificate
            }
        }
        else
        {
            // The empty string is added next to any entries the caller supplied.
            mPolicyList.add("");
        }
    }

    /**
     * A null or empty key fails before the wrapper is used; otherwise the wrapper's boolean result
     * maps to OK or FAIL_RESULT_RECEIVER_ERROR.
     */
    public RESULT setResultReceiver(Context context, Bundle callerBundle, @NonNull String responseClentKey)
    {
        if (StringUtil.isNull(responseClentKey)) {
            return RESULT.FAIL_RESULT_RECEIVER_ERROR;
        }
        return this.mResultReceiverWrapper.setResultReceiver(context, callerBundle, responseClentKey) ? RESULT.OK : RESULT.FAIL_RESULT_RECEIVER_ERROR;
    }

    public void setParameter(SKParameter param)
    {
        // A null parameter is ignored, keeping the previous parameters and UI type.
        if (param == null)
        {
            return;
        }
        mParam = param;
        setUIType(mParam.getUIType());
    }

    //Getter and Setter
    public int addRemoteDeviceVerificationTryCount()
    {
        // Pre-increment: the first call after createRemoteServiceContext returns 1.
        return ++mRemoteDeviceVerificationTryCount;
    }

    public void clearParameter()
    {
        mParam = null;
    }

    public String getAppID()
    {
        // Returns null without a valid license, even when a license object exists but its flag is
        // false.
        return hasValidLicense() ? license.getAppID() : null;
    }

    public String getAppName()
    {
        return hasValidLicense() ? license.getAppName() : null;
    }

    public String getB64License()
    {
        return hasValidLicense() ? mB64License : null;
    }

    public String getCompanyID()
    {
        return hasValidLicense() ? license.getCompanyID() : null;
    }

    public String getCompanyName()
    {
        return hasValidLicense() ? license.getCompanyName() : null;
    }

    public String getMyEccPubKeyInfo()
    {
        // Returns null unless SKAppE2E reports an active cipher environment, such as after
        // createChannel succeeds.
        return SKAppE2E.getInstance().isCipherEnvActive() ? SKAppE2E.getInstance().getB64MyPublicKeyInfo() : null;
    }

    public SKParameter getParameter()
    {
        return mParam;
    }

    public HashSet<String> getPolicyList()
    {
        return mPolicyList;
    }

    public String getRemoteDeviceVerifyCode()
    {
        return mB64RemoteDeviceVerifyCode;
    }

    public Constant.REMOTE_SERVICE_ACTION getRemoteServiceAction()
    {
        return mRemoteServiceAction;
    }

    public SKResult getResult()
    {
        return mResult;
    }

    public ResultReceiver getResultReceiver()
    {
        return mResultReceiverWrapper.getResultReceiver();
    }

    public int getStorage()
    {
        return this.storage;
    }

    public Constant.LAUNCH_TYPE getType()
    {
        return mType;
    }

    public int getUIType()
    {
        return mUIType;
    }

    public boolean hasValidLicense()
    {
        // Both checks are needed: successful create...Context calls set the license and the flag
        // together, and clearLicenseInfo clears both.
        return license != null && mIsValidLicense;
    }

    public boolean isAnonymousClient()
    {
        return mAnonymousClient;
    }

    public void setResult(SKResult result)
    {
        mResult = result;
    }

    public void setStorageType(int type)
    {
        this.storage = type;
    }

    public void setUIType(int uIType)
    {
        this.mUIType = uIType;
    }
}
