/*
 * Sends HTTPS POST requests to a remote server for the agent. The use case set in the constructor
 * decides which URL is derived, which JSON body is built and how the reply is unpacked. Every
 * public entry point goes through getCommandRemotely, which derives the URL, builds the body and
 * passes both to sendRequest. sendRequest configures the injected AndroidHttpClient, lets
 * HttpFetcher retry, and turns failures into IOException, NotPermittedException or SDKException.
 * The activation constructor fixes the use case to RECORD_ACTIVATION, so the instance can act as a
 * RemoteLogger whose log call posts an activation record.
 */
package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.talnobex.components.thpagent.api.remotelogger.RemoteLogger;
import com.talnobex.components.thpagent.exception.NotPermittedException;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.utils.ASN1Utils;
import com.talnobex.utils.HexUtils;
import com.talnobex.utils.httpclient.AndroidHttpClient;
import com.talnobex.utils.httpclient.HttpException;
import com.talnobex.utils.httpclient.HttpFetcher;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

final class OnlineHelper implements RemoteLogger {
    /**
     * These templates are appended to the configured URL only when
     * ConnectionParameters.isBaseUrl() is true; getURLForUseCase then replaces {suid}, {l2uuid}
     * and {tauuid} with values from onlineParams.
     */
    private static final String ACTIVATE_ENDPOINT = "otav2/log/{suid}";
    private static final String DECRYPTION_KEY_ENDPOINT = "otav2/decryptionkey/{suid}/{l2uuid}";
    /**
     * In full-URL mode the DECRYPTION_KEY case swaps this segment name in for
     * UNBLOCK_ENDPOINT_NAME inside the configured URL.
     */
    private static final String DECRYPTION_KEY_ENDPOINT_NAME = "decryptionkey";
    private static final String LOG_TAG = LifecycleOperationTask.LOG_TAG;
    private static final String OTAV2_PREFIX = "otav2";
    private static final String PERSONALIZE_ENDPOINT = "otav2/personalize/{suid}/{l2uuid}/{tauuid}";
    private static final String UNBLOCK_ENDPOINT = "otav2/enrollment/{suid}/{l2uuid}";
    private static final String UNBLOCK_ENDPOINT_NAME = "enrollment";
    private final String DEFAULT_EX_MESSAGE = "Error while trying to get the required command";
    /**
     * Only the activation constructor sets the activation fields (activationHelper,
     * activationAction, firstActivationDate, teeUsed). The first constructor leaves them null, and
     * the RECORD_ACTIVATION branches of buildRequestForUseCase and sendRequest dereference them.
     */
    private ActivationHelper activationHelper;
    private ActivationAction activationAction;
    private AndroidHttpClient client;
    private final Configuration configuration;
    private final ConnectionParameters connectionParameters;
    private final Context context;
    private String firstActivationDate;
    private final Logger logger;
    private final OnlineParameters onlineParams;
    private TEEClients teeUsed;
    /**
     * Selects the URL template, the body layout, the progress log message and how getCommand
     * parses the reply.
     */
    private OnlineUseCases useCase;

    /**
     * The caller supplies a prebuilt OnlineParameters and any use case; the activation-only fields
     * stay unset.
     */
    public OnlineHelper(OnlineParameters onlineParameters, Context context, Configuration configuration, OnlineUseCases onlineUseCases, ConnectionParameters connectionParameters, AndroidHttpClient httpClient) {
        this.activationHelper = null;
        this.context = context;
        this.onlineParams = onlineParameters;
        this.useCase = onlineUseCases;
        this.configuration = configuration;
        this.connectionParameters = connectionParameters;
        this.logger = new Logger(configuration.getLogLevel(), LOG_TAG, configuration.getUseCase());
        this.client = httpClient;
    }

    /**
     * onlineParams is reduced to suid and TA UUID, so sdUUID is the empty string and there is no
     * OTA handler response or TA version. ActivationHelper is built here to label the action in
     * the request body.
     */
    public OnlineHelper(Context context, Configuration configuration, ActivationAction activationAction, String suid, String taUuid, String firstActivationDate, TEEClients teeClient, ConnectionParameters connectionParameters, AndroidHttpClient httpClient) {
        this.activationHelper = null;
        this.context = context;
        this.configuration = configuration;
        this.useCase = OnlineUseCases.RECORD_ACTIVATION;
        this.onlineParams = new OnlineParameters(suid, taUuid);
        this.connectionParameters = connectionParameters;
        this.activationAction = activationAction;
        this.firstActivationDate = firstActivationDate;
        this.teeUsed = teeClient;
        this.activationHelper = new ActivationHelper(teeClient, taUuid);
        this.logger = new Logger(configuration.getLogLevel(), LOG_TAG, configuration.getUseCase());
        this.client = httpClient;
    }

