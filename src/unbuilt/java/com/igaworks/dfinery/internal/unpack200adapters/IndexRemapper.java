/*
 * IntUnaryOperator that maps an int offset by passing it, with the item list and int array fixed
 * at construction, to BCIRenumberedAttribute.a.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.List;
import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.unpack200.bytecode.BCIRenumberedAttribute;

public final class IndexRemapper implements IntUnaryOperator {
    public final List items;
    public final int[] renumbering;

    public IndexRemapper(List items, int[] renumbering) {
        this.items = items;
        this.renumbering = renumbering;
    }

    @Override
    public final int applyAsInt(int offset) {
        // Returns the int that BCIRenumberedAttribute.a computes.
        return BCIRenumberedAttribute.a(items, renumbering, offset);
    }

}
