package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Strength of a pattern/gesture verification method (FIDO UAF): how many patterns there are
 * (minComplexity), how many failed tries before lock-out and how long the authenticator slows
 * down after them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatternAccuracyDescriptor {
	/**
	 * Boxed types, so a field missing from the JSON stays null rather than 0; unknown JSON fields
	 * are ignored because of the class annotation.
	 */
	@JsonProperty("minComplexity")
	Long minComplexity;

	@JsonProperty("maxRetries")
	Short maxRetries;

	@JsonProperty("blockSlowdown")
	Short blockSlowdown;

	public Long getMinComplexity() {
		return minComplexity;
	}

	public Short getMaxRetries() {
		return maxRetries;
	}

	public Short getBlockSlowdown() {
		return blockSlowdown;
	}

	public void setMinComplexity(Long minComplexity) {
		this.minComplexity = minComplexity;
	}

	public void setMaxRetries(Short maxRetries) {
		this.maxRetries = maxRetries;
	}

	public void setBlockSlowdown(Short blockSlowdown) {
		this.blockSlowdown = blockSlowdown;
	}
}
