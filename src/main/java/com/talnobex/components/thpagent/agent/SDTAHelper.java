package com.talnobex.components.thpagent.agent;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.talnobex.components.thpagent.agent.asn1.cmdresp.SecurityContainer;
import com.talnobex.components.thpagent.exception.OutcomeException;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.teec4java.values.TeeErrors;
import com.talnobex.utils.ASN1Utils;

/*package*/ abstract class SDTAHelper {

    public enum SDTAInitResult {
        INIT_OK,
        INIT_GET_AT;
    }

    public abstract void closeSessionToSDTA();

    public abstract SDTAInitResult sendInitCommand(byte[] atToken) throws TEEUnavailableException;

    public abstract void installCertificate(byte[] certificateChain)
            throws TEEUnavailableException;

    /**
     * Send a command to SDTA
     *
     * @param command command to be sent to SDTA
     * @throws com.talnobex.components.thpagent.exception.TEEUnavailableException Exception associated with the ITrEE error
     */
    public abstract byte[] sendAuthCommand(byte[] command) throws TEEUnavailableException;

    /**
     * True if the session to the SDTA is open
     */
    public abstract boolean isOpen();

    /**
     * This method sends a command with optional input
     * validates the results
     *
     * @param command input
     * @param clazz Class object to decode the obtained response
     * @param operationDescription String for the logger about the operation to describe
     * @throws com.talnobex.components.thpagent.exception.OutcomeException Validation step failed
     */
    public <T extends ASN1Encodable> ExecuteCommandResult executeCommand(byte[] command,
            Class<T> clazz, String operationDescription, TeeErrors... expectedValues)
            throws OutcomeException {
        ExecuteCommandResult result;
        try {
            // An absent or empty list is a caller error, so it escapes as IllegalArgumentException
            // rather than OutcomeException and the per-operation error log below is never written.
            if (expectedValues == null || expectedValues.length == 0) {
                throw new IllegalArgumentException("the list of valid return codes is empty");
            }

            // send the command to SDTA
            byte[] response;
            int returnCode;
            TeeErrors returnCodeCast;

            // Both transport failures and malformed responses become OutcomeException here, so
            // callers only ever see OutcomeException for problems reached after argument checking.
            try {
                response = sendAuthCommand(command);

                SecurityContainer container;
                // Every response is first read as a SecurityContainer just to get the return code;
                // the full buffer is decoded again below into the caller's class.
                container = ASN1Utils.decodeASN1(response, SecurityContainer.class);

                returnCode = container.getReturnCode().intValue();
                // fromReturnCode may yield a value that matches none of the expected codes; the
                // match below compares by identity, which is enough for enum constants.
                returnCodeCast = TeeErrors.fromReturnCode(returnCode);

            } catch (TEEUnavailableException e) {
                String description = String.format(
                        "unable to send command to SDTA, returned result: 0x%08X, message: %s",
                        e.getNativeReturnCode(), e.getMessage());

                log.error(description);
                throw new OutcomeException(e, description);
            } catch (SDKException e) {
                String description = String.format(
                        "unable to parse response from SDTA, error: %s", e.getMessage());

                log.error(description);
                throw new OutcomeException(e, description);
            }

            // check validity of the obtained result
            boolean valid = false;
            for (TeeErrors validCode : expectedValues) {
                // check if the current result matches this valid code
                if (validCode == returnCodeCast) {
                    valid = true;
                    break;
                }
            }

            // A code not listed by the caller fails even if it is TEEC_SUCCESS, so success must be
            // listed explicitly when it is acceptable.
            if (!valid) {
                String description = String.format("SDTA returned an unexpected value: 0x%08X",
                        returnCodeCast.getValue());

                // log a detailed error message
                log.error(description);
                log.trace("expected values for this command:");
                for (TeeErrors validCode : expectedValues) {
                    log.trace(" %s (0x%08X)", validCode.name(), validCode.getValue());
                }

                // build + throw exception
                TEEUnavailableException ex = new TEEUnavailableException(description,
                        (long) returnCodeCast.getValue());

                throw new OutcomeException(ex, description);
            }

            // valid return value
            log.debug("SDTA returned the expected value %s (0x%08X)", returnCodeCast.name(),
                    returnCodeCast.getValue());

            // if execution was successful and the user specified
            // an ASN.1 class to be used to map the response,
            // perform the mapping here
            if (TeeErrors.TEEC_SUCCESS.equals(returnCodeCast) && clazz != null) {
                // unwrap the result
                try {
                    ASN1Encodable deserializedObject = ASN1Utils.decodeASN1(response, clazz);
                    result = new ExecuteCommandResult<ASN1Encodable>(deserializedObject, response, returnCodeCast);
                } catch (SDKException e) {
                    String description = String.format(
                            "error while deserializing the SDTA response to a %s instance",
                            clazz.getName());

                    log.error(description);
                    throw new OutcomeException(e, description);
                }
            } else {
                // Reached when clazz is null or an accepted non-success code came back.
                result = new ExecuteCommandResult<ASN1Encodable>(null, response, returnCodeCast);
            }

        } catch (OutcomeException e) {
            // Adds the operation name to the log and rethrows unchanged, so the cause chain built
            // above is kept.
            log.error("error while executing '%s' - %s", operationDescription, e.getMessage());
            throw e;
        }

        log.debug("Successfully executed '%s'", operationDescription);
        return result;
    }

    /**
     * This method sends a command with no input
     * validates the results
     *
     * @param operationDescription String for the logger about the operation to describe
     * @throws com.talnobex.components.thpagent.exception.OutcomeException Validation step failed
     */
    public ExecuteCommandResult executeCommand(byte[] command,
            String operationDescription, TeeErrors... expectedValues) throws OutcomeException {
        // Passing a null class means the response is never decoded past the return code.
        return executeCommand(command, null, operationDescription,
                    expectedValues);
    }

    protected Logger log;

    public SDTAHelper(Logger log) {
        this.log = log;
    }

}
