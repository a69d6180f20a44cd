package com.talnobex.components.thpagent.api.tamanager;

import java.util.List;
import java.util.Map;

/**
 * Supplies the TMF command payloads and binaries the agent asks for by name (e.g. "INSTALL_TA",
 * "GET_TEE_DEFINITION"); null when it has none for that name.
 */
public interface TAManager {
    /**
     * Returns a list, so one command name can yield several payloads or binaries.
     */
    List<byte[]> getPayload(String inputCommandName, Map<String, String> parameters) throws Exception;
}
