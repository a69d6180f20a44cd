/*
 * Holds one process-wide set of deployment settings: the deploy mode, the CMS, push, billing and
 * TAM endpoints, the CA and ICRP server addresses, the license public key and two PEM certificate
 * strings. A static initializer creates the single instance, and its constructor calls setMode
 * with PROD, so every getter returns production values until setMode is called with another mode.
 * setMode is the central switch: each branch calls setCmsServerUrl, setCAServerTarget,
 * setIcrpServerTarget and setTapTamSettings, sets log and toast verbosity, and picks a license
 * key. The mode queries and needVerifyLicense compare only the stored mode, and the two static
 * debugging methods forward to DebugHelper.
 */
package com.dalronia.openpasscore.util;

import android.content.Context;
import android.webkit.WebView;

import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.devtool.DebugHelper;

public class BuildConfigImpl {
    /**
     * Log tag, used by the constructor when it reports the build mode.
     */
    final String TAG = "BuildConfigImpl";

    /**
     * Assigned once in the static block when the class is initialised; getInstance only returns
     * it.
     */
    private static final BuildConfigImpl mInstance;

    /**
     * Set first thing in setMode, so it always names the last mode requested, even when the
     * default branch handled it.
     */
    private Constant.DEPLOY_MODE mDeployType;

    /**
     * In every branch of setCmsServerUrl, this field and mUrlPushServer receive the same serverUrl
     * string.
     */
    private String mUrlCmsServer;
    private String mUrlPushServer;
    /**
     * Records which branch of setCmsServerUrl ran last. The TAM URL is tracked separately, so a
     * direct call to setTapTamSettings can make the two disagree.
     */
    private TARGET_SERVER mCmsServerTarget;
    private String mBillingServer;
    private String mTamUrl;
    private String mCAServerIP;
    /**
     * Set to 4099 for both CA targets.
     */
    private int mCAServerPort;
    private String mIcrpServerIP;

    /**
     * setMode passes only UTEST or PROD. LOCAL_PC is reached only through a direct call to
     * setCmsServerUrl, and setTapTamSettings treats it like UTEST.
     */
    public enum TARGET_SERVER {
        LOCAL_PC,
        UTEST,
        PROD
    }

    static {
        // Runs during class initialisation, so the constructor, including its setMode call and log
        // line, finishes before getInstance or any static method can return.
        mInstance = new BuildConfigImpl();
    }

    /**
     * Instance field initializers run before the constructor body, so both key constants are
     * already assigned when the constructor's setMode copies one into mB64LicensePubKey.
     */
    private final String LICENSE_PUB_KEY_UTEST = "MIIBCgKCAQEAqZRECxNmCxzFZIlMxiehRq13aAQDJGb3sYxB26M0OUvUvnTdCn4YwSLH+gCPspVfF0ap16QYZMzPyojH+2j5iWEntV+kXeFkrrlDHoYoqjX2lp4ypkieiAJm8n92F3Jt8v2QkBoIwcsZOf1whx+WuJ5b3TnBpQxJJ0NOY/unk3ElCPMmz40gkoFiTotMbnKC5KiknyKDAOzERc2DHeI2+W/QJUYpMfKpwHsq28Ws5hxiSgCsZ6Ikn4CkMD1g5t/y6xcgmNJRTOHBzVDiVn/b9rTJfrU7L0CeBcFyUnQUMt1VDwtpUlO5a5WkGk0QzWq45Us1SokeXuvnmHNOR/t3MvSMUJUT";
    private final String LICENSE_PUB_KEY_PROD = "MIIBCgKCAQEA3r6y13uKxyXE7o8zKAqALG6yzG9jwoZ4NvpdklNWZeO4D30OQgPI/IvFnGSzQDYa+iSTUsV4DkfXqZmAV7kbjKx6nZIIRC45RxpXg/N41La9c+qVKr/XIfsErH8/eJOC0hGp5X/W1Tp1u5DC0mG4aWGhBRtZ9VtsG07IQrL3FLVr21VKeDAVPEDMO+NypAbE0JOKkQ0sHDGjTM0SJreE6P3kj3Vex+EgrRBPuSQshARXlV1yKElvfOizJQkR/A+kqOUaepYwXCjDBxfLTSKfpYNrGDvb8/jUM/ufFKUIKq/A6XXKEjDqqCaCmYZXMVvWW3Jh87E4FdviCL+D2VL2WzMMHEHO";

