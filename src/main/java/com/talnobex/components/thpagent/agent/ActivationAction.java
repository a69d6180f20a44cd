/*
 * Lists the activation actions, each with a display label, and holds the key names that
 * ActivationHelper combines into stored activation keys.
 */
package com.talnobex.components.thpagent.agent;

enum ActivationAction {
	ACTIVATE("Activate"), REACTIVATE("Reactivate"), OTHER("other");

	static final String FIRST_ACTIVATION_KEY = "firstActivation";

	static final String ISUID_KEY = "iSUID";

	static final String LAST_ACTIVATION_KEY = "lastActivation";

	private String action;

	ActivationAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
