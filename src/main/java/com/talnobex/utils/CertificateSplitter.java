package com.talnobex.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Splits a PEM text holding a certificate chain into its certificates, in order. */
public class CertificateSplitter {
    public List<X509Certificate> splitCertificateChain(String pem) throws CertificateException {
        // Null or blank input returns null, not an empty list, so callers must check for it.
        if (pem == null || pem.trim().isEmpty()) {
            return null;
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certs = factory.generateCertificates(
                new ByteArrayInputStream(pem.getBytes(Charset.forName("US-ASCII"))));
        // Text with no certificate in it also returns null.
        if (certs.isEmpty()) {
            return null;
        }
        List<X509Certificate> chain = new ArrayList<X509Certificate>(certs.size());
        for (Certificate c : certs) {
            // An X.509 factory yields X509Certificate instances, so the cast holds.
            chain.add((X509Certificate) c);
        }
        return chain;
    }
}