    /**
     * Always holds one of the two key constants after construction. The UTEST key is used for DEV,
     * DEBUG and DEMO; the PROD key is used for PROD and any other mode.
     */
    private String mB64LicensePubKey;

    /**
     * True only after setCAServerTarget(true), which setMode calls for PROD and the default
     * branch.
     */
    private boolean mIsProdCaServer;

    private BuildConfigImpl() {
        // Production is the starting state. With no later setMode call, getCmsServerUrl returns
        // the production gateway URL and needVerifyLicense returns true.
        setMode(Constant.DEPLOY_MODE.PROD);
        LogUtil.i(TAG, "Build Info: " + mDeployType.name() + "(prod_release)");
    }

    /**
     * Static forwarder; it neither reads nor changes the instance's settings.
     */
    public static void initDebuggingSupport(Context context) {
        DebugHelper.initDebuggingSupport(context);
    }

    public boolean isProdCaServer() {
        return mIsProdCaServer;
    }

    /**
     * Sets the flag and the IP together, so isProdCaServer and getCAServerIP always describe the
     * same target.
     */
    private void setCAServerTarget(boolean isProdCAServer) {
        mIsProdCaServer = isProdCAServer;
        String CRP_UTEST = "203.0.113.11";
        String CRP_PROD = "203.0.113.10";
        mCAServerIP = (isProdCAServer) ? CRP_PROD : CRP_UTEST;
        mCAServerPort = 4099;
    }

    /**
     * Fills mIcrpServerIP. Every setMode branch calls it, so getIcrpServerIP is non-null after
     * construction.
     */
    private void setIcrpServerTarget(boolean isProdIcrpServer) {
        String ICRP_PROD = "203.0.113.12";
        mIcrpServerIP = ICRP_PROD;
    }

    public String getCAServerIP() {
        return mCAServerIP;
    }

    public int getCAServerPort() {
        return mCAServerPort;
    }

    public String getIcrpServerIP() {
        return mIcrpServerIP;
    }

