/*
 * Jackson-mapped holder for one JSON extension object with id, data and fail_if_unknown fields,
 * read and written through plain getters and setters.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped rather than causing deserialization to fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Extension {
	@JsonProperty("id")
	String id;
	@JsonProperty("data")
	String data;
	@JsonProperty("fail_if_unknown")
	boolean fail_if_unknown;
	
	public String getData() {
		return data;
	}
	
	public String getId() {
		return id;
	}
	
	public boolean isFail_if_unknown() {
		return fail_if_unknown;
		
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public void setFail_if_unknown(boolean fail_if_unknown) {
		this.fail_if_unknown = fail_if_unknown;
	}
	
	public void setId(String id) {
		this.id = id;
	}
}
