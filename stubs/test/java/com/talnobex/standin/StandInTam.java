package com.talnobex.standin;

import com.sun.net.httpserver.HttpServer;
import com.talnobex.asn1types.gp.CmdReqPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.SecurityContainer;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;
import com.talnobex.asn1types.gp.commands.RetrieveTADefinition;
import com.talnobex.asn1types.gp.commands.UninstallTA;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.privilege.Privilege;
import com.talnobex.components.thpagent.api.tamanager.TAManager;
import com.talnobex.utils.HexUtils;
import com.talnobex.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the TAM (Trusted Application Manager) server of one trusted app: as the agent's
 * TAManager it hands out the GP TMF commands for that TA (Get SD/TA definition, Install SD/TA,
 * Uninstall TA), its version and the device certificate chain; as a small HTTP server on localhost
 * it takes the agent's online calls (activation records under otav2/log/{suid}) and keeps them.
 */
public class StandInTam implements TAManager {
    private static final int TMF_VERSION = 0x1600;
    /** A self-signed certificate standing for the device certificate the repository would hold. */
    private static final String DEVICE_CERT_PEM = "-----BEGIN CERTIFICATE-----" + "\n"
            + "MIIBhzCCAS2gAwIBAgIUQyYdqoZhH0ZXh47vsJVuI3a5GQ8wCgYIKoZIzj0EAwIw" + "\n"
            + "GTEXMBUGA1UEAwwOZGV2aWNlLmV4YW1wbGUwHhcNMjYxMjE0MDMwMTI1WhcNMzYx" + "\n"
            + "MjExMDMwMTI1WjAZMRcwFQYDVQQDDA5kZXZpY2UuZXhhbXBsZTBZMBMGByqGSM49" + "\n"
            + "AgEGCCqGSM49AwEHA0IABEpY+/cMntPwo/8eq+z9Trzvp+2YEbQyuc0OAKxwxE8u" + "\n"
            + "IYgemYjFJ4fTdSb1yzT/EUtkVgftxLfW91OlYcR/KIijUzBRMB0GA1UdDgQWBBRo" + "\n"
            + "rN7aS2ToTH4jkIf1NDfc0eOgXDAfBgNVHSMEGDAWgBRorN7aS2ToTH4jkIf1NDfc" + "\n"
            + "0eOgXDAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIBshgVKk6q/o" + "\n"
            + "js3LK1VA3R8g5wHARhHHFC0dWKw6D1Q6AiEAi4cDNQPIJJ1bd+9/Qb/xpvBa4KQt" + "\n"
            + "U46sh7LtbXzw6ig=" + "\n"
            + "-----END CERTIFICATE-----" + "\n";

    public final byte[] l1Sd = HexUtils.toByteArray("11111111111111111111111111111111");
    public final byte[] l2Sd = HexUtils.toByteArray("22222222222222222222222222222222");
    public final byte[] ta;
    public final byte[] applicationFile;
    public final int taVersion;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public StandInTam(byte[] ta, byte[] applicationFile, int taVersion) {
        this.ta = ta;
        this.applicationFile = applicationFile;
        this.taVersion = taVersion;
    }

    /** The device certificate chain in DER, as the certificate repository gives it. */
    public static List<byte[]> deviceCertificateChain() {
        try {
            return one(CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(DEVICE_CERT_PEM.getBytes(StandardCharsets.US_ASCII))).getEncoded());
        } catch (java.security.cert.CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    public StandInTam start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = IOUtils.inputStreamToByteArray(exchange.getRequestBody());
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(body, StandardCharsets.UTF_8));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private static byte[] command(CmdReqPayload payload) {
        return new SecurityContainer(TMF_VERSION, new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, payload)).toByteArray();
    }

    private static List<byte[]> one(byte[] b) {
        List<byte[]> l = new ArrayList<>(1);
        l.add(b);
        return l;
    }

    @Override
    public List<byte[]> getPayload(String name, Map<String, String> parameters) {
        List<Privilege> privileges = new ArrayList<>();
        privileges.add(Privilege.buildTAManagement(1, 1));
        switch (name) {
            case "GET_L1_SD_DEFINITION":
                return one(command(new CmdReqPayload(TMF_VERSION, new RetrieveSDDefinition(new UUID(l1Sd)))));
            case "GET_L2_SD_DEFINITION":
                return one(command(new CmdReqPayload(TMF_VERSION, new RetrieveSDDefinition(new UUID(l2Sd)))));
            case "INSTALL_L1_SD":
                return one(command(new CmdReqPayload(TMF_VERSION, null,
                        new InstallSD(new UUID(l1Sd), new UUID(l1Sd), new SDLifecycleState(0), privileges))));
            case "INSTALL_L2_SD":
                return one(command(new CmdReqPayload(TMF_VERSION, null,
                        new InstallSD(new UUID(l2Sd), new UUID(l1Sd), new SDLifecycleState(0), privileges))));
            case "GET_TA_VERSION":
                return one(BigInteger.valueOf(taVersion).toByteArray());
            case "GET_TA_DEFINITION":
                return one(command(new CmdReqPayload(TMF_VERSION, new RetrieveTADefinition(new UUID(ta)))));
            case "INSTALL_TA":
                return one(command(new CmdReqPayload(TMF_VERSION, null,
                        new InstallTA(new UUID(ta), new UUID(l2Sd), TALifecycleState.kinibiTAExecutableState(), applicationFile))));
            case "UNINSTALL_TA":
                return one(command(new CmdReqPayload(TMF_VERSION, null, new UninstallTA(new UUID(ta)))));
            case "DEVICE_CERTIFICATE":
                return deviceCertificateChain();
            default:
                // the binaries, Get TEE Definition and the optional keys come from the agent itself
                return null;
        }
    }
}
