/*
 * Holds a public label string paired with an integer score, with no behavior.
 */
package com.telsarix.enginesdk.av;

public class ScanEntry {
    public String label;
    public int score;
}
