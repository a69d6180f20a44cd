/*
 * Encodes a lifecycle state as an integer under application tag 19. The public constructor copies
 * the integer from a KinibiTALifecycleState, and each of the three static factories returns a new
 * instance for one fixed state.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.talnobex.KinibiTALifecycleState;

@ASN1Tag(_class = ASN1Class.APPLICATION, value = 19)
@ASN1Type
public class TALifecycleState extends ASN1Encodable{
	
	private Integer state;

	private TALifecycleState() {		
	}
	
	/**
	 * A null state throws NullPointerException here.
	 */
	public TALifecycleState(final KinibiTALifecycleState state) {
		this.state = state.getValue();
	}
	
	public static TALifecycleState kinibiTAExecutableState() {
		return new TALifecycleState(KinibiTALifecycleState.TA_EXECUTABLE_STATE);
	}
	
	public static TALifecycleState kinibiTAInactiveState() {
		return new TALifecycleState(KinibiTALifecycleState.TA_INACTIVE_STATE);
	}
	
	public static TALifecycleState kinibiTALockedState() {
		return new TALifecycleState(KinibiTALifecycleState.TA_LOCKED_STATE);
	}
}
