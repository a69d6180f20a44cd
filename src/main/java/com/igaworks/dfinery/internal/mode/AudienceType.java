/*
 * Enumeration with exactly two constants, APP and DEVELOPER, and no other members.
 */
package com.igaworks.dfinery.internal.mode;

public enum AudienceType {
	APP, DEVELOPER;
}
