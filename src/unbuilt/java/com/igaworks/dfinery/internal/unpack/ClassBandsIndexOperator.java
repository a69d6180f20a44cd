/*
 * IntUnaryOperator that maps an int index through ClassBands.b, supplying the ClassBands instance
 * and AttributeLayout array captured at construction. As an IntUnaryOperator it composes through
 * andThen and compose, which keep the default behavior.
 */
package com.igaworks.dfinery.internal.unpack;


import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.unpack200.AttributeLayout;
import org.apache.commons.compress.harmony.unpack200.ClassBands;

public final class ClassBandsIndexOperator implements IntUnaryOperator {
    public final ClassBands classBands;
    public final AttributeLayout[] layouts;

    /**
     * Both references are stored as given, so the array is shared with the caller.
     */
    public ClassBandsIndexOperator(ClassBands classBands, AttributeLayout[] attributeLayoutArr) {
        this.classBands = classBands;
        this.layouts = attributeLayoutArr;
    }

    @Override
    public final int applyAsInt(int index) {
        // The index passes as a primitive int, with no boxing or range check here.
        return ClassBands.b(this.classBands, this.layouts, index);
    }

    public IntUnaryOperator andThen(IntUnaryOperator after) {
        return IntUnaryOperator.super.andThen(after);
    }

    public IntUnaryOperator compose(IntUnaryOperator before) {
        return IntUnaryOperator.super.compose(before);
    }
}
