/*
 * Holds no state or behaviour: a package-private class with only an empty constructor.
 */
package com.talnobex.asn1types.gp;

class ContainerType {    

    public ContainerType() {    	
    }
}
