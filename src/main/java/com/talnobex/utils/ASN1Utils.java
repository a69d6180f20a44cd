/*
 * Decodes BER-encoded bytes into typed ASN.1 objects and builds an unblock request from a decoded
 * get-SD-definition response. Decoding failures surface as SDKException carrying the input in hex.
 * extractUnblockCommandFromSet logs that input before rethrowing.
 */
package com.talnobex.utils;

import com.velvefen.pcd.util.asn1.BERDecoder;
import com.talnobex.asn1types.gp.CmdRespPayload;
import com.talnobex.asn1types.gp.ContainerContent;
import com.talnobex.asn1types.gp.PackagedCommand;
import com.talnobex.asn1types.gp.UnblockSDRequest;
import com.talnobex.asn1types.gp.cryptographicdata.CryptographicData;
import com.talnobex.asn1types.gp.constants.ContainerTypes;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.components.thpagent.agent.LogLevel;
import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.components.thpagent.exception.SDKException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ASN1Utils {

    /**
     * The request draws on two levels of the response. The return code comes from the outer
     * payload, while the crypto data and version come from the embedded security container. A null
     * anywhere along these getter chains raises NullPointerException.
     */
    public static UnblockSDRequest buildUnblockRequest(GetSdDefRespSecurityContainer getSdDefResp) {
        Long returnCode = getSdDefResp.getContainerContent().getCmdRespPayload().getReturnCode();
        CmdRespPayload cmdRespPayload = new CmdRespPayload(returnCode);

        //for sending the crypto data back unchanged I am using security domain data coming from getSdDefResp container
        CryptographicData cryptoData = getSdDefResp.getContainerContent().getCmdRespPayload()
                .getGetSdDefCmdRespSecurityDomain().getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent()
                .getCommandResponse().getCryptoData();
        cmdRespPayload.setCryptoData(cryptoData);

        // Wrapped as an admin generic container, with the second argument passed as null.
        ContainerContent containerContent = new ContainerContent(ContainerTypes.ADMIN_GENERIC_CONT_TYPE, null, cmdRespPayload);

        return new UnblockSDRequest(getSdDefResp.getContainerContent().getCmdRespPayload()
                .getGetSdDefCmdRespSecurityDomain().getEmbeddedSecurityContainer().getSecurityContainer().getVersion(), containerContent);
    }

    /**
     * Reads one object of the given type from the whole array. An IOException becomes an
     * SDKException whose message holds the input as hex, which HexUtils caps at 4096 bytes.
     */
    public static <T> T decodeASN1(byte[] asn1data, Class<T> clazz) throws SDKException {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(asn1data);

            BERDecoder berDecoder = new BERDecoder(bais);
            return berDecoder.readObject(clazz);
        } catch (IOException e) {
            throw new SDKException(String.format("error while deserializing %s into %s",
                HexUtils.toHexString(asn1data), clazz.getName()), e);
        }
    }

    public static byte[] extractUnblockCommandFromSet(byte[] byteArray, Logger logger) throws SDKException {
        logger.debug("getting the unblock command from the ASN.1 SET sent by the server");

        try {
            PackagedCommand unblockCommand = decodeASN1(byteArray, PackagedCommand.class);

            // The command bytes are the value octets of the decoded object-identifier field.
            byte[] command = unblockCommand.getObjectIdentifier().getValueOctets();

            // Guarded so the hex string is only built when debug output is on.
            if (logger.isLoggable(LogLevel.DEBUG))
                logger.debug("unblock command extracted from set: %s", HexUtils.toHexString(command));
            return command;
        } catch (SDKException e) {
            logger.error("error while extracting unblock command from %s", HexUtils.toHexString(byteArray));
            throw e;
        }
    }
}
