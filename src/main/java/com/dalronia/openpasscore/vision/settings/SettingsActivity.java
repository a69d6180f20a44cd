/*
 * An activity with no members of its own, so all of its behavior comes from AppCompatActivity.
 */
package com.dalronia.openpasscore.vision.settings;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
}
