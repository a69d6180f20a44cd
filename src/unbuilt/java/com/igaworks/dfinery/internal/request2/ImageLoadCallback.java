/*
 * Callback for one image load: onSuccess gets a Resource and its DataSource, onFailure gets the
 * GlideException, and getResult returns an untyped result.
 */
package com.igaworks.dfinery.internal.request2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.igaworks.dfinery.internal.engine.Resource;

public interface ImageLoadCallback {
    Object getResult();

    void onFailure(GlideException e);

    void onSuccess(Resource resource, DataSource dataSource);
}