    /**
     * The app version is read from PackageManager, and a missing package is rethrown as
     * IOException. JSON errors while building the body also become IOException, so callers only
     * handle I/O failures here.
     */
    private String buildRequestForUseCase() throws IOException {
        String requestBody;
        String packageName = this.context.getPackageName();
        String taVersion = this.onlineParams.getTaVersion();
        String appVersion="";
        try {
            appVersion = this.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
            throw new IOException("Error while trying to get the required command", e);
        }
        JSONObject body = new JSONObject();
        try {
            if (this.useCase == OnlineUseCases.ENROLLMENT || this.useCase == OnlineUseCases.ENROLLMENT_AND_DECRYPTION_KEY || this.useCase == OnlineUseCases.PERSONALIZATION || this.useCase == OnlineUseCases.DECRYPTION_KEY) {
                body.put("otahandler-response", this.onlineParams.getOtahandlerResponse());
                body.put("appName", packageName);
                body.put("appVersion", appVersion);
                body.put("taVersion", taVersion);
                // Only the two decryption-key use cases carry the encrypted symmetric key; plain
                // ENROLLMENT and PERSONALIZATION leave installExtraData out.
                if (this.useCase == OnlineUseCases.ENROLLMENT_AND_DECRYPTION_KEY || this.useCase == OnlineUseCases.DECRYPTION_KEY) {
                    body.put("installExtraData", this.onlineParams.getEncryptedSymmetricKey());
                }
                // developer-payload is sent only for PERSONALIZATION and only when the
                // configuration provides one; a null payload omits the key rather than sending
                // JSON null.
                if (this.useCase == OnlineUseCases.PERSONALIZATION && this.configuration.getDeveloperPayload() != null) {
                    body.put("developer-payload", this.configuration.getDeveloperPayload());
                }
                requestBody = body.toString();
            } else if (this.useCase == OnlineUseCases.RECORD_ACTIVATION) {
                body.put("appName", packageName);
                body.put("appVersion", appVersion);
                // The activation body sends the action label, TA UUID and first activation date
                // instead of the OTA handler response.
                body.put("action", this.activationHelper.getActionLabel(this.activationAction));
                body.put("taUUID", this.onlineParams.getTaUUID());
                body.put("firstActivation", this.firstActivationDate);
                requestBody = body.toString();
            } else if (this.useCase == OnlineUseCases.GET_AUTHTOKEN) {
                JSONObject device = new JSONObject();
                device.put("suid", this.onlineParams.getSuid());
                device.put("version", this.onlineParams.getKinibiVersion());
                // mac is a Base64 SHA-256 over a fixed prefix, the suid and, when present, the
                // Kinibi version; see createHash.
                device.put("mac", createHash("ExampleAuthToken", this.onlineParams.getSuid(), this.onlineParams.getKinibiVersion()));
                device.put("oem", Build.MANUFACTURER);
                device.put("model", Build.MODEL);
                // SDK_INT is an int, so androidVersion is sent as a JSON number, not a string.
                device.put("androidVersion", Build.VERSION.SDK_INT);
                body.put("device", device);
                requestBody = body.toString();
            } else {
                // Any other use case yields the empty object {}.
                requestBody = body.toString();
            }
            return requestBody;
        } catch(JSONException e) {
            throw new IOException("Error while trying to get the required command", e);
        }
    }

