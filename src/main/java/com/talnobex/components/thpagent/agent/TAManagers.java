/*
 * Keeps TAManager implementations in the order they were added and asks them one after another for
 * a payload named by a string id. getPayload checks its arguments, stops at the first manager that
 * returns a non-null list, and wraps any exception from a manager in an OutcomeException. It fails
 * when the result is null or empty, unless the id is one of the optional ones. getPayload0 is a
 * shortcut that returns only the first element. With no managers added, every required id fails
 * and every optional id yields null.
 */
package com.talnobex.components.thpagent.agent;

import android.util.Base64;

import com.talnobex.components.thpagent.api.tamanager.TAManager;
import com.talnobex.components.thpagent.exception.OutcomeException;
import com.talnobex.components.thpagent.exception.SDKException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TAManagers {
    private final List<TAManager> taManagers = new ArrayList<>();
    private final Logger log;

    public TAManagers(Configuration config) {
        log = new Logger(config.getLogLevel(), LifecycleOperationTask.LOG_TAG);
    }

    /**
     * Exactly three ids are optional. For these, a null or empty result is returned to the caller
     * instead of raising an error. Every other id counts as required.
     */
    private boolean payloadRequired(String payloadId) {
        return !"ENCRYPTED_DECRYPTION_KEY".equals(payloadId)
                && !"STORE_PERSO_KEY".equals(payloadId)
                && !"DEVICE_CERTIFICATE".equals(payloadId);
    }

    public List<byte[]> getPayload(String payloadId, Map<String, String> parameters)
            throws OutcomeException {
        if (payloadId == null || payloadId.trim().isEmpty()) {
            throw new IllegalArgumentException("payloadId must be a non empty string");
        }

        if (parameters == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug("requesting '%s' from TAManagers with parameters %s", payloadId,
                    parameters.toString());
        }

        // Stays null if there are no managers or every manager returns null.
        List<byte[]> payload = null;

        // getPayload from all managers, in the order in which they were added
        for (TAManager taManager : taManagers) {
            try {
                if (log.isLoggable(LogLevel.DEBUG)) {
                    log.debug("requesting %s from %s", payloadId, taManager.getClass().getName());
                }
                // A manager signals "not mine" by returning null. Throwing does not move on to the
                // next manager; it ends the whole call.
                payload = taManager.getPayload(payloadId, parameters);
                // upon the first TAManager implementation that gives us a list of payloads
                // use that
                // if it wasn't able to give us any of the supplied payloads, move on to the
                // next
                // throws exceptions
                if (payload == null) {
                    log.trace(
                            "%s did not provide a payload for %s, moving on to the next implementation, if present",
                            taManager.getClass().getName(), payloadId);
                } else {
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("%s returned the following payload(s) for payloadId %s",
                                taManager.getClass().getName(), payloadId);
                        for (int i = 0; i < payload.size(); i++) {
                            if (payload.get(i) != null) {
                                log.trace("element %d: %s", i,
                                        Base64.encodeToString(payload.get(i), Base64.NO_WRAP));
                            } else {
                                log.trace("element %d is null", i);
                            }
                        }
                    }
                    // The first non-null list wins, even if it is empty. Later managers are not
                    // asked, so an empty list for a required id still fails below.
                    break;
                }
            } catch (Exception e) {
                String description = String.format(
                        "Exception thrown when requesting %s from TAManager implementation %s.",
                        payloadId, taManager.getClass().getName());
                // A DEVICE_CERTIFICATE failure is thrown like any other but is not logged at error
                // level.
                if (!payloadId.equals("DEVICE_CERTIFICATE")) {
                    log.error(description);
                    log.logException(e, LogLevel.ERROR);
                }
                throw new OutcomeException(e, description);
            }
        }

        // Example: two managers both return null for id "FOO", so payload is null and
        // payloadRequired is true, and the call throws. For "DEVICE_CERTIFICATE" the same case
        // returns null.
        if ((payload == null || payload.isEmpty()) && payloadRequired(payloadId)) {
            String description = String.format(
                    "Fatal: None of the available TAManager implementations provided the payload %s",
                    payloadId);
            log.error(description);
            SDKException e = new SDKException(description, new UnsupportedOperationException(description));
            throw new OutcomeException(e, description);
        }

        // future implementations with optional payloads MUST have their payloadId added to
        // payloadRequired()

        return payload;
    }

    public byte[] getPayload0(String payloadId, Map<String, String> parameters) throws OutcomeException {
        List<byte[]> payloads = getPayload(payloadId, parameters);
        // Null for a null or empty list, which only optional ids can reach. The returned element
        // may itself be null.
        if (payloads != null && payloads.size() >= 1) {
            return payloads.get(0);
        } else {
            return null;
        }
    }

    public void add(TAManager TAManager) {
        // Insertion order is query order. Adding the same instance twice is not prevented.
        taManagers.add(TAManager);
    }

}
