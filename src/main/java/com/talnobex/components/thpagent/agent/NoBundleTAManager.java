/*
 * Supplies the payloads the SDK asks for by command name. getPayload returns a constant
 * GET_TEE_DEFINITION request and loads the SDTA, LTA and middleware binaries from raw resources.
 * It also fetches authtokens through OnlineHelper and parses them from JSON, and downloads the
 * device certificate chain through DeviceCertChainRetriever. Every answer is a list of byte
 * arrays, or null when there is nothing to return or the name is not recognised. One HTTP client
 * is shared by all network calls, and each retriever resets its URL, method and certificates
 * before fetching.
 */
package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.util.Base64;

import com.talnobex.components.thpagent.R;
import com.talnobex.components.thpagent.api.tamanager.TAManager;
import com.talnobex.components.thpagent.exception.NotPermittedException;
import com.talnobex.components.thpagent.exception.OutcomeException;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.utils.CertificateSplitter;
import com.talnobex.utils.HexUtils;
import com.talnobex.utils.IOUtils;
import com.talnobex.utils.httpclient.AndroidHttpClient;
import com.talnobex.utils.httpclient.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class returns the protocol specific values to be used between the SDK and the TEE, if any.
 *
 */
class NoBundleTAManager implements TAManager {

    private final Logger log;
    private final Configuration configuration;

    private final Context ctx;
    /**
     * Handed to OnlineHelper and to every DeviceCertChainRetriever; each fetch reconfigures it
     * before use.
     */
    private final AndroidHttpClient client;
    private final ConnectionParameters authTokenServiceConnectionParameters;

    /**
     * Primary certificate repository; its base URL appears in error messages even when the
     * secondary repository was the one that failed.
     */
    private final ConnectionParameters devCertRepoConnectionParameters;


    /**
     * Format of the error message used when the device certificate chain cannot be retrieved:
     * it takes the base URL of the certificate repository, the SUID and the certificate path.
     */
    private final String ERROR_MESSAGE_DEV_CERT_RETRIEVAL_FAILURE;

    /**
     * Constructor
     *
     */
    public NoBundleTAManager(Configuration configuration, Context ctx, AndroidHttpClient client, ConnectionParameters authTokenServiceConnectionParameters, ConnectionParameters devCertRepoConnectionParameters) {
        super();
        this.configuration = configuration;
        // The logger takes its level and use case from the configuration, under a fixed tag.
        this.log = new Logger(configuration.getLogLevel(), "NOBUNDLE_TA_MANAGER", configuration.getUseCase());

        this.ctx = ctx;
        this.client = client;
        this.authTokenServiceConnectionParameters = authTokenServiceConnectionParameters;
        this.devCertRepoConnectionParameters = devCertRepoConnectionParameters;

        this.ERROR_MESSAGE_DEV_CERT_RETRIEVAL_FAILURE = "Unable to retrieve certificate chain from %s for device with SUID %s and certPath %s";

    }

    /**
     * Builds the error message from ERROR_MESSAGE_DEV_CERT_RETRIEVAL_FAILURE, suid and certPath, followed by errorMessage if any
     *
     * @param errorMessage
     * @param suid
     * @param certPath
     * @return
     */
    private String buildMessage(String errorMessage, String suid, String certPath) {
        // Missing values are replaced by a placeholder so the three format slots are always
        // filled. Example: errorMessage "timeout", suid "0A1B" and certPath null give "... for
        // device with SUID 0A1B and certPath <unknown>: timeout".
        if (suid == null) {
            suid = "<unknown>";
        }
        if (certPath == null) {
            certPath = "<unknown>";
        }
        StringBuilder msgBuilder = new StringBuilder(String.format(ERROR_MESSAGE_DEV_CERT_RETRIEVAL_FAILURE, this.devCertRepoConnectionParameters.getBaseURL(), suid, certPath));
        if (errorMessage != null) {
            msgBuilder = msgBuilder.append(": ").append(errorMessage);
        }
        return msgBuilder.toString();
    }

