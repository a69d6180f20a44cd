/*
 * Package-private behavior engine result codes. Even the no-error value, -800, is negative, and so
 * is the generic -1.
 */
package com.telsarix.mobilecommon.AntiVirus;

public class AVError {
	static final int AV_HEU_NOERR = -800;
	static final int AV_HEU_ENGINE_ERROR = -801;
	static final int AV_HEU_HEADER_ERR = -802;
	static final int AV_HEU_SIG_ERR = -803;
	static final int AV_HEU_FILEOPEN_ERR = -804;
	static final int AV_ERROR = -1;
}
