/*
 * Interface combining Resumable and ScopedContext, adding no members itself.
 */
package com.igaworks.dfinery.internal.ve;

import com.igaworks.dfinery.internal.ne.ScopedContext;

public interface ScopedResumable extends Resumable, ScopedContext {

}
