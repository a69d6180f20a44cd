package com.talnobex.standin;

import com.talnobex.asn1types.gp.CmdReqPayload;
import com.talnobex.asn1types.gp.CmdRespPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.Device;
import com.talnobex.asn1types.gp.Property;
import com.talnobex.asn1types.gp.PropertyList;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.SecurityContainer;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.Tee;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.cryptographicdata.UnblockSDResponseCryptoData;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.Protocols;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.trustedapplication.TrustedApplication;
import com.talnobex.asn1types.gp.trustedapplication.Version;
import com.talnobex.asn1types.talnobex.private32.Private32AsByte;
import com.talnobex.asn1types.talnobex.private32.Private32AsSecurityContainer;
import com.talnobex.asn1types.talnobex.private32.Private32ContainerContent;
import com.talnobex.asn1types.talnobex.private32.Private32SecurityContainer;
import com.talnobex.teec4java.MemoryReference;
import com.talnobex.teec4java.values.TeeErrors;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device's Kinibi TEE (a device, so a plain model): the loader TA (LTA) installs
 * the SDTA from the binary it is given; the SDTA answers the GP TMF commands (Get TEE / SD / TA
 * definition, Install SD / TA, Uninstall / Lock TA) on the security domains and trusted apps it
 * holds, and stores certificate chains. Used by {@link ShadowTeec}.
 */
public final class StandInKinibiTee {
    /** The SDTA's UUID, as the agent opens it. */
    static final byte[] SDTA_UUID = {0x60, 0x3E, 0x14, (byte) 0x82, (byte) 0xA5, (byte) 0xC6, 0x55, (byte) 0x82,
            (byte) 0xB9, 0x19, (byte) 0xD3, 0x01, 0x6A, 0x17, 0x1F, (byte) 0xC5};
    static final int SDTA_INITIALIZE = 0x696E6974;
    static final int TAF_HANDLE_AUTHORIZATION = 0x00C20000;
    static final int TAF_HANDLE_CHAIN_CERTIFICATE = 0x73637274;
    /** LTA shared buffer: [int command][int SDTA length][SDTA]; answer at offset 0. */
    static final int LTA_INSTALL_SDTA = 1;
    static final long ITEM_NOT_FOUND = TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND.getValue() & 0xFFFFFFFFL;
    static final long BAD_STATE = TeeErrors.TEEC_ERROR_BAD_STATE.getValue() & 0xFFFFFFFFL;

    private static StandInKinibiTee instance = new StandInKinibiTee();