    /**
     * tap, tam ssl 인증서
     */
    public String[] getTapTamSslCerts() {
        // First of the two PEM strings returned. It keeps the BEGIN/END armor lines and a newline
        // after each Base64 line, the layout a PEM parser expects.
        String ssl_cert_fullchain = "-----BEGIN CERTIFICATE-----\n" +
                "MIIIWjCCB0KgAwIBAgIRAIBOfanBZDkv8OxCXrJVeWkwDQYJKoZIhvcNAQELBQAw\n" +
                "gY8xCzAJBgNVBAYTAkdCMRswGQYDVQQIExJHcmVhdGVyIE1hbmNoZXN0ZXIxEDAO\n" +
                "BgNVBAcTB1NhbGZvcmQxGDAWBgNVBAoTD1NlY3RpZ28gTGltaXRlZDE3MDUGA1UE\n" +
                "AxMuU2VjdGlnbyBSU0EgRG9tYWluIFZhbGlkYXRpb24gU2VjdXJlIFNlcnZlciBD\n" +
                "QTAeFw0xOTA1MTUwMDAwMDBaFw0yMTA3MTMyMzU5NTlaMIGuMSEwHwYDVQQLExhE\n" +
                "b21haW4gQ29udHJvbCBWYWxpZGF0ZWQxQDA+BgNVBAsTN0hvc3RlZCBieSBLb3Jl\n" +
                "YSBJbmZvcm1hdGlvbiBDZXJ0aWZpY2F0ZSBBdXRob3JpdHksIEluYy4xKjAoBgNV\n" +
                "BAsTIUNPTU9ETyBTU0wgVW5pZmllZCBDb21tdW5pY2F0aW9uczEbMBkGA1UEAxMS\n" +
                "YmlsbC5zaWdua29yZWEuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC\n" +
                "AQEAwbam5tyPg3YFZnJ5EIGkI0B9WWt1/QTq8k0KhM8k3LAZu4SVzqF7Kkqc4W6t\n" +
                "r9HU+vd2M6OIoFtZFR92HNldpHnN+VixIl0MRGhxWl7lmcTjid2hKdkyQGD1svcK\n" +
                "qbX73pQWucPTjtHnZHwJ/izju0Tkz/HWjlxba/Mwc5BIJU+9RY+1+b30qc/2wduA\n" +
                "AoBBOXbTaOYLrv+/oZDHn9k4uFNrZ0nkLzuOROznGhK/voiPPCrSJATpVf+NOxCx\n" +
                "23uWSzDMdX4EXikfJr6dP1W+vFlFwKDiEuB8bVY1sBzFn/kRGkZR9H2ytQ1LIklm\n" +
                "oVTrpqiuJGC9xRDZ/u+8XkMpQwIDAQABo4IEjjCCBIowHwYDVR0jBBgwFoAUjYxe\n" +
                "xFStiuF36Zv5mwXhuAGNYeEwHQYDVR0OBBYEFAIv0IzVY/rMQI4oOlD2MRWtJpOl\n" +
                "MA4GA1UdDwEB/wQEAwIFoDAMBgNVHRMBAf8EAjAAMB0GA1UdJQQWMBQGCCsGAQUF\n" +
                "BwMBBggrBgEFBQcDAjBJBgNVHSAEQjBAMDQGCysGAQQBsjEBAgIHMCUwIwYIKwYB\n" +
                "BQUHAgEWF2h0dHBzOi8vc2VjdGlnby5jb20vQ1BTMAgGBmeBDAECATCBhAYIKwYB\n" +
                "BQUHAQEEeDB2ME8GCCsGAQUFBzAChkNodHRwOi8vY3J0LnNlY3RpZ28uY29tL1Nl\n" +
                "Y3RpZ29SU0FEb21haW5WYWxpZGF0aW9uU2VjdXJlU2VydmVyQ0EuY3J0MCMGCCsG\n" +
                "AQUFBzABhhdodHRwOi8vb2NzcC5zZWN0aWdvLmNvbTCCAbQGA1UdEQSCAaswggGn\n" +
                "ghJiaWxsLnNpZ25rb3JlYS5jb22CEWFwcC5zaWdua29yZWEuY29tghViaWxsLnNp\n" +
                "Z24ta29yZWEuY28ua3KCEmJpbGwuc2lnbi1rb3JlYS5rcoIUYmlsbC5zaWdua29y\n" +
                "ZWEuY28ua3KCEWJpbGwuc2lnbmtvcmVhLmtyghJiaWxsLnNpZ25rb3JlYS5uZXSC\n" +
                "FWphZ3VhcjIuc2lnbmtvcmVhLmNvbYITdXRlc3Quc2lnbmtvcmVhLmNvbYIUd3Jh\n" +
                "LnNpZ24ta29yZWEuY28ua3KCEXdyYS5zaWduLWtvcmVhLmtyghN3cmEuc2lnbmtv\n" +
                "cmVhLmNvLmtyghF3cmEuc2lnbmtvcmVhLmNvbYIQd3JhLnNpZ25rb3JlYS5rcoIR\n" +
                "d3JhLnNpZ25rb3JlYS5uZXSCFHd3dy5zaWduLWtvcmVhLmNvLmtyghF3d3cuc2ln\n" +
                "bi1rb3JlYS5rcoITd3d3LnNpZ25rb3JlYS5jby5rcoIRd3d3LnNpZ25rb3JlYS5j\n" +
                "b22CEHd3dy5zaWdua29yZWEua3KCEXd3dy5zaWdua29yZWEubmV0MIIBfwYKKwYB\n" +
                "BAHWeQIEAgSCAW8EggFrAWkAdgC72d+8H4pxtZOUI5eqkntHOFeVCqtS6BqQlmQ2\n" +
                "jh7RhQAAAWq51PDlAAAEAwBHMEUCIQCk0+286XReobFPAHhU84o801a2zMKUc67+\n" +
                "4kexsWdQcQIgTJklYf6beVFTXq6XA/luOlU+tXmw0SNzexMsmqP486MAdgBElGUu\n" +
                "sO7Or8RAB9io/ijA2uaCvtjLMbU/0zOWtbaBqAAAAWq51PEDAAAEAwBHMEUCIQDf\n" +
                "KrvoUl7/lybM6ahqycV34aWpIZV0UDFwVYcqBc+JmQIgeDzT0zMnKU/afvUl1j2+\n" +
                "hUGAKMUwvCIVq97glHlorDoAdwBvU3asMfAxGdiZAKRRFf93FRwR2QLBACkGjbII\n" +
                "mjfZEwAAAWq51PEDAAAEAwBIMEYCIQCwjv5+9O2R1o09Udq9x9DQTGdK7me5WgsQ\n" +
                "6y/tdBn56QIhAPpveQ5TIvN2IU5sj0AwCWCREI62FdKY3OJ/N0H2G6URMA0GCSqG\n" +
                "SIb3DQEBCwUAA4IBAQAaxVDdXWPwHcUAFq4Ds4uvGsEqbVBiatOhr+punBFSW/GR\n" +
                "AZOtR5WJ815tflCYqueFbNnU/gl2SwRNSC4CPPtUU28qq9MzDzax8Q6Lr0SGJgid\n" +
                "fWNX3SFU6porv5zP76N/+CoJN3eixbACxmoPz9IEOzW86xg+LOrmAvzKoVuelzbD\n" +
                "1iS7X+XiUtyZo/+04+yPYSt9S4/3E4VRrdE1QYaocbo9lCnBKpiTlAlnp4EW8sjm\n" +
                "gKpaEUzW5ffLu/aWa5pPYg7+RKdkqPHXpAzDKIIOS5NEmh5dC4AAItGmPsQyhrEj\n" +
                "DOrGQnkx3n1KuyCQlV22O0dvyEXe6L6UhLBcZ59P\n" +
                "-----END CERTIFICATE-----";

        // Second PEM string, returned at index 1, after the first string.
        String ssl_cert_root = "-----BEGIN CERTIFICATE-----\n" +
                "MIIEMjCCAxqgAwIBAgIBATANBgkqhkiG9w0BAQUFADB7MQswCQYDVQQGEwJHQjEb\n" +
                "MBkGA1UECAwSR3JlYXRlciBNYW5jaGVzdGVyMRAwDgYDVQQHDAdTYWxmb3JkMRow\n" +
                "GAYDVQQKDBFDb21vZG8gQ0EgTGltaXRlZDEhMB8GA1UEAwwYQUFBIENlcnRpZmlj\n" +
                "YXRlIFNlcnZpY2VzMB4XDTA0MDEwMTAwMDAwMFoXDTI4MTIzMTIzNTk1OVowezEL\n" +
                "MAkGA1UEBhMCR0IxGzAZBgNVBAgMEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UE\n" +
                "BwwHU2FsZm9yZDEaMBgGA1UECgwRQ29tb2RvIENBIExpbWl0ZWQxITAfBgNVBAMM\n" +
                "GEFBQSBDZXJ0aWZpY2F0ZSBTZXJ2aWNlczCCASIwDQYJKoZIhvcNAQEBBQADggEP\n" +
                "ADCCAQoCggEBAL5AnfRu4ep2hxxNRUSOvkbIgwadwSr+GB+O5AL686tdUIoWMQua\n" +
                "BtDFcCLNSS1UY8y2bmhGC1Pqy0wkwLxyTurxFa70VJoSCsN6sjNg4tqJVfMiWPPe\n" +
                "3M/vg4aijJRPn2jymJBGhCfHdr/jzDUsi14HZGWCwEiwqJH5YZ92IFCokcdmtet4\n" +
                "YgNW8IoaE+oxox6gmf049vYnMlhvB/VruPsUK6+3qszWY19zjNoFmag4qMsXeDZR\n" +
                "rOme9Hg6jc8P2ULimAyrL58OAd7vn5lJ8S3frHRNG5i1R8XlKdH5kBjHYpy+g8cm\n" +
                "ez6KJcfA3Z3mNWgQIJ2P2N7Sw4ScDV7oL8kCAwEAAaOBwDCBvTAdBgNVHQ4EFgQU\n" +
                "oBEKIz6W8Qfs4q8p74Klf9AwpLQwDgYDVR0PAQH/BAQDAgEGMA8GA1UdEwEB/wQF\n" +
                "MAMBAf8wewYDVR0fBHQwcjA4oDagNIYyaHR0cDovL2NybC5jb21vZG9jYS5jb20v\n" +
                "QUFBQ2VydGlmaWNhdGVTZXJ2aWNlcy5jcmwwNqA0oDKGMGh0dHA6Ly9jcmwuY29t\n" +
                "b2RvLm5ldC9BQUFDZXJ0aWZpY2F0ZVNlcnZpY2VzLmNybDANBgkqhkiG9w0BAQUF\n" +
                "AAOCAQEACFb8AvCb6P+k+tZ7xkSAzk/ExfYAWMymtrwUSWgEdujm7l3sAg9g1o1Q\n" +
                "GE8mTgHj5rCl7r+8dFRBv/38ErjHT1r0iWAFf2C3BUrz9vHCv8S5dIa2LX1rzNLz\n" +
                "Rt0vxuBqw8M0Ayx9lt1awg6nCpnBBYurDC/zXDrPbDdVCYfeU0BsWO/8tqtlbgT2\n" +
                "G9w84FoVxp7Z8VlIMCFlA2zs6SFz7JsDoeA3raAVGI/6ugLOpyypEBMs1OUIJqsi\n" +
                "l2D4kF501KKaU73yqWjgom7C12yxow+ev+to51byrvLjKzg6CYG1a4XXvi3tPxq3\n" +
                "smPi9WIsgtRqAEFQ8TmDn5XpNpaYbg==\n" +
                "-----END CERTIFICATE-----";

        // A new array is built on each call, so a caller that changes its copy does not affect
        // later calls.
        String[] certs = {ssl_cert_fullchain, ssl_cert_root};

        return certs;
    }

