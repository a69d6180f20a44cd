package com.igaworks.dfinery.internal.loader;

import android.net.Uri;

import com.igaworks.dfinery.internal.options.DecodeOptions;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class to wrap loading resources represented by an Http Uri.
 *
 * <p>Converts Http Uris to model of type {@link UrlModel}.
 */
public class HttpUriLoader implements ModelLoader {
  /**
   * Matched case-sensitively against Uri.getScheme(), so "HTTP" is not handled.
   */
  public static final Set<String> SCHEMES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

  public final ModelLoader delegate;

  public HttpUriLoader(ModelLoader delegate) {
    this.delegate = delegate;
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, DecodeOptions options) {
    return buildHttpLoadData((Uri) model, width, height, options);
  }

  /**
   * Does not check the scheme. The whole Uri text is wrapped in a UrlModel and passed to the
   * delegate, whose result is returned as is.
   */
  public LoadData buildHttpLoadData(Uri uri, int width, int height, DecodeOptions options) {
    UrlModel url = new UrlModel(uri.toString());
    return delegate.buildLoadData(url, width, height, options);
  }

  @Override
  public boolean handles(Object model) {
    return handlesHttpUri((Uri) model);
  }

  public boolean handlesHttpUri(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  /** Loads Http Uris to {@link InputStream}s using an {@link InputStream} from a {@link UrlModel}. */
  public static class HttpUriLoaderFactory implements ModelLoaderFactory {
    @Override
    public ModelLoader build(ModelLoaderRegistry multiFactory) {
      // The delegate is the registry's UrlModel-to-InputStream loader.
      return new HttpUriLoader(
          multiFactory.build(UrlModel.class, InputStream.class));
    }
  }
}
