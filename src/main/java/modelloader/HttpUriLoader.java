/*
 * Adapts http and https URIs to another loader. The Factory asks the Registry for the loader from
 * Model to InputStream. loadData wraps the URI's string form in a Model and lets that delegate
 * build the load data.
 */
package modelloader;

import android.net.Uri;

import app.engine.Options;

import model.Model;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.Registry;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUriLoader implements ModelLoader {
    /**
     * Matching is exact and case-sensitive, so a scheme of "HTTP" is rejected; a URI without a
     * scheme yields null, which the set does not contain.
     */
    private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    private final ModelLoader delegate;

    public HttpUriLoader(ModelLoader delegate) {
        this.delegate = delegate;
    }

    public ModelLoader.LoadData loadData(Uri uri, int width, int height, Options options) {
        // Width, height and options go to the delegate unchanged; no size check happens at this
        // level.
        return this.delegate.buildLoadData(new Model(uri.toString()), width, height, options);
    }
    @Override
    public boolean handles(Object model) {
        return this.isSupportedUri((Uri)model);
    }
    public boolean isSupportedUri(Uri uri) {
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }
    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return this.loadData((Uri)model, width, height, options);
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build(Registry registry) {
            return new HttpUriLoader(registry.getLoader(Model.class, InputStream.class));
        }
    }
}
