/*
 * Builds a Transition2 from a Glide data source and a first-resource flag.
 */
package com.igaworks.dfinery.internal.transition3;

import com.bumptech.glide.load.DataSource;

public interface TransitionFactory {

  Transition2 build(DataSource dataSource, boolean isFirstResource);
}
