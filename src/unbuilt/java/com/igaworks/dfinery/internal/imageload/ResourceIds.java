/*
 * Exposes one resource id constant, read from the generated R.id class.
 */
package com.igaworks.dfinery.internal.imageload;

public abstract class ResourceIds {

  public static final int placeholderId = R.id.default_placeholder_tag;
}