    /** The device's SUID (its TEE identifier). */
    public final byte[] suid = {0x00, 0x00, 0x00, 0x04, 0x01, 0x00, 0x00, (byte) 0x80, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    public final String productId = "Kinibi stand-in 500";
    public final String certificatePath = "stand-in/devices";
    /** SD UUID (hex) -> parent SD UUID (hex or null). */
    public final Map<String, String> securityDomains = new HashMap<>();
    /** TA UUID (hex) -> installed application file. */
    public final Map<String, byte[]> trustedApps = new HashMap<>();
    public final Map<String, Integer> taVersions = new HashMap<>();
    public final List<byte[]> certificateChains = new ArrayList<>();
    public final List<String> commandLog = new ArrayList<>();
    public boolean sdtaInstalled;
    public boolean deviceKeyPresent = true;
    public int taVersionToReport = 0x00010000;
    /** What the MobiCore driver answers to a wait for the trustlet's notification. */
    public int waitNotificationResult = 0;
    private ByteBuffer trustletBuffer;
    private long nextHandle = 1;

    public static StandInKinibiTee get() {
        return instance;
    }

    /** A new device, with nothing installed. */
    public static StandInKinibiTee reset() {
        instance = new StandInKinibiTee();
        return instance;
    }

    synchronized long newHandle() {
        return nextHandle++;
    }

    /** TEE mode (1) and fallback (3) find the Kinibi TEE: code 1 (TALNOBEX_TEE); SWP (2) gives code 2. */
    int load(int mode) {
        return mode == 2 ? 2 : 1;
    }

    int fallback() {
        return 2;
    }

    boolean hasTrustedApp(byte[] uuid) {
        return sdtaInstalled && Arrays.equals(uuid, SDTA_UUID);
    }

    /**
     * The MobiCore driver loads the given trustlet binary, but this stub ignores it and only keeps
     * the shared buffer for the next notification.
     */
    int openTrustlet(byte[] binary, ByteBuffer buffer) {
        trustletBuffer = buffer;
        return (int) newHandle();
    }

    /** The LTA runs the command in the shared buffer. */
    void notifyTrustlet() {
        if (trustletBuffer.getInt(0) == LTA_INSTALL_SDTA) {
            int length = trustletBuffer.getInt(4);
            sdtaInstalled = length > 0;
            commandLog.add("LTA install SDTA (" + length + " bytes)");
            trustletBuffer.putInt(0, !sdtaInstalled ? 2 : deviceKeyPresent ? 0 : 1);
        } else {
            trustletBuffer.putInt(0, 3);
        }
    }

    int invokeSdta(int commandId, MemoryReference in, MemoryReference out) {
        switch (commandId) {
            case SDTA_INITIALIZE:
                commandLog.add("SDTA initialize");
                return deviceKeyPresent || in != null ? TeeErrors.TEEC_SUCCESS.getValue() : TeeErrors.TEEC_ERROR_ACCESS_DENIED.getValue();
            case TAF_HANDLE_CHAIN_CERTIFICATE:
                certificateChains.add(in.buffer);
                commandLog.add("install certificate chain");
                return TeeErrors.TEEC_SUCCESS.getValue();
            case TAF_HANDLE_AUTHORIZATION:
                byte[] response = handleTmf(in.buffer);
                if (response.length > out.buffer.length) {
                    return TeeErrors.TEEC_ERROR_SHORT_BUFFER.getValue();
                }
                System.arraycopy(response, 0, out.buffer, 0, response.length);
                out.size = response.length;
                return TeeErrors.TEEC_SUCCESS.getValue();
            default:
                return TeeErrors.TEEC_ERROR_NOT_SUPPORTED.getValue();
        }
    }

    private static String hex(UUID uuid) {
        StringBuilder sb = new StringBuilder();
        for (byte b : uuid.getValueOctets()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Runs one TMF command and gives the encoded response container. */
    byte[] handleTmf(byte[] command) {
        SecurityContainer request;
        try {
            request = new BERDecoder(new ByteArrayInputStream(command)).readObject(SecurityContainer.class);
        } catch (IOException e) {
            return respond(0, new CmdRespPayload((long) TeeErrors.TEEC_ERROR_BAD_FORMAT.getValue() & 0xFFFFFFFFL));
        }
        CmdReqPayload req = request.getContainerContent().getCmdReqPayload();
        CmdRespPayload resp;
        if (req.getRetrieveTEEDefinition() != null) {
            commandLog.add("Get TEE Definition");
            resp = new CmdRespPayload(0L);
            resp.setTee(teeDefinition());
        } else if (req.getRetrieveSDDefinition() != null) {
            String sd = hex(req.getRetrieveSDDefinition().getSdUUID());
            commandLog.add("Get SD Definition " + sd);
            resp = securityDomains.containsKey(sd)
                    ? new CmdRespPayload(0L).setSecurityDomain(sdDefinition(req.getRetrieveSDDefinition().getSdUUID()))
                    : new CmdRespPayload(ITEM_NOT_FOUND);
        } else if (req.getInstallSD() != null) {
            String sd = hex(req.getInstallSD().getSd());
            String parent = hex(req.getInstallSD().getTargetSD());
            commandLog.add("Install SD " + sd);
            boolean parentOk = parent.equals(sd) || securityDomains.containsKey(parent) || securityDomains.isEmpty();
            if (parentOk) securityDomains.put(sd, parent);
            resp = new CmdRespPayload(parentOk ? 0L : BAD_STATE);
        } else if (req.getRetrieveTADefinition() != null) {
            UUID ta = req.getRetrieveTADefinition().getTa();
            commandLog.add("Get TA Definition " + hex(ta));
            resp = trustedApps.containsKey(hex(ta))
                    ? new CmdRespPayload(0L).setTrustedApplication(new TrustedApplication(ta, ta,
                            TALifecycleState.kinibiTAExecutableState(), new PrintableString("1.0"),
                            new Version(taVersions.get(hex(ta)))))
                    : new CmdRespPayload(ITEM_NOT_FOUND);
        } else if (req.getInstallTA() != null) {
            String ta = hex(req.getInstallTA().getTa());
            commandLog.add("Install TA " + ta);
            if (securityDomains.containsKey(hex(req.getInstallTA().getTargetSD()))) {
                trustedApps.put(ta, req.getInstallTA().getApplicationFile());
                taVersions.put(ta, taVersionToReport);
                resp = new CmdRespPayload(0L);
            } else {
                resp = new CmdRespPayload(BAD_STATE);
            }
        } else if (req.getUninstallTA() != null) {
            String ta = hex(req.getUninstallTA().getTa());
            commandLog.add("Uninstall TA " + ta);
            resp = new CmdRespPayload(trustedApps.remove(ta) != null ? 0L : ITEM_NOT_FOUND);
        } else {
            commandLog.add("unsupported command");
            resp = new CmdRespPayload((long) TeeErrors.TEEC_ERROR_NOT_SUPPORTED.getValue() & 0xFFFFFFFFL);
        }
        return respond(request.getVersion(), resp);
    }

    private static byte[] respond(int version, CmdRespPayload resp) {
        return new SecurityContainer(version, new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, resp)).toByteArray();
    }

    private Tee teeDefinition() {
        List<Property> properties = new ArrayList<>();
        properties.add(new Property().setName(new UTF8String("com.talnobex.tee.productid")).setValue(new UTF8String(productId)));
        properties.add(new Property().setName(new UTF8String("com.talnobex.tee.sdta.version")).setValue(BigInteger.valueOf(0x00020005)));
        properties.add(new Property().setName(new UTF8String("com.talnobex.tee.trustedos.api.level")).setValue(BigInteger.valueOf(5)));
        properties.add(new Property().setName(new UTF8String("com.talnobex.tee.tui.present")).setValue(Boolean.FALSE));
        properties.add(new Property().setName(new UTF8String("com.talnobex.tee.cert.path")).setValue(new UTF8String(certificatePath)));
        if (!certificateChains.isEmpty()) {
            properties.add(new Property().setName(new UTF8String("com.talnobex.tee.cert.data")).setValue(certificateChains.get(0)));
        }
        Device device = new Device().setName(new UTF8String("stand-in device")).setId(new UUID(suid))
                .setManifacturer(new UTF8String("stand-in")).setFirmwareVersion(new PrintableString("500"));
        return new Tee(device, new PropertyList().setProperties(properties));
    }

    /** An active SD whose embedded container carries the device SUID, as Get SD Definition gives it. */
    private GetSdDefCmdRespSecurityDomain sdDefinition(UUID sd) {
        UnblockSDResponseCryptoData crypto = bean(UnblockSDResponseCryptoData.class);
        crypto.setReturnCode(0);
        crypto.setSdUUID(sd);
        crypto.setSuid(new ConstraintDeviceId(new UUID(suid)));
        crypto.setMagicBytes(new PrintableString(certificatePath));
        crypto.setAttributes(new ArrayList<>());
        CryptographicData cryptoData = new CryptographicData(0, new byte[0]);
        set(cryptoData, "unblockSDResponseCryptoData", crypto);
        CmdRespPayload inner = new CmdRespPayload(0L);
        inner.setCryptoData(cryptoData);
        Private32ContainerContent content = new Private32ContainerContent();
        content.setContainerType(ContainerTypes.ADMIN_GENERIC_CONT_TYPE.getValue());
        content.setCommandResponse(inner);
        Private32SecurityContainer container = bean(Private32SecurityContainer.class);
        container.setVersion(1);
        container.setContainerContent(content);
        GetSdDefCmdRespSecurityDomain def = bean(GetSdDefCmdRespSecurityDomain.class);
        def.setId(sd);
        def.setLifecycleState(new SDLifecycleState(0));
        def.setByteValue(new Private32AsByte(new byte[] {0}));
        def.setEmbeddedSecurityContainer(new Private32AsSecurityContainer(container));
        def.setProtocols(new Protocols(new byte[] {1}));
        return def;
    }

    private static <T> T bean(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
