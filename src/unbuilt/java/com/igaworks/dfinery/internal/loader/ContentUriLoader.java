/*
 * Turns local Uris into load requests. handles accepts a Uri whose scheme is file,
 * android.resource or content. buildLoadData pairs an ObjectKey for that Uri with a fetcher from
 * the injected UriFetcherFactory. The three nested factories each implement both factory
 * interfaces and build a loader that uses the factory itself to make fetchers; they differ only in
 * the fetcher type they create for a Uri.
 */
package com.igaworks.dfinery.internal.loader;

import android.content.ContentResolver;
import android.net.Uri;

import com.igaworks.dfinery.internal.fetcher.ContentResolverFetcher;
import com.igaworks.dfinery.internal.fetcher.ContentStreamFetcher;
import com.igaworks.dfinery.internal.fetcher.DataFetcher;
import com.igaworks.dfinery.internal.fetcher.MediaStoreFetcher;
import com.igaworks.dfinery.internal.key.ObjectKey;
import com.igaworks.dfinery.internal.options.DecodeOptions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Loads resource Uris of type 'content', 'file' or 'android.resource'. */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ContentUriLoader implements ModelLoader {
  // Matching uses exact, case-sensitive string equality; a Uri with no scheme yields null, which
  // this set never contains, so it is rejected.
  public static final Set<String> SCHEMES =
      Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList("file", "android.resource", "content")));
  // Decides which fetcher reads each Uri; the loader holds no other state.
  public final UriFetcherFactory factory;

  public interface UriFetcherFactory {
    DataFetcher buildFetcher(Uri uri);
  }

  public ContentUriLoader(UriFetcherFactory factory) {
    this.factory = factory;
  }

  // The model must be a Uri because it is cast without a check; the fetcher comes from the factory
  // passed to the constructor.
  @Override
  public LoadData buildLoadData(Object model, int width, int height, DecodeOptions options) {
    return buildLocalLoadData((Uri) model, width, height, options);
  }

  public LoadData buildLocalLoadData(
      Uri uri, int width, int height, DecodeOptions options) {
    return new LoadData(new ObjectKey(uri), factory.buildFetcher(uri));
  }

  // Also casts to Uri, so a non-Uri model throws ClassCastException instead of returning false.
  @Override
  public boolean handles(Object model) {
    return handlesLocalUri((Uri) model);
  }

  public boolean handlesLocalUri(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  // Builds a loader that fetches each Uri with a ContentResolverFetcher on the stored resolver.
  @SuppressWarnings("WeakerAccess")
  public static final class ContentResolverFileFactory
      implements ModelLoaderFactory, UriFetcherFactory {
    public final ContentResolver resolver;

    public ContentResolverFileFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher buildFetcher(Uri uri) {
      return new ContentResolverFetcher(resolver, uri);
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry multiFactory) {
      return new ContentUriLoader(this);
    }
  }

  // Builds a loader whose fetchers are ContentStreamFetchers on the stored resolver.
  public static class ContentResolverStreamFactory
      implements ModelLoaderFactory, UriFetcherFactory {
    public final ContentResolver contentResolver;

    public ContentResolverStreamFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher buildFetcher(Uri uri) {
      return new ContentStreamFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry multiFactory) {
      return new ContentUriLoader(this);
    }
  }

  // Builds a loader whose fetchers are MediaStoreFetchers on the stored resolver.
  public static class ContentResolverThumbnailFactory
      implements ModelLoaderFactory, UriFetcherFactory {
    public final ContentResolver contentResolver;

    public ContentResolverThumbnailFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }


    @Override
    public DataFetcher buildFetcher(Uri uri) {
      return new MediaStoreFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry modelLoaderFactory) {
      return new ContentUriLoader(this);
    }
  }
}
