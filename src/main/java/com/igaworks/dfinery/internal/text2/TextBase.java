/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.igaworks.dfinery.internal.text2;

public abstract class TextBase {
}
