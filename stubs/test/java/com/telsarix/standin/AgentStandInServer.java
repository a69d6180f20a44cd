// Stand-in for the MA agent's commanding server (the "SA" address, https://agent.example) in tests: a local HTTPS server (described below).
package com.telsarix.standin;

import com.igaworks.dfinery.standin.CrmStandInServer;

/**
 * Stands in for the server that commands the MA agent (its /change_status and /app_status JSON
 * POSTs): it records each request and answers the JSON set with respond() for that path ({"PC":0}
 * otherwise). The server's address is data the agent is given (the "SA" value); the test gives
 * https://agent.example, which the local HTTPS stand-in serves as it serves the CRM hosts.
 */
public final class AgentStandInServer extends CrmStandInServer {
    public static final String BASE_URL = "https://agent.example";

    public AgentStandInServer() throws Exception {
        super("{\"PC\":0}", "agent.example");
    }
}
