/*
 * Empty interface with no members; PreferenceStore implements it.
 */
package com.igaworks.dfinery.internal.preference;

public interface Preferences {
}