    /**
     * 서버 타겟 설정
     */
    public void setCmsServerUrl(TARGET_SERVER targetServer) {
        String serverUrl;
        // A null targetServer makes this enum switch throw NullPointerException before any field
        // changes.
        switch (targetServer) {
            case LOCAL_PC:
                serverUrl = "http://192.168.0.12:7002/GatewayServer/mobileApi";

                mUrlCmsServer = serverUrl;              //  CMS 서버
                // LOCAL_PC keeps the UTEST billing endpoint. Only CMS and push point at the local
                // gateway.
                mBillingServer = "https://utest.service.example/BillGate/billgate";   //  빌킹 서버
                mUrlPushServer = serverUrl;             //  푸시 서버

                // Each case records its own constant, so getTargetServer reflects the branch
                // taken.
                mCmsServerTarget = TARGET_SERVER.LOCAL_PC;
                break;
            case UTEST:
                serverUrl = "https://utest.service.example:6443/GatewayServer/mobileApi";

                mUrlCmsServer = serverUrl;                                          //  CMS 서버
                mBillingServer = "https://utest.service.example/BillGate/billgate";   //  빌킹 서버
                mUrlPushServer = serverUrl;                                         //  푸시 서버

                mCmsServerTarget = TARGET_SERVER.UTEST;
                break;
            case PROD:
                serverUrl = "https://app.service.example:6443/GatewayServer/mobileApi";

                mUrlCmsServer = serverUrl;                                         //  CMS 서버
                mBillingServer = "https://app.service.example/BillGate/billgate";    //  빌킹 서버
                mUrlPushServer = serverUrl;                                        //  푸시 서버

                mCmsServerTarget = TARGET_SERVER.PROD;
                break;
        }
    }

