/*
 * Reports how many processors the Java runtime currently makes available.
 */
package com.igaworks.dfinery.internal.hardware;

public abstract class CpuInfo {

	public static int getCpuCount() {

		return Runtime.getRuntime().availableProcessors();

	}

}
