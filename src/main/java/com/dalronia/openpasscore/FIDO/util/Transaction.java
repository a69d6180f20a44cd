/*
 * Jackson-bound holder for a transaction's content type, its content and its PNG display
 * characteristics; unknown JSON properties are ignored on read.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Transaction {
    @JsonProperty("contentType")
    public String contentType;
    @JsonProperty("content")
    public String content;
    @JsonProperty("tcDisplayPNGCharacteristics")
    public DisplayPNGCharacteristicsDescriptor    tcDisplayPNGCharacteristics;
}
