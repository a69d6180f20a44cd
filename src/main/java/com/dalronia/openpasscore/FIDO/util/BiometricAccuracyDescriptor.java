/*
 * Holds biometric accuracy figures that Jackson binds from JSON, with unknown keys ignored. The
 * fields use the wrapper types Short and Double, so a key missing from the JSON stays null instead
 * of becoming 0. The uppercase keys "EER", "FAAR", "FAR" and "FRR" come from the field
 * annotations.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalronia.openpasscore.util.LogUtil;

@JsonIgnoreProperties(ignoreUnknown = true)	
public class BiometricAccuracyDescriptor {
	private static final String TAG = "BAD";
	
	@JsonProperty("blockSlowdown")
	Short blockSlowdown;

	@JsonProperty("EER")
	Double EER;

	@JsonProperty("FAAR")
	Double FAAR;

	@JsonProperty("FAR")
	Double FAR;

	@JsonProperty("FRR")
	Double FRR;

	@JsonProperty("maxReferenceDataSets")
	Short maxReferenceDataSets;

	@JsonProperty("maxRetries")
	Short maxRetries;

	public Short getBlockSlowdown() {
		return blockSlowdown;
	}
	public Double getEER() {
		return EER;
	}
	public Double getFAAR() {
		return FAAR;
	}
	public Double getFAR() {
		return FAR;
	}
	public Double getFRR() {
		return FRR;
	}
	public Short getMaxReferenceDataSets() {
		return maxReferenceDataSets;
	}
	public Short getMaxRetries() {
		return maxRetries;
	}
	public void setBlockSlowdown(Short blockSlowdown) {
		this.blockSlowdown = blockSlowdown;
	}
	public void setEER(Double eER) {
		EER = eER;
	}
	public void setFAAR(Double fAAR) {
		FAAR = fAAR;
	}
	public void setFAR(Double fAR) {
		// Logs every value passed in, null included, under the tag above. The other setters only
		// store their value.
		LogUtil.d(TAG, "fAR : " + fAR);
		FAR = fAR;
	}
	public void setFRR(Double fRR) {
		FRR = fRR;
	}
	public void setMaxReferenceDataSets(Short maxReferenceDataSets) {
		this.maxReferenceDataSets = maxReferenceDataSets;
	}
	public void setMaxRetries(Short maxRetries) {
		this.maxRetries = maxRetries;
	}
}
