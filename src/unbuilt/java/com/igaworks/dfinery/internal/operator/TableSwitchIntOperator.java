/*
 * Wraps an OperandManager as an IntUnaryOperator. applyAsInt passes the int argument, together
 * with the stored manager, to the static TableSwitchForm.a and returns that result unchanged.
 * andThen and compose keep the interface defaults.
 */
package com.igaworks.dfinery.internal.operator;


import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.unpack200.bytecode.OperandManager;
import org.apache.commons.compress.harmony.unpack200.bytecode.forms.TableSwitchForm;

public final class TableSwitchIntOperator implements IntUnaryOperator {
    /**
     * Set once in the constructor and passed on every applyAsInt call.
     */
    public final OperandManager operandManager;

    public TableSwitchIntOperator(OperandManager operandManager) {
        this.operandManager = operandManager;
    }

    public IntUnaryOperator andThen(IntUnaryOperator intUnaryOperator) {
        return IntUnaryOperator.super.andThen(intUnaryOperator);
    }

    @Override // java.util.function.IntUnaryOperator
    public final int applyAsInt(int pos) {
        return TableSwitchForm.a(this.operandManager, pos);
    }

    /**
     * compose(g) applies g first and feeds its result into this operator's applyAsInt.
     */
    public IntUnaryOperator compose(IntUnaryOperator intUnaryOperator) {
        return IntUnaryOperator.super.compose(intUnaryOperator);
    }
}
