/*
 * Single-method callback that delivers an integer status together with an AuthParams and
 * AuthResult pair.
 */
package com.telsarix.enginesdk.update;

public interface ResultListener {
	void onResult(int status, AuthParams ap, AuthResult ar);
}