    /**
     * tap, tam 서버 설정
     */
    public void setTapTamSettings(TARGET_SERVER targetServer) {
        String tam_server_url;

        // An identity comparison, so null, LOCAL_PC and UTEST all take the else branch without
        // throwing; only PROD selects the production TAM URL.
        if (targetServer == TARGET_SERVER.PROD) {
            tam_server_url = "https://app.service.example:5443/tam-server";
        } else {
            tam_server_url = "https://utest.service.example:5443/tam-server";
        }
        mTamUrl = tam_server_url;
    }

    public void setMode(Constant.DEPLOY_MODE modeType) {
        // Stored before the switch. A null mode is therefore stored, and the switch then throws
        // NullPointerException, leaving the other fields with the previous mode's values.
        mDeployType = modeType;

        switch (modeType) {
            // DEV and DEBUG fall through to identical settings; only the stored mode differs,
            // which is what isDevMode and isDebugMode tell apart.
            case DEV:
            case DEBUG:
                setCmsServerUrl(TARGET_SERVER.UTEST);
                setCAServerTarget(false);
                setIcrpServerTarget(false);

                // The byte passed to LogUtil differs by branch: 5 here, 3 for DEMO and PROD.
                LogUtil.setPrintMode((byte) 5);
                ToastFactory.setPrintLevel(ToastFactory.DEBUG);

                setTapTamSettings(TARGET_SERVER.UTEST);
                mB64LicensePubKey = LICENSE_PUB_KEY_UTEST;
                break;
            // DEMO uses the same test servers and key as DEV/DEBUG, but PROD's log and toast
            // levels.
            case DEMO:
                setCmsServerUrl(TARGET_SERVER.UTEST);
                setCAServerTarget(false);
                setIcrpServerTarget(false);

                LogUtil.setPrintMode((byte) 3);
                ToastFactory.setPrintLevel(ToastFactory.INFO);

                setTapTamSettings(TARGET_SERVER.UTEST);
                mB64LicensePubKey = LICENSE_PUB_KEY_UTEST;
                break;
            case PROD:
            // Any other DEPLOY_MODE constant gets full production settings. mDeployType still
            // holds that other constant, though, so isProdMode and needVerifyLicense return false
            // for it.
            default:
                setCmsServerUrl(TARGET_SERVER.PROD);
                setCAServerTarget(true);
                setIcrpServerTarget(true);

                LogUtil.setPrintMode((byte) 3);
                ToastFactory.setPrintLevel(ToastFactory.INFO);

                setTapTamSettings(TARGET_SERVER.PROD);
                mB64LicensePubKey = LICENSE_PUB_KEY_PROD;
                break;
        }

    }

