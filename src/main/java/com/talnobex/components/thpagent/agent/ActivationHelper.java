/*
 * Builds storage key strings and action labels for one TEE client and one TA UUID, both fixed at
 * construction. Each key is built on first request and cached after that.
 */
package com.talnobex.components.thpagent.agent;

class ActivationHelper {

	private String firstActivationKey;

	private String lastActivationKey;

	private String suidKey;

	private TEEClients teeUsed;

	private String taUUID;

	public ActivationHelper(TEEClients teeUsed, String taUUID) {
		this.teeUsed = teeUsed;
		this.taUUID = taUUID;
	}

	public String getFirstActivationKey() {
		// Built once. The TEE client and UUID never change afterwards, so the cached value stays
		// correct.
		if (firstActivationKey == null) {
			firstActivationKey = getKey(ActivationAction.FIRST_ACTIVATION_KEY);
		}
		return firstActivationKey;
	}

	public String getLastActivationKey() {
		if (lastActivationKey == null) {
			lastActivationKey = getKey(ActivationAction.LAST_ACTIVATION_KEY);
		}
		return lastActivationKey;
	}

	public String getSUIDKey() {
		if (suidKey == null) {
			suidKey = getKey(ActivationAction.ISUID_KEY);
		}
		return suidKey;
	}

	private String getKey(String action) {
		// With key "firstActivation", internal name N and UUID U, the result is
		// "firstActivation_N_U".
		return action + "_" + this.teeUsed.getInternalName() + "_" + taUUID;
	}

	public String getActionLabel(ActivationAction action) {
		// Unlike getKey, there is no separator here: the internal name runs straight into the
		// label, such as "Activate".
		return this.teeUsed.getInternalName() + action.getAction();
	}

}
