/*
 * Holds a set of string values: five are fixed at construction, while eight are mutable and stay
 * "N" until reassigned.
 */
package com.telsarix.v3mobileplus.interoperation.connectedclient

import androidx.annotation.Keep

@Keep
data class Feature(
    val AV: String,
    val RC: String,
    val RA: String,
    val TA: String,
    val VR: String,

    var TS: String = "N",
    var BD: String = "N",
    var DI: String = "N",
    var CN: String = "N",
    var PA: String = "N",
    var AS: String = "N",
    var US: String = "N",
    var PB: String = "N"
)