    /**
     * Returns the CMS/billing/push target only; the TAM URL is chosen separately.
     */
    public TARGET_SERVER getTargetServer() {
        return mCmsServerTarget;
    }

    /**
     * WebView overload of the static forwarder above; it also leaves the instance untouched.
     */
    public static void initDebuggingSupport(WebView webView) {
        DebugHelper.initDebuggingSupport(webView);
    }

    public static BuildConfigImpl getInstance() {
        return mInstance;
    }

    /**
     * Enum identity comparison; it returns false rather than throwing if mDeployType is null.
     */
    public boolean isDemoMode() {
        return Constant.DEPLOY_MODE.DEMO == mDeployType;
    }

    public boolean isDebugMode() {
        return Constant.DEPLOY_MODE.DEBUG == mDeployType;
    }

    public boolean isProdMode() {
        return Constant.DEPLOY_MODE.PROD == mDeployType;
    }

    public boolean isDevMode() {
        return Constant.DEPLOY_MODE.DEV == mDeployType;
    }

    /**
     * Like the other getters below, it returns whatever the last setMode or setCmsServerUrl call
     * assigned.
     */
    public String getCmsServerUrl() {
        return mUrlCmsServer;
    }

    public String getPushServerUrl() {
        return mUrlPushServer;
    }

    public String getBillingServerUrl() {
        return mBillingServer;
    }

    public String getTapTamUrl() {
        return mTamUrl;
    }

    public Constant.DEPLOY_MODE getDeployType() {
        return mDeployType;
    }



    // 라이센스 공개키
    public String getLicensePubKey() { return mB64LicensePubKey; }
    /**
     * True only for PROD. DEMO uses the UTEST key, and a mode handled by the default branch gets
     * the PROD key, yet both return false here.
     */
    public boolean needVerifyLicense() {
        return (mDeployType == Constant.DEPLOY_MODE.PROD);
    }
}
