/*
 * Two modes carrying integer codes 1 and 2. fromName maps an exact, case-sensitive constant name
 * to its mode and returns null otherwise.
 */
package com.igaworks.dfinery.internal.settings;

public enum MatchMode {
	
	NOT_SPECIFIED(1), FIRST_AND_MORE(2);
	
	private final int value;
	
	private MatchMode(int value) {
		this.value = value;
	}
	
	public final int getValue() {
		return this.value;
	}
	
	public static MatchMode fromName(String name) {
		
		switch(name) {
		case "FIRST_AND_MORE":
			return FIRST_AND_MORE;
		case "NOT_SPECIFIED":
			return NOT_SPECIFIED;
		}
		
		return null;
		
	}
	
}