    /**
     * Retrieves the authtoken(s) from T-DIR or returns null if none is associated to this device
     *
     * @throws IOException
     * @throws NotPermittedException
     * @throws SDKException the JSON received from the Token Directory Server cannot be parsed
     */
    private List<byte[]> getAuthToken(Map<String, String> parameters) throws IOException, NotPermittedException, SDKException {
        // DEVICE_SUID arrives Base64-encoded and is sent as hex; KINIBI_VERSION is passed through
        // unchanged.
        OnlineParameters onlineParameters = new OnlineParameters().setSuid(HexUtils.toHexString(Base64.decode(parameters.get("DEVICE_SUID"), Base64.NO_WRAP))).setKinibiVersionString(parameters.get("KINIBI_VERSION"));

        OnlineHelper onlineHelper = new OnlineHelper(onlineParameters, ctx, configuration, OnlineUseCases.GET_AUTHTOKEN, authTokenServiceConnectionParameters, client);

        // The service's reply is read as UTF-8 text and parsed as a JSON object holding an
        // authtoken array.
        String commandAsString = new String(onlineHelper.getCommand(), Charset.forName("UTF-8"));

        //parsing
        try {
            List<byte[]> authTokens;
            // getJSONArray throws JSONException when authtoken is missing or is not an array, and
            // that ends up as the SDKException below.
            JSONObject json = new JSONObject(commandAsString);
            //get the value associated to the authtoken
            JSONArray jsonArray = json.getJSONArray("authtoken");

            if (jsonArray == null || jsonArray.length() == 0) {
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("the list of ATs is null or empty");
                }
                // An empty array yields null rather than an empty list, the same result as when no
                // token is usable.
                return null;
            } else {
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("t-dir returned a json array with %d elements", jsonArray.length());
                }
            }

