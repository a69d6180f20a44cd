/*
 * Declares an abstract class with no fields or methods of its own.
 */
package com.telsarix.enginesdk.back;

public abstract class ScanWorkerBase {
}
