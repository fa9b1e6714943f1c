/*
 * Produces load data for media URIs: handles accepts a URI when Checks reports it as media.
 * buildLoadData casts the model and passes it to loadData, which pairs a UriFetcher key with the
 * fetcher UriUtils supplies for that URI. Options are never read.
 */
package modelloader;

import android.content.Context;
import android.net.Uri;

import app.engine.Options;

import util.Checks;
import util.UriUtils;

import model.ModelLoader;
import model.ModelLoaderFactory;
import model.Registry;

import key.UriFetcher;

public class ContextUriLoader implements ModelLoader {
    private final Context context;

    public ContextUriLoader(Context context) {

        this.context = context.getApplicationContext();
    }

    public ModelLoader.LoadData loadData(Uri uri, int width, int height, Options options) {
        // An invalid width or height gives null load data instead of a fetcher.
        if (!Checks.isValidSize(width, height)) return null;
        return new ModelLoader.LoadData(new UriFetcher(uri), UriUtils.getFetcher(this.context, uri));
    }
    @Override
    public boolean handles(Object model) {
        // There is no type check before this cast, so a model that is not a Uri throws
        // ClassCastException.
        return this.isSupportedUri((Uri)model);
    }
    public boolean isSupportedUri(Uri uri) {
        return Checks.isMediaUri(uri);
    }
    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return this.loadData((Uri)model, width, height, options);
    }

    public static class Factory implements ModelLoaderFactory {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader build(Registry registry) {
            return new ContextUriLoader(this.context);
        }
    }
}
