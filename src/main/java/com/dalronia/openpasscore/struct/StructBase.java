/*
 * Empty abstract base that bounds the type parameter of Data.
 */
package com.dalronia.openpasscore.struct;

public abstract class StructBase {
}
