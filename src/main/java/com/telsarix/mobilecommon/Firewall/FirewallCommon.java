/*
 * Constants shared by the firewall classes: the intent extra key and the operation codes that
 * FirewallService dispatches, the whitelist file names, and the policy thread's name and timing.
 */
package com.telsarix.mobilecommon.Firewall;

public final class FirewallCommon 
{


	public static final String	THREAD_NAME				=	"Firewall Policy Thread";

	/**
	 * Pause between policy-thread passes, in milliseconds.
	 */
	public static final int SLEEP_TIME			= 500;
	public static final String	PREDEFINED_WL	=	"fwwhitelist.dat";
	public static final String	USER_DEFINED_WL	=	"userdefined_wl.dat";
	/**
	 * Multiplied by 1000 in stopFirewall, giving a join timeout of 1000 ms.
	 */
	public static final int	MilliSecond				=	1;

	public static final int	OP_UNKNOWN				= 0;
	public static final int	OP_START_SERVICE		= 1;
	public static final int	OP_STOP_SERVICE			= 2;
	public static final int OP_RELOAD_RULE        	= 3;
	public static final String	OP						= "OP";
	
	private FirewallCommon() 
	{
		// Throwing here blocks instantiation, reflection included.
		throw new AssertionError();		
	}
}
