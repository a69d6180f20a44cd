package com.igaworks.dfinery.internal.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.igaworks.dfinery.internal.options.DecodeOptions;

import java.io.File;
import java.io.InputStream;

/**
 * Loads String models, either file paths or Uris, by converting them to {@link Uri}s and handing
 * them to a Uri loader.
 */
public class UriLoader implements ModelLoader {
  /**
   * Target loader that receives the Uri built from each String model.
   */
  public final ModelLoader delegate;

  public UriLoader(ModelLoader delegate) {
    this.delegate = delegate;
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, DecodeOptions options) {
    // Throws ClassCastException for any model that is not a String.
    return buildStringLoadData((String) model, width, height, options);
  }

  /**
   * Returns null when the String gives no Uri or the delegate does not handle that Uri.
   */
  public LoadData buildStringLoadData(
      String model, int width, int height, DecodeOptions options) {
    Uri uri = toUri(model);
    return uri != null && delegate.handles(uri)
        ? delegate.buildLoadData(uri, width, height, options)
        : null;
  }

  /**
   * Null or empty input gives null. A value starting with '/' becomes a file Uri without parsing,
   * so a path is never read as having a scheme. A value with no scheme, such as "images/a.png", is
   * also treated as a file path.
   */
  public static Uri toUri(String model) {
    if (TextUtils.isEmpty(model)) {
      return null;
    } else if (model.charAt(0) == '/') {
      return toFileUri(model);
    }

    Uri uri = Uri.parse(model);
    String scheme = uri.getScheme();
    if (scheme == null) {
      return toFileUri(model);
    }
    return uri;
  }

  public static Uri toFileUri(String model) {
    return Uri.fromFile(new File(model));
  }

  @Override
  public boolean handles(Object model) {
    return handlesString((String) model);
  }

  /**
   * Always true, because the real check happens in buildStringLoadData, which returns null for
   * Uris the delegate rejects.
   */
  public boolean handlesString(String model) {
    // Unsure if uri is handled until uri scheme is examined, as uri may be a file path.
    return true;
  }

  /**
   * Factory for loading {@link ParcelFileDescriptor}s from Strings.
   *
   * <p>This factory allows loading file path in the Uri form: `path='/path/to/your/image'` and the
   * content provider Uri form `path='content://path/to/your/image'`
   */
  public static class ParcelFileDescriptorLoaderFactory implements ModelLoaderFactory {
    @Override
    public ModelLoader build(ModelLoaderRegistry registry) {
      return new UriLoader(
          registry.build(Uri.class, ParcelFileDescriptor.class));
    }
  }

  /** Factory for loading {@link AssetFileDescriptor}s from Strings. */
  public static final class AssetFileDescriptorLoaderFactory implements ModelLoaderFactory {
    @Override
    public ModelLoader build(ModelLoaderRegistry registry) {

      return new UriLoader(
          registry.build(Uri.class, AssetFileDescriptor.class));
    }
  }

  /**
   * Factory for loading {@link InputStream}s from Strings.
   *
   * <p>This factory allows loading file path in the Uri form: `path='/path/to/your/image'` and the
   * content provider Uri form `path='content://path/to/your/image'`
   */
  public static class StreamLoaderFactory implements ModelLoaderFactory {
    @Override
    public ModelLoader build(ModelLoaderRegistry registry) {
      return new UriLoader(registry.build(Uri.class, InputStream.class));
    }
  }
}
