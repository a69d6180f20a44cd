/*
 * Abstract PropertyHolder that stores a single mutable value and prints it in toString.
 */
package com.igaworks.dfinery.internal.property;

public abstract class ObservableProperty implements PropertyHolder {
    public Object value;

    public ObservableProperty(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ObservableProperty(value=" + this.value + ")";
    }
}
