/*
 * Holds image characteristics read from JSON: width and height as long, and bit depth, color type,
 * compression, filter and interlace as single bytes; unknown fields are ignored.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayPNGCharacteristicsDescriptor {
    @JsonProperty("width")
    public long width;
    @JsonProperty("height")
    public long height;
    @JsonProperty("bitDepth")
    public byte bitDepth;
    @JsonProperty("colorType")
    public byte colorType;
    @JsonProperty("compression")
    public byte compression;
    @JsonProperty("filter")
    public byte filter;
    @JsonProperty("interlace")
    public byte interlace;
}
