/*
 * Static factory that creates a new InspectionCompanion.UninitializedPropertyMapException and
 * returns it without throwing it.
 */
package com.igaworks.dfinery.internal.inspector;

import android.view.inspector.InspectionCompanion;

public abstract class InspectionCompanionHelper
{
    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
