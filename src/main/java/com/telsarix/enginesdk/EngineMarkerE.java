/*
 * Declares an empty abstract type with no fields or methods of its own.
 */
package com.telsarix.enginesdk;

public abstract class EngineMarkerE {
}