            //we got an array of at least 1 element, each encoded in Base64
            authTokens = new ArrayList<byte[]>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.isNull(i)) {
                    continue;
                }
                String encodedToken = jsonArray.getString(i);
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("trying to decode element %d", i);
                }
                try {
                    // Each element is Base64. An element that decodes to no bytes or fails to
                    // decode is skipped, so one bad token does not discard the others.
                    byte[] authToken = Base64.decode(encodedToken, Base64.DEFAULT);
                    if (authToken != null && authToken.length > 0) {
                        authTokens.add(authToken);
                    } else {
                        if (log.isLoggable(LogLevel.TRACE)) {
                            log.trace("decoding element %d resulted in a null byte[]: is it valid Base64?", i);
                        }
                    }
                } catch (Exception e) {
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("unable to decode base64. moving to the next if available");
                    }
                }
            }

            // Null again when every element was skipped. Example: ["", null, "AQI="] gives a
            // single token of bytes 0x01 0x02.
            return authTokens.size() != 0 ? authTokens : null;

        } catch (JSONException e) {
            throw new SDKException("the authtoken(s) returned by the server could not be parsed", e);

        }

    }

    /**
     * Reads the raw resource with the given id as a byte[]
     *
     * @throws OutcomeException
     */
    private List<byte[]> getByteArrayResource(Context ctx, int id, String fileName) throws OutcomeException {
        // Returns a one-element list holding the whole resource. An IOException is logged with the
        // file name and rethrown as OutcomeException carrying an SDKException cause. The stream is
        // closed in every case, and errors on close are ignored.
        InputStream is = null;
        List<byte[]> binary = null;
        try {
            is = ctx.getResources().openRawResource(id);
            binary = new ArrayList<byte[]>();
            binary.add(IOUtils.inputStreamToByteArray(is));
        } catch (IOException e) {
            log.error("error getting %s from THPAgent: %s", fileName, e.getMessage());
            Throwable cause = new SDKException("unable to load native binaries from THPAgent");
            throw new OutcomeException(cause, cause.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return binary;
    }

    /**
     * Looks up the chain in the primary repository and, only on HTTP 404, in a secondary
     * repository with a base URL fixed in code. Each declared checked failure reaches the caller
     * as an IOException whose message names the repository, SUID and certificate path. A null
     * chain from the retriever is returned as is.
     */
    private List<byte[]> getDeviceCertificate(Map<String, String> parameters) throws IOException {
        //the SUID is passed in Base64 and converted to HEX
        String suid = HexUtils.toHexString(Base64.decode(parameters.get("DEVICE_SUID"), Base64.DEFAULT));
        String certPath = parameters.get("CERTIFICATE_PATH");

        CertificateSplitter certificateSplitter = new CertificateSplitter();
        // The retriever's constructor validates certPath and suid and throws
        // IllegalArgumentException for null or invalid values; that exception is not caught here.
        DeviceCertChainRetriever deviceCertificateRetriever = new DeviceCertChainRetriever(certPath, suid, client, this.devCertRepoConnectionParameters, certificateSplitter, log);

        try {
            return deviceCertificateRetriever.getCertChainForDevice();
        } catch (HttpException e) {

            // Any HTTP status other than 404 is final and is wrapped, with the original exception
            // as cause.
            if (404 != e.getHttpCode()) {
                throw new IOException(buildMessage(e.getMessage(), suid, certPath), e);
            }

            //not found: try the secondary repository
            ConnectionParameters secondary = new ConnectionParameters().setBaseURL("https://fallback-certs.example");
            // The secondary parameters set only a base URL; the same client, splitter, path and
            // SUID are reused.
            DeviceCertChainRetriever deviceCertificateRetrieverSecondary = new DeviceCertChainRetriever(certPath, suid, client, secondary, certificateSplitter, log);

            try {
                return deviceCertificateRetrieverSecondary.getCertChainForDevice();
            } catch (CertificateException e1) {
                // Secondary failures keep the primary 404 message text but carry the secondary
                // exception as cause.
                throw new IOException(buildMessage(e.getMessage(), suid, certPath), e1);
            } catch (KeyStoreException e1) {
                throw new IOException(buildMessage(e.getMessage(), suid, certPath), e1);
            } catch (KeyManagementException e1) {
                throw new IOException(buildMessage(e.getMessage(), suid, certPath), e1);
            } catch (IOException e1) {
                throw new IOException(buildMessage(e.getMessage(), suid, certPath), e1);
            }


        } catch (KeyStoreException e) {
            // Non-HTTP failures from the primary lookup are wrapped the same way, so callers deal
            // with one checked exception type.
            throw new IOException(buildMessage(e.getMessage(), suid, certPath), e);
        } catch (IOException e) {
            throw new IOException(buildMessage(e.getMessage(), suid, certPath), e);
        } catch (KeyManagementException e) {
            throw new IOException(buildMessage(e.getMessage(), suid, certPath), e);
        } catch (CertificateException e) {
            throw new IOException(buildMessage(e.getMessage(), suid, certPath), e);
        }

    }

    @Override
    public List<byte[]> getPayload(String inputCommandName, Map<String, String> parameters) throws Exception {
        // Unrecognised command names fall through and return null.
        List<byte[]> output = null;

        if ("GET_TEE_DEFINITION".equals(inputCommandName)) {
            //fixed GET_TEE_DEFINITION request payload
            output = new ArrayList<byte[]>(1);
            // The request is a constant byte string, so the parameters are ignored for this
            // command.
            output.add(HexUtils.toByteArray("771202021600300C0201016007020216007F6100"));
        } else if ("GET_AUTHTOKEN".equals(inputCommandName)) {
            // May return null when the service lists no usable token.
            output = getAuthToken(parameters);
        } else if ("BINARY_SDTA".equals(inputCommandName)) {
            // Each binary is read from an app raw resource; the name is used only in the error
            // log.
            output = getByteArrayResource(ctx, R.raw.sdta, "sdta");
        } else if ("BINARY_LTA".equals(inputCommandName)) {
            output = getByteArrayResource(ctx, R.raw.lta, "lta");
        } else if ("BINARY_GETAT".equals(inputCommandName)) {
            output = getByteArrayResource(ctx, R.raw.mwgetat, "mwgetat");
        } else if ("DEVICE_CERTIFICATE".equals(inputCommandName)) {
            // May return null when no certificate could be extracted from the response.
            output = getDeviceCertificate(parameters);
        }

        return output;
    }
}
