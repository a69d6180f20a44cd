/*
 * Round-trips the GP command beans through BERDecoder and DEREncoder. Each test either builds a
 * bean, encodes it and decodes the bytes back, or decodes fixed hex and compares it with a freshly
 * built bean. Byte-for-byte equality of re-encoded output is the main check that no field is lost
 * or reordered. Further tests pin the decoder's handling of untyped input, missing mandatory
 * fields, null list elements and bean equality.
 */
package com.talnobex.asn1types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnobex.asn1types.gp.AuthorizationToken;
import com.talnobex.asn1types.gp.AuthorizationTokenPayload;
import com.talnobex.asn1types.gp.CmdReqPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.PackagedCommand;
import com.talnobex.asn1types.gp.SecurityContainer;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.UninstallTA;
import com.talnobex.asn1types.gp.commands.retrieveteedefinition.RetrieveTEEDefinition;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.constants.ObjectTypes;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.constants.UsageFlags;
import com.talnobex.asn1types.gp.cryptographicdata.installsd.GenKeyDesc;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.BERDecodingException;
import com.velvefen.pcd.util.asn1.DEREncoder;
import com.talnobex.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The ASN.1 codec (com.velvefen.pcd.util.asn1) on the GP TMF command beans. */
public class CommandCodecTest {

    /**
     * Decodes from an in-memory stream into the requested bean class, so every decode test goes
     * through the same BERDecoder.readObject path. IOException, including BERDecodingException,
     * passes straight to the test.
     */
    private static <T> T decode(byte[] der, Class<T> type) throws IOException {
        return new BERDecoder(new ByteArrayInputStream(der)).readObject(type);
    }

    /**
     * Fills 16 consecutive byte values starting at first, so distinct starts give distinct UUIDs.
     * For example, uuid(0x10) holds 0x10..0x1F and uuid(0x40) holds 0x40..0x4F. The byte cast
     * wraps, so a start of 0xF8 gives 0xF8..0xFF and then 0x00..0x07.
     */
    private static UUID uuid(int first) {
        byte[] b = new byte[16];
        for (int i = 0; i < 16; i++) b[i] = (byte) (first + i);
        return new UUID(b);
    }

    @Test
    public void installTaCommandWithTokenRoundTrips() throws IOException {
        // The TA UUID is also passed to ConstraintDeviceId below, so one value can be checked in
        // two places after decoding.
        UUID ta = uuid(0x10), sd = uuid(0x40);
        PackagedCommand builder = new PackagedCommand();
        // The 300 given here is read back below as the max size of the token-params-digest
        // constraint. That check ties this argument position to that decoded field.
        AuthorizationTokenPayload payload = builder.getAuthorizationTokenPayload(sd, Algorithm.TEE_ALG_SHA256, 300,
                new byte[32], Algorithm.TEE_ALG_AES_CBC_NOPAD, TEEOperationMode.TEE_MODE_DECRYPT,
                new ObjectId("key"), 60, new ConstraintDeviceId(ta));
        InstallTA install = new InstallTA(ta, sd, TALifecycleState.kinibiTAExecutableState(), new byte[] {(byte) 0xCA, (byte) 0xFE});
        SecurityContainer sc = new SecurityContainer(2, new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null,
                new CmdReqPayload(2, new AuthorizationToken(payload, new byte[] {9, 9}), install)));

        // Encoding, decoding and re-encoding must give identical bytes. Any field dropped or
        // reordered by either direction would change the second encoding.
        byte[] der = sc.toByteArray();
        SecurityContainer back = decode(der, SecurityContainer.class);

