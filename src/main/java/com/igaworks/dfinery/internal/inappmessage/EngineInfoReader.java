/*
 * Declares an empty, package-private abstract class with no members.
 */
package com.igaworks.dfinery.internal.inappmessage;

abstract class EngineInfoReader {

}
