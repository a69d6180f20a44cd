/*
 * Holds two public constant strings of hex digits, named iv and salt, each built by joining
 * literals.
 */
package com.dalronia.openpasscore.scraping.crypto;

public class Defines
{
	public final static String iv = "4D6F62696C655472" +
                                    "816E734B65793131";
    public final static String salt = "0106000704040404" +
                                      "0808870104030303" +
                                      "03030303";
}
