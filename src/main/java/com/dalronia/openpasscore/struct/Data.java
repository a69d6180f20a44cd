/*
 * Generic holder that carries one StructBase subtype instance in its public, reassignable info
 * field.
 */
package com.dalronia.openpasscore.struct;

public class Data<T extends StructBase> {
    public T info;

    public Data(T info) {
        this.info = info;
    }
}
