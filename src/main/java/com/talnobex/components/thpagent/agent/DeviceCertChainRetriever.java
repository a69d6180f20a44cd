package com.talnobex.components.thpagent.agent;

import com.talnobex.utils.CertificateSplitter;
import com.talnobex.utils.ValidationUtils;
import com.talnobex.utils.httpclient.AndroidHttpClient;
import com.talnobex.utils.httpclient.HttpFetcher;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for building the URL that points to the X.509 device certificate and for fetching it.
 */
final class DeviceCertChainRetriever {

    private final  String certPath;
    private final  String suid;
    private final AndroidHttpClient client;
    private final ConnectionParameters connectionParameters;
    private final CertificateSplitter certificateSplitter;
    private final Logger logger;

    /**
     *  Constructor
     */
    public DeviceCertChainRetriever(String certPath, String suid, AndroidHttpClient httpClient, ConnectionParameters connectionParameters, CertificateSplitter certificateSplitter, Logger logger) {
        // The null checks run before validateCertPath and validateSUID, so a null argument fails
        // with the named message instead of inside validation.
        ValidationUtils.throwIllegalArgExceptionIfNull(certPath, "certificate path");
        ValidationUtils.throwIllegalArgExceptionIfNull(suid, "SUID");
        ValidationUtils.throwIllegalArgExceptionIfNull(connectionParameters, "connection parameters");
        // The base URL is required here because getCertChainForDevice builds the URL from it
        // without a null check.
        ValidationUtils.throwIllegalArgExceptionIfNull(connectionParameters.getBaseURL(), "certificate repo base URL");
        ValidationUtils.throwIllegalArgExceptionIfNull(httpClient, "http client");
        ValidationUtils.throwIllegalArgExceptionIfNull(certificateSplitter, "Certificate splitter");

        ValidationUtils.validateCertPath(certPath);
        ValidationUtils.validateSUID(suid);

        this.connectionParameters = connectionParameters;
        this.certPath = certPath;
        this.suid = suid;
        this.client = httpClient;
        this.certificateSplitter = certificateSplitter;
        this.logger = logger;
    }

    /**
     *
     * Fetches the device certificate and returns the byte representation of it together with the bytes representing the intermediate cert chain
     *
     *
     * @return the X509 device certificate and intermediate cert chain as a list of byte[]. Null is returned if no certificate chain could be extracted from the response
     *
     *
     * @throws CertificateException the DER is badly encoded
     * @throws KeyManagementException see {@link AndroidHttpClient}
     * @throws KeyStoreException see {@link AndroidHttpClient}
     * @throws IOException the server could not be reached or the download failed
     */

    public List<byte[]> getCertChainForDevice() throws KeyStoreException, IOException, KeyManagementException, CertificateException {
        StringBuilder urlBuilder = new StringBuilder(connectionParameters.getBaseURL());
        if (!connectionParameters.getBaseURL().endsWith("/")) {
            urlBuilder.append("/");
        }
        urlBuilder = urlBuilder.append(certPath).append("/").append(suid).append(".pem");

        URL certificateURL;
        try {
            certificateURL = new URL(urlBuilder.toString());
        }
        catch (MalformedURLException e) {
            // The MalformedURLException is not attached, so the caller sees only the generic
            // message.
            throw new IllegalArgumentException("Unable to build URL. Check that the supplied parameters are valid");
        }

        // The client is shared and stateful: URL, logger, method and TLS certificates are set on
        // it for every call, so a later caller of the same client overwrites them.
        client.setUrl(certificateURL);
        client.setLogger(this.logger);
        client.setRequestMethod(AndroidHttpClient.RequestMethod.GET);
        //TLS certificates are only set when a non empty list is available
        if (connectionParameters.getTlsCerts() != null && !connectionParameters.getTlsCerts().isEmpty() ) {
            client.setHttpsCertificates(connectionParameters.getTlsCerts());
        }

        // The retry count comes from the connection parameters; HttpFetcher owns the retry loop.
        HttpFetcher fetcher = new HttpFetcher(client, connectionParameters.getRetries());
        byte[] devCertChain = fetcher.fetch();

        // The response body is read as UTF-8 text before splitting.
        String encodedCertiticate = new String(devCertChain, Charset.forName("UTF-8"));

        // Analogous to the TA Developer certificate, the certificate
        // is encoded with the PEM format in the response.
        List<X509Certificate> deviceCertChain = certificateSplitter.splitCertificateChain(encodedCertiticate);

        //no certificate chain could be extracted from the response
        if (deviceCertChain == null) {
            return null;
        }

        // Keeps the splitter's order, turning each certificate into its DER encoding; getEncoded
        // may throw CertificateEncodingException, which is a CertificateException.
        List<byte[]> deviceCertChainAsByteArray = new ArrayList<byte[]>(deviceCertChain.size());
        for(X509Certificate cert : deviceCertChain) {
            deviceCertChainAsByteArray.add(cert.getEncoded());
        }

        return deviceCertChainAsByteArray;
    }




}