        assertArrayEquals(der, back.toByteArray());
        CmdReqPayload req = back.getContainerContent().getCmdReqPayload();
        assertEquals(Integer.valueOf(2), req.getVersion());
        assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE}, req.getInstallTA().getApplicationFile());
        assertArrayEquals(ta.getValueOctets(), req.getInstallTA().getTa().getValueOctets());
        assertArrayEquals(ta.getValueOctets(),
                req.getToken().getPayload().getTokenConstraints().getConstraintDeviceId().getUUID().getValueOctets());
        assertEquals(Integer.valueOf(300),
                req.getToken().getPayload().getTokenConstraints().getConstraintTokenParamsDigest().getMaxSize());
        // With install set, the decoded payload must not also report an uninstall choice.
        assertNull(req.getUninstallTA());
        // the packaged form (a SET holding the encoded container) gives the container bytes back
        PackagedCommand packaged = decode(new PackagedCommand(sc).toByteArray(), PackagedCommand.class);
        assertArrayEquals(der, packaged.getObjectIdentifier().getValueOctets());
    }

    @Test
    public void knownGetTeeDefinitionRequestDecodes() throws IOException {
        // the Get TEE Definition request NoBundleTAManager hands to the SDTA
        byte[] der = HexUtils.toByteArray("771202021600300C0201016007020216007F6100");
        // The fixed bytes check the decoder against a request captured outside this encoder, not
        // only against its own output.
        SecurityContainer sc = decode(der, SecurityContainer.class);

        assertEquals(Integer.valueOf(0x1600), sc.getVersion());
        assertEquals(Integer.valueOf(ContainerTypes.ADMIN_GENERIC_CONT_TYPE.getValue()), sc.getContainerContent().getType());
        CmdReqPayload req = sc.getContainerContent().getCmdReqPayload();
        assertEquals(Integer.valueOf(0x1600), req.getVersion());
        assertNotNull(req.getRetrieveTEEDefinition());
        assertNull(req.getToken());
        assertNull(req.getInstallTA());
        // Rebuilding the same container from values and encoding it must reproduce the captured
        // bytes exactly, so the encoder matches the fixed request too.
        assertArrayEquals(der, DEREncoder.getDEREncoded(new SecurityContainer(0x1600, new ContainerContent(
                ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, new CmdReqPayload(0x1600, new RetrieveTEEDefinition())))));
    }

    @Test
    public void eccKeyPairDescriptionAsksForASigningKey() {
        // Only the generated description's type and usage are checked; the byte argument is not
        // inspected.
        GenKeyDesc desc = GenKeyDesc.eccGenerateKeyDescription(new byte[] {1});
        assertEquals(ObjectTypes.TEE_TYPE_ECDSA_KEYPAIR.getValue(), desc.getKeyType());
        // The expected usage is the bitwise OR of the sign and verify flags, so both bits must be
        // set and no others.
        assertEquals(UsageFlags.TEE_USAGE_SIGN.getValue() | UsageFlags.TEE_USAGE_VERIFY.getValue(), desc.getKeyUsage());
    }

    /**
     * The decoder must throw rather than return an UninstallTA whose required UUID is left null.
     */
    @Test(expected = BERDecodingException.class)
    public void missingMandatoryFieldIsRefused() throws IOException {
        // an UninstallTA without its UUID
        decode(HexUtils.toByteArray("7f4500"), UninstallTA.class);
    }

    @Test
    public void equalBeansHashAlike() {
        // Two separate uuid(1) calls give different instances. The set finds the second only if
        // UUID equals and hashCode compare the 16 bytes rather than identity.
        assertTrue(new HashSet<>(Collections.singleton(uuid(1))).contains(uuid(1)));
    }

    @Test
    public void booleanDecodes() throws IOException {
        // Decoding straight to Boolean.class reads a primitive, not a bean.
        assertEquals(Boolean.TRUE, decode(HexUtils.toByteArray("0101FF"), Boolean.class));
    }

    @Test
    public void untypedBooleanIsFollowedByTheNextElement() throws IOException {
        // With only List.class given, element types come from the tags. The expected list shows an
        // integer element arriving as BigInteger, and decoding must continue past the boolean to
        // the next element.
        assertEquals(Arrays.asList(Boolean.TRUE, BigInteger.valueOf(5)),
                decode(HexUtils.toByteArray("30060101FF020105"), List.class));
    }

    @Test
    public void nullListElementEncodesAsNull() {
        // A null element is written as an encoded null rather than skipped, so the list still has
        // two elements on the wire.
        assertArrayEquals(HexUtils.toByteArray("30050201050500"), DEREncoder.getDEREncoded(Arrays.asList(5, null)));
    }
}
