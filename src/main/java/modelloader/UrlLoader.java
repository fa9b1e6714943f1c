/*
 * Adapts java.net.URL models to the registry's Model-to-InputStream loader. loadData wraps the URL
 * in a Model and lets the delegate build load data with the same size and options. handles accepts
 * every URL.
 */
package modelloader;

import app.engine.Options;

import model.Model;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.Registry;

import java.io.InputStream;
import java.net.URL;

public class UrlLoader implements ModelLoader {
    private final ModelLoader delegate;

    public UrlLoader(ModelLoader delegate) {
        this.delegate = delegate;
    }

    public ModelLoader.LoadData loadData(URL url, int width, int height, Options options) {
        return this.delegate.buildLoadData(new Model(url), width, height, options);
    }
    @Override
    public boolean handles(Object model) {
        // The cast throws ClassCastException for a model that is not a URL, before isSupportedUrl
        // runs.
        return this.isSupportedUrl((URL)model);
    }
    public boolean isSupportedUrl(URL url) {
        return true;
    }
    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return this.loadData((URL)model, width, height, options);
    }

    public static class Factory implements ModelLoaderFactory {
        @Override
        public ModelLoader build(Registry registry) {
            // Each build call looks the delegate up again from the registry it is given.
            return new UrlLoader(registry.getLoader(Model.class, InputStream.class));
        }
    }
}
