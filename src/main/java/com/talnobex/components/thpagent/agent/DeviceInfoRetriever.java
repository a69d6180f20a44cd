/*
 * Builds a GET_TEE_DEFINITION request for the calling package, runs it in the SDTA, and turns the
 * decoded Tee response into a DeviceInfo. TAManagers supplies the payload and SDTAHelper executes
 * and decodes it. The SDTA session is closed in a finally block, so it is closed whether the
 * command succeeds or throws.
 */
package com.talnobex.components.thpagent.agent;

import com.talnobex.asn1types.gp.Tee;
import com.talnobex.asn1types.gp.securitycontainer.getteedefresp.GetTeeDefRespSecurityContainer;
import com.talnobex.components.thpagent.api.DeviceInfo;
import com.talnobex.components.thpagent.exception.OutcomeException;
import com.talnobex.teec4java.values.TeeErrors;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for returning the DeviceInfo.
 */
public class DeviceInfoRetriever {

    /*
     * Returns the device info.
     */
    public static DeviceInfo getDeviceInfo(TAManagers taManagers, SDTAHelper sdtaHelper, String packageName) throws OutcomeException {

        //GET_TEE_DEFINITION request
        Map<String,String> parameters = new HashMap<String, String>(0);
        parameters.put("APP_PACKAGE_NAME", packageName);
        byte[] getTEEDefinitionPayload = taManagers.getPayload0("GET_TEE_DEFINITION", parameters);

        try {
            // TEEC_SUCCESS is passed as the expected return code. The response is decoded into a
            // GetTeeDefRespSecurityContainer, whose nested response payload holds the Tee.
            ExecuteCommandResult<GetTeeDefRespSecurityContainer> result = sdtaHelper.executeCommand(getTEEDefinitionPayload, GetTeeDefRespSecurityContainer.class, "GET_TEE_DEFINITION", TeeErrors.TEEC_SUCCESS);
            Tee response = result.getDecodedResult().getContainerContent().getResponsePayload().getResponse();
            return new DefaultDeviceInfo(response);
        }
        finally {
            sdtaHelper.closeSessionToSDTA();
        }
    }
}
