package com.talnobex.components.thpagent.agent;

import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.teec4java.McSession;
import com.talnobex.teec4java.SharedBuffer;
import com.talnobex.teec4java.exception.McException;

import java.nio.ByteBuffer;

/**
 * The loader trusted application: run through the MobiCore driver, it installs the SDTA binary in
 * the TEE and reports whether the device key the SDTA needs is present.
 * <p>
 * Shared buffer: [int command][int SDTA length][SDTA bytes]; the LTA answers with an int result at
 * offset 0 (0 = device key present, 1 = device key missing, anything else = failure).
 */
class LTA {
    /**
     * SDTA_READY is returned when the LTA reports the device key present, START_MIDDLEWARE when it
     * reports it missing.
     */
    enum LTAResult {
        SDTA_READY,
        START_MIDDLEWARE
    }

    static final int CMD_INSTALL_SDTA_CHECK_DEVICE_KEY = 1;
    static final int RESULT_DEVICE_KEY_PRESENT = 0;
    static final int RESULT_DEVICE_KEY_MISSING = 1;
    private static final int WAIT_FOREVER = -1;
    private static final int HEADER_SIZE = 8;

    private final byte[] ltaBinary;
    private final byte[] sdtaBinary;
    private final Logger log;

    LTA(byte[] ltaBinary, byte[] sdtaBinary, Logger log) {
        this.ltaBinary = ltaBinary;
        this.sdtaBinary = sdtaBinary;
        this.log = log;
    }

    LTAResult installSDTAAndCheckDeviceKey() throws TEEUnavailableException {
        // The buffer holds the 8-byte header plus the SDTA, so a 1000-byte SDTA needs 1008 bytes.
        McSession session = new McSession(ltaBinary, HEADER_SIZE + sdtaBinary.length, log);
        try {
            SharedBuffer buffer = session.getSharedBuffer();
            buffer.putInt(0, CMD_INSTALL_SDTA_CHECK_DEVICE_KEY);
            buffer.putInt(4, sdtaBinary.length);
            ByteBuffer bytes = buffer.getSharedBuffer();
            // Skips the 8 header bytes written above, so the SDTA does not overwrite the command
            // and the length.
            bytes.position(HEADER_SIZE);
            buffer.put(sdtaBinary);
            session.mcOpenTrustlet();
            session.mcNotify();
            session.mcWaitNotification(WAIT_FOREVER);
            // The LTA writes its result over the command word at offset 0.
            int result = buffer.getInt(0);
            if (result == RESULT_DEVICE_KEY_PRESENT) {
                log.debug("SDTA installed, device key present");
                return LTAResult.SDTA_READY;
            } else if (result == RESULT_DEVICE_KEY_MISSING) {
                return LTAResult.START_MIDDLEWARE;
            }
            // Any other code, such as -1, prints as 0xFFFFFFFF, while the cast to long keeps -1 as
            // the native return code.
            throw new TEEUnavailableException(String.format("LTA failed to install the SDTA: 0x%08X", result), (long) result);
        } catch (McException e) {
            throw new TEEUnavailableException("unable to run the LTA: " + e.getMessage(), e);
        } finally {
            session.close();
        }
    }
}
