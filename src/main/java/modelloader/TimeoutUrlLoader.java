/*
 * Builds load data for Model objects, reusing equal models through a cache and attaching a fetcher
 * whose timeout is read from options. Each Factory owns one ModelCache, so every loader built by
 * the same Factory shares that cache. handles accepts every Model.
 */
package modelloader;

import app.engine.Option;
import app.engine.Options;

import data.DataFetcher;

import model.Model;
import model.ModelCache;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.Registry;

public class TimeoutUrlLoader implements ModelLoader {
    /**
     * Option holding the fetcher timeout; loadData reads its value and unboxes it as an Integer.
     */
    public static final Option TIMEOUT = Option.of("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    private final ModelCache cache;

    public TimeoutUrlLoader(ModelCache cache) {
        this.cache = cache;
    }

    public ModelLoader.LoadData loadData(Model model, int width, int height, Options options) {
        Model result = model;
        ModelCache modelCache = this.cache;
        // Reuse an equal cached model if there is one, else cache this one.
        if (modelCache != null) {
            // The lookup always uses 0 by 0 as its size, so cached entries are shared regardless
            // of the width and height requested.
            result = (Model)modelCache.get(model, 0, 0);
            if (result == null) {
                ModelCache modelCache2 = this.cache;
                modelCache2.put(model, 0, 0, model);
                result = model;
            }
        }
        // The option value must be an Integer; it goes to DataFetcher together with the cached or
        // given model, which also serves as the load key.
        int timeout = ((Integer)options.get(TIMEOUT)).intValue();
        return new ModelLoader.LoadData(result, new DataFetcher(result, timeout));
    }
    @Override
    public boolean handles(Object model) {
        return isSupportedModel((Model) model);
    }
    public boolean isSupportedModel(Model model) {
        return true;
    }
    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return this.loadData((Model) model, width, height, options);
    }

    public static class Factory implements ModelLoaderFactory {
        private final ModelCache cache = new ModelCache(500L);

        @Override
        public ModelLoader build(Registry registry) {
            return new TimeoutUrlLoader(this.cache);
        }

    }
}
