/*
 * Final concrete subclass of BaseOptions that adds only a no-argument constructor.
 */
package com.igaworks.dfinery.internal.imageload;

public final class BaseRequestOptions extends BaseOptions {

  public BaseRequestOptions() {
  }

}
