/*
 * A plain class with no superclass, fields or methods of its own.
 */
package com.dalronia.openpasscore.vision.settings;

public class SettingsFragment {
}
