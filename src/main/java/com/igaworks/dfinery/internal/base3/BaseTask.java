/*
 * Empty abstract base type, kept from removal when code is shrunk.
 */
package com.igaworks.dfinery.internal.base3;

import androidx.annotation.Keep;

@Keep
public abstract class BaseTask {
}
