/*
 * Passes any model straight through as its own data. The loader accepts every model, keys the
 * request on the model, and its fetcher hands that same object to the callback. The loader and its
 * factory are stateless singletons, so the factory always returns the one shared loader.
 */
package com.igaworks.dfinery.internal.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.igaworks.dfinery.internal.fetcher.DataFetcher;
import com.igaworks.dfinery.internal.key.ObjectKey;
import com.igaworks.dfinery.internal.options.DecodeOptions;

/** Loader that hands the model itself back as the loaded data. */
public class ObjectLoader implements ModelLoader {
  public static final ObjectLoader INSTANCE = new ObjectLoader();

  public static ObjectLoader getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean handles(Object model) {
    return true;
  }

  /**
   * Each call creates a new fetcher that holds a reference to the model; no decoding takes place.
   */
  @Override
  public LoadData buildLoadData(
      Object model, int width, int height, DecodeOptions options) {
    return new LoadData(new ObjectKey(model), new ObjectFetcher(model));
  }

  @SuppressWarnings("WeakerAccess")
  public static class ObjectLoaderFactory implements ModelLoaderFactory {
    public static final ObjectLoaderFactory INSTANCE = new ObjectLoaderFactory();

    public static ObjectLoaderFactory getInstance() {
      return INSTANCE;
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry unused) {
      return ObjectLoader.getInstance();
    }
  }

  public static class ObjectFetcher implements DataFetcher {
    public final Object model;

    public ObjectFetcher(Object model) {
      this.model = model;
    }

    /**
     * Hands the model to the callback at once, on the calling thread, so cancel and cleanup have
     * nothing to undo.
     */
    @Override
    public void loadData(Priority priority, DataFetcherCallback callback) {
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    /**
     * Returns the runtime class of the model, so the result varies from model to model.
     */
    @Override
    public Class getDataClass() {
      return model.getClass();
    }

    /**
     * Always LOCAL, since the data is already held in memory.
     */
    @Override
    public DataSource getDataSource() {
      return DataSource.LOCAL;
    }
  }
}
