/*
 * Listener told of a request's outcome, given either the resource or the GlideException, plus the
 * source, the ImageTarget and an isFirst flag; both methods return a boolean.
 */
package com.igaworks.dfinery.internal.request2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.igaworks.dfinery.internal.target.ImageTarget;

public interface ImageRequestListener {
    boolean onResourceReady(Object resource, Object source, ImageTarget target, DataSource dataSource, boolean isFirst);

    boolean onLoadFailed(GlideException exception, Object source, ImageTarget target, boolean isFirst);
}
