/*
 * Tests the certificate store and signing core directly. importOne saves a run-time certificate
 * with its encrypted key and expects the loader to list exactly that one, so each test assumes an
 * empty store when it starts. Signing goes through KSNative.BriefByteSign with the certificate's
 * path and password. The signature is checked with the JDK against the public key from the listed
 * certificate's bytes. The other tests cover a wrong password, a password change, the
 * identity-number check and copying a certificate directory that holds an empty file.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvotro.cert.ca.KSUtil;
import com.zenvotro.cert.ca.SecureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Vector;

/** Local certificate store and signing core: import, list, sign, identity check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KSCertificateSignTest {

    /**
     * The identity number every test certificate is created with, and the only value userVerify
     * accepts below.
     */
    private static final byte[] IDN = "8001011234567".getBytes();

    private KSCertificate importOne(TestCertificate t) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(KSCertificateManager.saveCertAndKey(t.cert, t.encryptedKey, ctx));
        Vector<KSCertificate> list = KSCertificateLoader.getUserCertificateList(ctx);
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void importedCertificateIsListedAndSignsDataTheJdkVerifies() throws Exception {
        TestCertificate t = new TestCertificate("tester()0001", IDN, "pass1234!".toCharArray());
        KSCertificate cert = importOne(t);
        assertEquals("cn=tester()0001,ou=xUse4Esero,ou=personal4IB,o=yessign,c=kr", cert.getSubjectDn());
        assertEquals("범용개인", cert.getPolicy());

        byte[] data = "transfer 10000 to 123-456".getBytes();
        // BriefByteSign writes into this buffer and returns the byte count. A positive count means
        // success, and negative values are error codes such as -1001 below.
        byte[] out = new byte[4096];
        int n = KSNative.getInstance().BriefByteSign(out, data, cert.getPath(), "pass1234!".getBytes());
        assertTrue(n > 0);

        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.getCertByteArray())));
        v.update(data);
        // The first n bytes are the raw signature, verified against the public key in the
        // certificate read back from the store.
        assertTrue(v.verify(Arrays.copyOf(out, n)));
    }

    @Test
    public void wrongPasswordSignsNothing() throws Exception {
        KSCertificate cert = importOne(new TestCertificate("tester()0002", IDN, "pass1234!".toCharArray()));
        assertEquals(-1001, KSNative.getInstance().BriefByteSign(new byte[4096], "x".getBytes(), cert.getPath(), "wrong".getBytes()));
    }

    @Test
    public void passwordChangeMovesTheKeyToTheNewPassword() throws Exception {
        KSCertificate cert = importOne(new TestCertificate("tester()0004", IDN, "pass1234!".toCharArray()));
        // changePwd returns 0 on success. After it, only the new password passes checkPwd and can
        // still sign.
        assertEquals(0, KSCertificateManager.changePwd(cert, new SecureData("pass1234!".getBytes()), new SecureData("n3w-pass!".getBytes())));

        assertFalse(KSCertificateManager.checkPwd(cert, new SecureData("pass1234!".getBytes())));
        assertTrue(KSCertificateManager.checkPwd(cert, new SecureData("n3w-pass!".getBytes())));
        assertTrue(KSNative.getInstance().BriefByteSign(new byte[4096], "x".getBytes(), cert.getPath(), "n3w-pass!".getBytes()) > 0);
    }

    @Test
    public void identityCheckMatchesOnlyTheOwnersNumber() throws Exception {
        KSCertificate cert = importOne(new TestCertificate("tester()0003", IDN, "pass1234!".toCharArray()));
        assertEquals(0, KSCertificateManager.userVerify(cert, IDN, new SecureData("pass1234!".getBytes())));
        // Changing only the last digit of the number gives -1004 instead of 0.
        assertEquals(-1004, KSCertificateManager.userVerify(cert, "8001011234568".getBytes(), new SecureData("pass1234!".getBytes())));
    }

    @Test
    public void legacyCertificateCopyGoesOnPastAnEmptyFile() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "legacy");
        File dir = new File(root, "yessign/USER/cn");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "empty.txt").createNewFile());
        // The directory holds an empty file and a three-byte file.
        KSUtil.saveFile(new File(dir, "signCert.der").getPath(), new byte[]{1, 2, 3});

        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy");
        KSUtil.copyCertificate(root, copy, RuntimeEnvironment.getApplication());

        assertArrayEquals(new byte[]{1, 2, 3}, KSUtil.readFile(new File(copy, "yessign/USER/cn/signCert.der").getPath()));
        // The copy of the empty file exists, and the three-byte file is copied with its content,
        // so an empty file does not stop the copy of the rest of the tree.
        assertTrue(new File(copy, "yessign/USER/cn/empty.txt").exists());
    }
}
