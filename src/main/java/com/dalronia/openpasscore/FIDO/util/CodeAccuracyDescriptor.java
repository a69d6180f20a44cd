package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class CodeAccuracyDescriptor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)	
public class CodeAccuracyDescriptor {
	@JsonProperty("base")
	Short base;

	@JsonProperty("blockSlowdown")
	Short blockSlowdown;

	@JsonProperty("minLength")
	Short minLength;

	@JsonProperty("maxRetries")
	Short maxRetries;
	/**
	 * Gets the base.
	 *
	 * @return the base
	 */
	public Short getBase() {
		return base;
	}

	/**
	 * Gets the block slowdown.
	 *
	 * @return the block slowdown
	 */
	public Short getBlockSlowdown() {
		return blockSlowdown;
	}

	/**
	 * Gets the max retries.
	 *
	 * @return the max retries
	 */
	public Short getMaxRetries() {
		return maxRetries;
	}

	/**
	 * Gets the min length.
	 *
	 * @return the min length
	 */
	public Short getMinLength() {
		return minLength;
	}

	/**
	 * Sets the base.
	 *
	 * @param base the new base
	 */
	public void setBase(Short base) {
		this.base = base;
	}

	/**
	 * Sets the block slowdown.
	 *
	 * @param blockSlowdown the new block slowdown
	 */
	public void setBlockSlowdown(Short blockSlowdown) {
		this.blockSlowdown = blockSlowdown;
	}

	/**
	 * Sets the max retries.
	 *
	 * @param maxRetries the new max retries
	 */
	public void setMaxRetries(Short maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * Sets the min length.
	 *
	 * @param minLength the new min length
	 */
	public void setMinLength(Short minLength) {
		this.minLength = minLength;
	}
}