    /**
     * The digest is fed the prefix, then the suid, then the optional version, each as UTF-8 bytes.
     * Changing that order changes the hash. With a null version the hash covers prefix and suid
     * only; a null prefix or suid throws NullPointerException.
     */
    private String createHash(String prefix, String suid, String kinibiVersion) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(prefix.getBytes(Charset.forName("UTF-8")));
            digest.update(suid.getBytes(Charset.forName("UTF-8")));
            if (kinibiVersion != null) {
                digest.update(kinibiVersion.getBytes("UTF-8"));
            }
            // With NO_WRAP the 44-character result for a 32-byte digest has no
            // line breaks.
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch(NoSuchAlgorithmException e) {
            throw new IOException("SHA-256 not supported:" + e.getMessage());
        }
    }

    /**
     * Shared path of every request: derive the URL, build the body, trace it, then POST. TLS setup
     * failures (KeyStoreException, KeyManagementException) are rewrapped as SDKException with the
     * cause kept.
     */
    @SuppressLint("SimpleDateFormat")
    private byte[] getCommandRemotely() throws IOException, NotPermittedException, SDKException {
        URL urlForUseCase = getURLForUseCase(this.useCase);
        // getURLForUseCase returns null only when no base URL is configured. logActivation checks
        // for that case first; the other callers get AssertionError.
        if (urlForUseCase == null) {
            throw new AssertionError("The URLs list is not supposed to be null at this point!");
        }
        String buildRequestForUseCase = buildRequestForUseCase();
        this.logger.trace("reqEntity:%s", buildRequestForUseCase);
        try {
            return sendRequest(urlForUseCase, buildRequestForUseCase);
        } catch(KeyStoreException e) {
            throw new SDKException("Error retrieving the command: " + e.getMessage(), e);
        } catch(KeyManagementException e) {
            throw new SDKException("Error retrieving the command: " + e.getMessage(), e);
        }
    }

    private String getLoggingURL(String enrollUrl) {
        if (enrollUrl.contains(OTAV2_PREFIX + "/")) {
            return enrollUrl.substring(0, enrollUrl.indexOf(OTAV2_PREFIX + "/") + OTAV2_PREFIX.length()) + "/log/" + this.onlineParams.getSuid();
        }
        throw new IllegalArgumentException("the enrollment URL does not contain " + OTAV2_PREFIX + "/");
    }

    /**
     * Two URL modes. When isBaseUrl is true, the configured URL is a prefix, and an endpoint
     * template with no leading slash is appended, so the prefix must end with '/'. Otherwise the
     * configured URL is a complete template that already holds the placeholders. GET_AUTHTOKEN is
     * handled before the null check and uses the configured URL verbatim in both modes.
     */
    private URL getURLForUseCase(OnlineUseCases onlineUseCase) throws SDKException {
        if (onlineUseCase == OnlineUseCases.GET_AUTHTOKEN) {
            try {
                return new URL(this.connectionParameters.getBaseURL());
            } catch(MalformedURLException e) {
                throw new SDKException(e.getMessage(), e);
            }
        }
        boolean isBaseUrl = this.connectionParameters.isBaseUrl();
        String baseURL = this.connectionParameters.getBaseURL();
        if (baseURL == null) {
            return null;
        }
        // str keeps the configured URL so that each case can build from it while baseURL is
        // reassigned.
        String str = baseURL;
        try {
            switch(onlineUseCase) {
                case ENROLLMENT:
                case ENROLLMENT_AND_DECRYPTION_KEY:
                    // In full-URL mode the configured URL is used as is; only its placeholders are
                    // filled after the switch.
                    if (isBaseUrl) {
                        baseURL = str + UNBLOCK_ENDPOINT;
                    }
                    break;
                case PERSONALIZATION:
                    if (!isBaseUrl) {
                        str = str + "/" + "{tauuid}";
                    } else {
                        str = str + PERSONALIZE_ENDPOINT;
                    }
                    baseURL = str.replace("{suid}", this.onlineParams.getSuid());
                    baseURL = baseURL.replace("{l2uuid}", this.onlineParams.getSdUUID());
                    baseURL = baseURL.replace("{tauuid}", this.onlineParams.getTaUUID());
                    return new URL(baseURL);
                case RECORD_ACTIVATION:
                    // RECORD_ACTIVATION also returns early. In full-URL mode its URL is derived by
                    // getLoggingURL instead of being filled from placeholders.
                    if (isBaseUrl) {
                        baseURL = str + ACTIVATE_ENDPOINT;
                        baseURL = baseURL.replace("{suid}", this.onlineParams.getSuid());
                        baseURL = baseURL.replace("{tauuid}", this.onlineParams.getTaUUID());
                    } else {
                        baseURL = getLoggingURL(this.connectionParameters.getBaseURL());
                    }
                    return new URL(baseURL);
                case DECRYPTION_KEY:
                    if (isBaseUrl) {
                        baseURL = str + DECRYPTION_KEY_ENDPOINT;
                    } else {
                        // String.replace swaps every occurrence of "enrollment". Example:
                        // .../otav2/enrollment/{suid}/{l2uuid} becomes
                        // .../otav2/decryptionkey/{suid}/{l2uuid}.
                        baseURL = str.replace(UNBLOCK_ENDPOINT_NAME, DECRYPTION_KEY_ENDPOINT_NAME);
                    }
                    break;
                default:
                    throw new AssertionError("THPAgent is not supposed to go online for " + onlineUseCase.name().replace("_", " "));
            }
            // Only the enrollment and decryption-key cases reach this shared fill of {suid} and
            // {l2uuid}.
            baseURL = baseURL.replace("{suid}", this.onlineParams.getSuid());
            baseURL = baseURL.replace("{l2uuid}", this.onlineParams.getSdUUID());
            return new URL(baseURL);
        } catch(MalformedURLException e) {
            throw new SDKException("URL derivation returned an invalid url:" + baseURL);
        }
    }

    /**
     * Parses the reply as JSON with the platform default charset and Base64-decodes
     * authorizationResponse. A missing key or non-JSON reply becomes IOException; malformed Base64
     * makes Base64.decode throw IllegalArgumentException, which is not wrapped.
     */
    private byte[] getUnblockResponseFromJSON(byte[] response) throws IOException {
        try {
            return Base64.decode(new JSONObject(new String(response)).getString("authorizationResponse"), Base64.DEFAULT);
        } catch(JSONException e) {
            throw new IOException("Error while trying to get the required command", e);
        }
    }

    /**
     * The activation is posted only when a URL can be derived, and the server reply is discarded.
     * getURLForUseCase is therefore evaluated twice on this path.
     */
    private void logActivation() throws IOException, NotPermittedException, SDKException {
        if (getURLForUseCase(this.useCase) == null) {
            this.logger.trace("no URL provided, activation will not be logged");
        } else {
            getCommandRemotely();
        }
    }

    /**
     * Reconfigures the injected client completely before each call: headers, body, logger, TLS
     * certificates, timeout and POST. Settings from an earlier request on the same client are
     * overwritten.
     */
    private byte[] sendRequest(URL url, String body) throws IOException, KeyStoreException, KeyManagementException, NotPermittedException, SDKException {
        Map<String, String> headers = new HashMap<>(1);
        headers.put("X-OTA-Version", "1.0");
        headers.put("Content-type", "application/json;charset=utf-8");
        headers.put("Accept-Charset", "UTF-8");
        this.client.setRequestHeaders(headers);
        this.client.setUrl(url);
        this.client.setRequest(body);
        this.client.setLogger(this.logger);
        this.client.setHttpsCertificates(this.connectionParameters.getTlsCerts());
        this.client.setTimeoutInMs(this.connectionParameters.getTimeoutInMs());
        this.client.setUrl(url);
        this.client.setRequestMethod(AndroidHttpClient.RequestMethod.POST);
        if (this.useCase == OnlineUseCases.ENROLLMENT && this.logger.isLoggable(LogLevel.INFO)) {
            this.logger.info("Going online to retrieve Unblock SD command from TAM server");
        }
        if (this.useCase == OnlineUseCases.ENROLLMENT_AND_DECRYPTION_KEY && this.logger.isLoggable(LogLevel.INFO)) {
            this.logger.info("Going online to retrieve Unblock SD command and the ta binary decryption key from TAM server");
        }
        if (this.useCase == OnlineUseCases.PERSONALIZATION && this.logger.isLoggable(LogLevel.INFO)) {
            this.logger.info("Going online to retrieve Personalization commands from TAM server");
        }
        if (this.useCase == OnlineUseCases.RECORD_ACTIVATION && this.logger.isLoggable(LogLevel.TRACE)) {
            // teeUsed is dereferenced only when TRACE is enabled for RECORD_ACTIVATION.
            this.logger.trace("Going online to record %s activation", this.teeUsed.getInternalName());
        }
        if (this.useCase == OnlineUseCases.DECRYPTION_KEY && this.logger.isLoggable(LogLevel.DEBUG)) {
            this.logger.debug("going online to get the decryption key for the encrypted ta binary");
        }
        if (this.logger.isLoggable(LogLevel.INFO)) {
            this.logger.info("Contacting %s", url.toString());
        }
        // HttpFetcher performs the request with the configured retry count. Only IOException is
        // caught here, and its subtypes are told apart below.
        HttpFetcher httpFetcher = new HttpFetcher(this.client, this.connectionParameters.getRetries());
        byte[] response = null;
        Throwable error;
        try {
            response = httpFetcher.fetch();
            error = null;
        } catch(IOException e) {
            error = e;
        }
        // Any non-null reply is returned as is; status checking is left to HttpFetcher.
        if (response != null) {
            return response;
        }
        // Failure mapping: a null reply without an exception gives SDKException. HTTP 403 gives
        // NotPermittedException, except for GET_AUTHTOKEN. There, like every other HTTP or I/O
        // failure, it becomes IOException with the cause kept.
        if (error == null) {
            throw new SDKException("Unknown error while getting command");
        } else if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            if (httpException.getHttpCode() != 403 || this.useCase.equals(OnlineUseCases.GET_AUTHTOKEN)) {
                throw new IOException("Error contacting the server: " + error.getMessage(), error);
            }
            throw new NotPermittedException("TAMv2 server returned FORBIDDEN: " + error.getMessage());
        } else {
            throw new IOException("Error contacting the server: " + error.getMessage(), error);
        }
    }

    /**
     * GET_AUTHTOKEN returns the raw reply bytes. Every other use case expects JSON and returns the
     * decoded authorizationResponse. The raw reply is traced only after parsing succeeds, so a
     * parse failure skips the trace.
     */
    public byte[] getCommand() throws IOException, NotPermittedException, SDKException {
        byte[] command;
        byte[] commandRemotely = getCommandRemotely();
        if (OnlineUseCases.GET_AUTHTOKEN.equals(this.useCase)) {
            command = commandRemotely;
        } else {
            command = getUnblockResponseFromJSON(commandRemotely);
        }
        this.logger.trace("Content received from server: %s", Base64.encodeToString(commandRemotely, Base64.NO_WRAP));
        return command;
    }

    /**
     * The reply is decoded as UTF-8 JSON, and the Base64 installExtraData is returned as the key
     * bytes. A missing key makes getString throw JSONException, which is rethrown as IOException.
     */
    public byte[] getSymmetricKey() throws IOException, NotPermittedException, SDKException {
        byte[] commandRemotely = getCommandRemotely();
        try {
            this.logger.trace("trying to convert server response into JSON");
            JSONObject response = new JSONObject(new String(commandRemotely, Charset.forName("UTF-8")));
            if (response.getString("installExtraData") != null) {
                this.logger.trace("trying to convert Base64 encoded data into byte[]");
                return Base64.decode(response.getString("installExtraData"), Base64.DEFAULT);
            }
            throw new IOException("Error while trying to get the required command", new IllegalArgumentException("Illegal server response structure"));
        } catch(JSONException e) {
            throw new IOException("Error while trying to get the required command", e);
        }
    }

    /**
     * Both authorizationResponse and installExtraData are required. authorizationResponse is
     * Base64-decoded and handed to ASN1Utils to extract the unblock command from the set.
     * installExtraData is decoded as the encrypted symmetric key, and the two are paired in
     * EncryptedTAUnblockCommands.
     */
    public EncryptedTAUnblockCommands getUnblockAndSymmetricKey() throws IOException, NotPermittedException, SDKException {
        byte[] commandRemotely = getCommandRemotely();
        try {
            this.logger.trace("trying to convert server response into JSON");
            JSONObject response = new JSONObject(new String(commandRemotely, Charset.forName("UTF-8")));
            if (response.getString("authorizationResponse") != null && response.getString("installExtraData") != null) {
                this.logger.trace("unblock SD (base64) %s", response.getString("authorizationResponse"));
                this.logger.trace("encrypted symmetric key (base64) %s", response.getString("installExtraData"));
                this.logger.trace("extracting unblock command from set");
                byte[] extractUnblockCommandFromSet;
                try {
                    extractUnblockCommandFromSet = ASN1Utils.extractUnblockCommandFromSet(Base64.decode(response.getString("authorizationResponse"), Base64.DEFAULT), this.logger);
                    this.logger.trace("extracted unblock command: %s", HexUtils.toHexString(extractUnblockCommandFromSet));
                } catch(SDKException e) {
                    // An extraction failure is reported as an illegal response structure, so
                    // callers see the same IOException as for malformed JSON.
                    throw new IOException("Error while trying to get the required command", new IllegalArgumentException("Illegal server response structure"));
                }
                this.logger.trace("trying to convert Base64 encoded data into byte[]");
                return new EncryptedTAUnblockCommands(extractUnblockCommandFromSet, Base64.decode(response.getString("installExtraData"), Base64.DEFAULT));
            } else {
                throw new IOException("Error while trying to get the required command", new IllegalArgumentException("Illegal server response structure"));
            }
        } catch(JSONException e) {
            throw new IOException("Error while trying to get the required command", e);
        }
    }

    /**
     * The data argument is ignored; what gets posted comes entirely from the constructor's
     * activation state.
     */
    @Override // com.talnobex.components.thpagent.api.remotelogger.RemoteLogger
    public void log(String data) throws Exception {
        logActivation();
    }
}
