package com.talnobex.components.thpagent.agent;

import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.teec4java.Direction;
import com.talnobex.teec4java.MemoryReference;
import com.talnobex.teec4java.Session;
import com.talnobex.teec4java.exception.TeeException;
import com.talnobex.teec4java.values.TeeErrors;
import com.talnobex.utils.HexUtils;

class TalnobexSDTAHelper extends SDTAHelper {

    private boolean open;

    /**
     * Command id sent with every authenticated command.
     */
    private static final int TAF_HANDLE_AUTHORIZATION = 0x00C20000;
    private static final int SDTA_INITIALIZE = 0x696E6974;
    /**
     * Fixed output buffer for responses; longer responses cannot be returned by sendAuthCommand.
     */
    private static final int RETBUF_SIZE = 10240;
    static final byte[] SDTA_UUID = {0x60, 0x3E, 0x14, (byte) 0x82, (byte) 0xA5, (byte) 0xC6, 0x55, (byte) 0x82, (byte) 0xB9, 0x19, (byte) 0xD3, 0x01, 0x6A, 0x17, 0x1F, (byte) 0xC5};

    /**
     * Handle to the session with the SDTA
     */
    private Session session;

    /**
     * Initializes a session to the auth TA. Does nothing if a session is already open.
     *
     * @throws com.talnobex.components.thpagent.exception.TEEUnavailableException Exception associated with the ITrEE error
     */
    private void initSessionToSDTA() throws TEEUnavailableException {
        // Reopens if the old session was closed, so callers may call this before every command.
        if (this.session == null || !this.session.isOpen()) {
            // open a session to SDTA
            try {
                this.session = Session.newInstanceWithManagedContext(SDTA_UUID, log);
                log.debug("session successfully opened to SDTA");
                // open mirrors the session state only through this helper; closes made elsewhere
                // are not reflected.
                this.open = true;
            } catch (TeeException e) {
                throw new TEEUnavailableException("unable to open a session to SDTA:" + e.getMessage());
            }
        }
    }

    /**
     * Closes the session to SDTA. Does nothing if the session is already closed.
     */
    @Override
    public void closeSessionToSDTA() {
        // Safe to call repeatedly or before any session was opened.
        if (this.session != null) {
            if (this.session.isOpen()) {
                log.debug("closing session to SDTA");
                this.session.close();
                this.open = false;
            }
        }
    }

    /**
     * Send a command to install a root certificate
     *
     * @param rootCertificate to install
     * @throws com.talnobex.components.thpagent.exception.TEEUnavailableException Exception associated with the ITrEE error
     */
    @Override
    public void installCertificate(byte[] rootCertificate) throws TEEUnavailableException {

        // Unlike sendAuthCommand, the return code is checked here and any non-success code rejects
        // the chain.
        final int TAF_HANDLE_CHAIN_CERTIFICATE = 0x73637274;

        MemoryReference certificateParameter =
                new MemoryReference(Direction.TEEC_MEMREF_TEMP_INPUT, rootCertificate);

        try {
            initSessionToSDTA();
            int returnCode =session.invoke(TAF_HANDLE_CHAIN_CERTIFICATE,
                            certificateParameter);
            // Any code other than TEEC_SUCCESS is reported with the raw code in hex.
            if (returnCode != TeeErrors.TEEC_SUCCESS.getValue()) {
                String message = String.format(
                        "Certificate chain was rejected with error 0x%08X",
                        returnCode);
                throw new TEEUnavailableException(message);
            }
        } catch (TeeException e) {
            throw new TEEUnavailableException("unable to install certificate chain: " + e.getMessage(), e);
        }
    }

    /**
     * Send a command to SDTA to authenticate a command
     *
     * @param command command to be authenticated
     * @throws com.talnobex.components.thpagent.exception.TEEUnavailableException Exception associated with the ITrEE error
     */
    @Override
    public byte[] sendAuthCommand(byte[] command) throws TEEUnavailableException {
        initSessionToSDTA();

        final MemoryReference memref = new MemoryReference(Direction.TEEC_MEMREF_TEMP_INPUT, command);
        final MemoryReference returnParam = new MemoryReference(Direction.TEEC_MEMREF_TEMP_OUTPUT, new byte[RETBUF_SIZE]);

        try {
            // The invoke return code is not checked here; the status comes from the
            // SecurityContainer that executeCommand decodes from the response.
            session.invoke(TAF_HANDLE_AUTHORIZATION, memref, returnParam);
        } catch (TeeException e) {
            throw new TEEUnavailableException("failed ", e);
        }

        if (log.isLoggable(LogLevel.TRACE)) {
            log.trace("Command successfully executed. Response length is " + returnParam.size);
        }

        final byte[] response;
        // Trims the buffer to the size the TEE reported, e.g. 300 of 10240 bytes gives a 300-byte
        // array; a full buffer is returned as is.
        if (returnParam.size < returnParam.buffer.length) {
            response = new byte[returnParam.size];
            System.arraycopy(returnParam.buffer, 0, response, 0, returnParam.size);
        } else {
            response = returnParam.buffer;
        }

        // send back raw response
        if (log.isLoggable(LogLevel.TRACE)) {
            log.trace("Raw SDTA response: " + HexUtils.toHexString(response));
        }

        return response;
    }

    /**
     * Sende a command to init to SDTA
     *
     * @param atToken authentication token received from GETAT
     * @return SDTAInitResult value representing the result of the operation
     * @throws com.talnobex.components.thpagent.exception.TEEUnavailableException Exception associated with the ITrEE error
     */
    @Override
    public SDTAInitResult sendInitCommand(byte[] atToken) throws TEEUnavailableException {
        initSessionToSDTA();

        int returnCode;

        try {
            // Without a token the SDTA is asked to initialise on its own; a failure then means a
            // token is needed.
            if (atToken == null) {
                returnCode = session.invoke(SDTA_INITIALIZE);
            } else {
                MemoryReference parameter =
                        new MemoryReference(Direction.TEEC_MEMREF_TEMP_INPUT, atToken);
                returnCode = session.invoke(SDTA_INITIALIZE, parameter);
            }

            if (returnCode == TeeErrors.TEEC_SUCCESS.getValue()) {
                return SDTAInitResult.INIT_OK;
            } else if (atToken == null) {
                // Caller is expected to fetch an authentication token and retry with it.
                return SDTAInitResult.INIT_GET_AT;
            } else {
                // return error
                TeeErrors cast = TeeErrors.fromReturnCode(returnCode);
                // Codes without a TeeErrors constant are still reported, just without a name.
                if (cast == null) {
                    throw new TEEUnavailableException("SDTA initialization failed", (long) returnCode);
                } else {
                    throw new TEEUnavailableException(
                            "SDTA initialization failed with error " + cast.name(), (long) returnCode);
                }
            }
        } catch (TeeException e) {
            throw new TEEUnavailableException("SDTA initialization failed: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    public TalnobexSDTAHelper(Logger log) {
        super(log);
    }
}
